// Stand-in for the iFlytek MSC speech SDK: the SDK set-up, written from the app's callers.
// No speech engine exists here: the set-up has nothing to keep.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    private SpeechUtility() {
    }

    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
