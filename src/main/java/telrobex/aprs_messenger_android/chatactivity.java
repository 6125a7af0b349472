/*
 * Runs the main screen of an APRS client and keeps Android's lifecycle in step with handlers that
 * are called by event name through a shared BA dispatcher. onCreate waits for the first measured
 * layout. afterFirstLayout then builds the activity-level BA, runs the process and activity
 * globals, and raises activity_create followed by activity_resume; later resumes are posted
 * through ResumeMessage. The callsign, passcode, login line and comment are kept in text files in
 * the internal directory, read into static fields on create and resume, and written back when the
 * user edits them. Button handlers start or stop the aprsis, gpsrx and digi_tracker services and
 * open other screens, the _newmsgfrom methods append text held by other modules to the log box,
 * and two timers set the send button's colour and label.
 */
package telrobex.aprs_messenger_android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.ButtonWrapper;
import anywheresoftware.b4a.objects.EditTextWrapper;
import anywheresoftware.b4a.objects.Timer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class chatactivity extends Activity implements B4AActivity{
	/**
	 * Set in onCreate and onResume and cleared in onPause, so the static handlers below, which
	 * reach every view through mostCurrent, depend on the screen being in front.
	 */
	public static chatactivity mostCurrent;
	/**
	 * Reset by onCreate and set by WaitForLayout once the layout has a size, so afterFirstLayout
	 * runs once per new instance.
	 */
	static boolean afterFirstLayout;
	/**
	 * True until the first activity_create in this process has been raised; it decides whether
	 * processBA is built and is passed to activity_create as the first-time flag.
	 */
	static boolean isFirst = true;
    private static boolean processGlobalsRun = false;
	BALayout layout;
	/**
	 * Process-wide dispatcher built on the first onCreate; it outlives single instances, and every
	 * event in this class is raised through it.
	 */
	public static BA processBA;
    BA activityBA;
    ActivityWrapper _activity;
    ArrayList<B4AMenuItem> menuItems;
	public static final boolean fullScreen = false;
	public static final boolean includeTitle = true;
    /**
     * Weak link to an instance that was paused without finishing, so a later onCreate can finish
     * it and leave one live instance.
     */
    public static WeakReference<Activity> previousOne;
    /**
     * Null means not yet asked; the answer from subExists is then cached for the life of this
     * instance.
     */
    private Boolean onKeySubExist = null;
    private Boolean onKeyUpSubExist = null;
    /**
     * Wake state taken by the "Keep window open" menu item and released on every pause.
     */
    public static anywheresoftware.b4a.phone.Phone.PhoneWakeState _awake = null;
/**
 * Timer1 ends the 250 ms "Sending..." flash of the send button; Timer2 refreshes the igate button
 * state 2 s after it is armed.
 */
public static Timer _timer1 = null;
public static Timer _timer2 = null;
/**
 * Appended to the log on each resume.
 */
public static String _s = "";
public static String _mycall = "";
/**
 * The callsign followed by ">", built in _txtinput_enterpressed and saved to mycall_1.txt.
 */
public static String _mycall_1 = "";
public static String _passcode = "";
public static String _comment = "";
/**
 * APRS-IS login line built from callsign and passcode and saved to login.txt.
 */
public static String _login = "";
/**
 * Set from the aprsis service on resume; while it is true the edit field shows the compass heading
 * instead of the passcode.
 */
public static boolean _igate = false;
public static String _mag = "";
/**
 * Saved log text read from history.txt on resume and written by the digi_tracker and gpsrx message
 * handlers.
 */
public static String _history = "";
public anywheresoftware.b4a.keywords.Common __c = null;
/**
 * The view wrappers are created empty by _globals and then bound to views by LoadLayout("ama2") in
 * _activity_create.
 */
public EditTextWrapper _txtlog = null;
public EditTextWrapper _edittext1 = null;
public ButtonWrapper _btnsend = null;
public anywheresoftware.b4a.keywords.StringBuilderWrapper _sb = null;
public ButtonWrapper _button1 = null;
public ButtonWrapper _button2 = null;
public ButtonWrapper _btnbeacon = null;
public ButtonWrapper _btnmessaging = null;
public anywheresoftware.b4a.phone.Phone.PhoneSensors _compass = null;
public anywheresoftware.b4a.agraham.richstring.RichStringBuilder _rsb = null;
public telrobex.aprs_messenger_android.main _main = null;
public telrobex.aprs_messenger_android.digi_tracker _digi_tracker = null;
public telrobex.aprs_messenger_android.aprsis _aprsis = null;
public telrobex.aprs_messenger_android.gpsrx _gpsrx = null;
public telrobex.aprs_messenger_android.messaging _messaging = null;
public telrobex.aprs_messenger_android.mapper _mapper = null;
public telrobex.aprs_messenger_android.flashlight _flashlight = null;
public telrobex.aprs_messenger_android.calllist _calllist = null;
public telrobex.aprs_messenger_android.configure _configure = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
       
        super.onCreate(savedInstanceState);
        // The first creation in the process builds the shared BA and loads the handler subs; a
        // later creation finishes any older instance that was paused but not finished.
        if (isFirst) {
			processBA = new BA(this.getApplicationContext(), null, null, "telrobex.aprs_messenger_android", "telrobex.aprs_messenger_android.chatactivity");
			processBA.loadHtSubs(this.getClass());
	        float deviceScale = getApplicationContext().getResources().getDisplayMetrics().density;
	        BALayout.setDeviceScale(deviceScale);
            
		}
		else if (previousOne != null) {
			Activity p = previousOne.get();
			if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (chatactivity).");
				p.finish();
			}
		}
        mostCurrent = this;
        // The old activity-level BA link is dropped here and only set again in afterFirstLayout.
        processBA.sharedProcessBA.activityBA = null;
		layout = new BALayout(this);
		setContentView(layout);
		afterFirstLayout = false;
        // The layout has no size yet, so WaitForLayout polls it from the main handler every 5 ms.
        BA.handler.postDelayed(new WaitForLayout(), 5);

	}
	/**
	 * Stops if the layout was already handled or the instance was paused (mostCurrent null),
	 * reposts itself while the width is still 0, and otherwise pins the layout params to the
	 * measured size before calling afterFirstLayout.
	 */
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
	/**
	 * The order matters: the activity BA must exist before the globals and activity_create run,
	 * because those handlers reach the views through mostCurrent.activityBA.
	 */
	private void afterFirstLayout() {
        if (this != mostCurrent)
			return;
		activityBA = new BA(this, layout, processBA, "telrobex.aprs_messenger_android", "telrobex.aprs_messenger_android.chatactivity");
        
        processBA.sharedProcessBA.activityBA = new WeakReference<BA>(activityBA);
        // View ids restart from 0 for each newly built activity.
        anywheresoftware.b4a.objects.ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        // In shell mode the SHELL event is raised once per process and CREATE on every build,
        // passing the objects the shell needs, before the activity wrapper is reinitialised.
        if (BA.isShellModeRuntimeCheck(processBA)) {
			if (isFirst)
				processBA.raiseEvent2(null, true, "SHELL", false);
			processBA.raiseEvent2(null, true, "CREATE", true, "telrobex.aprs_messenger_android.chatactivity", processBA, activityBA, _activity, anywheresoftware.b4a.keywords.Common.Density, mostCurrent);
			_activity.reinitializeForShell(activityBA, "activity");
        }
        // Process globals go through main, then the "globals" event creates the empty view
        // wrappers that LoadLayout in activity_create fills.
        initializeProcessGlobals();		
        initializeGlobals();
        
        BA.LogInfo("** Activity (chatactivity) Create, isFirst = " + isFirst + " **");
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		// Cleared after activity_create so that handler sees the first-time flag as true only once
		// per process.
		isFirst = false;
		// If this instance stopped being current during activity_create, for example because a
		// pause set mostCurrent to null, the resume event is skipped.
		if (this != mostCurrent)
			return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (chatactivity) Resume **");
        processBA.raiseEvent(null, "activity_resume");
        // The menu is rebuilt so the items added in activity_create appear; the method is looked
        // up by reflection and used only on Honeycomb and later.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			try {
				android.app.Activity.class.getMethod("invalidateOptionsMenu").invoke(this,(Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			} 
        }
	}
	/**
	 * Items gathered here become real menu entries in onCreateOptionsMenu; activity_create adds
	 * six.
	 */
	@Override
	public void addMenuItem(B4AMenuItem item) {
		if (menuItems == null)
			menuItems = new ArrayList<B4AMenuItem>();
		menuItems.add(item);
	}
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
        super.onCreateOptionsMenu(menu);
		try {
            // The action-bar home button is enabled only when an activity_actionbarhomeclick
            // handler exists, and it is reached by reflection.
            if (processBA.subExists("activity_actionbarhomeclick")) {
                Class.forName("android.app.ActionBar").getMethod("setHomeButtonEnabled", boolean.class).invoke(
                    getClass().getMethod("getActionBar").invoke(this), true);
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With no collected items, returning false means no menu is shown.
		if (menuItems == null)
			return false;
		for (B4AMenuItem bmi : menuItems) {
			android.view.MenuItem mi = menu.add(bmi.title);
			if (bmi.drawable != null)
				mi.setIcon(bmi.drawable);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				try {
                    if (bmi.addToBar) {
				        // Asks for the item to be shown in the action bar when there is room.
				        android.view.MenuItem.class.getMethod("setShowAsAction", int.class).invoke(mi, android.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    }
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
			// A click raises "<event name>_click" in lower case, for example "CallList" becomes
			// calllist_click, which is handled by _calllist_click below.
			mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
		}
        
		return true;
	}
	@Override
	 public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // The home button raises its own event; every other item is handled by its click listener.
        if (item.getItemId() == android.R.id.home) {
            processBA.raiseEvent(null, "activity_actionbarhomeclick");
            return true;
        }
        else
            return super.onOptionsItemSelected(item); 
    }
    public void onWindowFocusChanged(boolean hasFocus) {
       super.onWindowFocusChanged(hasFocus);
       // The event is raised only when a handler for it exists.
       if (processBA.subExists("activity_windowfocuschanged"))
           processBA.raiseEvent2(null, true, "activity_windowfocuschanged", false, hasFocus);
    }
	private class B4AMenuItemsClickListener implements MenuItem.OnMenuItemClickListener {
		private final String eventName;
		public B4AMenuItemsClickListener(String eventName) {
			this.eventName = eventName;
		}
		public boolean onMenuItemClick(MenuItem item) {
			processBA.raiseEvent(item.getTitle(), eventName + "_click");
			return true;
		}
	}
    public static Class<?> getObject() {
		return chatactivity.class;
	}
    /**
     * runDirectly raises activity_keypress: a null or true result consumes the key, a false result
     * for Back finishes the activity, and any other key falls through to the default handling.
     */
    private class HandleKeyDelayed implements Runnable {
    	int keyCode;
    	public void run() {
    		runDirectly(keyCode);
    	}
		public boolean runDirectly(int keyCode) {
			Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keypress", false, keyCode);
			if (res == null || res == true) {
                return true;
            }
            else if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
				return true;
			}
            return false;
		}
    	
    }
    @Override
 	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (onKeySubExist == null) 
            onKeySubExist = processBA.subExists("activity_keypress");
        if (onKeySubExist) {
            // On Jelly Bean MR2 and later, Back is consumed at once and the keypress handler runs
            // later from the handler queue; every other key is handled directly.
            if (keyCode == KeyEvent.KEYCODE_BACK &&
                android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                HandleKeyDelayed hk = new HandleKeyDelayed();
                hk.keyCode = keyCode;
                BA.handler.post(hk);
                return true;
            }
            else {
                if (new HandleKeyDelayed().runDirectly(keyCode))
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
	}
    @Override 
	public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (onKeyUpSubExist == null) 
            onKeyUpSubExist = processBA.subExists("activity_keyup");
        if (onKeyUpSubExist) {
           Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keyup", false, keyCode);
			// As with keypress, a null or true result from the handler consumes the key-up.
			if (res == null || res == true)
                return true;
        }
		return super.onKeyUp(keyCode, event);
	}
	@Override
	public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
		// Stored so that a later getIntent returns the newest intent.
		this.setIntent(intent);
	}
    @Override 
	public void onPause() {
		super.onPause();
        // Before afterFirstLayout has run there is no wrapper and no pause event is raised.
        if (_activity == null)
            return;
		anywheresoftware.b4a.Msgbox.dismiss(true);
        BA.LogInfo("** Activity (chatactivity) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        // isFinishing is passed as the UserClosed flag that _activity_pause checks.
        processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());		
        processBA.setActivityPaused(true);
        mostCurrent = null;
        // Only an instance paused without finishing is remembered, so a newer onCreate can finish
        // it.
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
        	// Resume is posted so it runs after onResume returns; the first resume is raised by
        	// afterFirstLayout instead.
        	ResumeMessage rm = new ResumeMessage(mostCurrent);
        	BA.handler.post(rm);
        }
	}
    /**
     * Raises activity_resume only if the instance it was built for is still the current one when
     * the message runs.
     */
    private static class ResumeMessage implements Runnable {
    	private final WeakReference<Activity> activity;
    	public ResumeMessage(Activity activity) {
    		this.activity = new WeakReference<Activity>(activity);
    	}
		public void run() {
			if (mostCurrent == null || mostCurrent != activity.get())
				return;
		    processBA.setActivityPaused(false);
	        BA.LogInfo("** Activity (chatactivity) Resume **");
		    processBA.raiseEvent(mostCurrent._activity, "activity_resume", (Object[])null);
		}
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	    Intent data) {
		// Results from activities started here are handed to processBA to route.
		processBA.onActivityResult(requestCode, resultCode, data);
	}
	private static void initializeGlobals() {
		// The "globals" event reaches _globals, which creates fresh view wrappers for this
		// instance.
		processBA.raiseEvent2(null, true, "globals", false, (Object[])null);
	}

