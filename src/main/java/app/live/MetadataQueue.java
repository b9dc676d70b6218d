/*
 * Keeps four upload queues for one phone uid: metadata records, thumbnails, still images and mp4
 * chunk descriptors. Each queue is an in-memory list of file paths, loaded from its own folder. A
 * single event JSON object collects status events until it is written out. Producers such as
 * addEvent, flushInterval, saveImage and writeMetadataFile write a file and queue its path with
 * addFile; a flushed event also starts a QueueWorker when none is running. The worker polls every
 * 250 ms and starts an AsyncTask for a queue only while that kind's static uploading flag is
 * false. Each task peeks the head of its queue and uploads it. On success it deletes the files and
 * dequeues the path; on failure the path stays for the next poll unless a retry counter discards
 * it.
 */
package app.live;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StatFs;
import android.provider.Settings;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;
import com.pelvilor.manythingrecorder.Classes.ClassImageManager;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.MiscHelpers;
import app.core2.AccountManager;
import app.core2.SettingsSync;
import app.core2.ExpiringToken;
import app.core2.HttpUtil;
import app.pelvilor.util.PelvilorUtils;
import app.ui.handlers.BaseActivity;
import app.audio.AudioMonitor;
import app.recording.CameraConfig;
import util.IoUtils;
import app.util.TimeUtils;

/**
 * Only the shared instance's constructor loads the queues. Queue lists and counters belong to the
 * instance, while the busy flags are static.
 */
public final class MetadataQueue {

    public static final MetadataQueue instance = new MetadataQueue();

    /**
     * Guards the interval fields in flushInterval. The pending event record is guarded separately
     * by locking on eventJson.
     */
    public final Object lock = new Object();

    /**
     * Interval start in milliseconds. flushInterval reports it in seconds and then resets it to 0,
     * together with both chunk arrays.
     */
    public long intervalStart;
    public JSONArray videoChunks;
    public JSONArray audioChunks;

    /**
     * While true, the worker never starts an Mp4UploadTask, but mp4 paths stay queued.
     */
    public static boolean mp4UploadDisabled;

    /**
     * Name of the image whose data file was last found missing. ImageUploadTask compares it with
     * the current image to spot the same image failing again.
     */
    public String lastImageName = "default";
    /**
     * Path of the mp4 descriptor that last failed. failureCount counts repeat failures of that
     * same path.
     */
    public String lastFailedFile = "";

    /**
     * Repeat misses of the image data file, counted by ImageUploadTask. Once it reaches 4, the
     * next repeat discards the image.
     */
    public int brokenImageStreak = 0;
    /**
     * Images discarded during this run because their data was missing. It is reported in the image
     * debug event and zeroed by reset.
     */
    public int brokenImageCount = 0;
    /**
     * Shared by Mp4UploadTask attempts. It is zeroed when a new path fails and when the discard
     * threshold of 5 is reached.
     */
    public int failureCount = 0;

    /**
     * Reported in each alert event's smx field as two hex digits.
     */
    public int streamSequence = 0;

    /**
     * Busy flags, one per queue kind. Each is set in its task's onPreExecute and cleared in
     * onPostExecute, so the worker does not start a second task of that kind meanwhile.
     */
    public static boolean stillUploading = false;
    public static boolean thumbUploading = false;
    public static boolean metadataUploading = false;
    public static boolean mp4Uploading = false;

    /**
     * Queued paths, oldest first as loaded. Each list is also the monitor that addFile, removeFile
     * and removeFirstFile lock on.
     */
    public ArrayList<String> stillFiles, thumbFiles, metadataFiles, mp4Files;

    /**
     * Supplies the settings timestamp, preferences, device name and the metadata request body.
     * writeMetadata catches any failure from reading its timestamp.
     */
    public SettingsSync settingsProvider;
    public EventBuilder eventBuilder;

    /**
     * The pending metadata record. takeMetadata clears it in place, so the object other threads
     * lock on stays the same from one write to the next.
     */
    public JSONObject eventJson;

    /**
     * The current upload loop. addEvent replaces it only when it is null or no longer running.
     */
    public QueueWorker worker;

    public static File getDataDir(String subdir) throws FileNotFoundException {
        // Layout is <app dir "pelvilorMeta">/<subdir>/<phone uid>, so each phone uid gets its own
        // folder. The folder is created on demand, and FileNotFoundException is thrown only when
        // it neither exists nor can be made.
        final File dir = new File(PelvilorApplication.appContext.getDir("pelvilorMeta", Context.MODE_PRIVATE) + "/" + subdir + "/" + PelvilorUtils.getPhoneUid());
        if (dir.exists())
            return dir;
        if (dir.mkdirs())
            return dir;
        throw new FileNotFoundException();
    }

    /**
     * Returns the full paths of the files in a data folder, sorted by file name.
     */
    public static ArrayList listFiles(String dir) {
        final ArrayList files = new ArrayList();
        try {
            final String[] filesUnsorted = getDataDir(dir).list();
            // File.list returns null when the folder cannot be read; the result is then an empty
            // list.
            if (filesUnsorted != null) {
                String[] sortedArray = filesUnsorted;
                // Names are compared as strings. Equal-length numeric names therefore sort oldest
                // first, while "99.met" would sort after "123.met".
                Arrays.sort(sortedArray);
                for (int i = 0; i < sortedArray.length; i++) {
                    files.add(getDataDir(dir).getPath() + "/" + sortedArray[i]);
                    final String t = (String) files.get(i);
                }
            }
        } catch (Exception e) {
            e.toString();
        }
        return files;
    }

    public MetadataQueue() {
        // only the shared instance, built while the class initializes, loads the queues
        if (instance == null) {
            initQueues();
        }
    }

    /**
     * Replaces the event builder and event JSON. A queue is loaded from its folder only while its
     * list is still null, so a later call keeps the lists already in memory. The new event JSON is
     * then cleared.
     */
    public void initQueues() {
        eventBuilder = new EventBuilder();
        eventJson = new JSONObject();
        if (metadataFiles == null)
            metadataFiles = listFiles("metadata");
        if (thumbFiles == null)
            thumbFiles = listFiles("thumb");
        if (stillFiles == null)
            stillFiles = listFiles("still");
        if (mp4Files == null)
            mp4Files = listFiles("mp4files");
        takeMetadata(true);
    }

    /**
     * Appends json to the event_data array of the pending record, creating the array on first use.
     * With flush set, the record is written to a .met file and cleared, so the new file can be
     * uploaded.
     */
    public void addEvent(JSONObject json, boolean flush) {
        synchronized (this.eventJson) {
            try {
                JSONObject j = takeMetadata(false);
                if (!j.has("event_data")) {
                    j.put("event_data", new JSONArray());
                }
                JSONArray dataArray = j.getJSONArray("event_data");
                dataArray.put(json);
                json.toString(2);
            } catch (JSONException e) {
                e.getMessage();
            }
            if (flush) {
                writeMetadata();
                // A worker is started only when none is running. initQueues also installs a new
                // eventJson and eventBuilder before the worker begins polling.
                if (this.worker == null || !this.worker.running) {
                    this.worker = new QueueWorker();
                    initQueues();
                    this.worker.start();
                }
            }
        }
    }

