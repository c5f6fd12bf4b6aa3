/*
 * Helpers that the screen tests chain together. server() resets shared data and FileProvider's
 * static cache. login, home and hub walk from the sign-in screen to a project's hub, while open
 * and back pass intents and results between activities by hand, since Robolectric only records the
 * activities an app starts. Every wait goes through waitUntil, which idles the main looper in 50
 * ms steps so callbacks posted from worker threads can run, and fails the test after 15 seconds.
 * Row helpers go through adapter() to skip a footer wrapper, and the photo helpers write small
 * JPEGs and answer the camera and the media store.
 */
package com.valmero.paskr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valmero.stubs.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** What the screen tests share: the stand-in server, signing in, waiting for the server's answers, and a user's taps. */
public class TestFlow {

	/**
	 * Starts the stand-in server (once) with its data as the data file gives it, and makes the
	 * app's FileProvider forget an earlier test's folders (it keeps them in a static cache).
	 */
	public static StubServer server() throws Exception {
		StubServer server = StubServer.start();
		// Resetting on every call means writes one test makes, such as time cards and sign-in
		// tokens, do not carry into the next test.
		server.reset();
		// sCache is a private static field of the support FileProvider, so it can only be reached
		// by reflection, and get(null) works because the field is static.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
		return server;
	}

