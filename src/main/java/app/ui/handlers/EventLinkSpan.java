/*
 * Opens the clip editing screen when this text span is clicked. It logs the click and reads the
 * selected device and clip from BaseActivity's static selection. It then starts
 * ActivityPublicClipCreation with those values as extras and request code 1, sliding it up from
 * the bottom.
 */
package app.ui.handlers;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.pelvilor.manythingviewer.Activities.ActivityPublicClipCreation;
import com.pelvilor.manythingviewer.Activities.ActivityPublicClipFlow;
import com.pelvilor.manythingviewer.R;

import app.core2.AnalyticsLogger;

public final class EventLinkSpan extends ClickableSpan{

    public final ActivityPublicClipFlow flow;

    public EventLinkSpan(ActivityPublicClipFlow flow){
        this.flow = flow;
    }

    @Override
    public final void onClick(View widget) {
        AnalyticsLogger.logButtonClick("clip_details_edit_b");

        // The static selection must be set before the click; host and deviceId come from the
        // device, and everything else comes from the group.
        final String logger = BaseActivity.selectedDevice.host;
        final String uid = BaseActivity.selectedDevice.deviceId;
        final String clipId = BaseActivity.selectedGroup.clipId;
        final long startt = BaseActivity.selectedGroup.startTime;
        final long endt = BaseActivity.selectedGroup.endTime;
        final int allowPelvilor = BaseActivity.selectedGroup.allowPelvilor;
        final int shared = BaseActivity.selectedGroup.shared;
        String title = BaseActivity.selectedGroup.title;
        final String description = BaseActivity.selectedGroup.description;
        final String categoryId = BaseActivity.selectedGroup.categoryId;
        final int favourite = BaseActivity.selectedGroup.favourite;
        // The still URL is the clips base URL, then the clip id, then /splash.jpg; for example,
        // clip id abc gives the base URL followed by abc/splash.jpg.
        final String imageurl = config.AppConfig.clipsUrl() + BaseActivity.selectedGroup.clipId + "/splash.jpg";
        // A null title or the literal text null becomes empty, so the editor gets no placeholder
        // text.
        if(title == null || title.equals("null"))
            title = "";

        Intent intentEventCreate = new Intent(flow, ActivityPublicClipCreation.class);
        intentEventCreate.putExtra("uid", uid);
        intentEventCreate.putExtra("logger", logger);
        intentEventCreate.putExtra("clipId", clipId);
        intentEventCreate.putExtra("startt", startt);
        intentEventCreate.putExtra("endt", endt);
        intentEventCreate.putExtra("stillUrl", imageurl);
        intentEventCreate.putExtra("allowPelvilor", allowPelvilor);
        intentEventCreate.putExtra("shared", shared);
        intentEventCreate.putExtra("title", title);
        intentEventCreate.putExtra("description", description);
        intentEventCreate.putExtra("categoryId", categoryId);
        intentEventCreate.putExtra("favourite", favourite);

        // Request code 1 tells the flow activity which result comes back from the editor.
        flow.startActivityForResult(intentEventCreate, 1);
        flow.overridePendingTransition(R.anim.slide_bottom_to_top, R.anim.stay);

    }
}