    /**
     * Queues path only if the file exists and the path is not queued yet, so repeated calls for
     * one path add it once.
     */
    public void addFile(int queue, String path) {
        synchronized (getQueue(queue)) {
            File file = new File(path);
            if (isFileValid(queue, file) && !getQueue(queue).contains(path)) {
                getQueue(queue).add(path);
            }
        }
    }

    /**
     * Maps queue ids: 0 is metadata, 1 thumb, 2 still and 3 mp4files. Any other id returns null,
     * and callers that lock on or use the result then throw NullPointerException.
     */
    public ArrayList<String> getQueue(int queue) {
        switch (queue) {
            case 0:
                return this.metadataFiles;
            case 1:
                return this.thumbFiles;
            case 2:
                return this.stillFiles;
            case 3:
                return this.mp4Files;
            default:
                return null;
        }
    }

    /**
     * Returns whether the file exists. If it does not, the path is also removed from the queue, so
     * callers can see the list shrink.
     */
    public boolean isFileValid(int queue, File file) {
        if (file.exists()) {
            return true;
        }
        file.getPath();
        if (getQueue(queue).contains(file.getPath())) {
            getQueue(queue).remove(file.getPath());
        }
        return false;
    }

    /**
     * Deletes the file and drops its path from the queue. It does nothing while the queue is
     * empty, even if the file exists.
     */
    public void removeFile(int queue, String path) {
        synchronized (getQueue(queue)) {
            if (!getQueue(queue).isEmpty()) {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
                getQueue(queue).remove(path);
            }
        }
    }

    /**
     * Deletes the oldest file of a queue and drops its entry; saveImage uses it to make room when
     * storage is full. It does nothing on an empty queue.
     */
    public void removeFirstFile(int queue) {
        synchronized (getQueue(queue)) {
            if (!getQueue(queue).isEmpty()) {
                String path = getQueue(queue).get(0);
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
                getQueue(queue).remove(0);
            }
        }
    }

    /**
     * Attaches the collected audio and video chunk arrays to the pending record, then writes the
     * record and starts a new interval.
     */
    public void flushInterval() {
        synchronized (this.lock) {
            try {
                JSONObject interval = new JSONObject();
                // Interval data is added only when both arrays are set. For example, video chunks
                // with no audio chunks add neither tstart nor interval_data.
                if (!(this.videoChunks == null || this.audioChunks == null)) {
                    interval.put("video", this.videoChunks);
                    interval.put("audio", this.audioChunks);
                    synchronized (this.eventJson) {
                        takeMetadata(false).put("tstart", millisToSeconds(this.intervalStart));
                        takeMetadata(false).put("interval_data", interval);
                    }
                }
            } catch (JSONException e) {
            }
            // The interval state is reset and the record written even when attaching failed, so
            // each call closes the interval.
            this.intervalStart = 0;
            this.videoChunks = null;
            this.audioChunks = null;
            writeMetadata();
        }
    }

    /**
     * Stamps the pending record with device status fields, writes it to a .met file and queues it,
     * then clears the record.
     */
    public void writeMetadata() {
        long now = System.currentTimeMillis();
        synchronized (this.eventJson) {
            // With no free storage nothing is written, and the pending record is kept for the next
            // write.
            if (!PelvilorUtils.hasFreeStorage(false))
                return;

            try {
                eventJson.put("time", now);
                eventJson.put("battery", "ok");
                double batteryvalue = AppConfig.INSTANCE.accuracy;
                // A value of -1.0 or below counts as unset and is left out.
                if (batteryvalue > -1.0)
                    eventJson.put("batteryvalue", batteryvalue);
                eventJson.put("mode", TimeUtils.getRecordingMode());
                eventJson.put("rom_status", (ActivityCamera.recordOnMotion ? "enabled" : "disabled"));
                eventJson.put("power", AppConfig.INSTANCE.networkState);
                eventJson.put("light", "ok");
                eventJson.put("connection", "wifi");
                eventJson.put("session_id", ActivityCamera.sessionId);
                eventJson.put("status", TimeUtils.getCameraStatus());
                eventJson.put("bandwidth", "ok");
                // If the settings timestamp cannot be read, for example because settingsProvider
                // is unset, only settings_data is left out.
                try {
                    JSONObject settings = new JSONObject();
                    settings.put("timestamp", this.settingsProvider.getTimestamp());
                    eventJson.put("settings_data", settings);
                } catch (Exception e2) {
                    e2.toString();
                }
            } catch (JSONException e) {
                e.getMessage();
            }
            try {
                // The file is named after the write time in milliseconds; a time of 123456 gives
                // 123456.met, so listFiles orders records by time.
                byte[] data = takeMetadata(false).toString().getBytes("UTF-8");
                writeMetadataFile(now + ".met", data);
            } catch (UnsupportedEncodingException e3) {
                e3.getMessage();
            }
            // Clearing after the write starts the next record empty. It happens even when the file
            // could not be written.
            takeMetadata(true);
        }
    }

    /**
     * Returns the shared record object itself, not a copy. With freshJson set, it first empties
     * the record.
     */
    public JSONObject takeMetadata(boolean freshJson) {
        if (freshJson) {
            synchronized (this.eventJson) {
                // Keys are removed through the iterator instead of assigning a new object, so
                // threads holding or locking this eventJson still see the same one.
                Iterator<?> keys = this.eventJson.keys();
                while (keys.hasNext()) {
                    keys.next();
                    keys.remove();
                }
            }
        }
        return this.eventJson;
    }

    /**
     * Writes the bytes to a file with the given name in the metadata folder and queues its path as
     * queue 0. Failures are swallowed.
     */
    public void writeMetadataFile(String fileName, byte[] metadata) {
        String name = fileName;

        try {
            String path = getDataDir("metadata").getPath();
            if (!path.equals("")) {
                String fullFileName = path + "/" + name;
                BufferedOutputStream out = null;
                try {
                    out = new BufferedOutputStream(new FileOutputStream(new File(fullFileName)));
                    out.write(metadata);
                    out.flush();
                } catch (IOException e1) {
                    e1.getMessage();
                } finally {
                    IoUtils.closeQuietly(out);
                    // Queuing runs in finally, so a partly written file is still queued if it
                    // exists. addFile skips the path when the file was never created.
                    addFile(0, fullFileName);
                }
            }
        } catch (Exception e2) {
            e2.toString();
        }
    }

