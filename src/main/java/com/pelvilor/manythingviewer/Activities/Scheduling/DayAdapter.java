/*
 * Supplies a list row for each of seven weekday names, Monday to Sunday at positions 0 to 6. The
 * row whose position equals selectedDay lists the given schedule's times and action texts in two
 * columns and hides its checkbox. Every other row hides those columns and shows a checkbox that
 * mirrors its DayItem's checked flag. Rows are recycled by keeping a ViewHolder in each view's
 * tag, so getView rewrites every view that an earlier binding could have changed.
 */
package com.pelvilor.manythingviewer.Activities.Scheduling;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.pelvilor.util.PelvilorUtils;

import app.schedule.model.ScheduleEvent;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;
import java.util.List;

public final class DayAdapter extends BaseAdapter
{
    public final List<ScheduleEvent> scheduleList;
    public final int selectedDay;
    /**
     * Holds DayItem objects, seven after construction; every read casts an element back to
     * DayItem.
     */
    public final ArrayList dayItems;

    /**
     * day is a position in dayItems: 0 expands Monday, 6 Sunday, and a value outside 0 to 6
     * expands no row. The schedule list reference is stored as given, so later changes to it show
     * on the next getView.
     */
    public DayAdapter(int day, List<ScheduleEvent> schedule)
    {
        scheduleList = schedule;

        selectedDay = day;

        dayItems = new ArrayList();
        dayItems.add(new DayItem(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.monday)));
        dayItems.add(new DayItem(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.tuesday)));
        dayItems.add(new DayItem(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.wednesday)));
        dayItems.add(new DayItem(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.thursday)));
        dayItems.add(new DayItem(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.friday)));
        dayItems.add(new DayItem(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.saturday)));
        dayItems.add(new DayItem(PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.sunday)));
    }

    @Override
    public int getCount()
    {
        return dayItems.size();
    }

    @Override
    public Object getItem(int position)
    {
        return dayItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // DayItem does not override hashCode, so this is the object's identity hash: it is steady
        // for one adapter but differs for a new adapter over the same days.
        return ((DayItem)dayItems.get(position)).hashCode();
    }

    public final class DayItem
    {
        public final String name;
        public boolean checked;

        public DayItem(String name) {
            this.name = name;
            this.checked = false;
        }
    }

    public final class ViewHolder
    {
        public TextView dayText;
        public LinearLayout timeLayout;
        public LinearLayout actionLayout;
        public CheckBox checkBox;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        DayAdapter.ViewHolder viewHolder;
        if (convertView == null)
        {
            viewHolder = new DayAdapter.ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(PelvilorApplication.appContext);
            // Inflated with no parent, so the layout_ attributes on the row's root are not
            // applied; the holder is built only on this path and reused on recycling.
            view = inflater.inflate(R.layout.layout_day_selector_item, null);
            viewHolder.dayText = (TextView)view.findViewById(R.id.dayText);
            viewHolder.checkBox = (CheckBox)view.findViewById(R.id.checkBox);
            viewHolder.timeLayout = (LinearLayout)view.findViewById(R.id.timeText);
            viewHolder.actionLayout = (LinearLayout)view.findViewById(R.id.actionText);
            viewHolder.dayText.setTypeface(PelvilorUtils.getTypefaceByIndex(1));
            view.setTag(viewHolder);
        }
        else
        {
            viewHolder = (DayAdapter.ViewHolder)convertView.getTag();
        }
        viewHolder.dayText.setText(((DayItem)dayItems.get(position)).name);
        if (position == selectedDay)
        {
            viewHolder.timeLayout.setVisibility(View.VISIBLE);
            viewHolder.actionLayout.setVisibility(View.VISIBLE);
            viewHolder.checkBox.setVisibility(View.GONE);
            // A recycled row may still hold text views from an earlier binding, so each column is
            // cleared before refilling; otherwise entries would repeat.
            viewHolder.timeLayout.removeAllViews();
            String timeText;
            // One text view per schedule entry in list order, so the i-th time lines up with the
            // i-th action filled by the next loop; an empty schedule leaves both columns empty.
            for (int i = 0; i < scheduleList.size(); i++)
            {
                timeText = scheduleList.get(i).getTime();
                TextView textView = new TextView(PelvilorApplication.appContext);
                textView.append(timeText);
                textView.setTypeface(PelvilorUtils.getTypefaceByIndex(1));
                textView.setTextColor(Color.BLACK);
                viewHolder.timeLayout.addView(textView);
            }
            viewHolder.actionLayout.removeAllViews();
            for (int j = 0; j < scheduleList.size(); j++)
            {
                timeText = scheduleList.get(j).getActionText();
                TextView textView = new TextView(PelvilorApplication.appContext);
                textView.append(timeText);
                textView.setTypeface(PelvilorUtils.getTypefaceByIndex(1));
                textView.setTextColor(Color.BLACK);
                viewHolder.actionLayout.addView(textView);
            }
        }
        else
        {
            // INVISIBLE, unlike GONE, keeps the columns' space in the row layout.
            viewHolder.timeLayout.setVisibility(View.INVISIBLE);
            viewHolder.actionLayout.setVisibility(View.INVISIBLE);
            // The checkbox visibility is reset here, since a recycled row may have been the selected
            // day.
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            // The checked state is rebound from the model too, because a recycled checkbox keeps
            // the previous row's state; position 4 gets Friday's flag even if the view last showed
            // Monday.
            viewHolder.checkBox.setChecked(((DayItem)dayItems.get(position)).checked);
        }
        return view;
    }
}
