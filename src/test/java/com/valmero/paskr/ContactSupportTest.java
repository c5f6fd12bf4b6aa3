/*
 * Drives the support form from the home screen against the stub server: a full request must reach
 * the server with the user's company and name and end with a thank-you, while an empty phone must
 * stop at an alert.
 */
package com.valmero.paskr;

import static com.valmero.paskr.TestFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.valmero.stubs.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactSupportTest {

	private Contact_Paskr support() throws Exception {
		Contact_Paskr screen = open(home(), R.id.btn_paskr_contact, Contact_Paskr.class);
		// The requester field is filled only once the screen has loaded the user's details, so
		// nothing is typed before then.
		waitUntil(() -> text(screen, R.id.text_requester).length() > 0);
		return screen;
	}

	@Test
	public void sendsARequestWithTheUsersCompanyAndName() throws Exception {
		Contact_Paskr screen = support();
		assertEquals("Valley Builders", text(screen, R.id.text_company));
		assertEquals("Adam Anders", text(screen, R.id.text_requester));

		type(screen, R.id.edit_phone, "555-0100");
		type(screen, R.id.edit_job, "Maple Street");
		type(screen, R.id.Edit_comment, "Timecards & photos?");
		screen.findViewById(R.id.submit_btn).performClick();

		AlertDialog answer = alert();
		assertTrue(shadowOf(answer).getMessage().toString().startsWith("Thank you."));
		// The stub server keeps each received request under "support_requests"; index 0 is the one
		// just sent.
		JSONObject stored = StubServer.data().getJSONArray("support_requests").getJSONObject(0);
		assertEquals("555-0100", stored.getString("phone"));
		assertEquals("Maple Street", stored.getString("job"));
		assertEquals("Adam Anders", stored.getString("name"));
		// The stored comment carries a prefix ending in "): " before the typed text, so only its
		// end is compared.
		assertTrue(stored.getString("comment").endsWith("): Timecards & photos?"));

		answer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Pressing OK on the thank-you alert closes the form.
		waitUntil(screen::isFinishing);
	}

	@Test
	public void anEmptyPhoneIsToldBeforeAnythingIsSent() throws Exception {
		Contact_Paskr screen = support();
		type(screen, R.id.Edit_comment, "Hello");
		screen.findViewById(R.id.submit_btn).performClick();
		assertEquals("Please enter Phone number", alertMessage());
		// The key is absent rather than empty, proving no request reached the server.
		assertFalse(StubServer.data().has("support_requests"));
	}
}
