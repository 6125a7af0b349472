/*
 * Exercises the messaging screen against the APRS-IS server that AprsisTest's igate starts. A
 * message from the other station N0CALL opens the screen, replies and new messages go out with ack
 * numbers, and acks come back as notices. The shared statics igate, open, offline, other and HELLO
 * come from AprsisTest, which is why closeServer runs offline after every test.
 */
package telrobex.aprs_messenger_android;

import static org.junit.Assert.*;
import static telrobex.aprs_messenger_android.AprsisTest.*;

import org.junit.After;
import org.junit.Test;

public class MessagingTest extends SystemTest {
    @After
    public void closeServer() throws Exception {
        offline();
    }

    /** N0CALL's message opens the screen. */
    private static messaging opened() throws Exception {
        igate();
        other.send(HELLO);
        // receive idles the main looper while it waits, so the app has handled HELLO and asked for
        // the messaging screen before nextActivity runs it.
        other.receive();
        return (messaging) nextActivity();
    }

    /** ... and the user answers it. */
    private static messaging replied() throws Exception {
        messaging m = opened();
        m._txtmessage.setText("Hi there");
        m._btnsend.getObject().performClick();
        // The addressee field is nine characters long: N0CALL plus three spaces. {1 is the first
        // ack number the app sends.
        assertEquals("AB1CD>APSK21::N0CALL   :Hi there{1", other.receive());
        return m;
    }

    @Test
    public void showsSenderAndMessage() throws Exception {
        messaging m = opened();
        assertEquals("N0CALL", m._txtsendto.getText());
        assertEquals("N0CALL: Hello", m._txttraffic.getText());
        // The traffic view now holds only the newest message. The sender's {13 ack number is not
        // part of the text shown.
        other.send("N0CALL>APRS,TCPIP*::AB1CD    :Still there?{13");
        other.receive();
        assertEquals("N0CALL: Still there?", m._txttraffic.getText());
    }

    @Test
    public void replyGoesOutWithAckNumber() throws Exception {
        messaging m = replied();
        assertEquals("Sent: AB1CD>APSK21::N0CALL   :Hi there{1", m._txttraffic.getText());
        assertTrue(chatactivity.mostCurrent._txtlog.getText().contains("AB1CD>APSK21::N0CALL   :Hi there{1"));
    }

    @Test
    public void ackShowsReplyAcknowledged() throws Exception {
        messaging m = replied();
        other.send("N0CALL>APRS,TCPIP*::AB1CD    :ack1");
        // The ack arrives asynchronously, so await keeps idling the looper until the notice is
        // appended.
        await(() -> m._txttraffic.getText().endsWith("\nMessage 1 acknowledged"));
    }

    @Test
    public void sendWhileIgateIsDownWaitsForReconnect() throws Exception {
        // open starts the app with no server listening, so the igate logs that it has no
        // connection.
        open(); // no server
        await(() -> chatactivity.mostCurrent._txtlog.getText().contains("No connection to APRS-IS server!"));
        chatactivity.mostCurrent._btnmessaging.getObject().performClick();
        messaging m = (messaging) nextActivity();
        m._txtsendto.setText("N0CALL");
        m._txtmessage.setText("Hi");
        m._btnsend.getObject().performClick();
        // A message sent while disconnected leaves Timer4 enabled; that is how the wait for a
        // reconnect shows.
        assertTrue(aprsis._timer4.getEnabled());
    }

    @Test
    public void addresseeIsUpperCasePaddedAndAckCounts() throws Exception {
        igate();
        chatactivity.mostCurrent._btnmessaging.getObject().performClick();
        messaging m = (messaging) nextActivity();
        // The addressee is trimmed and upper-cased: " g4abc-9 " becomes G4ABC-9, padded with two
        // spaces to nine characters. The two sends get ack numbers 1 and 2.
        m._txtsendto.setText(" g4abc-9 ");
        for (String text : new String[] {"One", "Two"}) {
            m._txtmessage.setText(text);
            m._btnsend.getObject().performClick();
        }
        assertEquals("AB1CD>APSK21::G4ABC-9  :One{1", other.receive());
        assertEquals("AB1CD>APSK21::G4ABC-9  :Two{2", other.receive());
    }
}
