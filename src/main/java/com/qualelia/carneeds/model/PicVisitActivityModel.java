/*
 * Shows a swipeable gallery of shop pictures passed in by the starting intent, opening at a given
 * position. main reads the list under "picList" and the start index under "position", then binds a
 * pager adapter. The circle indicator is only attached when there is more than one picture. Each
 * page is a zoomable PhotoView whose image is fetched through the shared Volley ImageLoader, with
 * a transparent placeholder while loading and on failure.
 */
package com.qualelia.carneeds.model;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.model.javabean.ShopPicListData;
import com.qualelia.carneeds.util.MVolley;
import com.qualelia.carneeds.widget.ViewpagerChiled;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class PicVisitActivityModel {

    private Activity mContext;
    private SamplePagerAdapter adapter;

    private ArrayList<ShopPicListData> mPicList;

    private ImageLoader mImageLoader;

    private ViewpagerChiled viewPager;

    private int mIndex;

    public PicVisitActivityModel(Activity activity) {
        mContext = activity;

    }

    public void main(){
        init();
    }

    private void init() {
        mPicList = mContext.getIntent().getParcelableArrayListExtra("picList");
        // Defaults to the first picture when no position is given.
        mIndex = mContext.getIntent().getIntExtra("position", 0);
        mImageLoader = MVolley.getImageLoader();

        initView();
    }

    private void initView() {
        viewPager = (ViewpagerChiled) mContext.findViewById(R.id.vp_pic);
        CirclePageIndicator circlePageIndicator = (CirclePageIndicator) mContext.findViewById(R.id.cp_pic);

        adapter = new SamplePagerAdapter();
        viewPager.setAdapter(adapter);

        if (mPicList.size() > 1) {
            circlePageIndicator.setViewPager(viewPager);
        }

        viewPager.setCurrentItem(mIndex);
    }

    class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mPicList.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {

            // Pages are created on demand and removed in destroyItem. The view itself is the page
            // key, which isViewFromObject checks by identity.
            PhotoView photoView = new PhotoView(container.getContext());
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(photoView, R.mipmap.transparent, R.mipmap.transparent);
            mImageLoader.get("http://203.0.113.10:80/csm/Public/Images/" + mPicList.get(position).getPic(), listener);

            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return mPicList.size();
        }
    }
}
