/*
 * Lists one day's schedule events as rows showing action and time, each with a delete icon.
 * Tapping the icon opens a confirmation dialog that receives the row position as "id". Tapping the
 * row stores the event and its clone on the host activity's presenter, then opens one of two
 * settings dialogs depending on the event type. Both click handlers cast host to
 * TimeSchedulingActivity, so the host passed in must be that activity.
 */
package app.scheduling;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvilor.manythingviewer.Activities.Scheduling.TimeSchedulingActivity;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.util.List;

import app.pelvilor.util.PelvilorUtils;
import app.schedule.dialog.DeleteScheduleDialog;
import app.schedule.model.ScheduleEvent;

public final class TimeScheduleAdapter extends BaseAdapter {

    public final List<ScheduleEvent> events;
    public final ScheduleChangeListener host;

    public TimeScheduleAdapter(List<ScheduleEvent> events, ScheduleChangeListener host) {

        this.events = events;
        this.host = host;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        final ScheduleEvent rowItem = (ScheduleEvent) getItem(position);
        final TimeViewHolder holder;

        if (convertView == null) {
            holder = new TimeViewHolder();
            convertView = LayoutInflater.from(PelvilorApplication.appContext)
                    .inflate(R.layout.layout_time_scheduling_item, null);

            holder.actionText = (TextView) convertView.findViewById(R.id.actionText);
            holder.timeText = (TextView) convertView.findViewById(R.id.timeText);
            holder.deleteImage = (ImageView) convertView.findViewById(R.id.deleteScheduleImage);

            holder.actionText.setTypeface(PelvilorUtils.getTypefaceByIndex(1));
            holder.timeText.setTypeface(PelvilorUtils.getTypefaceByIndex(1));

            // Listeners are attached only when a view is created and stay on recycled views, so
            // each handler reads the current position from tags rather than capturing it here.
            holder.deleteImage.setOnClickListener(deleteListener);
            convertView.setOnClickListener(itemClickListener);
            convertView.setTag(holder);
        } else {
            holder = (TimeViewHolder) convertView.getTag();
        }

        holder.actionText.setText(rowItem.getActionText());
        holder.timeText.setText(rowItem.getTime());

        holder.actionText.setTextColor(holder.actionText.getContext().getResources()
                .getColor(R.color.black));
        holder.timeText.setTextColor(holder.timeText.getContext().getResources()
                .getColor(R.color.black));

        // Position is refreshed on every bind because a recycled view may now show a different
        // row; both the delete icon's tag and the holder carry it.
        holder.deleteImage.setTag(position);
        holder.position = position;

        return convertView;
    }

    @Override
    public final int getCount() {
        return events.size();
    }

    @Override
    public final Object getItem(int position) {
        return events.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    public final View.OnClickListener deleteListener = new View.OnClickListener() {

        @Override
        public final void onClick(View view) {

            final TimeSchedulingActivity activity = (TimeSchedulingActivity) host;
            final Integer position = (Integer) view.getTag();

            // Ask to confirm deleting the schedule
            final DeleteScheduleDialog archiveDialog = new DeleteScheduleDialog();
            final Bundle args = new Bundle();
            // The dialog gets the list position, not an event id; for the third row this is 2.
            args.putInt("id", position);
            archiveDialog.setArguments(args);
            archiveDialog.show(activity.getFragmentManager(), "deleteSchedule");
        }
    };

    public final View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public final void onClick(View view) {

            // The row view's tag is its holder, whose position was set by the last getView call
            // for that view.
            final int position = ((TimeViewHolder)view.getTag()).position;
            final TimeSchedulingActivity activity = (TimeSchedulingActivity) host;

            // Store the event to change schedule value
            activity.presenter.selectedEvent = (ScheduleEvent) getItem(position);
            // editingEvent is whatever clone() returns for the selected event, while selectedEvent
            // remains the object stored in the list.
            activity.presenter.editingEvent = activity.presenter.selectedEvent.clone();

            // Standard schedule type
            if (!activity.presenter.selectedEvent.getType().contentEquals("trigger_type"))
            {
                activity.showSettingsDialog();
            }

            // Trigger schedule type
            else {
                activity.showOtherSettingsDialog();
            }
        }
    };

    /**
     * Holds a row's views and the position it last displayed, and is stored as the row view's tag.
     */
    public final class TimeViewHolder {

        public TextView actionText;
        public TextView timeText;
        public ImageView deleteImage;
        public int position;
    }
}
