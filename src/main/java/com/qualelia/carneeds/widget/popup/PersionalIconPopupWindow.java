/*
 * Builds the two-button photo-source popup and holds init, the setup shared by this package's
 * bottom popups. With a halfColor the popup closes on an outside tap or the back key and hides
 * that view when it closes; without one the caller must dismiss it.
 */
package com.qualelia.carneeds.widget.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.qualelia.carneeds.R;

/**
 * 头像: 拍照 / 相册
 */
public class PersionalIconPopupWindow extends PopupWindow {

    public PersionalIconPopupWindow(Activity context, View.OnClickListener listener, FrameLayout halfColor) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.popup_persional_icon, null);
        view.findViewById(R.id.btn_persional_popup_takephoto).setOnClickListener(listener);
        view.findViewById(R.id.btn_persional_popup_album).setOnClickListener(listener);
        // init sets the content view itself, so the popup's only setup here is the two listeners.
        init(this, view, halfColor);
    }

    /**
     * 底部弹窗的公共设置
     * halfColor 不为空时: 点外面或返回键可关闭，关闭时隐藏半透明背景;
     * 为空时: 由调用处(返回键、按钮)关闭并隐藏背景
     */
    static void init(PopupWindow popup, View view, final FrameLayout halfColor) {
        popup.setContentView(view);
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup's own background is transparent, so only the content layout is drawn.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Focus lets the popup receive the back key, and outside-touchable lets a tap elsewhere
        // dismiss it.
        popup.setFocusable(halfColor != null);
        popup.setOutsideTouchable(halfColor != null);
        if (halfColor != null) {
            // A dismiss listener set later on the same popup replaces this one, and the backdrop
            // would then stay visible.
            popup.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    halfColor.setVisibility(View.GONE);
                }
            });
        }
    }
}
