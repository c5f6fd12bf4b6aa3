/*
 * Signs in again on a background thread using the username and password held in preferences, and
 * keeps the returned token in the "Preferences" store. When asked, it then hands the stored log to
 * PaskrLog on the main thread and clears it.
 */
package com.valmero.paskr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.valmero.prefrence.data.PrefrenceData;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Renews the token that PaskrLog sends the log with, by signing in again with the account Login
 * kept, and then sends the stored log and clears it.
 */
public class PaskrAuth {

	/**
	 * The request runs on a new thread; the log is sent from the main thread once the token is
	 * kept, so PaskrLog's handler stays on the main looper.
	 */
	public static void beginAuthorization(final Context ctx, final boolean sendLog) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				renewToken(ctx);
				if (sendLog) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Runs after renewToken has returned, whether or not renewal worked,
							// so the log is sent even when the old token was kept.
							String log = ctx.getSharedPreferences("Preferences", 0).getString("log", "");
							PaskrLog.sendLog(log, ctx);
							PaskrLog.clearLog(ctx);
						}
					});
				}
			}
		}.start();
	}

	// Signs in with the kept account and keeps the new token; on failure the old token stays
	static void renewToken(Context ctx) {
		try {
			PrefrenceData prefrenceData = new PrefrenceData();
			// Both values are URL-encoded so that a '&' or '=' in a password, such as "a&b", stays
			// inside its field instead of starting a new one.
			String data = "username=" + URLEncoder.encode(prefrenceData.getPrefrenceData(ConstantClass.PREF_USERNAME, ctx), "UTF-8")
					+ "&password=" + URLEncoder.encode(prefrenceData.getPrefrenceData(ConstantClass.PREF_PASSWORD, ctx), "UTF-8");
			JSONObject jobj = new JSONObject(Login.getHttpResponse(ConstantClass.login_url_path, data));
			if (jobj.getString("Type").equals("ok")) {
				String token = jobj.getJSONObject("Payload").getString("token");
				// commit() writes synchronously, so the token is stored before the posted runnable
				// can read preferences.
				ctx.getSharedPreferences("Preferences", 0).edit().putString("token", token).commit();
			}
		} catch (Exception e) {
			// Any failure, including a reply that is not JSON or lacks Type, is only printed; the
			// caller gets no signal.
			System.out.println("Token renewal failed " + e);
		}
	}
}