public static void initializeProcessGlobals() {
             try {
                // Process globals are set up through main by reflection; any failure is rethrown
                // unchecked, which stops the creation.
                Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
    }
public static String  _activity_create(boolean _firsttime) throws Exception{
// Binds the wrappers made by _globals to the views of the "ama2" layout.
mostCurrent._activity.LoadLayout("ama2",mostCurrent.activityBA);
// Replaces _compass with a new orientation sensor; it starts listening in _activity_resume.
_addsensor(mostCurrent._compass.TYPE_ORIENTATION,"ORIENTATION",anywheresoftware.b4a.keywords.Common.True);
mostCurrent._sb.Initialize();
mostCurrent._rsb.Initialize();
mostCurrent._edittext1.setColor(anywheresoftware.b4a.keywords.Common.Colors.DarkGray);
mostCurrent._txtlog.setColor(anywheresoftware.b4a.keywords.Common.Colors.Black);
mostCurrent._btnbeacon.setColor(anywheresoftware.b4a.keywords.Common.Colors.DarkGray);
mostCurrent._btnmessaging.setColor(anywheresoftware.b4a.keywords.Common.Colors.DarkGray);
mostCurrent._button2.setColor(anywheresoftware.b4a.keywords.Common.Colors.DarkGray);
mostCurrent._button1.setColor(anywheresoftware.b4a.keywords.Common.Colors.Red);
 // Load the saved settings, falling back to defaults when a file is missing
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"mycall.txt")==anywheresoftware.b4a.keywords.Common.False) { 
_mycall = "";
 };
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"mycall.txt")==anywheresoftware.b4a.keywords.Common.True) { 
_mycall = anywheresoftware.b4a.keywords.Common.File.ReadString(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"mycall.txt");
 };
