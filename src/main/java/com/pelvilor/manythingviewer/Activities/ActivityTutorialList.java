/*
 * Shows a list of tutorial videos fetched as a JSON array from a fixed URL, and opens the player
 * screen for a tapped item. onCreate builds the header and list, starts TutorialLoader on its own
 * thread pool, and binds VideoAdapter to the shared videos list. The loader parses entries into
 * its own list on a background thread. Then, on the main thread, it closes the dialog it opened
 * and appends those entries to videos, which the adapter displays.
 */
package com.pelvilor.manythingviewer.Activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import app.clip.VideoAdapter;
import app.core2.AnalyticsLogger;
import app.core2.ApiClient;
import app.core2.HttpUtil;
import app.core2.TutorialVideo;
import app.header.HeaderBar;
import app.ui.handlers.BaseActivity;

public class ActivityTutorialList extends BaseActivity {
    public static final int NO_VALUE = 0;
    public final ArrayList<TutorialVideo> videos = new ArrayList<>();
    public final ApiClient client = new ApiClient();

    public VideoAdapter adapter;
    public ListView listView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The base activity decides before setup whether this instance should stop early
        boolean locked = lockPortraitOrientation();
        super.onCreate(savedInstanceState);
        if (locked) {
            return;
        }
        setContentView(R.layout.activity_screen_tutorial_list);
        HeaderBar header = new HeaderBar((RelativeLayout) findViewById(R.id.header), this);
        header.setCenterTextVisibility(0);
        this.listView = (ListView) findViewById(R.id.custom_list);
        header.centerText.setText(R.string.tutorial_videos);
        // Pool of 60 core and up to 80 threads with a queue of 80 tasks; idle threads beyond the
        // core stop after 10 seconds.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(80));
        new TutorialLoader().executeOnExecutor(executor, new String[0]);
        // Binding the adapter after starting the task works because onPostExecute runs on the main
        // thread, only after onCreate has returned.
        this.adapter = new VideoAdapter(this, this.videos);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                AnalyticsLogger.logButtonClick("tutorial_videos_video_b");
                // The position indexes videos directly, which matches the rows because the adapter
                // shares this list; the URL goes out under the "url" key that ActivityVideoPlayer
                // checks first.
                ActivityTutorialList.this.startActivity(new Intent(ActivityTutorialList.this, ActivityVideoPlayer.class).putExtra("url", ActivityTutorialList.this.videos.get(position).url));
            }
        });
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        AnalyticsLogger.logButtonClick("tutorial_videos_back_b");
    }

    public final class TutorialLoader extends AsyncTask<String, Void, String> {
        private final ArrayList<TutorialVideo> loaded = new ArrayList<>();
        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            // Opens a dialog through showErrorDialog with code 3 and empty texts; onPostExecute
            // dismisses it.
            ActivityTutorialList.this.showErrorDialog(3, "", "");
        }

        @Override
        public final String doInBackground(String... urls) {
            ActivityTutorialList activity = ActivityTutorialList.this;
            String requestBody = "";
            try {
                ApiClient apiClient = activity.client;
                apiClient.getClass();
                // The GET goes out with an empty body; the response must be a JSON array whose
                // objects each carry url, image, title and runTime strings.
                JSONArray arr = new JSONArray(HttpUtil.execute("https://assetcdn.pelvilor.com/tutorials/tutorialVideos4_0_0.json", "GET", requestBody, null, new ArrayList<>()).body);
                for (int idx = 0; idx < arr.length(); idx++) {
                    JSONObject obj = arr.getJSONObject(idx);
                    // Collects on the background thread; the adapter's list is filled on the main thread.
                    loaded.add(new TutorialVideo(obj.getString("url"), obj.getString("image"), obj.getString("title"), obj.getString("runTime")));
                }
            } catch (Exception e) {
                // Any failure, including a missing key, ends parsing; entries added before it stay
                // in loaded and are still shown.
                int rc = ActivityTutorialList.NO_VALUE;
                e.getMessage();
            }
            return null;
        }

        @Override
        public final void onPostExecute(String result) {
            ActivityTutorialList.this.dismissDialog();
            ActivityTutorialList.this.videos.addAll(loaded);
            // Setting the same adapter again makes the ListView reread videos and show the new
            // rows.
            ActivityTutorialList.this.listView.setAdapter(ActivityTutorialList.this.adapter);
        }
    }
}
