/*
 * Starts StubServer, turns the package's launch intent into an activity class through its
 * component name, and drives that class through Robolectric's lifecycle. The decor view tree is
 * then walked twice: once by print(), which writes every TextView's text, and once by an explicit
 * measure, layout and draw into a bitmap written out as PNG.
 */
package com.valmero.paskr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmero.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start, not a test: starts the stand-in server, points the app at it, starts the
 * manifest's launcher activity under Robolectric, prints the texts on its screen and saves a
 * picture of it as target/start-screen.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start();
		System.out.println("Stand-in server: " + server.base());
		Context context = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage returns null when the manifest declares no launcher activity,
		// and the next line then throws a NullPointerException.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		// Passing the launch intent keeps getIntent() in the activity non-null, as on a device;
		// setup() runs it through resume, so its views are inflated before the tree is read.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();

		View root = activity.getWindow().getDecorView();
		System.out.println("Screen " + launcher.getSimpleName() + ":");
		print(root);

		// The tree gets an exact 480 by 800 size and is laid out at that size before drawing. The
		// bitmap has the same size, so nothing drawn falls outside it.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture of the screen: " + png.getAbsolutePath());
	}

	private static void print(View view) {
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty text prints the hint in parentheses instead, so an empty field still shows
			// what it asks for; a null hint prints as "(null)".
			System.out.println("  " + view.getClass().getSimpleName() + ": " + (text.getText().length() > 0 ? text.getText() : "(" + text.getHint() + ")"));
		}
		// Children are visited depth first in index order, so texts print in the order the tree
		// holds them.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
	}
}
