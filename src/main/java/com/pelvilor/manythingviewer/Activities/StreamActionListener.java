package com.pelvilor.manythingviewer.Activities;

import app.header.HeaderBar;

/**
 * Holds the stream this header right-side listener belongs to.
 */
public final class StreamActionListener implements HeaderBar.RightSideListener {

    public final ActivityCoverFlowStream stream;

    public StreamActionListener(ActivityCoverFlowStream stream) {
        this.stream = stream;
    }
}
