/*
 * Inflates the all-orders page and hands its list view and hint image to a DdAllFragmentModel,
 * which then runs through main(view). The setters are called before main, so the model has its
 * views when it starts, and a new model is built each time the view is created.
 */
package com.qualelia.carneeds.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qualelia.carneeds.R;
import com.qualelia.carneeds.model.DdAllFragmentModel;
import com.qualelia.carneeds.widget.listview.ListViewFooterLoading;

/**
 * 全部订单Fragment
 */
public class DdAllFragment extends Fragment {

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public DdAllFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dd_all, container, false);
        DdAllFragmentModel model = new DdAllFragmentModel(getActivity());
        model.setmListView((ListViewFooterLoading) view.findViewById(R.id.lv_dd_all));
        model.setmImageTishi((ImageView) view.findViewById(R.id.im_dd_tishi));
        model.main(view);
        return view;
    }
}
