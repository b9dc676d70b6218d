/*
 * Binds a list of ClipItem records to list rows for two host screens, and picks the row layout
 * from the class of the hosting activity. getView fills a cached ClipViewHolder with the title,
 * the description, a relative or full start time, a view-count or shared-link label, the like
 * count and an m:ss duration. It then asks the shared image loader for the clip thumbnail, and
 * ThumbnailLoadCallback swaps the spinner and the image. In portrait, text is shortened by
 * truncate, and the global AccountManager scroll position decides whether and how far. One
 * rounded-corner frame bitmap, built in the constructor, is laid over every row.
 */
package app.clip;

import app.core.ConverterUtils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvilor.manythingviewer.Activities.ActivityClipChart;
import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;
import com.pelvilor.manythingviewer.Activities.ActivityPelvilorActivity;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import app.core2.AccountManager;
import app.core2.ClipItem;
import app.core2.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.pelvilor.util.PelvilorUtils;

public class ClipAdapter extends BaseAdapter {
    /**
     * Indexed directly by the day of month that getView parses, so day 22 reads entry 22 and gives
     * "22nd". Entry 0 is never read, because that parse yields 1 or more.
     */
    public final static String[] DAY_SUFFIXES = {"th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th",
        "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "st", "nd", "rd", "th",
        "th", "th", "th", "th", "th", "th", "st"};
    /**
     * Typefaces are fetched by index in the constructor. Index 0 is for the description, time,
     * views and likes, index 1 for the duration and index 2 for the title.
     */
    public final Typeface bodyTypeface;
    public final Typeface secondsTypeface;
    public final Typeface titleTypeface;
    /**
     * Holds the caller's list itself, and getCount treats null as empty.
     */
    public final ArrayList<ClipItem> clips;
    public final LayoutInflater inflater;
    public final Activity activity;
    /**
     * Formatters for the full-date text. All three use the default time zone captured at
     * construction, and the time pattern follows the device's 24-hour setting as it was then.
     */
    public final SimpleDateFormat timeFormat;
    public final SimpleDateFormat dayFormat;
    public final SimpleDateFormat monthFormat;
    /**
     * The frame overlay from createPlaceholder, built once and given to every row's frameView.
     */
    public final Bitmap yourBitmap;

    /**
     * The raw list is stored without a type check, so it must hold ClipItem objects; any other
     * element fails only when getView reads it.
     */
    public ClipAdapter(ActivityPelvilorActivity activityPelvilorActivity, ArrayList arrayList) {
        this.secondsTypeface = PelvilorUtils.getTypefaceByIndex(1);
        this.bodyTypeface = PelvilorUtils.getTypefaceByIndex(0);
        this.titleTypeface = PelvilorUtils.getTypefaceByIndex(2);
        this.clips = arrayList;
        this.inflater = LayoutInflater.from(activityPelvilorActivity);
        this.activity = activityPelvilorActivity;
        TimeZone timeZone = TimeZone.getDefault();
        this.dayFormat = new SimpleDateFormat("EEE");
        if (DateFormat.is24HourFormat(activityPelvilorActivity)) {
            this.timeFormat = new SimpleDateFormat("HH:mm:ss");
        } else {
            this.timeFormat = new SimpleDateFormat("h:mm:ss a");
        }
        this.monthFormat = new SimpleDateFormat("MMM");
        this.dayFormat.setTimeZone(timeZone);
        this.timeFormat.setTimeZone(timeZone);
        this.monthFormat.setTimeZone(timeZone);
        // Runs last because createPlaceholder reads this.activity for the orientation and a
        // colour.
        yourBitmap = createPlaceholder();
    }

