package com.lanvivik.appsplace;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.RestServer;

/**
 * The start (README): starts the REST server stand-in, then does what Android's launcher does,
 * under Robolectric as the host: resolves the app's MAIN/LAUNCHER activity, starts it in a new
 * task and prints the visible texts of the screen that shows, one per line. Not a test: surefire
 * runs it only when named with -Dtest=LauncherStart.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherStart {

	@Test
	public void launch() throws Exception {
		RestServer server = RestServer.start(80);
		try {
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage("com.lanvivik.appsplace").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
					.queryIntentActivities(launch, 0);
			Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
			settle();
			// A screen that finishes at once hands over to the one it started, as on a device.
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (activity.isFinishing() && next != null) {
				activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class), next).setup().get();
				settle();
			}
			System.out.println("Screen: " + activity.getClass().getSimpleName());
			print(activity.getWindow().getDecorView());
		} finally {
			server.stop();
		}
	}

	/** Lets the screen's background loads finish and their results reach the main thread. */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
