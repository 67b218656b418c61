/* Stand-in for the mobileCore SDK: records nothing. */
package com.ironsource.mobilcore;

import android.app.Activity;

public final class MobileCore {
    public enum LOG_TYPE {
        DEBUG
    }

    private MobileCore() {
    }

    public static void init(Activity activity, String devHash, LOG_TYPE logType) {
    }
}
