/* Stand-in for the Kochava attribution tracker: records nothing. */
package com.kochava.android.tracker;

import android.content.Context;

import java.util.Map;

public class Feature {
    public Feature(Context context, Map<String, Object> settings) {
    }

    public static void d() {
    }

    public static void e() {
    }

    /** resume */
    public void a() {
    }

    /** pause / end */
    public void b() {
    }
}
