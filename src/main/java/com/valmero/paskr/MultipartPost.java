/*
 * Builds one multipart/form-data request body by writing straight to the connection's output
 * stream as each part is added, so the parts go out in the order they are added. The constructor
 * opens the stream. The add methods each write one boundary-delimited part. finish() writes the
 * closing delimiter and reads the reply, and it must be called last, once. The boundary, charset
 * and open stream are shared by every part, and all text headers are encoded with the charset
 * given to the constructor.
 */
package com.valmero.paskr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Posts form fields and files as multipart/form-data over one HttpURLConnection. Callers run it
 * on a worker thread and catch its exceptions; finish() sends the request and returns the body.
 */
public class MultipartPost {

	/**
	 * Multipart framing needs CRLF line ends. A bare "\n" would not end the header lines, and the
	 * body would not be read as parts.
	 */
	private static final String LINE_FEED = "\r\n";
	private final String boundary;
	private final String charset;
	private HttpURLConnection httpConn;
	private OutputStream outputStream;

	public MultipartPost(String requestURL, String charset) throws IOException
	{
		this.charset = charset;
		// The boundary only has to be absent from the parts; the time makes each request's unique.
		boundary = "----PaskrBoundary" + System.currentTimeMillis();

		URL url = new URL(requestURL);
		httpConn = (HttpURLConnection) url.openConnection();
		httpConn.setRequestMethod("POST");
		httpConn.setUseCaches(false);
		httpConn.setDoOutput(true);
		httpConn.setDoInput(true);
		httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		// getOutputStream connects, and request properties can no longer be set after that, so the
		// method and Content-Type must come before this line.
		outputStream = httpConn.getOutputStream();
	}

	/**
	 * A null value is sent as an empty field.
	 */
	public void addFormField(String name, String value) throws IOException
	{
		write("--" + boundary + LINE_FEED);
		write("Content-Disposition: form-data; name=\"" + name + "\"" + LINE_FEED);
		write("Content-Type: text/plain; charset=" + charset + LINE_FEED);
		write(LINE_FEED);
		// The CRLF after the value comes before the next "--boundary" line, which the format
		// treats as part of that delimiter.
		write((value == null ? "" : value) + LINE_FEED);
	}

	/**
	 * Every caller passes JPEG bytes.
	 */
	public void addFilePart(String fieldName, byte[] data) throws IOException
	{
		addFile(fieldName, "image.jpg", "image/jpeg", data);
	}

	/**
	 * An empty name gets a default one from the current time, as DailyLog_Edit promises the user.
	 */
	public void addImageFileWithName(String fieldName, byte[] data, String fileName) throws IOException
	{
		if (fileName == null || fileName.trim().equals("")) {
			fileName = "Photo " + new SimpleDateFormat("yyyy-MM-dd HH.mm.ss").format(Calendar.getInstance().getTime()) + ".jpg";
		}
		addFile(fieldName, fileName, "image/jpeg", data);
	}

	public void addPDF(String fieldName, byte[] data) throws IOException
	{
		addFile(fieldName, "file.pdf", "application/pdf", data);
	}

	private void addFile(String fieldName, String fileName, String contentType, byte[] data) throws IOException
	{
		write("--" + boundary + LINE_FEED);
		write("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"" + LINE_FEED);
		write("Content-Type: " + contentType + LINE_FEED);
		write("Content-Transfer-Encoding: binary" + LINE_FEED);
		write(LINE_FEED);
		// The file bytes go out unchanged rather than through write(), so the charset never
		// touches binary content.
		outputStream.write(data);
		write(LINE_FEED);
	}

	private void write(String text) throws IOException
	{
		// A charset name the platform does not know makes getBytes throw
		// UnsupportedEncodingException, which is an IOException, at the first part written.
		outputStream.write(text.getBytes(charset));
	}

	/**
	 * Closes the body, sends the request and returns the reply's body. A status of 400 and above
	 * still returns the body (from the error stream), since callers read Type/Message from it.
	 */
	public String finish() throws IOException
	{
		// The closing delimiter carries a trailing "--". Without it the server cannot tell that
		// the last part has ended.
		write("--" + boundary + "--" + LINE_FEED);
		outputStream.flush();
		outputStream.close();

		// Reading the status is what completes the exchange, so a network failure surfaces here as
		// an IOException.
		int status = httpConn.getResponseCode();
		// getErrorStream can return null when the reply has no body, hence the null check below
		// and an empty result in that case.
		InputStream in = status >= 400 ? httpConn.getErrorStream() : httpConn.getInputStream();
		StringBuffer answer = new StringBuffer();
		if (in != null) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, charset));
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine drops the line breaks, so a reply of "{\"a\":1,\n\"b\":2}" comes back
				// as one joined line, which is enough for JSON parsing.
				answer.append(line);
			}
			reader.close();
		}
		httpConn.disconnect();
		return answer.toString();
	}
}
