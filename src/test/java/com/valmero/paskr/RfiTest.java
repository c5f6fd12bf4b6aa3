/*
 * Robolectric tests drive the RFI screens of two stub-backed projects: listing, creating in both
 * form versions, viewing, responding and forwarding. Each test opens a project's list through rfis
 * and moves between screens with the open and back helpers. It then checks both the views and the
 * records StubServer keeps. Version 1 and version 2 projects reach different add, viewer and
 * response screens, and ConstantClass.rfiVersion, read after the list loads, shows which one
 * applies. The stub starts with five RFIs across the two projects, so the first RFI a test saves
 * is found by id 3006.
 */
package com.valmero.paskr;

import static com.valmero.paskr.TestFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valmero.stubs.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Robolectric runner gives each test a simulated Android environment, so dialogs and WebViews
 * are inspected through their shadows rather than on a device.
 */
@RunWith(RobolectricTestRunner.class)
public class RfiTest {

	// Screens and rows

	/** Opens the project's hub, then its RFIs, and waits for the list. */
	static RFI_list rfis(String project) throws Exception {
		// The hub's Rfi view is tapped to start RFI_list, and loaded then waits for the list
		// before any row is looked up.
		RFI_list screen = open(hub(project), R.id.Rfi, RFI_list.class);
		loaded(screen, R.id.list);
		return screen;
	}

