/*
 * Sends HTTP and HTTPS requests over HttpURLConnection and turns the outcome into a status code
 * and body text. Each request path opens its connection through openConnection, which records it
 * in the shared connections map, and releases it through disconnect, which removes it again.
 * execute is the general path that the deprecated text, JSON and code helpers wrap; for configured
 * paths it adds a device id to the query and, when enabled, queues a latency event. The upload
 * methods write multipart bodies by hand, and download streams a GET response into a file.
 * Failures are caught and reported as a status of 400, an empty body or a null file, except in
 * uploadThumbnail, which rethrows.
 */
package app.core2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import config.AppConfig;
import util.IoUtils;
import app.live.CallbackTaskRunner;
import app.live.MetadataQueue;
import app.pelvilor.util.PelvilorUtils;
import io.reactivex.Single;

public final class HttpUtil
{
	/**
	 * Open connections keyed by their hashCode: openConnection adds each one and disconnect
	 * removes it, so an entry stays only while its request is in flight. It is one plain HashMap
	 * shared by all callers of this class.
	 */
	public static final HashMap<Integer, HttpURLConnection> connections = new HashMap<>();

	/**
	 * Read from resources when the class is first loaded, so PelvilorApplication.appContext must
	 * already be set by then. logLatency compares a URL's first path segment, with a leading
	 * slash, against these entries.
	 */
	public static final List<String> latencyLogPaths = Arrays.asList(PelvilorApplication.appContext.getResources().getStringArray(R.array.latency_log_api_paths));
	/**
	 * appendClientUidd compares a request URL's whole path against these entries.
	 */
	public static final List<String> clientUiddPaths = Arrays.asList(PelvilorApplication.appContext.getResources().getStringArray(R.array.client_uidd_api_paths));

	/**
	 * code stays at 400 when no response was read. headers is filled only by execute, from
	 * getHeaderFields, whose null key holds the status line.
	 */
	public static final class Response
	{
		public final HashMap headers = new HashMap();
		public int code;
		public String body;
	}

	@Deprecated
	public static String requestText(final String url, final String method, final String body)
	{
		// Sends the body with no extra headers or query and returns only the response text, which
		// is empty if the request threw.
		return execute(url, method, body, null, null).body;
	}

	@Deprecated
	public static String requestJson(final String url, final String method, final JSONObject json)
	{
		// Starts from a fresh map, so Content-Type becomes application/json whenever json is
		// non-null. Index 1 of requestRaw's array is the body.
		final HashMap<String, String> headers = withJsonContentType(json, new HashMap<String, String>());
		return requestRaw(url, method, json, headers)[1];
	}

	@Deprecated
	public static String requestJsonWithHeaders(final String url, final String method, final JSONObject json, final HashMap headers)
	{
		// The caller's map is changed in place: Content-Type is added to it when json is non-null
		// and the map has none.
		return requestRaw(url, method, json, withJsonContentType(json, headers))[1];
	}

	@Deprecated
	public static Response request(final String method, final String url, final String body, final HashMap header, final ArrayList query)
	{
		// Same as execute, with the method and url arguments in the other order.
		return execute(url, method, body, header, query);
	}

	@Deprecated
	public static int requestCode(final String url, final String method)
	{
		// Index 0 is the status as text; a request that threw gives 400.
		return Integer.parseInt(requestRaw(url, method, null, new HashMap<String, String>())[0]);
	}

