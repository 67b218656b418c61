/*
 * Tests the settings section and the screens behind its rows: profile edit, change or set
 * password, terms and privacy text, logout, and the new-password form rules. Each test logs in,
 * opens the drawer screen and picks Settings, keeping the screen in main and the section's list in
 * list. The click helpers use both fields, so settings() must run before click or openRow.
 * Password changes are checked by canLogIn, which posts a signed login straight to the server
 * instead of going through the screens.
 */
package com.lanvivik.appsplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.facebook.Session;
import com.lanvivik.appsplace.resources.CustomEditText;
import com.lanvivik.appsplace.resources.DeviceInfo;
import com.lanvivik.appsplace.resources.FormValidator;
import com.lanvivik.appsplace.resources.HttpRequests;
import com.lanvivik.appsplace.resources.ResourceUtils;
import com.lanvivik.appsplace.settings.AccountSettingsActivity;
import com.lanvivik.appsplace.settings.ChangePasswordSettingsActivity;
import com.lanvivik.appsplace.settings.PrivacyPolicyActivity;
import com.lanvivik.appsplace.settings.PrivacySettings;
import com.lanvivik.appsplace.settings.SetPasswordSettingsActivity;


import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsTest extends AppTest {

	private IntermediateNavigationDrawerActivity main;
	private ListView list;

	/** Logs in, opens the main screen and picks Settings (drawer item 2) as a person would. */
	private void settings(String id, String email, String hasPwd) {
		logIn(id, email);
		// The stored hasPwd value decides row 2's label. "false" gives set password, while "true"
		// or no value gives change password.
		AppsPlaceApplication.savePreference("hasPwd", hasPwd, RuntimeEnvironment.getApplication());
		settings();
	}

	private void settings() {
		main = open(IntermediateNavigationDrawerActivity.class, null);
		ListView drawer = (ListView) main.findViewById(R.id.list_slidermenu);
		// The drawer's item click works from the position alone, so a null view is enough. Idling
		// lets the fragment transaction commit before the list is read.
		drawer.performItemClick(null, 2, 2);
		idle();
		// The settings list is the first child of the fragment's root view.
		list = (ListView) ((ViewGroup) main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView()).getChildAt(0);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks a settings row and returns the screen it started. */
	private Intent click(int row) {
		// A fresh row view is built for the click so the list needs no layout. started returns
		// null when a row starts nothing, as a disabled row does.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		return started(main);
	}

	private <T extends Activity> T openRow(int row, Class<T> type) {
		Intent intent = click(row);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The screen is built from the started intent, so the extras the row put in reach it.
		return open(type, intent);
	}

	private static boolean shows(Activity activity, int text) {
		return shows(activity, activity.getString(text));
	}

	private static void field(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String error(Activity activity, int id) {
		CharSequence error = ((TextView) activity.findViewById(id)).getError();
		// A field with no error gives null here, so asserts can compare against null or against
		// the expected message text.
		return error == null ? null : error.toString();
	}

	/** Logs in with a direct signed request: true when the server answers with an account id. */
	private static boolean canLogIn(String email, String password) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Map<String, String> params = new HashMap<String, String>();
		params.put("email", email);
		params.put("password", password);
		// The device id goes into the form and is also passed as the third argument of
		// postSignedRequest.
		params.put("device_id", DeviceInfo.getDeviceId(context));
		String url = ResourceUtils.loadPropertyValue(context.getResources(), context, "restapi.properties", "LOGIN_WITH");
		// Success is judged only by whether the reply text contains account_id.
		return ResourceUtils.readStreamToString(HttpRequests.postSignedRequest(url, params,
				params.get("device_id")).getContent()).contains("account_id");
	}

	private static AccountSettingsActivity profile(Intent intent) throws Exception {
		AccountSettingsActivity screen = open(AccountSettingsActivity.class, intent);
		TextView name = (TextView) screen.findViewById(R.id.accountName);
		// The name field fills from the server in the background, so a non-empty name means the
		// load has finished.
		await(() -> name.length() > 0);
		return screen;
	}

	@Test
	public void profileIsFilledFromTheServerAndSaved() throws Exception {
		settings("1", "anna@example.com", null);
		Intent intent = click(1);
		AccountSettingsActivity screen = profile(intent);
		assertEquals("anna@example.com", text(screen, R.id.accountEmail));
		assertEquals("Anna Berg", text(screen, R.id.accountName));

		field(screen, R.id.accountName, "Anna Lind");
		field(screen, R.id.accountEmail, "anna@example");
		screen.findViewById(R.id.accountSaveBtn).performClick();
		// An email without a domain ending stops the save: the field shows the pattern error, and
		// a freshly opened profile still has the old name.
		assertEquals(screen.getString(R.string.wrongemailpattern), error(screen, R.id.accountEmail));
		assertEquals("Anna Berg", text(profile(intent), R.id.accountName));

		field(screen, R.id.accountEmail, "anna@example.com");
		screen.findViewById(R.id.accountSaveBtn).performClick();
		// The saving message confirms the request went out; the profile opened afterwards must
		// then show the new name.
		await(() -> shows(screen, R.string.saving_account_details));
		assertEquals("Anna Lind", text(profile(intent), R.id.accountName));
	}

	@Test
	public void changePasswordNeedsTheCurrentOneAndAMatchingConfirmation() throws Exception {
		settings("1", "anna@example.com", "true");
		ChangePasswordSettingsActivity screen = openRow(2, ChangePasswordSettingsActivity.class);
		field(screen, R.id.changeCurrentPwd, "anna123");
		field(screen, R.id.changeNewPwd, "secret1");
		field(screen, R.id.changeConfirmNewPwd, "secret2");
		screen.findViewById(R.id.changePwdBtn).performClick();
		// A mismatched confirmation is caught on the form before any request, and the error is set
		// on the confirmation field.
		assertEquals(screen.getString(R.string.no_pwd_match), error(screen, R.id.changeConfirmNewPwd));

		field(screen, R.id.changeConfirmNewPwd, "secret1");
		field(screen, R.id.changeCurrentPwd, "wrong1");
		screen.findViewById(R.id.changePwdBtn).performClick();
		await(() -> shows(screen, R.string.pwd_not_changed));
		// With a wrong current password the server refuses the change, so the new password must
		// not log in.
		assertFalse(canLogIn("anna@example.com", "secret1"));

		field(screen, R.id.changeCurrentPwd, "anna123");
		screen.findViewById(R.id.changePwdBtn).performClick();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.great_news), shadowOf(dialog).getTitle());
		// Confirming the success dialog returns to the main screen; idling first runs the work the
		// click posted.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(IntermediateNavigationDrawerActivity.class.getName(), started(screen).getComponent().getClassName());
		assertTrue(canLogIn("anna@example.com", "secret1"));
		// After the change only the new password logs in.
		assertFalse(canLogIn("anna@example.com", "anna123"));
	}

	@Test
	public void anAccountWithoutPasswordSetsItsFirstOne() throws Exception {
		settings("3", "carla@example.com", "false");
		// With hasPwd set to "false", row 2 offers setting a password instead of changing one.
		assertEquals(main.getString(R.string.set_pass), list.getAdapter().getItem(2));
		SetPasswordSettingsActivity screen = openRow(2, SetPasswordSettingsActivity.class);
		field(screen, R.id.setNewPwd, "carla77");
		field(screen, R.id.setConfirmNewPwd, "carla77");
		screen.findViewById(R.id.setPwdBtn).performClick();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(canLogIn("carla@example.com", "carla77"));
		// Reopening settings reads the updated state, so row 2 now offers a password change.
		settings();
		assertEquals(main.getString(R.string.change_pass), list.getAdapter().getItem(2));
	}

	@Test
	public void termsAndPrivacyPolicyShowTheirTitlesAndText() {
		settings("1", "anna@example.com", null);
		String terms = main.getString(R.string.terms);
		// Rows 4 and 5 open different screens that show the same terms string; only their action
		// bar titles tell them apart.
		SherlockActivity screen = openRow(4, PrivacySettings.class);
		assertEquals(main.getString(R.string.terms_of_service), screen.getSupportActionBar().getTitle());
		assertEquals(terms, text(screen, R.id.termsText));
		screen = openRow(5, PrivacyPolicyActivity.class);
		assertEquals(main.getString(R.string.privacy_policy), screen.getSupportActionBar().getTitle());
		assertEquals(terms, text(screen, R.id.termsText));
	}

	@Test
	public void logoutClosesFacebookAndTheNextStartShowsTheButtons() {
		settings("2", "ben@example.com", "true");
		// A Facebook session is opened first so logout can be seen closing it.
		Session session = Session.openActiveSession(main, true, null);
		idle();
		assertTrue(session.isOpened());

		// Row 7 logs out: it closes the session, finishes the main screen and removes the stored
		// email login. The next launch screen therefore stays open and shows its buttons.
		click(7);
		assertTrue(session.isClosed());
		assertTrue(main.isFinishing());
		assertNull(AppsPlaceApplication.getPreference("emaillogin", main));
		LaunchingActivity start = open(LaunchingActivity.class, null);
		assertFalse(start.isFinishing());
		assertEquals(View.VISIBLE, start.findViewById(R.id.loginBtn).getVisibility());
	}

	@Test
	public void settingsRowsOpenTheirScreens() {
		settings("1", "anna@example.com", null);
		// Rows are checked by resource name, and the last two are both logout. Rows 0, 3 and 6
		// must be disabled and every other row enabled.
		String[] rows = { "account_settings", "profile_settings", "change_pass", "privacy_settings",
				"terms_of_service", "privacy_policy", "logout", "logout" };
		for (int i = 0; i < rows.length; i++) {
			int id = main.getResources().getIdentifier(rows[i], "string", main.getPackageName());
			assertEquals(main.getString(id), list.getAdapter().getItem(i));
			assertEquals(i != 0 && i != 3 && i != 6, list.getAdapter().isEnabled(i));
		}
		// Rows 1 to 5 are clicked in turn. The null entry is row 3, which is disabled and starts
		// nothing.
		Class<?>[] screens = { AccountSettingsActivity.class, ChangePasswordSettingsActivity.class, null,
				PrivacySettings.class, PrivacyPolicyActivity.class };
		for (int i = 0; i < screens.length; i++) {
			Intent intent = click(i + 1);
			assertEquals(screens[i] == null ? null : screens[i].getName(),
					intent == null ? null : intent.getComponent().getClassName());
		}
		assertFalse(main.isFinishing());
	}

	@Test
	public void newPasswordRules() {
		// The validator is called directly, with a plain Activity supplying the context and the
		// error strings.
		Activity activity = open(Activity.class, null);
		// In each failing case exactly one field gets an error. Four characters are too short and
		// five pass, so five is the shortest password accepted.
		String[][] cases = { // password, confirmation, result, error on password, error on confirmation
				{ "", "abcdef", "false", "no_pwd", null }, { "abcdef", "", "false", null, "no_confirmed_pwd" },
				{ "abcdef", "abcdeg", "false", "no_pwd_match", null }, { "abcd", "abcd", "false", "pwd_too_small", null },
				{ "abcde", "abcde", "true", null, null } };
		for (String[] c : cases) {
			CustomEditText password = new CustomEditText(activity);
			CustomEditText confirm = new CustomEditText(activity);
			password.setText(c[0]);
			confirm.setText(c[1]);
			assertEquals(c[0] + "/" + c[1], Boolean.valueOf(c[2]), FormValidator.validateNewPassword(activity, password, confirm));
			// Indexes 3 and 4 hold the expected error resource names for the password and the
			// confirmation, with null meaning that field has no error.
			for (int i = 3; i < 5; i++) {
				CharSequence error = (i == 3 ? password : confirm).getError();
				assertEquals(c[i] == null ? null : activity.getString(activity.getResources()
						.getIdentifier(c[i], "string", activity.getPackageName())), error == null ? null : error.toString());
			}
		}
	}
}