mostCurrent._button2.setText("Configure");
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"passcode.txt")==anywheresoftware.b4a.keywords.Common.False) { 
_passcode = "";
 };
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"passcode.txt")==anywheresoftware.b4a.keywords.Common.True) { 
_passcode = anywheresoftware.b4a.keywords.Common.File.ReadString(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"passcode.txt");
 };
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"login.txt")==anywheresoftware.b4a.keywords.Common.False) { 
_login = "";
 };
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"login.txt")==anywheresoftware.b4a.keywords.Common.True) { 
_login = anywheresoftware.b4a.keywords.Common.File.ReadString(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"login.txt");
 };
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"comment.txt")==anywheresoftware.b4a.keywords.Common.False) { 
// Default comment text used when no comment.txt exists.
_comment = "APRS Messenger Android";
 };
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"comment.txt")==anywheresoftware.b4a.keywords.Common.True) { 
_comment = anywheresoftware.b4a.keywords.Common.File.ReadString(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"comment.txt");
 };
// Starts false; _activity_resume sets it from the aprsis service.
_igate = anywheresoftware.b4a.keywords.Common.False;
// Timer1 is created disabled; _buttonflash enables it.
_timer1.Initialize(processBA,"Timer1",250);
_timer1.setEnabled(anywheresoftware.b4a.keywords.Common.False);
// Timer2 is armed at once, so its first tick 2 s after create sets the send button from _igate.
_timer2.Initialize(processBA,"Timer2",2000);
_timer2.setEnabled(anywheresoftware.b4a.keywords.Common.True);
// Each event name maps to a handler below, for example "GPS_Info_Read" raises gps_info_read_click,
// handled by _gps_info_read_click.
mostCurrent._activity.AddMenuItem("Watch for local stations","CallList");
mostCurrent._activity.AddMenuItem("Keep window open","OpenWindow");
mostCurrent._activity.AddMenuItem("Open map (will update with GPS)","OpenMap");
mostCurrent._activity.AddMenuItem("GPS position information","GPS_Info_Read");
mostCurrent._activity.AddMenuItem("Hillside Radio website","CCW");
mostCurrent._activity.AddMenuItem("Flashlight","Flashlight");
// Beaconing is started as soon as the activity is created, unless it already runs (the screen was
// recreated); with no callsign or passcode saved this shows the settings prompt instead.
if (anywheresoftware.b4a.keywords.Common.IsPaused(mostCurrent.activityBA,gpsrx.getObject())==anywheresoftware.b4a.keywords.Common.True) { 
_btnbeacon_click();
 };