	/**
	 * Uploads a file to a server.
	 *
	 * @param url url to upload the file to
	 * @param file the file to upload
	 * @param contentType the content type of the file
	 * @param json the json object to upload along with the fd
	 * @param headers headers to attach with the file
	 * @return a response object
	 */
	public static Response uploadFile(final String url, final String query, final File file, final String contentType, final JSONObject json, final HashMap<String, String> headers, final HashMap<String, String> formData, CallbackTaskRunner.RequestCallback callback)
	{
		// onStart runs first, and onResult runs from the finally block, so every started callback
		// also gets a result. failed is true when isSuccessStatus rejects the code, including the
		// default 400 left after an exception.
		if (callback != null)
			callback.onStart();

		final Response response = new Response();
		String responseStr = "";
		int responseCode = HttpURLConnection.HTTP_BAD_REQUEST;

		// A non-null query is appended to url as given, so it must carry its own leading "?".
		final String queryString = (query != null) ? query : "";

		// Holds every part header and value that comes before the file bytes, so their size is
		// known before Content-Length is set.
		final StringBuilder multipartBody = new StringBuilder();

		HttpURLConnection con = null;
		DataOutputStream dos = null;

		FileInputStream fileInputStream = null;

		try
		{
			con = openConnection(new URL(url + queryString));
			con.setConnectTimeout(30000);
			con.setReadTimeout(30000);
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			// The boundary given here is the one every part delimiter below uses, with "--" in
			// front and, on the closing line, "--" after it.
			con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + "*****");

			// add headers to the connection
			if (headers != null)
			{
				// addRequestProperty adds values rather than replacing them, so a caller's
				// Content-Type sits alongside the multipart one.
				for (final String key: headers.keySet())
				{
					con.addRequestProperty(key, headers.get(key));
				}
			}

			// add extra form data to the multipart body
			if (formData != null)
			{
				for (final String key: formData.keySet())
				{
					multipartBody.append("--" + "*****" + "\r\n");
					// Each entry becomes one part with only a Content-Disposition header; HashMap
					// order decides the order of the parts.
					multipartBody.append("Content-Disposition: form-data; " + "name=\"" + key + "\"" + "\r\n");
					multipartBody.append("\r\n");
					multipartBody.append(formData.get(key));
					multipartBody.append("\r\n");
				}
			}

			// add json to the multipart body
			if (json != null)
			{
				multipartBody.append("--" + "*****" + "\r\n");
				// The JSON goes in a part named "data", after all the form fields.
				multipartBody.append("Content-Disposition: form-data; " + "name=\"data\"" + "\r\n");
				multipartBody.append("Content-Type: " + "application/json" + "\r\n");
				multipartBody.append("\r\n");
				multipartBody.append(json.toString());
				multipartBody.append("\r\n");
			}

			// add fd to the multipart body
			long fileSize = 0;
			// Only the file's part header goes into the builder. Its bytes are streamed from disk
			// later, and fileSize counts for them in the length.
			if (file != null)
			{
				fileSize = file.length();
				final String fileName = file.getName();;

				multipartBody.append("--" + "*****" + "\r\n");
				multipartBody.append("Content-Disposition: form-data; " + "name=\"file\"; filename=\"" + fileName + "\"\r\n");
				multipartBody.append("Content-Type: " + contentType + "\r\n");
				multipartBody.append("\r\n");
			}

			// add content length
			final String mpb = multipartBody.toString();
			// File bytes, plus the preamble in UTF-8, plus 2 for the CRLF after the file (only
			// when a file is sent), plus the 11-byte closing delimiter. Example: a 1000-byte file
			// with a 200-byte preamble gives 1000 + 200 + 2 + 11 = 1213.
			final String contentLength = Long.toString
			(
				fileSize + mpb.getBytes("UTF-8").length + ((file == null) ? 0 : "\r\n".getBytes().length) + ("--" + "*****" + "--" + "\r\n").getBytes("UTF-8").length
			);

			// The declared length must match the bytes written below exactly. Any new write also
			// needs its bytes added to the sum above.
			con.setRequestProperty("Content-Length", contentLength);

			// connect and post data to server
			con.connect();
			dos = new DataOutputStream(con.getOutputStream());
			dos.write(mpb.getBytes("UTF-8"));
			// The file is opened only after the preamble has been sent, so a missing file throws
			// mid-request and the catch blocks take it.
			fileInputStream = (file != null) ? new FileInputStream(file.getPath()) : null;

			// upload binary to server
			if (fileInputStream != null)
			{
				byte[] buffer = new byte[1024];
				int bytesRead = -1;
				// Copies the file in 1 KB chunks; the CRLF after the loop ends the file part
				// before the closing delimiter.
				while ((bytesRead = fileInputStream.read(buffer)) != -1)
				{
					dos.write(buffer, 0, bytesRead);
				}
				dos.write("\r\n".getBytes());
			}

			// write the end delimiter
			dos.write(("--" + "*****" + "--" + "\r\n").getBytes("UTF-8"));
			dos.flush();
			dos.close();

			// Reading the status completes the exchange; it stays 400 if any step above threw.
			responseCode = con.getResponseCode();
			responseStr = PelvilorUtils.readResponseBody(con);
		}
		catch (MalformedURLException e1)
		{
			// After the finally block, the body set here is replaced by the still-empty
			// responseStr, so callers see code 400 and an empty body.
			e1.toString();
			response.body = e1.toString();
		}
		catch (ProtocolException e2)
		{
			e2.toString();
			response.body = e2.toString();
		}
		catch (IOException e3)
		{
			e3.toString();
			response.body = e3.toString();
		}
		catch (Exception e4)
		{
			e4.toString();
			response.body = e4.toString();
		}
		finally
		{
			// Streams are closed before disconnect, and the callback runs last, after all cleanup.
			IoUtils.closeQuietly(fileInputStream);
			IoUtils.closeQuietly(dos);
			disconnect(con);

			final boolean failed = !PelvilorUtils.isSuccessStatus(responseCode);

			if (callback != null)
				callback.onResult(failed);
		}

