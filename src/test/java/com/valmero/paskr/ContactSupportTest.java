package com.valmero.paskr;

import static com.valmero.paskr.TestFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valmero.stubs.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactSupportTest {

	private Contact_Paskr open() throws Exception {
		Home home = home();
		((ImageButton) home.findViewById(R.id.btn_paskr_contact)).performClick();
		Contact_Paskr screen = TestFlow.open(home, Contact_Paskr.class);
		TextView requester = (TextView) screen.findViewById(R.id.text_requester);
		waitUntil(() -> requester.getText().length() > 0);
		return screen;
	}

	@Test
	public void sendsARequestWithTheUsersCompanyAndName() throws Exception {
		Contact_Paskr screen = open();
		assertEquals("Valley Builders", ((TextView) screen.findViewById(R.id.text_company)).getText().toString());
		assertEquals("Adam Anders", ((TextView) screen.findViewById(R.id.text_requester)).getText().toString());

		((EditText) screen.findViewById(R.id.edit_phone)).setText("555-0100");
		((EditText) screen.findViewById(R.id.edit_job)).setText("Maple Street");
		((EditText) screen.findViewById(R.id.Edit_comment)).setText("Timecards & photos?");
		((Button) screen.findViewById(R.id.submit_btn)).performClick();

		AlertDialog answer = alert();
		assertTrue(shadowOf(answer).getMessage().toString().startsWith("Thank you."));
		JSONObject stored = StubServer.data().getJSONArray("support_requests").getJSONObject(0);
		assertEquals("555-0100", stored.getString("phone"));
		assertEquals("Maple Street", stored.getString("job"));
		assertEquals("Adam Anders", stored.getString("name"));
		assertTrue(stored.getString("comment").endsWith("): Timecards & photos?"));

		answer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(screen::isFinishing);
	}

	@Test
	public void anEmptyPhoneIsToldBeforeAnythingIsSent() throws Exception {
		Contact_Paskr screen = open();
		((EditText) screen.findViewById(R.id.Edit_comment)).setText("Hello");
		((Button) screen.findViewById(R.id.submit_btn)).performClick();
		assertEquals("Please enter Phone number", alertMessage());
		assertFalse(StubServer.data().has("support_requests"));
	}
}
