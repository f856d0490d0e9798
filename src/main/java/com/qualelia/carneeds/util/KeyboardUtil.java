/*
 * Drives a plate-number keyboard. The constructor finds keyboard_view in the Activity's layout,
 * loads the keyboard_plate key layout into it, and routes key presses to a listener that edits the
 * bound EditText at its cursor. The show and hide methods only toggle the view's visibility, and
 * the done key also hides it. The Activity's layout must already contain keyboard_view when the
 * constructor runs, otherwise findViewById returns null and the next call on it fails.
 */
package com.qualelia.carneeds.util;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.qualelia.carneeds.R;

/**
 * 车牌号输入键盘: 界面里的 keyboard_view, 按键写入绑定的输入框光标处
 */
public class KeyboardUtil {

    private EditText mEditText;
    private KeyboardView mKeyboardView;

    public KeyboardUtil(Activity activity, EditText editText) {
        this.mEditText = editText;
        mKeyboardView = (KeyboardView) activity.findViewById(R.id.keyboard_view);
        mKeyboardView.setKeyboard(new Keyboard(activity, R.xml.keyboard_plate));
        mKeyboardView.setEnabled(true);
        // Turns off the pop-up preview of the pressed key.
        mKeyboardView.setPreviewEnabled(false);
        // mListener is already set at this point: field initializers run before the constructor
        // body, even though the field is declared below.
        mKeyboardView.setOnKeyboardActionListener(mListener);
    }

    private KeyboardView.OnKeyboardActionListener mListener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            Editable editable = mEditText.getText();
            // getSelectionStart returns -1 when the field has no cursor. Inserting then falls back
            // to the end of the text, while delete does nothing.
            int start = mEditText.getSelectionStart();
            if (primaryCode == Keyboard.KEYCODE_DONE) {
                hideKeyboard();
            } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
                // Removes the one character before the cursor; at position 0 there is nothing to
                // remove.
                if (start > 0) {
                    editable.delete(start - 1, start);
                }
            } else {
                if (start < 0) {
                    start = editable.length();
                }
                // The key code is cast to a single char, so each key in the layout must use its
                // character's code as its code. For example, code 65 inserts A.
                editable.insert(start, Character.toString((char) primaryCode));
            }
        }

        @Override
        public void onPress(int primaryCode) {
        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void onText(CharSequence text) {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeUp() {
        }
    };

    public void showKeyboard() {
        // The visibility checks make show and hide no-ops when the keyboard is already in that
        // state. GONE also frees the keyboard's layout space.
        if (mKeyboardView.getVisibility() != View.VISIBLE) {
            mKeyboardView.setVisibility(View.VISIBLE);
        }
    }

    public void hideKeyboard() {
        if (mKeyboardView.getVisibility() == View.VISIBLE) {
            mKeyboardView.setVisibility(View.GONE);
        }
    }

    /**
     * 键盘显示时隐藏并返回 true, 否则返回 false
     */
    public boolean hideState() {
        if (mKeyboardView.getVisibility() == View.VISIBLE) {
            hideKeyboard();
            return true;
        }
        return false;
    }
}
