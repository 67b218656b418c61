/* Stand-in for the Flurry analytics SDK under its short name: records nothing. */
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class a_2 {
    private a_2() {
    }

    /** start session */
    public static void a(Context context, String apiKey) {
    }

    /** end session */
    public static void a(Context context) {
    }

    /** log event */
    public static void a(String eventName) {
    }

    public static void a(String eventName, Map<String, String> parameters) {
    }
}
