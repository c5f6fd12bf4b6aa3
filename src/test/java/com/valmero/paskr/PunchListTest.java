/*
 * Robolectric tests of one project's punch list. punchList opens it from the hub and waits until
 * it is ready. shown flattens the list into room headers and item descriptions, marking rows whose
 * close button is visible with +close, and reloaded waits for that string after an action. The
 * tests close items with or without photos, read an item's details and photos, and add an item
 * with camera and library photos, then check the saved records through StubServer.
 */
package com.valmero.paskr;

import static com.valmero.paskr.TestFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valmero.stubs.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PunchListTest {

	/** Riverside Clinic's hub → Punchlist, once its items show. */
	static Punch_list punchList() throws Exception {
		Punch_list screen = open(hub("Riverside Clinic"), R.id.Punchlist, Punch_list.class);
		// The screen counts as ready only once its progress dialog is gone and the list has an
		// adapter. Both are read straight from the activity's fields.
		waitUntil(() -> !screen.progressDialog.isShowing() && screen.listView.getAdapter() != null);
		return screen;
	}

	/** The list as shown: [room] headers, then each item's description, "+close" when it has the button. */
	static String shown(Punch_list screen) {
		ListView list = screen.listView;
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built through the adapter with no convertView. A bare TextView counts as
			// a room header and any other row as an item. For example, positions 0 to 4 give the
			// Room 101 header, the drywall item, the outlet item, the Lobby header and the paint
			// item.
			View v = list.getAdapter().getView(i, null, list);
			if (v instanceof TextView) out.append(" [").append(((TextView) v).getText()).append("]");
			else out.append(" ").append(((TextView) desc(v)).getText()).append(close(v).getVisibility() == View.VISIBLE ? "+close" : "");
		}
		// Every entry adds a leading space, and trim drops the first one.
		return out.toString().trim();
	}

	/** A row's views carry their item's index as id, so they are found by place. */
	static View desc(View row) {
		return ((ViewGroup) row).getChildAt(0);
	}

	static View close(View row) {
		// An item row's close button is its second child.
		return ((ViewGroup) row).getChildAt(1);
	}

	/** Waits for the list to load again and show the text. */
	static void reloaded(Punch_list screen, String text) {
		// Requiring the full expected string after the dialog closes keeps the old list, still
		// shown before the reload, from passing.
		waitUntil(() -> !screen.progressDialog.isShowing() && shown(screen).equals(text));
	}

	/** The photo a tap on the grid's cell opens in the zoom view. */
	static String zoomed(Activity app, int position) {
		tap(app, R.id.gridview, position);
		Intent zoom = nextStarted(app);
		// Each tap must start ImageZoomActivity. Its photoUrl extra is a server URL for existing
		// photos and a file path for new ones.
		assertEquals(ImageZoomActivity.class.getName(), zoom.getComponent().getClassName());
		return zoom.getStringExtra("photoUrl");
	}

	/** The width of the picture a grid cell shows (the stand-in's placeholders are 24 wide). */
	static int width(GridView grid, int cell) {
		Drawable shown = ((ImageView) ((ViewGroup) grid.getChildAt(cell)).getChildAt(0)).getDrawable();
		// A null or non-bitmap drawable counts as width 0, so a wait on a positive width holds
		// until a bitmap is in place.
		return shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap().getWidth() : 0;
	}

	@Test
	public void showsTheProjectsItemsByRoomWithCloseButtonsOnOpenOnes() throws Exception {
		Punch_list screen = punchList();
		assertEquals("Riverside Clinic", text(screen, R.id.project_name));
		// Only the first and the last item show +close. The outlet cover item has no close button.
		assertEquals("[Room 101] Patch drywall beside the door+close Replace cracked outlet cover [Lobby] Touch up paint at the entry+close", shown(screen));
	}

	@Test
	public void closingWithoutPhotosClosesTheItemAndDropsItsButton() throws Exception {
		Punch_list screen = punchList();
		// Row 4 is the Lobby item. The negative answer closes it without photos, a confirmation
		// follows, and the reloaded list drops that item's +close.
		close(row(screen.listView, 4)).performClick();
		alert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals("Item closed.", alertMessage());
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		reloaded(screen, "[Room 101] Patch drywall beside the door+close Replace cracked outlet cover [Lobby] Touch up paint at the entry");
		// Record 3003 must now carry who closed it and a non-empty close date.
		JSONObject item = StubServer.find("punch_items", "pl_item_id", "3003");
		assertEquals("Adam Anders", item.getString("closed_by"));
		assertFalse(item.getString("closed_date").isEmpty());
	}

	@Test
	public void anItemsDetailsShowItsRoomDescriptionAndDates() throws Exception {
		Punch_list screen = punchList();
		// Row 2 is the outlet cover item. The room is filled in later, so the wait is on the room
		// text before the other fields are read. The close date and the due date use different
		// formats.
		desc(row(screen.listView, 2)).performClick();
		Punchlist_Description details = open(screen, Punchlist_Description.class);
		TextView room = (TextView) details.findViewById(R.id.item_name);
		waitUntil(() -> room.getText().length() > 0);
		assertEquals("Room 101", room.getText().toString());
		assertEquals("Replace cracked outlet cover", text(details, R.id.Enterdescription));
		assertEquals("Mar 5, 2025 4:10:00 PM", text(details, R.id.edit_close_date));
		assertEquals("03-10-2025", text(details, R.id.edit_due_date));
	}

	@Test
	public void anItemsPhotosShowFromTheServerZoomAndLeadHomeToTheHub() throws Exception {
		Punch_list screen = punchList();
		// Row 1 is the drywall item, which has two server photos. The wait needs both cells laid
		// out and both showing loaded bitmaps.
		desc(row(screen.listView, 1)).performClick();
		Punchlist_Description details = open(screen, Punchlist_Description.class);
		Punchlist_Photos_view photos = open(details, R.id.view_photo_btn, Punchlist_Photos_view.class);
		GridView grid = (GridView) photos.findViewById(R.id.gridview);
		waitUntil(() -> grid.getChildCount() == 2 && width(grid, 0) == 24 && width(grid, 1) == 24);

		tap(photos, R.id.gridview, 1);
		ImageZoomActivity zoom = open(photos, ImageZoomActivity.class);
		// Cell 1 zooms the outlet photo by its server file URL. The zoom screen's bitmap field is
		// set once the picture has loaded.
		assertEquals(StubServer.start().fileUrl("punch_outlet.jpg"), zoom.getIntent().getStringExtra("photoUrl"));
		waitUntil(() -> zoom.bitmap != null);
		assertEquals(24, zoom.bitmap.getWidth());

		// home_btn asks first. Confirming starts the hub for the same project and finishes the
		// photos screen.
		photos.findViewById(R.id.home_btn).performClick();
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Choose_Project_Work hub = open(photos, Choose_Project_Work.class);
		assertEquals("Riverside Clinic", text(hub, R.id.project_name_text));
		assertTrue(photos.isFinishing());
	}

	@Test
	public void addsAnItemWithPhotosThatStandsUnderItsRoomBackOnTheList() throws Exception {
		Punch_list screen = punchList();
		PunchList_Add add = open(screen, R.id.add_btn, PunchList_Add.class);
		Punchlist_Subcontract_select subs = open(add, R.id.rel_constructor, Punchlist_Subcontract_select.class);
		// The picker must show at least four contractors. The fourth row is chosen by clicking its
		// second child, and coming back fills Text_contract.
		ViewGroup summit = (ViewGroup) row(waitRows(subs, R.id.list, 4), 3);
		assertEquals("Summit Framing", ((TextView) summit.getChildAt(0)).getText().toString());
		summit.getChildAt(1).performClick();
		back(add, subs);
		assertEquals("Summit Framing", text(add, R.id.Text_contract));
		type(add, R.id.editext_location, "Room 102");
		type(add, R.id.edit_description, "Fix the door closer");
		add.findViewById(R.id.rel_due_date).performClick();
		// The date picked here shows up in the saved record as 04-30-2030.
		pickDate(2030, 4, 30);

		// One photo comes from the camera. A second comes from the library through the photo
		// menu's item 2, after read access is granted. Item 0 then opens a preview that must hold
		// both.
		takePhoto(add);
		shadowOf(add.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		tapItem(add, R.id.rel_addphoto, 2);
		File picked = new File(add.getCacheDir(), "picked.jpg");
		choosePhotos(add, picked);
		tapItem(add, R.id.rel_addphoto, 0);
		RFI_Add_Photos view = open(add, RFI_Add_Photos.class);
		assertEquals(2, ((GridView) view.findViewById(R.id.gridview)).getAdapter().getCount());

		// Submitting creates record 3005, whose room, contact, due date and photo count are joined
		// with bars. The picked library file must still exist after its upload.
		add.findViewById(R.id.submit_btn).performClick();
		assertEquals("Item Created Continue adding another item under same room", alertMessage());
		assertTrue("the device's own picture stays after its upload", picked.exists());
		JSONObject item = StubServer.find("punch_items", "pl_item_id", "3005");
		assertEquals("Room 102|1012|04-30-2030|2", item.getString("room_no") + "|" + item.getString("contact_id") + "|"
				+ item.getString("due_date") + "|" + item.getJSONArray("photos").length());
		// Confirming keeps the room filled in, so a further item can be added under it.
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("Room 102", text(add, R.id.editext_location));

		// Leaving the form reloads the list, where the new room appears last and its item can be
		// closed.
		pressBack(add);
		back(screen, add);
		reloaded(screen, "[Room 101] Patch drywall beside the door+close Replace cracked outlet cover [Lobby] Touch up paint at the entry+close [Room 102] Fix the door closer+close");
	}

	@Test
	public void anEmptyFormIsToldBeforeAnythingIsSent() throws Exception {
		Punch_list screen = punchList();
		// The form is opened from add_image this time. With only a description filled in, both the
		// contractor and the location fields get errors.
		PunchList_Add add = open(screen, R.id.add_image, PunchList_Add.class);
		type(add, R.id.edit_description, "Fix the door closer");
		add.findViewById(R.id.submit_btn).performClick();
		assertEquals("Please Add Contractor", ((TextView) add.findViewById(R.id.Text_contract)).getError().toString());
		assertEquals("Please enter location", ((EditText) add.findViewById(R.id.editext_location)).getError().toString());
		// The progress dialog is never created, and StubServer still holds only its four items.
		assertNull(add.progressDialog);
		assertEquals(4, StubServer.data().getJSONArray("punch_items").length());
	}

	@Test
	public void closingWithPhotosUploadsTheNewOnesAndClosesTheItem() throws Exception {
		Punch_list screen = punchList();
		// The positive answer on the drywall item's close leads to a photo screen instead of
		// closing the item at once. A camera shot and a library pick are then added.
		close(row(screen.listView, 1)).performClick();
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Punchlist_closed_photo closing = open(screen, Punchlist_closed_photo.class);
		shadowOf(closing.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		shadowOf(closing).clickMenuItem(R.id.menu_take_photo);
		File shot = answerCamera(closing);
		shadowOf(closing).clickMenuItem(R.id.menu_Exist);
		File picked = new File(closing.getCacheDir(), "picked.jpg");
		choosePhotos(closing, picked);

		// The item's two photos, then the camera's, then the picked one: each cell zooms its own.
		GridView grid = (GridView) closing.findViewById(R.id.gridview);
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals(StubServer.start().fileUrl("punch_door.png"), zoomed(closing, 0));
		// Cell 1 is not checked. Cells 0, 2 and 3 show that server photos zoom by URL and new
		// photos by their local path.
		assertEquals(shot.getPath(), zoomed(closing, 2));
		assertEquals(picked.getPath(), zoomed(closing, 3));

		closing.findViewById(R.id.submit_btn).performClick();
		assertEquals("Item closed.", alertMessage());
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		back(screen, closing);
		// The drywall item loses its +close, and record 3001 holds four photos: its two earlier
		// ones plus the two new ones.
		reloaded(screen, "[Room 101] Patch drywall beside the door Replace cracked outlet cover [Lobby] Touch up paint at the entry+close");
		JSONArray photos = StubServer.find("punch_items", "pl_item_id", "3001").getJSONArray("photos");
		assertEquals(4, photos.length());
	}
}
