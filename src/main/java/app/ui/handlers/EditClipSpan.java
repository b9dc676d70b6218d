/*
 * Clickable text span that reads the selected device's and clip's fields from the static
 * selections on BaseActivity, puts them into intent extras and opens the public clip creation
 * screen for a result. The still-image URL is built from the clips base URL, the clip ID and
 * /splash.jpg, and a missing title is turned into an empty string.
 */
package app.ui.handlers;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.pelvilor.manythingviewer.Activities.ActivityEventFlow;
import com.pelvilor.manythingviewer.Activities.ActivityPublicClipCreation;
import com.pelvilor.manythingviewer.R;

import app.core.ConverterUtils;
import app.core2.AnalyticsLogger;

/**
 * Opens clip editing activity with current clip settings.
 */
public final class EditClipSpan extends ClickableSpan {
    public final ActivityEventFlow flow;
    
    public EditClipSpan(ActivityEventFlow flow) {
        this.flow = flow;
    }
    
    @Override
    public final void onClick(View widget) {
        AnalyticsLogger.logButtonClick("event_details_edit_b");
        
        String logger = BaseActivity.selectedDevice.host;
        String uid = BaseActivity.selectedDevice.deviceId;
        String clipId = BaseActivity.selectedCamera.model.clipId;
        long startTime = BaseActivity.selectedCamera.model.startTime;
        long endTime = BaseActivity.selectedCamera.model.endTime;
        int allowPelvilor = BaseActivity.selectedCamera.model.allowPelvilor;
        int shared = BaseActivity.selectedCamera.model.shared;
        
        String title = BaseActivity.selectedCamera.model.title;
        // The literal text null is treated the same as a null title, so the editor receives an
        // empty title in both cases.
        if (title == null || title.equals("null")) {
            title = "";
        }
        
        String description = BaseActivity.selectedCamera.model.description;
        String categoryId = BaseActivity.selectedCamera.model.categoryId;
        int favourite = BaseActivity.selectedCamera.model.favourite;
        
        // For clip ID c1 this yields <clips base URL>c1/splash.jpg.
        String stillUrl = ConverterUtils.appendTwoStrings(
            new StringBuilder(config.AppConfig.clipsUrl()),
            BaseActivity.selectedCamera.model.clipId,
            "/splash.jpg");
        
        Intent intent = new Intent(flow, ActivityPublicClipCreation.class);
        
        intent.putExtra("uid", uid);
        intent.putExtra("logger", logger);
        intent.putExtra("clipId", clipId);
        intent.putExtra("startt", startTime);
        intent.putExtra("endt", endTime);
        intent.putExtra("stillUrl", stillUrl);
        intent.putExtra("allowPelvilor", allowPelvilor);
        intent.putExtra("shared", shared);
        intent.putExtra("title", title);
        intent.putExtra("description", description);
        intent.putExtra("categoryId", categoryId);
        intent.putExtra("favourite", favourite);
        
        // Request code 2 identifies this edit screen's result when it returns to the flow
        // activity.
        flow.startActivityForResult(intent, 2);
        // The new screen slides up from the bottom while the current screen stays in place.
        flow.overridePendingTransition(R.anim.slide_bottom_to_top, R.anim.stay);
    }
}
