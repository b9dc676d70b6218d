/*
 * Shows one recorded camera event: its thumbnail, date, length and score, a playable video, share,
 * download and delete actions, public clip creation, and swipes to neighbouring events. The
 * current event and device live in the static BaseActivity.selectedCamera and selectedDevice;
 * navigateEvent replaces the event and every other method reads it. The play button calls
 * requestEventData, startPlayback serves the video through a local AlertVideoProxy that ExoPlayer
 * reads as an m3u8 stream, and stopPlayback tears both down. Each download or share start point
 * checks isDownloading, isSharingVideo and isSharingPicture before launching its task.
 */
package com.pelvilor.manythingviewer.Activities;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.daasuu.bl.ArrowDirection;
import com.daasuu.bl.BubbleLayout;
import com.daasuu.bl.BubblePopupHelper;
import com.pelvilor.manythingviewer.R;
import com.pelvilor.manythingviewer.Classes.mediaplayer.VideoPlayerAdapter;
import com.pelvilor.manythingviewer.Classes.mediaplayer.ZoomableExoPlayerView;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;

import app.callbacks.CallbackRouter;
import config.AppConfig;
import app.core2.AccountManager;
import app.core2.AnalyticsLogger;
import app.core2.CameraDevice;
import app.core2.CameraRecord;
import app.core2.ClipItem;
import app.core2.ConnectionAcceptor;
import app.core2.HighResImageLoader;
import app.core2.HttpUtil;
import app.core2.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.core2.InfoDialogFragment;
import app.core2.PerformanceTimer;
import app.core2.ThumbnailCallback;
import app.core2.UserPreferences;
import app.dispatch.CallbackAdapter;
import gestures.GestureCallback;
import gestures.ZoomTouchListener;
import app.ui.handlers.BaseActivity;
import app.ui.handlers.EditClipSpan;
import app.ui.handlers.EventFlowCompletionListener;
import app.ui.handlers.EventFlowErrorListener;
import app.ui.handlers.EventFlowPreparedListener;
import app.ui.handlers.EventImageCallback;
import app.ui.handlers.InfoPopupClickListener;
import app.ui.handlers.PlayerHolder;
import handlers.SlideAnimationStopRunnable;
import app.header.AlertVideoProxy;
import app.header.HeaderBar;
import app.header.VideoProgressBar;
import app.core.ConverterUtils;
import app.core.ShareErrorCallback;
import app.player.ZoomableImageView;
import app.ptz.PtzDispatchClickListener;
import britetor.AnalyticsEntry;
import britetor.BritetorUtils;
import app.api.BaseRequest;
import services.AppServices;
import app.device.tasks.DownloadSuccessCallback;
import app.pelvilor.util.DeleteItemRunnable;
import app.pelvilor.util.PelvilorUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Implements GestureCallback because createMediaCell sets this activity as the ZoomTouchListener's
 * gestureCallback, so the listener reports touches on contentLayout back here.
 */
public class ActivityEventFlow extends ActivityPelvilorActivity implements GestureCallback
{
    public static final int defaultFlag;

    static
    {
        defaultFlag = 0;
    }

    //A relative layout which the media cell is embedded in
    public RelativeLayout contentLayout;
    //A parent relative layout containing the mediacell and the details bar
    public RelativeLayout mainLayout;

    //Media Cell Views
    public VideoPlayerAdapter mediaPlayer;
    /**
     * These media cell views are reassigned by every createMediaCell call, so after a swipe they
     * refer to the newly created cell and not to the one sliding out.
     */
    public ImageView playButton;
    public VideoProgressBar seekBarController;
    public ProgressBar loadingProgressBar;
    public ImageView pauseButton;
    public ImageView replayButton;
    public ImageView thumbnailView;
    /**
     * Details bar inside the media cell; the landscape branch of updateEventDetails fills it, and
     * onConfigurationChanged hides it (INVISIBLE in landscape, GONE in portrait).
     */
    public RelativeLayout eventDetailsBar = null;

    /**
     * Created in onCreate before createMediaCell, which writes the zoom target and scale limits
     * into it; onConfigurationChanged resets it on every layout change.
     */
    public ZoomTouchListener zoomTouchListener;
    /**
     * Wraps the header's right-hand image and is only created in portrait, so in landscape it
     * stays null and loadHeaderThumbnail returns at once.
     */
    public HighResImageLoader thumbnailHolder;

    /**
     * Set by the pause button; the play button then re-prepares the existing player instead of
     * requesting the event data again, and createMediaCell clears it for each new cell.
     */
    public boolean isPaused = false;
    /**
     * True from onCreate or onResume until onPause.
     */
    public boolean isResumed = false;

    /**
     * Busy flags: each download and share start point checks all three and starts nothing while
     * any is set; the picture share raises isDownloading rather than isSharingPicture.
     */
    public boolean isDownloading = false;
    public boolean isSharingVideo = false;
    public boolean isSharingPicture = false;
    /**
     * Set by navigateEvent when a slide starts and cleared by RemoveViewRunnable once the old cell
     * is removed, so a second swipe during the slide is ignored.
     */
    public boolean isAnimating = false;

    //UI Handler and related views
    public Handler uiHandler;
    /**
     * Bound by showShareOptions each time the popup opens, so shareVideo, sharePicture and the
     * SEND_VIDEO permission result dereference these only after the popup has been shown once.
     */
    public TextView shareVideoText;
    public TextView sharePictureText;

    public long lastUpdateTime = 0;

    //Request codes for the storage permission requests
    public static final int SEND_VIDEO = 0;
    /**
     * These codes are only for permission requests; startActivityForResult uses its own codes 1 to
     * 4, handled in onActivityResult.
     */
    public static final int SEND_PICTURE = 1;
    public static final int DOWNLOAD_VIDEO = 2;
    /**
     * Set in onCreate to the single WRITE_EXTERNAL_STORAGE permission, which every share and
     * download checks before starting its task.
     */
    public String[] permissions;

    //Data Views
    public TextView eventLabel;
    public TextView shareText;
    public TextView downloadText;
    public TextView deleteText;
    public FrameLayout shareFrame;
    public FrameLayout downloadFrame;
    public FrameLayout deleteFrame;
    public TextView dateText;
    public TextView durationText;
    public TextView scoreText;
    public TextView timeText;
    public TextView amText;
    public TextView pmText;
    public TextView motionScoreText;
    public TextView upgradeCloudText;
    public LinearLayout upgradeButton;
    public ImageView eventTypeImage;
    /**
     * dateFormat gives e.g. "Monday, Mar 4"; timeFormat always ends with an am/pm marker, which
     * updateEventDetails cuts off and shows through amText and pmText instead.
     */
    public SimpleDateFormat dateFormat;
    public SimpleDateFormat timeFormat;
    public RelativeLayout shareClipLayout;
    public LinearLayout shareClipButton;
    public RelativeLayout transparentOverlay;

    public Typeface mainTypeface;
    public Typeface secondaryTypeface;

    //Share Options Popup
    public PopupWindow sharePopup;
    public BubbleLayout sharePopupLayout;
    public LinearLayout ll;

    /**
     * Each timer is created on the first matching action, stopped and set to null when that action
     * ends or is cancelled, so one timer spans one view, download or share.
     */
    public PerformanceTimer viewEventLogger;
    public PerformanceTimer downloadEventLogger;
    public PerformanceTimer shareEventLogger;

    public LinearLayout britetorLabelsLayout;

    /**
     * Maps a CameraRecord to a Set of AnalyticsEntry drawn into britetorLabelsLayout;
     * updateEventDetails puts an empty set before requesting the data, which marks the request as
     * already made.
     */
    public final HashMap analyticsCache = new HashMap<>();

    //AlertVideoProxy to redirect device connections
    public AlertVideoProxy localServer;

    public ImageView infoIcon;
    public TextView clipChartText;
    public TextView editLinkText;
    public TextView removeLinkText;

    /**
     * Builds the request for the selected device and event, runs it on the io scheduler and
     * delivers the result to CallbackAdapter with code 12 and errors to ShareErrorCallback with
     * code 25, both on the main thread.
     */
    public static void requestEventData(ActivityEventFlow flow)
    {
        Disposable dispose = new BaseRequest(AccountManager.instance)
                .forEvent(BaseActivity.selectedDevice, BaseActivity.selectedCamera)
                .build()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CallbackAdapter(12, flow), new ShareErrorCallback(25));

