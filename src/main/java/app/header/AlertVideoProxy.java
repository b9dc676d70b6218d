package app.header;

import android.content.Context;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import app.ui.handlers.PlayerHolder;

import app.core2.AccountManager;
import fi.iki.elonen.NanoHTTPD;

import config.AppConfig;

import util.IoUtils;

public final class AlertVideoProxy extends NanoHTTPD {
	/**
	 * Cast to PlayerHolder in serve to mark a cached playlist hit on its player's event logger;
	 * null skips the marking.
	 */
	public PlaybackHost host;
	/**
	 * Read by saveStream before each chunk; once true, copies stop and their partial files are
	 * deleted.
	 */
	public boolean stopped = false;
	public final long alertId, startTime, endTime;
	public final String baseUrl, uid;
	/**
	 * Picks AppConfig.romOffset over plainOffset for the playlist start and is sent as rom=1 or
	 * rom=0.
	 */
	public final boolean fullRom;
	/**
	 * Root folder that holds one subfolder per clip, named <startTime>-<uid>.
	 */
	public final File cacheDir;

	/**
	 * Declares no methods; serve treats a non-null host as a PlayerHolder.
	 */
	public interface PlaybackHost {
	}
	
	public AlertVideoProxy(int port, String baseURL, String uid, long startTime, long endTime, boolean fullRomareyouaware, long id) throws FileNotFoundException {
		super("127.0.0.1", port);
		baseUrl = baseURL;
		this.uid = uid;
		this.startTime = startTime;
		this.endTime = endTime;
		fullRom = fullRomareyouaware;
		alertId = id;
		cacheDir = getCacheRoot();
		
		// Map 1 holds startTime against endTime. A clip seen before keeps its folder only if its
		// endTime still matches and the folder was modified within the last 12 hours
		// (1000*60*60*12 = 43,200,000 ms); otherwise clearEntry empties it.
		HashMap<String, Long> mapCache = loadCacheMap(1);
		if(mapCache.containsKey(Long.toString(startTime))) {
			// getStreamDir creates the folder when it is absent, so a missing folder gets a fresh
			// modification time and is not counted as stale here.
			File stream = new File(getStreamDir());
			boolean inaccurate = false;
			System.currentTimeMillis();
			stream.lastModified();
			if (System.currentTimeMillis() - stream.lastModified() > 1000*60*60*12) {
				stream.lastModified();
				inaccurate = true;
			}
			// The stored Long is unboxed for the comparison; an endTime of 5000 against a stored
			// 4000 means the cached files are dropped.
			if(mapCache.get(Long.toString(startTime)) == endTime && !inaccurate) {
				
			}else {
				clearEntry();
			}
		}
		// Written after the check so the next construction compares against this endTime.
		mapCache.put(Long.toString(startTime), endTime);
		saveCacheMap(1, mapCache);
		// Map 0 records now as the clip's last use, which trimCache uses to pick what to evict.
		HashMap<String, Long> map = loadCacheMap(0);
		if(map.containsKey(Long.toString(startTime))) {
			map.remove(Long.toString(startTime));
			map.put(Long.toString(startTime), System.currentTimeMillis());
		}else {
			map.put(Long.toString(startTime), System.currentTimeMillis());
		}
		saveCacheMap(0, map);
		try {
			// A FileNotFoundException from trimming is swallowed so construction still completes.
			trimCache();
		} catch (FileNotFoundException e) {
			e.toString();
		}
	}
	
	/**
	 * This keeps at most 20 streams by evicting the entry with the smallest last-use time. The
	 * folders for the evicted key's startTime are deleted. If two entries
	 * share the oldest time, the last one found wins.
	 */
	public final void trimCache() throws FileNotFoundException {
		HashMap<String, Long> map = loadCacheMap(0);
		// For example, with 21 entries where key 5000 has the smallest time, key 5000 is removed
		// and every folder named 5000-<any uid> is deleted, leaving 20.
		while(map.size() > 20) {
			map = loadCacheMap(0);
			long[] chronologicalSort = new long[map.size()];
			Iterator<String> it = map.keySet().iterator();
			int i = 0;
			while(it.hasNext()) {
				chronologicalSort[i] = map.get(it.next());
				i++;
			}
			// Sorting puts the smallest last-use time at index 0.
			Arrays.sort(chronologicalSort);
			//Take first value, thats the lowest i.e. the oldest
			long cmp = chronologicalSort[0];
			String oldest = "";
			for(String key : map.keySet()) {
				if(map.get(key) == cmp) {
					oldest = key;
				}
			}
			map.remove(oldest);
			// Matching on the startTime prefix removes the folders of every uid stored under that
			// startTime; files go first because File.delete removes only empty directories.
			for(File streamDir : cacheDir.listFiles()) {
				if(streamDir.isDirectory() && streamDir.getName().startsWith(oldest + "-")) {
					for(File file : streamDir.listFiles()) {
						file.delete();
					}
					streamDir.delete();
				}
			}
			// Saved on each pass so the reload at the top of the loop sees the removal.
			saveCacheMap(0, map);
		}
	}

