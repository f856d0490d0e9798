// Stand-in for the iFlytek MSC speech SDK: text-to-speech, written from the app's callers.
// No speech engine exists here: each text is recorded (getSpoken) and reported as spoken at once.
package com.iflytek.cloud;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechSynthesizer {
    private static final List<String> sSpoken = new ArrayList<String>();
    private final Map<String, String> mParams = new HashMap<String, String>();

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            listener.onInit(0);
        }
        return synthesizer;
    }

    public boolean setParameter(String key, String value) {
        mParams.put(key, value);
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
