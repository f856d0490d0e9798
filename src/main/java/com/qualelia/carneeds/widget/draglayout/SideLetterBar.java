/*
 * A vertical index bar that splits its height evenly among 27 characters, '#' then A to Z, and
 * draws each one centered in its slot. While touched, it maps the finger's y position to a slot,
 * highlights that slot, reports each newly entered letter to the listener and shows it in the
 * optional dialog TextView. Lifting or cancelling clears the highlight and hides the dialog.
 */
package com.qualelia.carneeds.widget.draglayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.qualelia.carneeds.R;

/**
 * 字母侧栏
 */
public class SideLetterBar extends View {
    private static final String LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    // 当前按下的字母
    private int mChoose = -1;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextView mTextDialog;
    private OnTouchingLetterChangedListener mListener;

    public SideLetterBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextDialog(TextView textDialog) {
        mTextDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each letter gets an equal share of the height; with a height of 540 px, every slot is 20
        // px.
        float h = (float) getHeight() / LETTERS.length();
        // Text size is 80% of a slot but capped at 12 sp, so letters stay small on tall bars.
        mPaint.setTextSize(Math.min(h * 0.8f, 12 * getResources().getDisplayMetrics().scaledDensity));
        for (int i = 0; i < LETTERS.length(); i++) {
            mPaint.setColor(ContextCompat.getColor(getContext(), i == mChoose ? R.color.main : R.color.text_light));
            // The baseline sits at the slot top plus half of the slot height plus the text size.
            // With 20 px slots and 12 px text, letter 0's baseline is at 16.
            canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, h * i + (h + mPaint.getTextSize()) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mChoose = -1;
            setBackgroundColor(Color.TRANSPARENT);
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.GONE);
            }
        } else {
            // Turns the y position into a slot index; y of 250 on a 540 px bar gives 12, the
            // letter L.
            int c = (int) (event.getY() / getHeight() * LETTERS.length());
            // Clamped because a drag can continue above or below the view, which gives negative or
            // too-large indexes.
            c = Math.max(0, Math.min(LETTERS.length() - 1, c));
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.line));
            // The listener fires only when the finger enters a new slot, not on every move event.
            if (c != mChoose) {
                mChoose = c;
                String s = LETTERS.substring(c, c + 1);
                if (mListener != null) {
                    mListener.onTouchingLetterChanged(s);
                }
                if (mTextDialog != null) {
                    mTextDialog.setText(s);
                    mTextDialog.setVisibility(View.VISIBLE);
                }
            }
        }
        invalidate();
        // Always consuming the event keeps the rest of the gesture's move and up events coming to
        // this view.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
