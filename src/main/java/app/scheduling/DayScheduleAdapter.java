/*
 * Feeds a day-of-week list in which each row index is the map key for that day's events. A row
 * shows the day's name, with all of that day's actions and times stacked one per line in two
 * columns. Rows are recycled through a view holder stored as the view tag, so inflating and
 * setting typefaces happen only for new views.
 */
package app.scheduling;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.util.List;
import java.util.Map;

import app.pelvilor.util.PelvilorUtils;
import app.schedule.model.ScheduleEvent;

public final class DayScheduleAdapter extends BaseAdapter {

    public final Map<Integer, List<ScheduleEvent>> schedulesByDay;

    public DayScheduleAdapter(Map<Integer, List<ScheduleEvent>> schedules) {
        this.schedulesByDay = schedules;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        // getItem returns schedulesByDay.get(position), so row 0 reads the list stored under key
        // 0; the keys must run from 0 to getCount()-1.
        final List<ScheduleEvent> exec = (List<ScheduleEvent>) getItem(position);
        final DayViewHolder holder;

        if (convertView == null) {
            holder = new DayViewHolder();
            convertView = LayoutInflater.from(PelvilorApplication.appContext)
                    .inflate(R.layout.layout_day_scheduling_item, null);

            holder.dayText = (TextView) convertView.findViewById(R.id.dayText);
            holder.timeText = (TextView) convertView.findViewById(R.id.timeText);
            holder.actionText = (TextView) convertView.findViewById(R.id.actionText);

            holder.dayText.setTypeface(PelvilorUtils.getTypefaceByIndex(1));
            holder.timeText.setTypeface(PelvilorUtils.getTypefaceByIndex(1));
            holder.actionText.setTypeface(PelvilorUtils.getTypefaceByIndex(1));

            convertView.setTag(holder);
        } else {
            holder = (DayViewHolder) convertView.getTag();
        }

        holder.dayText.setText(ScheduleEvent.getDayName(position));

        // A recycled view still holds the previous day's text, so the column is cleared before
        // appending.
        holder.actionText.setText("");
        SpannableString string;

        // Each action is wrapped in a black colour span; for two events the text becomes "A\nB",
        // with no newline before the first or after the last.
        for (int i=0; i < exec.size(); i++) {

            string = new SpannableString(exec.get(i).getActionText());

            string.setSpan(new ForegroundColorSpan(holder.actionText.getContext().getResources()
                    .getColor(R.color.black)), 0, string.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (i > 0) {
                holder.actionText.append("\n");
            }

            holder.actionText.append(string);
        }

        holder.timeText.setText("");

        // Times are appended in the same order as actions, so line n of both columns belongs to
        // the same event.
        for (int i=0; i < exec.size(); i++) {

            string = new SpannableString(exec.get(i).getTime());

            string.setSpan(new ForegroundColorSpan(holder.timeText.getContext().getResources()
                    .getColor(R.color.black)), 0, string.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (i > 0) {
                holder.timeText.append("\n");
            }

            holder.timeText.append(string);
        }

        return convertView;
    }

    @Override
    public final int getCount() {
        // The row count is the number of day keys in the map, not the number of events.
        return schedulesByDay.size();
    }

    @Override
    public final Object getItem(int position) {
        return schedulesByDay.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    public final class DayViewHolder {

        public TextView dayText;
        public TextView timeText;
        public TextView actionText;
    }
}
