/*
 * Drives the Bluetooth TNC path with Robolectric's Bluetooth shadows. open starts the launcher
 * with Bluetooth off and prepares a device named TNC with one client socket. search, or an
 * accepted incoming connection, links the app to that device. connected then runs digi_tracker,
 * the chat screen and, when its start was also asked for, aprsis. Bytes written to the socket's
 * input feeder play the TNC's output. Tests read the chat log, digi_tracker's buffer _s and
 * notifications, plus, with an AprsIsServer on port 14580, what a second Station receives. The
 * fields tnc, link and chat are filled by these helpers in that order.
 */
package telrobex.aprs_messenger_android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.*;
import android.content.Context;
import android.content.Intent;

import aprsisstub.AprsIsServer;

import java.util.UUID;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

/** A Bluetooth TNC (Robolectric's shadows) connected by main, heard through digi_tracker. */
public class TncTest extends SystemTest {
    /**
     * One received TNC line: source, a path with WIDE1-1, the <UI> frame marker, then the payload,
     * ended by CR LF. The app logs it with <UI> removed.
     */
    static final String UI = "N0CALL-9>APRS,WIDE1-1<UI>:!5130.44N/00007.67W-Test\r\n";
    final Application app = RuntimeEnvironment.getApplication();
    final BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
    BluetoothDevice tnc;
    BluetoothSocket link;
    chatactivity chat;

    /** The launcher, opened with Bluetooth off. */
    private main open() throws Exception {
        // Launching main must switch Bluetooth on, as the check below requires.
        shadowOf(bt).setEnabled(false);
        tnc = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(tnc).setName("TNC");
        link = tnc.createRfcommSocketToServiceRecord(UUID.randomUUID()); // the shadow's one client socket
        main m = launch(main.class, null);
        assertTrue(bt.isEnabled());
        return m;
    }

    /** Search: the system finds the TNC, the user picks it from the list. */
    private void search(main m) {
        m._btnsearchfordevices.getObject().performClick();
        assertTrue(bt.isDiscovering());
        // Plays the system side of discovery: a found broadcast for the TNC, then discovery
        // finished. After that, main lists the found names in a dialog.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, tnc));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        idle(0);
        ShadowAlertDialog list = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("TNC", list.getItems()[0].toString());
        list.clickOnItem(0);
    }

    /** Runs digi_tracker and the chat screen that the connection started (and aprsis, when asked), past timer2. */
    private void connected() throws Exception {
        await(() -> shadowOf(app).peekNextStartedService() != null);
        // The first started service is digi_tracker, whose foreground notification starts at zero
        // packets heard.
        assertEquals("APRS packets heard: 0", shadowOf(shadowOf(nextService()).getLastForegroundNotification()).getContentText());
        chat = (chatactivity) nextActivity();
        // aprsis is started as well only when the app asked for it, as in the tests that saved
        // settings. Its start is then run and awaited until _igate holds.
        if (shadowOf(app).peekNextStartedService() != null) {
            nextService();
            await(() -> aprsis._igate);
        }
        idle(2100);
    }

    private void send(String bytes) throws Exception {
        shadowOf(link).getInputStreamFeeder().write(bytes.getBytes());
        shadowOf(link).getInputStreamFeeder().flush(); // wakes the reader at once
    }

    private NotificationManager notices() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private boolean logs(String text) {
        return chat._txtlog.getText().contains(text);
    }

    @Test
    public void searchOffersFoundDevicesAndConnectsThePick() throws Exception {
        search(open());
        connected();
        send(UI);
        await(() -> logs("N0CALL-9>APRS,WIDE1-1:!5130.44N/00007.67W-Test"));
    }

    @Test
    public void allowedConnectionFromTheTncWorksTheSame() throws Exception {
        open()._btnallowconnection.getObject().performClick();
        java.lang.reflect.Field server = anywheresoftware.b4a.objects.Serial.class.getDeclaredField("server");
        server.setAccessible(true);
        // After Allow connection, main._serial1 holds a server socket in its private field server.
        // Its shadow's deviceConnected plays the TNC connecting in and returns the socket the app
        // reads, which replaces link.
        link = ((ShadowBluetoothServerSocket) Shadow.extract(server.get(main._serial1))).deviceConnected(tnc);
        connected();
        send(UI);
        await(() -> logs("N0CALL-9>APRS,WIDE1-1:!5130.44N/00007.67W-Test"));
    }

