/*
 * Drives the account screens end to end against the test server from AppTest: creating an account,
 * choosing privacy levels, signing up through Facebook, logging in by email and resetting a
 * password. Its static helpers are also used by AccountRulesTest; post and serverAccount check
 * results past the screens, in what the server now answers and what it stored.
 */
package com.lanvivik.appsplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanvivik.appsplace.persistence.session.AccountIdProvider;
import com.lanvivik.appsplace.resources.DeviceInfo;
import com.lanvivik.appsplace.resources.HttpRequests;
import com.lanvivik.appsplace.resources.ResourceUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class AccountsTest extends AppTest {

	/**
	 * The Robolectric application, used as the context wherever no activity is at hand.
	 */
	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A second request to the server, signed as the app signs: the "data" of its answer. */
	static String post(String key, String... pairs) throws Exception {
		// pairs alternate name and value; an odd count throws on the last pairs[i + 1].
		Map<String, String> params = new HashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			params.put(pairs[i], pairs[i + 1]);
		}
		String deviceId = DeviceInfo.getDeviceId(app());
		// Put after the pairs, so the real device id always wins over one passed in.
		params.put("device_id", deviceId);
		String url = ResourceUtils.loadPropertyValue(app().getResources(), app(), "restapi.properties", key);
		// Signed with the device id as the app does, and the response body read into a String.
		return ResourceUtils.readStreamToString(HttpRequests.postSignedRequest(url, params, deviceId).getContent());
	}

	/** The server's record of an account (what no answer shows: privacy levels, registration id). */
	static JsonObject serverAccount(AppTest test, String email) {
		// Reads the server's private accounts list by reflection; get() throws
		// NoSuchElementException when no account has that email.
		List<JsonObject> accounts = ReflectionHelpers.getField(test.server, "accounts");
		return accounts.stream().filter(a -> a.get("email").getAsString().equals(email)).findFirst().get();
	}

	static String text(int id) {
		return app().getString(id);
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/**
	 * True only when the activity started an intent and its target class is next.
	 */
	static boolean opened(Activity activity, Class<?> next) {
		Intent intent = started(activity);
		return intent != null && intent.getComponent().getClassName().equals(next.getName());
	}

	@Test
	public void newAccountIsMadeStoredAndOpensTheMainScreen() throws Exception {
		CreateNewAccountActivity activity = open(CreateNewAccountActivity.class, null);
		type(activity, R.id.emailNewAccountTxt, "newbie@example.com");
		type(activity, R.id.passwordNewAccountTxt, "secret1");
		activity.findViewById(R.id.createAccountBtn).performClick();

		await(activity::isFinishing);
		assertTrue(opened(activity, IntermediateNavigationDrawerActivity.class));
		// The stored id must be 5, and a login with the new credentials must answer with it,
		// proving the server also holds the account.
		assertEquals("5", new AccountIdProvider(activity).getAccountId());
		assertTrue(post("LOGIN_WITH", "email", "newbie@example.com", "password", "secret1").contains("\"5\""));
	}

	@Test
	public void newAccountRefusals() throws Exception {
		CreateNewAccountActivity activity = open(CreateNewAccountActivity.class, null);
		type(activity, R.id.emailNewAccountTxt, "newbie@example");
		type(activity, R.id.passwordNewAccountTxt, "secret1");
		activity.findViewById(R.id.createAccountBtn).performClick();
		// The pattern error is set at once on click, with no await.
		assertEquals(text(R.string.wrongemailpattern),
				((TextView) activity.findViewById(R.id.emailNewAccountTxt)).getError().toString());

		// Tasks run one after another: once this answer is shown, a sign-up sent above would have been made.
		type(activity, R.id.emailNewAccountTxt, "ben@example.com");
		activity.findViewById(R.id.createAccountBtn).performClick();
		await(() -> shows(activity, "An account with this e-mail already exists."));
		assertFalse(activity.isFinishing());
		// Login with the malformed address fails, so the first click made no account.
		assertTrue(post("LOGIN_WITH", "email", "newbie@example", "password", "secret1").contains("false"));

		type(activity, R.id.emailNewAccountTxt, "newbie@example.com");
		// Clears earlier messages so the next check can only match the new one.
		clearCroutons();
		// With no active network, the click shows the no-network message instead of contacting the
		// server.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		activity.findViewById(R.id.createAccountBtn).performClick();
		await(() -> shows(activity, text(R.string.nonetwork)));
	}

	@Test
	public void registerSignsUpWithTheLevelsLeftTicked() throws Exception {
		ActivityController<RegisterActivity> screen = Robolectric.buildActivity(RegisterActivity.class,
				new Intent(app(), RegisterActivity.class).putExtra("email", "lev@example.com").putExtra("password", "secret1"))
				.setup();
		ListView levels = screen.get().findViewById(R.id.levelList);
		// All four levels start ticked.
		assertEquals(4, levels.getCount());
		for (int i = 0; i < 4; i++) {
			assertTrue(levels.isItemChecked(i));
		}
		levels.performItemClick(levels.getChildAt(2), 2, 2);
		assertFalse(levels.isItemChecked(2));
		// Recreation must keep item 2 unticked; unticking item 0 afterwards leaves items 1 and 3.
		RegisterActivity activity = screen.recreate().get(); // the device is turned
		levels = activity.findViewById(R.id.levelList);
		levels.performItemClick(levels.getChildAt(0), 0, 0);
		assertEquals("[false, true, false, true]", Arrays.toString(new boolean[] { levels.isItemChecked(0),
				levels.isItemChecked(1), levels.isItemChecked(2), levels.isItemChecked(3) }));
		activity.findViewById(R.id.registerNextBtn).performClick();

		await(activity::isFinishing);
		assertTrue(opened(activity, IntermediateNavigationDrawerActivity.class));
		// The server stores the names of the ticked levels joined by a comma and space, in list
		// order.
		assertEquals("Medium maturity, Everyone",
				serverAccount(this, "lev@example.com").get("privacy_settings").getAsString());
	}

	@Test
	public void registerSocialSignsUpOnFinish() throws Exception {
		// Extras carry everything the sign-up needs, including the Facebook id, so the finish
		// button sends it without more input.
		RegisterSocialActivity activity = open(RegisterSocialActivity.class,
				new Intent(app(), RegisterSocialActivity.class).putExtra("email", "fb@example.com")
						.putExtra("password", "secret1").putExtra("privacy_settings", "Everyone")
						.putExtra("facebookId", "100000000000009"));
		activity.findViewById(R.id.registerFinishBtn).performClick();

		await(activity::isFinishing);
		assertTrue(opened(activity, IntermediateNavigationDrawerActivity.class));
		assertEquals("5", new AccountIdProvider(activity).getAccountId());
		// A login by Facebook id alone returns the new account's id.
		assertTrue(post("LOGIN_WITH", "facebook_id", "100000000000009").contains("\"5\""));
	}

	@Test
	public void emailLoginIsStoredAndRemembered() throws Exception {
		AppsPlaceApplication.savePreference("registrationID", "reg-9", app()); // as an earlier Facebook login does
		LoginWithEmailActivity activity = open(LoginWithEmailActivity.class, null);
		type(activity, R.id.emailLoginTxt, "anna@example.com");
		type(activity, R.id.passwordLoginTxt, "anna123");
		activity.findViewById(R.id.loginBtn).performClick();

		await(activity::isFinishing);
		assertTrue(opened(activity, IntermediateNavigationDrawerActivity.class));
		assertEquals("1", new AccountIdProvider(activity).getAccountId());
		// The saved registration id travels with the login and is stored on the server's account.
		assertEquals("reg-9", serverAccount(this, "anna@example.com").get("gcm_regid").getAsString());
		// With an account id now stored, the launch screen finishes at once and opens the main
		// screen.
		LaunchingActivity start = open(LaunchingActivity.class, null);
		assertTrue(start.isFinishing());
		assertTrue(opened(start, IntermediateNavigationDrawerActivity.class));
	}

	@Test
	public void emailLoginRefusalsAndForgotLink() throws Exception {
		LoginWithEmailActivity activity = open(LoginWithEmailActivity.class, null);
		// With empty fields the click marks the email field at once.
		activity.findViewById(R.id.loginBtn).performClick();
		assertEquals(text(R.string.wrongemailpattern),
				((TextView) activity.findViewById(R.id.emailLoginTxt)).getError().toString());

		type(activity, R.id.emailLoginTxt, "anna@example.com");
		type(activity, R.id.passwordLoginTxt, "wrong12");
		activity.findViewById(R.id.loginBtn).performClick();
		await(() -> shows(activity, text(R.string.wrong_login_details)));
		// A refused login leaves no account id stored.
		assertNull(new AccountIdProvider(activity).getAccountId());

		activity.findViewById(R.id.forgotPassTxt).performClick();
		// The forgot link opens the reset screen carrying the typed email as the email extra.
		Intent forgot = started(activity);
		assertEquals(ForgotPasswordActivity.class.getName(), forgot.getComponent().getClassName());
		assertEquals("anna@example.com", forgot.getStringExtra("email"));
	}

	@Test
	public void forgotPasswordSendsAndLeadsBackToLogin() throws Exception {
		ForgotPasswordActivity activity = open(ForgotPasswordActivity.class,
				new Intent(app(), ForgotPasswordActivity.class).putExtra("email", "anna@example.com"));
		// The first dialog asks for confirmation; its positive button sends the request, and the
		// answer arrives as a second dialog titled great_news.
		activity.findViewById(R.id.resetPwdBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		await(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().equals(text(R.string.great_news)));
		// Confirming that dialog closes the screen and opens the email login screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(activity::isFinishing);
		assertTrue(opened(activity, LoginWithEmailActivity.class));
	}

	@Test
	public void forgotPasswordRefusals() throws Exception {
		ForgotPasswordActivity activity = open(ForgotPasswordActivity.class,
				new Intent(app(), ForgotPasswordActivity.class).putExtra("email", ""));
		// An empty email gets the reset screen's own empty-address message on the field.
		activity.findViewById(R.id.resetPwdBtn).performClick();
		assertEquals(text(R.string.invalidemailonpassreset),
				((TextView) activity.findViewById(R.id.emailForgotPwdTxt)).getError().toString());

		type(activity, R.id.emailForgotPwdTxt, "nobody@example.com");
		activity.findViewById(R.id.resetPwdBtn).performClick();
		// An unknown address passes the form check and the confirmation, and the server's refusal
		// shows as a not-sent message.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> shows(activity, text(R.string.pwd_email_not_sent)));
	}
}
