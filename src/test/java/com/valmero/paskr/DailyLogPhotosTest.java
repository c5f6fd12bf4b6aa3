/*
 * Checks that photos added to an open daily log, from the camera or from picked device files,
 * reach the log's stored record. It also checks that a second log opened in the same run sends
 * only its own photos. Each test opens a March log with DailyLogTest's helpers, hands the editor
 * an activity result, answers the name dialog and then reads the record.
 */
package com.valmero.paskr;

import static com.valmero.paskr.DailyLogTest.*;
import static com.valmero.paskr.TestFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.widget.EditText;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Adding photos to a log from the camera or the device's pictures. */
@RunWith(RobolectricTestRunner.class)
public class DailyLogPhotosTest {

	/** Answers the photo name question and waits for the uploads to raise the count. */
	static void name(DailyLog_Edit edit, String name, String count) {
		// The dialog's view is the EditText itself. OK starts the uploads, and the photo button's
		// text (for example "2 ", with a trailing space) is the count the wait compares against.
		AlertDialog ask = alert();
		type((EditText) shadowOf(ask).getView(), name);
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> text(edit, R.id.add_photos_btn).equals(count));
	}

	@Test
	public void aCameraPhotoIsUploadedWithItsName() throws Exception {
		// V1's log 2 is record 3003, which already holds one photo, so one camera photo makes 2.
		DailyLog_Edit edit = log(march(V1), 2);
		camera(edit);
		tapItem(edit, R.id.add_photos_btn, 1); // camera
		answerCamera(edit);
		name(edit, "Anchor bolts", "2 ");

		JSONArray photos = stored("3003").getJSONArray("photos");
		assertEquals(2, photos.length());
		assertEquals("Anchor bolts", photos.getJSONObject(1).getString("title"));
	}

	@Test
	public void picturesChosenOnTheDeviceAreEachUploaded() throws Exception {
		DailyLog_Edit edit = log(march(V2), 1);
		File dcim = new File(edit.getExternalFilesDir(null), "DCIM");
		shadowOf(edit.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		// Menu item 2 opens the device pictures. The read permission is granted beforehand so the
		// screen goes straight to choosing.
		tapItem(edit, R.id.add_photos_btn, 2); // existing photos
		choosePhotos(edit, new File(dcim, "slab.jpg"), new File(dcim, "forms.jpg"));
		// An empty name still uploads, and each picture gets a title starting "Photo ". V2's
		// record 3005 goes from 1 photo to 3.
		name(edit, "", "3 ");

		JSONArray photos = stored("3005").getJSONArray("photos");
		assertEquals(3, photos.length());
		assertTrue(photos.getJSONObject(2).getString("title").startsWith("Photo "));
	}

	@Test
	public void theSecondLogOpenedSendsItsOwnPhotosBack() throws Exception {
		Daily_Logs logs = march(V1);
		DailyLog_Edit first = log(logs, 1);
		// The first log is left through Back with the negative answer rather than SAVE NOW, so
		// only the second log's send reaches the server.
		pressBack(first);
		alert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		assertEquals("The daily log was saved.", send(log(logs, 2), false));
		JSONArray photos = stored("3003").getJSONArray("photos");
		assertEquals(1, photos.length());
		// Its single photo keeps id 6002 and its own date, so none of log 1's photos were carried
		// into log 2's send.
		assertEquals("6002", photos.getJSONObject(0).getString("dphot_id"));
		assertEquals("2026-03-04", photos.getJSONObject(0).getString("thedate"));
	}
}