	/**
	 * Decodes the preference string written by saveCacheMap, shaped key:value*key:value*; for
	 * example 170:5*180:9* gives {170=5, 180=9}, since String.split drops the trailing empty
	 * piece. Selector 0 reads cachedmap (last-use times), 1 reads cachedtimemap (end times); any
	 * other selector, or a missing preference, gives an empty map.
	 */
	public static HashMap<String, Long> loadCacheMap(int value) {
		HashMap<String, Long> map = new HashMap<String, Long>();
		if(value == 0) {
			String alertCache = AccountManager.instance.prefs.getString("cachedmap", "");
			if(!alertCache.equals("")) {
				String[] keyValue = alertCache.split("\\*");
				for(String keyVal : keyValue) {
					String[] split = keyVal.split("\\:");
					map.put(split[0], Long.parseLong(split[1]));
				}
			}
		}else if(value == 1) {
			String alertCache = AccountManager.instance.prefs.getString("cachedtimemap", "");
			if(!alertCache.equals("")) {
				String[] keyValue = alertCache.split("\\*");
				for(String keyVal : keyValue) {
					String[] split = keyVal.split("\\:");
					map.put(split[0], Long.parseLong(split[1]));
				}
			}
		}
		return map;
	}
	
	/**
	 * Encodes each entry as key:value followed by * and commits it under the preference chosen as
	 * in loadCacheMap. An empty map writes nothing, so the stored string keeps its earlier
	 * contents.
	 */
	public static void saveCacheMap(int value, HashMap<String, Long> map) {
		if(map.size() > 0) {
			String mapStringEncode = "";
			for(String key : map.keySet()) {
				mapStringEncode += key + ":" + map.get(key) + "*";
			}
			if(value == 0) {
				AccountManager.instance.prefsEditor.putString("cachedmap", mapStringEncode);
				AccountManager.instance.prefsEditor.commit();
			}else if(value == 1) {
				AccountManager.instance.prefsEditor.putString("cachedtimemap", mapStringEncode);
				AccountManager.instance.prefsEditor.commit();
			}
		}
	}
	
	public final void clearEntry() throws FileNotFoundException {
		//Should be called if we come back to app and the time map doesnt match end time
		HashMap<String, Long> map = loadCacheMap(0);
		map.remove(Long.toString(startTime));
		// getStreamDir creates the folder if needed, so the exists check normally passes and the
		// folder is emptied, then removed.
		File streamDir = new File(getStreamDir());
		if(streamDir.exists()) {
			for(File file : streamDir.listFiles()) {
				file.delete();
			}
			streamDir.delete();
		}
		saveCacheMap(0, map);
	}
	
