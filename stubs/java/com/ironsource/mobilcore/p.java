/* Stand-in for the mobileCore SDK under its short name: records nothing. */
package com.ironsource.mobilcore;

import android.app.Activity;

public final class p {
    public enum a_2 {
        DEBUG
    }

    private p() {
    }

    /** init */
    public static void a(Activity activity, String devHash, a_2 logLevel) {
    }
}
