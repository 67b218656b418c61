/*
 * Exercises the daily-deal pipeline and the install-referrer receiver. The deals service is
 * reached in three ways: from the alarm that tapping login on LaunchingActivity schedules, from
 * the service that AlarmReceiver starts, or from an intent built directly. startDeals then runs it
 * through EveryDayDealService. The shadowed notification manager, held in a field, shows whether a
 * deal was posted. One notification is expected when an uninstalled seeded deal exists, and none
 * when every deal is installed or the server is restarted with an empty seed.
 */
package com.lanvivik.appsplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lanvivik.appsplace.persistence.AppsPlaceInstallReceivers;
import com.lanvivik.appsplace.service.AlarmReceiver;
import com.lanvivik.appsplace.service.EveryDayDealService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.RestServer;

public class BackgroundJobsTest extends AppTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * JUnit creates a new instance for each test, so each test gets these fields afresh.
	 */
	private final ShadowNotificationManager notifications =
			shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

	/**
	 * Checks that the intent targets EveryDayDealService, then creates the service and delivers
	 * one start command with flags 0 and start id 1.
	 */
	private static void startDeals(Intent service) {
		assertEquals(EveryDayDealService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(EveryDayDealService.class, service).create().startCommand(0, 1);
	}

	@Test
	public void theAlarmLaunchingSchedulesPostsADealThatOpensTheApp() throws Exception {
		Robolectric.buildActivity(LaunchingActivity.class).setup().get().findViewById(R.id.loginBtn).performClick();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The alarm's operation is a PendingIntent, and its saved intent is the service intent
		// that the alarm would fire.
		startDeals(shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent());

		await(() -> notifications.size() == 1);
		Notification deal = notifications.getAllNotifications().get(0);
		String text = shadowOf(deal).getContentText().toString();
		// The text must read "Download <name> for free" for one of the five seeded deals. If the
		// pattern does not match, replaceAll leaves the text unchanged, so the check fails with
		// the text as its message.
		assertTrue(text, Arrays.asList("Pixel Puzzle Quest", "Tiny Route Maps", "Starfield Runner",
				"Green Pot Recipes", "Paper Kite Reader").contains(text.replaceAll("^Download (.*) for free$", "$1")));
		// Tapping the notification must end at LaunchingActivity, which is the last of the saved
		// intents.
		Intent[] tap = shadowOf(deal.contentIntent).getSavedIntents();
		assertEquals(LaunchingActivity.class.getName(), tap[tap.length - 1].getComponent().getClassName());
	}

	@Test
	public void noNotificationWhenEveryDealIsInstalledOrTheServerHasNone() throws Exception {
		String[] deals = { "com.pixelforge.puzzle", "com.tinyroute.maps", "com.starfield.runner",
				"com.greenpot.recipes", "com.paperkite.reader" };
		for (String bundle : deals) {
			install(bundle, 0);
		}
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the fetch ends within startCommand
		// AlarmReceiver starts the service instead of running it, so the started service intent is
		// fetched and run by hand.
		new AlarmReceiver().onReceive(app, new Intent());
		startDeals(shadowOf(app).getNextStartedService());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, notifications.size());

		// the server stand-in again, with no apps at all
		server.stop();
		// The seed property is set only around this start and then cleared, so servers started
		// later in the same JVM do not see it. The field is reassigned so that the @After hook
		// stops this new server.
		Path seed = Files.writeString(Files.createTempFile("seed", ".json"), "{\"apps\":[],\"accounts\":[]}");
		System.setProperty("stubserver.seed", seed.toString());
		server = RestServer.start(80);
		System.clearProperty("stubserver.seed");
		// The deals are uninstalled again, so an empty notification list can only come from the
		// empty server.
		for (String bundle : deals) {
			shadowOf(app.getPackageManager()).deletePackage(bundle);
		}
		startDeals(new Intent(app, EveryDayDealService.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, notifications.size());
	}

	@Test
	public void theInstallReferrerReachesTheReceiverWithoutFailing() {
		Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
				.putExtra("referrer", "utm_source=friend&utm_medium=share");
		// The first receiver registered for this action in the app's package must be
		// AppsPlaceInstallReceivers. The broadcast and idle below only have to finish without an
		// exception.
		assertTrue(shadowOf(app).getReceiversForIntent(referrer).get(0) instanceof AppsPlaceInstallReceivers);
		app.sendBroadcast(referrer);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
