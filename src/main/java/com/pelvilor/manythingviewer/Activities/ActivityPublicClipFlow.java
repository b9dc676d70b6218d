/*
 * Shows the details screen for the currently selected clip: its thumbnail and video, its date,
 * time, duration and category, and actions to download it, share it as a link, picture or video,
 * or submit it as a public clip. The clip and its camera come from the static
 * BaseActivity.selectedDevice and BaseActivity.selectedGroup, so every method reads whichever clip
 * is selected at the time it runs. inflateMediaCell rebinds the video, button and thumbnail fields
 * to a freshly inflated cell, and loadThumbnail, setupControls and playback then act on that cell.
 * onCreate builds the first cell and ends by calling onConfigurationChanged, which places the
 * layout for the orientation and calls updateDetails and setupControls. Downloads and shares run
 * as AsyncTasks guarded by the downloading, sharing and sharingLink flags, so only one of them
 * runs at a time.
 */
package com.pelvilor.manythingviewer.Activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import config.AppConfig;
import app.core2.AccountManager;
import app.core2.AnalyticsLogger;
import app.core2.CameraDevice;
import app.core2.ClipItem;
import app.core2.HttpUtil;
import app.core2.ImageLoaderHelper;
import app.core2.PerformanceTimer;
import org.apache.commons.io.FileUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import androidx.core.app.ActivityCompat;
import app.ui.handlers.BaseActivity;
import app.ui.handlers.ClipErrorListener;
import app.ui.handlers.ClipHideClickListener;
import app.ui.handlers.ClipImageCallback;
import app.ui.handlers.ClipPlaybackUpdater;
import app.ui.handlers.ClipTouchListener;
import app.ui.handlers.ClipVideoLoader;
import app.ui.handlers.EventLinkSpan;
import app.ui.handlers.InfoPopupOpener;
import app.ui.handlers.PublicClipCompletionListener;
import app.ui.handlers.PublicClipPreparedListener;
import app.ui.handlers.RemoveViewAnimationListener;
import app.pelvilor.util.PelvilorUtils;
import app.header.CameraVideoView;
import app.header.HeaderBar;
import app.header.VideoProgressBar;

public class ActivityPublicClipFlow extends ActivityPelvilorActivity {
  /**
   * Activity request codes and permission request codes are matched in separate callbacks
   * (onActivityResult and onRequestPermissionsResult), so values may repeat across the two groups.
   */
  public static final int ERROR_CODE = 0;
  // activity request codes
  private static final int PUBLIC_FILE = 1;
  private static final int SHARE_LINK = 1;
  private static final int video_sharing_activity_result = 2;
  private static final int file_sharing_activity_result = 3;
  // permission request codes
  private static final int SHARE_VIDEO = 0;
  private static final int SHARE_IMAGE = 1;
  private static final int DOWNLOAD_CODE = 2;
  /**
   * Set in onCreate to the external storage write permission; downloadVideo, sharePicture and
   * shareVideo each check it before writing a file.
   */
  public String[] requiredPermissions;
  public RelativeLayout eventDetailsBar = null;
  public PerformanceTimer viewTimer;
  public boolean resumed = false;
  public boolean playing = false;
  public boolean paused = false;
  /**
   * downloading, sharing and sharingLink act together as a busy lock: each download or share entry
   * point starts work only when all three are false.
   */
  public boolean downloading = false;
  public boolean sharing = false;
  public boolean sharingLink = false;
  public boolean pendingShare = false;
  public boolean touchHandled;
  public Handler handler;
  public PerformanceTimer downloadTimer;
  public PerformanceTimer shareTimer;
  public RelativeLayout contentLayout; //layout to wrap around video view
  public boolean transitioning = false; // true during transitions to prevent re-trigger
  
  public long touchStartTime;
  public float touchStartY;
  public float touchStartX;
  public float touchLastX;
  public boolean isTracking; // armed on ACTION_DOWN, cleared once a drag has switched clips
  public long lastInteractionTime; // time of the last tap; the delayed hide of the controls checks it
  public boolean controlsVisible; // pause/replay controls currently shown
  public TextView infoText;
  public RelativeLayout clipContainer;
  
  public ImageView playButton;
  public ImageView pauseButton;
  public ImageView replayButton;
  public ImageView thumbImage;
  public ProgressBar loadingBar;
  /**
   * Replaced by inflateMediaCell every time a new media cell is built, so it always wraps the seek
   * bar of the cell on screen.
   */
  public volatile VideoProgressBar videoProgressBar;
  
  /**
   * Both formatters are created only in the portrait branch of onCreate; updateDetails uses them
   * inside its try block.
   */
  public SimpleDateFormat dateFormat;
  public SimpleDateFormat timeFormat;
  
  public TextView durationValue;
  public TextView timeText;
  public TextView categoryText;
  public TextView pmText;
  public TextView amText;
  public ImageView infoIcon;
  public TextView submitPublicClipText;
  public RelativeLayout actionBarLayout;
  public LinearLayout shareClipButton;
  public TextView dateText;
  public TextView chartText;
  public TextView editText;
  public TextView removeText;
  public RelativeLayout transparentOverlay;
  public PopupWindow sharePopup;
  public BubbleLayout sharePopupLayout;
  public TextView shareLinkText;
  public TextView sharePictureText;
  public TextView shareVideoText;
  public LinearLayout shareContainer;
  public Typeface regularFont;

  public CameraVideoView videoView;
  public RelativeLayout mainLayout;
  
