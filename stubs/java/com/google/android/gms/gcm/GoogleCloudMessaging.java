/* Stand-in for Play services' Google Cloud Messaging client: the registration id
   is made from the device's ANDROID_ID, the package name and the sender ids (SHA-256, URL-safe Base64). */
package com.google.android.gms.gcm;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class GoogleCloudMessaging {
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /**
     * Nothing is sent to Google, unlike the Play services client: the id is a local hash, so the
     * same device, package and senders always give the same id.
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("INVALID_SENDER");
        }
        StringBuilder seed = new StringBuilder()
                .append(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID))
                .append('|').append(context.getPackageName());
        for (String senderId : senderIds) {
            if (senderId == null || senderId.isEmpty()) {
                throw new IOException("INVALID_SENDER");
            }
            seed.append('|').append(senderId);
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(seed.toString().getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(hash, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
