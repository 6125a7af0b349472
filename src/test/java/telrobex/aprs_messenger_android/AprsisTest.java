/*
 * System tests that run the igate service under Robolectric against a local APRS-IS port 14580.
 * That port is served either by an AprsIsServer with a Station client, or by a bare ServerSocket,
 * where the test reads the login line and writes server lines itself. The static server and other
 * are shared by the helpers igate and offline, and closeServer closes them after each test so the
 * port is free for the next one. Tests use inherited helpers such as saveSettings, launch,
 * nextService, await and idle, and check login lines, acks, the saved message files,
 * notifications, beacon positions, TNC forwarding and reconnection.
 */
package telrobex.aprs_messenger_android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.bluetooth.*;
import android.content.Context;
import android.location.*;
import anywheresoftware.b4a.objects.Serial;
import aprsisstub.AprsIsServer;
import java.io.*;
import java.lang.reflect.Field;
import java.net.*;
import java.nio.file.*;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowPowerManager;

public class AprsisTest extends SystemTest {
    static AprsIsServer server;
    static Station other;
    /**
     * HELLO is addressed to AB1CD with ack number 12; ACK is the reply expected back, with the
     * sender padded to nine characters ("N0CALL" plus three spaces) and "ack" followed by the same
     * 12.
     */
    static final String HELLO = "N0CALL>APRS,TCPIP*::AB1CD    :Hello{12", ACK = "AB1CD>APSK21::N0CALL   :ack12";

    /** With the settings saved, the chat screen starts the igate as it opens. */
    static void open() throws Exception {
        saveSettings("AB1CD", "12345");
        launch(chatactivity.class, null);
        nextService();
    }

    /** ... on the APRS-IS stand-in, with N0CALL on it: its service runs until the server has answered its login. */
    static void igate() throws Exception {
        server = new AprsIsServer(14580);
        other = new Station("N0CALL");
        open();
        await(() -> aprsis._timer5.getEnabled());
    }

    static void offline() throws Exception {
        // Tests that never started the server leave it null, so there is nothing to close; the
        // station is closed before its server.
        if (server != null) {
            other.close();
            server.close();
        }
        server = null;
    }

    @After
    public void closeServer() throws Exception {
        offline();
    }

