package com.lanvivik.appsplace.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.RemoteViews;

import com.lanvivik.appsplace.R;
import com.lanvivik.appsplace.adapters.domain.AndroidApp;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads the icon of the widget's app, then shows the app's name and icon on every placed widget;
 * a tap opens the app's details.
 */
public final class WidgetIconTask extends AsyncTask<Object, Object, Bitmap> {

	private final Context context;

	/** The app to show. */
	public AndroidApp app;

	public WidgetIconTask(Context context) {
		this.context = context.getApplicationContext();
	}

	@Override
	protected Bitmap doInBackground(Object... params) {
		try {
			InputStream stream = new URL(app.getIconUrl()).openStream();
			try {
				return BitmapFactory.decodeStream(stream);
			} finally {
				stream.close();
			}
		} catch (IOException e) {
			// Without an icon the widget still shows the name.
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap icon) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
		views.setTextViewText(R.id.widgetAppName, app.getAppName());
		if (icon != null) {
			views.setImageViewBitmap(R.id.widgetAppIcon, icon);
		}
		views.setOnClickPendingIntent(R.id.widgetLayout, MyWidgetProvider.buildUpdatePendingIntent(context, app));
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(context, MyWidgetProvider.class)), views);
	}
}
