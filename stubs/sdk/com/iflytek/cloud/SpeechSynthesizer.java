// Stand-in for the iFlytek MSC speech SDK: text-to-speech, written from the app's callers.
// No speech engine exists here: each text is recorded (getSpoken) and reported as spoken at once.
package com.iflytek.cloud;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SpeechSynthesizer {
    private static final List<String> sSpoken = new ArrayList<String>();

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            listener.onInit(0);
        }
        return synthesizer;
    }

    // 没有合成引擎, 参数无处可用
    public boolean setParameter(String key, String value) {
        return true;
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        sSpoken.add(text);
        if (listener != null) {
            listener.onSpeakBegin();
            listener.onCompleted(null);
        }
        return 0;
    }

    // 朗读是同步完成的, 没有要停止的
    public void stopSpeaking() {
    }

    public static List<String> getSpoken() {
        return sSpoken;
    }
}