// Set after _btnbeacon_click, so the label is "Starting..." whatever that call did, until the
// activity_resume raised right after create replaces it.
mostCurrent._btnbeacon.setText("Starting...");
return "";
}
public static String  _activity_pause(boolean _userclosed) throws Exception{
// Timer1 is stopped and the GPS info file emptied only when the user closed the screen; the wake
// lock and compass are released on every pause.
if (_userclosed==anywheresoftware.b4a.keywords.Common.True) { 
_timer1.setEnabled(anywheresoftware.b4a.keywords.Common.False);
// An empty file makes _gps_info_read_click show its "No GPS information" fallback.
anywheresoftware.b4a.keywords.Common.File.WriteString(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"gpsinfo.txt","");
 };
_awake.ReleaseKeepAlive();
mostCurrent._compass.StopListening(processBA);
return "";
}
public static String  _activity_resume() throws Exception{
// The same files as in create are read again, so settings changed in the configure screen show up
// on return.
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"mycall.txt")==anywheresoftware.b4a.keywords.Common.False) { 
_mycall = "";
 };
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"mycall.txt")==anywheresoftware.b4a.keywords.Common.True) { 
_mycall = anywheresoftware.b4a.keywords.Common.File.ReadString(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"mycall.txt");
 };
mostCurrent._button2.setText("Configure");
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"passcode.txt")==anywheresoftware.b4a.keywords.Common.False) { 
_passcode = "";
 };
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"passcode.txt")==anywheresoftware.b4a.keywords.Common.True) { 
_passcode = anywheresoftware.b4a.keywords.Common.File.ReadString(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"passcode.txt");
 };
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"login.txt")==anywheresoftware.b4a.keywords.Common.False) { 
_login = "";
 };
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"login.txt")==anywheresoftware.b4a.keywords.Common.True) { 
_login = anywheresoftware.b4a.keywords.Common.File.ReadString(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"login.txt");
 };
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"comment.txt")==anywheresoftware.b4a.keywords.Common.False) { 
_comment = "APRS Messenger Android";
 };
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"comment.txt")==anywheresoftware.b4a.keywords.Common.True) { 
_comment = anywheresoftware.b4a.keywords.Common.File.ReadString(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"comment.txt");
 };
// Appends _s to the log; the log text is replaced by the history contents at the end of this
// method.
_logmessage("",_s);
mostCurrent._sb.Initialize();
 // Reflect the igate state of the running aprsis service
