/*
 * Contract shared by the talkback recorders: set a listener, start, stop, and read the recorded
 * file.
 */
package app.live;

import app.ui.handlers.TalkbackRecordingListener;

public interface TalkbackSession {

	void setListener(TalkbackRecordingListener listener);

	void start3();

	void stop();

	RecordingInfo getRecordingInfo();
}
