/*
 * Turns sensor readings into numbered shake events. Each reading is scaled to units of gravity and
 * its magnitude is compared with a threshold. Qualifying readings are debounced and counted, and
 * the registered listener receives the running count. The count and the last shake time persist
 * between events, so a burst of shakes reports 1, 2, 3, and a pause longer than the reset window
 * starts again at 1.
 */
package com.syrino.android.presenters.utils;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener
{
    /**
     * Magnitude is in g, so a device at rest reads about 1. A reading of (0, 0, 19.6) m/s² scales
     * to about 2.0 and counts.
     */
    private static final float ACCELERATION_VECTOR_THRESHOLD = 1.7f;
    private static final int TIME_DELTA_MS                   = 3000;
    private static final int TIME_THRESHOLD_MS               = 100;

    private int  _shakeCount;
    private long _lastShakeTime;

    private OnShakeListener _listener;

    public ShakeDetector()
    {

    }

    // =============================================================================================
    // On Shake Listener
    // =============================================================================================

    public interface OnShakeListener
    {
        void onShake(int shakeCount);
    }

    public void setOnShakeListener(OnShakeListener listener)
    {
        _listener = listener;
    }

    // =============================================================================================
    // Sensor Event Listener Overrides
    // =============================================================================================

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        // With no listener set, readings are ignored and no state changes.
        if (_listener != null)
        {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            x /= SensorManager.GRAVITY_EARTH;
            y /= SensorManager.GRAVITY_EARTH;
            z /= SensorManager.GRAVITY_EARTH;

            // Acceleration is in G's; only values above the threshold count as a shake.
            float acceleration = (float) Math.sqrt(x*x + y*y + z*z);
            if (acceleration > ACCELERATION_VECTOR_THRESHOLD)
            {
                long currentTimeMs = System.currentTimeMillis();

                // Ignore shakes that follow the previous one too closely
                if ((_lastShakeTime + TIME_THRESHOLD_MS) > currentTimeMs)
                {
                    // Dropped readings leave _lastShakeTime alone. With shakes at 1000 and 1050 ms
                    // the second is skipped, while one at 1100 ms counts, since 1000 + 100 is not
                    // greater than 1100.
                    return;
                }

                // Reset the shake count if too much time has passed
                if (_lastShakeTime + TIME_DELTA_MS < currentTimeMs)
                {
                    // On the first shake _lastShakeTime is 0, so wall-clock time is far past the
                    // window and counting starts over. A shake exactly 3000 ms after the last one
                    // does not reset, because the test is strict.
                    _shakeCount = 0;
                }

                _lastShakeTime = currentTimeMs;

                _shakeCount++;
                _listener.onShake(_shakeCount);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {

    }
}
