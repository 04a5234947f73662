/*
 * Detects shaking from accelerometer readings and calls an OnShakeListener once per shake. The
 * sensor is registered in the constructor and released in onDestroy. Readings count only while
 * detecting is on and the owner is resumed. After a shake, detection turns off, and a Handler
 * turns it back on after shakeIntervalMs, so one shake does not fire repeatedly.
 */
package com.renvozo.meipaimv.util;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.base.lifecycle.SimpleLifecycle;

public class ShakeSensorWorker extends SimpleLifecycle implements SensorEventListener {

    private OnShakeListener listener;
    private SensorManager sensorManager;
    /**
     * Time of the last sampled reading, not of the last shake; it moves on every reading that
     * passes the 70 ms gap.
     */
    private long lastShakeTime;
    private float lastX, lastY, lastZ;
    private boolean resumed = false;
    /**
     * Volatile so changes made through stopDetecting and startDetecting are visible to
     * onSensorChanged.
     */
    private volatile boolean detecting = false;

    private int shakeIntervalMs = 1000;
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that builds this
     * worker.
     */
    private Handler handler = new Handler();
    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            startDetecting();
        }
    };

    public ShakeSensorWorker(LifecycleOwner lifecycle, OnShakeListener listener) {
        super(lifecycle);

        setListener(listener);
        registerSensor();
        startDetecting();
    }

    private void registerSensor() {
        sensorManager = (SensorManager) BaseApplication.getApplication().getSystemService(
                Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // Readings arrive at the SENSOR_DELAY_GAME rate, and onSensorChanged thins them to one
            // per 70 ms or more.
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    private void scheduleReset() {
        handler.postDelayed(resetRunnable, shakeIntervalMs);
    }

    public void startDetecting() {
        detecting = true;
    }

    public void setListener(OnShakeListener listener) {
        this.listener = listener;
    }

    public void stopDetecting() {
        detecting = false;
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopDetecting();
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onPause() {
        resumed = false;
    }

    @Override
    public void onResume() {
        resumed = true;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        float x, y, z;
        long curTime;
        long diffTime;
        if (detecting) {
            curTime = System.currentTimeMillis();
            diffTime = (curTime - lastShakeTime);
            // Drops readings closer than 70 ms to the last sampled one. This also keeps diffTime
            // above zero for the division below.
            if (diffTime < 70) {
                return;
            }
            lastShakeTime = curTime;

            x = event.values[SensorManager.DATA_X];
            y = event.values[SensorManager.DATA_Y];
            z = event.values[SensorManager.DATA_Z];

            float deltaX = x - lastX;
            float deltaY = y - lastY;
            float deltaZ = z - lastZ;

            lastX = x;
            lastY = y;
            lastZ = z;

            // Speed is the change in acceleration divided by elapsed milliseconds, times 10000. A
            // change of 30 over 70 ms gives about 4286 and counts as a shake, while 3 over 70 ms
            // gives about 429. On the first reading lastShakeTime is 0, so diffTime is huge and
            // speed is near zero.
            double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY
                    + deltaZ * deltaZ)
                    / diffTime * 10000;
            // While paused, a strong reading is ignored but still updates the stored values and
            // time.
            if (speed >= 4000 && resumed) {
                stopDetecting();

                if (listener != null) {
                    listener.onShake();
                }

                // Detection turns back on after shakeIntervalMs, 1000 ms by default.
                scheduleReset();
            }
        }
    }


    public interface OnShakeListener {
        void onShake();
    }
}