    /**
     * Saves a still (imageType 0) or thumbnail (imageType 1) as a pair of files. One is a
     * multipart fragment holding the JPEG; the other is a JSON file with the same name in the
     * imagedata folder. The fragment's path is then queued for upload.
     */
    public void saveImage(int imageType, long time, String extraId, boolean includeAlertData) {
        // When the disk is full, the image is dropped unless DeleteWhenDiskFull is set. In that
        // case the oldest file of the same kind is deleted and saving goes on.
        if (!PelvilorUtils.hasFreeStorage(false)) {
            if (!PelvilorUtils.getPreferenceBoolean(this.settingsProvider.prefs, "DeleteWhenDiskFull")) {
                return;
            }
            if (imageType == 0) {
                removeFirstFile(2);
            } else if (imageType == 1) {
                removeFirstFile(1);
            }
        }
        // Only types 0 and 1 have a type name; any other value leaves type null.
        String type = null;
        if (imageType == 0) {
            type = "Stillimage";
        } else if (imageType == 1) {
            type = "Thumbnail";
        }
        JSONObject json = new JSONObject();
        try {
            AppConfig config = AppConfig.INSTANCE;
            json.put("uid", config.uid);
            json.put("type", type);
            json.put("session_id", ActivityCamera.sessionId);
            json.put("time", millisToSeconds(time));
            json.put("mode", TimeUtils.getRecordingMode());
            json.put("status", TimeUtils.getCameraStatus());
            json.put("version", "1.1");
            if (extraId != null) {
                json.put("tag", extraId);
            }
            // Alert data is attached only to stills tagged in_alert_still while an alert is
            // active.
            if (imageType == 0) {
                if (includeAlertData && ActivityCamera.alertActive && extraId != null) {
                    if ("in_alert_still".equals(extraId)) {
                        addAlertInfo(ActivityCamera.alertStartTime, ActivityCamera.alertMessage, json);
                    }
                }
            }
        } catch (JSONException e2) {
            e2.getMessage();
        }
        // Images are written only with featureEnabled set, and only from the cached bitmap in
        // aspect ratio mode 1. Otherwise bitmap stays null, and nothing is written or queued.
        if (ActivityCamera.featureEnabled) {
            ByteArrayOutputStream out = null;
            byte[] bitmapData = null;
            try {
                out = new ByteArrayOutputStream();
                Bitmap bitmap;
                if (ClassImageManager.aspectRatioMode == 1) {
                    bitmap = ClassImageManager.cachedBitmap;
                } else {
                    System.currentTimeMillis();
                    bitmap = null;
                }
                if (bitmap != null) {
                    // Stills are cropped to 4:3 and scaled to 480x360 at JPEG quality 70.
                    // Thumbnails are scaled to 192x144 at quality 100.
                    if (imageType == 0) {
                        Bitmap.createScaledBitmap(ClassImageManager.cropTo4By3(bitmap), 480, 360, true).compress(Bitmap.CompressFormat.JPEG, 70, out);
                    } else if (imageType == 1) {
                        Bitmap.createScaledBitmap(ClassImageManager.cropTo4By3(bitmap), 192, 144, true).compress(Bitmap.CompressFormat.JPEG, 100, out);
                    }
                    bitmapData = out.toByteArray();
                }
            } finally {
                IoUtils.closeQuietly(out);
            }
            if (bitmapData != null) {
                BufferedOutputStream imageOut = null;
                File file = null;
                try {
                    // The multipart filename is the capture time plus .jpg, while the stored file
                    // ends in .stl or .tmb. For example, time 123456 gives still/.../123456.stl,
                    // announced as 123456.jpg.
                    String fileName = Long.toString(time) + ".jpg";
                    if (imageType == 0) {
                        file = new File(getDataDir("still") + "/" + time + ".stl");
                        imageOut = new BufferedOutputStream(new FileOutputStream(file));
                    }
                    if (imageType == 1) {
                        file = new File(getDataDir("thumb") + "/" + time + ".tmb");
                        imageOut = new BufferedOutputStream(new FileOutputStream(file));
                    }
                    // multipart image part, followed by the header of the JSON data part
                    imageOut.write("--*****\r\n".getBytes());
                    imageOut.write(("Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n").getBytes());
                    imageOut.write("Content-Type: image/jpeg\r\n".getBytes());
                    imageOut.write("\r\n".getBytes());
                    imageOut.write(bitmapData);
                    imageOut.write("\r\n".getBytes());
                    imageOut.write("--*****\r\n".getBytes());
                    imageOut.write("Content-Disposition: form-data; name=\"data\"\r\n".getBytes());
                    imageOut.write("Content-Type: application/json\r\n".getBytes());
                    imageOut.write("\r\n".getBytes());
                    imageOut.flush();
                } catch (IOException e3) {
                    e3.getMessage();
                } finally {
                    IoUtils.closeQuietly(imageOut);
                }
                // The JSON file shares the image file's name, which is how ImageUploadTask finds
                // the data for an image.
                BufferedOutputStream dataOut = null;
                try {
                    if (imageType == 0) {
                        dataOut = new BufferedOutputStream(new FileOutputStream(new File(getDataDir("imagedata").getPath() + "/" + time + ".stl")));
                    }
                    if (imageType == 1) {
                        dataOut = new BufferedOutputStream(new FileOutputStream(new File(getDataDir("imagedata") + "/" + time + ".tmb")));
                    }
                    dataOut.write(json.toString().getBytes());
                    dataOut.flush();
                } catch (IOException e4) {
                    e4.getMessage();
                } finally {
                    IoUtils.closeQuietly(dataOut);
                    // The image is queued whenever its File object was made, even if writing
                    // failed; addFile then checks that the file exists.
                    if (file != null) {
                        if (imageType == 0) {
                            addFile(2, file.getPath());
                        }
                        if (imageType == 1) {
                            addFile(1, file.getPath());
                        }
                    }
                }
            }
        }
    }

    /**
     * Converts milliseconds to fractional seconds; 1500 becomes 1.5.
     */
    public static double millisToSeconds(long timeInMillis) {
        double doubleTimeInSeconds = (double) timeInMillis;
        Double.isNaN(doubleTimeInSeconds);
        return doubleTimeInSeconds / 1000.0d;
    }

    /**
     * Puts an alert object built by makeAlertEvent under json's alert key. For audio alerts the
     * object also carries the audio level as two hex digits.
     */
    public void addAlertInfo(long startTime, String type, JSONObject json) throws JSONException {
        if ("audio".equals(type)) {
            int level = ActivityCamera.audioAlertLevel;
            JSONObject alertJson = this.eventBuilder.makeAlertEvent(startTime, type);
            try {
                int i = 0;
                // i ends as the last index from 0 to 10 whose threshold the level reaches, or 0 if
                // none. Index 10 is written as "0a".
                for (int j = 0; j < 11; j++) {
                    if (level >= AudioMonitor.THRESHOLDS[j]) {
                        i = j;
                    }
                }
                alertJson.put("aud", String.format("%02x", i));
            } catch (JSONException e) {
                e.toString();
            }
            json.put("alert", alertJson);
        } else {
            json.put("alert", this.eventBuilder.makeAlertEvent(startTime, type));
        }
    }

    /**
     * Background loop that starts upload tasks for non-empty queues while the account token is
     * valid.
     */
    public final class QueueWorker extends Thread {
        public volatile boolean running;

        public QueueWorker() {
            this.running = false;
        }

