// Stand-in for Visual Studio App Center Analytics (com.microsoft.appcenter.analytics.Analytics): the analytics
// service named to AppCenter.start. It sends nothing.
package com.microsoft.appcenter.analytics;

public final class Analytics {
    private Analytics() {
    }
}
