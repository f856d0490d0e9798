/*
 * Builds the two-button gender picker; a null halfColor leaves the popup unfocusable and not
 * closed by outside taps, so the caller dismisses it.
 */
package com.qualelia.carneeds.widget.popup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.qualelia.carneeds.R;

/**
 * 性别: 男 / 女
 */
public class PersionalGenderPopupWindow extends PopupWindow {

    public PersionalGenderPopupWindow(Activity context, View.OnClickListener listener) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.popup_persional_gender, null);
        view.findViewById(R.id.btn_persional_popup_male).setOnClickListener(listener);
        view.findViewById(R.id.btn_persional_popup_female).setOnClickListener(listener);
        PersionalIconPopupWindow.init(this, view, null);
    }
}
