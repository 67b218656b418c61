package com.lanvivik.appsplace.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.lanvivik.appsplace.adapters.domain.AndroidApp;

/**
 * Home-screen widget showing the trending app that the Recommendations screen picked.
 */
public class MyWidgetProvider extends AppWidgetProvider {

	/**
	 * The intent a tap on the widget sends: MyWidgetIntentReceiver opens the app's details.
	 */
	public static PendingIntent buildUpdatePendingIntent(Context context, AndroidApp app) {
		MyWidgetIntentReceiver.androidApp = app;
		Intent intent = new Intent(context, MyWidgetIntentReceiver.class);
		intent.setAction(MyWidgetIntentReceiver.OPEN_APP);
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		if (MyWidgetIntentReceiver.androidApp != null) {
			WidgetIconTask task = new WidgetIconTask(context);
			task.app = MyWidgetIntentReceiver.androidApp;
			task.execute();
		}
	}
}
