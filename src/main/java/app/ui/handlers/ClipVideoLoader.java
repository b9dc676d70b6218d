/*
 * Checks the selected group's HLS playlist with a GET on this background thread, then switches to
 * the UI thread to set the video URI and start playback. The status code is held in a final local
 * so that the posted Runnable can read it; a 200 selects clip.m3u8 and any other code selects
 * clip.mp4.
 */
package app.ui.handlers;

import android.net.Uri;

import com.pelvilor.manythingviewer.Activities.ActivityPublicClipFlow;

import app.core2.HttpUtil;

public final class ClipVideoLoader extends Thread {
    public final ActivityPublicClipFlow clipFlow;
    
    public ClipVideoLoader(ActivityPublicClipFlow clipFlow) {
        this.clipFlow = clipFlow;
    }
    
    @Override
    public final void run() {
        String streamUrl = config.AppConfig.clipsUrl() +
                BaseActivity.selectedGroup.clipId + "/clip.m3u8";
        final int statusCode = HttpUtil.requestCode(streamUrl, "GET");
        
        // VideoView must be updated on the UI thread, hence the post instead of a direct call.
        clipFlow.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // Prefer the HLS stream when it exists, otherwise fall back to MP4
                if (statusCode == 200) {
                    clipFlow.videoView.setVideoURI(Uri.parse(
                            config.AppConfig.clipsUrl() +
                            BaseActivity.selectedGroup.clipId + "/clip.m3u8"));
                } else {
                    clipFlow.videoView.setVideoURI(Uri.parse(
                            config.AppConfig.clipsUrl() +
                            BaseActivity.selectedGroup.clipId + "/clip.mp4"));
                }
                
                clipFlow.videoView.start();
            }
        });
    }
}
