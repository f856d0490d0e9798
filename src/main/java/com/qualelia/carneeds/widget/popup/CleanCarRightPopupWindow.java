/*
 * Builds a full-width filter dropdown with three options that share the caller's listener, which
 * tells them apart by view id. The option whose label text equals current is drawn in the main
 * color; a null or unmatched current highlights none. Being focusable and outside-touchable with a
 * background drawable, it closes on an outside tap or the back key.
 */
package com.qualelia.carneeds.widget.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qualelia.carneeds.R;

import java.util.List;

/**
 * 区域筛选弹窗: 全部区域 / 去过的店 / 收藏
 */
public class CleanCarRightPopupWindow extends PopupWindow {
    // counties: 区县列表(调用处都传null，暂不显示)
    public CleanCarRightPopupWindow(Activity context, String current, View.OnClickListener listener, List<String> counties) {
        super(context);
        // Inflated without a parent, so the sizes come from setWidth and setHeight below.
        View view = LayoutInflater.from(context).inflate(R.layout.popup_cleancar_right, null);
        for (int id : new int[]{R.id.tv_cleancar_right_all, R.id.tv_cleancar_right_goed, R.id.tv_cleancar_right_collet}) {
            TextView tv = (TextView) view.findViewById(id);
            tv.setOnClickListener(listener);
            // 当前选中的项高亮
            if (tv.getText().toString().equals(current)) {
                // Matching is on the displayed text, so current must equal a label exactly.
                tv.setTextColor(ContextCompat.getColor(context, R.color.main));
            }
        }
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
