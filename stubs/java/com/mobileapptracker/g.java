/* Stand-in for the MobileAppTracker SDK under its short name: records nothing. */
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;

public class g {
    private static g instance;

    /** init */
    public static synchronized void a(Context context, String advertiserId, String conversionKey) {
        instance = new g();
    }

    /** the instance made by init (null before) */
    public static synchronized g a() {
        return instance;
    }

    public void a(Activity activity) {
    }

    /** advertising id and whether ad tracking is limited */
    public void a(String advertisingId, boolean limitAdTracking) {
    }

    /** session */
    public void c() {
    }

    public void e() {
    }
}