if (anywheresoftware.b4a.keywords.Common.IsPaused(mostCurrent.activityBA,aprsis.getObject())==anywheresoftware.b4a.keywords.Common.False && aprsis._igate==anywheresoftware.b4a.keywords.Common.True) { 
_igate = anywheresoftware.b4a.keywords.Common.True;
mostCurrent._btnsend.setColor(anywheresoftware.b4a.keywords.Common.Colors.DarkGray);
mostCurrent._btnsend.setText("Igating...");
mostCurrent._edittext1.setInputType(mostCurrent._edittext1.INPUT_TYPE_NONE);
mostCurrent._btnsend.setEnabled(anywheresoftware.b4a.keywords.Common.False);
 };
// This test is the exact opposite of the one above, so exactly one of the two blocks runs.
if (anywheresoftware.b4a.keywords.Common.IsPaused(mostCurrent.activityBA,aprsis.getObject())==anywheresoftware.b4a.keywords.Common.True || aprsis._igate==anywheresoftware.b4a.keywords.Common.False) { 
mostCurrent._btnsend.setColor(anywheresoftware.b4a.keywords.Common.Colors.DarkGray);
mostCurrent._btnsend.setText("Igate closed");
// While the igate is closed the field takes a numeric passcode and is prefilled with the saved
// one.
mostCurrent._edittext1.setInputType(mostCurrent._edittext1.INPUT_TYPE_NUMBERS);
mostCurrent._edittext1.setText(_passcode);
mostCurrent._btnsend.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 };
if (anywheresoftware.b4a.keywords.Common.IsPaused(mostCurrent.activityBA,gpsrx.getObject())==anywheresoftware.b4a.keywords.Common.True) { 
mostCurrent._btnbeacon.setText("Start Beaconing");
 }else {
mostCurrent._btnbeacon.setText("Beaconing...");
 };
// Restarted on each resume because _activity_pause stops it; readings arrive in
// _orientation_sensorchanged.
mostCurrent._compass.StartListening(processBA,"Orientation");
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"history.txt")==anywheresoftware.b4a.keywords.Common.False) { 
_history = "";
 };
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"history.txt")==anywheresoftware.b4a.keywords.Common.True) { 
_history = anywheresoftware.b4a.keywords.Common.File.ReadString(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"history.txt");
 };
// The log is shown in yellow; messages added by _logmessage are coloured white.
mostCurrent._txtlog.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.Yellow);
mostCurrent._txtlog.setText(_history);
return "";
}
/**
 * Builds a _sensordata record from the name and flag, and replaces _compass with a new
 * PhoneSensors of the given sensor type.
 */
