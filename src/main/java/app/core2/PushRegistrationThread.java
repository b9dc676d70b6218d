/*
 * Worker thread that registers a push id with the server: when uid and baseUrl are both non-empty
 * it POSTs the auth token, id and type to the createandroid endpoint and, on a success status,
 * saves the id locally.
 */
package app.core2;

import java.util.HashMap;

import com.pelvilor.manythingviewer.Classes.PushRegistration;
import app.pelvilor.util.PelvilorUtils;

public final class PushRegistrationThread extends Thread {
    public final PushRegistration server;
    public final String regId;
    public final String type;

    public PushRegistrationThread(PushRegistration server, String str, String str2) {
        this.server = server;
        this.regId = str;
        this.type = str2;
    }

    @Override
    public final void run() {
        PushRegistration server = this.server;
        // With a null or empty uid or base URL the thread ends without any request or save.
        if (server.uid != null && !server.uid.isEmpty() && server.baseUrl != null && !server.baseUrl.isEmpty()) {
            HashMap hashMap = new HashMap();
            hashMap.put("x-token", AccountManager.instance.authToken);
            hashMap.put("regid", this.regId);
            hashMap.put("type", this.type);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(server.baseUrl);
            stringBuilder.append("/createandroid?uid=");
            stringBuilder.append(server.uid);
            // The first element of the raw response is parsed as the numeric HTTP status.
            if (PelvilorUtils.isSuccessStatus(Integer.parseInt(HttpUtil.requestRaw(stringBuilder.toString(), "POST", null, hashMap)[0]))) {
                PushRegistration.saveRegistrationId(server.context, this.regId);
            }
        }
    }
}