        @Override
        public final void run() {
            this.running = true;
            // && binds before ||, so the loop goes on while running is true, whatever the queues
            // hold. running is set false here only after the loop.
            while (MetadataQueue.hasQueuedWork(MetadataQueue.this) && !BaseActivity.offline || this.running) {
                try {
                    // While the token is invalid, no task is started; the loop just sleeps and
                    // checks again.
                    if (AccountManager.instance.isTokenValid()) {
                        if (!MetadataQueue.metadataUploading && MetadataQueue.this.getQueue(0).size() > 0) {
                            new MetadataUploadTask().execute(new String[0]);
                        }
                        boolean freeStorage = PelvilorUtils.hasEnoughSpace;
                        // Image and mp4 uploads wait while on cellular without mobile data
                        // allowed. Metadata uploads go ahead regardless.
                        boolean mobile = ActivityCamera.onCellular && !ActivityCamera.mobileDataAllowed;
                        if (!mobile) {
                            if (!MetadataQueue.stillUploading && MetadataQueue.this.getQueue(2).size() > 0) {
                                new ImageUploadTask(0).execute(new String[0]);
                            }
                            if (!MetadataQueue.thumbUploading && MetadataQueue.this.getQueue(1).size() > 0) {
                                new ImageUploadTask(1).execute(new String[0]);
                            }
                            if (!MetadataQueue.mp4Uploading && MetadataQueue.this.getQueue(3).size() > 0 && !MetadataQueue.mp4UploadDisabled) {
                                new Mp4UploadTask().execute(new String[0]);
                            }
                        }
                    }
                    // Polls every 250 ms. An interrupt is swallowed and the loop continues.
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                    e.getMessage();
                }
            }
            MetadataQueue.hasQueuedWork(MetadataQueue.this);
            BaseActivity activity = BaseActivity.currentActivity;
            // Cleared last, so addEvent can see that the loop has ended and start a new worker.
            this.running = false;
        }
    }

    /**
     * Counts the empty queues and returns true when fewer than all 4 are empty. For example, 2
     * metadata files with the other queues empty gives a count of 3, so the result is true.
     */
    public static boolean hasQueuedWork(MetadataQueue queue) {
        int all = 0 + ((queue.getQueue(0).size() >= 1) ? 0 : 1) + ((queue.getQueue(2).size() >= 1) ? 0 : 1) + ((queue.getQueue(1).size() >= 1) ? 0 : 1) + ((queue.getQueue(3).size() >= 1) ? 0 : 1);
        if (all < 4) {
            return true;
        }
        return false;
    }

    /**
     * Uploads the video behind the head of the mp4files queue to S3 with a form POST, then logs a
     * chunk or chunk_failed event.
     */
    public final class Mp4UploadTask extends AsyncTask<String, String, String> {
        public File datFile;
        public File mp4File;
        public String metadata = "";
        public JSONObject firstLine = null;
        public String path = null;
        public boolean uploadSuccessful = false;

        @Override
        public final void onPreExecute() {
            MetadataQueue.mp4Uploading = true;
        }

        @Override
        public final void onPostExecute(String s) {
            // Files are deleted only after a successful upload. On failure the descriptor stays
            // queued, unless the retry counter in doInBackground has already removed it.
            if (this.uploadSuccessful) {
                cleanup();
            }
            MetadataQueue.mp4Uploading = false;
        }

        /**
         * Deletes the descriptor and the video and dequeues the descriptor path. Each step checks
         * for null, so it also works after an early failure.
         */
        public void cleanup() {
            if (this.datFile != null && this.datFile.exists()) {
                this.datFile.delete();
            }
            if (this.mp4File != null && this.mp4File.exists()) {
                this.mp4File.delete();
            }
            if (this.path != null) {
                MetadataQueue.this.removeFile(3, this.path);
            }
        }

        @Override
        public final String doInBackground(String... params) {
            Long fileSize = 0L;
            JSONObject j;
            Long startUploadTime = 0L;
            double timeElapsed = 0;
            AppConfig config = AppConfig.INSTANCE;

            // Without a stream name nothing is attempted, and the failure counter is left
            // untouched.
            if (config.streamName == null || config.streamName.isEmpty()) return null;
            try {
                // The queue head is a .dat descriptor holding JSON. The video has the same name
                // with .mp4 in the mp4 folder.
                path = MetadataQueue.peekFile(MetadataQueue.this, 3);
                datFile = new File(path);
                metadata = MetadataQueue.readFileText(datFile);
                firstLine = new JSONObject(metadata);
                j = firstLine;
                mp4File = new File(getDataDir("mp4").getPath() + "/" + datFile.getName().replace(".dat", ".mp4"));
                fileSize = mp4File.length();
                // Files under 10240 bytes count as empty and fail this attempt.
                if (fileSize < 10240L) {
                    throw new Exception("Can't send empty file.");
                }
            } catch (Exception e2) {
                e2.toString();
                MetadataQueue.this.addEvent(MetadataQueue.EventBuilder.makeAppEvent(MiscHelpers.concatBuilder("i", ": Failed to retrieve mp4 file or corresponding data: ").append(e2.toString()).toString()), false);
                // A new failing path is recorded with the count at 0; each further failure adds 1.
                // Failing six times in a row on one path reaches 5, so cleanup discards it. A null
                // path also only adds 1.
                if (path != null && !path.equals(lastFailedFile)) {
                    lastFailedFile = path;
                    failureCount = 0;
                } else {
                    failureCount++;
                }
                if (failureCount >= 5) {
                    failureCount = 0;
                    cleanup();
                }
                return null;
            }
            try {
                // Access key id, policy, signature and bucket URL come from the stream info in the
                // config. The object key is built from endt and uid, and the acl is private.
                S3UploadConfig s3 = config.streamInfo;
                j.put("token", AccountManager.instance.authToken);
                j.put("filesize", fileSize);
                j.put("streamname", config.streamName);
                Long endT = Long.valueOf(j.getLong("endt"));
                Long startT = Long.valueOf(j.getLong("startt"));
                HashMap<String, String> formParams = new HashMap<>();
                formParams.put("AWSAccessKeyId", s3.awsAccessKeyId);
                formParams.put("acl", "private");
                formParams.put("key", S3UploadConfig.buildObjectPath(endT.longValue(), config.uid));
                formParams.put("policy", s3.awsPolicy);
                formParams.put("signature", s3.awsCertificate);
                // The descriptor JSON, now carrying token, filesize and streamname, travels with
                // the video as S3 object metadata.
                formParams.put("x-amz-meta-videodata", j.toString());
                startUploadTime = System.currentTimeMillis();
                HttpUtil.Response response = HttpUtil.uploadFile(s3.awsS3BucketUrl, "", mp4File, "video/mp4", null, null, formParams, null);
                Long uploadTime = Long.valueOf(System.currentTimeMillis() - startUploadTime.longValue());
                double temp = uploadTime.longValue();
                Double.isNaN(temp);
                Double.isNaN(temp);
                Double.isNaN(temp);
                Double.isNaN(temp);
                // Upload time in seconds; 2500 ms gives 2.5.
                timeElapsed = temp / 1000.0d;
                // Size in whole KB; 20480 bytes gives 20.
                Long fileSizeInKB = Long.valueOf(fileSize.longValue() / 1024);
                if (PelvilorUtils.isSuccessStatus(response.code)) {
                    this.uploadSuccessful = true;
                    String fileName = S3UploadConfig.buildFileName(endT.longValue());
                    TimeZone timeZone = TimeZone.getTimeZone("UTC");
                    DateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
                    format.setTimeZone(timeZone);
                    // The chunk path is uid/yyyy/MM/dd, taken from endt in UTC, so it does not
                    // depend on the device time zone.
                    String filePath = config.uid + "/" + format.format(new Date(endT.longValue()));
                    // A successful upload is logged with flush, so the chunk event is written at
                    // once. The bitrate from the descriptor is divided by 1000 using integer
                    // division.
                    MetadataQueue.this.addEvent(MetadataQueue.EventBuilder.makeChunkEvent(j, fileName, filePath, fileSize.longValue(), timeElapsed, j.optInt("bitrate") / 1000), true);
                } else {
                    // A rejected upload is logged without flushing, and uploadSuccessful stays
                    // false. The descriptor therefore stays at the head of the queue for the next
                    // poll.
                    MetadataQueue.this.addEvent(MetadataQueue.EventBuilder.makeChunkFailedEvent(timeElapsed, startT.longValue(), fileSizeInKB.longValue(), endT.longValue(), response.code, response.body), false);
                }
                return null;
            } catch (Exception e3) {
                e3.toString();
                MetadataQueue.this.addEvent(MetadataQueue.EventBuilder.makeAppEvent(MiscHelpers.concatBuilder("i", ": Couldn't upload mp4 file: ").append(e3.toString()).toString()), false);
            }
            return null;
        }
    }

