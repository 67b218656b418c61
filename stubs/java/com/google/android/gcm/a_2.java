/* Stand-in for the GCM registrar helper under its short name: its clean-up on destroy has nothing to do. */
package com.google.android.gcm;

public final class a_2 {
    private a_2() {
    }

    /** clean-up on destroy */
    public static void a() {
    }
}
