/* Stand-in for the GCM registrar helper: its clean-up on destroy has nothing to do. */
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {
    private GCMRegistrar() {
    }

    public static void onDestroy(Context context) {
    }
}
