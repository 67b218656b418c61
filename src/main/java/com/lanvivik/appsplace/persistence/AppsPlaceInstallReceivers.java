/*
 * Passes each broadcast it receives, unchanged, first to a new Tracker and then to a new
 * ReferralCapture; neither object is kept after the call.
 */
package com.lanvivik.appsplace.persistence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.kochava.android.tracker.ReferralCapture;
import com.mobileapptracker.Tracker;

public class AppsPlaceInstallReceivers extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Forward the install referrer broadcast to each tracking service
        new Tracker().onReceive(context, intent);
        new ReferralCapture().onReceive(context, intent);
    }
}
