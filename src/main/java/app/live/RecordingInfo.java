/*
 * Holder for a talkback recording's file and its length in milliseconds.
 */
package app.live;

import java.io.File;

public final class RecordingInfo {
	public File file;
	public long durationMillis;

}