    /**
     * Uploads the head of the still queue (type 0) or the thumbnail queue (type 1) together with
     * its JSON from the imagedata folder.
     */
    public final class ImageUploadTask extends AsyncTask<String, String, String> {
        public int imageType = 0;
        public File imageDataFile;
        public File imageFile = null;

        public ImageUploadTask(int imageType) {
            this.imageType = imageType;
            this.imageDataFile = null;
        }

        @Override
        public final void onPreExecute() {
            // Each image type has its own busy flag, so a still upload and a thumbnail upload can
            // run at the same time.
            if (this.imageType == 0) {
                MetadataQueue.stillUploading = true;
            }
            if (this.imageType == 1) {
                MetadataQueue.thumbUploading = true;
            }
            System.currentTimeMillis();
        }

        @Override
        public final void onPostExecute(String s) {
            System.currentTimeMillis();
            if (this.imageType == 0) {
                MetadataQueue.stillUploading = false;
            }
            if (this.imageType == 1) {
                MetadataQueue.thumbUploading = false;
            }
        }

        /**
         * Deletes the image and its data file and dequeues the image path from the queue matching
         * imageType. imageFile must already be set.
         */
        public void cleanup() {
            if (this.imageFile != null && this.imageFile.exists()) {
                this.imageFile.delete();
            }
            if (this.imageDataFile != null && this.imageDataFile.exists()) {
                this.imageDataFile.delete();
            }
            if (this.imageType == 0) {
                MetadataQueue.this.removeFile(2, this.imageFile.getPath());
            }
            if (this.imageType == 1) {
                MetadataQueue.this.removeFile(1, this.imageFile.getPath());
            }
        }

        @Override
        public final String doInBackground(String... params) {
            String path = null;
            MetadataQueue instance = MetadataQueue.this;
            // Type 0 reads queue 2 (still) and type 1 reads queue 1 (thumb). peekFile returns null
            // for an empty queue or a missing head file, and then nothing is done.
            if (this.imageType == 0) {
                path = MetadataQueue.peekFile(instance, 2);
            }
            if (this.imageType == 1) {
                path = MetadataQueue.peekFile(instance, 1);
            }
            if (path != null) {
                JSONObject imageData;
                try {
                    this.imageFile = new File(path);
                    this.imageDataFile = new File(getDataDir("imagedata").getPath() + "/" + this.imageFile.getName());
                    String metadata = MetadataQueue.readFileText(this.imageDataFile);
                    // readFileText returns an empty string for a missing data file, so an empty
                    // result is treated as not found.
                    if (metadata.isEmpty()) {
                        throw new FileNotFoundException(new String("Couldn't find image data"));
                    }
                    imageData = new JSONObject(metadata);
                    imageData.put("token", AccountManager.instance.authToken);
                } catch (FileNotFoundException e) {
                    // Starting from a streak of 0 with an image X not seen before, the first miss
                    // only records the name. Misses 2 to 5 raise the streak to 4, and the sixth
                    // consecutive miss discards X and logs the debug event.
                    if (MetadataQueue.this.lastImageName.equals(this.imageFile.getName()) && MetadataQueue.this.brokenImageStreak != 4) {
                        MetadataQueue.this.brokenImageStreak++;
                    } else if (MetadataQueue.this.lastImageName.equals(this.imageFile.getName()) && MetadataQueue.this.brokenImageStreak == 4) {
                        MetadataQueue.this.brokenImageStreak = 0;
                        cleanup();
                        MetadataQueue.this.brokenImageCount++;
                        JSONObject json = EventBuilder.makeEvent("android_image_debug");
                        try {
                            JSONObject value = json.getJSONObject("value");
                            value.put("amountOfBrokenImagesDuringThisRuntime", MetadataQueue.this.brokenImageCount);
                            value.put("nameOfLastBrokenImage", MetadataQueue.this.lastImageName);
                            value.put("metaDataQueueLength", 0);
                            value.put("imageDelay", 0);
                            value.put("secondsInAlert", 0);
                            value.toString();
                        } catch (JSONException e2) {
                            e2.getMessage();
                        }
                        MetadataQueue.this.addEvent(json, false);
                    }
                    MetadataQueue.this.lastImageName = this.imageFile.getName();
                    return null;
                } catch (JSONException e3) {
                    e3.toString();
                    cleanup();
                    return null;
                } catch (Exception e4) {
                    e4.toString();
                    return null;
                }
                try {
                    // The files are deleted and dequeued only when uploadThumbnail reports
                    // success.
                    if (HttpUtil.uploadThumbnail(this.imageFile, imageData)) {
                        cleanup();
                    }
                } catch (Exception e5) {
                    // a failed upload leaves the files queued for the next attempt
                }
            }
            return null;
        }
    }

    /**
     * Sends a batch of up to 30 queued metadata records in one POST to the logger, then applies
     * the settings returned in the reply.
     */
    public final class MetadataUploadTask extends AsyncTask<String, String, String> {
        public boolean success = false;
        public ArrayList<File> files;
        public JSONObject json;

        @Override
        public final void onPreExecute() {
            MetadataQueue.metadataUploading = true;
        }

