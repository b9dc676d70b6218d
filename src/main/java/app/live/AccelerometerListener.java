package app.live;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public final class AccelerometerListener implements SensorEventListener {
    public final ShakeDetector owner;

    public AccelerometerListener(ShakeDetector shakeDetector) {
        this.owner = shakeDetector;
    }


    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Each event adds |dx|+|dy|+|dz| against the previous reading. The previous values are always
     * replaced, even when nothing is recorded.
     */
    public final void onSensorChanged(SensorEvent event) {
        ShakeDetector detector = this.owner;
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        int value = ShakeDetector.INITIAL_VALUE;
        float w = x - detector.lastX;
        float w2 = y - detector.lastY;
        float w3 = z - detector.lastZ;
        float f = Math.abs(w);
        float f2 = Math.abs(w2);
        float f3 = Math.abs(w3);
        // Nothing is recorded while no previous axis is positive. This includes the first event,
        // because the fields start at 0.
        if ((detector.lastX > 0 || detector.lastY > 0 || detector.lastZ > 0)) {
            double value2 = (f + f2 + f3);
            // The window keeps the last 10 sums. Once full, each new sum pushes out the oldest,
            // and the add at index 9 is an append.
            if (detector.window.size() == 10) {
                double toRemove = detector.window.get(0);
                detector.window.remove(0);
                detector.window.add(9, value2);
                detector.sampleCount++;
                // After the window fills, every 300th pushed-out sum goes to history. History is
                // capped at 60, oldest first.
                if (detector.sampleCount >= 300) {
                    if (detector.history.size() == 60) {
                        detector.history.remove(0);
                        detector.history.add(59, toRemove);
                    } else {
                        detector.history.add(toRemove);
                    }
                    detector.sampleCount = 0;
                }
            } else {
                detector.window.add(value2);
            }
        }
        detector.lastX = x;
        detector.lastY = y;
        detector.lastZ = z;

    }


}