public static _sensordata  _addsensor(int _stype,String _sname,boolean _threevalues) throws Exception{
_sensordata _sensor = null;
_sensor = new _sensordata();
_sensor.Initialize();
_sensor.Name /*String*/  = _sname;
_sensor.ThreeValues /*boolean*/  = _threevalues;
mostCurrent._compass = new anywheresoftware.b4a.phone.Phone.PhoneSensors();
mostCurrent._compass.Initialize2(_stype,3);
return null;
}
public static String  _btnbeacon_click() throws Exception{
// Both callsign and passcode must be set; if either is empty, only the settings prompt is shown.
if ((_passcode).equals("") || (_mycall).equals("")) { 
anywheresoftware.b4a.keywords.Common.Msgbox("Click Configure to enter valid amateur radio callsign and APRS-IS passcode","Invalid settings",mostCurrent.activityBA);
 }else {
// The aprsis service is started if it is not running, before the beacon service is toggled.
if (anywheresoftware.b4a.keywords.Common.IsPaused(mostCurrent.activityBA,aprsis.getObject())==anywheresoftware.b4a.keywords.Common.True) { 
anywheresoftware.b4a.keywords.Common.StartService(mostCurrent.activityBA,aprsis.getObject());
 };
 // Toggles the GPS beacon service
if (anywheresoftware.b4a.keywords.Common.IsPaused(mostCurrent.activityBA,gpsrx.getObject())==anywheresoftware.b4a.keywords.Common.True) { 
anywheresoftware.b4a.keywords.Common.StartService(mostCurrent.activityBA,gpsrx.getObject());
mostCurrent._btnbeacon.setText("Beaconing...");
 }else {
anywheresoftware.b4a.keywords.Common.StopService(mostCurrent.activityBA,gpsrx.getObject());
mostCurrent._btnbeacon.setText("Start beaconing");
 };
 };
return "";
}
public static String  _btnmessaging_click() throws Exception{
// Needs the same settings as beaconing, and makes sure aprsis runs before the messaging screen
// opens.
if ((_passcode).equals("") || (_mycall).equals("")) { 
anywheresoftware.b4a.keywords.Common.Msgbox("Click Configure to enter valid amateur radio callsign and APRS-IS passcode","Invalid settings",mostCurrent.activityBA);
 }else {
if (anywheresoftware.b4a.keywords.Common.IsPaused(mostCurrent.activityBA,aprsis.getObject())==anywheresoftware.b4a.keywords.Common.True) { 
anywheresoftware.b4a.keywords.Common.StartService(mostCurrent.activityBA,aprsis.getObject());
 };
anywheresoftware.b4a.keywords.Common.StartActivity(mostCurrent.activityBA,messaging.getObject());
 };
return "";
}
public static String  _btnsend_click() throws Exception{
// If aprsis is already running, the only effect is that the send button is disabled.
if ((_passcode).equals("") || (_mycall).equals("")) { 
anywheresoftware.b4a.keywords.Common.Msgbox("Click Configure to enter valid amateur radio callsign and APRS-IS passcode","Invalid settings",mostCurrent.activityBA);
 }else {
mostCurrent._btnsend.setEnabled(anywheresoftware.b4a.keywords.Common.False);
if (anywheresoftware.b4a.keywords.Common.IsPaused(mostCurrent.activityBA,aprsis.getObject())==anywheresoftware.b4a.keywords.Common.True) { 
anywheresoftware.b4a.keywords.Common.StartService(mostCurrent.activityBA,aprsis.getObject());
 };
 };
return "";
}
public static String  _button1_click() throws Exception{
mostCurrent._sb.Initialize();
// The login line has the form "user N0CALL pass 12345 vers APRS_Messenger_Android v24 filter t/m
// m/80" for callsign N0CALL and passcode 12345; the builder is reset before and after so no
// earlier text is mixed in.
_login = BA.ObjectToString(mostCurrent._sb.Append("user ").Append(_mycall).Append(" pass ").Append(_passcode).Append(" vers APRS_Messenger_Android v24 filter t/m m/80"));
mostCurrent._sb.Initialize();
// Settings are saved before the services are stopped, so they are available on the next start.
anywheresoftware.b4a.keywords.Common.File.WriteString(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"mycall.txt",_mycall);
anywheresoftware.b4a.keywords.Common.File.WriteString(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"mycall_1.txt",_mycall_1);
anywheresoftware.b4a.keywords.Common.File.WriteString(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"login.txt",_login);
mostCurrent._btnsend.setText("Igate closed");
mostCurrent._btnbeacon.setText("Beacon stopped");
_logmessage("","SERVICES STOPPED, CLOSE WINDOW NOW...");
 // Stop all timers and background services
_timer1.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_timer2.setEnabled(anywheresoftware.b4a.keywords.Common.False);
anywheresoftware.b4a.keywords.Common.StopService(mostCurrent.activityBA,digi_tracker.getObject());
anywheresoftware.b4a.keywords.Common.StopService(mostCurrent.activityBA,aprsis.getObject());
anywheresoftware.b4a.keywords.Common.StopService(mostCurrent.activityBA,gpsrx.getObject());
main._serial1.Disconnect();
main._admin.Disable();
return "";
}
public static String  _button2_click() throws Exception{
// Opens the settings screen; _activity_resume rereads the files when the user returns.
anywheresoftware.b4a.keywords.Common.StartActivity(mostCurrent.activityBA,configure.getObject());
return "";
}
public static String  _buttonflash() throws Exception{
// A flash starts only when Timer1 is idle, so repeated calls within 250 ms do not lengthen it;
// _timer1_tick then restores the label.
if (_timer1.getEnabled()==anywheresoftware.b4a.keywords.Common.False) { 
mostCurrent._btnsend.setColor(anywheresoftware.b4a.keywords.Common.Colors.Green);
mostCurrent._btnsend.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.Black);
mostCurrent._btnsend.setText("Sending...");
_timer1.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 };
return "";
}
public static String  _calllist_click() throws Exception{
anywheresoftware.b4a.keywords.Common.StartActivity(mostCurrent.activityBA,calllist.getObject());
return "";
}
public static String  _ccw_click() throws Exception{
anywheresoftware.b4a.phone.Phone.PhoneIntents _i = null;
// Opens the web page in the browser through a view intent.
_i = new anywheresoftware.b4a.phone.Phone.PhoneIntents();
anywheresoftware.b4a.keywords.Common.StartActivity(mostCurrent.activityBA,_i.OpenBrowser("http://www.hillsideradio.example"));
return "";
}
/**
 * While the igate is closed, edittext1 holds the passcode: Enter trims it, rebuilds the login line
 * with the current callsign and saves both files.
 */
public static String  _edittext1_enterpressed() throws Exception{
mostCurrent._sb = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
_passcode = mostCurrent._edittext1.getText();
_passcode = _passcode.trim();
mostCurrent._sb.Initialize();
_login = BA.ObjectToString(mostCurrent._sb.Append("user ").Append(_mycall).Append(" pass ").Append(_passcode).Append(" vers APRS_Messenger_Android v24 filter t/m m/80"));
mostCurrent._sb.Initialize();
anywheresoftware.b4a.keywords.Common.File.WriteString(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"passcode.txt",_passcode);
anywheresoftware.b4a.keywords.Common.File.WriteString(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"login.txt",_login);
return "";
}
public static String  _ender() throws Exception{
mostCurrent._activity.Finish();
return "";
}
public static String  _flashlight_click() throws Exception{
anywheresoftware.b4a.keywords.Common.StartActivity(mostCurrent.activityBA,flashlight.getObject());
return "";
}
/**
 * Runs through the "globals" event before each activity_create, so each new instance starts with
 * new, unbound wrappers.
 */
