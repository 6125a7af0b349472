/*
 * Launches the launcher screen main and prints its laid-out views through screen. It checks that a
 * Button sits at x 0 and that the Start App label is right, then clicks it and runs the started
 * activity, which must be chatactivity.
 */
package telrobex.aprs_messenger_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

public class MainTest extends SystemTest {
    @Test
    public void startsAtLauncherAndOpensChat() throws Exception {
        main m = launch(main.class, null);
        String shown = screen(m);
        System.out.println(shown);
        assertTrue(shown, shown.contains("Button at 0,"));
        assertEquals("Start App", m._btnstartapp.getText());
        m._btnstartapp.getObject().performClick();
        Activity chat = nextActivity();
        assertTrue(chat instanceof chatactivity);
        System.out.println(screen(chat));
    }
}
