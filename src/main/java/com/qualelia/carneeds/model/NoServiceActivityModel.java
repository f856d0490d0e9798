/*
 * Sets the action bar title of the given activity and makes its return button finish that
 * activity; all the wiring happens in the constructor.
 */
package com.qualelia.carneeds.model;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.qualelia.carneeds.R;

public class  NoServiceActivityModel {

    public NoServiceActivityModel(Activity context,String title) {
        this.mContext = context;
        init(title);
    }

    /**
     * Both views are looked up in the activity's current layout, so its content view must be set
     * before construction.
     */
    private void init(String title) {
        TextView tVTitle = (TextView) mContext
                .findViewById(R.id.tv_actionbar_title);
        tVTitle.setText(title);
        mContext.findViewById(R.id.btn_actionbar_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.finish();
            }
        });
    }

    private Activity mContext;
}