	/**
	 * Resolves a manythingvideos folder inside the app's private manyevents directory and creates
	 * it on first use; if it neither exists nor can be made, FileNotFoundException is thrown.
	 */
	public static File getCacheRoot() throws FileNotFoundException {
		File mediaStorageDir = new File(PelvilorApplication.appContext.getDir(
				"manyevents", Context.MODE_PRIVATE) + "/manythingvideos");
		if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
			throw new FileNotFoundException("Couldn't find alert folders");
		} else {
			return mediaStorageDir;
		}
	}
	
	/**
	 * Builds <cacheRoot>/<startTime>-<uid> and creates it on demand, so every caller that asks for
	 * the path also makes the folder.
	 */
	public final String getStreamDir() throws FileNotFoundException {
		File mediaStorageDir = new File(cacheDir.getPath() + "/" +
				Long.toString(startTime) + "-" + uid);
		if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
			throw new FileNotFoundException("Couldn't create directories.");
		} else {
			return mediaStorageDir.getPath();
		}
	}

	/**
	 * A FileNotFoundException here, thrown when the file has not been saved yet, is what makes
	 * serve download it.
	 */
	public final FileInputStream openCachedFile(String fileName) throws FileNotFoundException {
		final String cachedFile = new File(getStreamDir() + "/" + fileName).getPath();
		return new FileInputStream(cachedFile);
	}
	
	@Override
	public final Response serve(IHTTPSession request) {
		// Each request waits, polling once a second, until the account token is valid; an
		// interrupt is swallowed and the wait goes on.
		while(!AccountManager.instance.isTokenValid()) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.getMessage();
			}
		}
		Response resp = null;
		String uri = request.getUri();
		// The text after the last dot picks the branch: m3u8 for the playlist; ts, m4s or mp4 for
		// segments. Anything else gets a null response.
		String[] m3u8test = uri.split("\\.");
		String extTest = m3u8test[m3u8test.length-1];
		boolean m3u8 = extTest.equals("m3u8");
		String access_token = AccountManager.instance.authToken;
		HttpURLConnection conn = null;
		if (m3u8) {
			try {
				FileInputStream cached = null;
				long offset = 0;
				if(fullRom) {
					offset = AppConfig.romOffset;
				}else {
					offset = AppConfig.plainOffset;
				}
				// The playlist file name and query use startTime shifted back by the offset; for
				// example, startTime 1,000,000 with an offset of 5,000 gives 995000.m3u8.
				long newStart = startTime - offset;
				try {
					cached = openCachedFile(Long.toString(newStart) + ".m3u8");
					if(host != null) {
						if(((PlayerHolder) host).player.viewEventLogger != null) {
							((PlayerHolder) host).player.viewEventLogger.mark("m3u8");
						}
					}
				} catch (IOException e) {
					IoUtils.closeQuietly(cached);
					cached = null;
				}
				if (cached != null) {
					resp = newChunkedResponse(Response.Status.OK, "application/x-mpegURL", cached);
				} else {
					// When the playlist is not cached, it is fetched in fmp4 format, written into
					// the clip folder and then served from that saved copy, so later requests read
					// it locally.
					String tmpUrlString = baseUrl + "/alerturl.m3u8?uid="+uid+"&startt=" + newStart + "&endt=" + endTime + "&rom="+ (fullRom ? 1 : 0) + "&id=" + this.alertId+"&buildmp4=0&format=fmp4";
					URL tmp;
					tmp = new URL(tmpUrlString);
					conn = (HttpURLConnection) tmp
							.openConnection();
					conn.setDoOutput(false);
					conn.addRequestProperty("x-token", access_token);
					conn.connect();
					saveStream(conn.getInputStream(), Long.toString(newStart ) + ".m3u8");
					// If saveStream was stopped or failed, the file is gone, openCachedFile throws
					// and the response stays null.
					resp = newChunkedResponse(Response.Status.OK, "application/x-mpegURL", openCachedFile(Long.toString(newStart ) + ".m3u8"));
				}

			} catch (IOException e) {
				e.getMessage();
			} finally {
				if (conn != null)
					conn.disconnect();
			}
		} else if (m3u8test[m3u8test.length - 1].equals("ts") || m3u8test[m3u8test.length - 1].equals("m4s") || m3u8test[m3u8test.length - 1].equals("mp4")) {

			try {
				// Segments keep the requested path on baseUrl. For uri /seg/a12.m4s the request
				// goes to baseUrl/seg/a12.m4s?uid=<uid>, and the cache name is a12.m4s: the last
				// path piece with its query cut off.
				String tmpUrlString = baseUrl + uri + "?uid=" + uid;
				FileInputStream fout = null;
				String[] tmpSplit = tmpUrlString.split("\\/");
				String fileName = tmpSplit[tmpSplit.length-1];
				String[] tmpSplit2 = fileName.split("\\?");
				fileName = tmpSplit2[0];
				try {
					fout = openCachedFile(fileName);
				} catch (IOException e) {
					fout = null;
				}
				if (fout != null) {
					// Every segment type is served as video/MP2T.
					resp = newChunkedResponse(Response.Status.OK, "video/MP2T", fout);
				} else {
					conn = (HttpURLConnection) new URL(tmpUrlString)
					.openConnection();
					conn.setDoOutput(false);

					conn.addRequestProperty("x-token", access_token);
					conn.connect();
					saveStream(conn.getInputStream(), fileName);
					resp = newChunkedResponse(Response.Status.OK, "video/MP2T", openCachedFile(fileName));
				}
			} catch (IOException e) {
				e.getMessage();
			} finally {
				if (conn != null)
					conn.disconnect();
			}
		}
		// Null when the extension is unknown or any download or file step threw.
		return resp;
	}

	/**
	 * Writes inputStream into the clip folder under fileName, 4096 bytes at a time. Read and write
	 * errors are recorded in failed rather than thrown; only getStreamDir's FileNotFoundException
	 * reaches the caller.
	 */
	public final void saveStream(InputStream inputStream, String fileName) throws FileNotFoundException {
		BufferedOutputStream output = null;
		final byte[] buffer = new byte[4096];
		int n = 0;
		String file = getStreamDir();
		String finalFilePath = null;
		boolean failed = false;
		try {
			if (!file.equals("")) {
				finalFilePath = file + "/" + fileName;
				output = new BufferedOutputStream(new FileOutputStream(
						finalFilePath));
				// Copying stops at end of stream or when shutdown sets stopped. A stopped or
				// failed copy deletes its partial file in finally.
				while ((n = inputStream.read(buffer)) != -1 && stopped != true) {
					output.write(buffer, 0, n);
				}
			}
		} catch (Exception e) {
			e.toString();
			failed = true;
		} finally {
			// Both streams are closed in every case, including the network input that serve passes
			// in.
			IoUtils.closeQuietly(inputStream);
			IoUtils.closeQuietly(output);
			if (finalFilePath != null && (stopped != false || failed)) {
				try {
					// If we didn't save the stream completely, delete this file.
					File f = new File(finalFilePath);
					if (f != null && f.exists()) {
						f.delete();
					}
				} catch (Exception e) {
					e.toString();
				}
			}
		}
	}

	public final void shutdown() {
		// Set before stop so downloads still copying on request threads end at their next chunk
		// and delete their partial files.
		stopped = true;
		// Closes the server socket and every client socket, then waits for the server thread.
		stop();
	}
}
