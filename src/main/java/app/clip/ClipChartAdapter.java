/*
 * Shows clips in a chart list, adding share and like buttons to ClipAdapter's row view. Sharing
 * sends an http link to the clip through a chooser. Liking marks the clip and fires LikeClipTask
 * in the background. Tapping a row counts a view, reports it through ClipViewTask and opens the
 * video player. Counters on the ClipItem change locally and the list is redrawn without waiting
 * for the server.
 */
package app.clip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvilor.manythingviewer.Activities.ActivityClipChart;
import com.pelvilor.manythingviewer.Activities.ActivityVideoPlayer;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.core2.AccountManager;
import app.core2.ClipItem;
import app.core2.HttpUtil;
import app.live.AppConfig;
import app.pelvilor.util.PelvilorUtils;

public final class ClipChartAdapter extends ClipAdapter {

    public final String tag = ClipChartAdapter.class.getSimpleName();
    /**
     * The chart activity, used to start the share chooser and the video player.
     */
    public final Activity activity2;

    public ClipChartAdapter(ActivityClipChart chart, ArrayList list) {
        super(chart, list);
        activity2 = chart;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.setBackground(null);
        ImageView likeButton = (ImageView) view.findViewById(R.id.likeButton);
        // 0 is View.VISIBLE, so both buttons show on every row.
        likeButton.setVisibility(0);
        ImageView shareButton = (ImageView) view.findViewById(R.id.shareButton);
        shareButton.setVisibility(0);
        // Captured by the listeners below, which change this same ClipItem.
        ClipItem clip = this.clips.get(position);

        PelvilorUtils.postViewUpdate(shareButton.getRootView(), shareButton, 75);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                String clipURI = "http://" + config.AppConfig.clipsDomain + "/" + clip.clipId;
                Intent msg = new Intent("android.intent.action.SEND");
                msg.putExtra("android.intent.extra.TEXT", Html.fromHtml(clipURI));
                msg.putExtra("android.intent.extra.SUBJECT", PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.custom_clip_chart_adapter_pelvilor_clip_link_subject_text));
                msg.setType("text/html");
                // Request code 1 comes back to the chart activity's onActivityResult when the
                // chooser returns.
                Intent share = Intent.createChooser(msg, PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.shared_link));
                ClipChartAdapter.this.activity2.startActivityForResult(share, 1);
            }
        });
        // The greyed thumb marks a clip already liked, so a recycled row always matches its clip's
        // state.
        if (clip.liked) {
            likeButton.setImageResource(R.drawable.thumbs_up_greyed);
        } else {
            likeButton.setImageResource(R.drawable.thumbs_up);
        }
        PelvilorUtils.postViewUpdate(likeButton.getRootView(), likeButton, 75);
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Only the first tap counts; liked is set afterwards, so later taps on this clip
                // do nothing.
                if (!clip.liked) {
                    new LikeClipTask(clip).execute(new String[0]);
                    likeButton.setImageResource(R.drawable.thumbs_up_greyed);
                    // The count rises before the server answers and is not reverted if the request
                    // fails, since LikeClipTask swallows errors.
                    clip.likeCount++;
                    ClipChartAdapter.this.notifyDataSetChanged();
                    clip.liked = true;
                }
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The view count is bumped locally and the report runs on its own thread. The
                // player opens with the clip id under the clip_id extra without waiting for the
                // report.
                clip.viewCount++;
                new ClipViewTask(clip.clipId).start();
                ClipChartAdapter.this.notifyDataSetChanged();
                ClipChartAdapter.this.activity2.startActivity(new Intent(ClipChartAdapter.this.activity2, ActivityVideoPlayer.class).putExtra("clip_id", clip.clipId));
            }
        });
        return view;
    }

    // AsyncTask to record a like for a clip.
    public final class LikeClipTask extends AsyncTask<String, Void, Void> {

        public final ClipItem clip;

        public LikeClipTask(ClipItem clip) {
            this.clip = clip;
        }
        @Override
        public final Void doInBackground(String... params) {
            try {
                AppConfig config = AppConfig.INSTANCE;
                // The auth token goes both in the token query parameter and in the x-token header.
                String url = config.loggerUrl + "/cliplike?uid=" + config.uid + "&clipid=" + clip.clipId + "&token=" + AccountManager.instance.authToken;
                String str = tag;
                HashMap<String, String> headers = new HashMap<>();
                headers.put("x-token", AccountManager.instance.authToken);
                HttpUtil.requestJsonWithHeaders(url, "GET", null, headers);
            } catch (Exception e) {
                String str2 = tag;
                e.toString();
            }
            return null;
        }

        @Override
        public final void onPreExecute() {
        }
    }
    @Override
    public final Bitmap createPlaceholder() {
        Paint paint = new Paint();
        RectF rect = new RectF();
        // A 192x144 bitmap, filled white on the next line.
        Bitmap bitmap = Bitmap.createBitmap(192, 144, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(PelvilorApplication.appContext.getResources().getColor(R.color.white));
        paint.setAntiAlias(true);
        paint.setColor(0);
        // CLEAR mode makes everything inside the rounded rectangle transparent. Because the
        // rectangle runs to x=200, past the 192-pixel width, only slivers at the two left corners
        // stay white.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        rect.set(0.0f, 0.0f, 200.0f, 144.0f);
        canvas.drawRoundRect(rect, 10.0f, 10.0f, paint);
        return bitmap;
    }
}
