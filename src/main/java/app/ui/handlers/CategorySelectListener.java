package app.ui.handlers;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.core2.AnalyticsLogger;

import com.pelvilor.manythingviewer.Activities.ActivityPublicClipCreation;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Click listener attached to each category tile in the category list on
 * ActivityPublicClipCreation. Handles three branches:
 *   1) The user tapped the already-selected tile -> deselect it.
 *   2) The user tapped the "add" pseudo-category (last tile) -> shows the
 *      suggest-category input and lays out the UI for custom category creation.
 *   3) The user tapped a real category -> stores its id as `categoryId` on the activity.
 */
public final class CategorySelectListener implements View.OnClickListener {

    public final ActivityPublicClipCreation creationActivity;
    public final RelativeLayout layout;
    public final JSONArray categories;

    public CategorySelectListener(ActivityPublicClipCreation activity,
                                  RelativeLayout layout,
                                  JSONArray categories) {
        this.creationActivity = activity;
        this.layout = layout;
        this.categories = categories;
    }

    @Override
    public void onClick(View v) {
        AnalyticsLogger.logButtonClick("submit_clip_category_b");
        ActivityPublicClipCreation activity = creationActivity;
        // Assumes the scroll view's first child is the LinearLayout of RelativeLayout tiles; other
        // children would fail the casts.
        LinearLayout categoryLayout = (LinearLayout) activity.categoryScrollView.getChildAt(0);
        // All tiles are reset to white first, so at most one tile is highlighted after the click.
        for (int deselectCategory = 0; deselectCategory < categoryLayout.getChildCount(); deselectCategory++) {
            RelativeLayout deselectLayout = (RelativeLayout) categoryLayout.getChildAt(deselectCategory);
            deselectLayout.setBackgroundColor(Color.WHITE);
        }
        // Tapping the pending tile again deselects it only while a selection is active.
        if (v.getId() == activity.pendingIndex && activity.submitting) {
            // Deselect
            v.setBackgroundColor(Color.WHITE);
            activity.submitting = false;
            // An empty id means no category is selected.
            activity.categoryId = "";

            if (layout.getId() == activity.selectedCategoryIndex) {
                activity.suggestCategoryLayout.setVisibility(View.GONE);
                activity.divider.setVisibility(View.GONE);
            }
        } else {
            // Select
            activity.pendingIndex = v.getId();
            activity.submitting = true;
            // Highlight
            v.setBackgroundColor(PelvilorApplication.appContext
                    .getResources().getColor(R.color.pelvilor_grey));
            activity.suggestCategoryLayout.setVisibility(View.GONE);
            activity.divider.setVisibility(View.GONE);

            try {
                // For the "add" tile the index equals the array length, so this throws
                // JSONException, which is caught and leaves the previous categoryId in place.
                activity.categoryId = categories.getJSONObject(v.getId() - 1).getString("id");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Compares against the "add" tile's id, which is length + 1 as set by the populator.
            if (layout.getId() == activity.selectedCategoryIndex) {
                // + Category -> bring up suggest category entry
                activity.creatingCategory = true;
                activity.suggestCategoryLayout.setVisibility(View.VISIBLE);
                activity.divider.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams inputLayoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Moves the title input below the suggest-category entry so the two do not
                // overlap.
                inputLayoutParams.addRule(RelativeLayout.BELOW,
                        activity.suggestCategoryLayout.getId());
                activity.clipTitleInput.setLayoutParams(inputLayoutParams);
            } else {
                // EXISTING CATEGORY SELECTED
                activity.creatingCategory = false;
            }
        }
    }
}
