package com.lanvivik.appsplace;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lanvivik.appsplace.persistence.session.AccountIdProvider;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.RestServer;

/**
 * Base of the job tests: the REST server stand-in runs with its seed data for each test, and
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

	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
