/*
 * Thread that reports one view of a clip as a GET to the logger's clipview endpoint, with user id,
 * clip id and auth token; the reply is ignored.
 */
package app.clip;

import app.core2.AccountManager;
import app.core2.HttpUtil;
import app.live.AppConfig;

public final class ClipViewTask extends Thread {

    public final String clipId;
    @Override
    public final void run() {
        AppConfig config = AppConfig.INSTANCE;
        HttpUtil.requestText(config.loggerUrl + "/clipview?uid=" + config.uid + "&clipid=" + clipId + "&token=" + AccountManager.instance.authToken, "GET", new String());
    }
    public ClipViewTask(String clipId) {
        super();
        this.clipId = clipId;
    }
}
