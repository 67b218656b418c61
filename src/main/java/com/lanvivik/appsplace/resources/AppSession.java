/*
 * Process-wide holder for the signed-in GoogleUser, plus a helper that sends a broadcast carrying
 * a "message" extra.
 */
package com.lanvivik.appsplace.resources;

import android.content.Context;
import android.content.Intent;

import com.lanvivik.appsplace.adapters.domain.GoogleUser;

public final class AppSession {
	/**
	 * Static and shared by every caller. It is null until something assigns it.
	 */
	public static GoogleUser currentUser = null;
	
	public final static void broadcastMessage(Context context, String message){
		Intent intent = new Intent("com.lanvivik.concept.appsplace.DISPLAY_MESSAGE");
		intent.putExtra("message", message);
		context.sendBroadcast(intent);
	}
}
