/*
 * Speaks navigation prompts aloud by passing text from AMap navigation callbacks to an iFlytek
 * speech synthesizer, which is created on the first call to playText. startSpeaking registers this
 * shared instance with AMapNavi, and stopSpeaking stops speech and unregisters it. stopSpeaking
 * uses mAmapNavi, which only startSpeaking assigns, so startSpeaking must run first. The isfinish
 * flag is cleared in onSpeakBegin and set again in onCompleted and startSpeaking. While it is
 * false, playText drops new text instead of queuing it.
 */
package com.qualelia.carneeds.util;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.qualelia.carneeds.R;

public class TTSController implements AMapNaviListener, SynthesizerListener,InitListener {

    /**
     * Shared instance created by getInstance; it keeps the Context passed on that first call.
     */
    public static TTSController ttsManager;
    private Context mContext;
    private SpeechSynthesizer mSpeechSynthesizer;
    private AMapNavi mAmapNavi;
    /**
     * True while no phrase is playing; playText speaks only when this is true.
     */
    boolean isfinish = true;
     TTSController(Context context){
        mContext = context;
    }

    /**
     * The first call creates the instance with its Context; later calls return that instance and
     * ignore their argument.
     */
    public static TTSController getInstance(Context context) {
        if (ttsManager == null){
            ttsManager = new TTSController(context);
        }
        return ttsManager;
    }

    /** 到达目的地 */
    @Override
    public void onArriveDestination() {
        playText("到达目的地");
    }

    @Override
    public void onArrivedWayPoint(int arg0) {

    }

    /**
     * For example, if prompt A starts and prompt B arrives before onCompleted, B is never spoken.
     * On the first call, this method sets up SpeechUtility, creates the synthesizer with this
     * object as its InitListener, and applies the voice parameters before speaking.
     */
    public void playText(String playText) {
        if (isfinish){
            if (null == mSpeechSynthesizer) {
                SpeechUtility.createUtility(mContext, "appid='YOUR_IFLYTEK_APP_ID'");
                mSpeechSynthesizer = SpeechSynthesizer.createSynthesizer(mContext, this);
                initSpeechSynthesizer();
            }
            mSpeechSynthesizer.startSpeaking(playText, this);
        }
    }

    /**
     * Reads the voice, speed, volume and pitch values from string resources; prefixing "" leaves
     * each string unchanged.
     */
    private void initSpeechSynthesizer() {

        // 设置发音人
        mSpeechSynthesizer.setParameter("voice_name", mContext.getString(R.string.preference_default_tts_role));

        // 设置语速
        mSpeechSynthesizer.setParameter("speed", "" + mContext.getString(R.string.preference_key_tts_speed));

        // 设置音量
        mSpeechSynthesizer.setParameter("volume", "" + mContext.getString(R.string.preference_key_tts_volume));

        // 设置音调
        mSpeechSynthesizer.setParameter("pitch", "" + mContext.getString(R.string.preference_key_tts_pitch));
    }

    /**
     * The synthesizer is stopped only if it was created, but removing the listener needs mAmapNavi
     * from an earlier startSpeaking.
     */
    public void stopSpeaking() {
        if (null != mSpeechSynthesizer) {
            mSpeechSynthesizer.stopSpeaking();
        }
        mAmapNavi.removeAMapNaviListener(this);
    }

    /**
     * Sets isfinish back to true so playback is allowed again, even if an earlier phrase never
     * reported completion.
     */
    public void startSpeaking() {
        isfinish = true;
        mAmapNavi  = AMapNavi.getInstance(mContext);
        mAmapNavi.setAMapNaviListener(this);
    }

    /**
     * 路径规划失败告诉用户路径无法计算
     */
    @Override
    public void onCalculateRouteFailure(int arg0) {
        String calculateResult = "路径计算失败，请检查网络或输入参数";
        playText(calculateResult);
    }

    @Override
    public void onInitNaviFailure() {
    }

    @Override
    public void onInitNaviSuccess() {
    }

    @Override
    public void onLocationChange(AMapNaviLocation arg0) {
    }

    /**
     * 路径规划成功，告诉用户路径已就绪
     */
    @Override
    public void onCalculateRouteSuccess() {
        String calculateResult = "路径计算就绪";
        playText(calculateResult);
    }

    /** 模拟导航结束时播报 */
    @Override
    public void onEndEmulatorNavi() {
        playText("导航结束");
    }

    /** 导航播报信息回调函数 */
    @Override
    public void onGetNavigationText(int type, String text) {
        // Logs a fixed tag and string, not the navigation text.
        Log.i("json", "arg1");
        playText(text);
    }

    /**
     * 前方拥堵重新规划路线时告知用户
     */
    @Override
    public void onReCalculateRouteForTrafficJam() {
        playText("前方路线拥堵，路线重新规划");
    }

    /**
     * 到达偏航阀值，告知用户已偏航
     */
    @Override
    public void onReCalculateRouteForYaw() {
        playText("您已偏航");
    }

    @Override
    public void onStartNavi(int arg0) {

    }

    @Override
    public void onTrafficStatusUpdate() {

    }

	@Override
	public void onGpsOpenStatus(boolean arg0) {
		
	}

	/**
	 * 播报开始事件回调函数
	 */
	@Override
	public void onSpeakBegin() {
        // Blocks further playText calls until onCompleted runs.
        isfinish = false;
	}
	/**
	 * 缓冲进度回调函数
	 * <p>合成及缓冲进度回调</p>
	 * @param percent 合成音频流的缓冲进度
	 * @param beginPos 缓冲的开始位置，为合成音频流中的字符串位置
	 * @param endPos 缓冲的结束位置，为合成音频流中的字符串位置
	 * @param info 附加信息
	 */
	@Override
	public void onBufferProgress(int percent, int beginPos, int endPos,
			String info) {

	}

	/**
	 * 播放完成回调函数
	 * @param error 错误信息
	 */
	@Override
	public void onCompleted(SpeechError error) {
        // Called whether or not error is null, so playback is allowed again after a failed phrase
        // as well.
        isfinish = true;
	}

	/**
	 * 扩展事件回调函数
	 * @param eventType 事件类型
	 * @param arg1 预留字段
	 * @param arg2 预留字段
	 * @param obj 附加数据
	 */
	@Override
	public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
	}

	/**
	 * 暂停播放回调函数
	 */
	@Override
	public void onSpeakPaused() {

	}

	/**
	 * 恢复播放回调函数
	 */
	@Override
	public void onSpeakResumed() {

	}
	/**
	 * 播放进度回调函数
	 * @param percent 播放音频流的进度
	 * @param beginPos 播放的开始位置，为播放音频流中的字符串位置
	 * @param endPos 播放的结束位置，为播放音频流中的字符串位置
	 */
	@Override
	public void onSpeakProgress(int percent, int beginPos, int endPos) {

	}

    @Override
    public void onNaviInfoUpdated(AMapNaviInfo naviInfo) {

    }

    @Override
    public void onNaviInfoUpdate(NaviInfo arg0) {

    }

	/**
	 * The init result code is ignored; playText calls startSpeaking right after createSynthesizer
	 * without waiting for this callback.
	 */
	@Override
	public void onInit(int arg0) {
		
	}
}
