// Stand-in for Material Calendar View (com.prolificinteractive:material-calendarview 1.4.x,
// published only on JCenter, which no longer serves it). A plain month grid: a header with the month and previous/next
// buttons, then the days; decorators style or disable days, a tap selects one enabled day (single
// selection) and tells the listener, and the minimum and maximum dates bound the months shown.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MaterialCalendarView extends LinearLayout {

    private final List<DayViewDecorator> decorators = new ArrayList<>();
    private final TextView title;
    private final TextView previous;
    private final TextView next;
    private final LinearLayout grid;
    private CalendarDay currentMonth;
    private CalendarDay selectedDate;
    private CalendarDay minDate;
    private CalendarDay maxDate;
    private OnDateSelectedListener dateListener;
    private OnMonthChangedListener monthListener;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        final LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        previous = cell(context, "\u2039");
        title = cell(context, "");
        next = cell(context, "\u203A");
        header.addView(previous, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 5));
        header.addView(next, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        previous.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) { goToPrevious(); }
        });
        next.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) { goToNext(); }
        });
        grid = new LinearLayout(context);
        grid.setOrientation(VERTICAL);
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        final Calendar today = Calendar.getInstance();
        currentMonth = CalendarDay.from(today.get(Calendar.YEAR), today.get(Calendar.MONTH), 1);
        render();
    }

    private static TextView cell(Context context, String text) {
        final TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 12, 0, 12);
        view.setText(text);
        return view;
    }

    public void addDecorator(DayViewDecorator decorator) {
        if (decorator != null) {
            decorators.add(decorator);
            render();
        }
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        dateListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        monthListener = listener;
    }

    /** Selects or deselects the day without telling the listener; one day is selected at a time. */
    public void setDateSelected(CalendarDay day, boolean selected) {
        if (day == null) {
            return;
        }
        if (selected) {
            selectedDate = day;
        } else if (day.equals(selectedDate)) {
            selectedDate = null;
        }
        render();
    }

    public void goToNext() {
        showMonth(shift(currentMonth, 1));
    }

    public void goToPrevious() {
        showMonth(shift(currentMonth, -1));
    }

    /** Re-applies every decorator to the days shown, for when the data they read has changed. */
    public void invalidateDecorators() {
        render();
    }

    public State state() {
        return new State();
    }

    private static CalendarDay shift(CalendarDay month, int months) {
        final Calendar calendar = month.getCalendar();
        calendar.add(Calendar.MONTH, months);
        return CalendarDay.from(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
    }

    private boolean monthAllowed(CalendarDay month) {
        final CalendarDay last = shift(month, 1);
        return (minDate == null || last.isAfter(minDate)) && (maxDate == null || !month.isAfter(maxDate));
    }

    private void showMonth(CalendarDay month) {
        if (!monthAllowed(month) || month.equals(currentMonth)) {
            return;
        }
        currentMonth = month;
        render();
        if (monthListener != null) {
            monthListener.onMonthChanged(this, currentMonth);
        }
    }

    private void render() {
        if (grid == null) {
            return;
        }
        final Context context = getContext();
        final Calendar calendar = currentMonth.getCalendar();
        title.setText(new DateFormatSymbols(Locale.getDefault()).getMonths()[currentMonth.getMonth()]
            + " " + currentMonth.getYear());
        previous.setEnabled(monthAllowed(shift(currentMonth, -1)));
        next.setEnabled(monthAllowed(shift(currentMonth, 1)));
        grid.removeAllViews();
        final String[] weekdays = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        final int firstDayOfWeek = calendar.getFirstDayOfWeek();
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < 7; i++) {
            row.addView(cell(context, weekdays[(firstDayOfWeek - 1 + i) % 7 + 1]),
                new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        grid.addView(row);
        final int offset = (calendar.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
        final int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int index = 0; index < offset + days; index++) {
            if (index % 7 == 0) {
                row = new LinearLayout(context);
                grid.addView(row);
            }
            final TextView view = cell(context, "");
            if (index >= offset) {
                bindDay(view, CalendarDay.from(currentMonth.getYear(), currentMonth.getMonth(), index - offset + 1));
            }
            row.addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private void bindDay(TextView view, final CalendarDay day) {
        final DayViewFacade facade = new DayViewFacade();
        for (DayViewDecorator decorator : decorators) {
            if (decorator.shouldDecorate(day)) {
                decorator.decorate(facade);
            }
        }
        final SpannableString text = new SpannableString(String.valueOf(day.getDay()));
        for (Object span : facade.spans) {
            text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(text);
        final boolean enabled = !facade.daysDisabled
            && (minDate == null || !day.isBefore(minDate)) && (maxDate == null || !day.isAfter(maxDate));
        view.setEnabled(enabled);
        if (!enabled && facade.spans.isEmpty()) {
            view.setTextColor(Color.LTGRAY);
        }
        if (day.equals(selectedDate)) {
            view.setBackgroundColor(0x3300AAFF);
        }
        if (enabled) {
            view.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View v) {
                    selectedDate = day;
                    render();
                    if (dateListener != null) {
                        dateListener.onDateSelected(MaterialCalendarView.this, day, true);
                    }
                }
            });
        }
    }

    /** The calendar's settings; edit() changes them. */
    public class State {
        public StateBuilder edit() {
            return new StateBuilder();
        }
    }

    public class StateBuilder {
        private CalendarDay minimumDate = minDate;
        private CalendarDay maximumDate = maxDate;

        public StateBuilder setMinimumDate(CalendarDay day) {
            minimumDate = day;
            return this;
        }

        public StateBuilder setMaximumDate(CalendarDay day) {
            maximumDate = day;
            return this;
        }

        /** Applies the bounds; a shown month outside them moves to the nearest allowed one. */
        public void commit() {
            minDate = minimumDate;
            maxDate = maximumDate;
            if (minDate != null && currentMonth.isBefore(CalendarDay.from(minDate.getYear(), minDate.getMonth(), 1))) {
                currentMonth = CalendarDay.from(minDate.getYear(), minDate.getMonth(), 1);
            } else if (maxDate != null && currentMonth.isAfter(maxDate)) {
                currentMonth = CalendarDay.from(maxDate.getYear(), maxDate.getMonth(), 1);
            }
            render();
        }
    }
}
