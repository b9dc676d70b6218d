/*
 * Builds the path of record.ulaw in the talkback data directory, returning null when the directory
 * lookup throws.
 */
package app.live;

import java.io.File;
import java.io.FileNotFoundException;

public final class UlawFileUtil {

	public static File ulawFile() {
		File file = null;
		try {
			file = new File(MetadataQueue.getDataDir("/talkback").
					getPath() + "/record.ulaw");
		} catch (FileNotFoundException e) {e.toString();}
		return file;
	}

	public static final int ulawFormat = 0;

	public static interface UlawSink {

	}
}
