/*
 * Wires the "More" screen: it sets the title and attaches click handlers for close, cache
 * clearing, the user agreement page, the about page, the feedback screen and a thanks toast. The
 * host activity supplies each view through a setter before calling main(). Any view still null at
 * that point is skipped and gets no handler. The two web pages open in OtherWebViewActivity, which
 * receives a "title" and a "url" extra.
 */
package com.qualelia.carneeds.model;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualelia.carneeds.activity.OtherWebViewActivity;
import com.qualelia.carneeds.activity.SendIdearActivity;
import com.qualelia.carneeds.util.MVolley;

public class MoreActivityModel {
    private Activity mContext;
    private Button mBtnClose;
    private TextView mTvTitle;
    private TextView mTvClean;
    private LinearLayout mLayoutYijian;
    private LinearLayout mLayoutAbout;
    private LinearLayout mLayoutThanks;
    private LinearLayout mLayoutXieyi;

    public MoreActivityModel(Activity context) {
        this.mContext = context;
    }

    /**
     * Call this only after the setters, because listeners are attached once here.
     */
    public void main() {
        init();
    }

    /**
     * The title is set before the listeners, and setTitle does nothing if no title view was
     * supplied.
     */
    private void init() {
        setTitle("更多");
        setListener();
    }

    private void setListener() {
        onClickActionBarClose();
        onClickClean();
        onClickXieyi();
        onClickYiJian();
        onClickAbout();
        onClickThanks();
    }

    /**
     * Passes the page title and address as intent extras for the web view activity to load.
     */
    private void onClickXieyi() {
        if (mLayoutXieyi != null) {
            mLayoutXieyi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(new Intent(mContext, OtherWebViewActivity.class)
                    .putExtra("title", "用户协议")
                    .putExtra("url", "http://203.0.113.10/csm/html/userprotocol.html"));
                }
            });
        }
    }

    /**
     * Shows a short toast only; no screen is opened.
     */
    private void onClickThanks() {
        if (mLayoutThanks != null) {
            mLayoutThanks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(mContext, "感谢", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void onClickAbout() {
        if (mLayoutAbout != null) {
            mLayoutAbout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(new Intent(mContext, OtherWebViewActivity.class)
                            .putExtra("title", "关于我们")
                            .putExtra("url", "http://203.0.113.10/csm/html/aboutus.html"));
                }
            });
        }
    }

    private void onClickYiJian() {
        if (mLayoutYijian != null) {
            mLayoutYijian.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(new Intent(mContext, SendIdearActivity.class));
                }
            });
        }
    }

    /**
     * Asks for confirmation first; the cache is cleared only on the positive button, and the
     * negative button just closes the dialog.
     */
    private void onClickClean() {
        if (mTvClean != null) {
            mTvClean.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    new AlertDialog.Builder(mContext)
                            .setTitle("清除缓存")
                            .setMessage("您确定清除手机上的缓存?")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Empties the shared Volley queue's response cache, so later
                                    // requests must go to the network again.
                                    MVolley.getRequestQueue().getCache().clear();
                                    Toast.makeText(mContext, "缓存清除成功", Toast.LENGTH_SHORT).show();
                                }
                            })
                            .setNegativeButton("取消", null)
                            .show();
                }
            });
        }
    }

    /**
     * Finishing the host activity closes the screen.
     */
    private void onClickActionBarClose() {
        if (mBtnClose != null) {
            mBtnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.finish();
                }
            });
        }
    }

    private void setTitle(String title) {
        if (mTvTitle != null) {
            mTvTitle.setText(title);
        }
    }

    /**
     * Each setter must be called before main(); views set later get no listener.
     */
    public void setmBtnClose(Button mBtnClose) {
        this.mBtnClose = mBtnClose;
    }

    public void setmTvTitle(TextView mTvTitle) {
        this.mTvTitle = mTvTitle;
    }

    public void setmTvClean(TextView mTvClean) {
        this.mTvClean = mTvClean;
    }

    public void setmLayoutYijian(LinearLayout mLayoutYijian) {
        this.mLayoutYijian = mLayoutYijian;
    }

    public void setmLayoutAbout(LinearLayout mLayoutAbout) {
        this.mLayoutAbout = mLayoutAbout;
    }

    public void setmLayoutThanks(LinearLayout mLayoutThanks) {
        this.mLayoutThanks = mLayoutThanks;
    }

    public void setmLayoutXieyi(LinearLayout mLayoutXieyi) {
        this.mLayoutXieyi = mLayoutXieyi;
    }
}
