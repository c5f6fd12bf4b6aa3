/*
 * Shows the "link" intent extra in a zoomable WebView; the submittal screen opens it when a link
 * reports no content length. Load errors become a short toast, and the home button starts Home.
 */
package com.valmero.paskr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

public class Filing_Image_Viewer extends Activity {
	
	String passedLink;
	WebView theView;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filing_imageviewer);
		
		passedLink = getIntent().getStringExtra("link");
		System.out.println("The passed link value is... " + passedLink);
		
		theView = (WebView) findViewById(R.id.webView);
		
		final Activity activity = this;
		
		// Setting a client keeps navigation inside this view and turns load failures into a toast.
		theView.setWebViewClient(new WebViewClient() {
			public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
				Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
			}
		});
		
		theView.loadUrl(passedLink);
		theView.getSettings().setJavaScriptEnabled(true);
		// Built-in zoom, overview mode and a wide viewport start the content zoomed out to the
		// screen width and let the user pinch in.
		theView.getSettings().setBuiltInZoomControls(true);
		theView.getSettings().setLoadWithOverviewMode(true);
		theView.getSettings().setUseWideViewPort(true);
		
		ImageButton homeBtn = (ImageButton) findViewById(R.id.home_btn);
	    View.OnClickListener listener = new View.OnClickListener() {
	      public void onClick(View view) {
	    	  Intent intent = new Intent(view.getContext(), Home.class);
	    	  startActivity(intent);
	      } 
	    };
	    homeBtn.setOnClickListener(listener); 
		
	}

}