    /**
     * Returns str unchanged when it has at most i characters, otherwise its first i characters
     * followed by "...". str must not be null. While the global scroll position is 349 or less,
     * the limit becomes 30 whatever the caller passed. With position 200, truncate(28, s) on a
     * 40-character s gives 30 characters plus "...", 33 in all. With position 500 it gives 28 plus
     * "...", 31 in all.
     */
    public static String truncate(int i, String str) {
        if (AccountManager.instance.scrollPosition <= 349) {
            i = 30;
        }
        if (str.length() <= i) {
            return str;
        }
        StringBuilder builder = new StringBuilder();
        // For a non-negative i, the length check above leaves more than i characters, so charAt
        // stays in range.
        for (int index = 0; index != i; index++) {
            builder.append(str.charAt(index));
        }
        builder.append("...");
        return builder.toString();
    }

    /**
     * Fills a 192x144 ARGB bitmap with the app grey in portrait (orientation 1) and plain grey
     * otherwise. It then draws a rounded rectangle in CLEAR mode, which makes every pixel it
     * covers transparent whatever the paint colour. The rectangle runs from x 0 to 200 with
     * 10-pixel corner radii, so its right edge lies past the 192-pixel width. Only the slivers
     * outside the two left corners stay opaque.
     */
    public Bitmap createPlaceholder() {
        Paint paint = new Paint();
        RectF rectF = new RectF();
        Bitmap createBitmap = Bitmap.createBitmap(192, 144, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        if (this.activity.getResources().getConfiguration().orientation == 1) {
            canvas.drawColor(PelvilorApplication.appContext.getResources().getColor(R.color.pelvilor_grey));
        } else {
            canvas.drawColor(Color.GRAY);
        }
        paint.setAntiAlias(true);
        paint.setColor(this.activity.getResources().getColor(android.R.color.transparent));
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        rectF.set(0.0f, 0.0f, 200.0f, 144.0f);
        canvas.drawRoundRect(rectF, 10.0f, 10.0f, paint);
        return createBitmap;
    }

    @Override // android.widget.Adapter
    public final int getCount() {
        if (this.clips == null) {
            return 0;
        }
        return this.clips.size();
    }

    @Override // android.widget.Adapter
    public final Object getItem(int i) {
        return this.clips.get(i);
    }

    @Override // android.widget.Adapter
    public final long getItemId(int i) {
        return (long) i;
    }

    @Override // android.widget.BaseAdapter
    public final int getViewTypeCount() {
        return 2;
    }

    /**
     * Binds the clip at position i. It reuses the recycled view and its tagged holder when one is
     * passed in. A new row is inflated with a null parent: the clip layout for
     * ActivityCoverFlowStream and the chart layout for ActivityClipChart. The host must be one of
     * these two.
     */
    @Override // android.widget.Adapter
    public View getView(int i, View view, ViewGroup viewGroup) {
        String dateText;
        ClipItem item = clips.get(i);
        ClipViewHolder holder;
        Activity activity2 = this.activity;
        if (view == null) {
            holder = new ClipViewHolder();
            if (activity2 instanceof ActivityCoverFlowStream) {
                view = this.inflater.inflate(R.layout.layout_public_clip_item, (ViewGroup) null);
            } else if (activity2 instanceof ActivityClipChart) {
                view = this.inflater.inflate(R.layout.layout_clip_chart_item, (ViewGroup) null);
            }
            // Lookups and typeface settings run only when a row is first inflated. The null checks
            // let the two layouts differ in which of these ids they contain.
            holder.titleView = (TextView) view.findViewById(R.id.clipTitle);
            if (holder.titleView != null) {
                holder.titleView.setTypeface(this.titleTypeface);
            }
            holder.descriptionView = (TextView) view.findViewById(R.id.clipDescription);
            if (holder.descriptionView != null) {
                holder.descriptionView.setTypeface(this.bodyTypeface);
            }
            holder.timeView = (TextView) view.findViewById(androidx.core.R.id.time);
            if (holder.timeView != null) {
                holder.timeView.setTypeface(this.bodyTypeface);
            }
            holder.viewsView = (TextView) view.findViewById(R.id.views);
            if (holder.viewsView != null) {
                holder.viewsView.setTypeface(this.bodyTypeface);
            }
            ImageView likeButton = (ImageView) view.findViewById(R.id.likeButton);
            ImageView shareButton = (ImageView) view.findViewById(R.id.shareButton);
            holder.likesView = (TextView) view.findViewById(R.id.likes);
            if (holder.likesView != null) {
                holder.likesView.setTypeface(this.bodyTypeface);
            }
            holder.secondsView = (TextView) view.findViewById(R.id.secondsText);
            if (holder.secondsView != null) {
                holder.secondsView.setTypeface(this.secondsTypeface);
            }
            holder.thumbView = (ImageView) view.findViewById(R.id.thumbImage);
            holder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
            holder.frameView = (ImageView) view.findViewById(R.id.frameImage);
            holder.titleView.setAllCaps(false);
            // The holder is stored in the tag so that the else branch can recover it from a
            // recycled row.
            view.setTag(holder);
        } else {
            holder = (ClipViewHolder) view.getTag();
        }
        String title = item.title;
        // An empty title, or the literal text "null", shows the translated untitled label instead.
        if (title.isEmpty() || title.equalsIgnoreCase("null")) {
            holder.titleView.setText(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.untitled));
        } else if (activity2.getResources().getConfiguration().orientation == 1 && AccountManager.instance.scrollPosition <= 600) {
            holder.titleView.setText(truncate(28, title));
        } else {
            holder.titleView.setText(title);
        }
        String description = item.description;
        if (description.isEmpty()) {
            description.equalsIgnoreCase("null");
        }
        // Follows the same portrait and scroll rule with a 70-character limit. At scroll position
        // 300 the description is cut to 30 characters instead.
        if (activity2.getResources().getConfiguration().orientation == 1 && AccountManager.instance.scrollPosition <= 600) {
            holder.descriptionView.setText(truncate(70, description));
        } else {
            holder.descriptionView.setText(description);
        }
        Date date = new Date(item.startTime);
        // A fresh formatter in the default zone gives the day number that selects the suffix. The
        // full date is the weekday, month and suffixed day, passed with " at " and the time to
        // appendTwoStrings.
        int parseInt = Integer.parseInt(new SimpleDateFormat("d").format(date));
        String dayWithSuffix = parseInt + DAY_SUFFIXES[parseInt];
        String month = this.monthFormat.format(date);
        String time = this.timeFormat.format(date);
        String fullDate = ConverterUtils.appendTwoStrings(new StringBuilder().append(this.dayFormat.format(date)).append(" ").append(month).append(" ").append(dayWithSuffix), " at ", time);
        String thumbUrl;
        try {
            // The thumbnail address is the configured clips base, then the clip id, then
            // "/thumb.jpg". If building it throws, the URL is null and the loader shows its
            // empty-URI image, the nocamera drawable set below.
            thumbUrl = config.AppConfig.clipsUrl() + item.clipId + "/thumb.jpg";
        } catch (Exception e) {
            e.toString();
            thumbUrl = null;
        }
        // Steps today's calendar back one day and compares year and day of year, so a clip from
        // the last day of the previous year still counts as yesterday.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        Calendar clipDate = Calendar.getInstance();
        clipDate.setTime(date);
        SimpleDateFormat simpleDateFormat;
        // Rebuilt on each bind, so the today and yesterday text picks up a 24-hour setting changed
        // after construction.
        if (DateFormat.is24HourFormat(activity2)) {
            simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        } else {
            simpleDateFormat = new SimpleDateFormat("h:mm:ss a");
        }
        simpleDateFormat.setTimeZone(TimeZone.getDefault());
        // Tests yesterday first, then today through DateUtils.isToday. Any other date shows the
        // full form.
        if (yesterday.get(Calendar.YEAR) == clipDate.get(Calendar.YEAR) && yesterday.get(Calendar.DAY_OF_YEAR) == clipDate.get(Calendar.DAY_OF_YEAR)) {
            String clipTimeText = simpleDateFormat.format(date);
            Resources resources = activity2.getResources();
            if (resources.getConfiguration().orientation == 1 && AccountManager.instance.scrollPosition <= 600) {
                holder.timeView.setText(truncate(30, activity2.getString(R.string.yesterday)
                        + PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.custom_public_clip_adapter_at_text)
                        + clipTimeText));
            } else {
                holder.timeView.setText(activity2.getString(R.string.yesterday)
                        + PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.custom_public_clip_adapter_at_text)
                        + clipTimeText);
            }
        } else if (DateUtils.isToday(item.startTime)) {
            String clipTimeText = simpleDateFormat.format(date);
            Resources resources2 = activity2.getResources();
            if (resources2.getConfiguration().orientation == 1 && AccountManager.instance.scrollPosition <= 600) {
                holder.timeView.setText(truncate(30, activity2.getString(R.string.today)
                        + PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.custom_public_clip_adapter_at_text)
                        + clipTimeText));
            } else {
                holder.timeView.setText(activity2.getString(R.string.today)
                        + PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.custom_public_clip_adapter_at_text)
                        + clipTimeText);
            }
        } else {
            Resources resources3 = activity2.getResources();
            // In portrait the full date is cut to 30 characters without the scroll-position test
            // used for the relative forms.
            if (resources3.getConfiguration().orientation == 1) {
                dateText = truncate(30, fullDate);
            } else {
                dateText = fullDate;
            }
            holder.timeView.setText(dateText);
        }
        // A clip with shared 1 and allowPelvilor 0 shows the shared-link label. Every other clip
        // shows its view count in place of "%s".
        if (item.shared == 1 && item.allowPelvilor == 0) {
            holder.viewsView.setText(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.shared_link));
        } else {
            holder.viewsView.setText(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.value_views).replace("%s", Integer.toString(item.viewCount)));
        }
        // When likeCount is 0 the text is cleared, so a recycled row does not keep the previous
        // clip's likes.
        if (item.likeCount > 0) {
            holder.likesView.setText(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.space_value_likes).replace("%s", Integer.toString(item.likeCount)));
        } else {
            holder.likesView.setText("");
        }
        Long clipTime;
        // The millisecond span becomes minutes plus leftover seconds. 125000 ms gives 2 minutes
        // and 125 - 120 = 5 seconds, shown as "2:05".
        clipTime = item.endTime - item.startTime;
        String secondTime = String.format("%d:%02d", new Object[]{Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(clipTime)), Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(clipTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(clipTime)))});
        holder.secondsView.setText(secondTime);
        if (holder.thumbView != null) {
            // Each bind makes a new ThumbnailLoadCallback for this row's holder. The request
            // carries ImageLoaderHelper's auth headers for the downloader and caches in memory and
            // on disk.
            ImageLoader imageLoader = ImageLoaderHelper.getImageLoader();
            ImageView imageView = holder.thumbView;
            ThumbnailLoadCallback callback = new ThumbnailLoadCallback(holder);
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.showImageOnLoading(R.drawable.nocamera);
            builder.showImageForEmptyUri(R.drawable.nocamera);
            builder.extraForDownloader(ImageLoaderHelper.authHeaders());
            builder.delayBeforeLoading(0);
            builder.cacheOnDisk(true);
            builder.cacheInMemory(true);
            imageLoader.displayImage(thumbUrl, imageView, builder.build(), callback);
        }
        holder.frameView.setImageBitmap(this.yourBitmap);
        return view;
    }

    /**
     * Caches one row's views so that getView calls findViewById only when inflating.
     * ThumbnailLoadCallback also keeps it, to toggle thumbView and progressBar.
     */
    public static final class ClipViewHolder {
        public ProgressBar progressBar;
        public TextView titleView;
        public TextView descriptionView;
        public TextView viewsView;
        public TextView timeView;
        public ImageView thumbView;
        public ImageView frameView;
        public TextView secondsView;
        public TextView likesView;
    }
}