		response.code = responseCode;
		response.body = responseStr;

		return response;
	}

	/**
	 * Unlike uploadFile, writes each part straight to the connection without computing a length
	 * first, sends no caller headers and labels the file part video/mp4. query is appended to url
	 * as given.
	 */
	public static Response uploadVideo(final String url, final String query, final File file, final JSONObject json, final HashMap<String, String> formData, final CallbackTaskRunner.RequestCallback callback)
	{
		if (callback != null)
			callback.onStart();

		int responseCode = HttpURLConnection.HTTP_BAD_REQUEST;
		String responseStr = "";
		final Response response = new Response();

		final StringBuilder builder = new StringBuilder();

		HttpURLConnection conn = null;
		DataOutputStream dos = null;

		try
		{
			conn = openConnection(new URL(url + query));
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + "*****");
			// No streaming mode is set, so the connection buffers the whole body and sends it with
			// a Content-Length.
			conn.connect();

			dos = new DataOutputStream(conn.getOutputStream());

			// add extra form data to the multipart body
			if (formData != null)
			{
				// Each form entry becomes one part. builder is cleared after each write, so no
				// line is sent twice.
				for (final String key: formData.keySet())
				{
					builder.append("--" + "*****" + "\r\n");
					dos.write(builder.toString().getBytes());
					builder.setLength(0);

					builder.append("Content-Disposition: form-data; " + "name=\"" + key + "\"" + "\r\n");
					dos.write(builder.toString().getBytes());
					builder.setLength(0);

					dos.write("\r\n".getBytes());

					// Values are encoded as UTF-8, while the header lines use the platform default
					// charset from getBytes().
					dos.write((formData.get(key)).getBytes("UTF-8"));

					dos.write("\r\n".getBytes());
				}
			}

			// add json to the multipart body
			if (json != null)
			{
				// The JSON part named "data" has the same layout as in uploadFile.
				dos.write(("--" + "*****" + "\r\n").getBytes());
				dos.write(("Content-Disposition: form-data; " + "name=\"data\"" + "\r\n").getBytes());
				dos.write(("Content-Type: " + "application/json" + "\r\n").getBytes());
				dos.write(("\r\n").getBytes());
				dos.write(json.toString().getBytes("UTF-8"));
				dos.write(("\r\n").getBytes());
			}

			// add file to the multipart body
			if (file != null)
			{
				final String fileName = file.getName();
				final String MPEG_CONTENT_TYPE = "video/mp4";

				dos.write(("--" + "*****" + "\r\n").getBytes());
				dos.write(("Content-Disposition: form-data; " + "name=\"file\"; filename=\"" + fileName + "\"\r\n").getBytes());
				dos.write(("Content-Type: " + MPEG_CONTENT_TYPE + "\r\n").getBytes());
				dos.write(("\r\n").getBytes());

				// MetadataQueue.copyFile receives the file path and the connection's output
				// stream. The CRLF written after it ends the file part.
				OutputStream os = conn.getOutputStream();
				MetadataQueue.copyFile(file.getPath(), os);
				
				dos.write(("\r\n").getBytes());
			}
			// write the end delimiter
			dos.write(("--" + "*****" + "--" + "\r\n").getBytes());

			dos.flush();
			dos.close();

			// Stays 400 if any step threw; as in uploadFile, an exception leaves an empty body.
			responseCode = conn.getResponseCode();
			responseStr = PelvilorUtils.readResponseBody(conn);
		}
		catch (MalformedURLException e1)
		{
			e1.toString();
			response.body = e1.toString();
		}
		catch (ProtocolException e2)
		{
			e2.toString();
			response.body = e2.toString();
		}
		catch (IOException e3)
		{
			e3.toString();
			response.body = e3.toString();
		}
		catch (Exception e4)
		{
			e4.toString();
			response.body = e4.toString();
		}
		finally
		{
			IoUtils.closeQuietly(dos);
			disconnect(conn);

			final boolean failed = !PelvilorUtils.isSuccessStatus(responseCode);

			if (callback != null)
				callback.onResult(failed);
		}

		response.code = responseCode;
		response.body = responseStr;

		return response;
	}

	/**
	 * Accepts null. Removes the entry that openConnection stored under the same hashCode, so each
	 * opened connection should pass through here once to keep the map from growing.
	 */
	public static void disconnect(HttpURLConnection con)
	{
		if (con != null)
		{
			con.disconnect();
			connections.remove(con.hashCode());
		}
	}

	/**
	 * Writes the response body of a GET to path, creating or truncating that file. A failure after
	 * the FileOutputStream is opened leaves an empty or partial file on disk, even though null is
	 * returned.
	 */
	public static File download(final String url, final String path)
	{
		File file = null;
		HttpURLConnection con = null;
		FileOutputStream fos = null;
		InputStream is = null;

		try
		{
			file = new File(path);
			con = openConnection(new URL(url));
			con.setConnectTimeout(30000);
			con.setReadTimeout(30000);
			con.setDoOutput(false);
			con.setRequestMethod("GET");

			// authenticate with the session token
			final AccountManager session = AccountManager.instance;
			// The token is sent in two header forms. If AccountManager.instance is null, the catch
			// blocks below take it, and null is returned.
			con.addRequestProperty("x-token", session.authToken);
			con.addRequestProperty("Authorization", "PelvilorToken " + session.authToken);
			con.connect();

			fos = new FileOutputStream(file);
			is = con.getInputStream();

			byte[] buffer = new byte[1024];
			int bytesRead;
			// Copies in 1 KB chunks until read returns -1 at the end of the stream.
			while ((bytesRead = is.read(buffer)) != -1)
			{
				fos.write(buffer, 0, bytesRead);
				long downloadedKb = file.length() / 1024L;
			}
		}
		catch (MalformedURLException e1)
		{
			e1.toString();
			file = null;
		}
		catch (IOException e2)
		{
			e2.toString();
			file = null;
		}
		catch (Exception e3)
		{
			e3.toString();
			file = null;
		}
		finally
		{
			IoUtils.closeQuietly(fos);
			IoUtils.closeQuietly(is);
			disconnect(con);
		}

		// null when the download failed or stopped part way (an error status throws too).
		return file;
	}

	/**
	 * Holds one call's parameters in final fields, plus an id derived from them.
	 */
	public static final class Request
	{
		public final String method;
		public final String url;

		public final List<NameValuePair> query;
		public final String body;
		public final HashMap<String, String> headers;

		// id for this connection
		public final int connectionId;

		/**
		 * method must be non-null, since its hashCode starts the id. The other fields are skipped
		 * when null.
		 */
		public Request(final String method, final String url, final String body, final HashMap<String, String> headers, final ArrayList query)
		{
			this.method = method;
			this.url = url;
			this.query = query;
			this.body = body;
			this.headers = headers;

			// build an id for this request
			int temp = method.hashCode();
			if (url != null) temp += url.hashCode();
			if (query != null) temp += query.hashCode();
			if (body != null) temp += body.hashCode();
			if (headers != null) temp += headers.hashCode();

			connectionId = temp;
		}

		/**
		 * Returns a task compatible with a Task Schedular
		 *
		 * @return a task representing this request
		 */
		public final Single toTask()
		{
			// Single.fromCallable defers the work: nothing runs until the Single is subscribed,
			// and the callable is invoked on each subscription.
			return Single.fromCallable(new RequestCallable(this));
		}

		@Override
		public final String toString() {
			return "Request{" +
					"method='" + method + '\'' +
					", url='" + url + '\'' +
					", query=" + query +
					", body='" + body + '\'' +
					", headers=" + headers +
					", connectionId=" + connectionId +
					'}';
		}
	}

	/**
	 * appendClientUidd may extend the query list in place. Every exception is caught and
	 * discarded, so a failed call returns code 400 and an empty body.
	 */
	public static Response execute(final String url, final String method, final String body, final HashMap<String, String> headers, List<NameValuePair> query)
	{
		final Response response = new Response();
		String responseStr = "";
		String responseCodeStr = Integer.toString(HttpURLConnection.HTTP_BAD_REQUEST);

		// read and write should only be true for POST PUT and PATCH
		final boolean readAndWrite = "POST".equals(method) || "PUT".equals(method) || "PATCH".equals(method);

		HttpURLConnection con = null;
		OutputStream os = null;
		try
		{
			query = appendClientUidd(url, query);

			final String queryString = buildQuery(query);
			// url must not already hold a query, because buildQuery starts with "?". Example:
			// ".../items" with [page=2] becomes ".../items?page=2".
			con = openConnection(new URL(url + queryString));
			con.setConnectTimeout(30000);
			con.setReadTimeout(30000);
			con.setDoOutput(readAndWrite);
			con.setRequestMethod(method);

			// set headers on the connection
			if (headers != null)
			{
				for (final String key: headers.keySet())
				{
					con.addRequestProperty(key, headers.get(key));
				}
			}

			// The measured time covers connect, body write, status and body read. Opening the
			// connection above is not included.
			long startTime = System.currentTimeMillis();

			// connect
			con.connect();

			// write body if required. otherwise just read if required.
			if (readAndWrite && body != null && !body.isEmpty())
			{
				byte[] bodyBuffer = body.getBytes("UTF-8");

				os = con.getOutputStream();
				os.write(bodyBuffer);
			}

			// read response
			responseCodeStr = Integer.toString(con.getResponseCode());
			responseStr = PelvilorUtils.readResponseBody(con);
			response.headers.putAll(con.getHeaderFields());

			long endTime = System.currentTimeMillis();
			long diff = endTime - startTime;

			// Runs only after a response was read, so a request that threw logs nothing.
			if (AppConfig.latencyLoggingEnabled)
				logLatency(con, Integer.parseInt(responseCodeStr), diff);
		}
		catch (UnsupportedEncodingException e1)
		{
			// Each catch leaves the code text at "400" and the body empty.
			e1.toString();
		}
		catch (ProtocolException e2)
		{
			e2.toString();
		}
		catch (MalformedURLException e3)
		{
			e3.toString();
		}
		catch (IOException e4)
		{
			e4.toString();
		}
		catch (JSONException e5)
		{
			e5.toString();
		}
		catch (Exception e)
		{
			e.toString();
		}
		finally
		{
			IoUtils.closeQuietly(os);
			disconnect(con);
		}

		response.code = Integer.parseInt(responseCodeStr);
		response.body = responseStr;

		return response;
	}

	public static String[] requestRaw(final String url, final String method, final JSONObject json, final HashMap<String, String> headers)
	{
		// A null json becomes an empty body, which execute does not write. The array holds the
		// status as text, then the body.
		final String requestData = (json != null) ? json.toString() : (new String());
		final Response response = execute(url, method, requestData, withJsonContentType(json, headers), null);

		return (new String[] { Integer.toString(response.code), response.body });
	}

	/**
	 * Adds Content-Type application/json only when json is non-null and the map has none, changing
	 * the given map in place. A new map is made only when headers is null; with null json, the map
	 * comes back as given, even if it is null.
	 */
	public static HashMap<String, String> withJsonContentType(final JSONObject json, HashMap<String, String> headers)
	{
		if (json != null)
		{
			if (headers == null)
				headers = new HashMap<>();
			if (!headers.containsKey("Content-Type"))
				headers.put("Content-Type", "application/json");
		}

		return headers;
	}

	/**
	 * Names and values are form-encoded as UTF-8, so a space becomes "+". Example: [q="a b",
	 * n="1"] gives "?q=a+b&n=1"; an empty list gives "".
	 */
	public static String buildQuery(final List<NameValuePair> query) throws	UnsupportedEncodingException
	{
		if (query == null)
			return "";

		final StringBuilder queryBuilder = new StringBuilder();
		boolean first = true;

		for (final NameValuePair item: query)
		{
			if (first)
			{
				first = false;
				queryBuilder.append("?");
			}
			else
			{
				queryBuilder.append("&");
			}

			// The separator is appended before this check, so a skipped pair still leaves its "?"
			// or "&". Example: [a=1, null, b=2] gives "?a=1&&b=2".
			if (item == null || item.getName() == null || item.getValue() == null)
				continue;

			queryBuilder.append(URLEncoder.encode(item.getName(), "UTF-8"));
			queryBuilder.append("=");
			queryBuilder.append(URLEncoder.encode(item.getValue(), "UTF-8"));
		}

		return queryBuilder.toString();
	}

	/**
	 * Adds clientUidd with the phone uid when the URL's path is listed in clientUiddPaths. The
	 * given list is changed in place; a null url returns query untouched.
	 */
	public static List<NameValuePair> appendClientUidd(final String url, List<NameValuePair> query)
	{
		if (url != null)
		{
			final Uri uri = Uri.parse(url);

			if (clientUiddPaths.contains(uri.getPath()))
			{
				if (query == null)
					query = new ArrayList<>();

				query.add(new BasicNameValuePair("clientUidd", PelvilorUtils.getPhoneUid()));
			}
		}

		return query;
	}

	/**
	 * Any protocol other than http or https throws. Every connection returned is therefore
	 * registered in connections and should later be passed to disconnect.
	 */
	public static HttpURLConnection openConnection(URL url) throws Exception
	{
		final String protocol = url.getProtocol();
		final boolean isHttps = "https".equals(protocol);

		final HttpURLConnection connection;
		if ("http".equals(protocol))
		{
			connection = (HttpURLConnection) url.openConnection();
			connections.put(connection.hashCode(), connection);

			return connection;
		}
		else if (isHttps)
		{
			// The cast requires an https URL to give an HttpsURLConnection; callers still use it
			// as an HttpURLConnection.
			connection = (HttpsURLConnection) url.openConnection();
			connections.put(connection.hashCode(), connection);

			return connection;
		}
		else
		{
			throw new Exception("Unsupported protocol");
		}
	}

	public static void logLatency(HttpURLConnection con, int responseCode, long diff)
	{
		String url = con.getURL().toString();

		List<String> pathSegments = Uri.parse(url).getPathSegments();
		if (pathSegments.size() > 0)
		{
			String endpoint = "/" + pathSegments.get(0);
			if (!latencyLogPaths.contains(endpoint))
				return;

			try
			{
				JSONObject latencyObj = new JSONObject();

				// request info
				if (con.getURL() != null)
				{
					latencyObj.put("host", con.getURL().getHost());
					latencyObj.put("path", con.getURL().getPath());
					// Token and password parameters are dropped first. A URL with no query makes
					// getQuery return null and sanitizeQuery throw; the outer catch then ends the
					// call with no event queued.
					latencyObj.put("queryString", sanitizeQuery(con.getURL().getQuery()));
				}

				// response info
				latencyObj.put("xResponseTime", con.getHeaderField("X-Response-Time"));
				latencyObj.put("responseCode", responseCode);

				// connection info
				ConnectivityManager connManager = (ConnectivityManager) PelvilorApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
				boolean isConnected = (activeNetwork != null);
				// Any active network that is not mobile is reported as "wifi"; no active network
				// gives "none".
				String type = isConnected ? (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE ? "cellular" : "wifi") : "none";

				latencyObj.put("connectionType", type);
				latencyObj.put("latencyMs", diff);

				// add event to queue
				JSONObject event = MetadataQueue.instance.eventBuilder.makeEvent("latency");
				// If the value cannot be attached, the event is still queued without it.
				try
				{
					event.put("value", latencyObj);
				}
				catch (JSONException e)
				{
					e.getMessage();
				}
				MetadataQueue.instance.addEvent(event, true);
			}
			catch (Exception e)
			{
				e.getMessage();
			}
		}
	}

	// drops token and password parameters from a query string
	public static String sanitizeQuery(String query)
	{
		// A parameter is dropped if "token=" or "password=" appears anywhere in it,
		// case-sensitively, so "authtoken=x" goes too. Example: "a=1&token=x&b=2" gives "a=1&b=2".
		String[] params = query.split("&");
		StringBuilder sb = new StringBuilder();
		for (String param : params)
		{
			if (!param.contains("token=") && !param.contains("password="))
				sb.append("&").append(param);
		}

		// Every kept parameter was prefixed with "&"; only the first one's needs removing.
		if (sb.length() > 0)
			sb.deleteCharAt(0);

		return sb.toString();
	}

	/**
	 * Unlike the other methods here, exceptions reach the caller. Returns true only when the
	 * response body parses as JSON with a "result" key.
	 */
	public static boolean uploadThumbnail(File file, JSONObject body) throws Exception
	{
		JSONObject result = new JSONObject();
		DataOutputStream dos = null;
		HttpURLConnection conn = null;
		try {

			String[] parts = file.getName().split("\\.");
			// The second dot-separated part of the name picks the endpoint: "frame.stl" goes to
			// "/still" and "frame.tmb" goes to "/thumb". A name with no dot throws. Any other
			// extension leaves endPoint null, giving "null?uid=…", which fails to parse as a URL.
			String endPoint = parts[1].equals("stl") ? AccountManager.instance.authenticatorUrl+"/still" : parts[1].equals("tmb") ? AccountManager.instance.authenticatorUrl+"/thumb" : null ;
			endPoint = endPoint + "?uid=" + PelvilorUtils.getPhoneUid();
			URL url = new URL(endPoint);
			url.toString();

			conn = HttpUtil.openConnection(url);

			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type","multipart/form-data;boundary="+ "*****");
			conn.setDoOutput(true);

			dos = new DataOutputStream(conn.getOutputStream());
			// The body is the file's raw bytes, then the JSON text, a CRLF and the closing
			// delimiter.
			byte[] dataBuffer = MetadataQueue.instance.readFileBytes(file.getPath());
			dos.write(dataBuffer);
			dos.write(body.toString().getBytes("UTF-8"));
			dos.write("\r\n".getBytes());
			dos.write(("--" + "*****" + "--" + "\r\n").getBytes());
			dos.flush();
			dos.close();

			conn.connect();
			// A body that is not JSON makes this constructor throw, and that exception is
			// rethrown.
			result = new JSONObject(PelvilorUtils.readResponseBody(conn));
		}catch (Exception e)
		{
			// The exception propagates after the finally block has closed the stream and
			// disconnected.
			throw e;
		}finally {
			IoUtils.closeQuietly(dos);
			disconnect(conn);
		}

		if(result.has("result"))
		{
			return true;
		}
		return false ;
	}
}
