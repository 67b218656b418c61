package com.lanvivik.appsplace.gcm;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * What the GCM registration needs to know about the device and this app.
 */
public final class GcmHelper {

	/** The package that brings Google Play services, through which GCM registers. */
	private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";

	/**
	 * True when Google Play services is installed, so a registration id can be asked for.
	 */
	public static boolean checkPlayServices(final Context context) {
		try {
			context.getPackageManager().getPackageInfo(PLAY_SERVICES_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * This app's version code; a registration id is kept only for the version it was made for.
	 */
	public static int getAppVersion(final Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
}
