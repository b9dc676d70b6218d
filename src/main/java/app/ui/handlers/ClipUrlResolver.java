/*
 * Picks a playable clip URL on a background thread and then starts playback. It sets the
 * activity's videoUrl to the clip's HLS playlist under the clips base URL and sends a HEAD
 * request. On any status other than 200 it swaps in the MP4 path before calling playVideo.
 */
package app.ui.handlers;

import android.os.Bundle;

import com.pelvilor.manythingviewer.Activities.ActivityVideoPlayer;

import app.core.StringHelpers;
import app.core2.HttpUtil;

public final class ClipUrlResolver extends Thread {
    public final ActivityVideoPlayer player;
    public final Bundle bundle;
    
    public ClipUrlResolver(ActivityVideoPlayer player, Bundle bundle) {
        this.player = player;
        this.bundle = bundle;
    }
    
    @Override
    public final void run() {
        String clipId = bundle.getString("clip_id");
        player.videoUrl = config.AppConfig.clipsUrl() + clipId + "/clip.m3u8";
        
        // Check for .m3u8 (HLS), fall back to MP4
        if (HttpUtil.requestCode(player.videoUrl, "HEAD") != 200) {
            player.videoUrl = StringHelpers.concat3(
                config.AppConfig.clipsUrl(),
                bundle.getString("clip_id"),
                "/clip.mp4");
        }
        
        player.playVideo();
    }
}