  /**
   * Returns the target file for a download. Shares (sharedVideo true) go to the app-private
   * "sharedvideos" folder under getFilesDir, which is emptied first so only the newest shared file
   * remains there. Plain downloads go to the public DCIM/Camera folder so the gallery can show
   * them. SharePictureTask also passes true, so a picture share also clears earlier shared videos.
   */
  public static File getStorageFile(ActivityPublicClipFlow activityPublicClipFlow,String filename,boolean sharedVideo) {
    
    File file;
    if(sharedVideo) {
      file = new File(activityPublicClipFlow.getFilesDir(),"sharedvideos");
    } else {
      file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString()+"/Camera");
    }
    // The folder is only cleaned when it already exists and is the share folder; in every other
    // case mkdirs makes sure it exists, which does nothing if it is already there.
    if(file.exists() && sharedVideo) {
      try {
        FileUtils.cleanDirectory(file);
      } catch (IOException e) {

        // A failed clean is ignored; the download then simply writes alongside any leftover files.
        e.toString();
      }
    } else {
      file.mkdirs();
    }
    return new File(file,filename);
  }

  /**
   * Begins playback of the current cell: listeners are attached before loading so that the
   * prepared, completion and error callbacks catch the very first events of the new clip. The
   * loading bar stays visible until those listeners change the UI.
   */
  public static void startPlayback(ActivityPublicClipFlow activityPublicClipFlow) {
    AnalyticsLogger.logButtonClick("event_dtls_play_b");

    // setup listeners
    activityPublicClipFlow.videoView.setOnPreparedListener(new PublicClipPreparedListener(activityPublicClipFlow));
    activityPublicClipFlow.videoView.setOnCompletionListener(new PublicClipCompletionListener(activityPublicClipFlow));
    activityPublicClipFlow.videoView.setOnErrorListener(new ClipErrorListener(activityPublicClipFlow));
    // update UI
    activityPublicClipFlow.playButton.setVisibility(View.GONE);
    activityPublicClipFlow.videoView.setVisibility(View.VISIBLE);
    activityPublicClipFlow.loadingBar.setVisibility(View.VISIBLE);


    // load clip
    new ClipVideoLoader(activityPublicClipFlow).start();
  }

  /**
   * Swaps the shown clip for its neighbour in selectedDevice.streams with a slide animation. It
   * does nothing in landscape or while an earlier switch is still marked as transitioning.
   */
  public static void switchClip(ActivityPublicClipFlow activityPublicClipFlow,int direction) {
    // change the currently selected clip according to user's swipe direction
    Configuration orientation = activityPublicClipFlow.getResources().getConfiguration();
    if (orientation.orientation != Configuration.ORIENTATION_LANDSCAPE && !activityPublicClipFlow.transitioning) {

      // stop playback before switching
      activityPublicClipFlow.transitioning = true;
      activityPublicClipFlow.stopPlayback(false);

      // identify animations and update selection
      int exitAnim;
      int entryAnim;

      // Direction 0 selects index + 1, any other value index - 1; e.g. from index 3 a 0 gives
      // index 4 and a 1 gives index 2. The caller must make sure a neighbour exists, as get throws
      // at either end of the list.
      if (direction == 0) {
        // direction 0 = next clip
        int position = BaseActivity.selectedDevice.streams.indexOf(BaseActivity.selectedGroup);
        BaseActivity.selectedGroup = BaseActivity.selectedDevice.streams.get(position + 1);
        exitAnim = R.anim.slide_out_right;
        entryAnim = R.anim.slide_in_left;

      } else {
        // otherwise = previous clip
        int position = BaseActivity.selectedDevice.streams.indexOf(BaseActivity.selectedGroup);
        BaseActivity.selectedGroup = BaseActivity.selectedDevice.streams.get(position - 1);
        exitAnim = R.anim.slide_out_left;
        entryAnim = R.anim.slide_in_right;
      }

      // The container can also hold the event frame that onConfigurationChanged moves into it in
      // portrait, so that child is skipped to find the clip cell that is leaving.
      View outGoingView = activityPublicClipFlow.clipContainer.getChildAt(0);
      if (outGoingView.getId() == R.id.eventFrameRoot) {
        outGoingView = activityPublicClipFlow.clipContainer.getChildAt(1);
      }

      // inflateMediaCell repoints videoView, thumbImage and the buttons at the new cell, so
      // loadThumbnail and the layout call below act on the incoming clip rather than the outgoing
      // one.
      View newLayout = activityPublicClipFlow.inflateMediaCell();
      activityPublicClipFlow.loadThumbnail();
      // Re-running the configuration logic sizes the new cell, refreshes the details and binds the
      // play, pause and replay listeners to the new buttons through setupControls.
      activityPublicClipFlow.onConfigurationChanged(activityPublicClipFlow.getResources().getConfiguration());
      activityPublicClipFlow.clipContainer.addView(newLayout);


      Animation slideOutAnimation = AnimationUtils.loadAnimation(activityPublicClipFlow, exitAnim);

      Animation slideInAnimation = AnimationUtils.loadAnimation(activityPublicClipFlow, entryAnim);
      // The outgoing view is handed to the listener of the incoming animation, so the old cell
      // stays in the container until the slide-in ends.
      slideInAnimation.setAnimationListener(new RemoveViewAnimationListener(activityPublicClipFlow,outGoingView));
      outGoingView.startAnimation(slideOutAnimation);
      newLayout.startAnimation(slideInAnimation);
      activityPublicClipFlow.updateDetails();
    }
  }

  /**
   * Saves the clip to the gallery. Without the storage permission it only asks for it (on Android
   * M and above), and the download then starts from onRequestPermissionsResult with DOWNLOAD_CODE.
   */
  public void downloadVideo(View v) {

    if(!PelvilorUtils.hasPermissions(this, requiredPermissions)) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        ActivityCompat.requestPermissions(this, requiredPermissions, DOWNLOAD_CODE);
      }
    }else {
      // The button press is silently dropped while any other download or share is running.
      if (!downloading && !sharing && !sharingLink) {
        AnalyticsLogger.logButtonClick("clip_details_download_b");
        new DownloadTask(false).execute();
      }
    }
  }

  /**
   * Opens the public clip creation screen with every field of the selected clip, so the editor can
   * prefill its form; the edited values come back in onActivityResult under PUBLIC_FILE.
   */
  public void makePublicClip(View v) {
    AnalyticsLogger.logButtonClick("clip_details_submit_clip_b");
    CameraDevice activeDevice = BaseActivity.selectedDevice;
    String host = activeDevice.host;
    String uid = activeDevice.deviceId;

    ClipItem activeClipItem = BaseActivity.selectedGroup;
    String clipId = activeClipItem.clipId;
    long startTime = activeClipItem.startTime;
    long endTime = activeClipItem.endTime;
    int allowPelvilor = activeClipItem.allowPelvilor;
    int shared = activeClipItem.shared;
    String title = activeClipItem.title;
    String description = activeClipItem.description;
    String categoryId = activeClipItem.categoryId;
    int favourite = activeClipItem.favourite;

    // The still image is the clip's splash.jpg on the clips server, the same file SharePictureTask
    // downloads.
    String stillUrl =  config.AppConfig.clipsUrl()+BaseActivity.selectedGroup.clipId+"/splash.jpg";

    // open public clip creation activity
    Intent newClipIntent = new Intent(this, ActivityPublicClipCreation.class);
    newClipIntent.putExtra("uid", uid);
    // The camera host travels under the key "logger"; the receiving activity must read it under
    // that key.
    newClipIntent.putExtra("logger", host);
    newClipIntent.putExtra("clipId", clipId);
    newClipIntent.putExtra("startt", startTime);
    newClipIntent.putExtra("endt", endTime);
    newClipIntent.putExtra("stillUrl", stillUrl);
    newClipIntent.putExtra("allowPelvilor", allowPelvilor);
    newClipIntent.putExtra("shared", shared);
    newClipIntent.putExtra("title", title);
    newClipIntent.putExtra("description", description);
    newClipIntent.putExtra("categoryId", categoryId);
    newClipIntent.putExtra("favourite", favourite);
    newClipIntent.putExtra("clipCreated", false);
    // Started for a result so that onActivityResult can copy the saved edits back onto
    // selectedGroup.
    startActivityForResult(newClipIntent,PUBLIC_FILE);
    overridePendingTransition(R.anim.slide_bottom_to_top, R.anim.stay);
  }

  /**
   * Handles returns from the public clip editor and from the share choosers. For the choosers, the
   * URI read permission granted for the shared file is revoked once the user comes back.
   */
  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      // On success, copies the edited category, title, description and allowPelvilor back onto
      // the selected clip. Share buttons then give way to the chart, edit and remove links.
      case PUBLIC_FILE:
        if (resultCode == Activity.RESULT_OK) {

          // Looks the returned category id up in AccountManager.emptyExtras by case-insensitive id
          // to get a display name.
          String categoryId = data.getStringExtra("categoryId");

          AccountManager extras_object = AccountManager.instance;
          // Every non-matching entry writes "none" and a match overwrites it and stops the loop,
          // so the label ends as the name when found and "none" otherwise. With an empty array the
          // label is left unchanged.
          for(int i=0;i<extras_object.emptyExtras.length();i++) {
            try {
              JSONObject objectInArray = extras_object.emptyExtras.getJSONObject(i);

              if (objectInArray.getString("id").equalsIgnoreCase(categoryId)) {
                String categoryName = objectInArray.getString("name");
                categoryText.setText(categoryName);
                break;
              }
              categoryText.setText(PelvilorUtils.getTranslatedString(this, R.string.none));
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
          // The edits are copied onto the shared selected clip so that updateDetails, EditClipTask
          // and later screens see the new values without a reload.
          BaseActivity.selectedGroup.categoryId = categoryId;
          // allowPelvilor defaults to 1 when the result carries no value.
          BaseActivity.selectedGroup.allowPelvilor = data.getIntExtra("allowPelvilor", 1);
          BaseActivity.selectedGroup.description = data.getStringExtra("description");
          BaseActivity.selectedGroup.title = data.getStringExtra("title");


          // A submitted clip no longer offers the submit button; the chart, edit and remove links
          // are shown instead.
          shareClipButton.setVisibility(View.GONE);
          removeText.setVisibility(View.VISIBLE);
          editText.setVisibility(View.VISIBLE);
          chartText.setVisibility(View.VISIBLE);
          break;
        }
        break;
      // When the chooser is cancelled data can be null or lack EXTRA_STREAM; the empty catch
      // absorbs that and nothing is revoked.
      case file_sharing_activity_result:
        try{
          Bundle extrass = data.getExtras();
          Uri output = (Uri)extrass.get(Intent.EXTRA_STREAM);
          // Revoking both read and write flags removes whatever grantUriPermissionsForIntent gave
          // the receiving apps for this file.
          PelvilorApplication.appContext.revokeUriPermission(output,
              Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }catch(Exception e){
        }
        break;
      case video_sharing_activity_result:
        try{
          Bundle extrass = data.getExtras();
          Uri output = (Uri)extrass.get(Intent.EXTRA_STREAM);
          PelvilorApplication.appContext.revokeUriPermission(output,
              Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }catch(Exception e){
        }
        break;
      default:
        break;
    }
  }

  @Override
  public final void onBackPressed() {
    super.onBackPressed();
    AnalyticsLogger.logButtonClick("clip_details_back_b");
  }

  /**
   * Rebuilds the layout for the new orientation without recreating the activity. In landscape the
   * event frame moves to the window's content root and the player fills the screen; in portrait it
   * moves back and the player is set to 4:3. Playback is stopped first, because moving and
   * resizing the video view would otherwise happen under a running player. It also runs at the end
   * of onCreate and during switchClip.
   */
  @Override
  public final void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    if (videoView.isPlaying()) {
      stopPlayback(false);
    }

    DisplayMetrics displaymetrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    // The screen width in pixels drives the portrait player size below.
    int width = displaymetrics.widthPixels;

    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      // move content to large wrapper layout
      View eventFrame = findViewById(R.id.eventFrameRoot);
      // A view can have only one parent, so the frame is detached before addView; calling addView
      // while it is still attached would throw IllegalStateException.
      ViewGroup parent = (ViewGroup) eventFrame.getParent();
      if (parent != null) {
        parent.removeView(eventFrame);
      }
      FrameLayout targetWrapper = findViewById(android.R.id.content);
      // android.R.id.content is the window's root FrameLayout, so the frame is drawn over the
      // header and the rest of the screen.
      targetWrapper.addView(eventFrame);

      // resize video for full-screen playback
      RelativeLayout playerSpace = findViewById(R.id.relativeLayout);
      // MATCH_PARENT in both directions lets the player take the whole landscape screen.
      RelativeLayout.LayoutParams playerFrame = (RelativeLayout.LayoutParams) playerSpace.getLayoutParams();
      playerFrame.width = RelativeLayout.LayoutParams.MATCH_PARENT;
      playerFrame.height = RelativeLayout.LayoutParams.MATCH_PARENT;
      playerSpace.setLayoutParams(playerFrame);

      if (thumbImage != null) {
        // remove any previous crop
        thumbImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
      }

      // landscape event detail bar should remain hidden
      eventDetailsBar.setVisibility(View.INVISIBLE);

    } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
      // move content back to original content layout
      View eventFrame = findViewById(R.id.eventFrameRoot);
      // Same detach-before-add step as the landscape branch.
      ViewGroup parent = (ViewGroup) eventFrame.getParent();
      if (parent != null) {
        parent.removeView(eventFrame);
      }
      RelativeLayout originalWrapper = findViewById(R.id.relativeLayout);
      // In portrait the frame lives inside the same relativeLayout that also serves as
      // contentLayout and clipContainer.
      originalWrapper.addView(eventFrame);

      // resize video for portrait playback
      RelativeLayout.LayoutParams playerFrame = (RelativeLayout.LayoutParams) originalWrapper.getLayoutParams();
      // The player keeps the full screen width and takes three quarters of it as height.
      playerFrame.width = width;
      // Dividing by 4/3 is the same as multiplying by 0.75; e.g. a width of 1080 px gives a height
      // of 810 px.
      playerFrame.height = (int) (width / (4f / 3f)); // allow 4:3 aspect ratio
      originalWrapper.setLayoutParams(playerFrame);

      if (thumbImage != null) {
        // apply centre crop to portrait thumbnail
        thumbImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
      }

      // hide portrait event detail bar
      eventDetailsBar.setVisibility(View.GONE);
    }

    // update text and color
    updateDetails();
    // setupControls is guarded because it dereferences the cell's buttons and progress bar; a
    // failure leaves the previous listeners in place.
    try {
      setupControls();
    } catch(Exception e) {
      e.toString();
    }
  }

  /**
   * Builds the screen in a fixed order: the media cell is inflated and added before loadThumbnail,
   * because that method loads into the thumbImage field that inflateMediaCell sets. Detail views,
   * fonts, link spans and date formatters are bound only when starting in portrait. The final
   * onConfigurationChanged call then applies the layout and fills the details.
   */
  @Override
  public final void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.activity_public_clip_flow);
    // Only this one permission is requested, and the permission callbacks read its grant result
    // from index 0.
    requiredPermissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
    AccountManager instance = AccountManager.instance;
    // setup header
    HeaderBar headerBar = new HeaderBar(this.findViewById(R.id.header), this);
    headerBar.setCenterTextVisibility(View.VISIBLE);
    if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      // set status bar colour
      this.setStatusBarColorHex(this.getResources().getString(R.color.black));
    }

    // contentLayout and clipContainer both point to R.id.relativeLayout, so they are the same
    // view.
    contentLayout = findViewById(R.id.relativeLayout);
    mainLayout = findViewById(R.id.mainRelativeLayout);
    if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      contentLayout.setBackgroundColor(Color.BLACK);
      mainLayout.setBackgroundColor(Color.BLACK);
      headerBar.centerText.setText(PelvilorUtils.getTranslatedString(this, R.string.clips));
    }
    clipContainer = findViewById(R.id.relativeLayout);

    // load view from template
    View outGoingView = inflateMediaCell();

    // The first cell is added before the touch listener is set, so swipes always find a cell to
    // animate out.
    clipContainer.addView(outGoingView);
    loadThumbnail();
    // Everything in this block exists only in the portrait layout; in landscape these fields stay
    // null.
    if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
      // apply fonts
      Typeface mediumFont = PelvilorUtils.getTypefaceByIndex(0);
      regularFont = PelvilorUtils.getTypefaceByIndex(1);
      Typeface boldFont = PelvilorUtils.getTypefaceByIndex(2);
      TextView centertext = headerBar.centerText;
      centertext.setText(PelvilorUtils.getTranslatedString(this, R.string.clips));
      transparentOverlay = findViewById(R.id.transparentOverlay);
      transparentOverlay.setVisibility(View.GONE);
      // assign text properties
      dateText = findViewById(R.id.date);
      durationValue = findViewById(R.id.duration);
      timeText = findViewById(R.id.time);
      categoryText = findViewById(R.id.category);
      amText = findViewById(R.id.am);
      pmText = findViewById(R.id.pm);
      actionBarLayout = findViewById(R.id.relativeLayout4);
      shareClipButton = findViewById(R.id.shareClipButton);
      TextView durationText = findViewById(R.id.durationText);
      TextView categoryTextString = findViewById(R.id.categoryText);
      ((TextView) findViewById(R.id.submitPublicClipText)).setTypeface(regularFont);
      ProgressBar downloadBar = findViewById(R.id.downloadProgressBar);
      chartText = findViewById(R.id.onClipChartText);
      editText = findViewById(R.id.editText);
      removeText = findViewById(R.id.removeText);
      infoIcon = findViewById(R.id.infoIcon);

      // assign colour properties
      timeText.setTextColor(PelvilorApplication.appContext.getResources().getColor(R.color.pelvilor_dark_grey));
      durationValue.setTextColor(PelvilorApplication.appContext.getResources().getColor(R.color.pelvilor_dark_grey));
      categoryText.setTextColor(PelvilorApplication.appContext.getResources().getColor(R.color.pelvilor_dark_grey));
      // postViewUpdate is given the root view, the info icon and a size of 40; the icon is handed
      // in after it has been looked up so the call has a real view.
      PelvilorUtils.postViewUpdate(infoIcon.getRootView(), infoIcon, 40);

      // assign fonts
      headerBar.centerText.setTypeface(boldFont);
      dateText.setTypeface(regularFont);
      durationValue.setTypeface(regularFont);
      categoryText.setTypeface(regularFont);
      timeText.setTypeface(mediumFont);
      amText.setTypeface(mediumFont);
      pmText.setTypeface(mediumFont);
      durationText.setTypeface(regularFont);
      categoryTextString.setTypeface(regularFont);
      chartText.setTypeface(regularFont);
      editText.setTypeface(regularFont);
      removeText.setTypeface(regularFont);
      downloadBar.setVisibility(View.GONE);

      // assign click listeners
      transparentOverlay.setOnClickListener(new ClipHideClickListener(this));
      infoIcon.setOnClickListener(new InfoPopupOpener(this));

      PelvilorUtils.underlineText(editText);
      PelvilorUtils.underlineText(removeText);

      // make share button match actionbar width
      shareClipButton.setMinimumWidth(actionBarLayout.getWidth());

      // make link in edit text clickable
      SpannableString editString = new SpannableString(editText.getText());
      // A span over the whole text makes the entire "edit" label one link handled by
      // EventLinkSpan; LinkMovementMethod is needed for a span's click to be delivered.
      editString.setSpan(new EventLinkSpan(this), 0, editText.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      editText.setText(editString);
      editText.setMovementMethod(LinkMovementMethod.getInstance());

      // make link in remove text clickable
      SpannableString removeString = new SpannableString(removeText.getText());
      removeString.setSpan(new ClipRemoveClickSpan(this), 0, removeText.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      removeText.setText(removeString);
      removeText.setMovementMethod(LinkMovementMethod.getInstance());

      // set up handler
      handler = new Handler();

      // get default timezone
      TimeZone timezone = TimeZone.getDefault();

      // The pattern gives the full weekday, short month and day, e.g. "Tuesday, Mar 5".
      dateFormat = new SimpleDateFormat("EEEE, MMM d");

      // apply different format based on user 24 or 12 hour settings
      if (DateFormat.is24HourFormat(this))
        timeFormat = new SimpleDateFormat("HH:mm:ss aa");
      else
        timeFormat = new SimpleDateFormat("h:mm:ss aa");

      // update date formatters with current timezone
      dateFormat.setTimeZone(timezone);
      timeFormat.setTimeZone(timezone);
    }
    String categoryId;
    // categoryText is non-null only after the portrait binding above, so the category lookup is
    // skipped for a landscape start.
    if(categoryText !=null) {
      categoryId = BaseActivity.selectedGroup.categoryId;
      AccountManager instance1 = AccountManager.instance;
      // Same lookup as in onActivityResult: each miss writes "none" and a match overwrites it and
      // stops the loop.
      for(int j = 0;j<instance1.emptyExtras.length();j++) {
        try {
          JSONObject objectInArray = instance1.emptyExtras.getJSONObject(j);

          if (objectInArray.getString("id").equalsIgnoreCase(categoryId)) {
            String categoryName = objectInArray.getString("name");
            categoryText.setText(categoryName);
            break;
          }
          categoryText.setText(PelvilorUtils.getTranslatedString(this, R.string.none));
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }



    // The touch listener sits on the container rather than on a cell, so it keeps working after
    // switchClip replaces the cell.
    clipContainer.setOnTouchListener(new ClipTouchListener(this));
    // detect orientation and update texts etc
    onConfigurationChanged(this.getResources().getConfiguration());
  }

  @Override
  public final synchronized void onDestroy() {
    super.onDestroy();
  }

  /**
   * Marks the activity as not resumed so that finishing download tasks skip their dialogs and
   * chooser, and stops playback so the video does not keep running in the background.
   */
  @Override
  public final void onPause() {
    super.onPause();
    resumed = false;
    stopPlayback(false);
  }

  /**
   * Continues the action that asked for storage access. A grant starts the matching task; a denial
   * closes the share popup and its overlay and shows a permissions dialog.
   */
  @Override
  public final void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case SHARE_VIDEO: {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          //if permissions are given, we navigate to the desired navigation
          if (!downloading && !sharing && !sharingLink) {
            AnalyticsLogger.logButtonClick("clip_details_share_video_b");
            shareVideoText.setText(PelvilorUtils.getTranslatedString(this, R.string.preparing_file));
            shareVideoText.setAlpha(1f);
            new DownloadTask(true).execute();
          }
        } else {
          // On denial the popup and overlay are closed so the screen does not stay blocked by the
          // transparent layer.
          sharePopup.dismiss();
          transparentOverlay.setVisibility(View.GONE);
          showErrorDialog(0,PelvilorUtils.getTranslatedString(this, R.string.activity_event_flow_permissions_required_title_text),PelvilorUtils.getTranslatedString(this, R.string.activity_event_flow_storage_permissions_text));

        }
        return;
      }
      case SHARE_IMAGE: {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          //if permissions are given, we navigate to the desired navigation
          AnalyticsLogger.logButtonClick("clip_details_share_picture_b");
          sharePictureText.setAlpha(0.5f);
          new SharePictureTask().execute();
        } else {
          sharePopup.dismiss();
          transparentOverlay.setVisibility(View.GONE);
          showErrorDialog(0,PelvilorUtils.getTranslatedString(this, R.string.activity_event_flow_permissions_required_title_text),PelvilorUtils.getTranslatedString(this, R.string.activity_event_flow_storage_permissions_text));

        }
        return;
      }
      // This branch starts the download without checking the busy flags.
      case DOWNLOAD_CODE: {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          AnalyticsLogger.logButtonClick("event_dtls_download_b");
          new DownloadTask(false).execute();
        } else {
          // shouldShowRequestPermissionRationale returns false once the user has chosen not to be
          // asked again, so the explanation dialog appears only then; other denials close quietly.
          if(!shouldShowRequestPermissionRationale(requiredPermissions[0])) {
            showErrorDialog(0,PelvilorUtils.getTranslatedString(this, R.string.activity_event_flow_permissions_required_title_text),PelvilorUtils.getTranslatedString(this, R.string.activity_event_flow_storage_permissions_text));
          }


        }

      }
    }
  }

  /**
   * Sets resumed so that download and share tasks finishing from now on may show their dialogs and
   * choosers.
   */
  @Override
  public final void onResume() {
    super.onResume();
    resumed = true;
    AnalyticsLogger.logPageView("clip_dtls_v");
    PelvilorUtils.sendUiAction("event_screen_opened", getAnalytics(), true);
  }

  /**
   * Inflates a fresh media cell and points the shared view fields at its children, so any code
   * that runs afterwards acts on this cell. The cell starts with only the thumbnail visible;
   * playback controls stay hidden until the user presses play.
   */
  public final View inflateMediaCell() {
    LayoutInflater inflater = getLayoutInflater();

    // assign variables to buttons
    View outGoingLayout = inflater.inflate(R.layout.layout_pelvilor_media_cell, null);
    videoView = outGoingLayout.findViewById(R.id.videoView1);
    playButton = outGoingLayout.findViewById(R.id.imageView2);
    thumbImage = outGoingLayout.findViewById(R.id.imageView1);
    loadingBar = outGoingLayout.findViewById(R.id.progressBar1);
    pauseButton = outGoingLayout.findViewById(R.id.pause);
    replayButton = outGoingLayout.findViewById(R.id.replayinbox);
    eventDetailsBar = outGoingLayout.findViewById(R.id.eventDetailsBar);
    // A new VideoProgressBar wraps the new seek bar, so the old cell's bar is no longer updated
    // after a switch.
    videoProgressBar = new VideoProgressBar((SeekBar)outGoingLayout.findViewById(R.id.media_controller_seek_bar));
    videoView.setVisibility(View.GONE);
    loadingBar.setVisibility(View.GONE);
    pauseButton.setVisibility(View.GONE);
    replayButton.setVisibility(View.GONE);
    thumbImage.setVisibility(View.VISIBLE);
    return outGoingLayout;
  }

  /**
   * Shows the time without its AM/PM suffix and highlights the matching AM/PM label.
   *
   * @param timeText2
   *         the formatted time
   */
  public final void updateTimeText(String timeText2) {
    char[] c = new char[timeText2.length()];
    // k starts at the last index, so when the string has no a or p the result drops only its final
    // character.
    int k = timeText2.length() - 1;

    for(int i=0;i<timeText2.length();i++) {
      if(timeText2.charAt(i) == 'a' || timeText2.charAt(i) == 'A') {
        pmText.setTextColor(Color.parseColor("#F0EFEF"));
        amText.setTextColor(Color.parseColor("#424143"));
        // Only a, A, p and P move k; the M after them is not checked, so k ends at the first
        // letter of the suffix.
        k = i;
      }
      if(timeText2.charAt(i) == 'p' || timeText2.charAt(i) == 'P') {
        amText.setTextColor(Color.parseColor("#F0EFEF"));
        pmText.setTextColor(Color.parseColor("#424143"));
        k = i;
      }
      c[i] = timeText2.charAt(i);
    }
    // Keeps characters 0 to k-1; e.g. "3:04:05 PM" sets k to 8 and shows "3:04:05 " with the PM
    // label darkened and the AM label greyed.
    c = Arrays.copyOfRange(c, 0, k);
    timeText.setText(String.valueOf(c));
  }

  /**
   * Shares a web link to the clip through the system chooser; no download or permission is needed.
   * The text dims to 0.5 as touch feedback; when busy it is restored after 200 ms, while on
   * success the popup that holds it is closed.
   */
  public void shareLink(View v) {
    shareLinkText.setAlpha(0.5f);
    if (!downloading && !sharing && !sharingLink) {
      AnalyticsLogger.logButtonClick("clip_details_share_link_b");
      // The flag is held only while the chooser intent is built and launched, then cleared right
      // after startActivityForResult returns.
      sharingLink = true;

      //Create the share intent
      String clipLink = "http://" + AppConfig.clipsDomain + "/" + BaseActivity.selectedGroup.clipId;

      Intent i = new Intent(android.content.Intent.ACTION_SEND);
      // The link is passed through Html.fromHtml, so EXTRA_TEXT carries styled text rather than a
      // plain String.
      i.putExtra(Intent.EXTRA_TEXT	, Html.fromHtml(clipLink));
      i.putExtra(android.content.Intent.EXTRA_SUBJECT, PelvilorUtils.getTranslatedString(this, R.string.pelvilor_clip_link));
      String linkS = "text/html";
      i.setType(linkS);


      // close popup
      if (sharePopup != null) {
        sharePopup.dismiss();
      }
      if (transparentOverlay.getVisibility() == View.VISIBLE) {
        transparentOverlay.setVisibility(View.GONE);
      }

      // present share dialog
      startActivityForResult(Intent.createChooser(i, getString(R.string.share)), SHARE_LINK);

      // Cleared here because the chooser does not block; the share itself happens in the other
      // app.
      sharingLink = false;
    }else{
      if(handler != null) {
        // Restores full opacity after a short delay so the dimmed text shows the tap was
        // registered but ignored.
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            shareLinkText.setAlpha(1f);
          }
        }, 200);
      }
    }
  }

  /**
   * Shares the clip's still image. Without permission it only asks for it (SHARE_IMAGE) and the
   * task starts from onRequestPermissionsResult.
   */
  public void sharePicture(View view){
    sharePictureText.setAlpha(0.5f);
    if(!PelvilorUtils.hasPermissions(this,requiredPermissions)) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        ActivityCompat.requestPermissions(this, requiredPermissions, SHARE_IMAGE);
      }
    } else{
      // only start when no other download or share is running
      if (!downloading && !sharing && !sharingLink) {
        AnalyticsLogger.logButtonClick("clip_details_share_picture_b");
        // The task sets the downloading flag in onPreExecute, which blocks the other download and
        // share actions until it finishes.
        new SharePictureTask().execute();
      }else{
        if(handler != null) {
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              sharePictureText.setAlpha(1f);
            }
          }, 200);
        }
      }
    }
  }

  /**
   * Shares the clip video. Without permission it asks with SHARE_VIDEO; otherwise it starts a
   * share-mode DownloadTask that opens the chooser when the file is ready.
   */
  public void shareVideo(View view){
    shareVideoText.setAlpha(0.5f);
    if(!PelvilorUtils.hasPermissions(this,requiredPermissions)) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        ActivityCompat.requestPermissions(this, requiredPermissions, SHARE_VIDEO);
      }
    } else{
      // only start when no other download or share is running
      if (!downloading && !sharing && !sharingLink) {
        AnalyticsLogger.logButtonClick("clip_details_share_video_b");
        // The text switches to "preparing file" right away and back to "share" in
        // DownloadTask.onPostExecute.
        shareVideoText.setText(PelvilorUtils.getTranslatedString(this, R.string.preparing_file));
        shareVideoText.setAlpha(1f);
        new DownloadTask(true).execute();
      }else{
        if(handler != null) {
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              shareVideoText.setAlpha(1f);

            }
          }, 200);
        }
      }
    }
  }

  /**
   * Displays share options as an action pop over
   *
   * @param button
   *            the share button
   */
  public void showShareOptions(View button) {
    // The popup is rebuilt on every call, and DownloadTask reads its progress bar and mp4 icon
    // through sharePopupLayout, so share-mode downloads need this method to have run first.
    AnalyticsLogger.logButtonClick("clip_details_share_b");

    // create popup view and get references to elements
    LayoutInflater inflater = LayoutInflater.from(this);
    sharePopupLayout = (BubbleLayout) inflater.inflate(R.layout.custom_sharing_popup,null);
    shareLinkText  = sharePopupLayout.findViewById(R.id.shareLinkText);
    sharePictureText = sharePopupLayout.findViewById(R.id.sharePictureText);
    shareVideoText = sharePopupLayout.findViewById(R.id.shareVideoText);
    shareLinkText.setTypeface(regularFont);
    sharePictureText.setTypeface(regularFont);
    shareVideoText.setTypeface(regularFont);
    ProgressBar progressBar = sharePopupLayout.findViewById(R.id.shareVideoProgressBar);
    shareContainer = findViewById(R.id.share);

    ImageView mp4Image = sharePopupLayout.findViewById(R.id.mp4File);

    // BubblePopupHelper wraps the bubble layout in a PopupWindow; it is kept in sharePopup so the
    // share paths can dismiss it.
    sharePopup = BubblePopupHelper.create(this,sharePopupLayout);

    int[] arrayOfShareButtonCoordinates = new int[2];
    button.getLocationOnScreen(arrayOfShareButtonCoordinates);

    // show popup above the share button
    sharePopupLayout.setArrowDirection(ArrowDirection.BOTTOM);
    int height = shareContainer.getHeight();
    // The popup is drawn at the button's screen x and raised by six times the share row height;
    // e.g. a button at y 1500 with a 60 px row gives y 1140.
    sharePopup.showAtLocation(button, Gravity.NO_GRAVITY, arrayOfShareButtonCoordinates[0], arrayOfShareButtonCoordinates[1] - height * 6);

    // display progress or share icon
    if (sharing) {
      shareVideoText.setText(PelvilorUtils.getTranslatedString(this, R.string.preparing_file));
      progressBar.setVisibility(View.VISIBLE);
      mp4Image.setVisibility(View.GONE);
    } else {
      progressBar.setVisibility(View.GONE);
      mp4Image.setVisibility(View.VISIBLE);
    }

    // show transparent layer below to prevent double clicks and convey popup state
    transparentOverlay.setVisibility(View.VISIBLE);
  }

  /**
   * Stops the video and cancels the view timer. The UI update is posted with runOnUiThread so it
   * can be called from any thread; the player calls run directly on the caller's thread.
   */
  public final void stopPlayback(boolean pauseEvent) {
    // stop and update video playback status
    runOnUiThread(new ClipPlaybackUpdater(this,pauseEvent));

    try {
      // Clearing the URI before stopPlayback releases the current source; any player error here is
      // ignored.
      videoView.setVideoURI(null);
      videoView.stopPlayback();
    } catch(Exception e) {
      e.toString();
    }
    playing = false;
    // Marking "cancel" and dropping the timer means the next play press starts a fresh view timer
    // in setupControls.
    if (viewTimer != null) {
      viewTimer.mark("cancel");
      viewTimer.stop();
      viewTimer = null;
    }

  }

  /**
   * Fills the detail bar for selectedGroup: it hides the action links, formats date and time from
   * startTime, shows the duration in whole seconds and resolves the category name. Any exception,
   * such as unbound portrait views, ends the method quietly through the catch.
   */
  public final void updateDetails() {
    // display date, time and duration

    try {
      // The links are hidden here on every refresh; onActivityResult shows them again after a clip
      // is submitted.
      infoIcon.setVisibility(View.GONE);
      shareClipButton.setVisibility(View.GONE);
      chartText.setVisibility(View.GONE);
      editText.setVisibility(View.GONE);
      removeText.setVisibility(View.GONE);
      // startTime and endTime are epoch milliseconds, as the Date constructor and the /1000 below
      // expect.
      Date date = new Date(BaseActivity.selectedGroup.startTime);
      Date time2 = new Date(BaseActivity.selectedGroup.startTime);
      String formattedDate = dateFormat.format(date);
      String formattedTime = timeFormat.format(time2);

      // Splits the formatted time into the digits and the AM/PM highlight.
      updateTimeText(formattedTime);

      // We take the current date.
      Calendar calendar = Calendar.getInstance();

      // We subtract one day from the current date.
      calendar.add(Calendar.DAY_OF_YEAR, -1);

      // Calendar holding the clip's date
      Calendar yesterday = Calendar.getInstance();
      // The clip's calendar is compared with now minus one day; e.g. a clip from 23:50 on the 4th,
      // viewed on the 5th, matches and shows "Yesterday".
      yesterday.setTime(date);

      // compare year and day of year only
      boolean isYesterday =
          calendar.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR) &&
              calendar.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR);


      // Yesterday is checked before today, and an older or future date falls back to the weekday
      // pattern.
      if (isYesterday) {
        dateText.setText(PelvilorUtils.getTranslatedString(this, R.string.yesterday));
      } else {
        // Today?
        boolean isToday = DateUtils.isToday(BaseActivity.selectedGroup.startTime);
        if (isToday) {
          dateText.setText(PelvilorUtils.getTranslatedString(this, R.string.today));
        } else {
          dateText.setText(formattedDate);
        }
      }
      // Integer division truncates; e.g. 15 500 ms between start and end shows "15s".
      durationValue.setText(Long.toString((BaseActivity.selectedGroup.endTime - (BaseActivity.selectedGroup.startTime)) / 1000) + "s");
      categoryText.setText(BaseActivity.selectedGroup.categoryId);
      durationValue.setText(Long.toString((BaseActivity.selectedGroup.endTime -(BaseActivity.selectedGroup.startTime))/1000)+"s");
      String categoryId = BaseActivity.selectedGroup.categoryId;
      AccountManager instance1 = AccountManager.instance;
      // Unlike the other lookups, a JSONException here jumps to the outer catch and ends the whole
      // method.
      for(int j = 0;j<instance1.emptyExtras.length();j++) {
        JSONObject objectInArray = instance1.emptyExtras.getJSONObject(j);
        objectInArray.toString(2);
        if(objectInArray.getString("id").equalsIgnoreCase(categoryId)) {
          String categoryName = objectInArray.getString("name");
          categoryText.setText(categoryName);
          // return rather than break is safe because the category is the last thing set.
          return;
        }
        // Each miss writes "none", so with no match the label ends as "none"; with an empty array
        // it keeps the raw categoryId set above.
        categoryText.setText(PelvilorUtils.getTranslatedString(this, R.string.none));
      }

    } catch (Exception e) {
      e.toString();
    }
  }

  /**
   * Binds the play, pause and replay buttons of the current cell and resets its seek bar. It must
   * run again after inflateMediaCell, since the listeners belong to the old cell's views.
   */
  public final void setupControls() {
    if (videoProgressBar.progressBar != null) {
      videoProgressBar.progressBar.setProgress(0);
    }
    /**
     * replay video
     */
    replayButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AnalyticsLogger.logButtonClick("event_dtls_replay_b");
        pauseButton.setVisibility(View.GONE);
        replayButton.setVisibility(View.GONE);
        // Replay seeks to the start and plays again on the already prepared player, so nothing is
        // reloaded.
        videoView.seekTo(0);
        videoView.start();
      }
    });

    /**
     * User wants to pause video
     */
    pauseButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AnalyticsLogger.logButtonClick("event_dtls_pause_b");
        // paused is what tells the play button to resume instead of reloading the clip.
        paused = true;
        videoView.pause();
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
        // Resume path: the clip is already loaded, so playback continues where it stopped.
        if (paused) {
          videoView.start();
          playButton.setVisibility(View.GONE);
          videoProgressBar.show();
          paused = false;
        } else {
          // First-play path: playing is set before loading starts, and a failure to start is
          // swallowed so the timer below is still set up.
          playing = true;
          try {
            startPlayback(ActivityPublicClipFlow.this);
          } catch (Exception e) {
            e.toString();

          }
          // Only one view timer exists at a time; stopPlayback clears it, so each fresh play from
          // the start gets a new one.
          if (viewTimer == null) {
            viewTimer = new PerformanceTimer(ActivityPublicClipFlow.this);
            viewTimer.begin("view_clip");
            viewTimer.offset = 0;
            JSONObject baseObj = new JSONObject();
            try {
              baseObj.put("device", BaseActivity.selectedDevice.group);
              baseObj.put("event", BaseActivity.selectedGroup.clipId);
            } catch (JSONException e) {
              e.printStackTrace();
            }

            viewTimer.context = baseObj;
            viewTimer.start();
          }
        }
      }
    });
    // The seek bar starts hidden; the resume path shows it again.
    videoProgressBar.hide();
  }

  /**
   * Loads the clip's alert thumbnail from the camera host into the current cell's thumbImage, with
   * a placeholder while loading and on failure. Any error in building the request is ignored and
   * the placeholder stays.
   */
  public final void loadThumbnail() {
    try {
      // The alert id is cast to long so a numeric id appears without a decimal part in the path.
      String thumbUrl = BaseActivity.selectedDevice.host +"/getalertthumb/"+BaseActivity.selectedDevice.deviceId +"/"+(long)BaseActivity.selectedGroup.alertId;


      ImageLoader image = ImageLoaderHelper.getImageLoader();
      DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
      builder.showImageOnLoading(R.drawable.nocamera);
      builder.showImageOnFail(R.drawable.nocamera);
      // The auth headers travel as the downloader's extra object so that the image loader's
      // downloader can add them to the request.
      builder.extraForDownloader(ImageLoaderHelper.authHeaders());
      builder.delayBeforeLoading(0);
      builder.cacheInMemory(true);
      builder.cacheOnDisk(true);
      // Both memory and disk caching are on, so switching back to a clip shows its thumbnail
      // without another request.
      image.displayImage(thumbUrl, thumbImage, builder.build(), new ClipImageCallback(this));
    } catch(Exception e) {
      e.toString();

    }
  }

  /**
   * Sends an edit request for one clip to its camera host, saving it with shared and
   * allowmanything set to 0. The server reply is not read and onPostExecute does nothing more than
   * the base class.
   */
  public final class EditClipTask extends AsyncTask<String, Void, String> {

    public final String clipId;
    public final String title;
    public final String description;
    public final int favourite;
    public final String categoryId;
    public final long startTime;
    public final long endTime;
    /**
     * duration is the millisecond span between end and start, narrowed to int.
     */
    public final int duration;



    /**
     * Copies the clip's fields at construction, so later edits to the ClipItem do not change the
     * request.
     */
    public EditClipTask(ClipItem selectedClipItem) {
      this.clipId = selectedClipItem.clipId;
      this.title = selectedClipItem.title;
      this.description = selectedClipItem.description;
      this.categoryId = selectedClipItem.categoryId;
      this.favourite = selectedClipItem.favourite;
      this.startTime = selectedClipItem.startTime;
      this.endTime = selectedClipItem.endTime;
      this.duration =(int) (this.endTime - this.startTime);
      // The clip leaves the device's stream list here, on the thread that builds the task, before
      // the request is sent and whatever its outcome.
      BaseActivity.selectedDevice.streams.remove(selectedClipItem);
    }
    @Override
    protected String doInBackground(String... arg0) {
      CameraDevice activeDevice = BaseActivity.selectedDevice;
      String host = activeDevice.host;
      String uid = activeDevice.deviceId;
      AccountManager accountManager = AccountManager.instance;
      String auth_token = accountManager.authToken;
      // Set up request parameters and send request
      String URLEncodedTitle,URLEncodedDescription;

      try {
        // Title and description are URL-encoded as UTF-8 because they are free text; the other
        // values are numbers or ids placed in the query as they are.
        URLEncodedTitle = URLEncoder.encode(title, "UTF-8");
        URLEncodedDescription = URLEncoder.encode(description, "UTF-8");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
        return null;
      }
      // The token is sent both as a query parameter and in the x-token header below.
      String url =
          host
              +"/editclip?uid="
              + uid
              +"&id="
              + clipId
              + "&title="
              + URLEncodedTitle
              + "&description="
              + URLEncodedDescription
              + "&categoryid="
              + categoryId
              + "&shared=0&allowmanything=0"
              + "&user_favourite="
              + favourite
              + "&startt="
              + startTime
              + "&endt="
              + endTime
              + "&duration="
              + duration
              + "&token="
              + auth_token;

      HashMap<String, String> httpReqHeaders = new HashMap<String, String>();
      httpReqHeaders.put("x-token", accountManager.authToken);
      HttpUtil.requestJsonWithHeaders(url, "GET", null, httpReqHeaders);

      // Always returns null, so the caller gets no sign of success or failure.
      return null;
    }

    // when the background execution completes
    @Override
    protected void onPostExecute(String result) {
      super.onPostExecute(result);

    }
  }

  /**
   * Downloads the clip's MP4 either to the gallery (shareMode false) or to the private share
   * folder (shareMode true) and then opens the system chooser. onPreExecute sets the matching busy
   * flag, starts a timer and shows progress. doInBackground downloads the file and asks the media
   * scanner to index it. onPostExecute shares or reports, then clears the flag.
   */
  public final class DownloadTask extends AsyncTask<String, Void, String> {

    /**
     * Starts as true and only a thrown exception in doInBackground turns it false.
     */
    public boolean success = true;
    public String clipUrl;
    public File clipFile;
    public final ProgressBar downloadBar;
    public ProgressBar shareProgressBar;
    public final LinearLayout downloadButton;
    public final boolean shareMode;
    public ImageView mp4Icon;
    public final Intent shareIntent = new Intent(Intent.ACTION_SEND);
    /**
     * Resolved when the task is built, on the UI thread, so the background thread never touches
     * resources.
     */
    public final String videoTitle = getString(R.string.pelvilor_video);

    public DownloadTask(boolean shareMode) {
      this.downloadBar = (ProgressBar) findViewById(R.id.downloadProgressBar);
      this.downloadButton = (LinearLayout) findViewById(R.id.download);

      this.shareMode = shareMode;

      // The share views exist only once showShareOptions has built the popup; share mode relies on
      // them in onPreExecute.
      if (sharePopupLayout != null) {
        this.shareProgressBar = (ProgressBar) sharePopupLayout.findViewById(R.id.shareVideoProgressBar);
        this.mp4Icon = (ImageView) sharePopupLayout.findViewById(R.id.mp4File);
      }
    }

    @Override
    protected String doInBackground(String... arg0) {
      try {
        shareIntent.setType("video/mp4");
        String clipId = BaseActivity.selectedGroup.clipId;
        this.clipUrl = config.AppConfig.clipsUrl()+clipId+"/clip.mp4";
        // clipId is the file name, e.g. clip id "abc" is saved as "abc.mp4".
        this.clipFile = getStorageFile(ActivityPublicClipFlow.this,clipId+".mp4",shareMode);
        // HttpUtil.download returns the file it wrote, which replaces the planned path.
        this.clipFile = HttpUtil.download(clipUrl, this.clipFile.getPath());
        // The scan broadcast makes the new file show up in the gallery.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(this.clipFile);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
      } catch (Exception e) {
        success = false;
        e.toString();
      }
      return null;
    }

    @Override
    protected void onPostExecute(String result) {

      if (success) {
        if (shareMode) {
          // The authority is the package name plus ".fileprovider" and must match the FileProvider
          // declared for the app.
          String fileAuthority = getApplicationContext().getPackageName()+".fileprovider";
          Uri uri = FileProvider.getUriForFile(ActivityPublicClipFlow.this, fileAuthority, this.clipFile);
          // A content URI with granted read access lets the receiving app open a file in
          // app-private storage.
          PelvilorUtils.grantUriPermissionsForIntent(uri,this.shareIntent);
          shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
          shareIntent.putExtra(Intent.EXTRA_SUBJECT, this.videoTitle);

          // When the activity is not in the foreground the chooser is not opened, but the flags
          // are still cleared below.
          if (resumed) {
            shareProgressBar.setVisibility(View.GONE);
            mp4Icon.setVisibility(View.VISIBLE);
            shareVideoText.setText(PelvilorUtils.getTranslatedString(ActivityPublicClipFlow.this, R.string.share));
            // close popup
            if (sharePopup != null) {
              sharePopup.dismiss();
            }
            if (transparentOverlay.getVisibility() == View.VISIBLE) {
              transparentOverlay.setVisibility(View.GONE);
            }
            startActivityForResult(Intent.createChooser(shareIntent, ActivityPublicClipFlow.this.getString(R.string.share)),video_sharing_activity_result);
          }

          // complete share performance tracker event
          if (shareTimer != null) {
            shareTimer.mark("downloaded");
            shareTimer.mark("processed");
            shareTimer.mark("completed");
            // started is set to true before stop.
            shareTimer.started = true;
            shareTimer.stop();
            shareTimer = null;
          }
        } else {
          downloadBar.setVisibility(View.GONE);
          downloadButton.setVisibility(View.VISIBLE);

          if (resumed) {
            showErrorDialog(4,ActivityPublicClipFlow.this.getString(R.string.download_completed),ActivityPublicClipFlow.this.getString(R.string.saved_to_gallery_text));
          }

          // complete download performance tracker event
          if (downloadTimer != null) {
            downloadTimer.mark("downloaded");
            downloadTimer.mark("processed");
            downloadTimer.mark("completed");
            downloadTimer.started = true;
            downloadTimer.stop();
            downloadTimer = null;
          }
        }
      } else {
        // On failure only the download button is restored, including in share mode, and no error
        // is shown.
        downloadBar.setVisibility(View.GONE);
        downloadButton.setVisibility(View.VISIBLE);
      }

      // mark activity as resumed

      resumed = true;
      // Only the flag this task set is cleared, so a running task of the other kind keeps its own
      // flag.
      if(shareMode){
        sharing = false;
      }else{
        downloading = false;
      }

    }

    /**
     * Runs on the UI thread before the download, so the busy flag is set before any other button
     * press can pass the checks.
     */
    @Override
    protected void onPreExecute() {
      // An existing timer is kept, so repeated starts before completion share one measurement.
      if(shareMode) {
        sharing = true;

        if (shareTimer == null) {
          shareTimer = new PerformanceTimer(ActivityPublicClipFlow.this);
          shareTimer.begin("share_clip");
          shareTimer.offset = 0;
          JSONObject shareContext = new JSONObject();

          try {
            shareContext.put("device", BaseActivity.selectedDevice.group);
            shareContext.put("clip", BaseActivity.selectedGroup.clipId);
            shareContext.put("type", "video");
          } catch (JSONException e) {
          }
          shareTimer.context = shareContext;
          shareTimer.start();
        }
      }else {
        downloading = true;

        if (downloadTimer == null) {
          downloadTimer = new PerformanceTimer(ActivityPublicClipFlow.this);
          downloadTimer.begin("download_clip");
          downloadTimer.offset = 0;
          JSONObject downloadContext = new JSONObject();

          try {
            downloadContext.put("device", BaseActivity.selectedDevice.group);
            downloadContext.put("clip", BaseActivity.selectedGroup.clipId);
          } catch (JSONException e) {
          }
          downloadTimer.context = downloadContext;
          downloadTimer.start();
        }
      }
      // Share mode swaps the popup's mp4 icon for a spinner; a plain download swaps the download
      // button for its progress bar.
      if (shareMode) {
        // show progress bar while downloading clip for sharing
        mp4Icon.setVisibility(View.GONE);
        shareProgressBar.setVisibility(View.VISIBLE);

      } else {
        // show progress bar inside download button
        downloadBar.setVisibility(View.VISIBLE);
        downloadButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Downloads the clip's splash image to the private share folder and shares it as PNG. It uses the
   * downloading flag as its busy flag.
   */
  public final class SharePictureTask extends AsyncTask<String, Void, String> {
    /**
     * Stays null when the download throws, which onPostExecute treats as failure.
     */
    public File imageFile;
    public String clipId;
    @Override
    protected String doInBackground(String... arg0) {
      try {
        clipId = BaseActivity.selectedGroup.clipId;
        String clipUrl = config.AppConfig.clipsUrl()+clipId+"/splash.jpg";
        // The splash JPEG is stored under a .png name in the share folder and is shared as
        // image/png.
        this.imageFile = HttpUtil.download(clipUrl, getStorageFile(ActivityPublicClipFlow.this, "SharedClip"+clipId+".png", true).getPath());

      } catch (Exception e) {
        e.toString();
      }
      return null;
    }

    // when the background execution completes
    @Override
    protected void onPostExecute(String result) {

      // If the download failed, imageFile is missing or empty and nothing is shared.
      if (this.imageFile == null || this.imageFile.length() == 0) {
        downloading = false;
        return;
      }
      // Same FileProvider authority as the video share.
      String fileAuthority = getApplicationContext().getPackageName()+".fileprovider";
      Uri imageUri = FileProvider.getUriForFile(ActivityPublicClipFlow.this, fileAuthority, this.imageFile);
      imageUri.toString();
      // send this file to a file share intent
      Intent intent = new Intent(Intent.ACTION_SEND);
      PelvilorUtils.grantUriPermissionsForIntent(imageUri,intent);
      intent.putExtra(Intent.EXTRA_STREAM,imageUri);
      String my_string = ActivityPublicClipFlow.this.getString(R.string.pelvilor_picture);
      intent.putExtra(Intent.EXTRA_SUBJECT,my_string);

      // The MIME type tells receiving apps what to expect in EXTRA_STREAM.
      intent.setType("image/png");
      if (sharePopup != null) {
        sharePopup.dismiss();
      }
      if (transparentOverlay.getVisibility() == View.VISIBLE) {
        transparentOverlay.setVisibility(View.GONE);
      }
      startActivityForResult(Intent.createChooser(intent, ActivityPublicClipFlow.this.getString(R.string.share)),file_sharing_activity_result);

      // Cleared after the chooser launches, since the chooser does not block.
      downloading = false;
      // complete share performance tracker event
      if (shareTimer != null) {
        shareTimer.mark("downloaded");
        shareTimer.mark("processed");
        shareTimer.mark("completed");
        shareTimer.started = true;
        shareTimer.stop();
        shareTimer = null;
      }
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // Sets downloading rather than sharing, so the other download and share actions stay blocked
      // while the picture is fetched.
      downloading = true;

      if (shareTimer == null) {
        shareTimer = new PerformanceTimer(ActivityPublicClipFlow.this);
        shareTimer.begin("share_clip");
        shareTimer.offset = 0;
        JSONObject shareContext = new JSONObject();

        try {
          shareContext.put("device",BaseActivity.selectedDevice.group);
          shareContext.put("clip", BaseActivity.selectedGroup.clipId);
          shareContext.put("type", "picture");
        } catch (JSONException e) {
        }
        shareTimer.context = shareContext;
        shareTimer.start();
      }

    }


  }

}
