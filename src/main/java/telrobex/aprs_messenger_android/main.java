/*
 * Starts the app. It makes sure Bluetooth is on, lets the user either search for devices or wait
 * for an incoming connection, and connects the serial link serial1 to the chosen TNC. A search
 * fills two parallel lists, names and MAC addresses, from the Admin events. When the search ends,
 * the names are offered in a list, and the picked index selects the MAC to connect to. Serial1's
 * connected event then starts the digi_tracker service and the chat screen, or shows an error. The
 * file also holds initializeProcessGlobals, which the screens call once their layout is ready.
 */
package telrobex.aprs_messenger_android;

import android.app.Activity;
import android.os.Bundle;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.ButtonWrapper;
import anywheresoftware.b4a.objects.Serial;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The launcher: it connects the Bluetooth TNC (serial1) by a search or by listening, starts
 * digi_tracker on it, and opens chatactivity.
 */
public class main extends Activity {
	public static main mostCurrent;
	static boolean afterFirstLayout;
	static boolean isFirst = true;
    /**
     * Set on the first call to initializeProcessGlobals, so later calls from other screens return
     * at once.
     */
    private static boolean processGlobalsRun = false;
	BALayout layout;
	public static BA processBA;
    BA activityBA;
    ActivityWrapper _activity;
    public static WeakReference<Activity> previousOne;
/**
 * Static, so the one Bluetooth link and adapter live for the whole process rather than for one
 * instance of this screen.
 */
public static Serial _serial1 = null;
public static Serial.BluetoothAdmin _admin = null;
/**
 * Filled side by side: the entries at index i in _foundnames and _foundmacs describe the same
 * device.
 */
public static ArrayList<String> _foundnames = null;
public static ArrayList<String> _foundmacs = null;
public ButtonWrapper _btnstartapp = null;
public ButtonWrapper _btnallowconnection = null;
public ButtonWrapper _btnsearchfordevices = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first start builds the process BA. Later starts finish a paused previous instance so
        // that one main screen lives.
        if (isFirst) {
			processBA = new BA(this.getApplicationContext(), null, null, "telrobex.aprs_messenger_android", "telrobex.aprs_messenger_android.main");
			processBA.loadHtSubs(this.getClass());
	        BALayout.setDeviceScale(getApplicationContext().getResources().getDisplayMetrics().density);
		}
		else if (previousOne != null) {
			Activity p = previousOne.get();
			if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (main).");
				p.finish();
			}
		}
        mostCurrent = this;
        processBA.sharedProcessBA.activityBA = null;
		layout = new BALayout(this);
		setContentView(layout);
		afterFirstLayout = false;
        // Handlers wait for the first layout pass, polled every 5 ms, since the views have no size
        // before it.
        BA.handler.postDelayed(new WaitForLayout(), 5);
	}
	private static class WaitForLayout implements Runnable {
		public void run() {
			if (afterFirstLayout)
				return;
			if (mostCurrent == null)
				return;
			if (mostCurrent.layout.getWidth() == 0) {
				BA.handler.postDelayed(this, 5);
				return;
			}
			mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
			mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
			afterFirstLayout = true;
			mostCurrent.afterFirstLayout();
		}
	}
	private void afterFirstLayout() {
        if (this != mostCurrent)
			return;
		activityBA = new BA(this, layout, processBA, "telrobex.aprs_messenger_android", "telrobex.aprs_messenger_android.main");
        processBA.sharedProcessBA.activityBA = new WeakReference<BA>(activityBA);
        anywheresoftware.b4a.objects.ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        initializeProcessGlobals();
        initializeGlobals();
        BA.LogInfo("** Activity (main) Create, isFirst = " + isFirst + " **");
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		isFirst = false;
		if (this != mostCurrent)
			return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (main) Resume **");
        processBA.raiseEvent(null, "activity_resume");
	}
    public static Class<?> getObject() {
		return main.class;
	}
    @Override 
	public void onPause() {
		super.onPause();
        if (_activity == null)
            return;
		anywheresoftware.b4a.Msgbox.dismiss(true);
        BA.LogInfo("** Activity (main) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());
        processBA.setActivityPaused(true);
        mostCurrent = null;
        if (!activityBA.activity.isFinishing())
			previousOne = new WeakReference<Activity>(this);
        anywheresoftware.b4a.Msgbox.isDismissing = false;
	}
	@Override
	public void onDestroy() {
        super.onDestroy();
		previousOne = null;
	}
    @Override 
	public void onResume() {
		super.onResume();
        mostCurrent = this;
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        if (activityBA != null) { //will skip on first activity create
        	ResumeMessage rm = new ResumeMessage(mostCurrent);
        	BA.handler.post(rm);
        }
	}
    private static class ResumeMessage implements Runnable {
    	private final WeakReference<Activity> activity;
    	public ResumeMessage(Activity activity) {
    		this.activity = new WeakReference<Activity>(activity);
    	}
		public void run() {
			if (mostCurrent == null || mostCurrent != activity.get())
				return;
		    processBA.setActivityPaused(false);
	        BA.LogInfo("** Activity (main) Resume **");
		    processBA.raiseEvent(mostCurrent._activity, "activity_resume", (Object[])null);
		}
    }
	private static void initializeGlobals() {
		processBA.raiseEvent2(null, true, "globals", false, (Object[])null);
	}

/** Runs each module's Process_Globals once in the process; the services and activities call it on their first start. */
public static void initializeProcessGlobals() {
    if (processGlobalsRun)
        return;
    processGlobalsRun = true;
    // The modules run in this fixed order, main first. Checked exceptions from them are rethrown
    // unchecked because the callers do not declare them.
    try {
        main._process_globals();
        chatactivity._process_globals();
        aprsis._process_globals();
        digi_tracker._process_globals();
        gpsrx._process_globals();
        messaging._process_globals();
        calllist._process_globals();
        mapper._process_globals();
        configure._process_globals();
        flashlight._process_globals();
    } catch (Exception e) {
        throw new RuntimeException(e);
    }
}
public static String  _activity_create(boolean _firsttime) throws Exception{
// The link and adapter are process-wide, so they are initialised only on the first create. The
// prefixes 'Serial1' and 'Admin' name the events below, such as _serial1_connected and
// _admin_devicefound.
if (_firsttime) { 
_serial1.Initialize("Serial1");
_admin.Initialize(processBA,"Admin");
 };
mostCurrent._activity.LoadLayout("ama1",mostCurrent.activityBA);
return "";
}
public static String  _activity_pause(boolean _userclosed) throws Exception{
return "";
}
public static String  _activity_resume() throws Exception{
 // The TNC link needs Bluetooth on
if (_admin.IsEnabled()==anywheresoftware.b4a.keywords.Common.False) { 
// Enable only starts switching the adapter on. A false result means the request itself failed.
if (_admin.Enable()==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow("Error enabling Bluetooth adapter.",anywheresoftware.b4a.keywords.Common.True);
 }else {
anywheresoftware.b4a.keywords.Common.ToastMessageShow("Enabling Bluetooth adapter...",anywheresoftware.b4a.keywords.Common.False);
 };
 };
return "";
}
public static String  _admin_devicefound(String _name,String _macaddress) throws Exception{
// A device reported twice is added twice. Both entries hold the same MAC, so either choice
// connects to it.
_foundnames.add(_name);
_foundmacs.add(_macaddress);
return "";
}
public static String  _admin_discoveryfinished() throws Exception{
// An empty search shows a toast and offers no list.
if (_foundnames.size()==0) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow("No device found.",anywheresoftware.b4a.keywords.Common.True);
 }else {
anywheresoftware.b4a.keywords.Common.InputList(_foundnames,"Choose device to connect",mostCurrent.activityBA);
 };
return "";
}
public static String  _btnallowconnection_click() throws Exception{
// Listening waits for the TNC to open the connection. Its result arrives through the same
// _serial1_connected as an outgoing connect.
_serial1.Listen(processBA);
anywheresoftware.b4a.keywords.Common.ToastMessageShow("Waiting for the TNC to connect...",anywheresoftware.b4a.keywords.Common.False);
return "";
}
public static String  _btnsearchfordevices_click() throws Exception{
// Old results are cleared before each search, so list positions start fresh for the new one.
_foundnames.clear();
_foundmacs.clear();
if (_admin.StartDiscovery()==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow("Error starting discovery process.",anywheresoftware.b4a.keywords.Common.True);
 }else {
anywheresoftware.b4a.keywords.Common.ToastMessageShow("Searching for devices...",anywheresoftware.b4a.keywords.Common.False);
 };
return "";
}
public static String  _btnstartapp_click() throws Exception{
// Opens the chat screen directly, without a TNC link.
anywheresoftware.b4a.keywords.Common.StartActivity(mostCurrent.activityBA,chatactivity.getObject());
return "";
}
public static String  _globals() throws Exception{
mostCurrent._btnstartapp = new ButtonWrapper();
mostCurrent._btnallowconnection = new ButtonWrapper();
mostCurrent._btnsearchfordevices = new ButtonWrapper();
return "";
}
public static String  _inputlist_result(int _index) throws Exception{
// The index of the chosen name picks the MAC at the same position, which is why the two lists are
// filled together.
_serial1.Connect(processBA,_foundmacs.get(_index));
return "";
}
public static String  _process_globals() throws Exception{
_serial1 = new Serial();
_admin = new Serial.BluetoothAdmin();
_foundnames = new ArrayList<String>();
_foundmacs = new ArrayList<String>();
return "";
}
public static String  _serial1_connected(boolean _success) throws Exception{
// On success the service is started before the chat screen opens. A failure keeps the user on this
// screen with a message.
if (_success) { 
 // The TNC's packets go through digi_tracker to the chat screen and APRS-IS
anywheresoftware.b4a.keywords.Common.StartService(processBA,digi_tracker.getObject());
anywheresoftware.b4a.keywords.Common.StartActivity(mostCurrent.activityBA,chatactivity.getObject());
 }else {
anywheresoftware.b4a.keywords.Common.Msgbox("The Bluetooth TNC could not be connected.","Connection failed",mostCurrent.activityBA);
 };
return "";
}
}
