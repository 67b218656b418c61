/* Stand-in for the Kochava attribution tracker under its short name: records nothing. */
package com.kochava.android.tracker;

import android.content.Context;

import java.util.Map;

public class a_2 {
    public a_2(Context context, Map<String, Object> settings) {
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
