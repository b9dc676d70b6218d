package app.clip;

import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.pelvilor.manythingviewer.Activities.ActivityCoverFlowStream;
import com.pelvilor.manythingviewer.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.core2.CameraDevice;
import app.core2.CameraRecord;
import app.core2.ImageLoaderHelper;

/**
 * The event (alert) list of one camera on ActivityCoverFlowStream: one row per CameraRecord with
 * its alert thumbnail, its time and its length, as ActivityEventFlow shows them for the opened
 * event. Taps are handled by the screen's RecyclerTouchListener; the list itself is refilled in
 * place by RecyclerRefreshTask.
 */
public final class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.EventViewHolder> {
    public final ActivityCoverFlowStream activity;
    public final ArrayList<CameraRecord> events;
    public final CameraDevice device;
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
    public final SimpleDateFormat timeFormat;

    public RecyclerAdapter(ActivityCoverFlowStream activity, ArrayList<CameraRecord> events, CameraDevice device) {
        this.activity = activity;
        this.events = events;
        this.device = device;
        this.timeFormat = new SimpleDateFormat(DateFormat.is24HourFormat(activity) ? "HH:mm:ss" : "h:mm:ss a");
    }

    public static final class EventViewHolder extends RecyclerView.ViewHolder {
        public final ImageView thumbView;
        public final TextView timeView;
        public final TextView durationView;

        public EventViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.thumbImage);
            timeView = itemView.findViewById(R.id.timeText);
            durationView = itemView.findViewById(R.id.durationText);
        }
    }

    @Override
    public int getItemCount() {
        return events == null ? 0 : events.size();
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EventViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_event_item, parent, false));
    }

    @Override
    public void onBindViewHolder(EventViewHolder holder, int position) {
        CameraRecord event = events.get(position);
        // endTime holds the event's local display time and duration its alert id (see
        // PelvilorUtils' alert parsing and ActivityEventFlow).
        Date date = new Date(event.endTime);
        String day;
        if (DateUtils.isToday(event.endTime)) {
            day = activity.getString(R.string.today);
        } else if (DateUtils.isToday(event.endTime + DateUtils.DAY_IN_MILLIS)) {
            day = activity.getString(R.string.yesterday);
        } else {
            day = dateFormat.format(date);
        }
        holder.timeView.setText(day + " " + timeFormat.format(date));
        holder.durationView.setText(Long.toString((event.startTime - event.timestamp) / 1000) + "s");

        String thumbUrl = device.host + "/getalertthumb/" + device.deviceId + "/" + event.duration;
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.nocamera);
        builder.showImageForEmptyUri(R.drawable.nocamera);
        builder.showImageOnFail(R.drawable.nocamera);
        builder.extraForDownloader(ImageLoaderHelper.authHeaders());
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        ImageLoaderHelper.getImageLoader().displayImage(thumbUrl, holder.thumbView, builder.build());
    }
}
