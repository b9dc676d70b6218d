/*
 * Lets the user submit a new public clip or edit an existing one, picking the mode by whether the
 * launching intent carries a "clipId" extra. In submit mode onCreate starts AlertUrlTask at once,
 * which asks the server at baseUrl to prepare the alert's recording and then sets alertUrlReady.
 * The header's Done button starts CreateClipTask, which waits on that flag, optionally creates a
 * new category, then requests the clip. In edit mode the same button starts EditClipTask, which
 * sends the changed title, description and category. Both tasks pass their outcome back with
 * setResult and then close the screen.
 */
package com.pelvilor.manythingviewer.Activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.pelvilor.manythingviewer.R;

import config.AppConfig;
import app.core2.AccountManager;
import app.core2.AnalyticsLogger;
import app.core2.ClipItem;
import app.core2.HttpUtil;
import app.core2.ImageLoaderHelper;
import app.ui.handlers.BaseActivity;
import app.ui.handlers.CategoryListPopulator;
import app.ui.handlers.OverlayClickListener;
import app.ui.handlers.PublicClipInfoToggleListener;
import app.header.HeaderBar;
import app.live.MetadataQueue;
import app.pelvilor.util.PelvilorUtils;

public class ActivityPublicClipCreation extends ActivityPelvilorActivity {

    public int selectedCategoryIndex;
    public String userId;
    public String baseUrl;
    public long alertId;
    public String clipId;
    public String categoryId;
    public String stillUrl;
    /**
     * When creatingCategory is true, CreateClipTask first creates a category named from
     * newCategoryInput and uses its returned id. fromRom picks which preroll constant is
     * subtracted from the start time and is sent as rom=1 or rom=0.
     */
    public boolean creatingCategory, fromRom;
    /**
     * Times are in milliseconds; AlertUrlTask divides them by 1000 to send seconds, while the clip
     * requests send milliseconds.
     */
    public long startTime, endTime;
    public String originalCategoryId, title, description;
    /**
     * 0 means submit a new clip and 1 means edit an existing one; onCreate sets only these two
     * values, and the Done listener uses them to choose the task.
     */
    public int mode;
    public int favourite;
    public ImageView eventImage;
    public TextView selectCategoryText;
    public HorizontalScrollView categoryScrollView;
    public LinearLayout categoryContainer;
    public EditText newCategoryInput, clipTitleInput, clipDescriptionInput;
    public RelativeLayout suggestCategoryLayout;
    public RelativeLayout transparentOverlay;
    public ImageView infoIcon;
    public View divider;
    public int pendingIndex = -1;
    public boolean submitting = false;
    public HeaderBar headerBar;

    public static final int NO_ERROR_CODE = 0;
    /**
     * Written by AlertUrlTask.onPostExecute on the UI thread and polled by CreateClipTask's
     * background thread. volatile makes that write visible to the polling loop, which could
     * otherwise keep reading a stale false.
     */
    public volatile boolean alertUrlReady = false;
    public boolean initialised = false;

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed has handled the press, so the cancel is logged even
        // though the screen is already closing.
        AnalyticsLogger.logButtonClick("submit_clip_cancel_b");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Indexes 0, 1 and 2 supply the fonts for the Done text, the category label and the page
        // title.
        final Typeface headerFont = PelvilorUtils.getTypefaceByIndex(0);
        final Typeface bodyFont = PelvilorUtils.getTypefaceByIndex(1);
        final Typeface centerFont = PelvilorUtils.getTypefaceByIndex(2);


        // When lockPortraitOrientation returns true, setup stops right after super.onCreate, so no
        // layout is set and none of the views or fields below are filled.
        boolean ignore = lockPortraitOrientation();
        super.onCreate(savedInstanceState);
        if (ignore) return;
        setContentView(R.layout.activity_public_clip_creation);


        headerBar = new HeaderBar((RelativeLayout) findViewById(R.id.header), this);
        headerBar.setCenterTextVisibility(View.VISIBLE);
        // Each use of the header's side texts is guarded because HeaderBar may leave them null.
        if (headerBar.rightSideViewText != null) {
            headerBar.rightSideViewText.setTypeface(headerFont);
        }
        String cancelText = PelvilorUtils.getTranslatedString(this, R.string.cancel);
        if (headerBar.leftSideViewText != null) {
            headerBar.leftSideViewText.setText(cancelText);
        }
        String doneText = PelvilorUtils.getTranslatedString(this, R.string.done);
        if (headerBar.rightSideViewText != null) {
            headerBar.rightSideViewText.setText(doneText);
        }
        headerBar.setLeftImageVisibility(View.GONE);
        headerBar.setRightImageVisibility(View.GONE);

