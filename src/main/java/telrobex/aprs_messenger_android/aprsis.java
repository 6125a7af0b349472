/*
 * Runs an Android service that keeps a TCP connection to the APRS-IS server, logs in, and relays
 * APRS traffic both ways. Lines from the messaging, digi_tracker and gpsrx code are written to the
 * socket. Incoming bytes arrive through AsyncStreams, are cut into lines and listed, and lines
 * addressed to the user's callsign are acknowledged, stored and shown. All state is static and
 * shared between subs that BA raises as events by name; the connect result arrives later, in
 * _socket1_connected. Timer4 reconnects after 30 seconds, and Timer5 forces a reconnect when no
 * complete line arrives for four minutes.
 */
package telrobex.aprs_messenger_android;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.StringBuilderWrapper;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.NotificationWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.SocketWrapper;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.phone.Phone;
import anywheresoftware.b4a.randomaccessfile.AsyncStreams;

import java.lang.reflect.Method;

public class aprsis extends Service {
    /**
     * Shared by every instance and created only once per process, on the first onCreate; events
     * such as Socket1_Connected and APRSIS_NewData are dispatched through it to the matching
     * static subs.
     */
    public static BA processBA;
    private ServiceHelper _service;
    /**
     * Counts packets from digi_tracker written to the socket; reset to 0 on service start and on
     * every reconnect.
     */
    public static int _igated = 0;
    static aprsis mostCurrent = null;
    public static boolean _igate = false;
    public static String _login = "";
    /**
     * Scratch builder that most subs re-initialize before use, so its contents never carry over
     * between steps.
     */
    public static StringBuilderWrapper _sb = null;
    /**
     * Holds a trailing partial line between socket reads; cleared on each new connection.
     */
    public static StringBuilderWrapper _received = null;
    public static File.TextWriterWrapper _tw = null;
    public static NotificationWrapper _notification = null;
    public static String _text = "";
    public static Phone.PhoneWakeState _awake = null;
    public static String _aprsis_traffic = "";
    /**
     * Set on start to ":" followed by the user's callsign, so a line matches only when that
     * callsign appears after a colon, as in an APRS message addressee field.
     */
    public static String _message_filter = "";
    public static String _message_traffic = "";
    public static String _incoming_address = "";
    public static String _return_ack = "";
    public static String _received_ack = "";
    public static String _message_out = "";
    public static String _s = "";
    public static SocketWrapper _socket1 = null;
    public static Timer _timer4 = null;
    public static AsyncStreams _aprsis = null;
    public static Timer _timer5 = null;
    public Common __c = null;
    public main _main = null;
    public chatactivity _chatactivity = null;
    public digi_tracker _digi_tracker = null;
    public gpsrx _gpsrx = null;
    public messaging _messaging = null;
    public mapper _mapper = null;
    public flashlight _flashlight = null;
    public calllist _calllist = null;
    public configure _configure = null;

    public static Class<?> getObject() {
        return aprsis.class;
    }

    @Override
    public void onCreate() {
        mostCurrent = this;
        if (processBA == null) {
            // Built only when the process has no BA yet, so process globals are initialized and
            // subs loaded once per process, not once per service start.
            processBA = new BA(this, null, null, "telrobex.aprs_messenger_android", "telrobex.aprs_messenger_android.aprsis");
            try {
                // Calls main.initializeProcessGlobals by reflection; any failure there stops
                // service creation with a RuntimeException.
                Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, (Object[]) null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            processBA.loadHtSubs(getClass());
            ServiceHelper.init();
        }
        _service = new ServiceHelper(this);
        processBA.service = this;
        processBA.setActivityPaused(false);
        if (BA.isShellModeRuntimeCheck(processBA)) {
            processBA.raiseEvent2(null, true, "CREATE", true, "telrobex.aprs_messenger_android.aprsis", processBA, _service);
        }
        BA.LogInfo("** Service (aprsis) Create **");
        processBA.raiseEvent(null, "service_create");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        handleStart(intent);
    }

    /**
     * Lets a broadcast start this service: the received intent travels as the b4a_internal_intent
     * extra, and handleStart unwraps it.
     */
    public static class aprsis_BR extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent in = new Intent(context, aprsis.class);
            if (intent != null) {
                in.putExtra("b4a_internal_intent", intent);
            }
            context.startService(in);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleStart(intent);
        // If the system kills the service it is not restarted automatically.
        return START_NOT_STICKY;
    }

