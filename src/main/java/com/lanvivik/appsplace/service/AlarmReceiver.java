/*
 * Starts EveryDayDealService each time its broadcast arrives, with a feed URL set as the intent
 * data.
 */
package com.lanvivik.appsplace.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AlarmReceiver extends BroadcastReceiver{
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
			Intent serviceIntent = new Intent(context, EveryDayDealService.class);
			// The service builds its own URL and does not read this data.
			serviceIntent.setData(Uri.parse("http://api.dealfeed.example/recommended.php"));
			context.startService(serviceIntent);	
	}

}