        @Override
        public final void onPostExecute(String s) {
            // Only a successful batch has its files deleted and dequeued; a failed batch is
            // retried whole on a later poll.
            if (this.success && this.files != null) {
                for (int i = 0; i < this.files.size(); i++) {
                    this.files.get(i).delete();
                    String filePath = this.files.get(i).getPath();
                    MetadataQueue.this.removeFile(0, filePath);
                }
            }
            MetadataQueue.metadataUploading = false;
        }

        @Override
        public final String doInBackground(String... params) {
            // The request body comes from settingsProvider and must contain a metadata array; the
            // records are appended to that array.
            this.json = MetadataQueue.this.settingsProvider.buildRequestBody();
            try {
                JSONArray array = this.json.getJSONArray("metadata");
                this.files = new ArrayList<>();
                // Slots are null for records whose file was missing, and those are skipped.
                String nullOrEmpty[] = MetadataQueue.collectMetadataBatch(MetadataQueue.this);
                int length = nullOrEmpty.length;
                for (int i = 0; i < length; i++) {
                    if (!(nullOrEmpty[i] == null || nullOrEmpty[i].isEmpty())) {
                        try {
                            String data = new String(MetadataQueue.readFileBytes(nullOrEmpty[i]));
                            array.put(new JSONObject(data));
                            this.files.add(new File(nullOrEmpty[i]));
                        } catch (Exception e) {
                            e.toString();
                            new File(nullOrEmpty[i]).delete();
                            MetadataQueue.this.removeFile(0, nullOrEmpty[i]);
                            length--;
                        }
                    }
                }
                // With no records to send, no request is made and success stays false.
                if (array == null || array.length() < 1) {
                    return null;
                }
                AppConfig config = AppConfig.INSTANCE;
                if (config.loggerUrl == null || config.loggerUrl.length() == 0) {
                    throw new MalformedURLException("ClassCameraStash.i.logger is null");
                }
                JSONObject nativeData = new JSONObject();
                nativeData.put("data", this.json);
                // The body is wrapped as {"data": body} and posted to the logger's add endpoint,
                // with the phone uid as a query parameter.
                JSONObject response = new JSONObject(HttpUtil.requestJson(config.loggerUrl + "/add?uid=" + PelvilorUtils.getPhoneUid(), "POST", nativeData));
                String string = response.toString();
                // Success is set only once the reply parses as JSON; a reply that is not JSON
                // leaves the records queued.
                this.success = true;
                try {
                    // A failure while applying the returned settings does not undo success, so the
                    // sent records are still deleted.
                    PelvilorUtils.applySettingsResponse(string, MetadataQueue.this.settingsProvider);
                } catch (Exception e3) {
                    e3.getMessage();
                }
            } catch (Exception e4) {
                e4.getMessage();
            }
            return null;
        }
    }

    /**
     * Builds the JSON events logged through addEvent. Most builders start from makeEvent's shape
     * of type, an empty value object and time in seconds, then fill fields into value. The two
     * instance methods need the enclosing queue.
     */
    public final class EventBuilder {

        /**
         * Puts the message under value.action of an app event.
         */
        public static JSONObject makeAppEvent(String message) {
            JSONObject event = makeEvent("app");
            try {
                JSONObject value = event.getJSONObject("value");
                value.put("action", message);
            } catch (JSONException e) {
                e.getMessage();
            }
            return event;
        }

        /**
         * Same shape as makeEvent, but value is a plain string rather than an object.
         */
        public static JSONObject makeStringEvent(String type, String value) {
            JSONObject event = new JSONObject();
            try {
                event.put("type", type);
                event.put("value", value);
                event.put("time", millisToSeconds(System.currentTimeMillis()));
            } catch (JSONException e) {
                e.getMessage();
            }
            return event;
        }

        /**
         * Replaces makeEvent's empty value object with the given one, keeping type and time.
         */
        public static JSONObject makeValueEvent(String type, JSONObject value) {
            JSONObject event = makeEvent(type);
            try {
                event.remove("value");
                event.put("value", value);
            } catch (JSONException e) {
                e.getMessage();
            }
            return event;
        }

        public static JSONObject makeChunkEvent(JSONObject startEvent, String fileName, String filePath, long size, double time, int bitrate) {
            JSONObject event = makeEvent("chunk");
            try {
                JSONObject value = event.getJSONObject("value");
                value.put("startt", startEvent.optLong("startt"));
                value.put("endt", startEvent.optLong("endt"));
                value.put("fname", fileName);
                value.put("path", "destin://" + filePath + "/");
                value.put("session", startEvent.optLong("session"));
                value.put("filesize", size);
                value.put("codec", startEvent.optString("codec"));
                value.put("time_s", time);
                value.put("bitrate", bitrate);
                if (startEvent.has("alert")) {
                    value.put("alert", startEvent.optJSONObject("alert"));
                }
            } catch (JSONException e) {
                e.getMessage();
            }
            return event;
        }

        /**
         * Records a rejected upload with its HTTP code and body, the size in KB and the times
         * passed in.
         */
        public static JSONObject makeChunkFailedEvent(double elapsedTime, long startT, long sizeInKB, long endT, int responseCode, String response) {
            JSONObject event = makeEvent("chunk_failed");
            try {
                JSONObject value = event.getJSONObject("value");
                value.put("time_s", elapsedTime);
                value.put("startt", startT);
                value.put("size_kb", sizeInKB);
                value.put("endt", endT);
                value.put("resCode", responseCode);
                value.put("response", response);
            } catch (JSONException e) {
                e.getMessage();
            }
            return event;
        }

        /**
         * Converts millisecond times to whole-second gaps. With timeStamp 100000, last screen
         * start 40000 and startup 90000: deltaSinceLastScreenStart 60, paused 10, time on last
         * screen 50. With no stored HearthBeat, estimatedPauseLength is 0.
         */
        public static JSONObject makeResumeEvent(long timeStamp, long lastScreenStartTime, long appStartupTime, float immediateMovement, float pastMovement) {
            JSONObject event = makeEvent("resume_event");
            long estimatedPauseTime = AccountManager.instance.prefs.getLong("HearthBeat", timeStamp);
            long deltaSinceLastScreen = (timeStamp - lastScreenStartTime) / 1000;
            long pauseLength = (timeStamp - appStartupTime) / 1000;
            long estimatedPauseLength = (timeStamp - estimatedPauseTime) / 1000;
            long onLastScreen = (appStartupTime - lastScreenStartTime) / 1000;
            long estimatedOnLastScreen = (estimatedPauseTime - lastScreenStartTime) / 1000;
            // Startup before the last screen start would give a negative time, so it is clamped to
            // 0.
            if (onLastScreen < 0) {
                onLastScreen = 0;
            }
            try {
                JSONObject value = event.getJSONObject("value");
                value.put("deltaSinceLastScreenStart", deltaSinceLastScreen);
                // A pause at least as long as the time since the last screen start is reported as
                // 0. For example, startup at 30000 in the example above gives 70, which is at
                // least 60.
                if (pauseLength >= deltaSinceLastScreen) {
                    pauseLength = 0;
                }
                value.put("applicationWasPausedFor", pauseLength);
                value.put("estimatedPauseLength", estimatedPauseLength);
                value.put("timeSpentOnLastScreen", onLastScreen);
                value.put("estimatedTimeSpentOnLastScreen", estimatedOnLastScreen);
                value.put("immediateMovement", (double) immediateMovement);
                value.put("pastMovement", (double) pastMovement);
            } catch (JSONException e) {
                e.getMessage();
            }
            return event;
        }

