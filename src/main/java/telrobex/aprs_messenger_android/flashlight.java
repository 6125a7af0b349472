/*
 * Drives the camera torch while this screen is in front: activity_resume turns it on,
 * activity_pause turns it off, and the button toggles it. Each path goes through _settorch. It
 * asks the camera service for the first camera reporting a flash, switches that torch, and records
 * the state in the static _torch and in the button's colours and label. When no camera has a
 * flash, it shows a toast and leaves _torch unchanged. The lifecycle overrides follow the same
 * first-layout pattern as the other screens.
 */
package telrobex.aprs_messenger_android;

import android.app.Activity;
import android.os.Bundle;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.objects.ActivityWrapper;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import anywheresoftware.b4a.objects.ButtonWrapper;

import java.lang.ref.WeakReference;

/**
 * The flashlight: the camera's torch is on while this screen shows, and its button turns it off
 * and on.
 */
public class flashlight extends Activity {
	public static flashlight mostCurrent;
	static boolean afterFirstLayout;
	static boolean isFirst = true;
	BALayout layout;
	public static BA processBA;
    BA activityBA;
    ActivityWrapper _activity;
    public static WeakReference<Activity> previousOne;
public static boolean _torch = false;
public ButtonWrapper _btntorch = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the process BA only once. A later start finishes a still-paused earlier instance.
        if (isFirst) {
			processBA = new BA(this.getApplicationContext(), null, null, "telrobex.aprs_messenger_android", "telrobex.aprs_messenger_android.flashlight");
			processBA.loadHtSubs(this.getClass());
	        BALayout.setDeviceScale(getApplicationContext().getResources().getDisplayMetrics().density);
		}
		else if (previousOne != null) {
			Activity p = previousOne.get();
			if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (flashlight).");
				p.finish();
			}
		}
        mostCurrent = this;
        processBA.sharedProcessBA.activityBA = null;
		layout = new BALayout(this);
		setContentView(layout);
		afterFirstLayout = false;
        // The wait for a non-zero layout width comes before any handler. The first _settorch call,
        // from activity_resume, therefore comes after the layout has loaded the button.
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
		activityBA = new BA(this, layout, processBA, "telrobex.aprs_messenger_android", "telrobex.aprs_messenger_android.flashlight");
        processBA.sharedProcessBA.activityBA = new WeakReference<BA>(activityBA);
        anywheresoftware.b4a.objects.ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        main.initializeProcessGlobals();
        initializeGlobals();
        BA.LogInfo("** Activity (flashlight) Create, isFirst = " + isFirst + " **");
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		isFirst = false;
		if (this != mostCurrent)
			return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (flashlight) Resume **");
        processBA.raiseEvent(null, "activity_resume");
	}
    public static Class<?> getObject() {
		return flashlight.class;
	}
    @Override 
	public void onPause() {
		super.onPause();
        if (_activity == null)
            return;
		anywheresoftware.b4a.Msgbox.dismiss(true);
        BA.LogInfo("** Activity (flashlight) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());
        processBA.setActivityPaused(true);
        // mostCurrent is cleared only after activity_pause has run, so that handler can still turn
        // the torch off and update the button.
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
	        BA.LogInfo("** Activity (flashlight) Resume **");
		    processBA.raiseEvent(mostCurrent._activity, "activity_resume", (Object[])null);
		}
    }
	private static void initializeGlobals() {
		processBA.raiseEvent2(null, true, "globals", false, (Object[])null);
	}
public static String  _activity_create(boolean _firsttime) throws Exception{
mostCurrent._activity.LoadLayout("ama6",mostCurrent.activityBA);
return "";
}
public static String  _activity_pause(boolean _userclosed) throws Exception{
// Turning the torch off on pause keeps it from staying lit after the screen is left or closed.
_settorch(anywheresoftware.b4a.keywords.Common.False);
return "";
}
public static String  _activity_resume() throws Exception{
_settorch(anywheresoftware.b4a.keywords.Common.True);
return "";
}
public static String  _btntorch_click() throws Exception{
// Toggles from the recorded state. With no flash, _torch stays false, so every click tries to turn
// the torch on again.
_settorch(!_torch);
return "";
}
public static String  _globals() throws Exception{
mostCurrent._btntorch = new ButtonWrapper();
return "";
}
public static String  _process_globals() throws Exception{
// The torch state is kept per process and starts off.
_torch = false;
return "";
}
/** Switches the torch of the first camera that has a flash. */
public static String  _settorch(boolean _on) throws Exception{
CameraManager _cm = (CameraManager) BA.applicationContext.getSystemService(Context.CAMERA_SERVICE);
// Camera IDs are checked in the order the service lists them, and the loop stops at the first one
// with a flash.
for (String _id : _cm.getCameraIdList()) { 
// Boolean.TRUE.equals treats a missing (null) flash entry as no flash instead of failing on
// unboxing.
if (Boolean.TRUE.equals(_cm.getCameraCharacteristics(_id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) { 
_cm.setTorchMode(_id,_on);
// _torch is set only after setTorchMode returns. If that call throws, the recorded state and the
// button stay as they were.
_torch = _on;
if (_on) { 
// The label names what a click will do. A lit torch shows 'Torch off' on yellow; a dark torch
// shows 'Torch on' on grey.
mostCurrent._btntorch.setColor(anywheresoftware.b4a.keywords.Common.Colors.Yellow);
mostCurrent._btntorch.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.Black);
mostCurrent._btntorch.setText("Torch off");
 }else {
mostCurrent._btntorch.setColor(anywheresoftware.b4a.keywords.Common.Colors.DarkGray);
mostCurrent._btntorch.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.White);
mostCurrent._btntorch.setText("Torch on");
 };
if (true) return "";
 };
 };
// Reached only when no listed camera has a flash, including when the list is empty.
anywheresoftware.b4a.keywords.Common.ToastMessageShow("No flash on this device.",anywheresoftware.b4a.keywords.Common.True);
return "";
}
}
