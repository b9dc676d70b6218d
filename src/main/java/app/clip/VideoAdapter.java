package app.clip;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;

import app.core2.ImageLoaderHelper;
import app.core2.TutorialVideo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.pelvilor.util.PelvilorUtils;

/**
 * Binds a list of TutorialVideo items to rows showing the state text, the name, a thumbnail loaded
 * by the shared image loader, and an orange rounded-corner frame. Rows use the holder pattern:
 * views are looked up and given typefaces once, at inflation, and reused through the tag. The
 * frame bitmap is drawn anew on each getView call, while the thumbnail request uses the same auth
 * headers and cache options as ClipAdapter but with no progress callback.
 */
public final class VideoAdapter extends BaseAdapter {
    public final Typeface phoneTypeface;
    public final Typeface stateTypeface;
    public final ArrayList<?> items;
    public final LayoutInflater inflater;
    public final Activity activity;

    /**
     * Typeface 0 is for the name and 1 for the state text. The list is stored as given.
     */
    public VideoAdapter(Activity activity, ArrayList<?> arrayList) {
        this.phoneTypeface = PelvilorUtils.getTypefaceByIndex(0);
        this.stateTypeface = PelvilorUtils.getTypefaceByIndex(1);
        this.items = arrayList;
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    @Override
    public final int getCount() {
        // A null list counts as empty.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return (long) position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        VideoViewHolder holderView;
        if (view == null) {
            view = inflater.inflate(R.layout.layout_video_item, null);
            holderView = new VideoViewHolder();
            holderView.stateView = (TextView) view.findViewById(R.id.state);
            // Typefaces are set only here, so recycled rows keep them.
            holderView.stateView.setTypeface(stateTypeface);
            holderView.phoneNameView = (TextView) view.findViewById(R.id.phonename);
            holderView.phoneNameView.setTypeface(phoneTypeface);
            TextView idText = (TextView) view.findViewById(R.id.id);
            holderView.thumbView = (ImageView) view.findViewById(R.id.thumbImage);
            holderView.frameView = (ImageView) view.findViewById(R.id.frameImage);
            view.setTag(holderView);
        } else {
            holderView = (VideoViewHolder) view.getTag();
        }
        // Every element must be a TutorialVideo, since the wildcard list is cast on each bind.
        TutorialVideo video = (TutorialVideo) items.get(position);
        // All-caps, text and size are set on every bind, so a recycled row always gets these
        // values. Size 12 is in scaled pixels.
        holderView.stateView.setAllCaps(false);
        holderView.stateView.setText(video.state);
        holderView.stateView.setTextSize(12.0f);
        holderView.phoneNameView.setText(video.name);
        if (holderView.thumbView != null) {
            ImageLoader instance = ImageLoaderHelper.getImageLoader();
            ImageView imageView = holderView.thumbView;
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.showImageOnLoading(R.drawable.nocamera);
            builder.showImageForEmptyUri(R.drawable.nocamera);
            // Same options as ClipAdapter: the nocamera image while loading or for an empty URL,
            // auth headers for the downloader, no delay, and memory and disk caching.
            builder.extraForDownloader(ImageLoaderHelper.authHeaders());
            builder.delayBeforeLoading(0);
            builder.cacheOnDisk(true);
            builder.cacheInMemory(true);
            instance.displayImage(video.thumbUrl, imageView, builder.build());
        }
        ImageView imageView2 = holderView.frameView;
        Paint paint = new Paint();
        RectF rectF = new RectF();
        // Uses the same geometry as ClipAdapter.createPlaceholder, filled orange. The cleared
        // rounded rectangle spans x 0 to 200 on a 192-pixel-wide bitmap, so only the slivers
        // outside the left corners stay coloured. A new 192x144 bitmap is allocated for every
        // bind.
        Bitmap createBitmap = Bitmap.createBitmap(192, 144, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        canvas.drawColor(PelvilorApplication.appContext.getResources().getColor(R.color.pelvilor_orange));
        paint.setAntiAlias(true);
        paint.setColor(activity.getResources().getColor(android.R.color.transparent));
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        rectF.set(0.0f, 0.0f, 200.0f, 144.0f);
        canvas.drawRoundRect(rectF, 10.0f, 10.0f, paint);
        imageView2.setImageBitmap(createBitmap);
        return view;
    }

    public static final class VideoViewHolder {
        public ImageView frameView;
        public TextView phoneNameView;
        public TextView stateView;
        public ImageView thumbView;
    }
}
