/*
 * Drives a full-screen loading overlay. init binds the wait layout and the car image, from either
 * an activity or an inflated view, and prepares both animations. startAnimation shows the overlay
 * and plays the frame animation. stopAnimation plays a slide-out whose listener then stops the
 * frames and hides the overlay. Fields stay null until one init overload runs, so the calls must
 * go init, startAnimation, stopAnimation.
 */
package com.qualelia.carneeds.model;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qualelia.carneeds.R;

public class ActivityLoadingModel {
    private Activity mContext;

    private FrameLayout mWait;
    private ImageView mCarAnimation;
    private Animation mTranslate;

    public ActivityLoadingModel(Activity mContext) {
        this.mContext = mContext;
    }

    public void init() {
        mWait = mContext.findViewById(R.id.layout_wait_animation);
        mCarAnimation = mContext.findViewById(R.id.im_wait_animation);
        initAnimation();
    }

    /**
     * Same binding as init(), but the views are looked up inside the given view; the animation is
     * still loaded with the held activity.
     */
    public void init(View view) {
        mWait = view.findViewById(R.id.layout_wait_animation);
        mCarAnimation = view.findViewById(R.id.im_wait_animation);
        initAnimation();
    }

    /*改变加载中的动画*/
    private AnimationDrawable animationDrawable;

    private void initAnimation() {
        mCarAnimation.setImageResource(R.drawable.anim_activity_load);
        mTranslate = AnimationUtils.loadAnimation(mContext, R.anim.anim_activity_wait_out);
        // The cast holds only while the image resource set above is a frame-animation drawable;
        // any other drawable throws ClassCastException here.
        animationDrawable = (AnimationDrawable) mCarAnimation.getDrawable();
        //监听结束的状态
        mTranslate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Once the exit slide begins, the overlay stops swallowing taps, even though it is
                // still visible.
                mWait.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animationDrawable.stop();
                mCarAnimation.clearAnimation();
                // The overlay is hidden only after the slide-out ends, so it stays on screen while
                // the animation runs.
                mWait.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void startAnimation() {
        mWait.setVisibility(View.VISIBLE);
        // A clickable overlay absorbs taps so the views beneath it cannot be used while loading.
        mWait.setClickable(true);
        animationDrawable.start();
    }

    public void stopAnimation() {
        // This does not hide anything itself; the listener set in initAnimation does the teardown
        // when this animation ends.
        mCarAnimation.startAnimation(mTranslate);
    }
}
