/*
 * Stand-in for B4A's GPS object, written for this project from its callers, on Android's location
 * manager: eventName_LocationChanged(location) with each fix, eventName_UserEnabled(enabled) when
 * the user switches the GPS.
 */
package anywheresoftware.b4a.gps;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import anywheresoftware.b4a.BA;

public class GPS {
    private String eventName;
    private LocationListener listener;

    public void Initialize(String eventName) {
        this.eventName = eventName;
    }

    private static LocationManager manager() {
        return (LocationManager) BA.applicationContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean getGPSEnabled() {
        return manager().isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public Intent getLocationSettingsIntent() {
        return new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    }

    @SuppressWarnings("MissingPermission")
    public void Start(final BA ba, long minimumTime, float minimumDistance) {
        Stop();
        listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                ba.raiseEvent(GPS.this, eventName + "_locationchanged", new LocationWrapper(location));
            }

            @Override
            public void onProviderEnabled(String provider) {
                ba.raiseEvent(GPS.this, eventName + "_userenabled", true);
            }

            @Override
            public void onProviderDisabled(String provider) {
                ba.raiseEvent(GPS.this, eventName + "_userenabled", false);
            }
        };
        manager().requestLocationUpdates(LocationManager.GPS_PROVIDER, minimumTime, minimumDistance, listener, Looper.getMainLooper());
    }

    public void Stop() {
        if (listener != null)
            manager().removeUpdates(listener);
        listener = null;
    }
}
