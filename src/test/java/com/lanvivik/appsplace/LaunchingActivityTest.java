/*
 * Drives the launch screen under Robolectric in two cases. With no stored login it shows its three
 * sign-in buttons, and a click on new account schedules a repeating alarm before starting account
 * creation. With a stored email login it finishes at once and hands over to the drawer screen.
 */
package com.lanvivik.appsplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

public class LaunchingActivityTest extends AppTest {

	@Test
	public void showsThreeButtonsAndAClickSchedulesTheDailyDeal() {
		LaunchingActivity activity = open(LaunchingActivity.class, null);
		for (int id : new int[] { R.id.newAccount, R.id.loginBtn, R.id.fbLoginBtn }) {
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		}

		activity.findViewById(R.id.newAccount).performClick();

		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ALARM_SERVICE));
		// getNextScheduledAlarm gives null when the click scheduled nothing, so the null check
		// must come before the interval is read.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertNotNull(alarm);
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		assertEquals(CreateNewAccountActivity.class.getName(), started(activity).getComponent().getClassName());
	}

	@Test
	public void aStoredEmailLoginGoesStraightToTheMainScreen() {
		// Because the login is stored before the screen opens, the screen finishes during setup
		// instead of showing its buttons.
		logIn("1", "anna@example.com");
		LaunchingActivity activity = open(LaunchingActivity.class, null);
		assertTrue(activity.isFinishing());
		assertEquals(IntermediateNavigationDrawerActivity.class.getName(),
				started(activity).getComponent().getClassName());
	}
}