        if (headerBar.rightSideViewText != null) {
            headerBar.rightSideViewText.setVisibility(View.VISIBLE);
        }
        // Done handler. In mode 0 a "ui" analytics event carrying the action
        // share_screen_send_button is sent before CreateClipTask starts; mode 1 starts
        // EditClipTask. A new task is created on every tap.
        headerBar.rightListener = new HeaderBar.RightListener() {
            @Override
            public void onRightClick() {


                if(mode == 0) {
                    JSONObject event = MetadataQueue.EventBuilder.makeEvent("ui");
                    try {
                        // The action is put inside the event's nested "value" object, so that
                        // object must already exist in what makeEvent returns.
                        event.getJSONObject("value").put("action", "share_screen_send_button");
                    } catch (JSONException e) {
                        // the event is still sent without the action
                    }
                    getAnalytics().addEvent(event, true);
                    AnalyticsLogger.logButtonClick("submit_clip_done_b");

                    new CreateClipTask().execute();
                }

                if(mode == 1) {
                    AnalyticsLogger.logButtonClick("submit_clip_done_b");

                    new EditClipTask().execute();
                }


            }
        };

        final RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        final RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.mainRelativeLayout);
        selectCategoryText = (TextView) findViewById(R.id.selectCategoryText);
        categoryContainer=(LinearLayout) findViewById(R.id.categoryContainer);
        categoryScrollView = (HorizontalScrollView) findViewById(R.id.categoryScrollView);
        clipTitleInput = (EditText) findViewById(R.id.editClipTitle);
        clipDescriptionInput = (EditText) findViewById(R.id.editClipDescription);
        suggestCategoryLayout = (RelativeLayout) findViewById(R.id.suggestCategoryLayout);
        divider = findViewById(R.id.divider3);
        newCategoryInput = (EditText) findViewById(R.id.editTextNewCategory);
        infoIcon = (ImageView) findViewById(R.id.infoIcon);
        transparentOverlay = (RelativeLayout) findViewById(R.id.transparentOverlay);


        transparentOverlay.setVisibility(View.GONE);
        suggestCategoryLayout.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);

        // Single line with horizontal scrolling off makes long text wrap instead of adding
        // newlines, and the keyboard shows Done.
        newCategoryInput.setSingleLine(true);
        newCategoryInput.setHorizontallyScrolling(false);
        newCategoryInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

        clipTitleInput.setSingleLine(true);
        clipTitleInput.setHorizontallyScrolling(false);
        clipTitleInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

        clipDescriptionInput.setSingleLine(true);
        clipDescriptionInput.setHorizontallyScrolling(false);
        // On top of the single-line setting, max lines lets wrapped description text grow to at
        // most five rows.
        clipDescriptionInput.setMaxLines(5);
        clipDescriptionInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

        TextView pageTitle = headerBar.centerText;
        eventImage = (ImageView) findViewById(R.id.eventImage);

        pageTitle.setTypeface(centerFont);
        selectCategoryText.setTypeface(bodyFont);

        // Extras are expected to be present; the presence of the clipId key alone switches the
        // screen to edit mode.
        Bundle extras= getIntent().getExtras();
        if(extras.containsKey("clipId"))
        {
            mode = 1;
            AnalyticsLogger.logPageView("edit_clip_v");

            userId = extras.getString("uid");
            baseUrl = extras.getString("logger");
            clipId = extras.getString("clipId");
            startTime = extras.getLong("startt");
            endTime = extras.getLong("endt");
            stillUrl = extras.getString("stillUrl");
            int clipAlreadyCreated = extras.getInt("allowPelvilor");
            int submittedClip = extras.getInt("shared");
            title = extras.getString("title");
            description = extras.getString("description");
            originalCategoryId = extras.getString("categoryId");
            favourite = extras.getInt("favourite");


            ImageLoaderHelper.getImageLoader().displayImage(stillUrl, eventImage);
            // onCreate already runs on the UI thread, so runOnUiThread runs the populator straight
            // away and the category buttons exist before the lookup further down reads
            // categoryContainer.
            runOnUiThread(new CategoryListPopulator(ActivityPublicClipCreation.this));
            transparentOverlay.setOnClickListener(new OverlayClickListener(ActivityPublicClipCreation.this));
            infoIcon.setOnClickListener(new PublicClipInfoToggleListener(ActivityPublicClipCreation.this));

            // The page reads "Submit clip" only when clipCreated is present and false; it reads
            // "Edit clip" when clipCreated is true or absent.
            if(extras.containsKey("clipCreated")) {
                if (!extras.getBoolean("clipCreated")) {
                    pageTitle.setText(R.string.submit_clip);
                }
                else{
                    pageTitle.setText(R.string.edit_clip);
                }
            }
            else{
                pageTitle.setText(R.string.edit_clip);
            }


            // The title is filled only when it is non-empty, while the description is set as
            // received, even if null.
            if(this.title != null && !this.title.isEmpty()){
                clipTitleInput.setText(this.title);
            }
            clipDescriptionInput.setText(description);



            // The i-th entry of this list is taken to match the i-th child of categoryContainer.
            // The first entry whose "id" equals originalCategoryId has its button clicked, so the
            // button's own listener applies the selection.
            JSONArray categoryList = AccountManager.instance.emptyExtras;

            for(int i = 0; i < categoryList.length() + 1; i++) {
                try {
                    JSONObject thisCategory = categoryList.getJSONObject(i);
                    String id = thisCategory.getString("id");

                    if(id.equals(originalCategoryId)){
                        RelativeLayout buttonLayout = (RelativeLayout) categoryContainer.getChildAt(i);
                        buttonLayout.performClick();
                        // Returning ends onCreate, so the fallback click and the hiding below run
                        // only when no id matched.
                        return;
                    }
                }
                catch (JSONException e){
                    e.printStackTrace();
                }
            }

            // Fallback when no id matched: selectedCategoryIndex is treated as one-based, so a
            // value of 1 clicks the first child. The suggestion layout and divider are then hidden
            // again after that click.
            RelativeLayout buttonLayout = (RelativeLayout) categoryContainer.getChildAt(selectedCategoryIndex-1);
            buttonLayout.performClick();

            suggestCategoryLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);



        }
        else {
            mode = 0;
            AnalyticsLogger.logPageView("submit_clip_v");

            stillUrl = extras.getString("stillUrl");
            baseUrl = extras.getString("logger");
            userId = extras.getString("uid");
            // alertId is read only in submit mode and is sent to both the alert URL request and
            // the clip request.
            alertId = extras.getLong("alertId");
            startTime = extras.getLong("startt");
            endTime = extras.getLong("endt");
            fromRom = extras.getBoolean("rom");

            ImageLoaderHelper.getImageLoader().displayImage(stillUrl, eventImage);
            runOnUiThread(new CategoryListPopulator(ActivityPublicClipCreation.this));
            transparentOverlay.setOnClickListener(new OverlayClickListener(ActivityPublicClipCreation.this));
            infoIcon.setOnClickListener(new PublicClipInfoToggleListener(ActivityPublicClipCreation.this));

            pageTitle.setText(R.string.submit_clip);


            // Started before the user has filled anything in, so the server's preparation overlaps
            // with typing and CreateClipTask usually finds alertUrlReady already set.
            new AlertUrlTask().execute();



        }

    }



    @Override
    public final void onResume() {
        super.onResume();

    }

    @Override
    public final void onPause() {
        super.onPause();

    }

    @Override
    public final synchronized void onDestroy() {
        super.onDestroy();

    }

    /**
     * Asks the server to prepare the alert's recording and an MP4 of it; the response is not read,
     * because only the request having finished matters to CreateClipTask.
     */
    public final class AlertUrlTask extends AsyncTask< String, Void, String> {
        @Override
        public final String doInBackground(String... strings) {


            try {

                int romInt;

                if (fromRom) {
                    romInt = 1;
                } else {
                    romInt = 0;
                }

                long adjustedStartTime;

                if (fromRom) {
                    // The preroll is taken off in milliseconds before dividing. For example,
                    // startTime 100000 with a 10-second preroll gives (100000 - 10000) / 1000 = 90
                    // seconds.
                    adjustedStartTime = ((startTime - (AppConfig.ROM_PREROLL_SECONDS * 1000)))  / 1000; // subtract preroll time, then convert to seconds
                } else {
                    adjustedStartTime = ((startTime - (AppConfig.PREROLL_SECONDS * 1000))) / 1000;
                }

                // The end time is only converted, not shifted, so endTime 130000 becomes 130.
                long adjustedEndTime = endTime / 1000;

                String alertUrl = baseUrl + "/alerturl.m3u8"
                        + "?uid=" + userId
                        + "&startt=" + adjustedStartTime
                        + "&endt=" + adjustedEndTime
                        + "&rom=" + romInt
                        + "&id=" + alertId
                        + "&buildmp4=1"
                        + "&dontreturnMP4=1";

                HashMap<String, String> headers = new HashMap<String, String>();
                // The auth token travels here as an x-token header, whereas the clip and category
                // requests carry it as a token query parameter.
                headers.put("x-token", AccountManager.instance.authToken);

                HttpUtil.requestJsonWithHeaders(alertUrl, "GET", null, headers);

            } catch (Exception e) {
                // a failed request is ignored
            }


            // Any exception is swallowed and null is returned either way, so onPostExecute runs
            // for both success and failure.
            return null;
        }

        @Override
        public final void onPreExecute() {
        }

        @Override
        public final void onPostExecute(String note) {
            // Set even when the request failed, so CreateClipTask's wait loop always ends once
            // this task finishes.
            alertUrlReady = true;
        }
    }

    /**
     * onPreExecute reads and URL-encodes the inputs on the UI thread. doInBackground waits for
     * alertUrlReady, optionally creates the category, then creates the clip. onPostExecute records
     * the new clip and closes the screen after a delay.
     */
    public final class CreateClipTask extends AsyncTask<String, Void, String> {
        public final ActivityPublicClipCreation activity = ActivityPublicClipCreation.this;



        public String title, encodedTitle, encodedDescription, encodedCategory;
        public String description, categoryName;
        public boolean waitDialogShown = false;

        @Override
        public final String doInBackground(String... strings) {

            String token = AccountManager.instance.authToken;

            // Duration uses the unshifted times, while the sent start keeps milliseconds and has
            // the preroll removed. For example, startTime 100000 with a 10-second preroll gives
            // 90000.
            long clipDuration = endTime - startTime;

            long adjustedStartTime = startTime - (fromRom ? AppConfig.ROM_PREROLL_SECONDS : AppConfig.PREROLL_SECONDS) * 1000;


            // Polls once a second until AlertUrlTask's onPostExecute sets the flag. An interrupt
            // is printed and the loop keeps waiting.
            while (!alertUrlReady) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // create new category on server.
            if(creatingCategory) {

                // An empty new-category name ends the task with null, so onPostExecute does not
                // stack the generic error on this message unless clipId already held a value.
                if(categoryName.isEmpty()) {
                    AnalyticsLogger.logPopupView("share_no_cat_given_p");
                    showErrorDialog(0, "", PelvilorUtils.getTranslatedString(ActivityPublicClipCreation.this, R.string.enter_category));
                    return null;
                }

                String categoryUrl = baseUrl + "/createcategory?uid=" + userId +
                        "&name=" + encodedCategory + "&token=" + token;

                String clipReply = HttpUtil.requestText(categoryUrl, "GET", new String());
                try {
                    JSONObject returnedCat = new JSONObject(clipReply);

                    // The reply's "result" field is itself a JSON string, so it is parsed a second
                    // time to reach the new category's id.
                    JSONObject newcat = new JSONObject(returnedCat.getString("result"));

                    categoryId = newcat.getString("id");
                }
                catch (JSONException e){
                    // the clip is created with the previous category
                }

            }

            // Sends the shifted millisecond start, the raw end and the unshifted duration, with
            // categoryId either as selected or as just created.
            String clipUrl = baseUrl + "/createclipfromalertmp4?title=" + encodedTitle
                    + "&description=" + encodedDescription
                    + "&categoryId=" + categoryId
                    + "&uid=" + userId
                    + "&shared=1"
                    + "&allowmanything=1"
                    + "&startt=" + adjustedStartTime
                    + "&endt=" + endTime
                    + "&duration=" + clipDuration
                    + "&alertid=" + alertId + "&token=" + token;

            String clipReply = HttpUtil.requestText(clipUrl, "GET", new String());
            try {
                JSONObject clipReturn = new JSONObject(clipReply);
                // clipId is set only when the reply parses and has a "result"; onPostExecute
                // treats a non-null clipId as success.
                clipId = clipReturn.getString("result");
            }
            catch (JSONException e){
                // clipId stays unset
            }




            // Not null once the clip was asked for, so a failure can be told from a missing
            // category.
            return clipReply;
        }

        @Override
        public final void onPreExecute() {
            // The Done text is hidden while the task runs, so further taps cannot start another
            // request until onPostExecute shows it again.
            if(headerBar.rightSideViewText != null) {
                headerBar.rightSideViewText.setVisibility(View.GONE);
            }

            // The wait dialog (type 3) appears only if the alert request is still pending. The
            // flag records this so onPostExecute dismisses only a dialog it actually showed.
            if(!alertUrlReady) {
                waitDialogShown = true;
                showErrorDialog(3, "", "");
            }
            description = clipDescriptionInput.getText().toString();
            title = clipTitleInput.getText().toString();
            categoryName = newCategoryInput.getText().toString();


            try {
                // UTF-8 URL encoding keeps spaces, "&" and "=" in user text from breaking the
                // query string.
                encodedDescription = URLEncoder.encode(description, "UTF-8");
                encodedTitle = URLEncoder.encode(title, "UTF-8");
                encodedCategory = URLEncoder.encode(categoryName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void onPostExecute(String result) {

            if(headerBar.rightSideViewText != null) {
                headerBar.rightSideViewText.setVisibility(View.VISIBLE);
            }

            if (waitDialogShown){
                dismissDialog();
            }
            if (clipId != null){
                ClipItem newClip = new ClipItem(clipId, startTime, endTime, "", title, description, categoryId, 1, 0, 0, 1, 0, 0, (int) alertId, 0, 0, favourite);

                // The new clip is added to the selected device's stream list, and the list is
                // created first when the device has none.
                if (BaseActivity.selectedDevice.streams == null) {
                    // No Clips
                    BaseActivity.selectedDevice.streams = new ArrayList<ClipItem>();
                }

                BaseActivity.selectedDevice.streams.add(newClip);

                Intent returnIntent = new Intent();
                returnIntent.putExtra("publicClip", newClip);
                returnIntent.putExtra("categoryId", categoryId);
                returnIntent.putExtra("title", title);
                returnIntent.putExtra("description", description);
                setResult(RESULT_OK, returnIntent);



                // Dialog 13 is shown, and ActivityFinishRunnable is posted to run after 5000 ms,
                // giving the dialog time to be seen before the screen closes.
                showErrorDialog(13, "", "");
                ActivityFinishRunnable finisher =  new ActivityFinishRunnable(this);

                Handler handler = new Handler();
                handler.postDelayed(finisher, 5000);

            } else if (result != null) {
                showErrorDialog(0, "", PelvilorUtils.getTranslatedString(ActivityPublicClipCreation.this, R.string.error_occured_try_again));
            }
        }
    }

    /**
     * Sends the edited fields of an existing clip in a single editclip request and returns the
     * server's "result" string, or null when encoding or parsing fails.
     */
    public final class EditClipTask extends AsyncTask<String, Void, String> {


        public String  title,  description;
        public String encodedTitle = "", encodedDescription = "";


        @Override
        public final String doInBackground(String... strings) {



            // Unlike clip creation, the edit sends the times as received with no preroll, and
            // narrows the millisecond difference to an int.
            int duration = (int)(endTime - startTime);


            String token = AccountManager.instance.authToken;

            title = clipTitleInput.getText().toString();
            description = clipDescriptionInput.getText().toString();


            try {
                encodedTitle = URLEncoder.encode(title, "UTF-8");

                encodedDescription = URLEncoder.encode(description.toString(), "UTF-8");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // Returning null makes onPostExecute show the retry message and keep the editor
                // open.
                return null;
            }



            String clipUrl = baseUrl + "/editclip"
                    + "?uid=" + userId
                    + "&id=" + clipId
                    + "&title=" + encodedTitle
                    + "&description=" + encodedDescription
                    + "&categoryId=" + categoryId
                    + "&shared=1"
                    + "&allowmanything=1"
                    + "&user_favourite=" + favourite
                    + "&startt=" + startTime
                    + "&endt=" + endTime
                    + "&duration=" + duration
                    + "&token=" + token;


            HashMap<String, String> headers = new HashMap<String, String>();
            // The token is sent both in the query string and as the x-token header.
            headers.put("x-token", AccountManager.instance.authToken);
            try {
                // null tells onPostExecute that the server did not save the edit
                return new JSONObject(HttpUtil.requestJsonWithHeaders(clipUrl, "GET", null, headers)).getString("result");
            } catch (JSONException e) {
                return null;
            }
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();

            // The wait dialog is always shown here, which is why onPostExecute dismisses it
            // unconditionally.
            showErrorDialog(3, "", "");

        }

        @Override
        public final void onPostExecute(String result) {

            super.onPostExecute(result);

            dismissDialog();

            // The editor stays open with what was entered, so the edit can be saved again.
            if (result == null) {
                showErrorDialog(0, "", PelvilorUtils.getTranslatedString(ActivityPublicClipCreation.this, R.string.error_occured_try_again));
                return;
            }

            Intent returnIntent = new Intent();
            returnIntent.putExtra("categoryId", categoryId);
            returnIntent.putExtra("title", title);
            returnIntent.putExtra("description", description);
            // allowPelvilor is always returned as 1, telling the caller the edited clip is marked
            // as allowed.
            returnIntent.putExtra("allowPelvilor", 1);

            setResult(RESULT_OK, returnIntent);

            finish();

        }


    }

}
