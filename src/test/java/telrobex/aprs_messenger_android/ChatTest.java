/*
 * Robolectric tests of the chat screen, chatactivity. They check its layout and colours, the
 * options menu, the refusal to start anything without settings, and loading settings and history.
 * They also cover the services and screens started by its buttons, the compass text, log
 * colouring, history and trimming, the flashing send button, the menu targets, and broadcast
 * receivers that pass their intent on to services. The static helpers read the next started or
 * stopped service, the latest dialog message, a built options menu and a view's background colour.
 */
package telrobex.aprs_messenger_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import anywheresoftware.b4a.keywords.Common;

import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

public class ChatTest extends SystemTest {
    static String started() {
        // Takes the entry off Robolectric's queue, so successive calls see services in the order
        // they were started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName();
    }

    static String stopped() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName();
    }

    static String dialog() {
        // Null when no dialog has been shown since the last reset.
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static RoboMenu menu(Activity a) {
        RoboMenu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        return menu;
    }

    static int color(anywheresoftware.b4a.objects.ViewWrapper v) {
        // The cast holds only for views whose background is a plain colour.
        return ((ColorDrawable) v.getObject().getBackground()).getColor();
    }

    @Test
    public void opensPlacedWithMenuAndRefusesServicesWithoutSettings() throws Exception {
        chatactivity chat = launch(chatactivity.class, null);
        int w = chat.layout.getWidth();
        // Each product is truncated on its own, for example with w = 480: 470 - 225 = 245.
        assertEquals((int) (0.98 * w) - (int) (0.47 * w), chat._btnsend.getLeft());
        // The log ends 5 pixels above the beacon button.
        assertEquals(chat._btnbeacon.getTop() - 5, chat._txtlog.getTop() + chat._txtlog.getHeight());
        assertEquals(Common.Colors.Red, color(chat._button1));
        assertEquals(Common.Colors.DarkGray, color(chat._btnbeacon));
        StringBuilder titles = new StringBuilder();
        // The first six menu titles are joined with '|' so their order is checked in one
        // comparison.
        for (int i = 0; i < 6; i++)
            titles.append(menu(chat).getItem(i).getTitle()).append('|');
        assertEquals("Watch for local stations|Keep window open|Open map (will update with GPS)|GPS position information|Hillside Radio website|Flashlight|", titles.toString());
        // Without saved settings the screen opens with this dialog.
        assertEquals("Invalid settings", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        for (anywheresoftware.b4a.objects.ViewWrapper b : new anywheresoftware.b4a.objects.ViewWrapper[]{chat._btnsend, chat._btnbeacon, chat._btnmessaging}) {
            // The dialog record is cleared before each click so the message read belongs to that
            // click.
            ShadowAlertDialog.reset();
            b.getObject().performClick();
            assertTrue(dialog().startsWith("Click Configure"));
        }
        // None of the three buttons started a service or screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void opensWithSettingsAndHistoryThenPausesCompassAndKeepAlive() throws Exception {
        saveSettings("AB1CD", "12345");
        Files.writeString(file("history.txt"), "earlier log\n");
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // With an orientation sensor present the screen registers one compass listener.
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        // The server is in try-with-resources so the port is freed even when an assertion fails.
        try (aprsisstub.AprsIsServer server = new aprsisstub.AprsIsServer(14580)) {
            ActivityController<chatactivity> c = Robolectric.buildActivity(chatactivity.class).setup();
            idle(100);
            assertEquals("AB1CD", chatactivity._mycall);
            assertEquals("12345", chatactivity._passcode);
            // No comment was saved, so this default is loaded.
            assertEquals("APRS Messenger Android", chatactivity._comment);
            assertEquals("earlier log\n", c.get()._txtlog.getText());
            assertEquals("Igate closed", c.get()._btnsend.getText());
            assertEquals("Start Beaconing", c.get()._btnbeacon.getText());
            assertEquals(1, shadowOf(sm).getListeners().size());
            nextService();
            nextService();
            await(() -> aprsis._igate);
            // Pausing and resuming refreshes both button captions from the running services.
            c.pause().resume();
            idle(0);
            assertEquals("Igating...|Beaconing...", c.get()._btnsend.getText() + "|" + c.get()._btnbeacon.getText());
            c.recreate(); // rotated: the beacon service goes on
            idle(100);
            // Recreating the screen stops no service.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
            assertEquals("Beaconing...", c.get()._btnbeacon.getText());
            ((RoboMenuItem) menu(c.get()).getItem(1)).click();
            // The second menu item, "Keep window open", takes a wake lock.
            assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
            Files.writeString(file("gpsinfo.txt"), "fix");
            // Finishing then pausing unregisters the compass, releases the wake lock and empties
            // gpsinfo.txt.
            c.get().finish();
            c.pause();
            assertTrue(shadowOf(sm).getListeners().isEmpty());
            assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
            assertEquals("", Files.readString(file("gpsinfo.txt")));
        }
    }

    @Test
    public void enterSavesPasscodeAndLogin() throws Exception {
        saveSettings("AB1CD", "1");
        chatactivity chat = launch(chatactivity.class, null);
        // The spaces are trimmed before saving, and the login line is rebuilt with the new
        // passcode.
        chat._edittext1.setText(" 23456 ");
        ((EditText) chat._edittext1.getObject()).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("23456", Files.readString(file("passcode.txt")));
        assertEquals("user AB1CD pass 23456 vers APRS_Messenger_Android v24 filter t/m m/80", Files.readString(file("login.txt")));
    }

    @Test
    public void buttonsStartServicesAndScreens() throws Exception {
        saveSettings("AB1CD", "12345");
        chatactivity chat = launch(chatactivity.class, null);
        android.app.Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedService() != null) ;
        chat._btnsend.getObject().performClick();
        assertFalse(chat._btnsend.getEnabled());
        assertEquals(aprsis.class.getName(), started());
        // Starting the beacon starts aprsis and then gpsrx, in that order.
        chat._btnbeacon.getObject().performClick();
        assertEquals("Beaconing...", chat._btnbeacon.getText());
        assertEquals(aprsis.class.getName(), started());
        assertEquals(gpsrx.class.getName(), started());
        // gpsrx is created so that it is running when the next click stops it.
        Robolectric.buildService(gpsrx.class).create();
        chat._btnbeacon.getObject().performClick();
        assertEquals("Start beaconing", chat._btnbeacon.getText());
        assertEquals(gpsrx.class.getName(), stopped());
        chat._btnmessaging.getObject().performClick();
        assertEquals(messaging.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        chat._button2.getObject().performClick();
        assertEquals(configure.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void compassShowsDegreesAndPoint() throws Exception {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sm).addSensor(orientation);
        chatactivity chat = launch(chatactivity.class, null);
        chat._edittext1.setText("12345"); // igate closed: the field takes the passcode
        // While _igate is false the sensor event leaves the field alone.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[]{123.4f, 0, 0}).build());
        assertEquals("12345", chat._edittext1.getText());
        chatactivity._igate = true; // as aprsis sets it once connected
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[]{123.4f, 0, 0}).build());
        // The heading is shown as whole degrees and a compass point: 123.4 gives "123° SE".
        assertEquals("123° SE", chat._edittext1.getText());
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[]{22.5f, 0, 0}).build());
        // The 22.5 event leaves the previous text in place, while the following 350.2 event is
        // shown as "350° N".
        assertEquals("123° SE", chat._edittext1.getText());
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[]{350.2f, 0, 0}).build());
        assertEquals("350° N", chat._edittext1.getText());
    }

    @Test
    public void logColoursLinesKeepsHistoryAndDropsOldText() throws Exception {
        chatactivity chat = launch(chatactivity.class, null);
        idle(2000);
        digi_tracker._s = "N0CALL>APRS:hi";
        // The shared _s string is set first, then the chat screen's sub reads it and appends it
        // with a newline.
        Common.CallSubNew(digi_tracker.processBA, chatactivity.getObject(), "NewMsgFromDigi_Tracker");
        CharSequence log = ((EditText) chat._txtlog.getObject()).getText();
        assertEquals("N0CALL>APRS:hi\n", log.toString());
        // One colour span covers the 14 characters of the line, without its newline.
        ForegroundColorSpan span = ((Spanned) log).getSpans(0, log.length(), ForegroundColorSpan.class)[0];
        assertEquals(0, ((Spanned) log).getSpanStart(span));
        assertEquals(14, ((Spanned) log).getSpanEnd(span));
        // The cursor is moved to the end of the log.
        assertEquals(log.length(), ((EditText) chat._txtlog.getObject()).getSelectionStart());
        assertEquals(log.toString(), Files.readString(file("history.txt")));
        gpsrx._s = "x".repeat(4983);
        Common.CallSubNew(gpsrx.processBA, chatactivity.getObject(), "NewMsgFromGPS1");
        // 14 characters plus newline, then 4983 plus newline, make 4999, which stays whole.
        assertEquals(4999, chat._txtlog.getText().length());
        gpsrx._s = "yz";
        Common.CallSubNew(gpsrx.processBA, chatactivity.getObject(), "NewMsgFromGPS1");
        // Adding "yz" and a newline would make 5002, so 90 characters are cut from the front,
        // leaving 4912; history.txt keeps the full text.
        assertEquals(4999 + 3 - 90, chat._txtlog.getText().length());
        assertTrue(chat._txtlog.getText().startsWith("x") && Files.readString(file("history.txt")).endsWith("yz\n"));
    }

    @Test
    public void flashesShowSendingAndConnecting() throws Exception {
        chatactivity chat = launch(chatactivity.class, null);
        idle(2000);
        Common.CallSubNew(aprsis.processBA, chatactivity.getObject(), "ButtonFlash");
        // ButtonFlash shows green "Sending..." for a moment, then the caption returns to
        // "Igating..." within 250 ms.
        assertEquals("Sending...", chat._btnsend.getText());
        assertEquals(Common.Colors.Green, color(chat._btnsend));
        idle(250);
        assertEquals("Igating...", chat._btnsend.getText());
        Common.CallSubNew(aprsis.processBA, chatactivity.getObject(), "YellowFlash");
        // YellowFlash shows "Connecting..." and the caption falls back to "Start Igate" after two
        // seconds.
        assertEquals("Connecting...", chat._btnsend.getText());
        assertEquals(Common.Colors.Yellow, color(chat._btnsend));
        idle(2000);
        assertEquals("Start Igate", chat._btnsend.getText());
    }

    @Test
    public void menuOpensScreensBrowserAndGpsInformation() throws Exception {
        chatactivity chat = launch(chatactivity.class, null);
        RoboMenu menu = menu(chat);
        // A null entry marks the browser item, which is checked by its data string instead of a
        // class name.
        int[] items = {0, 2, 4, 5};
        String[] opened = {calllist.class.getName(), mapper.class.getName(), null, flashlight.class.getName()};
        for (int i = 0; i < items.length; i++) {
            ((RoboMenuItem) menu.getItem(items[i])).click();
            Intent in = shadowOf(chat).getNextStartedActivity();
            assertEquals(opened[i], opened[i] == null ? null : in.getComponent().getClassName());
            if (opened[i] == null)
                assertEquals("http://www.hillsideradio.example", in.getDataString());
        }
        ((RoboMenuItem) menu.getItem(3)).click();
        // Without gpsinfo.txt the item shows a hint, and once the file exists it shows its
        // content.
        assertEquals("No GPS data until first APRS beacon sent", dialog());
        Files.writeString(file("gpsinfo.txt"), "OSGB NGR (UK): TQ 300 803");
        ((RoboMenuItem) menu.getItem(3)).click();
        assertEquals("OSGB NGR (UK): TQ 300 803", dialog());
    }

    @Test
    public void broadcastsStartTheirServicesWithTheIntent() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        android.content.BroadcastReceiver[] receivers = {new aprsis.aprsis_BR(), new digi_tracker.digi_tracker_BR(), new gpsrx.gpsrx_BR()};
        Class<?>[] services = {aprsis.class, digi_tracker.class, gpsrx.class};
        for (int i = 0; i < 3; i++) {
            // Each receiver gets a different n, so the test can tell which intent reached which
            // service.
            Intent sent = new Intent("test.START").putExtra("n", i);
            receivers[i].onReceive(app, sent);
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
            // The started service carries the broadcast's intent under this extra, with its n
            // intact.
            assertEquals(i, ((Intent) started.getParcelableExtra("b4a_internal_intent")).getIntExtra("n", -1));
            if (services[i] == digi_tracker.class) { // it reads the TNC's streams, which TncTest connects
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                continue;
            }
            nextService();
            // After creation each service reports itself as not paused.
            assertFalse(Common.IsPaused(null, services[i]));
        }
    }
}
