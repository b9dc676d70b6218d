/*
 * Builds an authenticated POST request that links the current account's uid to an adapter id,
 * using the account held by the base request class.
 */
package app.links;

import java.util.HashMap;

import app.core2.AccountManager;
import app.core2.HttpUtil;
import app.api.BaseRequest;

public final class LinkRequestFactory extends BaseRequest {

    public LinkRequestFactory(AccountManager accountManager) {
        super(accountManager);
    }

    public HttpUtil.Request buildLinkRequest(String id, String apiBase) {
        String str = "%s/adapter/%s/link/%s";

        Object[] args = new Object[3];
        args[0] = apiBase;
        args[1] = id;
        args[2] = account.uid;

        // For apiBase "base", id "42" and uid "7", the URL is "base/adapter/42/link/7".
        final String url = String.format(str, args);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "PelvilorToken " + account.authToken);
        headers.put("api-version", "2.0.0");

        return new HttpUtil.Request("POST", url, null, headers, null);
    }
}
