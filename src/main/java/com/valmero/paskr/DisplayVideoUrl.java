/*
 * Opens the web address from the launching intent's "video" extra in a WebView, with JavaScript
 * and pinch zoom enabled. Load errors appear as a short toast with the WebView's description. The
 * done button closes the activity.
 */
package com.valmero.paskr;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

public class DisplayVideoUrl extends Activity {

	private WebView theWebView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.displayvideo_layout);
		
		theWebView = (WebView) findViewById(R.id.webView1);
		
		
		
		theWebView.getSettings().setBuiltInZoomControls(true);
		theWebView.getSettings().setJavaScriptEnabled(true);
		
		String video_URL = getIntent().getExtras().getString("video");
		final Activity activity = this;

		    // With a client set, links open inside this WebView instead of being handed to a
		    // browser. This onReceivedError overload reports the error code, description and
		    // failing address.
		    theWebView.setWebViewClient(new WebViewClient () {
		    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {	  
		    Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
		    }
		    	});
		    
		    System.out.println("The URL is...."+video_URL);
		    
  	     theWebView.loadUrl(video_URL);
  	     
  	     
  	   Button done_btn = (Button) findViewById(R.id.buttonDone);
  	   done_btn.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			finish();
			
		}
  	   });
	}
	

}
