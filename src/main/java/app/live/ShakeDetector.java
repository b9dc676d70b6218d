package app.live;

import android.content.Context;
import android.hardware.SensorManager;

import com.pelvilor.manythingrecorder.Activities.ActivityCamera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * State here is written by AccelerometerListener on the sensor callback, without locking.
 */
public final class ShakeDetector {
    public static final int INITIAL_VALUE = 0;
    public final AccelerometerListener listener;

    public float lastX;
    public float lastY;
    public float lastZ;
    public boolean shaking = false;
    public boolean registered = false;
    public final SensorManager sensorManager;
    public int sampleCount;
    public final ArrayList<Double> history;
    public final ArrayList<Double> window;

    public ShakeDetector(ActivityCamera activity) {
        this.sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        this.window = new ArrayList<>();
        this.history = new ArrayList<>();
        this.listener = new AccelerometerListener(this);

    }


    /**
     * Mean of the sampled history; 0.0 when nothing has been sampled yet.
     */
    public final double getHistoryAverage() {
        double avg = 0.0D;
        if (this.history != null && this.history.size() > 0) {
            Iterator iterator = this.history.iterator();
            while (iterator.hasNext()) {
                avg += ((Double) iterator.next()).doubleValue();
            }
            avg /= (double) this.history.size();
        }
        return avg;
    }


    /**
     * Largest of up to the last 10 sums. The guard avoids the exception Collections.max throws on
     * an empty list.
     */
    public final double getWindowMax() {
        if (this.window == null || this.window.size() <= 0) {
            return 0.0D;
        }
        return ((Double) Collections.max(this.window)).doubleValue();
    }
}
