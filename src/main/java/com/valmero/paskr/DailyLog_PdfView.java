/*
 * Shows the page at the URL passed in the PDFURL extra inside a WebView, but only when a network
 * is active; otherwise it shows a connection alert and loads nothing.
 */
package com.valmero.paskr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class DailyLog_PdfView extends Activity 
{	
	String code, status, message, response;
	String dailylog_id, PDFURL;
	ProgressDialog progressDialog;
	protected static String Get_User_Id; 
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daily_logs_pdfview);

		dailylog_id = getIntent().getStringExtra("dailylog_id");
		// The URL is passed to loadUrl exactly as received in the intent.
		PDFURL = getIntent().getStringExtra("PDFURL");
		
		if(CheckInetenetConnection())
		{
		    showPdf();
		}
		else Internet_alert();
	}
	private void showPdf()
	{
		try
		{
			System.out.println("New URL is: "+PDFURL);
			WebView webview = (WebView)findViewById(R.id.webview1);
			webview.getSettings().setJavaScriptEnabled(true);
			webview.getSettings().setAllowFileAccess(true);
			// A plain WebViewClient keeps link navigation inside this WebView instead of handing
			// it to another app.
			webview.setWebViewClient(new WebViewClient());
			webview.loadUrl(PDFURL);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}//showPdf
	/**
	 * True only when an active network exists and is connected or connecting.
	 */
	public boolean CheckInetenetConnection()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
	}
	/**
	 * The dialog ignores touches outside it and closes only through its OK button.
	 */
	public void Internet_alert()
	{
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setMessage(" Please check your internet connection. Please try again ");
		alertDialog.setButton("OK", new DialogInterface.OnClickListener()
		{
		public void onClick(DialogInterface dialog, int which){}
		});
		alertDialog.show();
	}
}
