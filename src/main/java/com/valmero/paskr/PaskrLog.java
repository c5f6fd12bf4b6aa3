/*
 * Appends timestamped lines to one "log" string in the "Preferences" shared preferences, and
 * uploads a caller-supplied string to the server as a form-encoded PUT on a background thread.
 * addText and clearLog work only on local storage. sendLog(String, Context) prints the text and
 * passes it to sendLog(Context, String), which runs sendLogHttpResponse on a new thread and then
 * posts an empty message to the static handler. sendLogHttpResponse reads the bearer token and
 * login id from preferences, builds the body with getQuery, and keeps the reply in the static
 * response field.
 */
package com.valmero.paskr;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import com.valmero.prefrence.data.PrefrenceData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

// Stores log text in local preferences and sends logs to the API server.

public class PaskrLog {

    /**
     * Body of the last upload that completed; it is written by the background thread and keeps its
     * old value when a request throws.
     */
    static String response;

    /**
     * Receives the empty message posted after each upload attempt, whether it succeeded or failed;
     * the handler is bound to the looper of the thread that loads this class.
     */
    private static Handler send_log_handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Reads the whole stored log and writes it back with one new line added, so the string grows
     * until clearLog runs; e.g. stored "A\n" plus "B" becomes "A\n" + timestamp + "B\n".
     */
    public static void addText(String current_log, Context ctx)
    {
        SharedPreferences.Editor editor = ctx.getSharedPreferences("Preferences", 0).edit();
        String existing_log = ctx.getSharedPreferences("Preferences", 0).getString("log", "");

        Date currentTime = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy k:m:s ");// set date in proper format, you can change the format by just editing the letters.
        String strDate = sdf.format(currentTime);

        if (existing_log.equals(""))
        {
            editor.putString("log", strDate + current_log + "\n");
        }
        else
        {
            editor.putString("log", existing_log + strDate + current_log + "\n");
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a later read sees the new text.
        editor.apply();
    }

//    clears the stored log
    public static void clearLog(Context ctx)
    {
        SharedPreferences.Editor editor = ctx.getSharedPreferences("Preferences", 0).edit();
        editor.putString("log", "");
        editor.apply();
    }

//    prints the given log and sends it to the server
    public static void sendLog(String s, Context ctx)
    {
        System.out.println("Printing Log....." + s );
        sendLog(ctx, s);
    }

    /**
     * Writes the stored log to standard output without changing it.
     */
    public static void printToConsole(Context ctx)
    {
        SharedPreferences.Editor editor = ctx.getSharedPreferences("Preferences", 0).edit();
        String existing_log = ctx.getSharedPreferences("Preferences", 0).getString("log", "");
        System.out.println("Printing Log....." + existing_log );
    }

    /**
     * The message is sent even after a failed upload, because sendLogHttpResponse catches its own
     * exceptions and always returns normally.
     */
    public static void sendLog(final Context currentContext, final String currentLog) {
        new Thread() {
            @Override
            public void run() {
                sendLogHttpResponse(currentContext, currentLog);
                send_log_handler.sendEmptyMessage(0);
            }
        }.start();
    }

    public static void sendLogHttpResponse(Context ctx, String logItemToReturn)
    {
        try {

            // A missing token defaults to empty, which sends the header "Bearer " with nothing
            // after it.
            String token = ctx.getSharedPreferences("Preferences", 0).getString("token","");

            PrefrenceData prefrenceData = new PrefrenceData();

            String bidId = prefrenceData.getPrefrenceData(ConstantClass.PREF_BIDID, ctx);
            String loginId = prefrenceData.getPrefrenceData(ConstantClass.PREF_LOGINUSERID, ctx);

            System.out.println("Bid id is..." + bidId + " and login id is... " + loginId);

            URL obj = new URL(ConstantClass.server_url + "/api/v1/mobile/log");

            System.out.println("------ Calling PaskrLog Send -------");

            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            con.setRequestMethod("PUT");
            con.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            con.setRequestProperty("Authorization", "Bearer " + token);
            con.setDoInput(true);
            // setDoOutput must be set before getOutputStream, or the body cannot be written.
            con.setDoOutput(true);

            OutputStreamWriter wr1 = new OutputStreamWriter(con.getOutputStream());

            String deviceModel = Build.MANUFACTURER + Build.MODEL;
            String os = "Android" + String.valueOf(Build.VERSION.SDK_INT);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
            // The session id is the send time to the second, so two uploads in the same second
            // share one value.
            String sessionId = sdf.format(Calendar.getInstance().getTime());

            List<Pair> params = new ArrayList<Pair>(7);

            params.add(new Pair("gc_login_id", loginId));
            params.add(new Pair("session_id", sessionId));
            params.add(new Pair("device_type", deviceModel));
            params.add(new Pair("os", os));
            params.add( new Pair("log_data", logItemToReturn));
            params.add( new Pair("is_crash_report", "0"));

            System.out.println("Sending session ID...." + sessionId);

            wr1.write((getQuery(params)));
            wr1.flush();

            int responseCode = con.getResponseCode();
            System.out.println("Response code paskrlog is..." + responseCode);
            System.out.println("Error paskrlog stream is....." + con.getErrorStream());

            // For error status codes getInputStream throws, so those replies skip the read loop
            // and end in the catch block with response unchanged.
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(con.getInputStream()));
            String inputLine;
            StringBuffer dataFetched = new StringBuffer();

            while ((inputLine = in.readLine()) != null) {
                dataFetched.append(inputLine);
            }

            wr1.close();
            in.close();

            response = dataFetched.toString();

            System.out.println("The response is....." + response);

        } catch (Exception e) {
            // Every failure (no network, bad URL, error status) is only printed here; the caller
            // cannot tell it from a success.
            System.out.println("EXCEPTION...." + e.toString());
        }
    }

    /**
     * Joins the pairs as key=value separated by "&" and URL-encodes both sides as UTF-8; e.g.
     * ("a","x y"),("b","1&2") gives "a=x+y&b=1%262". A null value makes toString throw, which
     * sendLogHttpResponse catches.
     */
    private static String getQuery(List<Pair> params) throws UnsupportedEncodingException
    {

        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (Pair pair : params)
        {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(pair.first.toString(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.second.toString(), "UTF-8"));
        }

        System.out.println("Running getquery.....");
        System.out.println("Result is..." + result);
        return result.toString();
    }
}
