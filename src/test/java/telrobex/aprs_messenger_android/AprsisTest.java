package telrobex.aprs_messenger_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import aprsisstub.AprsIsServer;

import org.junit.Test;

public class AprsisTest extends SystemTest {
    @Test
    public void igateLogsInAndSaysSo() throws Exception {
        saveSettings("AB1CD", "12345");
        try (AprsIsServer server = new AprsIsServer(14580); Station other = new Station("N0CALL")) {
            chatactivity chat = launch(chatactivity.class, null);
            chat._btnsend.getObject().performClick();
            nextService();
            await(() -> aprsis._igate);
            assertEquals("Connecting...", chat._btnsend.getText());
            idle(2000);
            assertEquals("Igating...", chat._btnsend.getText());
            other.send("N0CALL>APRS,TCPIP*::AB1CD    :Hello{12");
            assertEquals("AB1CD>APSK21::N0CALL   :ack12", other.receive());
        }
    }
}
