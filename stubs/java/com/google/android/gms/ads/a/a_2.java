/* Stand-in for Play services' advertising id client under its short name: answers a per-process random
   UUID id with ad tracking not limited. */
package com.google.android.gms.ads.a;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public final class a_2 {
    private static final String ID = UUID.randomUUID().toString();

    private a_2() {
    }

    /** advertising id info */
    public static a_3 a(Context context) throws IOException, com.google.android.gms.common.a_2,
            com.google.android.gms.common.c {
        return new a_3(ID, false);
    }

    public static final class a_3 {
        private final String id;
        private final boolean limitAdTracking;

        a_3(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        /** id */
        public String a() {
            return id;
        }

        /** is limit ad tracking enabled */
        public boolean b() {
            return limitAdTracking;
        }
    }
}
