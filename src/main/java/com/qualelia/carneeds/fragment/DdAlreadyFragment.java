/*
 * Shows the shared empty-order layout with the no-order hint image; it loads no data, so this page
 * always shows the placeholder.
 */
package com.qualelia.carneeds.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qualelia.carneeds.R;

/**
 * 待付款、已付款订单Fragment, 暂无订单
 */
public class DdAlreadyFragment extends Fragment {

    /**
     * Fragments need a public no-argument constructor so the system can recreate them after a
     * configuration change.
     */
    public DdAlreadyFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dd_empty, container, false);
        view.findViewById(R.id.im_dd_tishi).setBackgroundResource(R.mipmap.tips_noorder);
        return view;
    }
}
