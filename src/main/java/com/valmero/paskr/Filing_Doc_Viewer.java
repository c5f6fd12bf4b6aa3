/*
 * Displays the page at the "link" intent extra in a WebView with JavaScript, file access and
 * plugins enabled. Load errors appear as a short toast with the WebView's description, and the
 * home button starts Home.
 */
package com.valmero.paskr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

public class Filing_Doc_Viewer extends Activity {
	
	String passedLink;
	WebView theView;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filing_imageviewer);
		
		passedLink = getIntent().getStringExtra("link");
		System.out.println("The passed link value is... " + passedLink);
		
		theView = (WebView) findViewById(R.id.webView);
		
		final Activity activity = this;
		
		// Setting a client also keeps link navigation inside this WebView instead of handing it to
		// a browser.
		theView.setWebViewClient(new WebViewClient() {
			public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
				Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
			}
		});
		
		// The settings are applied before loadUrl, so the first load already uses them.
		theView.getSettings().setJavaScriptEnabled(true);
		theView.getSettings().setAllowFileAccess(true);
		theView.getSettings().setPluginState(WebSettings.PluginState.ON);
		
		theView.loadUrl(passedLink);
		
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
