/*
 * Builds a bottom popup whose DatePicker starts at the parsed date or today and reports each
 * change to the caller's listener, then applies the shared bottom-popup setup with halfColor.
 */
package com.qualelia.carneeds.widget.popup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.qualelia.carneeds.R;

import java.util.Calendar;

/**
 * 日期选择弹窗
 */
public class PersionalDatePopupWindow extends PopupWindow {

    // date: "年-月-日"(月从1开始)，为空或格式不对时用今天
    public PersionalDatePopupWindow(Activity context, String date, DatePicker.OnDateChangedListener listener, FrameLayout halfColor) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.popup_persional_date, null);
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // A null string gives no parts; only a string with exactly three dash-separated parts is
        // parsed.
        String[] parts = date == null ? new String[0] : date.split("-");
        if (parts.length == 3) {
            try {
                // All three values are parsed before any is assigned, so one bad part leaves year,
                // month and day all at today. The month is lowered by 1 because DatePicker counts
                // months from 0: "5" becomes 4.
                int[] v = {Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()) - 1,
                        Integer.parseInt(parts[2].trim())};
                year = v[0];
                month = v[1];
                day = v[2];
            } catch (NumberFormatException e) {
                // 格式不对时用今天
            }
        }
        ((DatePicker) view.findViewById(R.id.dp_persional_popup_date)).init(year, month, day, listener);
        PersionalIconPopupWindow.init(this, view, halfColor);
    }
}
