/*
 * Lets the user enter the station callsign, passcode and beacon comment, and stores them as text
 * files in the app's internal folder. _activity_create fills each box from its file when that file
 * exists, so an earlier save is shown for editing. _btnsave_click normalises the callsign and
 * writes the three values. It also writes two derived files, an own-sender prefix and a ready-made
 * APRS-IS login line, then closes the screen. The lifecycle overrides work as in calllist:
 * handlers run only after the first layout, through the instance held in mostCurrent.
 */
package telrobex.aprs_messenger_android;

import android.app.Activity;
import android.os.Bundle;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.ButtonWrapper;
import anywheresoftware.b4a.objects.EditTextWrapper;

import java.lang.ref.WeakReference;

/**
 * The settings screen: callsign, APRS-IS passcode and beacon comment, saved in the files that
 * chatactivity reads.
 */
public class configure extends Activity {
	public static configure mostCurrent;
	static boolean afterFirstLayout;
	static boolean isFirst = true;
	BALayout layout;
	public static BA processBA;
    BA activityBA;
    ActivityWrapper _activity;
    public static WeakReference<Activity> previousOne;
public EditTextWrapper _txtcall = null;
public EditTextWrapper _txtpasscode = null;
public EditTextWrapper _txtcomment = null;
public ButtonWrapper _btnsave = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The process BA is built on the first start only. Later starts finish a paused instance
        // left in previousOne.
        if (isFirst) {
			processBA = new BA(this.getApplicationContext(), null, null, "telrobex.aprs_messenger_android", "telrobex.aprs_messenger_android.configure");
			processBA.loadHtSubs(this.getClass());
	        BALayout.setDeviceScale(getApplicationContext().getResources().getDisplayMetrics().density);
		}
		else if (previousOne != null) {
			Activity p = previousOne.get();
			if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (configure).");
				p.finish();
			}
		}
        mostCurrent = this;
        processBA.sharedProcessBA.activityBA = null;
		layout = new BALayout(this);
		setContentView(layout);
		afterFirstLayout = false;
        // Views are sized only after layout, so WaitForLayout retries every 5 ms before
        // afterFirstLayout builds the screen.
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
		activityBA = new BA(this, layout, processBA, "telrobex.aprs_messenger_android", "telrobex.aprs_messenger_android.configure");
        processBA.sharedProcessBA.activityBA = new WeakReference<BA>(activityBA);
        anywheresoftware.b4a.objects.ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        // Process globals run once per process, guarded in main, before this screen's globals and
        // create handler.
        main.initializeProcessGlobals();
        initializeGlobals();
        BA.LogInfo("** Activity (configure) Create, isFirst = " + isFirst + " **");
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		isFirst = false;
		if (this != mostCurrent)
			return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (configure) Resume **");
        processBA.raiseEvent(null, "activity_resume");
	}
    public static Class<?> getObject() {
		return configure.class;
	}
    @Override 
	public void onPause() {
		super.onPause();
        if (_activity == null)
            return;
		anywheresoftware.b4a.Msgbox.dismiss(true);
        BA.LogInfo("** Activity (configure) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());
        processBA.setActivityPaused(true);
        // mostCurrent is null while paused. previousOne keeps a paused, unfinished instance so
        // that a later onCreate can finish it.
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
	        BA.LogInfo("** Activity (configure) Resume **");
		    processBA.raiseEvent(mostCurrent._activity, "activity_resume", (Object[])null);
		}
    }
	private static void initializeGlobals() {
		processBA.raiseEvent2(null, true, "globals", false, (Object[])null);
	}
public static String  _activity_create(boolean _firsttime) throws Exception{
mostCurrent._activity.LoadLayout("ama7",mostCurrent.activityBA);
// A missing file leaves its box empty, as on a first run before any save.
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"mycall.txt")) { 
mostCurrent._txtcall.setText(anywheresoftware.b4a.keywords.Common.File.ReadString(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"mycall.txt"));
 };
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"passcode.txt")) { 
mostCurrent._txtpasscode.setText(anywheresoftware.b4a.keywords.Common.File.ReadString(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"passcode.txt"));
 };
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"comment.txt")) { 
mostCurrent._txtcomment.setText(anywheresoftware.b4a.keywords.Common.File.ReadString(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"comment.txt"));
 };
return "";
}
public static String  _activity_pause(boolean _userclosed) throws Exception{
return "";
}
public static String  _activity_resume() throws Exception{
return "";
}
public static String  _btnsave_click() throws Exception{
String _mycall = "";
String _passcode = "";
 // Normalise the callsign and strip characters reserved by APRS, as chatactivity does
_mycall = mostCurrent._txtcall.getText().toUpperCase().trim();
// Example: ' n0call-9:' becomes 'N0CALL-9'. The text is upper-cased, then trimmed, and then every
// ':', '|', '~' and '{' is removed wherever it occurs.
_mycall = _mycall.replace(":","").replace("|","").replace("~","").replace("{","");
// Only the passcode is trimmed here; the comment is saved exactly as typed.
_passcode = mostCurrent._txtpasscode.getText().trim();
anywheresoftware.b4a.keywords.Common.File.WriteString(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"mycall.txt",_mycall);
// mycall_1.txt holds the callsign followed by '>', the form a sender takes at the start of a
// packet line, for example 'N0CALL-9>'.
anywheresoftware.b4a.keywords.Common.File.WriteString(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"mycall_1.txt",_mycall+">");
anywheresoftware.b4a.keywords.Common.File.WriteString(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"passcode.txt",_passcode);
anywheresoftware.b4a.keywords.Common.File.WriteString(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"comment.txt",mostCurrent._txtcomment.getText());
// The login line joins callsign and passcode, for example 'user N0CALL-9 pass 12345 vers ...
// filter t/m m/80'. The filter part asks the APRS-IS server for message packets and for traffic
// within 80 km of the station.
anywheresoftware.b4a.keywords.Common.File.WriteString(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"login.txt","user "+_mycall+" pass "+_passcode+" vers APRS_Messenger_Android v24 filter t/m m/80");
// All files are written before Finish, so a screen opened next reads the new values.
mostCurrent._activity.Finish();
return "";
}
public static String  _globals() throws Exception{
mostCurrent._txtcall = new EditTextWrapper();
mostCurrent._txtpasscode = new EditTextWrapper();
mostCurrent._txtcomment = new EditTextWrapper();
mostCurrent._btnsave = new ButtonWrapper();
return "";
}
public static String  _process_globals() throws Exception{
return "";
}
}
