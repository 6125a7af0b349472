/*
 * Keeps a read-only text box that lists sender callsigns, one per line, with no repeats.
 * _addtolist takes the current line from aprsis._aprsis_traffic, cuts the sender off at the first
 * '>', and appends it only when that exact line is not already in the box. The Activity overrides
 * run the screen's lifecycle. They build the BA objects, wait for the first layout, then raise
 * activity_create and activity_resume by name so that the underscore-named handlers below run.
 * mostCurrent tracks the live instance for those static handlers.
 */
package telrobex.aprs_messenger_android;

import android.app.Activity;
import android.os.Bundle;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.EditTextWrapper;

import java.lang.ref.WeakReference;

/**
 * The call list: the stations heard on APRS-IS, each sender once, as aprsis hands on its lines.
 */
public class calllist extends Activity {
	public static calllist mostCurrent;
	static boolean afterFirstLayout;
	static boolean isFirst = true;
	BALayout layout;
	public static BA processBA;
    BA activityBA;
    ActivityWrapper _activity;
    public static WeakReference<Activity> previousOne;
public EditTextWrapper _txtcalls = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On the first start in the process, the process-wide BA is built and its handlers are
        // loaded. On later starts, an instance still held in previousOne is finished so that only
        // one calllist screen lives.
        if (isFirst) {
			processBA = new BA(this.getApplicationContext(), null, null, "telrobex.aprs_messenger_android", "telrobex.aprs_messenger_android.calllist");
			processBA.loadHtSubs(this.getClass());
	        BALayout.setDeviceScale(getApplicationContext().getResources().getDisplayMetrics().density);
		}
		else if (previousOne != null) {
			Activity p = previousOne.get();
			if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (calllist).");
				p.finish();
			}
		}
        mostCurrent = this;
        processBA.sharedProcessBA.activityBA = null;
		layout = new BALayout(this);
		setContentView(layout);
		afterFirstLayout = false;
        // Views only have a size after the first layout pass. WaitForLayout therefore polls every
        // 5 ms until the width is non-zero, and only then are the screen's own views built.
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
			// Pins the layout to its measured size, then sets afterFirstLayout so that a poll
			// queued later does nothing.
			mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
			mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
			afterFirstLayout = true;
			mostCurrent.afterFirstLayout();
		}
	}
	private void afterFirstLayout() {
        // A newer instance may have replaced this one during the wait, so only the current one
        // builds its BA and raises events.
        if (this != mostCurrent)
			return;
		activityBA = new BA(this, layout, processBA, "telrobex.aprs_messenger_android", "telrobex.aprs_messenger_android.calllist");
        processBA.sharedProcessBA.activityBA = new WeakReference<BA>(activityBA);
        anywheresoftware.b4a.objects.ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        // Process globals of all modules run at most once per process, guarded in main, and they
        // run before the create handler so the static fields it reads exist.
        main.initializeProcessGlobals();
        initializeGlobals();
        BA.LogInfo("** Activity (calllist) Create, isFirst = " + isFirst + " **");
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		isFirst = false;
		// If mostCurrent changed while activity_create ran, the resume event is not raised for
		// this instance.
		if (this != mostCurrent)
			return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (calllist) Resume **");
        processBA.raiseEvent(null, "activity_resume");
	}
    public static Class<?> getObject() {
		return calllist.class;
	}
    @Override 
	public void onPause() {
		super.onPause();
        if (_activity == null)
            return;
		anywheresoftware.b4a.Msgbox.dismiss(true);
        BA.LogInfo("** Activity (calllist) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());
        processBA.setActivityPaused(true);
        // Static handlers reach views through mostCurrent, so it is cleared while paused. An
        // instance paused without finishing is kept in previousOne for the next onCreate to
        // finish.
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
			// The resume event is posted rather than raised at once. It is dropped if another
			// instance became current, or this one was paused, before it ran.
			if (mostCurrent == null || mostCurrent != activity.get())
				return;
		    processBA.setActivityPaused(false);
	        BA.LogInfo("** Activity (calllist) Resume **");
		    processBA.raiseEvent(mostCurrent._activity, "activity_resume", (Object[])null);
		}
    }
	private static void initializeGlobals() {
		processBA.raiseEvent2(null, true, "globals", false, (Object[])null);
	}
public static String  _activity_create(boolean _firsttime) throws Exception{
mostCurrent._activity.LoadLayout("ama4",mostCurrent.activityBA);
// INPUT_TYPE_NONE keeps the keyboard away, so the user cannot type into the list.
mostCurrent._txtcalls.setInputType(mostCurrent._txtcalls.INPUT_TYPE_NONE);
return "";
}
public static String  _activity_pause(boolean _userclosed) throws Exception{
return "";
}
public static String  _activity_resume() throws Exception{
return "";
}
public static String  _addtolist() throws Exception{
String _call = "";
_call = aprsis._aprsis_traffic;
 // Server lines start with # and have no sender
if (_call.contains(">")==anywheresoftware.b4a.keywords.Common.False) { 
if (true) return "";
 };
// Example: 'N0CALL-9>APRS,TCPIP*:...' gives 'N0CALL-9'.
_call = _call.substring(0,_call.indexOf(">"));
// The leading line break lets the first entry match, and the trailing one stops prefix matches.
// With 'N0CALL-9' already listed, 'N0CALL' is searched as a whole line, is not found, and is
// added.
if ((anywheresoftware.b4a.keywords.Common.CRLF+mostCurrent._txtcalls.getText()).contains(anywheresoftware.b4a.keywords.Common.CRLF+_call+anywheresoftware.b4a.keywords.Common.CRLF)==anywheresoftware.b4a.keywords.Common.False) { 
mostCurrent._txtcalls.setText(mostCurrent._txtcalls.getText()+_call+anywheresoftware.b4a.keywords.Common.CRLF);
 };
return "";
}
public static String  _globals() throws Exception{
mostCurrent._txtcalls = new EditTextWrapper();
return "";
}
public static String  _process_globals() throws Exception{
return "";
}
}
