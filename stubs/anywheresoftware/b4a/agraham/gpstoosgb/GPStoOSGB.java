/*
 * Stand-in for the GPStoOSGB add-on, written for this project from its callers: it hands the
 * WGS84 to OSGB36 datum shift and the British National Grid projection on to proj4j.
 */
package anywheresoftware.b4a.agraham.gpstoosgb;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

public class GPStoOSGB {
    private static final CRSFactory CRS = new CRSFactory();
    private static final CoordinateTransformFactory TRANSFORMS = new CoordinateTransformFactory();
    private static final String AIRY = "+ellps=airy +no_defs";
    private static final CoordinateTransform TO_OSGB36 = TRANSFORMS.createTransform(
            CRS.createFromParameters("WGS84", "+proj=longlat +datum=WGS84 +no_defs"),
            CRS.createFromParameters("OSGB36", "+proj=longlat +towgs84=446.448,-125.157,542.06,0.15,0.247,0.842,-20.489 " + AIRY));
    private static final CoordinateTransform TO_GRID = TRANSFORMS.createTransform(
            CRS.createFromParameters("Airy", "+proj=longlat " + AIRY),
            CRS.createFromParameters("BNG", "+proj=tmerc +lat_0=49 +lon_0=-2 +k=0.9996012717 +x_0=400000 +y_0=-100000 +units=m " + AIRY));

    private double newLatitude, newLongitude, newAltitude, easting, northing;

    public void WGS84toOSGB36(double latitude, double longitude, double height) {
        ProjCoordinate p = TO_OSGB36.transform(new ProjCoordinate(longitude, latitude, height), new ProjCoordinate());
        newLatitude = p.y;
        newLongitude = p.x;
        newAltitude = p.z;
    }

    /** The grid reference: two letters for the 100 km square, then five easting and five northing digits. */
    public String OSGB36toNGR(double latitude, double longitude) {
        ProjCoordinate p = TO_GRID.transform(new ProjCoordinate(longitude, latitude), new ProjCoordinate());
        easting = p.x;
        northing = p.y;
        int e100k = (int) Math.floor(easting / 100000), n100k = (int) Math.floor(northing / 100000);
        int l1 = (19 - n100k) - (19 - n100k) % 5 + (e100k + 10) / 5;
        int l2 = (19 - n100k) * 5 % 25 + e100k % 5;
        return "" + letter(l1) + letter(l2) + String.format("%05d%05d", (int) easting % 100000, (int) northing % 100000);
    }

    /** Grid letters run A to Z without I. */
    private static char letter(int index) {
        return (char) ('A' + (index > 7 ? index + 1 : index));
    }

    public double getNewLatitude() {
        return newLatitude;
    }

    public double getNewLongitude() {
        return newLongitude;
    }

    public double getNewAltitude() {
        return newAltitude;
    }

    public double getEasting() {
        return easting;
    }

    public double getNorthing() {
        return northing;
    }
}
