package com.lanvivik.appsplace.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanvivik.appsplace.adapters.domain.AndroidApp;
import com.lanvivik.appsplace.persistence.AppDescriptionTask;
import com.lanvivik.appsplace.persistence.session.AccountIdProvider;
import com.lanvivik.appsplace.resources.DeviceInfo;
import com.lanvivik.appsplace.resources.ResourceUtils;

/**
 * Receives a tap on the widget and opens the details of the app it shows.
 */
public class MyWidgetIntentReceiver extends BroadcastReceiver {

	public static final String OPEN_APP = "com.lanvivik.appsplace.widget.OPEN_APP";

	/** The app the widget shows, as the Recommendations screen picked it. */
	public static AndroidApp androidApp;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (OPEN_APP.equals(intent.getAction()) && androidApp != null) {
			AppDescriptionTask task = new AppDescriptionTask();
			task.context = context;
			task.url = ResourceUtils.loadPropertyValue(context.getResources(), context, "restapi.properties", "APP_DESCRIPTION");
			task.accountId = new AccountIdProvider(context).getAccountId();
			task.deviceId = DeviceInfo.getDeviceId(context);
			task.bundleId = androidApp.getBundleId();
			task.execute();
		}
	}
}
