/*
 * Lists the selected device's camera tags (its motionZones) in a RecyclerView. A header plus
 * button opens a tag-name dialog for full accounts and shows a demo message for others. When the
 * device hasSpeaker, a swipe helper adds Delete and Edit buttons to rows, and the list shows a
 * create hint. showTagEditor picks the dialog title from the index and passes a TagEditCallback.
 * uploadTagChanges sends the device's tags to the server on the io scheduler and keeps the
 * subscription in the activity's disposables. A touch listener keeps at most one row drawn as
 * pressed, tracked in selectedView.
 */
package com.pelvilor.manythingviewer.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.clip.TagListAdapter;
import app.core2.AccountManager;
import app.core2.CameraDevice;
import app.core2.SwipeActionHelper;
import app.header.HeaderBar;
import app.pelvilor.util.PelvilorUtils;
import app.ui.handlers.BaseActivity;
import handlers.TagEditCallback;

import com.pelvilor.manythingviewer.Activities.InstallerManager.RecyclerTouchListener;
import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import config.AppConfig;
import app.api.BaseRequest;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import account.Account;

/**
 * Activity to work on camera tags
 */

public class ActivityCameraTags extends ActivityPelvilorActivity {

    /**
     * The plus button passes this index to showTagEditor. Because only an index above 0 counts as
     * an edit, 0 gives the new-tag title.
     */
    public static final int initialIndex = 0;

    public RecyclerView tagList;

    public View selectedView;
    public TagListAdapter tagAdapter;

    public final HeaderBar.RightListener addClickListener = new HeaderBar.RightListener() {
        @Override
        public void onRightClick() {
            // The account object is cast to Account, so getAccount must return that type. Accounts
            // that are not full get the demo message instead of the editor.
            if (((Account) AppConfig.getAccount()).isFullAccount()) {
                showTagEditor(ActivityCameraTags.this, initialIndex);
            } else {
                PelvilorUtils.showDemoAccountMessage(ActivityCameraTags.this);
            }
        }
    };

    @Override
    public final void onBackPressed() {
        // Back does not pop the stack. It starts a new ActivityCoverFlowStream with a left/right
        // slide transition and finishes this screen.
        Intent intent = new Intent(this, ActivityCoverFlowStream.class);// New activity

        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_subscriber);

        HeaderBar headerBar = new HeaderBar((RelativeLayout) findViewById(R.id.header), this);
        headerBar.setCenterTextVisibility(View.VISIBLE);
        headerBar.setRightImageVisibility(View.VISIBLE);
        // The plus button's holder visibility is also passed the device's hasSpeaker flag through
        // CameraDevice.setViewVisible.
        CameraDevice.setViewVisible(View.VISIBLE, headerBar.rightButtonHolder, BaseActivity.selectedDevice.hasSpeaker);
        headerBar.setRightImageResource(R.drawable.plus_icon_white);
        headerBar.rightListener = addClickListener;
        String title = PelvilorUtils.getTranslatedString(getBaseContext(), R.string.camera_tags);
        headerBar.centerText.setText(title);

        tagList = findViewById(R.id.subscribersRecyclerView);

        tagList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        tagList.setLayoutManager(llm);

        // The swipe helper is built only for devices with hasSpeaker. It gets the tag list in its
        // constructor and is not kept in a field.
        if (BaseActivity.selectedDevice.hasSpeaker) {
            new CameraTagsHolder(this, tagList) {
                @Override
                public void createButtons(ArrayList buffer) {
                    // Buttons are added in order: Delete in red first, then Edit in blue. Each
                    // listener receives the holder.
                    buffer.add(new SwipeButton(PelvilorUtils.getTranslatedString(ActivityCameraTags.this.getBaseContext(), R.string.delete), Color.parseColor("#FF3C30"), new CameraTagDeleteListener(this)));
                    buffer.add(new SwipeButton(PelvilorUtils.getTranslatedString(ActivityCameraTags.this.getBaseContext(), R.string.edit), Color.parseColor("#178AF1"), new CameraTagDeleteHandler(this)));
                }

                // Both swipe state callbacks do nothing on this screen.
                @Override
                public void onSwipeIdle() {}

                @Override
                public void onSwipeActive() {}

            };
        }

