package com.lanvivik.appsplace;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import com.lanvivik.appsplace.adapters.domain.GoogleUser;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Application class holding a lazily created singleton instance and helpers
 * for the default shared preferences.
 */
public class AppsPlaceApplication extends Application {

	private static AppsPlaceApplication instance;
	
	private GoogleUser currentUser;

	public static String getPreference(String key, Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns null when the key was never saved.
		return prefs.getString(key, null);
	}

	/**
	 * The running application's default preferences; onCreate sets instance to the application
	 * the system started.
	 */
	public static SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(instance);
	}

	/**
	 * Builds a separate object with the constructor only when the system has not started the
	 * application, whose onCreate sets instance; that object's onCreate never runs.
	 */
	public static void ensureInstance() {
		if (instance == null) {
			instance = new AppsPlaceApplication();
		}
	}

	public static void savePreference(String key, String value, Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		// commit writes synchronously, and its result is ignored.
		editor.commit();
	}
	
	public AppsPlaceApplication() {
		currentUser = new GoogleUser();
	}

	public static AppsPlaceApplication getInstance() {
		return instance;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
		        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		        .bitmapConfig(Bitmap.Config.ARGB_8888)
		        .build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
		        .memoryCache(new LruMemoryCache(2097152))
		        .defaultDisplayImageOptions(defaultOptions)
		        .build();
		
		// Must run before any screen uses ImageLoader.getInstance().
		ImageLoader.getInstance().init(config);

		try {
			// Loading AsyncTask here, on the main thread, initializes its static state before any
			// background task is created.
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
}
