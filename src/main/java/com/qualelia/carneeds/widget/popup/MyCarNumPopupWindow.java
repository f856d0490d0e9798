/*
 * Builds the province-abbreviation picker: every key with an id gets the caller's listener, and
 * the shared bottom-popup setup with halfColor lets the popup close on an outside tap or the back
 * key, hiding that backdrop when it closes.
 */
package com.qualelia.carneeds.widget.popup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.qualelia.carneeds.R;

/**
 * 车牌省份简称弹窗(tv_mycar_popup_1 ... tv_mycar_popup_31)
 */
public class MyCarNumPopupWindow extends PopupWindow {

    public MyCarNumPopupWindow(Activity context, FrameLayout halfColor, View.OnClickListener listener) {
        super(context);
        ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.popup_mycar_num, null);
        // 每行的省份简称
        for (int i = 0; i < view.getChildCount(); i++) {
            // Every child of the root must be a ViewGroup holding one row of keys, or this cast
            // fails.
            ViewGroup row = (ViewGroup) view.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                // Children without an id get no listener, so only keys with ids respond.
                if (row.getChildAt(j).getId() != View.NO_ID) {
                    row.getChildAt(j).setOnClickListener(listener);
                }
            }
        }
        PersionalIconPopupWindow.init(this, view, halfColor);
    }
}
