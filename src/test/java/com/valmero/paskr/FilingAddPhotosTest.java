/*
 * Tests the filing cabinet screen that adds a named group of photos to a project. A group is built
 * from a camera shot and a picked device file, named, and submitted. The test then counts the
 * group's records on the server and opens the cabinet's Photos drawer to see the album. pourDay
 * counts filing records whose album is "Pour day" and whose bid_id is "2001", so it stays zero
 * until a submit succeeds.
 */
package com.valmero.paskr;

import static com.valmero.paskr.TestFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmero.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FilingAddPhotosTest {

	/** The photos the stand-in holds in Maple Street Offices' album "Pour day". */
	static long pourDay() {
		return StubServer.records("filing").stream()
				.filter(d -> d.optString("album").equals("Pour day") && d.optString("bid_id").equals("2001")).count();
	}

	static Filling_Add_photo addPhotos(Choose_Project_Work hub) {
		return open(hub, R.id.AddPhotos, Filling_Add_photo.class);
	}

	@Test
	public void aPhotoGroupFromCameraAndGalleryIsStoredAndStandsInThePhotosDrawer() throws Exception {
		Choose_Project_Work hub = hub("Maple Street Offices");
		Filling_Add_photo screen = addPhotos(hub);
		// Both permissions are granted up front so that neither menu choice stops to ask.
		shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);

		screen.findViewById(R.id.add_photo_btn).performClick(); // before any field has the focus
		// The add button's menu is used twice in turn: first to take a photo, then to pick an
		// existing one.
		shadowOf(screen).clickMenuItem(R.id.menu_take_photo);
		answerCamera(screen);
		shadowOf(screen).clickMenuItem(R.id.menu_Exist);
		File chosen = new File(screen.getExternalFilesDir(null), "DCIM/site.jpg");
		choosePhotos(screen, chosen);

		// The grid holds the camera shot first and the chosen file second. Position 1 is therefore
		// the file whose path the zoom screen receives.
		assertEquals(2, ((GridView) screen.findViewById(R.id.gridview)).getAdapter().getCount());
		tap(screen, R.id.gridview, 1);
		ImageZoomActivity zoom = open(screen, ImageZoomActivity.class);
		assertEquals(chosen.getPath(), zoom.getIntent().getStringExtra("photoUrl"));
		// The zoom image loads asynchronously, so the test waits until a drawable is set.
		waitUntil(() -> ((ImageView) zoom.findViewById(R.id.zoom_image)).getDrawable() != null);

		type(screen, R.id.edit_groupName, "Pour day");
		screen.findViewById(R.id.submit_btn).performClick();
		AlertDialog done = alert();
		assertEquals("Filling Cabinets Photo(s) Added", shadowOf(done).getMessage().toString());
		// Both photos are already stored under the album before OK is pressed.
		assertEquals(2, pourDay());
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(screen::isFinishing);

		Filing_List cabinet = FilingCabinetTest.cabinet(hub);
		FilingCabinetTest.tapDrawer(cabinet, "Photos");
		Filing_DisplayPhotos photos = open(cabinet, Filing_DisplayPhotos.class);
		GridView albums = loaded(photos, R.id.filing_gridview);
		// Position 1 in the albums grid is the new group, labelled with its name and photo count
		// on two lines.
		assertEquals("Pour day\n2 Photos", ((TextView) albums.getAdapter().getView(1, null, albums).findViewById(R.id.grid_text)).getText().toString());
	}

	@Test
	public void anEmptyNameOrNoPhotoIsToldBeforeAnythingIsSent() throws Exception {
		Filling_Add_photo screen = addPhotos(hub("Maple Street Offices"));
		EditText name = (EditText) screen.findViewById(R.id.edit_groupName);
		screen.findViewById(R.id.submit_btn).performClick();
		// A missing name shows as an error on the field, not as an alert. The photo check is
		// reached only once a name is set.
		assertEquals("Please enter Name Group", name.getError().toString());
		type(name, "Pour day");
		screen.findViewById(R.id.submit_btn).performClick();
		assertEquals("Please add at least one photo", alertMessage());
		// Neither refusal sends anything, so no "Pour day" records exist.
		assertEquals(0, pourDay());
	}
}
