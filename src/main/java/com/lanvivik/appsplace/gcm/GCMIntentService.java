package com.lanvivik.appsplace.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.lanvivik.appsplace.resources.AppSession;

/**
 * Receives push messages (the "message" extra of the intent it is started with) and relays each
 * one to the app with AppSession.broadcastMessage. Screens bind it to reach it through GCMBinder.
 */
public class GCMIntentService extends Service {

	private final IBinder binder = new GCMBinder();

	public final class GCMBinder extends Binder {
		public GCMIntentService getService() {
			return GCMIntentService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getStringExtra("message") != null) {
			AppSession.broadcastMessage(this, intent.getStringExtra("message"));
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
