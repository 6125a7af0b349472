/*
 * Runs the messaging screen on the b4a runtime. Android lifecycle callbacks are raised as named
 * events such as activity_create and activity_resume, which the static methods with matching names
 * handle, reaching the views through the static mostCurrent instance. onCreate builds the
 * process-wide BA once, finishes an earlier instance left paused, and posts WaitForLayout.
 * WaitForLayout polls every 5 ms until the layout has a width, then afterFirstLayout builds the
 * activity BA, runs the globals and raises create and resume. Later resumes go through
 * ResumeMessage, and onPause clears mostCurrent, so the event methods need a current instance.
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
 * The messaging screen: it shows the last incoming message and its sender, sends an APRS message
 * with the next ack number through aprsis, and shows when it is acknowledged.
 */
public class messaging extends Activity {
	/**
	 * Set in onCreate and onResume and cleared in onPause; every static event method below
	 * dereferences it.
	 */
	public static messaging mostCurrent;
	/**
	 * Reset to false by each onCreate and set once the first layout pass is seen, so a
	 * still-queued WaitForLayout stops without running afterFirstLayout twice.
	 */
	static boolean afterFirstLayout;
	/**
	 * True until the first activity_create has been raised, so processBA is built only once per
	 * process and the create event learns whether this is the first time.
	 */
	static boolean isFirst = true;
	BALayout layout;
	public static BA processBA;
    BA activityBA;
    ActivityWrapper _activity;
    /**
     * An instance that was paused without finishing, so a later onCreate can finish it; cleared in
     * onDestroy.
     */
    public static WeakReference<Activity> previousOne;
public static String _message_out = "";
/**
 * Incremented before each send, so the first message carries 1; _ackreceived reports the current
 * value.
 */
public static int _ack_num = 0;
public EditTextWrapper _txttraffic = null;
public EditTextWrapper _txtmessage = null;
public EditTextWrapper _txtsendto = null;
public ButtonWrapper _btnsend = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFirst) {
			// Built on the application context, not the activity, so it outlives each instance.
			processBA = new BA(this.getApplicationContext(), null, null, "telrobex.aprs_messenger_android", "telrobex.aprs_messenger_android.messaging");
			processBA.loadHtSubs(this.getClass());
	        BALayout.setDeviceScale(getApplicationContext().getResources().getDisplayMetrics().density);
		}
		else if (previousOne != null) {
			// On a later create, an older instance that was paused but not finished is closed, so
			// only one messaging screen stays alive.
			Activity p = previousOne.get();
			if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (messaging).");
				p.finish();
			}
		}
        mostCurrent = this;
        // The old activity BA is dropped here and only replaced in afterFirstLayout.
        processBA.sharedProcessBA.activityBA = null;
		layout = new BALayout(this);
		setContentView(layout);
		afterFirstLayout = false;
        // Posted rather than run directly because the layout has no size until Android has
        // measured it.
        BA.handler.postDelayed(new WaitForLayout(), 5);
	}
	private static class WaitForLayout implements Runnable {
		public void run() {
			if (afterFirstLayout)
				return;
			if (mostCurrent == null)
				return;
			// A width of 0 means the layout has not been measured yet, so the check is queued
			// again 5 ms later.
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
        // A newer instance may have become current while this one waited for its layout.
        if (this != mostCurrent)
			return;
		activityBA = new BA(this, layout, processBA, "telrobex.aprs_messenger_android", "telrobex.aprs_messenger_android.messaging");
        processBA.sharedProcessBA.activityBA = new WeakReference<BA>(activityBA);
        anywheresoftware.b4a.objects.ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        main.initializeProcessGlobals();
        initializeGlobals();
        BA.LogInfo("** Activity (messaging) Create, isFirst = " + isFirst + " **");
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		isFirst = false;
		// activity_create can run code that changes mostCurrent; if it did, the resume event is
		// not raised for this instance.
		if (this != mostCurrent)
			return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (messaging) Resume **");
        processBA.raiseEvent(null, "activity_resume");
	}
    public static Class<?> getObject() {
		return messaging.class;
	}
    @Override 
	public void onPause() {
		super.onPause();
        // _activity is null when afterFirstLayout never ran, so there is no BA to raise the pause
        // event with.
        if (_activity == null)
            return;
		anywheresoftware.b4a.Msgbox.dismiss(true);
        BA.LogInfo("** Activity (messaging) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());
        processBA.setActivityPaused(true);
        mostCurrent = null;
        // Only an instance that is not finishing is remembered, so the next onCreate can finish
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
        	// The resume event is posted; ResumeMessage drops it if this instance is no longer
        	// current when it runs.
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
	        BA.LogInfo("** Activity (messaging) Resume **");
		    processBA.raiseEvent(mostCurrent._activity, "activity_resume", (Object[])null);
		}
    }
	private static void initializeGlobals() {
		processBA.raiseEvent2(null, true, "globals", false, (Object[])null);
	}
public static String  _ackreceived() throws Exception{
// Appends a line after the existing text, for example "Message 3 acknowledged" after the third
// send.
mostCurrent._txttraffic.setText(mostCurrent._txttraffic.getText()+anywheresoftware.b4a.keywords.Common.CRLF+"Message "+BA.NumberToString(_ack_num)+" acknowledged");
return "";
}
public static String  _activity_create(boolean _firsttime) throws Exception{
mostCurrent._activity.LoadLayout("ama3",mostCurrent.activityBA);
return "";
}
public static String  _activity_pause(boolean _userclosed) throws Exception{
return "";
}
public static String  _activity_resume() throws Exception{
// Each resume reloads the last incoming message and sender from the files.
_message_coming_in();
return "";
}
public static String  _btnsend_click() throws Exception{
String _tocall = "";
// For example " n0call" becomes "N0CALL" and is padded to "N0CALL   "; a call of nine or more
// characters is left as it is.
_tocall = mostCurrent._txtsendto.getText().trim().toUpperCase();
 // The addressee field of an APRS message is nine characters, padded with spaces
while (_tocall.length()<9) { 
_tocall = _tocall+" ";
 };
// The counter is raised before the line is built, so the new number is the one sent after "{".
_ack_num = _ack_num+1;
// With mycall AB1CD, addressee N0CALL, text "Hi" and ack 1 this gives "AB1CD>APSK21::N0CALL
// :Hi{1".
_message_out = chatactivity._mycall+">APSK21::"+_tocall+":"+mostCurrent._txtmessage.getText()+"{"+BA.NumberToString(_ack_num);
// aprsis is called first, then chatactivity, both on processBA.
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,aprsis.getObject(),"NewMessageFromMessaging");
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,chatactivity.getObject(),"NewMsgFromMess");
// The traffic box is replaced, not appended to, and the addressee field is kept for the next
// message.
mostCurrent._txttraffic.setText("Sent: "+_message_out);
mostCurrent._txtmessage.setText("");
return "";
}
public static String  _globals() throws Exception{
// Fresh wrappers are made each time the globals event is raised, before the layout is loaded in
// activity_create.
mostCurrent._txttraffic = new EditTextWrapper();
mostCurrent._txtmessage = new EditTextWrapper();
mostCurrent._txtsendto = new EditTextWrapper();
mostCurrent._btnsend = new ButtonWrapper();
return "";
}
public static String  _message_coming_in() throws Exception{
 // aprsis keeps the last message in messages.txt and its sender in hiscall.txt
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"hiscall.txt")) { 
mostCurrent._txtsendto.setText(anywheresoftware.b4a.keywords.Common.File.ReadString(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"hiscall.txt"));
 };
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"messages.txt")) { 
mostCurrent._txttraffic.setText(mostCurrent._txtsendto.getText()+": "+anywheresoftware.b4a.keywords.Common.File.ReadString(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"messages.txt"));
 };
return "";
}
public static String  _process_globals() throws Exception{
_message_out = "";
// Numbering starts again at 1 after this runs.
_ack_num = 0;
return "";
}
}
