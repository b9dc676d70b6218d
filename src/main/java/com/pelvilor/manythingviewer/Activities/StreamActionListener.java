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

    /** The edit button makes the device name in the header editable; Done saves it. */
    @Override
    public final void onRightSideClick() {
        HeaderBar header = stream.headerBar;
        header.centerText.setOnEditorActionListener(new DeviceNameEditorListener(this));
        header.setCenterTextEnabled(true);
    }
}
