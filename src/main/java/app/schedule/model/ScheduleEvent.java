package app.schedule.model;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.io.Serializable;

import app.pelvilor.util.PelvilorUtils;

/**
 * One schedule entry of a camera: on a day of the week (0 = Monday .. 6 = Sunday) at a local time
 * "HH:mm:ss" the action runs. The type is the FilterCategory string ("r" camera, "trigger_type",
 * ...); for trigger entries the action is the motion type, otherwise 1 is start and 0 stop.
 */
public class ScheduleEvent implements Serializable, Cloneable {
    public int day;
    public String time;
    public int action;
    public String type;
    public int repeat;

    public static String getDayName(int day) {
        int[] names = {R.string.monday, R.string.tuesday, R.string.wednesday, R.string.thursday,
                R.string.friday, R.string.saturday, R.string.sunday};
        return PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, names[day]);
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public String getActionText() {
        if ("trigger_type".equals(type)) {
            return action == 0 ? "Software motion" : action == 1 ? "Hikvision motion" : "Combined motion";
        }
        return action == 1 ? "Start" : "Stop";
    }

    @Override
    public ScheduleEvent clone() {
        try {
            return (ScheduleEvent) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