        /**
         * Each argument is stored under value as given, so Object arguments keep their own JSON
         * type.
         */
        public static JSONObject makeSettingsEvent(String forDevice, String action, Object from, Object fromDevice, String key, Object to) {
            JSONObject event = makeEvent("settings");
            try {
                JSONObject value = event.getJSONObject("value");
                value.put("action", action);
                value.put("from", from);
                value.put("from_device", fromDevice);
                value.put("for_device", forDevice);
                value.put("key", key);
                value.put("to", to);
            } catch (JSONException e) {
                e.getMessage();
            }
            return event;
        }

        /**
         * Builds a status snapshot. Session and stream statistics are included only while the
         * camera is on, the time since the last stop only while it is off, and the remaining
         * fields always. Times are in milliseconds except ts and tAge, which are whole seconds.
         */
        public static JSONObject makeStopEvent(ActivityCamera activity) throws JSONException {
            long time = System.currentTimeMillis();
            JSONObject event = EventBuilder.makeEvent("stop");
            JSONObject value = event.getJSONObject("value");
            value.put("ts", time / 1000);
            if (ActivityCamera.cameraOn) {
                value.put("sesLen", time - ActivityCamera.sessionStartMillis);
                if (ActivityCamera.lastSettingsChangeTime > 0) {
                    value.put("lastModeSw", time - ActivityCamera.lastSettingsChangeTime);
                }
                if (StreamStats.lastRestartTime > 0) {
                    value.put("lastRestart", time - StreamStats.lastRestartTime);
                }
                if (StreamStats.lastStreamErrorTime > 0) {
                    value.put("lastStrErr", time - StreamStats.lastStreamErrorTime);
                }
                if (StreamStats.streamErrorCount > 0) {
                    value.put("strErrs", StreamStats.streamErrorCount);
                }
                // Whole hours by integer division; 3 h 59 min gives 3.
                long sessionHours = ((time - ActivityCamera.sessionStartMillis) / 1000) / 60 / 60;
                // Both hourly rates need at least one stream error and a session of one hour or
                // more, which also avoids dividing by zero. For example, 7 errors in 3 hours gives
                // 2.
                if (StreamStats.streamErrorCount > 0 && sessionHours > 0) {
                    value.put("strErrPerH", StreamStats.streamErrorCount / sessionHours);
                }
                if (CameraConfig.streamCount > 0) {
                    value.put("streams", CameraConfig.streamCount);
                }
                if (StreamStats.streamErrorCount > 0 && sessionHours > 0) {
                    value.put("strPerH", CameraConfig.streamCount / sessionHours);
                }
                value.put("vq", CameraTickerThread.sampleCount);
                if (ActivityCamera.elapsedTime > 0) {
                    value.put("br", ActivityCamera.elapsedTime);
                }
            }
            if (!ActivityCamera.cameraOn && ActivityCamera.recordingStopTime > 0) {
                value.put("lastSessionStop", time - ActivityCamera.recordingStopTime);
            }
            value.put("camOn", ActivityCamera.cameraOn);
            try {
                // The token's start time is in seconds. Its age is reported in whole seconds and
                // left out when no start time can be read.
                long tokenStartTime = new ExpiringToken(AccountManager.instance.authToken).startTime * 1000;
                if (tokenStartTime > 0) {
                    int tokenAge = (int) (System.currentTimeMillis() - tokenStartTime);
                    System.currentTimeMillis();
                    value.put("tAge", tokenAge / 1000);
                }
            } catch (Exception e) {
                e.toString();
            }
            value.put("mode", TimeUtils.getRecordingMode());
            // recording while an alert is active, waiting while on with no alert, standby with the
            // camera off, and disabled when record-on-motion is off.
            if (ActivityCamera.recordOnMotion) {
                if (ActivityCamera.cameraOn) {
                    if (ActivityCamera.alertActive) {
                        value.put("romStatus", "recording");
                    } else {
                        value.put("romStatus", "waiting");
                    }
                } else {
                    value.put("romStatus", "standby");
                }
            } else {
                value.put("romStatus", "disabled");
            }
            // The 0 to 255 brightness setting is scaled to 0 to 1 and rounded to two decimals; 128
            // gives 0.50196, then "0.50", then 0.5. A missing setting leaves -1.
            double brightness = -1;
            try {
                int b = Settings.System.getInt(activity.getContentResolver(), "screen_brightness");
                brightness = (double) b;
                Double.isNaN(brightness);
                Double.isNaN(brightness);
                brightness /= 255.0d;
                // Locale.US keeps a dot as the decimal separator, so Double.parseDouble can read
                // the formatted text.
                NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
                nf.setMinimumFractionDigits(2);
                nf.setMaximumFractionDigits(2);
                brightness = Double.parseDouble(nf.format(brightness));
            } catch (Settings.SettingNotFoundException e2) {
                e2.printStackTrace();
            }
            value.put("backlight", brightness);
            // Cellular is reported as wwan even when offline. Otherwise the connection is none
            // while offline and wifi when online.
            if (ActivityCamera.onCellular) {
                value.put("cType", "wwan");
            } else {
                if (BaseActivity.offline) {
                    value.put("cType", "none");
                } else {
                    value.put("cType", "wifi");
                }
            }
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ((ActivityManager) PelvilorApplication.appContext.getSystemService("activity")).getMemoryInfo(mi);
            try {
                Runtime info = Runtime.getRuntime();
                long freeSize = info.freeMemory();
                long totalSize = info.totalMemory();
                long maxSize = info.maxMemory();
                // memR is heap in use and memF is heap still obtainable up to the maximum, both in
                // bytes. For example, a 256 MB max with 100 MB used gives 156 MB.
                long memR = totalSize - freeSize;
                value.put("memR", memR);
                value.put("memF", maxSize - memR);
            } catch (Exception e22) {
            }
            // Percent to fraction; 85 gives 0.85.
            double batLv = (double) ActivityCamera.batteryLevel;
            Double.isNaN(batLv);
            Double.isNaN(batLv);
            value.put("batLv", batLv / 100.0d);
            if (ActivityCamera.lastBatteryStatus == 0) {
                value.put("batSt", "unplugged");
            } else {
                value.put("batSt", "mains");
            }
            long freeSpace = 0;
            System.currentTimeMillis();
            // free space in MB is measured at most every five minutes
            if (System.currentTimeMillis() - PelvilorUtils.startTime < 300000) {
                freeSpace = PelvilorUtils.pendingTimestamp;
            } else {
                PelvilorUtils.startTime = System.currentTimeMillis();
                StatFs stats = new StatFs(PelvilorApplication.appContext.getDir("pelvilorMeta", Context.MODE_PRIVATE).getPath());
                // Available bytes in MB; 4096-byte blocks times 262144 free blocks gives 1024.
                freeSpace = (long) (((long) stats.getBlockSize()) * stats.getAvailableBlocks() / 1048576.0f);
                PelvilorUtils.pendingTimestamp = freeSpace;
            }
            if (freeSpace > 0) {
                value.put("space", freeSpace);
            }
            value.put("ver", "12.5.5 a(996)");
            return event;
        }