    /**
     * Passes an intent to the service_start sub only if that sub takes a parameter; a forwarded
     * broadcast is unwrapped so the sub sees the original intent, and a null intent leaves the
     * wrapper empty.
     */
    private void handleStart(Intent intent) {
        BA.LogInfo("** Service (aprsis) Start **");
        Method startEvent = processBA.htSubs.get("service_start");
        if (startEvent != null) {
            if (startEvent.getParameterTypes().length > 0) {
                IntentWrapper iw = new IntentWrapper();
                if (intent != null) {
                    if (intent.hasExtra("b4a_internal_intent")) {
                        iw.setObject(intent.getParcelableExtra("b4a_internal_intent"));
                    } else {
                        iw.setObject(intent);
                    }
                }
                processBA.raiseEvent(null, "service_start", iw);
                return;
            }
            processBA.raiseEvent(null, "service_start");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onDestroy() {
        BA.LogInfo("** Service (aprsis) Destroy **");
        processBA.raiseEvent(null, "service_destroy");
        processBA.service = null;
        mostCurrent = null;
        processBA.setActivityPaused(true);
    }

    /**
     * A stream error does not reconnect at once; Timer4 reconnects after its 30-second interval.
     */
    public static String _aprsis_error() throws Exception {
        _timer4.setEnabled(true);
        return "";
    }

    public static String _aprsis_newdata(byte[] buf) throws Exception {
        // Any incoming data stops both timers; Timer5 is re-armed only once a complete line has
        // been processed, so a silent or stalled link lets it fire.
        _timer5.setEnabled(false);
        _timer4.setEnabled(false);
        _text = BA.ObjectToString(_received.Append(Common.BytesToString(buf, 0, buf.length, "UTF8")));
        // Socket reads can split or join lines. Data is accumulated in _received until a newline
        // arrives; then each whole line is processed as one packet and the rest waits in _received.
        if (_text.contains("\n")) {
            _received.Initialize();
            _received.Append(_text.substring(_text.lastIndexOf("\n") + 1));
            // The lookbehind split keeps each newline with its line, for example "A\nB\n" gives
            // "A\n" and "B\n", and each line is added to the call list before being checked as a
            // possible message.
            for (String line : _text.substring(0, _text.lastIndexOf("\n") + 1).split("(?<=\n)")) {
                _aprsis_traffic = line;
                Common.CallSubNew(processBA, mostCurrent._calllist.getObject(), "AddToList");
                _packetfromaprsis1();
            }
            _aprsis_traffic = "";
            _text = "";
            _timer5.setEnabled(true);
        }
        return "";
    }

    public static String _newmessagefrommessaging() throws Exception {
        // Not connected: the message is not sent, and a reconnect is scheduled, as for packets.
        if (!_socket1.getConnected()) {
            _timer4.setEnabled(true);
            return "";
        }
        _tw.Initialize(_socket1.getOutputStream());
        // Writes the line left in messaging._message_out through a writer re-bound to the current
        // socket's output stream.
        _tw.WriteLine(messaging._message_out);
        _tw.Flush();
        return "";
    }

    public static String _newpacketfromdigi_tracker() throws Exception {
        if (!_socket1.getConnected()) {
            _timer4.setEnabled(true);
        } else {
            _tw.Initialize(_socket1.getOutputStream());
            _tw.WriteLine(digi_tracker._s);
            _tw.Flush();
            _igated++;
            Common.CallSubNew(processBA, mostCurrent._chatactivity.getObject(), "ButtonFlash");
        }
        return "";
    }

    public static String _newpacketfromgps() throws Exception {
        if (!_socket1.getConnected()) {
            _timer4.setEnabled(true);
        } else {
            // A beacon is sent only while the GPS is enabled; otherwise the packet is dropped
            // without scheduling a reconnect.
            if (gpsrx._gps1.getGPSEnabled()) {
                _tw.Initialize(_socket1.getOutputStream());
                _tw.WriteLine(gpsrx._beacon);
                _tw.Flush();
                Common.CallSubNew(processBA, mostCurrent._chatactivity.getObject(), "ButtonFlash");
            }
        }
        return "";
    }

    /**
     * Parses one received line: the sender is the text before ">", and the message text starts 11
     * characters after the filter match, which skips the colon, the nine-character addressee field
     * and the closing colon. For "N0CALL>APRS::W1AW     :hello{12" and callsign W1AW, the sender
     * is "N0CALL" and the text is "hello{12". Lines without the filter are ignored.
     */
    public static String _packetfromaprsis1() throws Exception {
        _sb = new StringBuilderWrapper();
        _sb.Initialize();
        _s = _aprsis_traffic;
        if (_s.contains(_message_filter)) {
            _s = _s.substring(0, _s.indexOf(">"));
            _incoming_address = _s;
            _sb.Initialize();
            _s = _aprsis_traffic;
            _s = _s.substring(_s.indexOf(_message_filter) + 11);
            _message_traffic = _s;
            if (_message_traffic.contains("{")) {
                _s = _message_traffic;
                _s = _s.substring(_s.indexOf("{") + 1);
                // Whatever follows "{" up to the end of the line is the sender's message number,
                // which must be echoed back in the ack.
                _return_ack = _s;
                _sb.Initialize();
                // Pad the sender's callsign to nine characters and a colon for the addressee field
                if (_incoming_address.length() <= 9) {
                    if (_incoming_address.length() == 9) {
                        _incoming_address = BA.ObjectToString(_sb.Append(_incoming_address).Append(":"));
                    }
                    if (_incoming_address.length() == 8) {
                        _incoming_address = BA.ObjectToString(_sb.Append(_incoming_address).Append(" :"));
                    }
                    if (_incoming_address.length() == 7) {
                        _incoming_address = BA.ObjectToString(_sb.Append(_incoming_address).Append("  :"));
                    }
                    if (_incoming_address.length() == 6) {
                        _incoming_address = BA.ObjectToString(_sb.Append(_incoming_address).Append("   :"));
                    }
                    if (_incoming_address.length() == 5) {
                        _incoming_address = BA.ObjectToString(_sb.Append(_incoming_address).Append("    :"));
                    }
                    if (_incoming_address.length() == 4) {
                        _incoming_address = BA.ObjectToString(_sb.Append(_incoming_address).Append("     :"));
                    }
                    if (_incoming_address.length() == 3) {
                        _incoming_address = BA.ObjectToString(_sb.Append(_incoming_address).Append("      :"));
                    }
                    if (_incoming_address.length() >= 3) {
                        _sb.Initialize();
                        // The ack reply has the form MYCALL>APSK21::N0CALL   :ack12, followed by a
                        // newline.
                        _s = BA.ObjectToString(_sb.Append(chatactivity._mycall).Append(">APSK21::").Append(_incoming_address).Append("ack").Append(_return_ack).Append("\n"));
                        _message_out = _s;
                        _sb.Initialize();
                        _tw.Initialize(_socket1.getOutputStream());
                        _tw.WriteLine(_message_out);
                        _tw.Flush();
                    } else {
                        return "";
                    }
                } else {
                    return "";
                }
            }
            _sb.Initialize();
            _s = _message_traffic;
            if (_s.contains("{")) {
                // The message number is cut off so only the text before "{" is stored.
                _s = _s.substring(0, _s.indexOf("{"));
                _message_traffic = _s;
            }
            _sb.Initialize();
            _s = _incoming_address;
            // Undoes the padding so the stored and displayed sender is the bare callsign.
            _s = _s.replace(":", "");
            _incoming_address = _s;
            _incoming_address = _incoming_address.trim();
            _sb.Initialize();
            _s = _message_traffic;
            if (_s.contains("ack")) {
                _s = _message_traffic;
                _s = _s.substring(_s.indexOf("ack") + 3);
                _received_ack = _s;
                _s = _received_ack;
                // An incoming "ack" whose number contains the last sent messaging._ack_num is
                // treated as confirmation of our message: messaging is told and nothing is stored
                // or shown.
                if (_s.contains(BA.NumberToString(messaging._ack_num))) {
                    Common.CallSubNew(processBA, mostCurrent._messaging.getObject(), "AckReceived");
                    _sb.Initialize();
                    return "";
                }
            }
            // The latest message and sender overwrite messages.txt and hiscall.txt in internal
            // storage, where the messaging activity can read them.
            File.WriteString(File.getDirInternal(), "messages.txt", _message_traffic);
            _sb.Initialize();
            File.WriteString(File.getDirInternal(), "hiscall.txt", _incoming_address);
            // A paused messaging activity is started; a running one is told directly that a
            // message came in.
            if (Common.IsPaused(processBA, mostCurrent._messaging.getObject())) {
                Common.StartActivity(processBA, mostCurrent._messaging.getObject());
            } else {
                Common.CallSubNew(processBA, mostCurrent._messaging.getObject(), "message_coming_in");
            }
            _sb.Initialize();
            _notification.SetInfo(processBA, "APRS Messenger Android", BA.ObjectToString(_sb.Append("Incoming message from ").Append(_incoming_address).Append("\n")), mostCurrent._chatactivity.getObject());
            _notification.setLight(true);
            _notification.setSound(true);
            _notification.setVibrate(true);
            // Reuses notification id 1, the foreground notification, so the incoming-message text
            // replaces the "Igating" text.
            _notification.Notify(1);
            _notification.setSound(true);
            _notification.setVibrate(true);
            _sb.Initialize();
        }
        return "";
    }

    public static String _process_globals() throws Exception {
        // Creates every shared object once per process; the socket, timers and streams are
        // initialized later, in _service_start and _socket1_connected.
        _socket1 = new SocketWrapper();
        _s = "";
        _igate = false;
        _login = "";
        _sb = new StringBuilderWrapper();
        _received = new StringBuilderWrapper();
        _tw = new File.TextWriterWrapper();
        _notification = new NotificationWrapper();
        _igated = 0;
        _timer4 = new Timer();
        _aprsis = new AsyncStreams();
        _text = "";
        _timer5 = new Timer();
        _awake = new Phone.PhoneWakeState();
        _aprsis_traffic = "";
        _message_filter = "";
        _message_traffic = "";
        _incoming_address = "";
        _return_ack = "";
        _received_ack = "";
        _message_out = "";
        return "";
    }

    public static String _service_create() throws Exception {
        return "";
    }

    /**
     * Also called after a failed connect, so each step here must tolerate a socket or stream that
     * never opened.
     */
    public static String _service_destroy() throws Exception {
        _aprsis.Close();
        _socket1.Close();
        _timer4.setEnabled(false);
        _timer5.setEnabled(false);
        _awake.ReleasePartialLock();
        _notification.Cancel(1);
        return "";
    }

    public static String _service_start(IntentWrapper startingIntent) throws Exception {
        // A partial wake lock keeps the CPU running for the socket while the screen is off;
        // _service_destroy releases it.
        _awake.PartialLock(processBA);
        if (_socket1.getConnected()) {
            _socket1.Close();
        }
        // The event prefix Socket1 routes the asynchronous connect result to _socket1_connected;
        // the connect times out after 20000 ms.
        _socket1.Initialize("Socket1");
        _socket1.Connect(processBA, "rotate.aprs2.net", 14580, 20000);
        _notification.Initialize();
        _notification.setIcon("icon");
        _notification.setOnGoingEvent(true);
        _notification.SetInfo(processBA, "APRS Messenger Android", "Igating to APRS-IS", mostCurrent._chatactivity.getObject());
        // Running in the foreground with notification 1 keeps the system from stopping the service
        // while it is gating.
        mostCurrent._service.StartForeground(1, _notification.getObject());
        _notification.setSound(false);
        _notification.setVibrate(false);
        _notification.Notify(1);
        _igated = 0;
        _sb.Initialize();
        _message_filter = BA.ObjectToString(_sb.Append(":").Append(chatactivity._mycall));
        _sb.Initialize();
        // Both timers are created disabled; only later events arm them, Timer4 for a 30-second
        // reconnect delay and Timer5 as a 240-second watchdog.
        _timer4.Initialize(processBA, "Timer4", 30000);
        _timer4.setEnabled(false);
        _timer5.Initialize(processBA, "Timer5", 240000);
        _timer5.setEnabled(false);
        return "";
    }

    public static String _socket1_connected(boolean success) throws Exception {
        if (!success) {
            _socket1.Close();
            chatactivity._igate = false;
            _igate = false;
            chatactivity._timer2.setEnabled(true);
            _sb.Initialize();
            _text = BA.ObjectToString(_sb.Append("No connection to APRS-IS server!").Append("\n"));
            Common.CallSubNew(processBA, mostCurrent._chatactivity.getObject(), "NewMsgFromAPRSIS");
            _sb.Initialize();
            // On failure the service's own cleanup runs, which closes streams, stops timers and
            // releases the wake lock; the lock is then taken again and Timer4 enabled to retry.
            _service_destroy();
            _awake.PartialLock(processBA);
            _timer4.setEnabled(true);
        } else {
            // Without login.txt the default APRS-IS login uses callsign NOCALL and passcode -1;
            // otherwise the file's whole content is sent as the login line.
            if (!File.Exists(File.getDirInternal(), "login.txt")) {
                _login = "user NOCALL pass -1 vers APRS_Messenger_Android v1.0";
            }
            if (File.Exists(File.getDirInternal(), "login.txt")) {
                _login = File.ReadString(File.getDirInternal(), "login.txt");
            }
            // AsyncStreams is bound anew to each connection's streams; the old socket's are closed.
            if (_aprsis.IsInitialized()) {
                _aprsis.Close();
            }
            // The APRSIS prefix routes received bytes to _aprsis_newdata and stream failures to
            // _aprsis_error.
            _aprsis.Initialize(processBA, _socket1.getInputStream(), _socket1.getOutputStream(), "APRSIS");
            _tw = new File.TextWriterWrapper();
            _tw.Initialize(_socket1.getOutputStream());
            _tw.WriteLine(_login);
            _tw.Flush();
            _sb.Initialize();
            _received.Initialize();
            // YellowFlash is raised only on the change from not gating to gating, not on every
            // reconnect.
            if (!chatactivity._igate) {
                Common.CallSubNew(processBA, mostCurrent._chatactivity.getObject(), "YellowFlash");
            }
            chatactivity._igate = true;
            _igate = true;
        }
        return "";
    }

    /**
     * Replaces any current connection with a new attempt; the outcome arrives in
     * _socket1_connected, and the timer is disabled so only one attempt is made per arming.
     */
    public static String _timer4_tick() throws Exception {
        if (_socket1.getConnected()) {
            _socket1.Close();
        }
        _socket1.Initialize("Socket1");
        _socket1.Connect(processBA, "rotate.aprs2.net", 14580, 20000);
        _igated = 0;
        _timer4.setEnabled(false);
        return "";
    }

    /**
     * Fires when four minutes pass after the last complete line with no new data: gating is marked
     * off, and Timer4 then reconnects after 30 seconds.
     */
    public static String _timer5_tick() throws Exception {
        chatactivity._igate = false;
        _timer4.setEnabled(true);
        _timer5.setEnabled(false);
        return "";
    }
}
