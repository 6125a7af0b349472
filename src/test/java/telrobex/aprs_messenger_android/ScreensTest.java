/*
 * Checks two screens reached from the chat screen. configure writes setting files and a comment,
 * which chatactivity picks up on resume. flashlight turns the torch on and off, as the
 * CameraManager shadow reports. Camera 0 is registered with a flash before the menu opens the
 * flashlight screen.
 */
package telrobex.aprs_messenger_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;


import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;

public class ScreensTest extends SystemTest {
    @Test
    public void configureSavesSettingsThatTheChatScreenUses() throws Exception {
        ActivityController<chatactivity> chat = Robolectric.buildActivity(chatactivity.class).setup();
        idle(100);
        // _button2 asks to open configure, and nextActivity runs it.
        chat.get()._button2.getObject().performClick();
        configure c = (configure) nextActivity();
        // The call sign is cleaned to G4ABC: spaces are trimmed, letters upper-cased, and the :
        // and { dropped. The passcode is trimmed to 12345.
        c._txtcall.setText(" g4abc:{ ");
        c._txtpasscode.setText("12345 ");
        c._txtcomment.setText("Portable");
        c._btnsave.getObject().performClick();
        assertTrue(c.isFinishing());
        // mycall_1.txt holds the call followed by >, the source prefix of sent packets. login.txt
        // holds the full APRS-IS login line.
        assertEquals("G4ABC>", Files.readString(file("mycall_1.txt")));
        assertEquals("user G4ABC pass 12345 vers APRS_Messenger_Android v24 filter t/m m/80", Files.readString(file("login.txt")));
        // Pause then resume makes chatactivity reload the settings, and idle(0) runs what resume
        // posted.
        chat.pause().resume();
        idle(0);
        assertEquals("Portable", chatactivity._comment);
        // Clearing the recorded dialogs means the null check below sees only what the Send click
        // shows: with settings saved, it shows none.
        ShadowAlertDialog.reset();
        chat.get()._btnsend.getObject().performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A newly launched configure screen shows the saved call again.
        assertEquals("G4ABC", ((configure) launch(configure.class, null))._txtcall.getText());
    }

    @Test
    public void flashlightTorchFollowsButtonAndScreen() throws Exception {
        CameraManager cm = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics cc = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(cc).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cm).addCamera("0", cc);
        ((RoboMenuItem) ChatTest.menu(launch(chatactivity.class, null)).getItem(5)).click();
        Intent in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<flashlight> c = Robolectric.buildActivity(flashlight.class, in).setup();
        idle(100);
        // The torch is on as soon as the screen is set up. Each button click toggles it, and
        // pausing the screen turns it off.
        assertTrue(shadowOf(cm).getTorchMode("0"));
        c.get()._btntorch.getObject().performClick();
        assertFalse(shadowOf(cm).getTorchMode("0"));
        c.get()._btntorch.getObject().performClick();
        assertTrue(shadowOf(cm).getTorchMode("0"));
        c.pause();
        assertFalse(shadowOf(cm).getTorchMode("0"));
    }
}