public static String  _globals() throws Exception{
mostCurrent._txtlog = new EditTextWrapper();
mostCurrent._edittext1 = new EditTextWrapper();
mostCurrent._btnsend = new ButtonWrapper();
mostCurrent._sb = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
mostCurrent._button1 = new ButtonWrapper();
mostCurrent._button2 = new ButtonWrapper();
mostCurrent._btnbeacon = new ButtonWrapper();
mostCurrent._btnmessaging = new ButtonWrapper();
mostCurrent._compass = new anywheresoftware.b4a.phone.Phone.PhoneSensors();
mostCurrent._rsb = new anywheresoftware.b4a.agraham.richstring.RichStringBuilder();
return "";
}
public static String  _gps_info() throws Exception{
// Copies gpsrx's _ngr text into gpsinfo.txt, which _gps_info_read_click shows.
anywheresoftware.b4a.keywords.Common.File.WriteString(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"gpsinfo.txt",gpsrx._ngr);
return "";
}
public static String  _gps_info_read_click() throws Exception{
String _gi = "";
_gi = "";
// There are three outcomes: no file gives the first text, an empty file (left by a user-closed
// pause) gives the second, and otherwise the file contents are shown.
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"gpsinfo.txt")==anywheresoftware.b4a.keywords.Common.False) { 
_gi = "No GPS data until first APRS beacon sent";
 };
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"gpsinfo.txt")==anywheresoftware.b4a.keywords.Common.True) { 
_gi = anywheresoftware.b4a.keywords.Common.File.ReadString(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"gpsinfo.txt");
 };