    static CharSequence notification() {
        // Reads the notification with id 1; null when none is posted, which the stop test relies
        // on.
        Notification n = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    /** A bare APRS-IS port: the test plays the server. */
    private static ServerSocket port() throws IOException {
        // Same port as AprsIsServer, bound to loopback with a backlog of 5; only one of the two
        // can hold it at a time.
        return new ServerSocket(14580, 5, InetAddress.getLoopbackAddress());
    }

    private static BufferedReader reader(Socket c) throws IOException {
        // A 5 s read timeout makes a missing line fail the test instead of hanging it.
        c.setSoTimeout(5000);
        return new BufferedReader(new InputStreamReader(c.getInputStream()));
    }

    @Test
    public void startIgateLogsInAndSaysSo() throws Exception {
        saveSettings("AB1CD", "12345");
        try (ServerSocket port = port()) {
            chatactivity chat = launch(chatactivity.class, null);
            chat._btnsend.getObject().performClick();
            Service s = nextService();
            await(() -> aprsis._igate);
            assertEquals("Igating to APRS-IS", shadowOf(s).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
            // The first line from the app is its login, carrying the saved call and passcode plus
            // a server-side filter.
            assertEquals("user AB1CD pass 12345 vers APRS_Messenger_Android v24 filter t/m m/80",
                    reader(port.accept()).readLine());
            assertEquals("Igating to APRS-IS", notification());
            // The caption shows "Connecting..." at first and turns to "Igating..." after two
            // seconds of idle time.
            assertEquals("Connecting...", chat._btnsend.getText());
            idle(2000);
            assertEquals("Igating...", chat._btnsend.getText());
        }
    }

    @Test
    public void withoutLoginLineLogsInReceiveOnly() throws Exception {
        saveSettings("AB1CD", "12345");
        // Without login.txt the service falls back to a receive-only login with passcode -1.
        Files.delete(file("login.txt"));
        try (ServerSocket port = port()) {
            launch(chatactivity.class, null);
            nextService();
            await(() -> aprsis._igate);
            assertEquals("user NOCALL pass -1 vers APRS_Messenger_Android v1.0", reader(port.accept()).readLine());
        }
    }

    @Test
    public void serverLinesReachCallList() throws Exception {
        igate();
        RoboMenu menu = new RoboMenu();
        chatactivity.mostCurrent.onCreateOptionsMenu(menu);
        menu.findMenuItem("Watch for local stations").click();
        calllist list = (calllist) nextActivity();
        // G4ABC is sent twice but listed once, so the list keeps first-heard order without
        // duplicates.
        for (String call : new String[]{"G4ABC", "N0CALL", "G4ABC", "AB9XY"})
            other.send(call + ">APRS,TCPIP*:>on air");
        await(() -> list._txtcalls.getText().equals("G4ABC\nN0CALL\nAB9XY\n"));
    }

    @Test
    public void messageIsAckedKeptAndOpensMessaging() throws Exception {
        igate();
        other.send(HELLO);
        // The ack goes back to the server, the text before "{" is stored as the message, and the
        // sender as hiscall.
        assertEquals(ACK, other.receive());
        assertEquals("Hello", Files.readString(file("messages.txt")));
        assertEquals("N0CALL", Files.readString(file("hiscall.txt")));
        assertEquals("Incoming message from N0CALL\n", notification());
        assertTrue(nextActivity() instanceof messaging);
    }

    @Test
    public void beaconAndHeardPacketsGoOut() throws Exception {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        igate();
        nextService();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // 51.5012345 degrees is 51 degrees 30.074 minutes, giving "5130.07N"; -0.1250123 is 0
        // degrees 7.5007 minutes west, giving "00007.50W".
        fix.setLatitude(51.5012345);
        fix.setLongitude(-0.1250123);
        shadowOf(lm).simulateLocation(fix);
        assertTrue(other.receive().startsWith("AB1CD>APSK21:=5130.07N/00007.50W$"));
        main m = launch(main.class, null);
        m._btnallowconnection.getObject().performClick();
        // The private server field of Serial is read by reflection so a Bluetooth device can be
        // made to connect to it as a TNC.
        Field f = Serial.class.getDeclaredField("server");
        f.setAccessible(true);
        BluetoothSocket tnc = shadowOf((BluetoothServerSocket) f.get(main._serial1))
                .deviceConnected(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        nextService();
        // A monitor-format line from the TNC, with "<UI>" after the path.
        shadowOf(tnc).getInputStreamFeeder().write("G4ABC>APRS,WIDE1-1<UI>:>on air\r\n".getBytes());
        // It is forwarded without "<UI>" and with ",qAR,AB1CD" added to the path, and counted
        // once.
        assertEquals("G4ABC>APRS,WIDE1-1,qAR,AB1CD:>on air", other.receive());
        assertEquals(1, aprsis._igated);
        assertEquals("Sending...", chatactivity.mostCurrent._btnsend.getText());
    }

    @Test
    public void retriesWithoutServerAndReconnectsAfterSilence() throws Exception {
        saveSettings("AB1CD", "12345");
        chatactivity chat = launch(chatactivity.class, null);
        nextService();
        // With nothing on the port the log reports the failure while the wake lock stays held.
        await(() -> chat._txtlog.getText().contains("No connection to APRS-IS server!"));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        idle(2000);
        assertEquals("Start Igate", chat._btnsend.getText());
        server = new AprsIsServer(14580);
        other = new Station("N0CALL");
        // Within 28 s of the server appearing the retry has logged in.
        idle(28000);
        await(() -> aprsis._timer5.getEnabled());
        // After 240 s with no traffic the igate has dropped the link, and 30 s later it is back
        // and acks again.
        idle(240000);
        assertFalse(chatactivity._igate);
        idle(30000);
        await(() -> chatactivity._igate && aprsis._timer5.getEnabled());
        other.send(HELLO);
        assertEquals(ACK, other.receive());
    }

    @Test
    public void stopReleasesEverything() throws Exception {
        try (ServerSocket port = port()) {
            open();
            Socket c = port.accept();
            // The test plays the server and answers the login as verified.
            c.getOutputStream().write("# logresp AB1CD verified\r\n".getBytes());
            await(() -> aprsis._timer5.getEnabled());
            assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
            aprsis.mostCurrent.onDestroy();
            BufferedReader in = reader(c);
            // The first line read is the login; null after it means the app closed the socket.
            in.readLine();
            assertNull(in.readLine());
            assertFalse(aprsis._aprsis.IsInitialized() || aprsis._timer4.getEnabled() || aprsis._timer5.getEnabled());
            assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
            assertNull(notification());
        }
    }

    @Test
    public void linesCountWholeHoweverReadsCutThem() throws Exception {
        try (ServerSocket port = port()) {
            open();
            await(() -> aprsis._igate);
            Socket c = port.accept();
            BufferedReader in = reader(c);
            in.readLine();
            // One whole line, then a message cut after "Hel"; the sleep makes the rest arrive in a
            // separate read.
            c.getOutputStream().write("G4ABC>APRS,TCPIP*:>on air\r\nN0CALL>APRS,TCPIP*::AB1CD    :Hel".getBytes());
            Thread.sleep(100);
            c.getOutputStream().write("lo{12\r\n".getBytes());
            // The message files appear only once the rest has arrived, and the ack and text show
            // it was handled as one line.
            await(() -> Files.exists(file("hiscall.txt")));
            assertEquals(ACK, in.readLine());
            assertEquals("Hello", Files.readString(file("messages.txt")));
        }
    }

    @Test
    public void onlyMessagesToUsAreAckedToTheirSender() throws Exception {
        igate();
        // The first two get no ack, one being for another call and one having no "{" number, so
        // the first line received is the ack for the third.
        other.send("N0CALL>APRS,TCPIP*::G4ABC    :Not for you{4");
        other.send("N0CALL>APRS,TCPIP*::AB1CD    :No number");
        other.send("G4ABC-10>APRS,TCPIP*::AB1CD    :Back soon{5");
        // A sender with an SSID, "G4ABC-10", is eight characters and padded by one space.
        assertEquals("AB1CD>APSK21::G4ABC-10 :ack5", other.receive());
        assertEquals("Back soon", Files.readString(file("messages.txt")));
        assertEquals("G4ABC-10", Files.readString(file("hiscall.txt")));
    }
}
