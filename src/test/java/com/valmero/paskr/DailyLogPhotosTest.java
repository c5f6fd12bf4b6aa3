package com.valmero.paskr;

import static com.valmero.paskr.DailyLogTest.*;
import static com.valmero.paskr.TestFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Adding photos to a log from the camera or the device's pictures. */
@RunWith(RobolectricTestRunner.class)
public class DailyLogPhotosTest {

	static void placeholder(File to) throws Exception {
		to.getParentFile().mkdirs();
		Files.copy(new File("stubs/files/dailylog-photo.png").toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** Answers the photo name question and waits for the uploads to raise the count. */
	static void name(DailyLog_Edit edit, String name, String count) {
		AlertDialog ask = alert();
		((EditText) shadowOf(ask).getView()).setText(name);
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> text(edit, R.id.add_photos_btn).equals(count));
	}

	@Test
	public void aCameraPhotoIsUploadedWithItsName() throws Exception {
		DailyLog_Edit edit = row(march(V1), 2);
		shadowOf(edit.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.example.camera";
		camera.activityInfo.name = "com.example.camera.Capture";
		shadowOf(edit.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		photoOption(edit, 1);
		Intent shot = nextStarted(edit);
		placeholder(new File(edit.getFilesDir(), "appimages/IMG_phototemp"));
		shadowOf(edit).receiveResult(shot, Activity.RESULT_OK, null);
		name(edit, "Anchor bolts", "2 ");

		JSONArray photos = stored("3003").getJSONArray("photos");
		assertEquals(2, photos.length());
		assertEquals("Anchor bolts", photos.getJSONObject(1).getString("title"));
	}

	@Test
	public void picturesChosenOnTheDeviceAreEachUploaded() throws Exception {
		DailyLog_Edit edit = row(march(V2), 1);
		File one = new File(edit.getExternalFilesDir(null), "DCIM/slab.png"), two = new File(one.getParentFile(), "forms.png");
		placeholder(one);
		placeholder(two);
		MatrixCursor pictures = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID });
		pictures.addRow(new Object[] { one.getPath(), 1 });
		pictures.addRow(new Object[] { two.getPath(), 2 });
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return pictures; }
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
		shadowOf(edit.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		photoOption(edit, 2);
		DailyLog_Exist_Photos_New picker = open(edit, DailyLog_Exist_Photos_New.class);
		GridView grid = (GridView) picker.findViewById(R.id.gridview);
		for (int i = 0; i < 2; i++)
			((CheckBox) grid.getAdapter().getView(i, null, grid).findViewById(R.id.checkBox1)).performClick();
		picker.btnChoosePhotosClick(null);
		back(edit, picker);
		name(edit, "", "3 ");

		JSONArray photos = stored("3005").getJSONArray("photos");
		assertEquals(3, photos.length());
		assertTrue(photos.getJSONObject(2).getString("title").startsWith("Photo "));
	}

	@Test
	public void theSecondLogOpenedSendsItsOwnPhotosBack() throws Exception {
		Daily_Logs logs = march(V1);
		DailyLog_Edit first = row(logs, 1);
		first.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		alert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		assertEquals("The daily log was saved.", send(row(logs, 2), false));
		JSONArray photos = stored("3003").getJSONArray("photos");
		assertEquals(1, photos.length());
		assertEquals("6002", photos.getJSONObject(0).getString("dphot_id"));
		assertEquals("2026-03-04", photos.getJSONObject(0).getString("thedate"));
	}
}
