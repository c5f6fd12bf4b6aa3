package com.valmero.paskr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.valmero.stubs.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** What the screen tests share: the stand-in server, signing in, and waiting for the server's answers. */
public class TestFlow {

	/**
	 * Starts the stand-in server (once) with its data as the data file gives it, and makes the
	 * app's FileProvider forget an earlier test's folders.
	 */
	public static StubServer server() throws Exception {
		StubServer server = StubServer.start();
		server.reset();
		freshFileProvider();
		return server;
	}

	/**
	 * Runs the main looper until the condition holds, while the app's worker threads talk to the
	 * stand-in server and post their answers back.
	 */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// Advances the clock a little too, so the screens' delayed searches run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
		fail("timed out waiting for the app");
	}

	/** Waits for the activity to start another, and returns that intent. */
	public static Intent nextStarted(Activity from) {
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Waits for the activity to start the given screen, then starts that screen with the same intent. */
	public static <T extends Activity> T open(Activity from, Class<T> screen) {
		Intent intent = nextStarted(from);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Waits for an alert (not a "Please wait..." dialog) that is showing, and returns it. */
	public static AlertDialog alert() {
		waitUntil(() -> {
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			return latest != null && latest.isShowing() && !(latest instanceof ProgressDialog);
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The message of the alert that is showing. */
	public static String alertMessage() {
		return shadowOf(alert()).getMessage().toString();
	}

	/** Starts the app at Login and signs in with the account; returns Login once it has answered. */
	public static Login login(String user, String password) throws Exception {
		server();
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.edit_username)).setText(user);
		((EditText) login.findViewById(R.id.edit_password)).setText(password);
		((Button) login.findViewById(R.id.btn_signin)).performClick();
		return login;
	}

	/** Signs in with the ordinary account of the data file and returns Home. */
	public static Home home() throws Exception {
		Home home = open(login("jsmith", "hammer42"), Home.class);
		assertNotNull(home);
		return home;
	}

	/** Signs in, opens Projects, searches for the project and taps it; returns the project's hub. */
	public static Choose_Project_Work hub(String project) throws Exception {
		Home home = home();
		home.findViewById(R.id.btn_projects).performClick();
		Choose_Project_Name projects = open(home, Choose_Project_Name.class);
		ListView list = (ListView) projects.findViewById(R.id.list);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		((EditText) projects.findViewById(R.id.Search_EditText)).setText(project);
		waitUntil(() -> list.getAdapter().getCount() == 1);
		list.getAdapter().getView(0, null, list).findViewById(0).performClick();
		return open(projects, Choose_Project_Work.class);
	}

	/** Hands the result the finished screen set back to the screen that started it for a result. */
	public static void back(Activity caller, Activity callee) {
		waitUntil(callee::isFinishing);
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	/** Makes FileProvider forget the folders of an earlier test (it keeps them in a static cache). */
	public static void freshFileProvider() throws Exception {
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	public static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/** Sets the date picker that is showing to the date (month 1 to 12) and taps its OK. */
	public static void pickDate(int year, int month, int day) {
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month - 1, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** "Add Photo from Camera" from the photo row; the device's camera writes a picture where asked. */
	public static void takePhoto(Activity screen) throws Exception {
		shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.android.camera";
		camera.activityInfo.name = "Camera";
		shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		screen.findViewById(R.id.rel_addphoto).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent capture = nextStarted(screen);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(screen.getFilesDir(), out.getPath()));
		shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
	}
}
