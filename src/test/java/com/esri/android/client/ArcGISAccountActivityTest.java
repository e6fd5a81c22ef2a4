/*
 * Drives the account screen through the dashboard under Robolectric against the stub server:
 * creating an account, checking the form, accepting or denying the terms and showing server
 * refusals. The dashboard starts ArcGISAccountActivity for a result; the helpers open it from the
 * recorded intent, wait until it finishes and hand its result back through receiveResult, so the
 * dashboard's dialogs and sign-in follow as in the app. The last test calls handleResponse
 * directly with built HTTP replies.
 */
package com.esri.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.esri.core.internal.net.request.JsonRequest;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/** Create an account and accept the terms, each answered back to the dashboard. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SigninSupport.ShadowManagedDialogs.class)
public class ArcGISAccountActivityTest {

	/**
	 * Each test starts signed out with no started services recorded, so runNextService and
	 * getNextStartedService see only what this test starts.
	 */
	@Before
	public void signedOut() {
		StubServer.start();
		ArcGISApp.loggedIn = false;
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Fills every field with valid values and the same password in both password fields; tests
	 * then blank one field or vary the user name.
	 */
	private static void fill(Activity form, String username) {
		type(form, R.id.firstNameEntry, "Lee");
		type(form, R.id.lastNameEntry, "Park");
		type(form, R.id.organizationEntry, "City Works");
		type(form, R.id.emailEntry, "lpark@example.com");
		type(form, R.id.phoneNumberEntry, "555-0100");
		type(form, R.id.usernameEntry, username);
		type(form, R.id.passwordEntry, "gravel-9");
		type(form, R.id.confirmationPasswordEntry, "gravel-9");
		type(form, R.id.identifyAnswerEntry, "Redlands");
	}

	/** Starts the activity the dashboard asked for, as the system would. */
	private static ArcGISAccountActivity open(IntentForResult request) {
		// setup runs create, start and resume with the intent the dashboard recorded, so the
		// screen sees the same action and account extras.
		return Robolectric.buildActivity(ArcGISAccountActivity.class, request.intent).setup().get();
	}

	/** Waits for the account screen to finish and hands its result back to the dashboard. */
	private static void answer(DashboardActivity dashboard, IntentForResult request, final ArcGISAccountActivity account)
			throws InterruptedException {
		// The screen finishes only after its request returns, so the test waits for isFinishing
		// instead of reading the result right after the click; a wait that gives up fails the
		// assert.
		assertTrue(SigninSupport.await(new SigninSupport.Condition() {
			public boolean holds() {
				return account.isFinishing();
			}
		}));
		// receiveResult hands the account's result code and intent to the dashboard for the
		// matching request, as the system would on finish; idling then runs what the dashboard
		// posts.
		shadowOf(dashboard).receiveResult(request.intent, shadowOf(account).getResultCode(),
				shadowOf(account).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The dashboard's sign-in dialog, opened with the toggle. */
	private static DashboardActivity dashboardWithSignIn() {
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		dashboard.findViewById(R.id.signInButton).performClick();
		return dashboard;
	}

	/** Signs in with a name the portal refuses and takes the error dialog's Register button. */
	private static IntentForResult registerAfterFailedSignIn(DashboardActivity dashboard, String user, String password) {
		AlertDialog signIn = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) signIn.findViewById(R.id.username)).setText(user);
		((EditText) signIn.findViewById(R.id.password)).setText(password);
		signIn.findViewById(R.id.signinButton).performClick();
		// Runs the sign-in request the click started; the stub server refuses the name, and the
		// positive button of the error dialog that follows starts registration.
		SigninSupport.runNextService();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult register = shadowOf(dashboard).getNextStartedActivityForResult();
		// Registration is expected under request code 43, apart from the 42 of account creation.
		assertEquals(43, register.requestCode);
		return register;
	}

	private static ArcGISAccountActivity showTerms(IntentForResult request) {
		ArcGISAccountActivity terms = open(request);
		WebView web = (WebView) terms.findViewById(R.id.webview);
		// The accept and deny buttons stay hidden until the terms page has loaded; the test calls
		// onPageFinished itself to stand for that load.
		assertEquals(View.INVISIBLE, terms.tosButtons.getVisibility());
		shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
		assertEquals(View.VISIBLE, terms.tosButtons.getVisibility());
		return terms;
	}

	@Test
	public void aNewAccountIsCreatedAndTheTermsAreOpenedForIt() throws Exception {
		DashboardActivity dashboard = dashboardWithSignIn();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.createAccountButton).performClick();
		IntentForResult create = shadowOf(dashboard).getNextStartedActivityForResult();
		assertEquals(42, create.requestCode);
		ArcGISAccountActivity form = open(create);
		fill(form, "lpark");
		((Spinner) form.findViewById(R.id.identifyQuestionSpinner)).setSelection(1);
		// Idling lets work posted by setSelection run before submit; position 1, the second
		// question, is later read back from the server with id "2".
		shadowOf(Looper.getMainLooper()).idle();

		form.findViewById(R.id.submitBtn).performClick();
		// The button is disabled at once, before the reply arrives, so another tap cannot send the
		// form again.
		assertFalse(form.findViewById(R.id.submitBtn).isEnabled());
		answer(dashboard, create, form);
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

		AlertDialog created = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Your account has been created", shadowOf(created).getTitle().toString());
		// The neutral button leads to the terms: the dashboard then asks for registration,
		// carrying the new name and password as extras.
		created.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult register = shadowOf(dashboard).getNextStartedActivityForResult();
		assertEquals(43, register.requestCode);
		assertEquals("ACCOUNT_ACTION_REGISTER", register.intent.getStringExtra("ACCOUNT_ACTION"));
		assertEquals("lpark", register.intent.getStringExtra("ACCOUNT_USERNAME"));
		assertEquals("gravel-9", register.intent.getStringExtra("ACCOUNT_PASSWORD"));

		// the account holds the chosen question and its id
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", "lpark");
		params.put("password", "gravel-9");
		JsonRequest.execute("https://www.arcgis.com/sharing/community/signup", params);
		// The token is added to the same parameters, so the user lookup sends name, password and
		// token together.
		params.put("token", json("https://www.arcgis.com/sharing/generateToken", params).get("token").getTextValue());
		JsonNode user = json("https://www.arcgis.com/sharing/community/users/lpark", params);
		assertEquals("What was the name of your first pet?", user.get("identifyQuestion").getTextValue());
		assertEquals("2", user.get("identifyQuestionID").getTextValue());
	}

	/**
	 * JsonNode.get returns null for a missing key, so a reply without token or the user fields
	 * makes the caller's getTextValue throw.
	 */
	private static JsonNode json(String url, Map<String, String> params) throws Exception {
		return new ObjectMapper().readTree(JsonRequest.execute(url, params));
	}

	@Test
	public void anEmptyFieldIsNamedAndARefusedAccountShowsTheServersReason() throws Exception {
		DashboardActivity dashboard = dashboardWithSignIn();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.createAccountButton).performClick();
		IntentForResult create = shadowOf(dashboard).getNextStartedActivityForResult();
		ArcGISAccountActivity form = open(create);
		fill(form, "jsmith");
		// With one field blank the form rejects the submit itself, naming the field in a toast and
		// leaving the button enabled for another try.
		type(form, R.id.organizationEntry, "");

		form.findViewById(R.id.submitBtn).performClick();
		assertEquals("Organization cannot be empty", ShadowToast.getTextOfLatestToast());
		assertTrue(form.findViewById(R.id.submitBtn).isEnabled());
		assertFalse(form.isFinishing());

		type(form, R.id.organizationEntry, "City Works");
		form.findViewById(R.id.submitBtn).performClick();
		// The second submit reaches the stub server, which refuses this name; the form still
		// finishes, and the dashboard shows the server's reason in an error dialog.
		answer(dashboard, create, form);
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Account creation failed", shadowOf(error).getTitle().toString());
		assertEquals("The username jsmith is already taken.", shadowOf(error).getMessage().toString());
	}

	@Test
	public void acceptingTheTermsRegistersTheUserAndSignsIn() throws Exception {
		// The portal does not know the name yet: the sign-in error offers registration.
		DashboardActivity dashboard = dashboardWithSignIn();
		IntentForResult register = registerAfterFailedSignIn(dashboard, "mnoor", "quarry-4");

		ArcGISAccountActivity terms = showTerms(register);
		terms.findViewById(R.id.ags_online_tos_accept).performClick();
		answer(dashboard, register, terms);
		assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());

		// The dashboard signs in with the registered name.
		assertEquals("mnoor", SigninSupport.runNextService().getStringExtra("USERNAME"));
		// Accepting makes the dashboard start a sign-in with the registered name; running it signs
		// the app in, checks the toggle and enables the maps button.
		assertTrue(ArcGISApp.isLoggedIn());
		assertTrue(((ToggleButton) dashboard.findViewById(R.id.signInButton)).isChecked());
		assertTrue(dashboard.findViewById(R.id.mymaps).isEnabled());
	}

	@Test
	public void termsLinksOpenOutsideDenyCancelsAndARefusedRegistrationShowsTheReason() throws Exception {
		DashboardActivity dashboard = dashboardWithSignIn();
		IntentForResult register = registerAfterFailedSignIn(dashboard, "jsmith", "not-the-password");

		ArcGISAccountActivity terms = showTerms(register);
		WebView web = (WebView) terms.findViewById(R.id.webview);
		// Returning true keeps the link out of the web view; the screen starts an ACTION_VIEW
		// intent for it instead.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.com/privacy"));
		Intent link = shadowOf(terms).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("https://www.example.com/privacy", link.getDataString());

		terms.findViewById(R.id.ags_online_tos_accept).performClick();
		answer(dashboard, register, terms);
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Account registration failed", shadowOf(error).getTitle().toString());
		assertEquals("The username jsmith is already taken.", shadowOf(error).getMessage().toString());

		ArcGISAccountActivity denied = showTerms(register);
		denied.findViewById(R.id.ags_online_tos_deny).performClick();
		answer(dashboard, register, denied);
		// Deny cancels with no result intent; the dashboard then shows no new dialog and starts no
		// sign-in, so the latest dialog is still the registration error.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(denied).getResultCode());
		assertNull(shadowOf(denied).getResultIntent());
		assertEquals(error, ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	private static ArcGISAccountActivity answered(String action, String body) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArcGISAccountActivity.class);
		ArcGISAccountActivity account = Robolectric.buildActivity(ArcGISAccountActivity.class,
				action == null ? intent : intent.putExtra("ACCOUNT_ACTION", action)).setup().get();
		// A null body gives status 204 with no entity, any other body status 200 with the body as
		// entity; the screen must finish either way.
		BasicHttpResponse reply = new BasicHttpResponse(HttpVersion.HTTP_1_1, body == null ? 204 : 200, "");
		if (body != null) {
			reply.setEntity(new StringEntity(body));
		}
		account.handleResponse(reply);
		assertTrue(account.isFinishing());
		return account;
	}

	@Test
	public void aReplyWithoutABodyCancelsAndAFormWithoutAnActionIsAnsweredAsACreate() throws Exception {
		assertEquals(Activity.RESULT_CANCELED, shadowOf(answered("ACCOUNT_ACTION_REGISTER", null)).getResultCode());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(answered("ACCOUNT_ACTION_CREATE", null)).getResultCode());
		// A reply without a body cancels for both actions, while a success body with no action
		// extra gives RESULT_OK, as for a create.
		assertEquals(Activity.RESULT_OK, shadowOf(answered(null, "{\"status\":\"success\"}")).getResultCode());
	}
}
