/*
 * Stand-in for B4A's Location object, written for this project from its callers.
 */
package anywheresoftware.b4a.gps;

import android.location.Location;

import anywheresoftware.b4a.BA;

public class LocationWrapper {
    private final Location location;

    public LocationWrapper(Location location) {
        this.location = location;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public double getAltitude() {
        return location.getAltitude();
    }

    public float getSpeed() {
        return location.getSpeed();
    }

    public float getBearing() {
        return location.getBearing();
    }

    /** Degrees as "degrees:minutes", the sign kept also when the degrees are 0 ("-0:7.6707"). */
    public static String ConvertToMinutes(double degrees) {
        double abs = Math.abs(degrees);
        long whole = (long) Math.floor(abs);
        return (degrees < 0 ? "-" : "") + whole + ":" + BA.NumberToString((abs - whole) * 60);
    }
}