if ((_gi).equals("")) { 
_gi = "No GPS information until first APRS beacon sent";};
anywheresoftware.b4a.keywords.Common.Msgbox(_gi,"GPS position information",mostCurrent.activityBA);
return "";
}
public static String  _logmessage(String _prefix,String _msgtxt) throws Exception{
anywheresoftware.b4a.agraham.richstring.RichStringBuilder.RichString _rs = null;
_rs = new anywheresoftware.b4a.agraham.richstring.RichStringBuilder.RichString();
 // The message between the {TxtColor} markers is shown in white
_rs.Initialize(mostCurrent._txtlog.getText()+_prefix+"{TxtColor}"+_msgtxt+"{TxtColor}"+anywheresoftware.b4a.keywords.Common.CRLF);
_rs.Color2(anywheresoftware.b4a.keywords.Common.Colors.rgb(255,255,255),"{TxtColor}");
mostCurrent._txtlog.setText(_rs.getObject());
 // Move cursor to the end of text box
mostCurrent._txtlog.setSelectionStart(mostCurrent._txtlog.getText().length());
return "";
}
public static String  _newmsgfromaprsis() throws Exception{
// Only shown, not saved to history.txt, unlike the digi_tracker and gpsrx messages.
_logmessage("",aprsis._text);
return "";
}
public static String  _newmsgfromdigi_tracker() throws Exception{
_logmessage("",digi_tracker._s);
// The whole log is saved so _activity_resume can restore it after the screen is rebuilt.
anywheresoftware.b4a.keywords.Common.File.WriteString(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"history.txt",mostCurrent._txtlog.getText());
return "";
}
public static String  _newmsgfromgps1() throws Exception{
_logmessage("",gpsrx._s);
anywheresoftware.b4a.keywords.Common.File.WriteString(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"history.txt",mostCurrent._txtlog.getText());
return "";
}
public static String  _newmsgfrommess() throws Exception{
_logmessage("",messaging._message_out);
return "";
}
public static String  _openmap_click() throws Exception{
anywheresoftware.b4a.keywords.Common.StartActivity(mostCurrent.activityBA,mapper.getObject());
return "";
}
public static String  _openwindow_click() throws Exception{
// The lock taken here is released by ReleaseKeepAlive in _activity_pause.
_awake.KeepAlive(processBA,anywheresoftware.b4a.keywords.Common.True);
return "";
}
public static String  _orientation_sensorchanged(float[] _values) throws Exception{
// While the igate is closed the field takes the passcode, so the heading is shown only while igating
if (_igate==anywheresoftware.b4a.keywords.Common.False) { 
if (true) return "";
 };
 // Whole-degree heading followed by its compass point
_mag = BA.NumberToString(_values[0]);
if (_mag.contains(".")) { 
_mag = _mag.substring(0,_mag.indexOf("."));
 };
// The ranges split the circle into eight 45° sectors centred on the compass points, with north
// made of one range at each end.
if (_values[0]>0.0 && _values[0]<22.5) { 
mostCurrent._edittext1.setText(_mag+"° N");
 };
if (_values[0]>22.5 && _values[0]<67.5) { 
mostCurrent._edittext1.setText(_mag+"° NE");
 };
if (_values[0]>67.5 && _values[0]<112.5) { 
mostCurrent._edittext1.setText(_mag+"° E");
 };
if (_values[0]>112.5 && _values[0]<157.5) { 
mostCurrent._edittext1.setText(_mag+"° SE");
 };
if (_values[0]>157.5 && _values[0]<202.5) { 
mostCurrent._edittext1.setText(_mag+"° S");
 };
if (_values[0]>202.5 && _values[0]<247.5) { 
mostCurrent._edittext1.setText(_mag+"° SW");
 };
if (_values[0]>247.5 && _values[0]<292.5) { 
mostCurrent._edittext1.setText(_mag+"° W");
 };
if (_values[0]>292.5 && _values[0]<337.5) { 
mostCurrent._edittext1.setText(_mag+"° NW");
 };
if (_values[0]>337.5 && _values[0]<360) { 
mostCurrent._edittext1.setText(_mag+"° N");
 };
return "";
}
public static String  _process_globals() throws Exception{
// Resets the static state shared by all instances of this screen.
_awake = new anywheresoftware.b4a.phone.Phone.PhoneWakeState();
_timer1 = new Timer();
_timer2 = new Timer();
_s = "";
_mycall = "";
_mycall_1 = "";
_passcode = "";
_comment = "";
_login = "";
_igate = anywheresoftware.b4a.keywords.Common.False;
_mag = "";
_history = "";
return "";
}
public static String  _timer1_tick() throws Exception{
// Timer1 is one-shot: it restores the send button's normal look and then disables itself.
mostCurrent._btnsend.setColor(anywheresoftware.b4a.keywords.Common.Colors.DarkGray);
mostCurrent._btnsend.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.White);
mostCurrent._btnsend.setText("Igating...");
_timer1.setEnabled(anywheresoftware.b4a.keywords.Common.False);
return "";
}
public static String  _timer2_tick() throws Exception{
// Timer2 is one-shot as well; _yellowflash arms it again.
_timer2.setEnabled(anywheresoftware.b4a.keywords.Common.False);
if (_igate==anywheresoftware.b4a.keywords.Common.True) { 
mostCurrent._btnsend.setColor(anywheresoftware.b4a.keywords.Common.Colors.DarkGray);
mostCurrent._btnsend.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.White);
mostCurrent._btnsend.setText("Igating...");
mostCurrent._edittext1.setInputType(mostCurrent._edittext1.INPUT_TYPE_NONE);
mostCurrent._btnsend.setEnabled(anywheresoftware.b4a.keywords.Common.False);
 }else 
{
if (_igate==anywheresoftware.b4a.keywords.Common.False) { 
mostCurrent._btnsend.setColor(anywheresoftware.b4a.keywords.Common.Colors.DarkGray);
mostCurrent._btnsend.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.White);
mostCurrent._btnsend.setText("Start Igate");
mostCurrent._edittext1.setInputType(mostCurrent._edittext1.INPUT_TYPE_NUMBERS);
mostCurrent._btnsend.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 }else {
if (gpsrx._gps1.getGPSEnabled()==anywheresoftware.b4a.keywords.Common.False) { 
mostCurrent._btnbeacon.setText("Start beaconing");
 }else {
mostCurrent._btnbeacon.setText("Beaconing...");
 };
_timer2.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 }};
return "";
}
public static String  _txtinput_enterpressed() throws Exception{
mostCurrent._sb = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
 // Normalise the callsign and strip characters reserved by APRS
_mycall = _mycall.toUpperCase();
_mycall = _mycall.trim();
_mycall = _mycall.replace(":","");
_mycall = _mycall.replace("|","");
_mycall = _mycall.replace("~","");
_mycall = _mycall.replace("{","");
mostCurrent._sb.Initialize();
_mycall_1 = _mycall;
_mycall_1 = BA.ObjectToString(mostCurrent._sb.Append(_mycall_1).Append(">"));
mostCurrent._sb.Initialize();
// The login line is rebuilt with the new callsign and the current passcode, and all three files
// are saved together.
_login = BA.ObjectToString(mostCurrent._sb.Append("user ").Append(_mycall).Append(" pass ").Append(_passcode).Append(" vers APRS_Messenger_Android v24 filter t/m m/80"));
mostCurrent._sb.Initialize();
anywheresoftware.b4a.keywords.Common.File.WriteString(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"mycall.txt",_mycall);
anywheresoftware.b4a.keywords.Common.File.WriteString(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"mycall_1.txt",_mycall_1);
anywheresoftware.b4a.keywords.Common.File.WriteString(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"login.txt",_login);
return "";
}
public static String  _txtlog_textchanged(String _old,String _new) throws Exception{
String _allhistory = "";
_allhistory = mostCurrent._txtlog.getText();
 // Keep the log from growing without bound
if (_allhistory.length()>5000) { 
mostCurrent._txtlog.setText(_allhistory.substring(90));
 };
return "";
}
public static String  _yellowflash() throws Exception{
// Shows a yellow "Connecting..." state and arms Timer2, whose tick 2 s later redraws the button
// from _igate.
_timer2.setEnabled(anywheresoftware.b4a.keywords.Common.True);
mostCurrent._btnsend.setText("Connecting...");
mostCurrent._btnsend.setColor(anywheresoftware.b4a.keywords.Common.Colors.Yellow);
mostCurrent._btnsend.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.Black);
return "";
}
/**
 * Small record of a sensor's name and whether it has three values; Initialize sets the defaults
 * and toString formats it through BA.TypeToString.
 */
public static class _sensordata{
public boolean IsInitialized;
public String Name;
public boolean ThreeValues;
public void Initialize() {
IsInitialized = true;
Name = "";
ThreeValues = false;
}
@Override
		public String toString() {
			return BA.TypeToString(this, false);
		}}
}
