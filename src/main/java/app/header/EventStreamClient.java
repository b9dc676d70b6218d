/*
 * Keeps one long-lived server-sent events connection for a set of cameras and forwards each
 * recognised event to a listener as indented JSON. StreamThread builds the realtime URL for mode
 * live or events, opens a plain or TLS socket itself, and writes a GET request carrying the camera
 * ids as uidd parameters and the account token. It then reads lines for at most five minutes.
 * EventParser turns each data: line of a known type into JSON or, for settings lines under a
 * resource flag, starts or flags SettingsTask instead. running acts as a stop flag: false while
 * reading, true to end.
 */
package app.header;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;


import app.core2.AccountManager;

import app.memory.SettingsHolder;
import app.memory.SettingsTask;

import util.IoUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventStreamClient {
	public static final int ZERO_VALUE = 0;
	/**
	 * True means the read loop should end; run clears it on entry and reads while it stays false.
	 * It is volatile so a stop from another thread is seen.
	 */
	public volatile boolean running;
	public final String host, mode;
	public final ArrayList<String> cameraIds;
	/**
	 * Must be assigned by the caller for stop to reach its socket.
	 */
	public StreamThread thread;
	/**
	 * Checked on every line; while it is null, lines are read but not parsed.
	 */
	public EventListener listener;
	public long lastTime, retryDelay;

	public interface EventListener {
		void onMessage(String data);
	}

	public static final class EventParser {
		/**
		 * Each known prefix data: {"type":"X","data":{ is replaced by {"result":{"Y":{, and one }
		 * is appended to close the added level. So data: {"type":"alert","data":{"id":5}} becomes
		 * {"result":{"alert":{"id":5}}}, returned with 2-space indentation. settings maps to
		 * settings_data; the other types keep their names. Unknown types and malformed JSON return
		 * null.
		 */
		public static String parseLine(final String line) {
			String result = null;
			if(line.startsWith("data: {\"type\":\"settings\",\"data\":{")) {
				// With this resource flag set, settings lines give no JSON. A line with MuteAudio
				// false clears stopRequested and starts a SettingsTask thread; any other settings
				// line sets stopRequested.
				boolean copy = PelvilorApplication.appContext.getResources().getBoolean(R.bool.force_crash_increase_memory_usage_enabled);
				if(copy) {

					if(line.indexOf("\"MuteAudio\":false") != -1) {
						if(SettingsHolder.appResources.getBoolean(R.bool.force_crash_increase_memory_usage_enabled)) {
							SettingsHolder.stopRequested = false;
							Thread thread = new Thread(new SettingsTask());
							thread.start();
						}
					}else {
						SettingsHolder.stopRequested = true;
					}
				}
				if(!copy) {
					JSONObject json;
					try {
						json = new JSONObject(
								line.replace("data: {\"type\":\"settings\",\"data\":{", "{\"result\":{\"settings_data\":{") + "}");
						result = json.toString(2);
					}catch(JSONException e) {
						int q = ZERO_VALUE;
					}	
				}
			}
			if(line.startsWith("data: {\"type\":\"cameratask\",\"data\":{")) {
				JSONObject json;
				try {
					json = new JSONObject(
							line.replace("data: {\"type\":\"cameratask\",\"data\":{", "{\"result\":{\"cameratask\":{") + "}");
					result = json.toString(2);
				}catch(JSONException e) {
					int t = ZERO_VALUE;
				}
			}
			if(line.startsWith("data: {\"type\":\"liveSession\",\"data\":{")) {
				JSONObject json;
				try {
					json = new JSONObject(
							line.replace("data: {\"type\":\"liveSession\",\"data\":{", "{\"result\":{\"liveSession\":{") + "}");
					result = json.toString(2);
				}catch(JSONException e) {
					int k = ZERO_VALUE;
				}
			}
			if(line.startsWith("data: {\"type\":\"alert\",\"data\":{")) {
				JSONObject json;
				try {
					json = new JSONObject(
							line.replace("data: {\"type\":\"alert\",\"data\":{", "{\"result\":{\"alert\":{") + "}");
					result = json.toString(2);
				}catch(JSONException e) {
					int v = ZERO_VALUE;
				}
			}
			if(line.startsWith("data: {\"type\":\"hdstilltaken\",\"data\":{")) {
				JSONObject json;
				try {
					json = new JSONObject(
							line.replace("data: {\"type\":\"hdstilltaken\",\"data\":{", "{\"result\":{\"hdstilltaken\":{") + "}");
					result = json.toString(2);
				}catch(JSONException e) {
					int z = ZERO_VALUE;
				}
			}
			return result;
		}
	}

	public EventStreamClient(final ArrayList<String> camIds, final String host, final String mode) {
		this.running = true;
		this.lastTime = 0;
		this.retryDelay = 1000;
		this.cameraIds = camIds;
		this.host = host;
		this.mode = mode;
	}

	/**
	 * Closing the socket makes a blocked readLine throw, so the thread leaves its loop at once;
	 * with no thread, nothing happens.
	 */
	public final synchronized void stop() {
		if (thread != null) {
			running = true;
			IoUtils.closeQuietly(thread.socket);
		}
	}

	public final class StreamThread extends Thread {
		public java.net.Socket socket = null;

		@Override
		public final void run() {
			// Cleared on entry; the read loop below runs while it stays false.
			running = false;
			String servPath = null;
			String mode = EventStreamClient.this.mode;
			// Any other mode, or a null host, leaves servPath null. It then becomes null?null, new
			// URL throws, and the catch ends the thread.
			if (host != null){
				if("live".equalsIgnoreCase(mode)) {
					servPath = host + "/cameras/realtime/live";
				}else if("events".equalsIgnoreCase(mode)) {
					servPath = host + "/cameras/realtime/settings";
				}
			}
			String data = null;
			final ArrayList<String> ids = EventStreamClient.this.cameraIds;

			if (EventStreamClient.this.host != null && ids != null) {
				if("live".equalsIgnoreCase(mode) || "events".equalsIgnoreCase(mode)) {
					StringBuilder sb = new StringBuilder();

					// For ids [a, b] this builds &uidd=a&uidd=b, and the leading & is cut to give
					// uidd=a&uidd=b; an empty list gives an empty string.
					for (final String id : ids) {
						sb.append("&");
						sb.append("uidd=" + id);
					}
					if (sb.length() > 0) { //cleanup leading "&", if any
						sb.deleteCharAt(0);
					}
					data = sb.toString();
				}
			}
			servPath = servPath + "?" + data;
			brokenLoop: {
				int q = ZERO_VALUE;
				BufferedReader in = null;
				BufferedWriter out = null;
				try {
					final URL url = new URL(servPath);
					final InetAddress addy = InetAddress.getByName(url.getHost());
					final SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
					// An https host is reached on port 443, whatever port the URL names; a plain http
					// host (AppConfig.loggerScheme) on the URL's own port.
					socket = "https".equals(url.getProtocol()) ? factory.createSocket(addy, 443) : new java.net.Socket(addy, url.getPort());
					if (socket instanceof SSLSocket) {
						final SSLSocket sslSocket = (SSLSocket) socket;
						sslSocket.startHandshake();
						// A socket from SSLSocketFactory checks the certificate chain during the
						// handshake but not the host name, so the default HTTPS verifier checks
						// the name against the session here.
						if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(url.getHost(), sslSocket.getSession())) {
							throw new SSLPeerUnverifiedException("Hostname not verified: " + url.getHost());
						}
					}
					socket.setKeepAlive(true);
					out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF8"));
					// The request line carries the full URL with its query. The same query is sent
					// again as the body, with its length in characters as Content-Length.
					out.write("GET " + servPath + " HTTP/1.1\r\n");

					out.write("Host: " + host + "\r\n");
					out.write("Content-Length: " + data.length()+ "\r\n");
					out.write("Content-Type: application/x-www-form-urlencoded\r\n");
					out.write("Connection: keep-alive\r\n") ;
					// Only the exact lowercase live, or events in any case, gets the token header.
					if("live".equals(mode) || "events".equalsIgnoreCase(mode)) {        
						out.write("Authorization: PelvilorToken "+ AccountManager.instance.authToken +"\r\n");
					}
					out.write("\r\n");
					out.write(data);
					out.flush();
					in = new BufferedReader(new InputStreamReader(socket.getInputStream()));

					final long initie = System.currentTimeMillis();

					while (!running) {
						final String line = in.readLine();

						// Blank lines separate events and are skipped; null means the server
						// closed the stream.
						if (line == null || line.isEmpty()) {
							// a closed connection ends the loop
							if (line == null) {
								running = true;
							}
						}else{
							if (EventStreamClient.this.listener != null) {
								String parsedString = EventParser.parseLine(line);
								if(parsedString != null) {
									EventListener camList = EventStreamClient.this.listener;
									camList.onMessage(parsedString);
								}
							}
						}

						// The five-minute cap (300000 ms) is checked only after a line arrives, so
						// a silent connection can stay blocked in readLine past it.
						if (System.currentTimeMillis() - initie >= 300000) {
							running = true;
						}
					}
				}catch (IOException e) {
					int k = ZERO_VALUE;
					e.toString();
					break brokenLoop;
				} finally {
					IoUtils.closeQuietly(out);
					IoUtils.closeQuietly(in);
					IoUtils.closeQuietly(socket);
					// Set on every exit path so the client reads as stopped once the thread ends.
					running = true;//if error or out of loop
				}
			}
		}
	}
}
