// Stand-in for the Umeng self-update SDK, written from the app's callers. No update service
// exists here: a check is counted and never offers an update.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
    private static int sChecks;

    public static synchronized void update(Context context) {
        sChecks++;
    }

    public static synchronized int getCheckCount() {
        return sChecks;
    }
}
