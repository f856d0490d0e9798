/*
 * Sends user feedback as a "feedback" analytics event through MobclickAgent, with the text under
 * the key "content"; all of the work happens in the constructor.
 */
package com.qualelia.carneeds.model;

import android.app.Activity;
import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能:通过友盟统计提交意见反馈 (发送后不再使用界面)
 */
public class UmengReturnModel {

    private Context mContext;

    public UmengReturnModel(Activity activity, String content) {
        // 只保留 Application 的 Context, 界面随后就关闭
        this.mContext = activity.getApplicationContext();
        Map<String, String> map = new HashMap<String, String>();
        map.put("content", content);
        MobclickAgent.onEvent(mContext, "feedback", map);
    }
}