    @Test
    public void failedConnectionIsReportedAndStartsNothing() throws Exception {
        main m = open();
        // Closing the socket before the pick makes the connection fail.
        link.close();
        search(m);
        await(() -> "The Bluetooth TNC could not be connected.".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertNull(shadowOf(app).peekNextStartedService());
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void heardPacketIsShownGatedAndCounted() throws Exception {
        saveSettings("AB1CD", "12345");
        try (AprsIsServer server = new AprsIsServer(14580); Station is = new Station("N0CALL")) {
            search(open());
            connected();
            send(UI);
            // A gated packet loses <UI> and gains qAR plus the igate call after the path, so
            // WIDE1-1 becomes WIDE1-1,qAR,AB1CD.
            assertEquals("N0CALL-9>APRS,WIDE1-1,qAR,AB1CD:!5130.44N/00007.67W-Test", is.receive());
            assertTrue(logs("N0CALL-9>APRS,WIDE1-1:!5130.44N/00007.67W-Test"));
            // Notification id 1 counts heard and gated packets, here one of each.
            assertEquals("APRS packets heard: 1 igated: 1\n",
                    shadowOf(shadowOf(notices()).getNotification(1)).getContentText());
        }
    }

    @Test
    public void linkLossIsLoggedAndReleasesAll() throws Exception {
        search(open());
        connected();
        // Closing the feeder ends the socket's input, which the app treats as a lost link.
        shadowOf(link).getInputStreamFeeder().close();
        await(() -> logs("BLUETOOTH CONNECTION LOST!"));
        assertFalse(digi_tracker._astreams.IsInitialized());
        assertFalse(digi_tracker._timer3.getEnabled());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertNull(shadowOf(notices()).getNotification(1));
    }

    @Test
    public void redButtonDisconnectsAndSwitchesBluetoothOff() throws Exception {
        search(open());
        connected();
        assertTrue(link.isConnected());
        chat._button1.getObject().performClick();
        assertFalse(link.isConnected());
        assertFalse(bt.isEnabled());
        // The red button clears the call and passcode in login.txt, leaving empty fields after
        // user and pass.
        assertEquals("user  pass  vers APRS_Messenger_Android v24 filter t/m m/80", java.nio.file.Files.readString(file("login.txt")));
        assertEquals("Igate closed|Beacon stopped", chat._btnsend.getText() + "|" + chat._btnbeacon.getText());
        assertTrue(logs("SERVICES STOPPED, CLOSE WINDOW NOW..."));
        assertFalse(chatactivity._timer1.getEnabled() || chatactivity._timer2.getEnabled());
        // ChatTest.stopped must return the three services in this order: digi_tracker, aprsis,
        // gpsrx.
        for (Class<?> c : new Class<?>[]{digi_tracker.class, aprsis.class, gpsrx.class})
            assertEquals(c.getName(), ChatTest.stopped());
    }

    /** Sends lines one read each, waiting until digi_tracker has taken each. */
    private void hear(String... lines) throws Exception {
        for (String line : lines) {
            send(line + "\r\n");
            // Waits until the line's last four characters show up in digi_tracker's buffer _s, so
            // each line arrives as its own read.
            await(() -> digi_tracker._s.contains(line.substring(line.length() - 4)));
        }
    }

    @Test
    public void linesAreJoinedTimedOutFilteredAndGatedByTheRules() throws Exception {
        saveSettings("AB1CD", "12345");
        try (AprsIsServer server = new AprsIsServer(14580); Station is = new Station("N0CALL")) {
            search(open());
            connected();
            // A line split across reads: N0CALL-9>APRS<U is held in _s until the next read
            // completes it.
            send("N0CALL-9>APRS<U");
            await(() -> digi_tracker._s.endsWith("<U"));
            // This read finishes the held line as :joined and carries the whole line :two. It also
            // begins a third line, which the next send completes.
            send("I>:joined\r\nN0CALL-9>APRS<UI>:two\r\nN0CALL-9>APRS<U");
            assertEquals("N0CALL-9>APRS,qAR,AB1CD:joined", is.receive());
            assertEquals("N0CALL-9>APRS,qAR,AB1CD:two", is.receive());
            send("I>:three\r\n");
            assertEquals("N0CALL-9>APRS,qAR,AB1CD:three", is.receive());
            send("N0CALL-9>APRS<UI>:part");
            await(() -> digi_tracker._s.endsWith("part"));
            // The unfinished part line is left alone for 200 ms, and the checks below show it is
            // dropped.
            idle(200);
            // None of these lines may be gated: an NMEA sentence, one without <UI>, an overlong
            // one, a source call too short (N0C) or too long (N0CALL-9ABCDE), destination XYZ, and
            // paths with TCPIP*, TCPXX*, NOGATE or RFONLY. The last line, with a time before the
            // source, is the station's own and is gated.
            hear("$GPRMC,123519,A*6A", "N0CALL-9>APRS:noUI", "N0CALL-9>APRS<UI>:" + "x".repeat(240) + "Long",
                    "N0C>APRS<UI>:short", "N0CALL-9ABCDE>APRS<UI>:tall", "N0CALL-9>XYZ<UI>:nodest",
                    "N0CALL-9>APRS,TCPIP*<UI>:tcpip", "N0CALL-9>APRS,TCPXX*<UI>:tcpxx",
                    "N0CALL-9>APRS,NOGATE<UI>:nogate", "N0CALL-9>APRS,RFONLY<UI>:rfonly",
                    "12:00:00 AB1CD>APRS<UI>:>own");
            // The own packet is the next line the server passes on, which shows that none of the
            // lines before it were gated. Its time prefix has also been removed.
            assertEquals("AB1CD>APRS,qAR,AB1CD:>own", is.receive());
            // The four lines flagged in their paths still appear in the log; the dropped lines and
            // the timed-out part never do.
            for (String shown : new String[] {"TCPIP*:tcpip", "TCPXX*:tcpxx", "NOGATE:nogate", "RFONLY:rfonly"})
                assertTrue(shown, logs(shown));
            for (String dropped : new String[] {"part", "A*6A", "noUI", "Long", "short", "tall", "nodest"})
                assertFalse(dropped, logs(dropped));
        }
    }
}
