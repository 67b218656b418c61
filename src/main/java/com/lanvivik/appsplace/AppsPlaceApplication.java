package com.lanvivik.appsplace;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import com.a.a.a.b.a.c;
import com.a.a.b.a.d;
import com.a.a.b.c_2;
import com.a.a.b.d_2;
import com.a.a.b.e_2;
import com.lanvivik.appsplace.adapters.domain.GoogleUser;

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

		c_2 defaultOptions = new c_2.a_2()
		        .c()
		        .b()
		        .a()
		        .d()
		        .g()
		        .e()
		        .f()
		        .a(d.IN_SAMPLE_POWER_OF_2)
		        .a(Bitmap.Config.ARGB_8888)
		        .h();

		e_2 config = new e_2.a_2(getApplicationContext())
		        .a(Bitmap.CompressFormat.PNG)
		        .b()
		        .a()
		        .a(new c(2097152))
		        .c()
		        .d()
		        .e()
		        .f()
		        .a(c_2.u())
		        .g()
		        .a(defaultOptions)
		        .h();
		
		// Must run before any screen uses d_2.a().
		d_2.a().a(config);

		try {
			// Loading AsyncTask here, on the main thread, initializes its static state before any
			// background task is created.
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
}