        tagAdapter = new TagListAdapter();
        tagAdapter.loadTags(BaseActivity.selectedDevice.motionZones);
        // The create hint follows the same hasSpeaker flag that controls the swipe buttons.
        tagAdapter.showCreateHint = BaseActivity.selectedDevice.hasSpeaker;

        tagList.setAdapter(tagAdapter);

        tagList.addOnItemTouchListener(new RecyclerTouchListener(getBaseContext(), tagList, new RecyclerTouchListener.ItemClickListener() {
            @Override
            public void onItemTouchDown(View view) {
                // Unpresses the previously tracked row before pressing the new one, so two rows
                // never show as pressed at once.
                if (selectedView != null) {
                    selectedView.setPressed(false);
                }

                view.setPressed(true);
                selectedView = view;
            }

            @Override
            public void onItemTouchUp(View view) {
                // Touch-up clears both the tracked row and the given row, then resets selectedView
                // to null.
                if (selectedView != null) {
                    selectedView.setPressed(false);
                }

                view.setPressed(false);
                selectedView = null;
            }

            @Override
            public void onItemClick(View view, int position) {
                view.setPressed(true);
            }

            @Override
            public void onItemLongPress(View view, int position) {
                view.setPressed(true);
            }
        }));

    }

    /**
     * create name editor dialog
     *
     * @param tags activity showing the dialog
     * @param index index of tag to edit
     */
    public static void showTagEditor(ActivityCameraTags tags, int index) {
        String button;

        // Only a positive index gets the edit title. For example, initialIndex 0 from the plus
        // button gets new_camera_tag, and a negative index would too.
        if (index > 0) {
            button = PelvilorUtils.getTranslatedString(tags, R.string.edit_camera_tag);
        }
        else {
            button = PelvilorUtils.getTranslatedString(tags, R.string.new_camera_tag);
        }

        tags.showDialog(button, PelvilorUtils.getTranslatedString(tags, R.string.enter_tag_name), 30, new TagEditCallback(tags, index));
    }

    /**
     * upload changes back to server
     */
    public static void uploadTagChanges(final ActivityCameraTags t) {

        try {
            // The payload is {"uidd":[deviceId], "changes":[{"tags":motionZones,
            // "uidd":deviceId}]}. The device id appears both in the top-level array and inside the
            // single change entry.
            JSONObject deviceObj = new JSONObject();
            deviceObj.put("tags", BaseActivity.selectedDevice.motionZones);
            deviceObj.put("uidd", BaseActivity.selectedDevice.deviceId);

            JSONArray arr = new JSONArray();
            arr.put(deviceObj);

            JSONObject apiData = new JSONObject();

            JSONArray arr2 = new JSONArray();
            arr2.put(BaseActivity.selectedDevice.deviceId);
            apiData.put("uidd", arr2);
            apiData.put("changes", arr);

            // Subscribing with no callbacks fires the request and ignores its result. Both
            // subscribe and observe use the io scheduler, so nothing runs on the UI thread.
            Single req = new BaseRequest(AccountManager.instance).setData(apiData).build();
            Disposable observer = req.subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe();

            // The subscription is stored in the activity's disposables container passed in as t.
            t.disposables.add(observer);
        }
        catch (Exception e) {
            e.getMessage();
        }
    }

    /** The tag list's swipe buttons; the delete and edit buttons reach the screen through it. */
    public abstract class CameraTagsHolder extends SwipeActionHelper {
        public final ActivityCameraTags activity = ActivityCameraTags.this;

        public CameraTagsHolder(android.content.Context context, RecyclerView recyclerView) {
            super(context, recyclerView);
        }
    }
}
