/*
 * Editor-action listener that hands the rename to a new DeviceNameSaveThread.
 */
package com.pelvilor.manythingviewer.Activities;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Starts a background thread when the user presses Enter or Done on the
 * editable device-name text box. The thread saves the new name.
 */
public final class DeviceNameEditorListener implements TextView.OnEditorActionListener {

    public final StreamActionListener owner;

    public DeviceNameEditorListener(StreamActionListener owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Starts a save for every editor action, whatever the action id or key event. Returning
        // true tells the TextView the action was consumed.
        new DeviceNameSaveThread(this).start();
        return true;
    }
}
