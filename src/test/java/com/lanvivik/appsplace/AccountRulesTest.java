/*
 * Checks the account rules below the screens: the FormValidator messages and their order, the
 * right icon of a CustomEditText, the request signature the test server checks, that saving an
 * account keeps one stored row, and that login and sign-up tasks store nothing on a refused reply.
 * Shared helpers come from AccountsTest and AppTest.
 */
package com.lanvivik.appsplace;

import static com.lanvivik.appsplace.AccountsTest.app;
import static com.lanvivik.appsplace.AccountsTest.shows;
import static com.lanvivik.appsplace.AccountsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.lanvivik.appsplace.persistence.LoginTask;
import com.lanvivik.appsplace.persistence.SignUpEmailTask;
import com.lanvivik.appsplace.persistence.session.AccountIdProvider;
import com.lanvivik.appsplace.persistence.session.AppsPlaceDbHelper;
import com.lanvivik.appsplace.resources.CustomEditText;
import com.lanvivik.appsplace.resources.FormValidator;
import com.lanvivik.appsplace.resources.HmacSigner;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AccountRulesTest extends AppTest {

	/**
	 * Sets the text and returns the same view, so a field can be built or refilled inside an
	 * assertion call.
	 */
	private static <T extends TextView> T field(T view, String text) {
		view.setText(text);
		return view;
	}

	private static CustomEditText edit(String text) {
		return field(new CustomEditText(app()), text);
	}

	/**
	 * Null when no error is set, else the message as a String, so assertEquals can compare it with
	 * a resource text.
	 */
	private static String error(TextView view) {
		return view.getError() == null ? null : view.getError().toString();
	}

	@Test
	public void formValidatorChecksPatternLengthAndMatch() {
		AutoCompleteTextView email = field(new AutoCompleteTextView(app()), "");
		assertFalse(FormValidator.validateEmailOrPassword(app(), email, edit("abcdef")));
		assertEquals(text(R.string.wrongemailpattern), error(email));
		// An address with no dot after the at sign still fails the pattern.
		assertFalse(FormValidator.validateEmailOrPassword(app(), field(email, "anna@example"), edit("abcdef")));
		CustomEditText shortPassword = edit("abcde");
		// Spaces around the address are accepted, since the same field passes just below; the
		// five-letter password fails here, and six letters pass, so six is the shortest allowed.
		assertFalse(FormValidator.validateEmailOrPassword(app(), field(email, " anna@example.com "), shortPassword));
		assertEquals(text(R.string.passconstraint), error(shortPassword));
		assertTrue(FormValidator.validateEmailOrPassword(app(), email, edit("abcdef")));

		shortPassword = edit("abcde");
		// Here the email is valid, so the short password's message lands on the password field.
		assertFalse(FormValidator.validateEmailAndPassword(app(), edit("new@example.org"), shortPassword));
		assertEquals(text(R.string.passconstraint), error(shortPassword));
		CustomEditText badEmail = edit("new@@example.org");
		assertFalse(FormValidator.validateEmailAndPassword(app(), badEmail, edit("abcdef")));
		assertEquals(text(R.string.wrongemailpattern), error(badEmail));
		assertTrue(FormValidator.validateEmailAndPassword(app(), edit("new@example.org"), edit("abcdef")));

		// Each step fixes one field and reveals the next message: current password first, then an
		// empty new password, then a confirmation that differs.
		CustomEditText current = edit(""), password = edit(""), confirm = edit("other1");
		assertFalse(FormValidator.validatePasswordMatch(app(), current, password, confirm));
		assertEquals(text(R.string.invalidpwd), error(current));
		assertFalse(FormValidator.validatePasswordMatch(app(), field(current, "old123"), password, confirm));
		assertEquals(text(R.string.no_confirmed_pwd), error(password));
		assertFalse(FormValidator.validatePasswordMatch(app(), current, field(password, "new123"), confirm));
		assertEquals(text(R.string.no_pwd_match), error(confirm));
		assertTrue(FormValidator.validatePasswordMatch(app(), current, password, edit("new123")));

		// An empty address gets its own message, different from the pattern message for a
		// malformed one.
		CustomEditText reset = edit("");
		assertFalse(FormValidator.validateEmail(app(), reset));
		assertEquals(text(R.string.invalidemailonpassreset), error(reset));
		assertFalse(FormValidator.validateEmail(app(), field(reset, "anna.example.com")));
		assertEquals(text(R.string.wrongemailpattern), error(reset));
		assertTrue(FormValidator.validateEmail(app(), edit("anna@example.com")));
	}

	@Test
	public void aFieldKeepsItsRightIconWhileItHoldsText() {
		CustomEditText field = edit("anna");
		Drawable icon = new ColorDrawable(Color.RED);
		field.setCompoundDrawables(null, null, icon, null);
		field.setText("anna@");
		assertSame(icon, field.getCompoundDrawables()[2]);
		field.setText("");
		assertNull(field.getCompoundDrawables()[2]);
	}

	/**
	 * Sends the data as a form field with the signature in the query, and returns only the HTTP
	 * status; the signature is URL-encoded because it may hold characters such as '='.
	 */
	private static int post(String data, String signature) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost/api/login_with?s="
				+ URLEncoder.encode(signature, "UTF-8")).openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(("data=" + URLEncoder.encode(data, "UTF-8")).getBytes("UTF-8"));
		return connection.getResponseCode();
	}

	@Test
	public void serverAcceptsOnlyTheSignatureOfTheDataSent() throws Exception {
		String data = "{\"email\":\"anna@example.com\",\"password\":\"anna123\",\"device_id\":\"d1\"}";
		String key = "SIGNING_KEY_PLACEHOLDERd1";
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
		// The expected value is computed here with the JDK's HmacSHA1 and URL-safe Base64, so the
		// signer is checked against an independent result; its output is trimmed before the
		// comparison.
		String expected = Base64.getUrlEncoder().encodeToString(mac.doFinal(data.getBytes("UTF-8")));
		String signature = HmacSigner.hmacSha1(data, key).trim();
		assertEquals(expected, signature);

		// The server accepts the signature with a dot appended, and refuses it once the data
		// changes or the key differs.
		assertEquals(200, post(data, signature + "."));
		assertEquals(403, post(data.replace("anna123", "anna124"), signature + "."));
		assertEquals(403, post(data, HmacSigner.hmacSha1(data, "SIGNING_KEY_PLACEHOLDERd2").trim() + "."));
	}

	@Test
	public void savingAnAccountReplacesTheStoredRow() {
		AccountIdProvider provider = new AccountIdProvider(app());
		provider.saveAppsPlaceInfo("1", null, "reg1", "anna@example.com");
		// The second save must replace the first rather than add to it: one row, holding the
		// second account's values.
		provider.saveAppsPlaceInfo("2", "100000000000002", "reg2", "ben@example.com");

		assertEquals("2", new AccountIdProvider(app()).getAccountId());
		assertEquals("100000000000002", new AccountIdProvider(app()).getFacebookId());
		try (Cursor rows = new AppsPlaceDbHelper(app()).getReadableDatabase()
				.rawQuery("SELECT account_id, email FROM appsplaceuser", null)) {
			assertEquals(1, rows.getCount());
			rows.moveToFirst();
			assertEquals("ben@example.com", rows.getString(1));
		}
	}

	@Test
	public void tasksOnARefusedReplyStoreNothingAndSaySo() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LoginTask login = new LoginTask();
		login.activity = activity;
		login.email = "anna@example.com";
		login.password = "anna123";
		login.deviceId = "d1";
		// A call the test server does not know gives a refused reply.
		login.url = "http://localhost/api/no_such_call";
		login.execute();
		await(() -> shows(activity, text(R.string.wrong_login_details)));

		// Clears the first message so the sign-up check cannot pass on it.
		Crouton.cancelAllCroutons();
		SignUpEmailTask signUp = new SignUpEmailTask();
		signUp.activity = activity;
		signUp.email = "newbie@example.com";
		signUp.password = "secret1";
		signUp.deviceId = "d1";
		signUp.applications = "";
		signUp.privacySettings = "";
		signUp.url = "http://localhost/api/no_such_call";
		signUp.execute();
		await(() -> shows(activity, text(R.string.error_creating_account)));

		// Neither task closes the screen or stores an account id.
		assertFalse(activity.isFinishing());
		assertNull(new AccountIdProvider(app()).getAccountId());
	}
}
