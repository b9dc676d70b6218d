package com.pelvilor.manythingviewer.Classes;

import android.content.Context;
import android.webkit.CookieManager;

/**
 * Clears the web views' cookies, e.g. the web login's session on logout.
 */
public final class CookieHelper {

    /** Clears the cookies set for {@code url}; an empty url clears them all. */
    public static void clearCookies(Context context, String url) {
        CookieManager manager = CookieManager.getInstance();
        if (url == null || url.isEmpty()) {
            manager.removeAllCookies(null);
        } else {
            String cookies = manager.getCookie(url);
            if (cookies != null) {
                for (String cookie : cookies.split(";")) {
                    manager.setCookie(url, cookie.split("=")[0].trim() + "=; Max-Age=0");
                }
            }
        }
        manager.flush();
    }
}
