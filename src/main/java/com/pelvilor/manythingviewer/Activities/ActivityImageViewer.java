/*
 * Shows a full-resolution still, taken from the file path in the "ImagePathKey" extra, in a
 * zoomable SubsamplingScaleImageView. The header's download icon copies that file into the public
 * Pictures directory. After a complete copy, a media-scan broadcast is sent, followed by a success
 * or error dialog.
 */
package com.pelvilor.manythingviewer.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.pelvilor.manythingviewer.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.core2.AnalyticsLogger;
import app.header.HeaderBar;
import util.IoUtils;
import app.ui.handlers.BaseActivity;

public class ActivityImageViewer extends BaseActivity {

    public final static int DEFAULT_CODE = 0;

    /**
     * This runs when the user pressed the download icon on this particular
     * activity to download the image to their smartphone;
     *
     */
    public final View.OnClickListener downloadButtonListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            AnalyticsLogger.logButtonClick("hires_still_download_b");
            // The path is read again from the intent at click time; it is the same extra that
            // onCreate displays.
            String sImagePath = getIntent().getExtras().getString("ImagePathKey");
            // The target name comes only from selectedDevice.group, e.g. group "Hall" gives
            // Pictures/Hall.jpg, and a FileOutputStream on an existing name overwrites the earlier
            // copy.
            String sSDCardPath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES) + File.separator + selectedDevice.group + ".jpg";

            File imageInputFile = new File(sImagePath);
            File imageOutputFile = new File(sSDCardPath);

            boolean bIsDownloadCompleted = false;
            InputStream in = null;
            OutputStream out = null;
            try {
                in = new FileInputStream(imageInputFile);
                out = new FileOutputStream(imageOutputFile);
                byte[] buffer = new byte[1024];
                int length;
                // Copies 1024 bytes at a time; read returns -1 at end of file, which ends the
                // loop.
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
                // Set only after the whole loop finishes, so any exception while opening, reading
                // or writing leaves it false.
                bIsDownloadCompleted = true;
            } catch (FileNotFoundException fileNotFoundException) {

                fileNotFoundException.toString();
            } catch (IOException IOException) {
                IOException.toString();

            } finally {
                // Both streams are closed whatever happened; either may still be null if opening
                // the input or output failed.
                IoUtils.closeQuietly(in);
                IoUtils.closeQuietly(out);
            }

            //After download gets completed
            if (bIsDownloadCompleted) {
                // The scan broadcast makes the new file visible to gallery apps; it is sent only
                // after a full copy.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(new File(sSDCardPath));
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);

                showErrorDialog(4, getString(R.string.success),
                        getString(R.string.download_completed));

            } else {
                // On failure, the error string serves as both title and message.
                showErrorDialog(4, getString(R.string.error),
                        getString(R.string.error));
            }

        }
    };

    /**
     * The entry point for this activity, the basic screen is inflated, and
     * the UI elements are set, behaviour event listeners are set for the relevant UI elements,
     * and the image at the passed path is set to display in the image viewer.
     * @param savedInstanceState    A previous state of the activity
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        AnalyticsLogger.logPageView("hires_still_v");
        RelativeLayout Headerview = (RelativeLayout) findViewById(R.id.header);
        HeaderBar headerBar = new HeaderBar(Headerview, this);
        headerBar.setRightImageVisibility(View.VISIBLE);
        ImageView rightImageView = headerBar.rightSideImageView;
        rightImageView.setImageResource(R.drawable.circle_download);
        rightImageView.setOnClickListener(downloadButtonListener);
        headerBar.setCenterTextVisibility(View.VISIBLE);
        // Opaque white tint applied to the download icon.
        rightImageView.setColorFilter(Color.argb(255,255,255,255));
        String sTitle = getString(R.string.superzoom);
        headerBar.centerText.setText(sTitle);
        SubsamplingScaleImageView SubsamplingScaleImageView = (SubsamplingScaleImageView) findViewById(R.id.SubsamplingScaleImageView);
        // The path is wrapped as a URI, and the view loads the image itself, sampling it by zoom
        // level.
        SubsamplingScaleImageView.setImage(ImageSource.uri(getIntent().getExtras().getString("ImagePathKey")));
    }
}
