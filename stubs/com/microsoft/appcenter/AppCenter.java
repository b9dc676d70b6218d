// Stand-in for Visual Studio App Center (com.microsoft.appcenter.AppCenter). There is no App Center to send to:
// start sets up nothing.
package com.microsoft.appcenter;

import android.app.Application;

public final class AppCenter {
    private AppCenter() {
    }

    public static synchronized void start(Application application, String appSecret, Class<?>... services) {
        // nothing to send analytics to
    }
}