	/**
	 * Runs the main looper until the condition holds, while the app's worker threads talk to the
	 * stand-in server and post their answers back.
	 */
	public static void waitUntil(BooleanSupplier condition) {
		// The deadline is wall-clock time, since the worker threads run in real time and not on
		// the looper's clock.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// Advances the clock a little too, so the screens' delayed searches run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// The condition is only checked after an idle, so even a condition that already holds
			// costs one 50 ms step.
			if (condition.getAsBoolean()) return;
			try {
				// The short real sleep gives background threads time to finish a server call
				// before the next idle posts nothing.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the loop early and falls through to the failure below.
				break;
			}
		}
		fail("timed out waiting for the app");
	}

	/** Waits for the activity to start another, and returns that intent. */
	public static Intent nextStarted(Activity from) {
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the first non-null value is
		// kept in the one-element array for the lambda to hand back.
		waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Waits for the activity to start the given screen, then starts that screen with the same intent. */
	public static <T extends Activity> T open(Activity from, Class<T> screen) {
		Intent intent = nextStarted(from);
		// Comparing class names makes a test fail at once if a tap opened a different screen than
		// expected.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The new screen is built from the very intent the app sent, so it gets the extras as it
		// would on a device. Nothing links it back to from, which is why back() passes results by
		// hand.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Clicks the view (button, tab, row) of `from` and opens the screen it starts. */
	public static <T extends Activity> T open(Activity from, int view, Class<T> screen) {
		from.findViewById(view).performClick();
		return open(from, screen);
	}

	/** Hands the result the finished screen set back to the screen that started it for a result. */
	public static void back(Activity caller, Activity callee) {
		waitUntil(callee::isFinishing);
		// receiveResult looks up the request code the caller used for the callee's intent and
		// delivers the result code and data to the caller's onActivityResult.
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	/** Hands the result back, then waits for the caller's list to load again (a new adapter). */
	public static ListView reloaded(Activity caller, int list, Activity callee) {
		ListView view = (ListView) caller.findViewById(list);
		// The old adapter is kept by identity before the result arrives. The wait only ends when
		// the screen sets a new adapter, so a screen that just notified its existing adapter would
		// time out.
		Adapter before = view.getAdapter();
		back(caller, callee);
		waitUntil(() -> view.getAdapter() != before);
		return view;
	}

	/** Waits for an alert (not a "Please wait..." dialog) that is showing, and returns it. */
	public static AlertDialog alert() {
		waitUntil(() -> {
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			// ProgressDialog extends AlertDialog, so it has to be excluded, or a loading dialog
			// would be returned instead of the message the test wants.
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
		// server() resets the data first, so every sign-in starts from the data file's contents.
		server();
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		type(login, R.id.edit_username, user);
		type(login, R.id.edit_password, password);
		// Returns right after the click without waiting; callers wait for the next screen through
		// open().
		login.findViewById(R.id.btn_signin).performClick();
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
		Choose_Project_Name projects = open(home(), R.id.btn_projects, Choose_Project_Name.class);
		// 25 is the size of the unfiltered project list. Waiting for it first means the search is
		// typed only after the first load has arrived.
		waitRows(projects, R.id.list, 25);
		type(projects, R.id.Search_EditText, project);
		// findViewById(0) finds the view in the row whose id was set to 0; clicking it is what
		// starts the hub.
		row(waitRows(projects, R.id.list, 1), 0).findViewById(0).performClick();
		return open(projects, Choose_Project_Work.class);
	}

	public static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	public static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	public static void type(Activity screen, int id, String text) {
		type((EditText) screen.findViewById(id), text);
	}

	/** Types into the field as a user does: the field takes the focus, gets the text and is left. */
	public static void type(EditText field, String text) {
		// assertTrue fails the test if the field cannot take focus, so focus-change listeners
		// always see both the gain and the loss around the new text.
		assertTrue(field.requestFocus());
		field.setText(text);
		field.clearFocus();
	}

	/** Sets the date picker that is showing to the date (month 1 to 12) and taps its OK. */
	public static void pickDate(int year, int month, int day) {
		// An older dialog still on record is passed over until a showing DatePickerDialog is the
		// latest one.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so month 3 is passed as 2.
		picker.updateDate(year, month - 1, day);
		// The positive button runs the app's date-set listener with the updated date.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles once so that work the listener posts has run before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the view, then the item of the list that it shows in an alert. */
	public static void tapItem(Activity screen, int view, int item) {
		screen.findViewById(view).performClick();
		// alert() waits for the list dialog the click opens; clickOnItem takes an index, so 1
		// picks the second entry.
		shadowOf(alert()).clickOnItem(item);
	}

	/** Taps the item of the popup menu that is showing. */
	public static void popupItem(int item) {
		// performIdentifierAction takes the menu item's id, not its position; 0 is the flags
		// argument.
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
	}

	/** Presses the device's Back key. */
	public static void pressBack(Activity screen) {
		// An Activity starts tracking Back on the down event and acts on it on the up event, so
		// both events are needed.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** The first view in the tree that shows the text, or null. */
	public static View withText(View in, String text) {
		ArrayList<View> found = new ArrayList<>();
		// FIND_VIEWS_WITH_TEXT matches ignoring case and on text that contains the string, so the
		// first hit may be a longer label.
		in.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.isEmpty() ? null : found.get(0);
	}

	/** Taps the view that shows the text, or the clickable row or button that holds it. */
	public static void tap(View in, String text) {
		View view = withText(in, text);
		while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
		view.performClick();
	}

	/** Taps the item at the position of the screen's list or grid. */
	public static void tap(Activity screen, int list, int position) {
		AdapterView<?> view = (AdapterView<?>) screen.findViewById(list);
		// performItemClick needs a view for the position; the adapter makes a fresh one, and the
		// position doubles as the row id.
		view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
	}

	/** The list's own rows, a "Load more" footer aside. */
	public static ListAdapter adapter(ListView list) {
		ListAdapter a = list.getAdapter();
		// A ListView with header or footer views wraps its adapter in a HeaderViewListAdapter
		// whose count includes them; unwrapping gives the count and positions of the data rows
		// only.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The screen's list once it holds that many rows of its own. */
	public static ListView waitRows(Activity screen, int list, int rows) {
		ListView view = (ListView) screen.findViewById(list);
		// The count must match exactly, so a list that loads more rows than expected times out
		// instead of passing.
		waitUntil(() -> adapter(view) != null && adapter(view).getCount() == rows);
		return view;
	}

	/** A row as the list's adapter makes it. */
	public static View row(ListView list, int position) {
		// Makes a new row with no view to recycle, so the row does not have to be on screen. Its
		// tag holds the adapter's ViewHolder, which the tests cast to.
		return adapter(list).getView(position, null, list);
	}

	/** The row the list (or grid) shows at the position, once laid out. */
	public static View shown(AdapterView<?> list, int position) {
		// Child indexes count from the first visible position: position 5 with first visible 3 is
		// child 2. The wait lasts until layout has run and that child exists.
		waitUntil(() -> !list.isLayoutRequested() && list.getChildAt(position - list.getFirstVisiblePosition()) != null);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The screen's list (or grid) once it has loaded (its adapter is set). */
	@SuppressWarnings("unchecked")
	public static <T extends AdapterView<?>> T loaded(Activity screen, int list) {
		T view = (T) screen.findViewById(list);
		waitUntil(() -> view.getAdapter() != null);
		return view;
	}

	/** The items of the screen's list (or grid) as text, once it has loaded. */
	public static List<String> rows(Activity screen, int list) {
		AdapterView<?> view = loaded(screen, list);
		List<String> rows = new ArrayList<>();
		// String.valueOf gives each item's toString, and "null" for a null item.
		for (int i = 0; i < view.getCount(); i++) rows.add(String.valueOf(view.getItemAtPosition(i)));
		return rows;
	}

	/** The views of the type in the tree, in order. */
	public static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<>();
		// Pre-order: a parent comes before its children, and children come in index order.
		if (type.isInstance(root)) found.add(type.cast(root));
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
			found.addAll(views(((ViewGroup) root).getChildAt(i), type));
		return found;
	}

	/** A picture as the device's camera or gallery leaves it. */
	public static File photo(File file) throws Exception {
		file.getParentFile().mkdirs();
		// Writes a 64 by 48 RGB JPEG; the parent folders are made first so the write has somewhere
		// to go.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	/** The device has a camera, and the app may use it. */
	public static void camera(Activity screen) {
		// Granting CAMERA to the application lets the app's runtime permission checks pass.
		shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.android.camera";
		camera.activityInfo.name = "Camera";
		// With a ResolveInfo registered for ACTION_IMAGE_CAPTURE, resolving that intent finds an
		// activity, so the app sees a camera.
		shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
	}

	/** The camera the screen started writes a picture where the app asked and returns OK; returns the picture. */
	public static File answerCamera(Activity screen) throws Exception {
		Intent capture = nextStarted(screen);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The Uri's path is joined onto the files dir, leading slash and all. For example, a Uri
		// path of /images/p.jpg puts the picture at filesDir/images/p.jpg.
		File picture = photo(new File(screen.getFilesDir(), out.getPath()));
		// The result carries no data, so the app has to find the picture at the Uri it passed.
		shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
		return picture;
	}

	/** "Add Photo from Camera" from the photo row; the device's camera writes a picture where asked. */
	public static void takePhoto(Activity screen) throws Exception {
		// camera() runs before the tap, so the app already finds the camera when the item is
		// chosen.
		camera(screen);
		tapItem(screen, R.id.rel_addphoto, 1);
		answerCamera(screen);
	}

	/**
	 * The device holds the pictures (its media store lists them): in the app's picker that the
	 * screen started, ticks them all and taps "Choose Photos".
	 */
	public static void choosePhotos(Activity from, File... pictures) throws Exception {
		for (File p : pictures) photo(p);
		// The provider ignores the query's arguments. For any query it returns every picture's
		// path, with ids counting from 1 in the order given, so the picker lists exactly these
		// files.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
				MatrixCursor rows = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID });
				for (int i = 0; i < pictures.length; i++) rows.addRow(new Object[] { pictures[i].getPath(), i + 1 });
				return rows;
			}
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
		DailyLog_Exist_Photos_New picker = open(from, DailyLog_Exist_Photos_New.class);
		GridView grid = (GridView) picker.findViewById(R.id.gridview);
		// shown() waits for each cell to be laid out on screen, so every picture's cell must fit
		// in the grid at once.
		for (int i = 0; i < pictures.length; i++) shown(grid, i).findViewById(R.id.checkBox1).performClick();
		tap(picker.getWindow().getDecorView(), "Choose Photos");
		// Hands the picker's result to from, which receives the chosen photos in onActivityResult.
		back(from, picker);
	}
}
