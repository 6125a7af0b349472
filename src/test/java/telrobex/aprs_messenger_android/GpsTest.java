/*
 * Runs the GPS beacon path end to end under Robolectric. start saves settings, sets the GPS
 * provider and builds the chat screen, then runs the services it asked for. After that, fix feeds
 * simulated locations through the LocationManager shadow and idles the main looper so gpsrx can
 * react. menu uses the chat field that start sets, so start must come first. Tests with an
 * AprsIsServer on port 14580 read the beacon back through a second Station; the others check the
 * log, files in getFilesDir, the map WebView's URL, dialogs, toasts and the wake lock.
 */
package telrobex.aprs_messenger_android;

import static android.location.LocationManager.GPS_PROVIDER;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.webkit.WebView;

import anywheresoftware.b4a.phone.Phone;
import aprsisstub.AprsIsServer;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

public class GpsTest extends SystemTest {
    /**
     * The beacon expected for london(). 51.5074123 gives 51° and 0.5074123×60 = 30.4447 minutes,
     * shown as 5130.44N. -0.1278456 gives 7.6707 minutes, shown as 00007.67W. 270 is the bearing.
     * 10 m/s is 19.4 knots, shown as 019. 35 m is 114.8 feet, shown as A=000114.
     */
    static final String BEACON = "AB1CD>APSK21:=5130.44N/00007.67W$270/019/A=000114APRS Messenger Android";
    /**
     * Set by start and used by menu to reach the running chat screen.
     */
    ActivityController<chatactivity> chat;

    /** Settings saved, GPS on or off, the chat screen (whose create clicks Beacon) and the services it starts. */
    Service start(boolean gpsOn, boolean igate) throws Exception {
        saveSettings("AB1CD", "12345");
        gps().setProviderEnabled(GPS_PROVIDER, gpsOn);
        chat = Robolectric.buildActivity(chatactivity.class).setup();
        idle(100);
        return services(igate);
    }

    /** aprsis (run only for igate), then gpsrx. */
    static Service services(boolean igate) throws Exception {
        // With igate, the first recorded start (aprsis) is run and awaited until it reports
        // _igate. Without it, that start is taken off the queue unrun, so the start returned next
        // is gpsrx.
        if (igate) {
            nextService();
            await(() -> aprsis._igate);
        } else
            app().getNextStartedService();
        return nextService();
    }

