/*
 * Brand list built on MainCarChildListAdapter. It adds getPositionForSection so a letter side bar
 * can jump to the first row whose index starts with that letter.
 */
package com.qualelia.carneeds.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.qualelia.carneeds.model.javabean.CarListBean;

import java.util.ArrayList;

/**
 * 品牌列表适配器, 按字母分组, 字母侧栏定位
 */
public class MainCarListAdapter extends MainCarChildListAdapter {

    public MainCarListAdapter(Context context, ArrayList<CarListBean> list) {
        super(context, list);
    }

    /**
     * 字母(字符码)第一次出现的位置, 没有返回-1
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < mList.size(); i++) {
            String index = mList.get(i).getIndex();
            // Compares the upper-cased first character with section, so 'A' (65) matches indexes
            // starting with 'a' or 'A'. Null or empty indexes are skipped.
            if (!TextUtils.isEmpty(index) && Character.toUpperCase(index.charAt(0)) == section) {
                return i;
            }
        }
        return -1;
    }
}
