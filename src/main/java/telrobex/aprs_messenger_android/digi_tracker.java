/*
 * Runs an Android service that reads text from the input and output streams of main._serial1 and
 * treats each complete line as a possible APRS packet. _astreams_newdata splits reads into lines
 * and buffers partial lines in _sb. It drops lines that fail several format checks and hands the
 * rest to chatactivity for display. Packets that may be gated are rewritten with the qAR construct
 * and this station's call, then passed to aprsis. The static _s holds the current line whenever
 * those modules are called. _process_globals must create the shared objects before _service_start
 * initializes them, and data is only read after that.
 */
package telrobex.aprs_messenger_android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.StringBuilderWrapper;
import anywheresoftware.b4a.objects.NotificationWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.phone.Phone;
import anywheresoftware.b4a.randomaccessfile.AsyncStreams;

public class digi_tracker extends Service{
	/**
	 * Forwards any broadcast to the service as a start request, wrapping the received intent as an
	 * extra so handleStart can pass the original on.
	 */
	public static class digi_tracker_BR extends android.content.BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		android.content.Intent in = new android.content.Intent(context, digi_tracker.class);
		if (intent != null)
			in.putExtra("b4a_internal_intent", intent);
		context.startService(in);
	}

}
    /**
     * Set in onCreate and cleared in onDestroy; _service_start reads its _service for
     * StartForeground, so it needs a created instance.
     */
    static digi_tracker mostCurrent;
	public static BA processBA;
    private ServiceHelper _service;
    public static Class<?> getObject() {
		return digi_tracker.class;
	}
    
    @Override
	public void onCreate() {
    	
    	
        mostCurrent = this;
        // Process-wide setup runs once, for the first service instance created in the process;
        // later instances reuse the same processBA and its table of event subs.
        if (processBA == null) {
			processBA = new BA(this, null, null, "telrobex.aprs_messenger_android", "telrobex.aprs_messenger_android.digi_tracker");
			try {
                // Reflection calls main's initializeProcessGlobals, and any failure there is
                // rethrown unchecked, so service creation aborts.
                Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            processBA.loadHtSubs(this.getClass());
	        ServiceHelper.init();
        }
        _service = new ServiceHelper(this);
        processBA.service = this;
        processBA.setActivityPaused(false);
        if (BA.isShellModeRuntimeCheck(processBA)) {
			processBA.raiseEvent2(null, true, "CREATE", true, "telrobex.aprs_messenger_android.digi_tracker", processBA, _service);
		}
        
        BA.LogInfo("** Service (digi_tracker) Create **");
        processBA.raiseEvent(null, "service_create");
    }
    @Override
	public void onStart(android.content.Intent intent, int startId) {
        
        handleStart(intent);
    }
   @Override
   public int onStartCommand(android.content.Intent intent, int flags, int startId) {
        handleStart(intent);
        // START_NOT_STICKY tells Android not to recreate the service on its own after the process
        // is killed.
        return android.app.Service.START_NOT_STICKY;
    }
    private void handleStart(android.content.Intent intent) {

    	BA.LogInfo("** Service (digi_tracker) Start **");
    	// If no service_start sub is registered, the start is only logged and no event is raised.
    	java.lang.reflect.Method startEvent = processBA.htSubs.get("service_start");
    	if (startEvent != null) {
    		if (startEvent.getParameterTypes().length > 0) {
    			anywheresoftware.b4a.objects.IntentWrapper iw = new anywheresoftware.b4a.objects.IntentWrapper();
    			// With a null intent the wrapper stays uninitialized; otherwise the intent wrapped
    			// by digi_tracker_BR is unwrapped in preference to the outer one.
    			if (intent != null) {
    				if (intent.hasExtra("b4a_internal_intent"))
    					iw.setObject(intent.getParcelableExtra("b4a_internal_intent"));
    				else
    					iw.setObject(intent);
    			}
    			processBA.raiseEvent(null, "service_start", iw);
    		}
    		else {
    			processBA.raiseEvent(null, "service_start");
    		}
    	}
    }
    
	@Override
	public android.os.IBinder onBind(android.content.Intent intent) {
		// Binding is not supported; clients can only start the service.
		return null;
	}
	@Override
	public void onDestroy() {
        BA.LogInfo("** Service (digi_tracker) Destroy **");
		// The destroy event is raised before the references are cleared, so its handler still runs
		// with the service set.
		processBA.raiseEvent(null, "service_destroy");
        processBA.service = null;
		mostCurrent = null;
		processBA.setActivityPaused(true);
	}
    public Common __c = null;
    public static AsyncStreams _astreams = null;
    public static Phone.PhoneWakeState _awake = null;
    public static Timer _timer3 = null;
    /**
     * Holds the line being processed; it is left set when chatactivity and aprsis are called.
     */
    public static String _s = "";
    public static String _mycall_1 = "";
    public static StringBuilderWrapper _sb = null;
    public static int _position = 0;
    public static NotificationWrapper _notification = null;
    /**
     * Lines that passed the destination filter since the last start, shown in the notification.
     */
    public static int _packets = 0;
    public static String _notificationtext = "";
    public main _main = null;
    public chatactivity _chatactivity = null;
    public aprsis _aprsis = null;
    public gpsrx _gpsrx = null;
    public messaging _messaging = null;
    public mapper _mapper = null;
    public flashlight _flashlight = null;
    public calllist _calllist = null;
    public configure _configure = null;

public static String _astreams_error() throws Exception{
_sb.Initialize();
_s = BA.ObjectToString(_sb.Append("BLUETOOTH CONNECTION LOST!").Append(anywheresoftware.b4a.keywords.Common.CRLF));
// _s carries the lost-connection text to chatactivity's handler.
anywheresoftware.b4a.keywords.Common.CallSubNew(digi_tracker.processBA,chatactivity.getObject(),"NewMsgFromDigi_Tracker");
// Runs the cleanup sub directly; the Android service itself is not stopped here.
_service_destroy();
return "";
}
public static String _astreams_newdata(byte[] _buffer) throws Exception{
_timer3.setEnabled(anywheresoftware.b4a.keywords.Common.False);
// A read holding a line and more is taken one line at a time, so each line is judged on its own
String _chunk = anywheresoftware.b4a.keywords.Common.BytesToString(_buffer,0,_buffer.length,"UTF8");
// _end is one past the first line-break character. If the break starts at index 4 of a 7-character
// chunk, _end is 5, and the two recursive calls get characters 0–4 and 5–6. With no break, _end is
// 0; with the break at the very end, _end equals the length, and the chunk is not split in either
// case.
int _end = _chunk.indexOf(anywheresoftware.b4a.keywords.Common.CRLF)+1;
if (_end>0 && _end<_chunk.length()) { 
_astreams_newdata(_chunk.substring(0,_end).getBytes("UTF8"));
_astreams_newdata(_chunk.substring(_end).getBytes("UTF8"));
if (true) return "";
 };
// Collect incoming bytes until a complete line has arrived
_s = BA.ObjectToString(_sb.Append(_chunk));
if (_s.contains(anywheresoftware.b4a.keywords.Common.CRLF)) { 
// Skip raw GPS sentences
if (_s.contains("$") && _s.contains(">")==anywheresoftware.b4a.keywords.Common.False) { 
_sb.Initialize();
if (true) return "";
 };
// Only frames marked as UI frames are considered; the marker is then removed.
if (_s.contains("<UI>")==anywheresoftware.b4a.keywords.Common.False) { 
_sb.Initialize();
if (true) return "";
 };
_s = _s.replace("<UI>","");
// Drops any prefix before the saved call. If no call was saved, _mycall_1 is empty, contains is
// true and indexOf gives 0, so nothing is removed.
if (_s.contains(_mycall_1)) { 
_position = _s.indexOf(_mycall_1);
_s = _s.substring(_position);
 };
if (_s.contains(">")==anywheresoftware.b4a.keywords.Common.False) { 
_sb.Initialize();
if (true) return "";
 };
// Lines longer than 255 characters are discarded whole.
if (_s.length()>255) { 
_sb.Initialize();
if (true) return "";
 };
// The source callsign must have a plausible length
if (_s.contains(">")) { 
_position = _s.indexOf(">");
// The '>' must sit at index 5 to 12. "AB1CD>APRS" has it at 5 and passes; "AB>APRS" has it at 2
// and is dropped.
if (_position>12 || _position<5) { 
_sb.Initialize();
if (true) return "";
 };
 };
_s = _s.trim();
// Trimming and re-adding the break leaves the line with exactly one trailing line break.
_s = _s+anywheresoftware.b4a.keywords.Common.CRLF;
// Only accept packets addressed to a known APRS destination
if ((_s.contains(">AP") || _s.contains(">GPS") || _s.contains(":'") || _s.contains(":`") || _s.contains(">ALL") || _s.contains(">CQ") || _s.contains(">ID") || _s.contains(">SPC") || _s.contains(">SYM") || _s.contains(">BEACON") || _s.contains(">DF") || _s.contains(">DGPS") || _s.contains(">DRILL") || _s.contains(">DX") || _s.contains(">JAVA") || _s.contains(">MAIL") || _s.contains(">MICE") || _s.contains(">QST") || _s.contains(">QTH") || _s.contains(">RTCM") || _s.contains(">SKY") || _s.contains(">SPACE") || _s.contains(">TEL") || _s.contains(">TEST") || _s.contains(">TLM") || _s.contains(">WX"))==anywheresoftware.b4a.keywords.Common.False) { 
_sb.Initialize();
if (true) return "";
 };
// Counted once the destination check passes, whether or not the line is later gated.
_packets = _packets+1;
// Packets that must not be gated to APRS-IS are only shown locally
if (_s.contains("TCPIP")==anywheresoftware.b4a.keywords.Common.True) { 
if (chatactivity._timer2.getEnabled()==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.CallSubNew(digi_tracker.processBA,chatactivity.getObject(),"NewMsgFromDigi_Tracker");
 };
_sb.Initialize();
if (true) return "";
 };
if (_s.contains("TCPXX")==anywheresoftware.b4a.keywords.Common.True) { 
if (chatactivity._timer2.getEnabled()==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.CallSubNew(digi_tracker.processBA,chatactivity.getObject(),"NewMsgFromDigi_Tracker");
 };
_sb.Initialize();
if (true) return "";
 };
if (_s.contains("NOGATE")==anywheresoftware.b4a.keywords.Common.True) { 
if (chatactivity._timer2.getEnabled()==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.CallSubNew(digi_tracker.processBA,chatactivity.getObject(),"NewMsgFromDigi_Tracker");
 };
_sb.Initialize();
if (true) return "";
 };
if (_s.contains("RFONLY")==anywheresoftware.b4a.keywords.Common.True) { 
if (chatactivity._timer2.getEnabled()==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.CallSubNew(digi_tracker.processBA,chatactivity.getObject(),"NewMsgFromDigi_Tracker");
 };
_sb.Initialize();
if (true) return "";
 };
// Gateable packets are shown locally too, but only while chatactivity._timer2 is disabled.
if (chatactivity._timer2.getEnabled()==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.CallSubNew(digi_tracker.processBA,chatactivity.getObject(),"NewMsgFromDigi_Tracker");
 };
String _fullpath = "";
String _path = "";
// The line is split at its first ':'. For example, "A>B,C:hi" gives the header "A>B,C" and the
// payload ":hi". A line with no ':' has no payload and is not gated.
if (_s.contains(":")) { 
_position = _s.indexOf(":");
_fullpath = _s.substring(0,_position);
_path = _s.substring(_position);
 }else {
_sb.Initialize();
if (true) return "";
 };
// Insert the qAR construct and this station's call before the payload
_s = _fullpath+",qAR,"+chatactivity._mycall+_path;
// aprsis receives the rewritten line through _s.
anywheresoftware.b4a.keywords.Common.CallSubNew(digi_tracker.processBA,aprsis.getObject(),"NewPacketFromDigi_Tracker");
_sb.Initialize();
// The notification shows this service's count next to aprsis._igated.
_notificationtext = BA.ObjectToString(_sb.Append("APRS packets heard: ").Append(BA.NumberToString(_packets)).Append(" igated: ").Append(BA.NumberToString(aprsis._igated)).Append(anywheresoftware.b4a.keywords.Common.CRLF));
_notification.SetInfo(digi_tracker.processBA,"APRS Messenger Android",_notificationtext,chatactivity.getObject());
// Id 1 matches the foreground notification, so this replaces its text instead of adding a new
// entry.
_notification.Notify(1);
_notification.setSound(anywheresoftware.b4a.keywords.Common.False);
_notification.setVibrate(anywheresoftware.b4a.keywords.Common.False);
_sb.Initialize();
 };
// Reached only after a read with no complete line or a fully handled packet; if no data follows
// within 150 ms, _timer3_tick clears the partial line.
_timer3.setEnabled(anywheresoftware.b4a.keywords.Common.True);
return "";
}
public static String _astreams_terminated() throws Exception{
// A terminated stream is handled exactly like a read error.
_astreams_error();
return "";
}
public static String _process_globals() throws Exception{
// Only constructs the objects; _service_start initializes them.
_astreams = new AsyncStreams();
_awake = new Phone.PhoneWakeState();
_timer3 = new Timer();
_s = "";
_mycall_1 = "";
_sb = new StringBuilderWrapper();
_position = 0;
_notification = new NotificationWrapper();
_packets = 0;
_notificationtext = "";
return "";
}
public static String _service_create() throws Exception{
return "";
}
public static String _service_destroy() throws Exception{
// Closes the stream, stops the timeout, releases the wake lock and removes notification 1.
_astreams.Close();
_timer3.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_awake.ReleasePartialLock();
_notification.Cancel(1);
return "";
}
public static String _service_start(anywheresoftware.b4a.objects.IntentWrapper _startingintent) throws Exception{
// A partial wake lock keeps the CPU running so serial data is still read with the screen off.
_awake.PartialLock(digi_tracker.processBA);
// The stream is wrapped only once; the "AStreams" prefix routes its events to the _astreams_ subs
// here.
if (_astreams.IsInitialized()==anywheresoftware.b4a.keywords.Common.False) { 
_astreams.Initialize(digi_tracker.processBA,main._serial1.getInputStream(),main._serial1.getOutputStream(),"AStreams");
 };
// The station's "CALL>" as saved with the settings
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"mycall_1.txt")) _mycall_1 = anywheresoftware.b4a.keywords.Common.File.ReadString(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"mycall_1.txt");
_sb.Initialize();
// Clears an incomplete line if no more data arrives in time
_timer3.Initialize(digi_tracker.processBA,"Timer3",150);
_timer3.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_notification.Initialize();
_notification.setIcon("icon");
_notification.setSound(anywheresoftware.b4a.keywords.Common.False);
_notification.setVibrate(anywheresoftware.b4a.keywords.Common.False);
_notification.setOnGoingEvent(anywheresoftware.b4a.keywords.Common.True);
_notification.SetInfo(digi_tracker.processBA,"APRS Messenger Android","APRS packets heard: 0",chatactivity.getObject());
// Starting in the foreground with notification id 1 ties the service to the notification that
// _astreams_newdata updates.
mostCurrent._service.StartForeground(1,_notification.getObject());
_notification.Notify(1);
// The count restarts at zero on every start request.
_packets = 0;
return "";
}
public static String _timer3_tick() throws Exception{
// Drops whatever partial line was buffered and disarms the timer until the next read re-arms it.
_sb.Initialize();
_timer3.setEnabled(anywheresoftware.b4a.keywords.Common.False);
return "";
}
}
