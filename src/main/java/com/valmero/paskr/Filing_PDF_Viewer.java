/*
 * Loads the viewer page for the link straight away. A drawing also starts a background download,
 * which may first wait on the storage permission request. The worker writes the file, sets
 * downloaded and messages the handler. The handler dismisses the progress dialog and either
 * reveals the file button or shows an error. Because the button starts hidden, the caller gets
 * RESULT_OK only after a download has finished.
 */
package com.valmero.paskr;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Shows the PDF at the "link" extra through the Google Docs viewer in a WebView, as the RFI
 * viewers do. Started with "drawing"=true (Filing_DisplayDrawing, request code 1) it also
 * downloads the PDF to temp.pdf in the external storage root, where Filing_DisplayDrawing uploads
 * it from, and shows a button that files it: RESULT_OK and finish.
 */
public class Filing_PDF_Viewer extends Activity {

	String passedLink;
	Button fileBtn;
	ProgressDialog progressDialog;
	/**
	 * Written by the download thread and read by the handler after its message arrives.
	 */
	boolean downloaded;

	/** Created on the main thread, so the dialog and the button are handled there. */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();
			if (downloaded) {
				fileBtn.setVisibility(View.VISIBLE);
			} else {
				displayMessage("Unable to download this drawing. Please try again");
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filing_pdf_viewer_screen);

		passedLink = getIntent().getStringExtra("link");
		System.out.println("The passed link value is... " + passedLink);

		WebView theView = (WebView) findViewById(R.id.webView);
		final Activity activity = this;
		theView.setWebViewClient(new WebViewClient() {
			// A page load error only shows a toast; the screen stays open.
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
			}
		});
		theView.getSettings().setJavaScriptEnabled(true);
		theView.getSettings().setAllowFileAccess(true);
		theView.getSettings().setPluginState(WebSettings.PluginState.ON);
		// Backslashes are stripped and & becomes %26 so the link's own query stays in the url
		// parameter.
		theView.loadUrl("https://docs.google.com/gview?embedded=true&url="
				+ passedLink.replace("\\", "").replace("&", "%26"));

		fileBtn = (Button) findViewById(R.id.file_btn);
		fileBtn.setVisibility(View.GONE);
		fileBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				setResult(RESULT_OK);
				finish();
			}
		});

		if (getIntent().getBooleanExtra("drawing", false)) {
			// Writing temp.pdf needs the storage permission; on grant the download starts.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				// Request code 1 is matched in onRequestPermissionsResult. When the permission is
				// asked for, the download starts only from there.
				ActivityCompat.requestPermissions(this,
						new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
			} else {
				downloadDrawing();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 1) {
			// An empty result array, which Android gives when the request is interrupted, is
			// treated as a refusal.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				downloadDrawing();
			} else {
				displayMessage("Storage permission is needed to file this drawing.");
			}
		}
	}

	public void downloadDrawing() {
		// The dialog is shown before the thread starts, so the handler always has one to dismiss.
		progressDialog = ProgressDialog.show(Filing_PDF_Viewer.this, "", "Please wait...");
		new Thread() {
			public void run() {
				// Reset first, so only a copy that runs to its end sets it true.
				downloaded = false;
				try {
					// The raw link is downloaded, not the viewer url, so the backslash and &
					// rewriting above does not apply here.
					InputStream in = new URL(passedLink).openStream();
					OutputStream out = new FileOutputStream(
							Environment.getExternalStorageDirectory().toString() + "/temp.pdf");
					byte[] buffer = new byte[8192];
					int n;
					// Copies in 8 KB chunks. read returns -1 at the end of the stream, and only
					// the n bytes actually read are written.
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
					out.close();
					in.close();
					downloaded = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent whether or not the copy worked, so the progress dialog always closes.
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	private void displayMessage(String message) {
		AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setTitle("Error");
		alert.setMessage(message);
		// OK only closes the alert; the screen stays open.
		alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alert.show();
	}
}
