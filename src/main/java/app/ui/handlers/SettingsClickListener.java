package app.ui.handlers;

import android.content.Intent;
import android.view.View;

import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;
import com.pelvilor.manythingviewer.Activities.ActivitySettingsNew;

/**
 * The settings cog of the device screen: opens the selected device's settings (menu screen 0), as
 * the cog of the device list does.
 */
public final class SettingsClickListener implements View.OnClickListener {
    public final ActivityCoverFlowStream stream;

    public SettingsClickListener(ActivityCoverFlowStream stream) {
        this.stream = stream;
    }

    @Override
    public void onClick(View v) {
        stream.startActivity(new Intent(stream, ActivitySettingsNew.class).putExtra("menuScreen", 0));
    }
}
