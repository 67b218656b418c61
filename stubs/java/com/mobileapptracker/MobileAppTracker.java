/* Stand-in for the MobileAppTracker SDK: records nothing. */
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;

public class MobileAppTracker {
    private static MobileAppTracker instance;

    public static synchronized void init(Context context, String advertiserId, String conversionKey) {
        instance = new MobileAppTracker();
    }

    /** the instance made by init (null before) */
    public static synchronized MobileAppTracker getInstance() {
        return instance;
    }

    public void setReferralSources(Activity activity) {
    }

    public void setGoogleAdvertisingId(String advertisingId, boolean limitAdTracking) {
    }

    public void measureSession() {
    }

    public void e() {
    }
}