	/** The row of the list that shows the text, as its adapter makes it. */
	static View row(ListView list, String text) {
		// The list fills only after the server replies, so rows are searched only once the adapter
		// exists and has at least one item.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Passing null as convertView makes the adapter build a fresh row for each position.
			// Rows beyond the visible area are therefore found too, and each one reflects the
			// adapter's current data rather than a recycled view.
			View row = list.getAdapter().getView(i, null, list);
			if (withText(row, text) != null) return row;
		}
		// Reaching here means no position matched, which fails the calling test with the text it
		// looked for.
		throw new AssertionError("no row shows " + text);
	}

	/**
	 * The first Button in a row is its View or Respond action, whose label the list tests compare.
	 */
	static Button button(View row) {
		return views(row, Button.class).get(0);
	}

	/** The box of the row of the screen's list that shows the text. */
	static CheckBox box(Activity screen, String text) {
		// The row is rebuilt by row, so the box reflects the checked state the adapter keeps for
		// that position, whether or not the row is on screen.
		return views(row((ListView) screen.findViewById(R.id.list), text), CheckBox.class).get(0);
	}

	/** Opens a picker from the view, ticks the row that shows the text, and returns its choice. */
	static void pick(Activity from, int view, Class<? extends Activity> screen, String text) {
		// Ticking the box is the whole choice, and back then returns to the calling screen, which
		// later assertions expect to show the picked value.
		Activity picker = open(from, view, screen);
		box(picker, text).performClick();
		back(from, picker);
	}

	/** Opens Copy to from the new RFI and taps the boxes of the rows that show the names. */
	static RFI_Who_Copy copyTo(RFI_Add add, String... names) {
		// Copy to is reached by its label rather than an id, searched in the add screen's whole
		// window.
		tap(add.getWindow().getDecorView(), "Copy to");
		RFI_Who_Copy copy = open(add, RFI_Who_Copy.class);
		// Each click toggles, so naming someone who is already ticked unticks them; the copy-to
		// test relies on this.
		for (String name : names) box(copy, name).performClick();
		return copy;
	}

	/** Waits for the alert with the message and taps its OK. */
	static void ok(String message) {
		// The message is compared as well as the dialog's existence, so an older alert that is
		// still the latest does not end the wait early. Two alerts in a row, as in forwarding,
		// each need their own call.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && message.equals(alertMessage()));
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	static JSONObject rfi(String id) {
		// Record ids are strings in the stub's data; for example, rfi("3006") finds the first RFI
		// a test creates.
		return StubServer.find("rfis", "rfi_id", id);
	}

	// Jobs

	@Test
	public void listsTheProjectsRfisWithViewOrRespondAndMarksForwardedOnes() throws Exception {
		ListView list = (ListView) rfis("Maple Street Offices").findViewById(R.id.list);
		// The version 1 project starts with three RFIs, and loading it sets the RFI version to 1.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(1, ConstantClass.rfiVersion);
		View mine = row(list, "001 - Door hardware at stair 2");
		// An RFI that awaits this user's reply offers Respond and keeps its forwarded marker
		// invisible, not gone.
		assertEquals("Respond", button(mine).getText().toString());
		assertEquals(View.INVISIBLE, mine.findViewById(R.id.forwardedName).getVisibility());
		// A forwarded RFI offers View and makes its forwardedName marker visible.
		View forwarded = row(list, "002 - Footing depth at grid C");
		assertEquals("View", button(forwarded).getText().toString().trim());
		assertEquals(View.VISIBLE, forwarded.findViewById(R.id.forwardedName).getVisibility());
		assertEquals("View", button(row(list, "003 - Window sill flashing")).getText().toString().trim());
	}

	@Test
	public void createsAVersionOneRfiWithAPhotoAndListsIt() throws Exception {
		RFI_list screen = rfis("Maple Street Offices");
		RFI_Add add = open(screen, R.id.add_btn, RFI_Add.class);
		pick(add, R.id.rel_submit_to, RFI_Submit_To.class, "Beth Hughes");
		// The chosen contact's name is copied into Enter_contact on the add form.
		assertEquals("Beth Hughes", text(add, R.id.Enter_contact));

		// Two contacts are ticked and submitted; their ids appear in the saved copy_to below in
		// the order they were tapped.
		RFI_Who_Copy copy = copyTo(add, "Carlos Owens", "Dana Brooks");
		copy.findViewById(R.id.submit_btn).performClick();
		back(add, copy);

		add.findViewById(R.id.rel_date_open).performClick();
		pickDate(2027, 3, 15);
		// The form shows the picked date as month-day-year, and the same text is saved as
		// date_required.
		assertEquals("03-15-2027", text(add, R.id.text_dateshow));
		pick(add, R.id.rel_Specification, RFI_Specification.class, "08 71 00 Door Hardware");
		pick(add, R.id.rel_drawing, RFI_Drawing.class, "A-501 Door Schedule");
		assertEquals("A-501 Door Schedule", text(add, R.id.Text_drawing));
		type(add, R.id.editext_subject, "Stair 2 handrail height");
		type(add, R.id.editext_discipline, "Architectural");
		type(add, R.id.edit_description, "Confirm 34 in. to the top of the rail.");

		// takePhoto adds one photo. Tapping the first item of rel_addphoto opens the photo grid,
		// which must hold exactly that photo, and tapping it opens the zoom view on the path
		// stored first in arrayImagePaths.
		takePhoto(add);
		tapItem(add, R.id.rel_addphoto, 0);
		RFI_Add_Photos photos = open(add, RFI_Add_Photos.class);
		GridView grid = (GridView) photos.findViewById(R.id.gridview);
		assertEquals(1, grid.getAdapter().getCount());
		tap(photos, R.id.gridview, 0);
		ImageZoomActivity zoom = open(photos, ImageZoomActivity.class);
		assertEquals(add.arrayImagePaths.get(0), zoom.photoUrl);

		add.findViewById(R.id.submit_btn).performClick();
		// The saved alert must be confirmed before reloaded waits for the list to refresh after
		// the add screen closes.
		ok("RFI saved");
		ListView list = reloaded(screen, R.id.list, add);
		// Three existing RFIs plus the new one make four rows, and the list numbers the new one
		// 004.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("View", button(row(list, "004 - Stair 2 handrail height")).getText().toString().trim());
		// After five existing RFIs the new record is 3006. submitted_to and copy_to hold contact
		// ids, not names.
		JSONObject saved = rfi("3006");
		assertEquals("1002", saved.getString("submitted_to"));
		assertEquals("[\"1003\",\"1004\"]", saved.getJSONArray("copy_to").toString());
		assertEquals("03-15-2027", saved.getString("date_required"));
		assertEquals("08 71 00 Door Hardware", saved.getString("specification"));
		assertEquals("A-501 Door Schedule", saved.getString("drawing"));
		assertEquals("Confirm 34 in. to the top of the rail.", saved.getString("requested_info"));
		assertEquals(1, saved.getJSONArray("photos").length());
	}

	@Test
	public void copyToKeepsEarlierChoicesWhoseRowsAreNotDrawnAndForgetsAnUntickedOne() throws Exception {
		RFI_Add add = open(rfis("Maple Street Offices"), R.id.add_btn, RFI_Add.class);
		// Both ticked names are submitted, so the add form keeps them as its copy list.
		RFI_Who_Copy copy = copyTo(add, "Carlos Owens", "Hana Jensen");
		copy.findViewById(R.id.submit_btn).performClick();
		back(add, copy);

		// Reopening and tapping the first name again toggles it off, and its rebuilt row must now
		// be unticked.
		RFI_Who_Copy again = copyTo(add, "Carlos Owens");
		assertFalse(box(again, "Carlos Owens").isChecked()); // the row drawn again
		// The last visible position stays below 7, so the second name's row lies off screen, and
		// only the kept selection can remember its tick.
		assertTrue(((ListView) again.findViewById(R.id.list)).getLastVisiblePosition() < 7); // Hana's row is not drawn
		again.findViewById(R.id.submit_btn).performClick();
		back(add, again);

		// Opening with no taps shows what was kept: the unticked name stays off and the off-screen
		// one is still ticked.
		RFI_Who_Copy last = copyTo(add);
		assertFalse(box(last, "Carlos Owens").isChecked());
		assertTrue(box(last, "Hana Jensen").isChecked());
	}

	@Test
	public void anRfiWithoutSubmitToOrSubjectIsToldBeforeAnythingIsSent() throws Exception {
		RFI_list screen = rfis("Maple Street Offices");
		// add_image is a second way into the same add form.
		RFI_Add add = open(screen, R.id.add_image, RFI_Add.class);
		type(add, R.id.editext_discipline, "Architectural");
		type(add, R.id.edit_description, "Which rail?");
		add.findViewById(R.id.submit_btn).performClick();
		// One submit sets an error on each missing field.
		assertEquals("Please enter submit to", add.Enter_contact.getError().toString());
		assertEquals("Please enter Subject", add.editext_subject.getError().toString());
		// No dialog is left showing, and the stub still holds its five RFIs, so nothing was sent.
		Dialog latest = ShadowDialog.getLatestDialog();
		assertFalse(latest != null && latest.isShowing());
		assertEquals(5, StubServer.records("rfis").size());
	}

	@Test
	public void createsAVersionTwoRfiWithACostCodeAndIdsAndListsIt() throws Exception {
		RFI_list screen = rfis("Riverside Clinic");
		// Loading the version 2 project sets rfiVersion to 2, and its add button then opens
		// RFI_AddVersionTwo.
		assertEquals(2, ConstantClass.rfiVersion);
		RFI_AddVersionTwo add = open(screen, R.id.add_btn, RFI_AddVersionTwo.class);
		pick(add, R.id.rel_submit_to, RFI_Submit_To.class, "Eli Ito");
		pick(add, R.id.rel_Specification, RFI_Specification.class, "22 60 00 Medical Gas Systems");
		pick(add, R.id.rel_drawing, RFI_Drawing.class, "M-401 Medical Gas Plan");
		pick(add, R.id.rel_cost, RFI_VersionTwoChoose.class, "16-100 Electrical");
		// The form shows the cost code with its name, but only the code part is saved in
		// cost_code.
		assertEquals("16-100 Electrical", text(add, R.id.Text_cost));
		type(add, R.id.editext_subject, "Oxygen outlet in room 12");
		type(add, R.id.editext_discipline, "Mechanical");
		type(add, R.id.edit_description, "Room 12 shows no oxygen outlet. Add one?");
		takePhoto(add);

		add.findViewById(R.id.submit_btn).performClick();
		ok("RFI saved");
		ListView list = reloaded(screen, R.id.list, add);
		// Two existing RFIs plus the new one make three rows. The new one is numbered 003 in this
		// project, while its record id is still 3006, because ids run across projects.
		assertEquals(3, list.getAdapter().getCount());
		row(list, "003 - Oxygen outlet in room 12");
		JSONObject saved = rfi("3006");
		assertEquals("1005", saved.getString("submitted_to"));
		assertEquals("22 60 00 Medical Gas Systems", saved.getString("specification"));
		assertEquals("M-401 Medical Gas Plan", saved.getString("drawing"));
		assertEquals("16-100", saved.getString("cost_code"));
		assertEquals(1, saved.getJSONArray("photos").length());
	}

	@Test
	public void viewsAVersionOneRfiAsItsFormPage() throws Exception {
		RFI_list screen = rfis("Maple Street Offices");
		button(row((ListView) screen.findViewById(R.id.list), "002 - Footing depth")).performClick();
		RFI_PDF_Viewer viewer = open(screen, RFI_PDF_Viewer.class);
		WebView web = (WebView) viewer.findViewById(R.id.webViewPDF);
		// The version 1 viewer loads a form page from the stub server, with the project's bid id
		// and the RFI's id given as both rfid and itemid. The wait lasts until the WebView's last
		// loaded URL matches exactly.
		String page = StubServer.start().base() + "/valley/reports/rfiformsub.cfm?bidid=2001&rfid=3002&itemid=3002";
		waitUntil(() -> page.equals(shadowOf(web).getLastLoadedUrl()));
	}

	@Test
	public void viewsAVersionTwoRfiAsItsPdf() throws Exception {
		RFI_list screen = rfis("Riverside Clinic");
		// Version 2 rows open their viewer through the row's first TextView rather than a button.
		views(row((ListView) screen.findViewById(R.id.list), "002 - Medical gas"), TextView.class).get(0).performClick();
		RFI_PDFViewer_VersionTwo viewer = open(screen, RFI_PDFViewer_VersionTwo.class);
		WebView web = (WebView) viewer.findViewById(R.id.webView);
		String pdf = StubServer.start().fileUrl("rfi-3005.pdf");
		// The PDF is not loaded directly: its stub URL is appended to an embedding viewer's
		// address, and the test waits for that whole URL.
		waitUntil(() -> ("https://docs.google.com/gview?embedded=true&url=" + pdf).equals(shadowOf(web).getLastLoadedUrl()));
	}

	/** Taps Respond on the RFI's row and waits for the RFI to show. */
	static RFI_New_Request respond(RFI_list screen, String rfi) {
		// Respond opens RFI_New_Request, whose request text arrives after loading. The wait on
		// text_request makes sure the fields are filled before any assertion or typing.
		button(row((ListView) screen.findViewById(R.id.list), rfi)).performClick();
		RFI_New_Request answer = open(screen, RFI_New_Request.class);
		waitUntil(() -> text(answer, R.id.text_request).length() > 0);
		return answer;
	}

	@Test
	public void respondsToAVersionOneRfiWithAPhoto() throws Exception {
		RFI_list screen = rfis("Maple Street Offices");
		RFI_New_Request answer = respond(screen, "001 - Door hardware");
		assertEquals("Door hardware at stair 2", text(answer, R.id.Rfi_name));
		assertEquals("GC 001", text(answer, R.id.project_name));
		assertTrue(text(answer, R.id.text_request).startsWith("The hardware spec lists lever sets"));
		// The existing response is loaded into text_response, but only the newly typed text is
		// saved below.
		assertEquals("Checking with the hardware supplier.", text(answer, R.id.text_response));
		type(answer, R.id.text_response, "Panic bars govern at stair 2.");
		takePhoto(answer);

		answer.findViewById(R.id.submit_button).performClick();
		ok("Your response to RFI 001 was sent.");
		reloaded(screen, R.id.list, answer);
		assertEquals("Panic bars govern at stair 2.", rfi("3001").getString("response"));
		// The response photo is stored on the RFI with for_discussion set to "1".
		assertEquals("1", rfi("3001").getJSONArray("photos").getJSONObject(0).getString("for_discussion"));
	}

	@Test
	public void respondsToAVersionTwoRfiWithItsPhotosIds() throws Exception {
		RFI_list screen = rfis("Riverside Clinic");
		RFI_New_Request answer = respond(screen, "001 - Nurse station");
		// Version 2 responses hide the forward button entirely.
		assertEquals(View.GONE, answer.findViewById(R.id.forward_btn).getVisibility());
		type(answer, R.id.text_response, "Use 34 in. at the accessible section.");
		takePhoto(answer);

		answer.findViewById(R.id.submit_button).performClick();
		ok("Your response to RFI 001 was sent.");
		reloaded(screen, R.id.list, answer);
		JSONObject answered = rfi("3004");
		assertEquals("Use 34 in. at the accessible section.", answered.getString("response"));
		// The id the stub gave the photo is read back, and it must be the only entry of
		// response_photos.
		String photoId = answered.getJSONArray("photos").getJSONObject(0).getString("photo_id");
		assertEquals("[\"" + photoId + "\"]", answered.getJSONArray("response_photos").toString());
	}

	@Test
	public void forwardsAVersionOneRfiAndTheListMarksIt() throws Exception {
		RFI_list screen = rfis("Maple Street Offices");
		RFI_New_Request answer = respond(screen, "001 - Door hardware");
		RFI_Forward_To forward = open(answer, R.id.forward_btn, RFI_Forward_To.class);
		// The row's index is found by its text among the forward list's rows, and that position is
		// tapped.
		tap(forward, R.id.list, rows(forward, R.id.list).indexOf("Dana Brooks"));
		// Forwarding first asks for confirmation and then reports success, so each alert is
		// confirmed with its own ok.
		ok("Forward this RFI to Dana Brooks?");
		ok("RFI 001 was forwarded to Dana Brooks.");
		// forwarded_to holds the contact id of the person the RFI went to.
		assertEquals("1004", rfi("3001").getString("forwarded_to"));

		back(answer, forward);
		// Coming back from forwarding leaves the response screen open, so pressBack closes it
		// before the list refresh is awaited.
		assertFalse(answer.isFinishing());
		pressBack(answer);
		ListView list = reloaded(screen, R.id.list, answer);
		assertEquals(View.VISIBLE, row(list, "001 - Door hardware").findViewById(R.id.forwardedName).getVisibility());
	}
}
