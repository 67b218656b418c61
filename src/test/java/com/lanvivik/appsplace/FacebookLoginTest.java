/*
 * Runs the Facebook flow of LoginWithFacebookActivity against the seeded server. The system
 * properties facebook.user.id and facebook.user.email pick the user, and facebook.login=cancel
 * makes the login cancelled. Before each test the active Session is cleared, a
 * com.google.android.gms package is installed, and the app gets a signature. Binding to
 * GCMIntentService is also answered by a created service. Afterwards the session and the
 * properties are cleared again, because both are process-wide and would reach the next test.
 * logInAs must run before anything else in a login test, since it sets the user and the inline
 * task executor before opening the activity.
 */
package com.lanvivik.appsplace;

import static com.lanvivik.appsplace.AccountsTest.app;
import static com.lanvivik.appsplace.AccountsTest.opened;
import static com.lanvivik.appsplace.AccountsTest.serverAccount;
import static com.lanvivik.appsplace.AccountsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.facebook.Session;
import com.lanvivik.appsplace.gcm.GCMIntentService;
import com.lanvivik.appsplace.persistence.session.AccountIdProvider;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

public class FacebookLoginTest extends AppTest {

	@Before
	public void playServices() {
		// The active Session is static, so a session opened by an earlier test would otherwise
		// skip the login.
		Session.setActiveSession(null);
		install("com.google.android.gms", 0);
		// A device always has the app's signing certificate; the host leaves it out.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).signatures =
				new Signature[] { new Signature("00") };
		// Binding reaches the running service, as on a device.
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), GCMIntentService.class),
				Robolectric.buildService(GCMIntentService.class).create().get().onBind(null));
	}

	@After
	public void clearFacebook() {
		Session.setActiveSession(null);
		for (String key : new String[] { "facebook.user.id", "facebook.user.email", "facebook.login" }) {
			System.clearProperty(key);
		}
	}

	private static LoginWithFacebookActivity logInAs(String facebookId, String email) {
		// The id selects the seeded Facebook user. An empty id makes the request find no user.
		System.setProperty("facebook.user.id", facebookId);
		System.setProperty("facebook.user.email", email);
		// On a device the registration ends long before the person is through the Facebook login.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		return open(LoginWithFacebookActivity.class, new Intent(app(), LoginWithFacebookActivity.class));
	}

	@Test
	public void knownFacebookUserLogsInWithTheRegistrationId() throws Exception {
		LoginWithFacebookActivity activity = logInAs("100000000000003", "carla@example.com");

		await(activity::isFinishing);
		assertTrue(Session.getActiveSession().isOpened());
		assertTrue(opened(activity, IntermediateNavigationDrawerActivity.class));
		// Account "3" is the seeded account with Facebook id 100000000000003. Its id is stored
		// locally once the drawer screen is reached.
		assertEquals("3", new AccountIdProvider(activity).getAccountId());
		// carla has no password yet, so the settings offer to set one
		assertEquals("false", AppsPlaceApplication.getPreference("hasPwd", activity));
		String registrationId = AppsPlaceApplication.getPreference("registrationID", activity);
		assertNotNull(registrationId);
		// The registration id saved on the device must equal the gcm_regid the server now holds
		// for that account.
		assertEquals(registrationId, serverAccount(this, "carla@example.com").get("gcm_regid").getAsString());
	}

	@Test
	public void unknownFacebookUserGoesToNewAccount() throws Exception {
		LoginWithFacebookActivity activity = logInAs("100000000000099", "zoe@example.com");
		await(activity::isFinishing);
		// openStarted also asserts that the started intent targets CreateNewAccountActivity.
		CreateNewAccountActivity signUp = openStarted(activity, CreateNewAccountActivity.class);
		type(signUp, R.id.emailNewAccountTxt, "zoe@example.com");
		type(signUp, R.id.passwordNewAccountTxt, "secret1");
		signUp.findViewById(R.id.createAccountBtn).performClick();
		await(signUp::isFinishing);
		// the account now holds the Facebook id, so the next Facebook login reaches the main screen
		Session.setActiveSession(null);
		// The second login reuses the same Facebook id, and this time it must reach the drawer
		// screen directly.
		LoginWithFacebookActivity again = logInAs("100000000000099", "zoe@example.com");
		await(again::isFinishing);
		assertTrue(opened(again, IntermediateNavigationDrawerActivity.class));
	}

	@Test
	public void cancelledLoginLeadsBackToTheStart() throws Exception {
		// clearFacebook removes this property after the test.
		System.setProperty("facebook.login", "cancel");
		LoginWithFacebookActivity activity = logInAs("100000000000002", "ben@example.com");
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The cancel dialog has the hello title. Its positive button must finish the activity and
		// start LaunchingActivity.
		assertEquals(app().getString(R.string.hello), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(activity::isFinishing);
		assertTrue(opened(activity, LaunchingActivity.class));
	}

	@Test
	public void aFailedFacebookRequestSaysSo() throws Exception {
		LoginWithFacebookActivity activity = logInAs("", "ben@example.com"); // the request finds no user
		// shows walks every view in the window, croutons included. The error title must appear
		// while the activity stays open.
		await(() -> shows(activity, app().getString(R.string.error_dialog_title)));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void facebookFragmentShowsTheLoginButtonWithReadPermissions() {
		SherlockFragmentActivity activity = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
		// executePendingTransactions applies the commit at once, and the idle runs any work the
		// fragment posted before its button is read.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FacebookFragment()).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();

		Button button = (Button) activity.findViewById(R.id.authButton);
		assertTrue(button.isShown());
		assertEquals(app().getString(R.string.login_social), button.getText().toString());
		// The requested permissions are read from the button's readPermissions field by
		// reflection.
		List<String> permissions = ReflectionHelpers.getField(button, "readPermissions");
		assertEquals(Arrays.asList("email", "basic_info", "user_location"), permissions);
	}

	@Test
	public void gcmServiceBroadcastsMessagesAndBinds() {
		// The message extra must come back as the last broadcast, with the DISPLAY_MESSAGE action
		// and the same text. The binder's getService must return this very service instance.
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class,
				new Intent(app(), GCMIntentService.class).putExtra("message", "New deal")).create().startCommand(0, 1).get();
		List<Intent> sent = shadowOf(app()).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		assertEquals("com.lanvivik.concept.appsplace.DISPLAY_MESSAGE", last.getAction());
		assertEquals("New deal", last.getStringExtra("message"));
		assertSame(service, ((GCMIntentService.GCMBinder) service.onBind(new Intent())).getService());
	}
}
