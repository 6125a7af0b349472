/*
 * Stand-in for B4A's Phone library, written for this project from its callers: wake locks,
 * sensors and browser intents.
 */
package anywheresoftware.b4a.phone;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.PowerManager;

import anywheresoftware.b4a.BA;

public class Phone {
    public static class PhoneWakeState {
        private PowerManager.WakeLock partial, keepAlive;

        private static PowerManager.WakeLock lock(int level) {
            return ((PowerManager) BA.applicationContext.getSystemService(Context.POWER_SERVICE)).newWakeLock(level, "b4a:" + level);
        }

        public void PartialLock(BA ba) {
            if (partial == null)
                partial = lock(PowerManager.PARTIAL_WAKE_LOCK);
            if (!partial.isHeld())
                partial.acquire();
        }

        public void ReleasePartialLock() {
            if (partial != null && partial.isHeld())
                partial.release();
        }

        @SuppressWarnings("deprecation")
        public void KeepAlive(BA ba, boolean brightScreen) {
            ReleaseKeepAlive();
            keepAlive = lock((brightScreen ? PowerManager.SCREEN_BRIGHT_WAKE_LOCK : PowerManager.SCREEN_DIM_WAKE_LOCK) | PowerManager.ON_AFTER_RELEASE);
            keepAlive.acquire();
        }

        public void ReleaseKeepAlive() {
            if (keepAlive != null && keepAlive.isHeld())
                keepAlive.release();
        }
    }

    /**
     * B4A's PhoneSensors also offers Initialize with a default delay and more TYPE_ constants;
     * only Initialize2 and the orientation type exist here.
     */
    public static class PhoneSensors {
        @SuppressWarnings("deprecation")
        public final int TYPE_ORIENTATION = Sensor.TYPE_ORIENTATION;
        private int type, delay;
        private SensorEventListener listener;

        public void Initialize2(int sensorType, int sensorDelay) {
            type = sensorType;
            delay = sensorDelay;
        }

        /** Raises eventName_SensorChanged(values) with each reading; false when the device lacks the sensor. */
        public boolean StartListening(final BA ba, final String eventName) {
            SensorManager sm = (SensorManager) BA.applicationContext.getSystemService(Context.SENSOR_SERVICE);
            Sensor sensor = sm.getDefaultSensor(type);
            if (sensor == null)
                return false;
            StopListening(ba);
            listener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    ba.raiseEvent(PhoneSensors.this, eventName + "_sensorchanged", (Object) event.values);
                }

                @Override
                public void onAccuracyChanged(Sensor s, int accuracy) {
                }
            };
            return sm.registerListener(listener, sensor, delay);
        }

        public void StopListening(BA ba) {
            if (listener != null)
                ((SensorManager) BA.applicationContext.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(listener);
            listener = null;
        }
    }

    /**
     * B4A's PhoneIntents offers more intents than this single OpenBrowser.
     */
    public static class PhoneIntents {
        public Intent OpenBrowser(String url) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
    }
}