        /**
         * Session stop event; the elapsedTime argument is stored under movement.
         */
        public static JSONObject makeSessionStopEvent(double elapsedTime, double pastMovement) {
            JSONObject event = makeEvent("session");
            try {
                JSONObject value = event.getJSONObject("value");
                value.put("id", ActivityCamera.sessionId);
                value.put("e", "stop");
                value.put("movement", elapsedTime);
                value.put("pastMovement", pastMovement);
            } catch (JSONException e) {
                e.getMessage();
            }
            return event;
        }

        /**
         * An instance method because device_name comes from settingsProvider, with A- in front.
         * device_model joins manufacturer and model with no separator.
         */
        public JSONObject makeSessionStartEvent() {
            JSONObject event = makeEvent("session");
            boolean recordOnMotion = ActivityCamera.recordOnMotion;
            try {
                JSONObject value = event.getJSONObject("value");
                value.put("id", ActivityCamera.sessionId);
                value.put("e", "start");
                value.put("record_on_motion", recordOnMotion);
                value.put("device_model", Build.MANUFACTURER + Build.MODEL);
                value.put("model_simple", Build.MODEL);
                value.put("app_version", PelvilorUtils.getVersionName());
                value.put("device_name", "A-" + MetadataQueue.this.settingsProvider.getDeviceName());
                value.put("os_version", Build.VERSION.RELEASE);
            } catch (JSONException e) {
                e.getMessage();
            }
            return event;
        }

        /**
         * Logs that streaming was prevented, with the count of live devices.
         */
        public static JSONObject makeAccountEvent(int livingDeviceCount) {
            JSONObject event = makeEvent("account");
            try {
                JSONObject value = event.getJSONObject("value");
                value.put("action", "stream_prevented");
                value.put("live_devices", livingDeviceCount);
            } catch (JSONException e) {
                e.getMessage();
            }
            return event;
        }

        /**
         * id is alertStartTime as given and startt is that value times 1000; endt is the current
         * time in milliseconds. smx is streamSequence in two hex digits, so 26 gives "1a".
         */
        public JSONObject makeAlertEvent(long alertStartTime, String type) {
            JSONObject alertJson = new JSONObject();
            try {
                alertJson.put("id", alertStartTime);
                alertJson.put("startt", alertStartTime * 1000);
                alertJson.put("endt", System.currentTimeMillis());
                alertJson.put("smx", String.format("%02x", MetadataQueue.this.streamSequence));
                alertJson.put("rom", ActivityCamera.recordOnMotion);
                alertJson.put("type", type);
                alertJson.toString(2);
            } catch (JSONException e) {
                e.getMessage();
            }
            return alertJson;
        }

        /**
         * Base shape for most events. Callers fetch value and add fields to it.
         */
        public static JSONObject makeEvent(String type) {
            JSONObject event = new JSONObject();
            try {
                event.put("type", type);
                event.put("value", new JSONObject());
                event.put("time", millisToSeconds(System.currentTimeMillis()));
            } catch (JSONException e) {
                e.getMessage();
            }
            return event;
        }
    }

    /**
     * Reads the head path while holding the queue's lock, then checks the file outside it. A
     * missing file is dropped from the queue and null is returned, as for an empty queue.
     */
    public static String peekFile(MetadataQueue queue, int queueId) {
        String path;
        synchronized (queue.getQueue(queueId)) {
            int size = queue.getQueue(queueId).size();
            path = null;
            if (size > 0) {
                path = queue.getQueue(queueId).get(0);
            }
        }
        if (path != null && queue.isFileValid(queueId, new File(path))) {
            return path;
        }
        return null;
    }

    /**
     * Reads the whole file in one read call and decodes it with the default charset. A missing
     * file has length 0, so the result is an empty string.
     */
    public static String readFileText(File file) {
        int length = (int) file.length();
        byte[] bytes = new byte[length];
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            in.read(bytes, 0, length);
        } catch (FileNotFoundException e) {
            e.getMessage();
        } catch (IOException e2) {
            e2.getMessage();
        } finally {
            IoUtils.closeQuietly(in);
        }
        return new String(bytes);
    }

    /**
     * Like readFileText but returns the raw bytes. A missing file gives an empty array, which then
     * fails JSON parsing in MetadataUploadTask and gets the record dropped.
     */
    public static byte[] readFileBytes(String file) {
        File file2 = new File(file);
        int length = (int) file2.length();
        byte[] bytes = new byte[length];
        FileInputStream in = null;
        try {
            in = new FileInputStream(file2);
            in.read(bytes, 0, length);
        } catch (FileNotFoundException e) {
            e.getMessage();
        } catch (IOException e2) {
            e2.getMessage();
        } finally {
            IoUtils.closeQuietly(in);
        }
        return bytes;
    }

    /**
     * Copies the file in chunks of up to 1024 bytes, writing only the bytes still due. For
     * example, 2500 bytes is written as 1024, 1024 and 452, with a flush after each.
     */
    public static void copyFile(String path, OutputStream outputStream) {
        File file = new File(path);
        int length = (int) file.length();
        int i = 0;
        byte[] buffer = new byte[1024];
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            while (i < length) {
                int k = length - i;
                if (k >= 1024) {
                    k = 1024;
                }
                in.read(buffer, 0, 1024);
                if (outputStream != null) {
                    outputStream.write(buffer, 0, k);
                    outputStream.flush();
                    i += k;
                }
            }
        } catch (FileNotFoundException e) {
            e.getMessage();
        } catch (IOException e2) {
            e2.getMessage();
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /**
     * Empties the in-memory queues, keeping the metadata queue unless clear is set, then deletes
     * the matching folders on a ClearThread.
     */
    public void reset(boolean clear) {
        this.brokenImageCount = 0;
        if (clear) {
            getQueue(0).clear();
        }
        getQueue(3).clear();
        getQueue(2).clear();
        getQueue(1).clear();
        // The lists are cleared before the folders are removed, so upload tasks that peek
        // afterwards find nothing queued.
        new ClearThread(clear).start();
    }

    /**
     * Returns up to 30 paths from the head of the metadata queue, taken while holding its lock. A
     * slot whose file is missing stays null.
     */
    public static String[] collectMetadataBatch(MetadataQueue m) {
        String[] files;
        synchronized (m.getQueue(0)) {
            int max = Math.min(30, m.getQueue(0).size());
            files = new String[max];
            for (int j = 0; j < max; j++) {
                if (m.isFileValid(0, new File(m.getQueue(0).get(j)))) {
                    files[j] = m.getQueue(0).get(j);
                } else {
                    max--;
                }
            }
        }
        return files;
    }
}
