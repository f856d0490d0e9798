/*
 * Wraps an activity's error overlay: the constructor finds the overlay and its image in the
 * activity's layout, showError and hideError toggle the overlay, and a click on the image is
 * forwarded to the registered ErrorOnClickListener.
 */
package com.qualelia.carneeds.model;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qualelia.carneeds.R;

public class ErrorModel {
    private final FrameLayout mErrorLayout;
    private ImageView mImageView;
    private Activity mContext;
    ErrorOnClickListener mListener;
    /**
     * Both ids must already be in the activity's content view, since they are looked up once here.
     */
    public ErrorModel(Activity activity) {
        mContext= activity;
        //图片
        mImageView= (ImageView)mContext.findViewById(R.id.im_tishi_error);
        //外面的所有的布局
        mErrorLayout = (FrameLayout)mContext.findViewById(R.id.layout_tishi_error);
    }
    /**
     * 显示错误布局
     */
    public void showError(){
        mErrorLayout.setVisibility(View.VISIBLE);
    }

    public void hideError(){
        // GONE rather than INVISIBLE, so the hidden overlay takes no space.
        mErrorLayout.setVisibility(View.GONE);
    }

    public void setErrorOnClickListener(ErrorOnClickListener listener){
        mListener = listener;
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener!=null){
                    mListener.errorOnClickListener();
                }
            }
        });
    }

    public interface ErrorOnClickListener{
        void errorOnClickListener();
    }
}
