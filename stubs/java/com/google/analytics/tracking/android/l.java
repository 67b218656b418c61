/* Stand-in for the Google Analytics tracker under its short name: records nothing. */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class l {
    private static final l INSTANCE = new l();

    public static l a(Context context) {
        return INSTANCE;
    }

    /** activity start */
    public void a(Activity activity) {
    }

    /** activity stop */
    public void a() {
    }
}
