/*
 * A small single-line label drawn with a rounded outline and text in the app's main color, set up
 * entirely in code.
 */
package com.qualelia.carneeds.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.widget.TextView;

import com.qualelia.carneeds.R;

/**
 * 技师工种标签
 */
public class WorkTypeTextView extends TextView {

    public WorkTypeTextView(Context context) {
        super(context);
        int color = ContextCompat.getColor(context, R.color.main);
        float dp = context.getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        // A corner radius of 3 dp, converted to pixels with the display density.
        background.setCornerRadius(3 * dp);
        // The stroke is one dp wide but never below one pixel, and the cast truncates: at density
        // 2.75 the width is 2 px.
        background.setStroke((int) Math.max(1, dp), color);
        setBackgroundDrawable(background);
        setTextColor(color);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setSingleLine(true);
    }
}