    static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    static ShadowLocationManager gps() {
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    static void fix(double lat, double lon, double alt, float speed, float bearing) {
        Location l = new Location(GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAltitude(alt);
        l.setSpeed(speed);
        l.setBearing(bearing);
        l.setTime(System.currentTimeMillis());
        gps().simulateLocation(l);
        // Ten milliseconds of looper time let the work the location listener posted run before the
        // caller checks results.
        idle(10);
    }

    static void london() {
        fix(51.5074123, -0.1278456, 35, 10, 270);
    }

    /**
     * Builds a fresh menu through the activity's own onCreateOptionsMenu and clicks the item with
     * exactly this title. chat must already be set by start.
     */
    void menu(String title) {
        RoboMenu m = new RoboMenu(chat.get());
        chat.get().onCreateOptionsMenu(m);
        m.findMenuItem(title).click();
        idle(10);
    }

    /**
     * Reads a whole file the app wrote to its files directory. Files.readString throws
     * NoSuchFileException when the file is absent.
     */
    static String read(String name) throws Exception {
        return Files.readString(Path.of(RuntimeEnvironment.getApplication().getFilesDir().getPath(), name));
    }

    @Test
    public void fixGivesBeaconInLogHistoryAndAprsIs() throws Exception {
        try (AprsIsServer server = new AprsIsServer(14580); Station other = new Station("N0CALL")) {
            start(true, true);
            london();
            // receive idles the main looper while it waits, so the fix is turned into a beacon
            // that reaches the other station through the server.
            assertEquals(BEACON, other.receive());
            assertTrue(chat.get()._txtlog.getText().contains(BEACON + "\n"));
            assertTrue(read("history.txt").contains(BEACON + "\n"));
        }
    }

    @Test
    public void oneFixEachCycleAndTheMapFollows() throws Exception {
        try (AprsIsServer server = new AprsIsServer(14580); Station other = new Station("N0CALL")) {
            start(true, true);
            london();
            assertEquals(BEACON, other.receive());
            london(); // GPS stopped after the beacon: no second one
            assertTrue(gps().getLocationUpdateListeners().isEmpty());
            menu("Open map (will update with GPS)");
            chat.pause();
            // The menu click asked to start mapper. Pausing chat and then running that start gives
            // the map screen, whose WebView records the last URL it loaded.
            WebView map = (WebView) ((mapper) nextActivity())._webview1.getObject();
            // The map URL cuts coordinates to five decimals rather than rounding them: -0.1278456
            // gives -0.12784, where rounding would give -0.12785.
            assertTrue(shadowOf(map).getLastLoadedUrl().contains("mlat=51.50741&mlon=-0.12784"));
            idle(180000); // Timer7 starts the GPS again
            fix(-5.1234, 45.6543, -5, 2, 5.9f); // fewer than five decimals
            // Minutes are truncated as well. -5.1234 is 5° 7.404', giving 0507.40S. 45.6543 is 45°
            // 39.258', giving 04539.25E, not 39.26. 2 m/s is 3.9 knots, giving 003. Bearing 5.9
            // gives 005. Altitude -5 m gives A=000000.
            assertEquals("AB1CD>APSK21:=0507.40S/04539.25E$005/003/A=000000APRS Messenger Android", other.receive());
            // Values with fewer than five decimals go into the URL as they are, without padding.
            assertTrue(shadowOf(map).getLastLoadedUrl().contains("mlat=-5.1234&mlon=45.6543"));
        }
    }

    @Test
    public void gpsInformationAfterBeacon() throws Exception {
        start(true, false);
        london();
        menu("GPS position information");
        // Speed 10 m/s is listed as 36 km/hr, 19 knots (19.44) and 22 mph (22.37), each cut to a
        // whole number.
        assertEquals("Worked All Britain (UK): TQ38\nOSGB NGR (UK): TQ 300 803\nOSGB NGR (UK): 530026 180381\n"
                + "OSGB ASL (UK)(m): -11.1\nWGS84 Lat: 51.50741\nWGS84 Long: -0.12784\nWGS84 Ellipsoid Alt (m): 35\n"
                + "Course bearing: 270\nSpeed (m/s): 10\nSpeed (km/hr): 36\nSpeed (knots): 19\nSpeed (mph): 22",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void gpsOffAsksForSettings() throws Exception {
        // With GPS off, gpsrx shows a toast, opens the location settings screen and stops itself.
        // Its onDestroy then saves no position, so latit.txt stays absent.
        Service s = start(false, false);
        assertEquals("Please enable the GPS device.", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, app().getNextStartedActivity().getAction());
        assertEquals(gpsrx.class.getName(), app().getNextStoppedService().getComponent().getClassName());
        s.onDestroy();
        assertFalse(Files.exists(Path.of(RuntimeEnvironment.getApplication().getFilesDir().getPath(), "latit.txt")));
        // switched off while beaconing: a Timer7 tick asks again and the service goes on
        gps().setProviderEnabled(GPS_PROVIDER, true);
        // Clicking Beacon again with GPS on records new aprsis and gpsrx starts, which
        // services(false) runs.
        chat.get()._btnbeacon.getObject().performClick();
        services(false);
        gps().setProviderEnabled(GPS_PROVIDER, false);
        idle(180000);
        // The Timer7 tick after 180000 ms finds GPS off again. It gives a second toast and
        // settings request, but this time the service is not stopped.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, app().getNextStartedActivity().getAction());
        assertNull(app().getNextStoppedService());
    }

    @Test
    public void stopSavesPositionAndReleases() throws Exception {
        Service s = start(true, false);
        london();
        idle(180000); // GPS on again
        // The wake lock is read by reflection from the private field partial of gpsrx._awake.
        java.lang.reflect.Field f = Phone.PhoneWakeState.class.getDeclaredField("partial");
        f.setAccessible(true);
        PowerManager.WakeLock lock = (PowerManager.WakeLock) f.get(gpsrx._awake);
        assertTrue(lock.isHeld() && !gps().getLocationUpdateListeners().isEmpty());
        // Destroying the service must unregister the listener, disable Timer7 and release the
        // lock. Idling 360000 ms, twice the wait that restarted the GPS above, would let any
        // leftover tick restart it.
        s.onDestroy();
        idle(360000);
        assertTrue(gps().getLocationUpdateListeners().isEmpty() && !gpsrx._timer7.getEnabled());
        assertFalse(lock.isHeld());
        // The last fix is saved as four files: the latitude and longitude magnitudes with five
        // decimals, cut as in the map URL, and the hemisphere letters N and W.
        assertEquals("51.50741 -0.12784 N W", read("latit.txt") + " " + read("longit.txt") + " " + read("ns.txt") + " " + read("ew.txt"));
    }
}
