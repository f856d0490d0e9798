/*
 * Builds the two-button gearbox picker; a null halfColor leaves the popup unfocusable and not
 * closed by outside taps, so the caller dismisses it.
 */
package com.qualelia.carneeds.widget.popup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.qualelia.carneeds.R;

/**
 * 变速箱: 自动档/CVT / 手动档
 */
public class MyCarWhatPopupWindow extends PopupWindow {

    public MyCarWhatPopupWindow(Activity context, View.OnClickListener listener) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.popup_mycar_what, null);
        view.findViewById(R.id.btn_mycar_popup_auto).setOnClickListener(listener);
        view.findViewById(R.id.btn_mycar_popup_no_auto).setOnClickListener(listener);
        PersionalIconPopupWindow.init(this, view, null);
    }
}