        // Kept with the activity's other subscriptions in flow.disposables.
        flow.disposables.add(dispose);
    }

    /**
     * Returns a File named by suffix inside the chosen folder but does not create the file itself;
     * for example suffix "1500.png" in share mode gives sharedvideos/1500.png under the app files
     * folder, after that folder has been emptied.
     */
    public static File getOutputFile(ActivityEventFlow activity, String suffix, boolean shareMode)
    {
        File storageDir;
        if (shareMode)
        {
            // app internal storage directory
            storageDir = new File(activity.getFilesDir(), "sharedvideos");
        }
        else
        {
            // Camera folder of the public DCIM directory
            storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Camera");
        }
        // In share mode an existing folder is emptied (cleanDirectory) before being reused, and any
        // IOException from that call is ignored. In every other case mkdirs runs, and a false
        // result from it is not checked.
        if (storageDir.exists() && shareMode)
        {
            try
            {
                org.apache.commons.io.FileUtils.cleanDirectory(storageDir);
            }
            catch (IOException e)
            {
                e.toString();
            }
        }
        else
        {
            storageDir.mkdirs();
        }
        return new File(storageDir, suffix);
    }

    /**
     * Deletes the selected event, either after a confirmation dialog or at once, depending on the
     * canShowEventPopUp preference.
     */
    public void deleteEvent(View view)
    {
        AnalyticsLogger.logPopupView("event_dtls_delete_p");
        // The preference defaults to true, so the confirmation dialog shows unless the preference
        // was explicitly stored as false.
        if (AccountManager.instance.prefs.getBoolean("canShowEventPopUp", true))
        {
            // The dimming overlay is only raised when the services report enabled; pressing button
            // 1 hides it again, while a confirmed delete leaves it as it is.
            if (((AppServices) AppConfig.getServices()).isEnabled()) {
                transparentOverlay.setVisibility(View.VISIBLE);

            }
            showDialog(
                    PelvilorUtils.getTranslatedString(this, R.string.delete),
                    PelvilorUtils.getTranslatedString(this, R.string.event_permanently_deleted),
                    2,
                    new InfoDialogFragment.DialogListener()
                    {
                        @Override
                        public void onShown()
                        {
                        }

                        @Override
                        public void onClosed(int buttonClicked)
                        {
                            // Button 0 confirms the delete; the alert id and device are read now
                            // and passed to DeleteItemRunnable with the flag true.
                            if (buttonClicked == 0)
                            {
                                AnalyticsLogger.logButtonClick("event_dtls_delete_b");
                                // The duration field is used as the alert id throughout this class
                                // (delete, britetor, thumbnails, analytics).
                                long eventToDelete = BaseActivity.selectedCamera.duration;
                                CameraDevice deviceAtTimeOfDeletion = BaseActivity.selectedDevice;
                                // runOnUiThread runs the runnable immediately when called on the
                                // UI thread and posts it otherwise.
                                runOnUiThread(new DeleteItemRunnable(ActivityEventFlow.this, eventToDelete, deviceAtTimeOfDeletion, true));
                            }

                            if (buttonClicked == 1)
                            {
                                transparentOverlay.setVisibility(View.GONE);
                            }
                        }
                    });
        }
        else
        {
            // With the preference set to false the same delete runs without asking, and no overlay
            // is shown.
            AnalyticsLogger.logButtonClick("event_dtls_delete_b");
            long eventToDelete = BaseActivity.selectedCamera.duration;
            CameraDevice deviceAtTimeOfDeletion = BaseActivity.selectedDevice;
            runOnUiThread(new DeleteItemRunnable(this, eventToDelete, deviceAtTimeOfDeletion, true));
        }
    }


    /**
     * Downloads the event video, requesting the storage permission first if it is missing
     */
    public void downloadVideo(View view)
    {
        // Below API 23 storage permission is granted at install time, so the runtime request is
        // only made on 23 and up; the download then restarts from onRequestPermissionsResult with
        // DOWNLOAD_VIDEO.
        if (!PelvilorUtils.hasPermissions(this, permissions))
        {
            if (Build.VERSION.SDK_INT >= 23)
                androidx.core.app.ActivityCompat.requestPermissions(this, permissions, DOWNLOAD_VIDEO);

        }
        else
        {

                // A tap while any download or share runs is ignored.
                if (!isDownloading && !isSharingVideo && !isSharingPicture)
                {
                    AnalyticsLogger.logButtonClick("event_dtls_download_b");
                    new VideoDownloadTask(false).execute();

                }
        }

    }

    /**
     * Opens the public clip screen, in create mode when no clip exists for the selected event and
     * in edit mode otherwise.
     */
    public void makePublicClip(View view)
    {
        long identifier = BaseActivity.selectedCamera.duration;
        ClipItem item = null;

        if (BaseActivity.selectedDevice.streams != null)
        {
            // Looks for a stream whose alertId equals the selected alert id; the first match ends
            // the search.
            for (int i = 0; i < BaseActivity.selectedDevice.streams.size(); i++)
            {
                ClipItem clipItem = BaseActivity.selectedDevice.streams.get(i);
                if (identifier == (clipItem.alertId))
                {
                    item = clipItem;
                    break;
                }
            }
        }
        // No clip exists yet: the creation screen gets the event range and a still URL, and its
        // result comes back with request code 1.
        if (item == null)
        {
            AnalyticsLogger.logButtonClick("event_dtls_submit_clip_b");
            String logger = BaseActivity.selectedDevice.host;
            String selectedDeviceID = BaseActivity.selectedDevice.deviceId;
            long alertIdentifier = BaseActivity.selectedCamera.duration;
            // Here timestamp holds the event start and startTime its end; elsewhere in this class
            // both are divided by 1000 to get seconds.
            long alertTimestamp = BaseActivity.selectedCamera.timestamp;
            long alertEndTimestamp = BaseActivity.selectedCamera.startTime;
            boolean isRxActive = BaseActivity.selectedCamera.active;
            // For host "h", device "d" and a timestamp of 1500000 the still URL is
            // h/getstill/d/1500/ followed by the auth token.
            String stillUrl = logger + "/getstill/" + selectedDeviceID + "/" + (alertTimestamp / 1000) + "/" + AccountManager.instance.authToken;

            Intent intent = new Intent(this, ActivityPublicClipCreation.class);
            intent.putExtra("uid", (selectedDeviceID));
            intent.putExtra("logger", logger);
            intent.putExtra("alertId", alertIdentifier);
            intent.putExtra("stillUrl", stillUrl);
            intent.putExtra("startt", alertTimestamp);
            intent.putExtra("endt", (alertEndTimestamp));
            intent.putExtra("rom", (isRxActive));
            startActivityForResult(intent, 1);

            overridePendingTransition(R.anim.slide_bottom_to_top, R.anim.stay);
        }
        else
        {
            // A clip exists: the edit screen is filled from selectedCamera.model, not from the
            // matched stream item, and returns with request code 2.
            String logger = BaseActivity.selectedDevice.host;
            String uid = BaseActivity.selectedDevice.deviceId;
            String id = BaseActivity.selectedCamera.model.clipId;
            long startt = BaseActivity.selectedCamera.model.startTime;
            long endt = BaseActivity.selectedCamera.model.endTime;
            int allowPelvilor = BaseActivity.selectedCamera.model.allowPelvilor;
            int shared = BaseActivity.selectedCamera.model.shared;
            String title = BaseActivity.selectedCamera.model.title;
            // Both a null title and the literal text "null" become an empty title.
            if (title == null || title.equals("null"))
            {
                title = "";
            }
            String description = BaseActivity.selectedCamera.model.description;
            String categoryId = BaseActivity.selectedCamera.model.categoryId;
            int favourite = BaseActivity.selectedCamera.model.favourite;
            // The still for an existing clip comes from the clips server as the clip id followed
            // by /splash.jpg.
            String stillUrl = config.AppConfig.clipsUrl() + BaseActivity.selectedCamera.model.clipId + "/splash.jpg";

            Intent intent = new Intent(this, ActivityPublicClipCreation.class);
            intent.putExtra("uid", (uid));
            intent.putExtra("logger", logger);
            intent.putExtra("clipId", id);
            intent.putExtra("startt", startt);
            intent.putExtra("endt", (endt));
            intent.putExtra("stillUrl", stillUrl);
            intent.putExtra("allowPelvilor", (allowPelvilor));
            intent.putExtra("shared", (shared));
            intent.putExtra("title", (title));
            intent.putExtra("description", description);
            intent.putExtra("categoryId", categoryId);
            intent.putExtra("favourite", favourite);
            intent.putExtra("clipCreated", false);
            startActivityForResult(intent, 2);
            overridePendingTransition(R.anim.slide_bottom_to_top, R.anim.stay);
        }
    }

    /**
     * Handles results from the clip screens (codes 1 and 2) and from the share choosers (codes 3
     * and 4).
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Check which request we're responding to
        if (requestCode == 1)
        {
            // Make sure the request was successful
            if (resultCode == RESULT_OK)
            {
                // Stores the created clip as the event's model, redraws the details, then turns
                // the whole edit and remove texts into tappable spans.
                BaseActivity.selectedCamera.model = (ClipItem) data.getSerializableExtra("publicClip");
                updateEventDetails();
                SpannableString editSpanText;
                editSpanText = new SpannableString(editLinkText.getText());
                // The span covers the whole text, e.g. a four-character label gets a span from 0
                // to 4.
                editSpanText.setSpan(new EditClipSpan(this), 0, editLinkText.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                editLinkText.setText(editSpanText);
                // LinkMovementMethod is what lets a span inside a TextView receive taps.
                editLinkText.setMovementMethod(LinkMovementMethod.getInstance());

                editSpanText = new SpannableString(removeLinkText.getText());
                editSpanText.setSpan(new EventFlowRemoveClickSpan(this), 0, removeLinkText.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                removeLinkText.setText(editSpanText);
                removeLinkText.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
        else if (requestCode == 2)
        {
            // Make sure the request was successful
            if (resultCode == RESULT_OK)
            {
                // Copies the edited fields into the current model; a result without categoryId,
                // title or description stores null for that field.
                if (BaseActivity.selectedCamera != null)
                {
                    if (BaseActivity.selectedCamera.model != null)
                    {
                        // When the result does not carry allowPelvilor, it defaults to 1.
                        BaseActivity.selectedCamera.model.allowPelvilor = data.getIntExtra("allowPelvilor", 1);
                        BaseActivity.selectedCamera.model.categoryId = data.getStringExtra("categoryId");
                        BaseActivity.selectedCamera.model.title = data.getStringExtra("title");
                        BaseActivity.selectedCamera.model.description = data.getStringExtra("description");
                    }
                }
                updateEventDetails();
            }
        }
        else if (requestCode == 3)
        {
            // After the share chooser returns, the URI permission granted for the shared picture
            // is revoked; any exception, such as from missing result data, is swallowed.
            try
            {
                if (resultCode == RESULT_OK)
                {
                    Uri imageUri = (Uri) data.getExtras().get(Intent.EXTRA_STREAM);
                    PelvilorApplication.appContext.revokeUriPermission(imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            }
            catch (Exception ex)
            {
            }
        }
        else if (requestCode == 4)
        {
            // Same revoke for a shared video URI, but only when the result is RESULT_OK.
            if (resultCode == RESULT_OK)
            {
                try
                {
                    Uri videoUri = (Uri) data.getExtras().get(Intent.EXTRA_STREAM);
                    PelvilorApplication.appContext.revokeUriPermission(videoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                catch (Exception ex)
                {
                }
            }
        }
    }

    @Override
    public final void onBackPressed()
    {
        super.onBackPressed();
        AnalyticsLogger.logButtonClick("event_dtls_back_b");
    }

    /**
     * Also called directly by onCreate and navigateEvent to apply the layout for the current
     * orientation, not only on real rotations.
     */
    @Override
    public final void onConfigurationChanged(final Configuration newConfig)
    {

            super.onConfigurationChanged(newConfig);

            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            // The screen width is read first because the portrait branch sizes the video area from
            // it.
            int w = displaymetrics.widthPixels;
            // Resets zoom so a scale from the previous layout does not carry over.
            zoomTouchListener.reset();

            // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {

            // Landscape: the control frame is taken out of its parent and added to the window's
            // content frame so it sits above the full-screen video.
            View buttonHolder = findViewById(R.id.eventFrameRoot);
            ViewGroup parent = (ViewGroup) buttonHolder.getParent();
            if (parent != null) {

                parent.removeView(buttonHolder);
            }
            FrameLayout contentContainer = (FrameLayout) findViewById(android.R.id.content);
            contentContainer.addView(buttonHolder);

            // The video area fills the screen in landscape.
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
            relativeParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            relativeParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            relativeLayout.setLayoutParams(relativeParams);

                if (thumbnailView != null)
                    thumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);



            eventDetailsBar.setVisibility(View.INVISIBLE);

        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            // Portrait: the control frame goes back into the video area, added as its last child.
            View buttonHolder = findViewById(R.id.eventFrameRoot);
            ViewGroup parent = (ViewGroup) buttonHolder.getParent();
            if (parent != null) {
                parent.removeView(buttonHolder);
            }
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
            relativeLayout.addView(buttonHolder);
            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
            // The video area uses a 4:3 ratio, e.g. a width of 1080 gives a height of 810.
            int nh1 = (int) (w / (4f / 3f));
            relativeParams.width = w;
            relativeParams.height = nh1;
            relativeLayout.setLayoutParams(relativeParams);

                if (thumbnailView != null)
                    thumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);



            eventDetailsBar.setVisibility(View.GONE);
        }
        // Redraws the details, since updateEventDetails picks its views by the new orientation.
        updateEventDetails();
    }

    /**
     * Builds the screen: binds the views for the current orientation, creates the first media
     * cell, sets up formats, fills the details and applies the orientation layout.
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_flow);

        // Must have sufficient permissions to write/read to memory
        permissions = new String[1];
        permissions[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;

        // Mark a page view for event details
        AnalyticsLogger.logPageView("event_dtls_v");

        //Set the statusbar to match the fullscreen background
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            // In landscape the status bar is black to match the full-screen background.
            setStatusBarColorHex(getResources().getString(R.color.black));

        }

        //Create a touch listener for zooming and swipes
        zoomTouchListener = new ZoomTouchListener(this);
        // Touches on the video area go to the zoom listener, which must exist before
        // createMediaCell writes the zoom target into it.
        contentLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        contentLayout.setOnTouchListener(zoomTouchListener);

        mainLayout = (RelativeLayout) findViewById(R.id.mainRelativeLayout);

        //Make sure background color matches fullscreen mode.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            contentLayout.setBackgroundColor(Color.BLACK);
            mainLayout.setBackgroundColor(Color.BLACK);
        }

        //Create the media cell and add it to the contentLayout
        View mediaCell = createMediaCell();
        // The cell is added first so loadEventThumbnail can load into its thumbnailView.
        contentLayout.addView(mediaCell);
        loadEventThumbnail();

        //get any adaptive fonts setup
        secondaryTypeface = PelvilorUtils.getTypefaceByIndex(0);

        // Index 1 is the main font; indexes 0 and 2 give the secondary and bold fonts used below.
        mainTypeface = PelvilorUtils.getTypefaceByIndex(1);
        Typeface fontMain = mainTypeface;

        Typeface fontText1 = PelvilorUtils.getTypefaceByIndex(0);

        Typeface fontBold = PelvilorUtils.getTypefaceByIndex(2);

        //Fill style related views
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            // The header shows the "events" title, and its right image is cleared and then used as
            // the event thumbnail holder.
            final HeaderBar headerBar = new HeaderBar((RelativeLayout) findViewById(R.id.header), this);
            headerBar.setCenterTextVisibility(View.VISIBLE);

            headerBar.setRightImageVisibility(View.VISIBLE);
            ImageView liveImageView = headerBar.rightSideImageView;
            liveImageView.setImageBitmap(null);

            String headerTitle = PelvilorUtils.getTranslatedString(this, R.string.events);
            TextView headerText = headerBar.centerText;
            headerText.setText(headerTitle);

            // Only the portrait layout creates the header thumbnail holder.
            thumbnailHolder = new HighResImageLoader(liveImageView);

            // Starts hidden; the delete confirmation and the share popup raise it.
            transparentOverlay = (RelativeLayout) findViewById(R.id.transparentOverlay);
            transparentOverlay.setVisibility(View.GONE);
            dateText = (TextView) findViewById(R.id.date);
            durationText = (TextView) findViewById(R.id.duration);
            timeText = (TextView) findViewById(R.id.time);
            scoreText = (TextView) findViewById(R.id.score);
            amText = (TextView) findViewById(R.id.am);
            pmText = (TextView) findViewById(R.id.pm);
            shareFrame = (FrameLayout) findViewById(R.id.shareFrame);
            downloadFrame = (FrameLayout) findViewById(R.id.downloadFrame);
            deleteFrame = (FrameLayout) findViewById(R.id.deleteFrame);
            shareClipLayout = (RelativeLayout) findViewById(R.id.relativeLayout4);
            shareClipButton = (LinearLayout) findViewById(R.id.shareClipButton);

            TextView durationTextIcon = (TextView) findViewById(R.id.durationText);
            TextView motionScoreTextIcon = (TextView) findViewById(R.id.motionscoreText);

            TextView submitPublicClipText = (TextView) findViewById(R.id.submitPublicClipText);

            submitPublicClipText.setTypeface(fontMain);


            final ProgressBar torrcomProgress = (ProgressBar) findViewById(R.id.downloadProgressBar);
            infoIcon = (ImageView) findViewById(R.id.infoIcon);
            clipChartText = (TextView)findViewById(R.id.onClipChartText);
            editLinkText = (TextView)findViewById(R.id.editText);
            removeLinkText = (TextView)findViewById(R.id.removeText);
            eventTypeImage = (ImageView) findViewById(R.id.eventTypeImage);
            motionScoreText = (TextView) findViewById(R.id.motionscoreText);
            upgradeCloudText = (TextView) findViewById(R.id.upgradeToCloudRecordingText);
            upgradeButton = (LinearLayout) findViewById(R.id.upgradeButton);
            shareText = (TextView) findViewById(R.id.shareText);
            downloadText = (TextView) findViewById(R.id.downloadText);
            deleteText = (TextView) findViewById(R.id.deleteText);
            britetorLabelsLayout = (LinearLayout) findViewById(R.id.britetorLabelLayoutHolder);

           // Time, duration and score texts use the dark grey colour.
           timeText.setTextColor(PelvilorApplication.appContext.getResources().getColor(R.color.pelvilor_dark_grey));
           durationText.setTextColor(PelvilorApplication.appContext.getResources().getColor(R.color.pelvilor_dark_grey));
            scoreText.setTextColor(PelvilorApplication.appContext.getResources().getColor(R.color.pelvilor_dark_grey));

            PelvilorUtils.postViewUpdate(infoIcon.getRootView(), infoIcon, 40);

            //Set fonts
            headerBar.centerText.setTypeface(fontBold);

            dateText.setTypeface(fontMain);
            durationText.setTypeface(fontMain);
            scoreText.setTypeface(fontMain);

            timeText.setTypeface(fontText1);
            amText.setTypeface(fontText1);
            pmText.setTypeface(fontText1);

            clipChartText.setTypeface(fontMain);

            shareText.setTypeface(fontText1);
            downloadText.setTypeface(fontText1);
            deleteText.setTypeface(fontText1);

            durationTextIcon.setTypeface(fontMain, Typeface.BOLD);
            motionScoreTextIcon.setTypeface(fontMain, Typeface.BOLD);


            //Fill style related views
            torrcomProgress.setVisibility(View.GONE);
                shareClipButton.setMinimumWidth(shareClipLayout.getWidth());

            // The info icon opens its popup through InfoPopupClickListener, though
            // updateButtonVisibility hides the icon in both of its branches.
            infoIcon.setOnClickListener(new InfoPopupClickListener(this));

            //create a new handler
            uiHandler = new Handler();
        }
        else
        {
            // Landscape binds only these four views, from the landscape layout; uiHandler and
            // thumbnailHolder stay null, which sharePicture, shareVideo and loadHeaderThumbnail
            // check for.
            eventTypeImage = (ImageView) findViewById(R.id.eventBarRightImage);
            durationText = (TextView) findViewById(R.id.eventLength);
            dateText = (TextView) findViewById(R.id.eventDate);
            scoreText = (TextView) findViewById(R.id.motionScore);

            durationText.setTypeface(fontMain);
            scoreText.setTypeface(fontMain);
            dateText.setTypeface(fontText1);
        }

        // Both formats use the device's default time zone.
        TimeZone timezone = TimeZone.getDefault();

        dateFormat = new SimpleDateFormat("EEEE, MMM d");

        // Both patterns end with the am/pm marker, even in 24-hour mode, e.g. "13:05:09 PM";
        // updateEventDetails removes it.
        if (DateFormat.is24HourFormat(this))
        {
            timeFormat = new SimpleDateFormat("HH:mm:ss aa");
        }
        else
        {
            timeFormat = new SimpleDateFormat("h:mm:ss aa");
        }

        dateFormat.setTimeZone(timezone);
        timeFormat.setTimeZone(timezone);

        // Details are filled before the header thumbnail and the orientation layout are applied.
        updateEventDetails();

        //Update the header bar
        loadHeaderThumbnail();

        //Reset the stats timer
        startSession("live", null);
        // Applies the layout for the starting orientation, which also redraws the details a second
        // time.
        onConfigurationChanged(getResources().getConfiguration());
        isResumed = true;
    }

    /**
     * Stops the local video proxy if playback ever started one.
     */
    @Override
    public final synchronized void onDestroy()
    {
        super.onDestroy();
        if (localServer != null)
        {
            localServer.shutdown();
        }
    }

    @Override
    public final void onPause()
    {
        super.onPause();
        // isResumed is cleared before playback stops; the reason "onPause" is recorded on the view
        // timer.
        isResumed = false;
        stopPlayback("onPause", false);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {

        switch (requestCode)
        {
            case SEND_PICTURE:
                if (!isDownloading && !isSharingVideo && !isSharingPicture)
                {
                    AnalyticsLogger.logButtonClick("event_dtls_share_picture_b");
                    new PictureShareTask().execute();
                }
                break;
            case SEND_VIDEO:
                if (!isDownloading && !isSharingVideo && !isSharingPicture)
                {
                    AnalyticsLogger.logButtonClick("event_dtls_share_video_b");
                    shareVideoText.setText(PelvilorUtils.getTranslatedString(this, R.string.preparing_file));
                    shareVideoText.setAlpha(1);
                    new VideoDownloadTask(true).execute();

                }
                break;
            case DOWNLOAD_VIDEO:
                if (!isDownloading && !isSharingVideo && !isSharingPicture)
                {
                    AnalyticsLogger.logButtonClick("event_dtls_download_b");
                    new VideoDownloadTask(false).execute();
                }
                break;
        }
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        isResumed = true;

        updateEventDetails();
        PelvilorUtils.sendUiAction("event_screen_opened", getAnalytics(), true);
    }


    /**
     * Inflates a new media cell with no parent and stores its views in this activity's fields; the
     * caller adds the returned view to contentLayout.
     */
    public final View createMediaCell()
    {
        // Inflate a MediaCell
        View mediaCell = getLayoutInflater().inflate(R.layout.layout_pelvilor_exo_media_cell, null);
        mediaPlayer = new VideoPlayerAdapter((ZoomableExoPlayerView) mediaCell.findViewById(R.id.videoView1));
        playButton = mediaCell.findViewById(R.id.imageView2);
        thumbnailView = mediaCell.findViewById(R.id.imageView1);
        loadingProgressBar = (ProgressBar) mediaCell.findViewById(R.id.progressBar1);
        pauseButton = mediaCell.findViewById(R.id.pause);
        replayButton = mediaCell.findViewById(R.id.replayinbox);
        eventDetailsBar = mediaCell.findViewById(R.id.eventDetailsBar);

        //Get a reference to the seekbar
        SeekBar seekBarView = (SeekBar) mediaCell.findViewById(R.id.media_controller_seek_bar);
        seekBarController = new VideoProgressBar(seekBarView);

        //Make sure only the thumbnail view is showing
        mediaPlayer.setViewVisibility(View.GONE);
        // Only the thumbnail shows until playback starts.
        loadingProgressBar.setVisibility(View.GONE);
        pauseButton.setVisibility(View.GONE);
        replayButton.setVisibility(View.GONE);
        thumbnailView.setVisibility(View.VISIBLE);

        // A new cell always starts unpaused, so its first play tap requests event data.
        isPaused = false;

        //Tell the touch listener how to handle zoom
        ZoomableImageView zoomableView = (ZoomableImageView) mediaPlayer.getVideoSurface();
        // The zoom listener works on the video surface and copies its scale limits.
        zoomTouchListener.zoomableView = zoomableView;
        zoomTouchListener.minScale = zoomableView.getMinScale();
        zoomTouchListener.maxScale = zoomableView.getMaxScale();
        zoomTouchListener.gestureCallback = this;

        return mediaCell;
    }

    /**
     * Starts playback logic for the viewer.  Attempts to find an accessible port for
     * local proxy and then attempts to play back the video
     */
    public final void startPlayback() throws IOException
    {
        // Find an open port to play the file back on

        boolean continueSearch = true;
        // Searches for a free port from 8002 up, e.g. if 8002 is taken the IOException moves the
        // search to 8003.
        int port = 8002;
        while (continueSearch)
        {
            try
            {
                // A successful bind ends the search; the socket is closed at once so the proxy can
                // bind the same port.
                ServerSocket serverSocket = new ServerSocket(port);
                continueSearch = false;
                serverSocket.close();
            }
            catch (IOException ioe)
            {
                ioe.getMessage();
                port++;
            }
        }

        String logger = BaseActivity.selectedDevice.host;
        String uid = BaseActivity.selectedDevice.deviceId;
        // Start and end are passed to the proxy in seconds.
        long startt = BaseActivity.selectedCamera.timestamp / 1000;
        long endt = BaseActivity.selectedCamera.startTime / 1000;
        boolean rom = BaseActivity.selectedCamera.active;
        long alertId = BaseActivity.selectedCamera.duration;

        // Start the server

        AlertVideoProxy localServer = new AlertVideoProxy(port, logger, uid, startt, endt, rom, alertId);
        // The proxy reaches this activity through the PlayerHolder.
        localServer.host = new PlayerHolder(this);
        // Binds 127.0.0.1:port and runs the accept loop on a daemon thread ("NanoHttpd Main
        // Listener") with a five-second client read timeout. The accept loop ends through
        // localServer.shutdown() in stopPlayback and onDestroy.
        localServer.start();
        seekBarController.player = mediaPlayer;
        // Stored in the field so stopPlayback and onDestroy can shut it down.
        this.localServer = localServer;

        // Start playing back the event's video
        Uri newUri = Uri.parse("http://127.0.0.1:" + port + "/" + alertId + ".m3u8");
        mediaPlayer.videoUri = newUri;
        // Attach listeners

        mediaPlayer.preparedListener = new EventFlowPreparedListener(this);
        // Listeners are attached before prepare so the first callbacks reach them; the error
        // listener also gets the proxy.
        mediaPlayer.completionListener = new EventFlowCompletionListener(this);
        mediaPlayer.errorListener = new EventFlowErrorListener(this, localServer);
        // Prepare state for video
        mediaPlayer.prepare();
        // The play button hides and a spinner shows while the player prepares.
        playButton.setVisibility(View.GONE);
        mediaPlayer.setViewVisibility(View.VISIBLE);
        loadingProgressBar.setVisibility(View.VISIBLE);

        //Track
        long timeago = System.currentTimeMillis() / 1000 - BaseActivity.selectedCamera.duration;
        long duration = BaseActivity.selectedCamera.duration;

        // event_age is the current Unix time in seconds minus the alert id, sent as text with the
        // alert id as item_id.
        String timeagos = Long.toString(timeago);
        String durations = Long.toString(duration);
        Bundle params = new Bundle();
        params.putString("content_type", "event");
        params.putString("item_id", durations);
        params.putString("event_age", timeagos);
        AnalyticsLogger.logEvent("view_event", params);
    }

    /**
     * Stops the active playback and shuts down the local server
     */
    public final void stopPlayback(String reason, boolean wait)
    {
        // Tears down playback: stops the proxy, runs the slide stop runnable, releases the player,
        // and closes the view timer.
        if (localServer != null)
        {
            localServer.shutdown();
        }

        // The wait flag is handed to SlideAnimationStopRunnable unchanged.
        runOnUiThread(new SlideAnimationStopRunnable(this, wait));

        try
        {
            VideoPlayerAdapter adapter = mediaPlayer;
            com.google.android.exoplayer2.SimpleExoPlayer player = adapter.player;
            if (player == null)
            {
                com.google.android.exoplayer2.util.Log.e("ActivityEventFlow", "release: no player");
            }
            else
            {
                // The reference is set to null after release, so a later stop only logs "no
                // player".
                player.release();
                adapter.player = null;
            }
            // Any exception from the release or the seek is swallowed.
            mediaPlayer.seekTo(0);
        }
        catch (Exception e)
        {
            e.toString();
        }

        // The timer is marked cancelled, with the reason when one is given, then stopped and set
        // to null so the next play starts a new one.
        if ((this.viewEventLogger != null))
        {
            this.viewEventLogger.mark("cancel");
            if (!reason.isEmpty())
            {
                this.viewEventLogger.mark("reason: " + reason);
            }
            this.viewEventLogger.stop();
            this.viewEventLogger = null;
        }
    }

    public void shareLink(View view)
    {
        throw new NullPointerException();
    }

    /**
     * Creates and shares a png file to friends
     * Requires access to write to external storage.  We then confirm and either share or request
     * permissions.
     */
    public void sharePicture(View view)
    {
        // The label is dimmed as press feedback; it returns to full alpha after 200 ms when busy,
        // or through PictureShareTask when the download fails.
        sharePictureText.setAlpha(0.5f);

        // Missing permission triggers a request with SEND_PICTURE; onRequestPermissionsResult then
        // starts the share.
        if (!PelvilorUtils.hasPermissions(ActivityEventFlow.this, permissions))
        {
            if (Build.VERSION.SDK_INT >= 23)
                androidx.core.app.ActivityCompat.requestPermissions(this, permissions, SEND_PICTURE);
        }
        else
        {
            if (!isDownloading && !isSharingVideo && !isSharingPicture)
            {
                AnalyticsLogger.logButtonClick("event_dtls_share_picture_b");
                new PictureShareTask().execute();

            }
            else
            {
                // uiHandler only exists in portrait; without it the label stays dimmed.
                if (uiHandler != null)
                    uiHandler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            sharePictureText.setAlpha(1);
                        }
                    }, 200);
            }

        }
    }

    /**
     * Creates and shares a video file to friends
     */
    public void shareVideo(View view)
    {
        // Same flow as sharePicture, with the SEND_VIDEO request code and a video download in
        // share mode.
        shareVideoText.setAlpha(0.5f);
        if (!PelvilorUtils.hasPermissions(ActivityEventFlow.this, permissions))
        {
            if (Build.VERSION.SDK_INT >= 23)
                androidx.core.app.ActivityCompat.requestPermissions(this, permissions, SEND_VIDEO);
        }
        else
        {
            if (!isDownloading && !isSharingVideo && !isSharingPicture)
            {
                AnalyticsLogger.logButtonClick("event_dtls_share_video_b");
                // The label reads "preparing file" at full alpha while the download runs.
                shareVideoText.setText(PelvilorUtils.getTranslatedString(this, R.string.preparing_file));
                shareVideoText.setAlpha(1);
                new VideoDownloadTask(true).execute();
            }
            else
            {
                if (uiHandler != null)
                    uiHandler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            shareVideoText.setAlpha(1);
                        }
                    }, 200);
            }
        }

    }

    /**
     * Opens the share popup above the tapped view; a new popup is inflated on each call, replacing
     * the label and popup fields.
     */
    public void showShareOptions(View view)
    {
        AnalyticsLogger.logButtonClick("event_dtls_share_b");

        sharePopupLayout = (BubbleLayout) LayoutInflater.from(this).inflate(R.layout.custom_sharing_popup_distributor, null);
        sharePictureText = (TextView) sharePopupLayout.findViewById(R.id.sharePictureText);
        shareVideoText = (TextView) sharePopupLayout.findViewById(R.id.shareVideoText);
        sharePictureText.setTypeface(secondaryTypeface);
        shareVideoText.setTypeface(secondaryTypeface);

        final ProgressBar torrcomProgress = (ProgressBar) sharePopupLayout.findViewById(R.id.shareVideoProgressBar);
        // The share container's height is the unit for the popup's vertical offset.
        ll = (LinearLayout) findViewById(R.id.share);
        ImageView imageView = (ImageView) sharePopupLayout.findViewById(R.id.mp4File);

        sharePopup = BubblePopupHelper.create(this, sharePopupLayout);
        int[] shareLocation = new int[2];
        view.getLocationOnScreen(shareLocation);

        sharePopupLayout.setArrowDirection(ArrowDirection.BOTTOM);
        // Show the popup above the clicked view.
        int width = ll.getHeight();
        // scrollPosition is compared against width-like thresholds: 720 and above gives 6, 600 and
        // above 5, 350 and above 8, and anything lower keeps 9.
        float scaleFactor = AccountManager.instance.scrollPosition;
        int anchorOffset = 9;
        if (scaleFactor >= 720) // super high resolution
        {
            anchorOffset = 6;
        }
        else if (scaleFactor >= 600) // high resolution phone
        {
            anchorOffset = 5;
        }
        else if (scaleFactor >= 350)   //small resolution
        {
            anchorOffset = 8;
        }

        // For example, a container 40 high and a value of 650 give offset 5, so the popup appears
        // 200 pixels above the tapped view's top.
        sharePopup.showAtLocation(view, Gravity.NO_GRAVITY, shareLocation[0], shareLocation[1] - anchorOffset * width);

        // Reopening the popup during a video share shows its progress bar in place of the file
        // icon.
        if (isSharingVideo)
        {
            shareVideoText.setText(PelvilorUtils.getTranslatedString(this, R.string.preparing_file));
            torrcomProgress.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        }
        else
        {
            torrcomProgress.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);

        }
        // The overlay dims the screen while the popup is open; on dismiss it becomes INVISIBLE
        // rather than GONE.
        transparentOverlay.setVisibility(View.VISIBLE);

        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                transparentOverlay.setVisibility(View.INVISIBLE);
            }
        });
    }
    /**
     * Manages the transition between individual alerts.  We determine the direction of the
     * gesture to properly navigate between alerts and create a transition animation.
     *
     * @param direction The direction of the alert to move to.  0 is next and 1 is
     *                  previous
     */
    public final void navigateEvent(final int direction)
    {
        // navigateEvent takes direction 0 for the next event and 1 for the previous one.
        final int NEXT_EVENT = 0;
        final int PREVIOUS_EVENT = 1;

        // Check to make sure that we can navigate in the direction
        // requested

        if (direction == NEXT_EVENT && BaseActivity.indexOfSelectedCamera() >= BaseActivity.selectedDevice.thumbs.size() - 1)
        {
            // Already at the last event, e.g. index 4 in a list of 5, so there is no next one.
            return;
        }
        else if (direction == PREVIOUS_EVENT && BaseActivity.indexOfSelectedCamera() == 0)
        {
            // Already at the first event.
            return;
        }

            // Animate if not running an animation and not in full screen mode


        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE && !isAnimating)
        {

            // Cleared by RemoveViewRunnable when the old cell is removed; in landscape no
            // navigation happens at all.
            isAnimating = true;

            //Stop any active playback
            stopPlayback("swipe", false);

            //Actual change of data for active alert
            int animationOne = 0;
            int animationTwo = 0;
            int selectedIndex;
            if (direction == NEXT_EVENT)
            {
                // Next is the following entry in the device's thumbs list and slides the old cell
                // out to the right; previous slides it out to the left.
                selectedIndex = BaseActivity.selectedDevice.thumbs.indexOf(BaseActivity.selectedCamera);
                BaseActivity.selectedCamera = (CameraRecord) BaseActivity.selectedDevice.thumbs.get(selectedIndex + 1);
                animationOne = R.anim.slide_out_right;
                animationTwo = R.anim.slide_in_left;
            }
            else
            {
                selectedIndex = BaseActivity.selectedDevice.thumbs.indexOf(BaseActivity.selectedCamera);
                BaseActivity.selectedCamera = (CameraRecord) BaseActivity.selectedDevice.thumbs.get(selectedIndex - 1);
                animationOne = R.anim.slide_out_left;
                animationTwo = R.anim.slide_in_right;
            }

            //Keep track of current view and create new one.  Current view is not yet in hierarchy.  Update details of it
            View oldView = contentLayout.getChildAt(0);
            // The control frame can sit in the same layout, so it is skipped when choosing the
            // cell to slide out.
            if (oldView.getId() == R.id.eventFrameRoot)
            {
                oldView = contentLayout.getChildAt(1);
            }
            // The new cell takes over the view fields, so the thumbnail and details below fill the
            // new cell.
            View newView = createMediaCell();
            loadEventThumbnail();
            updateEventDetails();
            // Re-applying the layout moves the control frame to the end again in portrait and runs
            // updateEventDetails a second time; the analytics cache entry already made stops a
            // second request.
            onConfigurationChanged(getResources().getConfiguration());

            //Add youngest controller.  This is the controller to be animated in
            contentLayout.addView(newView);

            //Create the animations and the listener than will remove the other controller.
            final Animation slideOutAnimation = AnimationUtils.loadAnimation(this, animationOne);
            final Animation slideInAnimation = AnimationUtils.loadAnimation(this, animationTwo);
            // Only the slide-in animation has a listener, which removes the old cell after it
            // ends.
            slideInAnimation.setAnimationListener(new SlideAnimationListener(this, oldView));

            // Start both animations at the same time
            oldView.startAnimation(slideOutAnimation);
            // Both animations start together so the cells move side by side.
            newView.startAnimation(slideInAnimation);

            // Update the header thumbnail
            loadHeaderThumbnail();
        }
    }

    /**
     * Handles setting the details of image and dates of events
     */
    public final void updateEventDetails()
    {


        // Portrait fills the separate detail views; landscape fills the details bar in the media
        // cell.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            //Sets the time (1:23:49)
            Date date = new Date(BaseActivity.selectedCamera.endTime);
            Date timeDate = new Date(BaseActivity.selectedCamera.endTime);
            String todaysDate = dateFormat.format(date);
            String todaysTime = timeFormat.format(timeDate);
            // Copies the time string, remembers where the am/pm letter is, and highlights amText
            // or pmText to match.
            char[] todaysTimes = new char[todaysTime.length()];
            int i;
            char a = 'a';
            char p = 'p';
            char A = 'A';
            char P = 'P';
            int length = todaysTime.length();
            i = length-1;
            for(int j = 0; j < todaysTime.length(); j++)
            {
                if(todaysTime.charAt(j) == a || todaysTime.charAt(j) == A) {
                    pmText.setTextColor(Color.parseColor("#F0EFEF"));
                    amText.setTextColor(Color.parseColor("#424143"));
                    i = j;
                }
                if(todaysTime.charAt(j) == p || todaysTime.charAt(j) == P)
                {
                    amText.setTextColor(Color.parseColor("#F0EFEF"));
                    pmText.setTextColor(Color.parseColor("#424143"));
                    i = j;
                }
                todaysTimes[j] = todaysTime.charAt(j);
            }
            // For "1:23:49 PM" the P is at index 8, so characters 0 to 7 remain: "1:23:49 " with
            // its trailing space.
            todaysTimes = Arrays.copyOfRange(todaysTimes, 0, i);
            String timeHolder = String.valueOf(todaysTimes);
            timeText.setText(timeHolder);

            //Sets the date
            Calendar now = Calendar.getInstance();
            // The event date is compared with the date one day back; "Yesterday" is checked before
            // "Today".
            now.add(Calendar.DAY_OF_YEAR, -1);

            //Checks if the date is the same date as "Yesterday"
            Calendar c2 = Calendar.getInstance();
            c2.setTime(date);

            if (now.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR)){

                dateText.setText(R.string.yesterday);
            }
            //If Date is the same, set it to "Today"
            else if (DateUtils.isToday(BaseActivity.selectedCamera.endTime))
            {
                dateText.setText(R.string.today);
            }
            else
            {
                dateText.setText(todaysDate);
            }
            updateButtonVisibility();

            // For example timestamp 1000000 and startTime 1015000 give "15s".
            long duration = (BaseActivity.selectedCamera.startTime - BaseActivity.selectedCamera.timestamp) / 1000;
            durationText.setText(Long.toString(duration) + "s");

            // Icon and score use black text in portrait.
            PelvilorUtils.setEventIcon(eventTypeImage, scoreText, motionScoreText, BaseActivity.selectedCamera, Color.BLACK);

        }
        else
        {
            // Format and set the time
            Date todayDate = new Date(BaseActivity.selectedCamera.timestamp);
            // Landscape shows the start time (timestamp) and no date, and takes its views from the
            // current cell's details bar.
            String todayTime = timeFormat.format(todayDate);

            TextView textViewDate = (TextView) eventDetailsBar.findViewById(R.id.eventDate);
            TextView eventLength = (TextView) eventDetailsBar.findViewById(R.id.eventLength);
            TextView motionScore = (TextView) eventDetailsBar.findViewById(R.id.motionScore);
            ImageView eventIcon = (ImageView) eventDetailsBar.findViewById(R.id.eventBarRightImage);

            textViewDate.setText(todayTime);
            long duration = (BaseActivity.selectedCamera.startTime - BaseActivity.selectedCamera.timestamp) / 1000;
            eventLength.setText(Long.toString(duration) + "s");

            PelvilorUtils.setEventIcon(eventIcon, motionScore, motionScoreText, BaseActivity.selectedCamera, Color.WHITE);
        }

        try
        {   //Initialise the player
            // Errors while wiring the playback buttons are swallowed so the details still update.
            setupPlaybackControls();
        }
        catch (Exception e)
        {
            e.toString();
        }

        boolean isEnabled;

        // When the device config has analytics_enabled, the value 1 enables labels; otherwise
        // snapshotEnabled decides.
        JSONObject config = BaseActivity.selectedDevice.config;
        if (config != null && config.has("analytics_enabled"))
        {
            int analyticsEnabled = BaseActivity.selectedDevice.config.optInt("analytics_enabled");
            isEnabled = analyticsEnabled == 1;
        }
        else
        {
            isEnabled = BaseActivity.selectedDevice.snapshotEnabled;
        }
        if (isEnabled)
        {
            if (britetorLabelsLayout != null)
            {
                // The labels are cleared first so a redraw does not duplicate them.
                britetorLabelsLayout.removeAllViews();
            }
            // A cached set is drawn directly; for an event not seen yet an empty set is stored and
            // the data requested.
            if (analyticsCache.containsKey(BaseActivity.selectedCamera))
            {
                Set analyticsSet = (Set) analyticsCache.get(BaseActivity.selectedCamera);
                for (Object analyticsEntry : analyticsSet)
                {

                    if (britetorLabelsLayout != null)
                    {
                        britetorLabelsLayout.addView(BritetorUtils.createAnalyticsView(this, (AnalyticsEntry) analyticsEntry));
                    }
                }
            }
            else
            {
                // Storing the empty set before requesting means repeated calls for the same event
                // do not issue another request.
                analyticsCache.put(BaseActivity.selectedCamera, new HashSet<>());
                AccountManager account = AccountManager.instance;

                CameraDevice selectedDevice = BaseActivity.selectedDevice;
                CameraRecord selectedCamera = BaseActivity.selectedCamera;
                // For host "h", device "d" and alert 42 the request is
                // h/alert/rekog?uid=d&alertid=42&token= followed by the auth token, answered to
                // CallbackRouter with code 7.
                Disposable dispose = ConverterUtils.request("GET",
                        String.format("%s/alert/rekog?uid=%s&alertid=%s&token=%s",
                                selectedDevice.host,
                                selectedDevice.deviceId,
                                Long.valueOf(selectedCamera.duration),
                                account.authToken),
                        null,
                        null,
                        null)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CallbackRouter(7, this),
                                new ShareErrorCallback(16));
                disposables.add(dispose);
            }
        }
    }



    /**
     * Shows the action buttons for an event that isPaidEvent accepts and hides them otherwise,
     * showing the upgrade text instead.
     */
    public final void updateButtonVisibility()
    {
        if (PelvilorUtils.isPaidEvent(BaseActivity.selectedDevice.thumbs, BaseActivity.selectedCamera))
        {

            infoIcon.setVisibility(View.GONE);
            shareFrame.setVisibility(View.GONE);
            downloadFrame.setVisibility(View.GONE);
            boolean show = BaseActivity.selectedDevice.hasSpeaker;
            // For a paid event share and download are hidden, and the delete frame's state is left
            // to setViewVisible with the device's hasSpeaker flag.
            CameraDevice.setViewVisible(View.GONE, deleteFrame, show);

            shareClipButton.setVisibility(View.GONE);

            upgradeButton.setVisibility(View.GONE);
            upgradeCloudText.setVisibility(View.VISIBLE);
        }
        else
        {
            // The info icon and share clip button are hidden in both branches.
            infoIcon.setVisibility(View.GONE);

            shareClipButton.setVisibility(View.GONE);
            shareFrame.setVisibility(View.VISIBLE);
            downloadFrame.setVisibility(View.VISIBLE);
            deleteFrame.setVisibility(View.VISIBLE);
            boolean show = BaseActivity.selectedDevice.hasSpeaker;
            // deleteFrame is made visible first, then setViewVisible runs with hasSpeaker and has
            // the last say.
            CameraDevice.setViewVisible(View.VISIBLE, deleteFrame, show);

            upgradeButton.setVisibility(View.GONE);
            upgradeCloudText.setVisibility(View.GONE);
        }

    }

    public void upgradeNow(View view)
    {
        // Opens the account screen with the event start and alert id as text extras and
        // "alert_expired" as the reason.
        Intent intent = new Intent(this, ActivityAccount.class);
        Bundle map = new Bundle();
        map.putString("EventStartTime", Long.toString(BaseActivity.selectedCamera.timestamp));
        map.putString("AlertId", Long.toString(BaseActivity.selectedCamera.duration));
        map.putString("UpgradeReason", "alert_expired");
        intent.putExtras(map);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Downloads the event from the device and shares it
     */
    public final class VideoDownloadTask extends AsyncTask<String, String, String> {
        /**
         * VideoDownloadTask downloads the event video in share mode (share popup) or download mode
         * (download button); the flag set in onPreExecute says which.
         */
        public final ActivityEventFlow flow = ActivityEventFlow.this;
        public static final int defaultFlags = 0;
        public File outputFile;
        public final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        public String filePath = "";
        /**
         * Looked up in the activity layout when the task is built.
         */
        public final ProgressBar torrcomProgress = (ProgressBar) findViewById(R.id.downloadProgressBar);
        public final LinearLayout torrcomCloud = (LinearLayout) findViewById(R.id.download);
        public final boolean shareMode;
        public ProgressBar shareProgress;
        public ImageView imageView;

        /**
         * The popup's progress bar and file icon are only found when a popup was created; share
         * mode needs them in onPreExecute.
         */
        public VideoDownloadTask(boolean shareMode)
        {
            this.shareMode = shareMode;

            if (sharePopupLayout != null)
            {
                shareProgress = (ProgressBar) sharePopupLayout.findViewById(R.id.shareVideoProgressBar);
                imageView = (ImageView) sharePopupLayout.findViewById(R.id.mp4File);
            }
        }


        /**
         * Starts the event request and returns at once without waiting; the result goes to
         * DownloadSuccessCallback, which gets this task.
         */
        @Override
        public final String doInBackground(String... strings)
        {

            try
            {
                BaseRequest request = new BaseRequest(AccountManager.instance);

                Single single = request.forEvent(BaseActivity.selectedDevice, BaseActivity.selectedCamera).build();
                Scheduler scheduler = Schedulers.io();

                // Both subscribe and observe use the io scheduler, so the success callback also
                // runs off the main thread.
                final Disposable disposable = single
                        .subscribeOn(scheduler)
                        .observeOn(scheduler)
                        .subscribe(new DownloadSuccessCallback(12, this),
                                new ShareErrorCallback(20));

                // Added to the activity's disposables with its other subscriptions.
                disposables.add(disposable);
            } catch (Exception e) {
                e.toString();
            }
            return null;
        }



        /**
         * Left empty: nothing here clears the busy flags or hides the progress bars.
         */
        @Override
        public final void onPostExecute(String filePathString)
        {
        }

        @Override
        public final void onPreExecute()
        {
            // Share mode raises isSharingVideo and a "share_event" timer; download mode raises
            // isDownloading and a "download_event" timer. An existing timer is reused.
            if (shareMode)
            {
                isSharingVideo = true;
                if (shareEventLogger == null)
                {
                    shareEventLogger = new PerformanceTimer(ActivityEventFlow.this);
                    shareEventLogger.begin("share_event");
                    shareEventLogger.offset = 0.0;
                    JSONObject info = new JSONObject();
                    try
                    {
                        info.put("device", BaseActivity.selectedDevice.group);
                        info.put("event", BaseActivity.selectedCamera.duration);
                        info.put("type", "video");
                    }
                    catch (JSONException e)
                    {
                    }
                    shareEventLogger.context = info;
                    shareEventLogger.start();
                }
            }
            else
            {
                isDownloading = true;
                if (downloadEventLogger == null)
                {
                    downloadEventLogger = new PerformanceTimer(ActivityEventFlow.this);
                    downloadEventLogger.begin("download_event");
                    downloadEventLogger.offset = 0.0;

                    JSONObject info = new JSONObject();
                    try
                    {
                        // The download timer records the device as node id and group joined by a
                        // dot.
                        info.put("device", BaseActivity.selectedDevice.getNodeId() + "." + BaseActivity.selectedDevice.group);
                        info.put("event", BaseActivity.selectedCamera.duration);
                    }
                    catch (JSONException e)
                    {
                    }
                    downloadEventLogger.context = info;
                    downloadEventLogger.start();
                }
            }
            // Share mode swaps the popup's file icon for a progress bar; download mode swaps the
            // download button for one.
            if (shareMode)
            {
                imageView.setVisibility(View.GONE);
                shareProgress.setVisibility(View.VISIBLE);
            }
            else
            {
                torrcomProgress.setVisibility(View.VISIBLE);
                torrcomCloud.setVisibility(View.GONE);
            }
        }


    }

    /***
     * Shares a photo of the thumbnail to your active apps
     */
    public final class PictureShareTask extends AsyncTask<String, String, String>
    {
        /**
         * PictureShareTask downloads the event's still image in the background and offers it
         * through the share chooser.
         */
        public long value;
        public File pictureFile = null;

        @Override
        public final String doInBackground(String... strings)
        {

            try
            {

                // Get the desired URL and filename
                String url = BaseActivity.selectedDevice.host;
                String json = BaseActivity.selectedDevice.deviceId;
                long value1 = BaseActivity.selectedCamera.timestamp / 1000;
                value = value1;

                // The file is named by the start time in seconds, e.g. 1500.png, inside the
                // emptied share folder; the download uses the same getstill URL as makePublicClip
                // and replaces pictureFile with its result.
                pictureFile = getOutputFile(ActivityEventFlow.this, (value1 + ".png"), true);

                // Download the file
                pictureFile = HttpUtil.download(url + "/getstill/" + json + "/" + value1 + "/" + AccountManager.instance.authToken, pictureFile.getPath());

            }
            catch (Exception ex)
            {
                ex.toString();
                // Any failure leaves pictureFile null, which onPostExecute treats as a failed
                // share.
                pictureFile = null;
            }
            return null;
        }

        @Override
        public final void onPostExecute(String s)
        {
            // A missing or empty file ends the share: the flag is cleared, the timer cancelled and
            // the label restored.
            if (pictureFile == null || pictureFile.length() == 0)
            {
                isDownloading = false;
                if (shareEventLogger != null)
                {
                    shareEventLogger.mark("cancel");
                    shareEventLogger.stop();
                    shareEventLogger = null;
                }
                if (sharePictureText != null)
                {
                    sharePictureText.setAlpha(1);
                }
                return;
            }
            Uri pictureUri;

            Intent shareIntent;
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, PelvilorUtils.getTranslatedString(ActivityEventFlow.this, R.string.epcom_cloud_picture));
            // The authority is the package name plus ".fileprovider", which must match the app's
            // declared FileProvider.
            String authority = getApplicationContext().getPackageName() + ".fileprovider";
            pictureUri = FileProvider.getUriForFile(ActivityEventFlow.this, authority, pictureFile);
            // Read access goes to the share targets; onActivityResult revokes it when the chooser
            // returns with code 3.
            PelvilorUtils.grantUriPermissionsForIntent(pictureUri, shareIntent);
            shareIntent.putExtra(Intent.EXTRA_STREAM, pictureUri);
            shareIntent.setType("image/png");

            if (sharePopup != null)
            {
                // Popup and overlay are closed before the chooser opens.
                sharePopup.dismiss();
            }
            if (transparentOverlay.getVisibility() == View.VISIBLE)
            {
                transparentOverlay.setVisibility(View.GONE);
            }

            startActivityForResult(Intent.createChooser(shareIntent, getString(R.string.share)), 3);

            // The picture share uses isDownloading as its busy flag; a failed download already
            // reset it and returned above.
            isDownloading = false;
            // A successful share records all three stages on the timer and closes it.
            if (shareEventLogger != null)
            {
                shareEventLogger.mark("downloaded");
                shareEventLogger.mark("processed");
                shareEventLogger.mark("completed");
                shareEventLogger.started = true;
                shareEventLogger.stop();
                shareEventLogger = null;
            }
        }

        @Override
        public final void onPreExecute()
        {
            super.onPreExecute();

            // onPreExecute runs on the UI thread before doInBackground, so the flag is up before
            // the download begins.
            isDownloading = true;
            if (shareEventLogger == null)
            {
                shareEventLogger = new PerformanceTimer(ActivityEventFlow.this);
                shareEventLogger.begin("share_event");
                shareEventLogger.offset = 0.0;
                JSONObject info = new JSONObject();
                try
                {
                    info.put("device", BaseActivity.selectedDevice.group);
                    info.put("event", BaseActivity.selectedCamera.duration);
                    info.put("type", "picture");
                }
                catch (JSONException e)
                {
                }
                shareEventLogger.context = info;
                shareEventLogger.start();
            }
        }
    }

    /**
     * EditClipTask sends a clip's current fields to the device's editclip endpoint, with sharing
     * and allowmanything set to 0.
     */
    public final class EditClipTask extends AsyncTask<String, String, String>
    {
        public final String clipId;
        public final String clipTitle;
        public final String clipDescription;
        public final String categoryId;
        public final int favourite;
        public final long clipStartTime;
        public final long clipEndTime;
        public final int durationInSeconds;

        /**
         * Copies the clip's fields and removes it from the device's streams at once, on the
         * calling thread, so makePublicClip no longer finds it and opens the create screen next
         * time.
         */
        public EditClipTask(ClipItem clip)
        {
            this.clipId = clip.clipId;
            this.clipTitle = clip.title;
            this.clipDescription = clip.description;
            this.categoryId = clip.categoryId;
            this.favourite = clip.favourite;
            this.clipStartTime = clip.startTime;
            this.clipEndTime = clip.endTime;
            // The difference is cast to int, e.g. start 100 and end 130 give 30.
            this.durationInSeconds = (int) (this.clipEndTime - this.clipStartTime);
            BaseActivity.selectedDevice.streams.remove(clip);
        }

        @Override
        public final String doInBackground(String... strings)
        {
            String deviceURL = BaseActivity.selectedDevice.host;
            String selectedDeviceID = BaseActivity.selectedDevice.deviceId;
            AccountManager account = AccountManager.instance;
            String token = account.authToken;
            String encodedClipName;
            String encodedDescription;

            try
            {
                // If encoding fails the task returns without sending anything.
                encodedClipName = URLEncoder.encode(this.clipTitle, "UTF-8");
                encodedDescription = URLEncoder.encode(this.clipDescription, "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
                return null;
            }

            // Title and description are URL-encoded; the other values are added as they are.
            String fullUrl = deviceURL + "/editclip?uid=" + selectedDeviceID + "&id=" + this.clipId + "&title=" + encodedClipName + "&description=" + encodedDescription + "&categoryid=" + categoryId + "&shared=0&allowmanything=0&user_favourite=" + favourite + "&startt=" + clipStartTime + "&endt=" + clipEndTime + "&duration=" + durationInSeconds + "&token=" + token;
            HashMap<String, String> headers = new HashMap<>();
            // The token goes both in the x-token header and in the query string.
            headers.put("x-token", account.authToken);

            // The response is not read.
            HttpUtil.requestJsonWithHeaders(fullUrl, "GET", null, headers);

            return null;
        }

        @Override
        public final void onPostExecute(String s)
        {
            super.onPostExecute(s);
        }
    }
    /**
     * Prepare our media cell for data to be added in
     *
     */
    public final void setupPlaybackControls()
	{
		// For a paid event, replay and pause do nothing and play only shows the one-button upgrade
		// dialog, whose close does nothing.
		if (PelvilorUtils.isPaidEvent(BaseActivity.selectedDevice.thumbs, BaseActivity.selectedCamera)) {
			replayButton.setOnClickListener(null);
			pauseButton.setOnClickListener(null);
			playButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    AnalyticsLogger.logPopupView("device_dtls_restricted_event_p");
					showDialog(PelvilorUtils.getTranslatedString(ActivityEventFlow.this, R.string.upgrade_to_view), PelvilorUtils.getTranslatedString(ActivityEventFlow.this, R.string.upgrade_view_this_event), 1, new InfoDialogFragment.DialogListener() {
						@Override
						public void onShown() {

						}

						@Override
						public void onClosed(int buttonClicked) {

						}
					});
				}
			});
			updateButtonVisibility();
		} else {
			// The progress bar is reset for the new event.
			ProgressBar progressBar = seekBarController.progressBar;
			if (progressBar != null) {
				progressBar.setProgress(0);
			}
			// Replay hides the pause and replay buttons and prepares the player again from
			// position 0.
			replayButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    AnalyticsLogger.logButtonClick("event_dtls_replay_b");
					pauseButton.setVisibility(View.GONE);
					replayButton.setVisibility(View.GONE);
					mediaPlayer.seekTo(0);
					mediaPlayer.prepare();
				}
			});
			// Pause stops the player through setPlayWhenReady(false) and shows the play icon, with
			// isPaused set so the next play resumes.
			pauseButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    AnalyticsLogger.logButtonClick("event_dtls_pause_b");
					isPaused = true;
					com.google.android.exoplayer2.SimpleExoPlayer player = mediaPlayer.player;
					if (player == null) {
						com.google.android.exoplayer2.util.Log.e("ActivityEventFlow", "pause: no player");
					} else {
						player.setPlayWhenReady(false);
					}
					pauseButton.setVisibility(View.GONE);
					replayButton.setVisibility(View.GONE);

					playButton.setImageResource(R.drawable.playiconshadow);
					playButton.setVisibility(View.VISIBLE);
				}
			});
			playButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    AnalyticsLogger.logButtonClick("event_dtls_play_b");
					// After a pause, play prepares the existing player and shows the seek bar;
					// otherwise it shows the spinner and requests the event data.
					if (isPaused) {
						mediaPlayer.prepare();
						playButton.setVisibility(View.GONE);
						seekBarController.show();
						isPaused = false;
					} else {
						try {
							playButton.setVisibility(View.GONE);
							loadingProgressBar.setVisibility(View.VISIBLE);
							requestEventData(ActivityEventFlow.this);
                        } catch (Exception e) {
                            e.toString();
                        }

						/*
						 * For tracking performance
						 */
						if (viewEventLogger == null) {
							// One view timer is created per playback; stopPlayback closes it.
							viewEventLogger = new PerformanceTimer(ActivityEventFlow.this);
							viewEventLogger.begin("view_event");
							viewEventLogger.offset = 0.0;
							String selectedCameraID = BaseActivity.selectedCamera.cameraId;
							AccountManager accountManager = AccountManager.instance;
							HashMap userMap = accountManager.usersByUid;
							CameraDevice gDevice = null;
							// Searches every user's entries for the device whose id is the account
							// uid, a dot and the camera id, e.g. "u1.7"; the labelled break stops
							// at the first match.
							deviceFound:
							for (Object userObject : userMap.keySet().toArray()) {
								UserPreferences account = (UserPreferences) userMap.get((String) userObject);
								if (account.entries != null) {
									for (int i = 0; i < account.entries.size(); i++) {
										String deviceId = ((CameraDevice) account.entries.get(i)).deviceId;
										if ((deviceId != null) && deviceId.equals(accountManager.uid + "." + selectedCameraID)) {
											gDevice = (CameraDevice) account.entries.get(i);
											break deviceFound;
										}
									}
								}
							}
							// The source host stays empty when no matching device is found.
							String eventSourceLogger = "";
							if (gDevice != null) {
								eventSourceLogger = gDevice.host;
							}
							JSONObject info = new JSONObject();
							try {
								info.put("device", BaseActivity.selectedDevice.getNodeId() + "." + BaseActivity.selectedDevice.group);
								info.put("event", BaseActivity.selectedCamera.duration);
								info.put("eventSourceLogger", eventSourceLogger);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							viewEventLogger.context = info;
							viewEventLogger.start();
						}
					}
				}
			});
			// The seek bar stays hidden until play resumes after a pause.
			seekBarController.hide();

		}
	}



    /**
     * Attempts to load the thumbnail in the background and present it when ready
     */
    public final void loadEventThumbnail()
    {
        // Loads the event thumbnail into the current cell's thumbnailView; any exception is
        // swallowed.
        try
        {
            String url = BaseActivity.selectedDevice.host;
            String deviceId = BaseActivity.selectedDevice.deviceId;
            String alertId = Long.toString(BaseActivity.selectedCamera.duration);

            // For host "h", device "d" and alert 42 the URL is h/getalertthumb/d/42.
            String thumbnailUrl = url + "/getalertthumb/" + deviceId + "/" + alertId;

            ImageLoader loader = ImageLoaderHelper.getImageLoader();

            DisplayImageOptions.Builder displayOptionsBuilder = new DisplayImageOptions.Builder();
            displayOptionsBuilder.showImageForEmptyUri(R.drawable.nocamera);
            displayOptionsBuilder.showImageOnFail(R.drawable.nocamera);
            // Auth headers travel with each image request, and both the memory and disk caches are
            // on, so returning to an event can reuse its thumbnail.
            displayOptionsBuilder.extraForDownloader(ImageLoaderHelper.authHeaders());
            displayOptionsBuilder.delayBeforeLoading(0);
            displayOptionsBuilder.cacheInMemory(true);
            displayOptionsBuilder.cacheOnDisk(true);

            // EventImageCallback gets the result when the image finishes loading.
            loader.displayImage(thumbnailUrl, thumbnailView, displayOptionsBuilder.build(), new EventImageCallback(this));

        }
        catch (Exception ex)
        {
            ex.toString();
        }
    }

    /**
     * Attempts to load the header thumbnail in the background and present it when ready
     */
    public final void loadHeaderThumbnail()
    {
        // Does nothing in landscape, where no holder exists, or when the event is not enabled.
        if (thumbnailHolder == null || !BaseActivity.selectedCamera.enabled)
        {
            return;
        }
        ImageLoader loader = ImageLoaderHelper.getImageLoader();
        String url = BaseActivity.selectedDevice.host;
        final String deviceId = BaseActivity.selectedDevice.deviceId;
        String alertId = Long.toString(BaseActivity.selectedCamera.duration);

        String thumbnailUrl = url + "/getalertthumb/" + deviceId + "/" + alertId;
        DisplayImageOptions.Builder displayOptionsBuilder = new DisplayImageOptions.Builder();
        displayOptionsBuilder.showImageForEmptyUri(R.drawable.nocamera);
        displayOptionsBuilder.showImageOnFail(R.drawable.nocamera);
        displayOptionsBuilder.extraForDownloader(ImageLoaderHelper.authHeaders());
        displayOptionsBuilder.delayBeforeLoading(0);
        displayOptionsBuilder.cacheInMemory(true);
        displayOptionsBuilder.cacheOnDisk(true);
        DisplayImageOptions displayOptions = displayOptionsBuilder.build();

        ThumbnailCallback callback = new ThumbnailCallback(thumbnailHolder);
        ImageView headerImageView = thumbnailHolder.imageView;
        // Same thumbnail URL and options as loadEventThumbnail, but loaded into the header image
        // with ThumbnailCallback.
        loader.displayImage(thumbnailUrl, headerImageView, displayOptions, callback);

        // The click listener is set again on every call, replacing the previous one.
        headerImageView.setOnClickListener(new PtzDispatchClickListener(3, thumbnailHolder, ActivityEventFlow.this));
    }




}
