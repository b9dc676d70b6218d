/*
 * Finishes a video download task on the event screen in one of two modes. In share mode it exposes
 * the downloaded file through the app's FileProvider and opens a share chooser. Otherwise it
 * reports that the video was saved. Either way it closes out the matching event logger and clears
 * the busy flag for that mode.
 */
package com.pelvilor.manythingviewer.Activities;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import com.pelvilor.manythingviewer.R;

import app.core2.AnalyticsLogger;
import app.core2.ReviewPrompter;
import config.AppConfig;
import app.pelvilor.util.PelvilorUtils;

public final class DownloadCompleteRunnable implements Runnable
{
    public final ActivityEventFlow.VideoDownloadTask task;

    public DownloadCompleteRunnable(ActivityEventFlow.VideoDownloadTask owner)
    {
        task = owner;
    }

    @Override
    public final void run()
    {
        if (task.shareMode) {
            AppConfig.getInstance();
            task.filePath = task.flow.getString(R.string.epcom_cloud_video);
            // The authority is the package name plus ".fileprovider", and it must match a provider
            // declared for the app, or getUriForFile throws.
            Uri uri = FileProvider.getUriForFile
                    (task.flow, task.flow.getApplicationContext().getPackageName() + ".fileprovider", task.outputFile);
            // Grants are set up on the share intent before the URI is attached to it as the stream
            // extra.
            PelvilorUtils.grantUriPermissionsForIntent(uri, task.shareIntent);
            task.shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            task.shareIntent.putExtra(Intent.EXTRA_SUBJECT, task.filePath);
            // The UI changes and the chooser happen only while the screen is resumed, but the
            // logger and the busy flag below are updated regardless.
            if (task.flow.isResumed) {
                task.shareProgress.setVisibility(View.GONE);
                task.imageView.setVisibility(View.VISIBLE);
                task.flow.shareVideoText.setText(PelvilorUtils.getTranslatedString(task.flow, R.string.share_video));
                if (task.flow.sharePopup != null)
                    task.flow.sharePopup.dismiss();
                if (task.flow.transparentOverlay.getVisibility() == View.VISIBLE)
                    task.flow.transparentOverlay.setVisibility(View.GONE);
                // Request code 4 is what onActivityResult receives for this chooser's result.
                task.flow.startActivityForResult(Intent.createChooser(task.shareIntent,
                        task.flow.getString(R.string.share)), 4);
            }
            // The three marks are recorded in order before stop(), and the field is then nulled so
            // that a later completion cannot mark or stop the same logger a second time.
            if (task.flow.shareEventLogger != null) {
                task.flow.shareEventLogger.mark("downloaded");
                task.flow.shareEventLogger.mark("processed");
                task.flow.shareEventLogger.mark("completed");
                task.flow.shareEventLogger.sent = true;
                task.flow.shareEventLogger.stop();
                task.flow.shareEventLogger = null;
            }
        }
        else {
            // Each completed download raises the review prompt counter by one.
            ReviewPrompter.reviewPromptLimit++;
            task.torrcomProgress.setVisibility(View.GONE);
            task.torrcomCloud.setVisibility(View.VISIBLE);
            if (task.flow.isResumed) {
                AnalyticsLogger.logPopupView("event_dtls_download_complete_p");
                task.flow.showErrorDialog(4, task.flow.getString(R.string.download_completed),
                        task.flow.getString(R.string.saved_to_gallery_text));
            }
            if (task.flow.downloadEventLogger != null) {
                task.flow.downloadEventLogger.mark("downloaded");
                task.flow.downloadEventLogger.mark("processed");
                task.flow.downloadEventLogger.mark("completed");
                task.flow.downloadEventLogger.sent = true;
                task.flow.downloadEventLogger.stop();
                task.flow.downloadEventLogger = null;
            }
        }
        if (task.shareMode)
            task.flow.isSharingVideo = false;
        else task.flow.isDownloading = false;
    }
}
