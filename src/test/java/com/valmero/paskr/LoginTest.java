/*
 * Robolectric tests of signing in and out. Each test reaches Login or Home through the TestFlow
 * helpers, then checks the stored user id and token, the alerts shown for bad or missing input,
 * the master account's client and user pickers, the sign-out intent, and the new-app prompt.
 */
package com.valmero.paskr;

import static com.valmero.paskr.TestFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.valmero.prefrence.data.PrefrenceData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void signsInToHomeKeepingTheUsersIdAndToken() throws Exception {
		Home home = home();
		// A normal sign-in stores the user's id through PrefrenceData. The token in the
		// "Preferences" file is only checked to be non-empty.
		assertEquals("101", new PrefrenceData().getPrefrenceData(ConstantClass.PREF_LOGINUSERID, home));
		assertFalse(home.getSharedPreferences("Preferences", 0).getString("token", "").isEmpty());
	}

	@Test
	public void aWrongPasswordShowsTheServersMessageAndStaysOnLogin() throws Exception {
		Login login = login("jsmith", "wrong");
		// A rejected password shows the server's own message, and no activity starts.
		assertEquals("The user name or password is incorrect.", alertMessage());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void anEmptyFieldIsToldBeforeAnythingIsSent() throws Exception {
		Login login = login("jsmith", "");
		// An empty password is reported in an alert, and no activity is started.
		assertEquals("Please enter your password", alertMessage());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void forgotPasswordShowsTheServersAnswer() throws Exception {
		// server() is called directly because this test builds Login itself instead of signing in.
		// Only the username is filled before Forgot is clicked, and the answer names that user.
		server();
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		type(login, R.id.edit_username, "bbrooks");
		login.findViewById(R.id.btn_forgot).performClick();
		assertTrue(alertMessage().contains("reset the password of bbrooks"));
	}

	@Test
	public void aMasterAccountChoosesAClientAndAUser() throws Exception {
		ChooseMasterLogin clients = open(login("regional", "master99"), ChooseMasterLogin.class);
		// Three clients load. Typing a filter narrows them to one row, whose text view has id 0.
		waitRows(clients, R.id.list, 3);
		type(clients, R.id.Search_EditText, "ridge");
		TextView ridge = (TextView) row(waitRows(clients, R.id.list, 1), 0).findViewById(0);
		assertEquals("Ridge Construction", ridge.getText().toString());
		ridge.performClick();

		ChooseMasterUser users = open(clients, ChooseMasterUser.class);
		assertEquals("Ridge Construction", text(users, R.id.company_name_text));
		TextView user = (TextView) row(waitRows(users, R.id.list, 1), 0).findViewById(0);
		assertEquals("rfoster", user.getText().toString());
		user.performClick();

		open(users, Home.class);
		// Choosing a user signs in as that user, so the stored id is the chosen user's, not the
		// master account's.
		assertEquals("103", new PrefrenceData().getPrefrenceData(ConstantClass.PREF_LOGINUSERID, users));
	}

	@Test
	public void signOutGoesBackToLogin() throws Exception {
		Home home = home();
		home.findViewById(R.id.btn_signout).performClick();
		AlertDialog dialog = alert();
		assertEquals("What would you like to do?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive answer starts Login with FLAG_ACTIVITY_CLEAR_TOP set and finishes Home.
		Intent intent = nextStarted(home);
		assertEquals(Login.class.getName(), intent.getComponent().getClassName());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(home.isFinishing());
	}

	@Test
	public void theNewAppPromptOpensTheStoreLinkOrCloses() throws Exception {
		Home home = home();
		// The prompt already shows when Home opens. Its positive button starts an ACTION_VIEW
		// intent to the store's app details page.
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New App Available", shadowOf(prompt).getTitle().toString());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent store = nextStarted(home);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getData().toString().startsWith("https://play.google.com/store/apps/details"));

		Home reopened = Robolectric.buildActivity(Home.class).setup().get(); // the prompt shows on each start
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button only dismisses the prompt: the dialog stops showing and the reopened
		// Home starts nothing.
		again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> !again.isShowing());
		assertNull(shadowOf(reopened).getNextStartedActivity());
	}
}
