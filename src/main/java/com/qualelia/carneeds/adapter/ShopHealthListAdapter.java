/*
 * Builds one row per maintenance project, each with a check box, the project name and a spinner of
 * goods to choose from. Three parallel lists share the same index: mSpinners holds the selectable
 * items, mItems their display text and mLocals the item now chosen. Because the application object
 * holds this same mLocals list, a spinner choice that replaces an element is visible there at
 * once. When the project whose goods change is checked, a "broad_price" broadcast carries the old
 * and new discount so the total can be updated.
 */
package com.qualelia.carneeds.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.qualelia.carneeds.R;
import com.qualelia.carneeds.app.MyApplication;
import com.qualelia.carneeds.model.javabean.HealthTableItem;

import java.util.ArrayList;

/**
 * 门店保养项目适配器: 每个项目一行, 勾选框 + 品牌商品下拉选择
 */
public class ShopHealthListAdapter extends BaseAdapter {
    /**
     * Used to build the spinner ArrayAdapters and to send the price broadcast.
     */
    private Context mContext;
    // 每个项目可选的商品
    private ArrayList<ArrayList<HealthTableItem>> mSpinners;
    // 每个项目当前选中的商品
    private ArrayList<HealthTableItem> mLocals;
    // 下拉显示的文字 "品牌 商品"
    private ArrayList<ArrayList<String>> mItems;
    private final LayoutInflater mInflater;

    public ShopHealthListAdapter(Context context, ArrayList<ArrayList<HealthTableItem>> spinners,
            ArrayList<HealthTableItem> locals, ArrayList<ArrayList<String>> items) {
        mContext = context;
        mSpinners = spinners;
        mLocals = locals;
        mItems = items;
        mInflater = LayoutInflater.from(context);
        // 价格对比页读取当前选中的商品 (同一集合, 随下拉选择更新)
        MyApplication.getInstance().setmProjectData(mLocals);
    }

    /**
     * Returns the live mLocals list, the same object handed to MyApplication.
     */
    public ArrayList<HealthTableItem> getmList() {
        return mLocals;
    }

    @Override
    public int getCount() {
        // Row count follows mLocals, so mSpinners and mItems need at least as many entries or
        // getView will throw.
        return mLocals.size();
    }

    @Override
    public Object getItem(int position) {
        return mLocals.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = mInflater.inflate(R.layout.layout_shop_health_item, parent, false);
            vh.check = (CheckBox) convertView.findViewById(R.id.cb_healthcar_item_item);
            vh.name = (TextView) convertView.findViewById(R.id.tv_healthcar_item_name);
            vh.spinner = (Spinner) convertView.findViewById(R.id.sp_healthcar_item);
            // Attached once per inflated row; it reads the row index from the spinner's tag, which
            // getView rewrites on every bind, so a recycled spinner always acts on the project it
            // currently shows.
            vh.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int k, long id) {
                    int i = (Integer) parent.getTag();
                    HealthTableItem old = mLocals.get(i);
                    HealthTableItem now = mSpinners.get(i).get(k);
                    // Identity check: the spinner can report the entry getView just selected, and
                    // if that is already the chosen object nothing is changed or broadcast.
                    if (old == now) {
                        return;
                    }
                    // 换成选中的商品, 保留勾选状态
                    now.setIsCheck(old.isCheck());
                    // Replacing the element rather than the list keeps the reference held by
                    // MyApplication valid.
                    mLocals.set(i, now);
                    // Unchecked projects do not count toward the total, so no broadcast is sent
                    // for them.
                    if (now.isCheck()) {
                        // 通知页面更新总价
                        mContext.sendBroadcast(new Intent("broad_price")
                                .putExtra("oldPrice", old.getDiscount())
                                .putExtra("newPrice", now.getDiscount()));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        HealthTableItem item = mLocals.get(position);
        vh.check.setChecked(item.isCheck());
        vh.name.setText(item.getProjectName());
        // A new ArrayAdapter is built on every bind because a recycled spinner may now belong to a
        // project with different choices.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_spinner_item, mItems.get(position));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Set before setAdapter and setSelection so any selection callback they cause reads the
        // right index.
        vh.spinner.setTag(position);
        vh.spinner.setAdapter(adapter);
        // indexOf relies on equals; a chosen item missing from the choices gives -1, which
        // Math.max turns into 0, the first entry, and false skips the selection animation.
        vh.spinner.setSelection(Math.max(0, mSpinners.get(position).indexOf(item)), false);
        return convertView;
    }

    class ViewHolder {
        CheckBox check;
        TextView name;
        Spinner spinner;
    }
}
