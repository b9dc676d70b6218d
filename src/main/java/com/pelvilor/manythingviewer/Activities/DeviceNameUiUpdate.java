/*
 * UI-thread step that closes header-bar editing and copies the typed name into the title text.
 */
package com.pelvilor.manythingviewer.Activities;

/**
 * Closes the header bar edit mode and updates the title text after a
 * device name rename completes.
 */
public final class DeviceNameUiUpdate implements Runnable {

    public final DeviceNameSaveThread saveThread;

    public DeviceNameUiUpdate(DeviceNameSaveThread saveThread) {
        this.saveThread = saveThread;
    }

    @Override
    public final void run() {
        DeviceNameSaveThread thread = this.saveThread;
        thread.listener.owner.stream.headerBar.setCenterTextEnabled(false);
        ActivityCoverFlowStream stream = thread.listener.owner.stream;
        // Reads the header text again instead of a saved copy, so the title shows whatever the box
        // holds at this moment.
        stream.titleText.setText(stream.headerBar.centerText.getText().toString());
    }
}
