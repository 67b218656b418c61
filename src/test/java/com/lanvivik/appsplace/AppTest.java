package com.lanvivik.appsplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvivik.appsplace.persistence.session.AccountIdProvider;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.RestServer;

/**
 * Base of the app's tests: the REST server stand-in runs with its seed data for each test, and
 * background tasks are awaited on the main looper, as the app's tasks deliver there.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected RestServer server;

	@Before
	public void startServer() {
		server = RestServer.start(80);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Crouton's queue outlives a test (its looper messages do not): start and leave each test with none. */
	@Before
	@After
	public void clearCroutons() {
		Crouton.cancelAllCroutons();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void await(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
		}
		fail("timed out");
	}

	/** Stores a seeded account as logged in by e-mail, as LoginTask does. */
	public static void logIn(String accountId, String email) {
		new AccountIdProvider(RuntimeEnvironment.getApplication()).saveAppsPlaceInfo(accountId, null, null, email);
		AppsPlaceApplication.savePreference("emaillogin", "emaillogin", RuntimeEnvironment.getApplication());
	}

	/** The activity that the given one started last, or null. */
	public static Intent started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Opens the screen that the given activity started last, which must be of the given type. */
	public static <T extends Activity> T openStarted(Activity activity, Class<T> type) {
		Intent intent = started(activity);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return open(type, intent);
	}

	/** Installs a package on the device, as a user app or (with FLAG_SYSTEM) a system app. */
	public static void install(String pkg, int flags) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.flags = flags;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** True when a view of the activity's window (a crouton too) shows the text. */
	public static boolean shows(Activity activity, String text) {
		return shows(activity.getWindow().getDecorView(), text);
	}

	private static boolean shows(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (shows(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
