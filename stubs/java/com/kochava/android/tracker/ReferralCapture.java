/* Stand-in for Kochava's install referrer receiver: records nothing. */
package com.kochava.android.tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReferralCapture extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
