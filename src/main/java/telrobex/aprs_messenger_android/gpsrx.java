package telrobex.aprs_messenger_android;

import android.content.Context;
import android.content.Intent;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.streams.File;

/**
 * A background service that turns GPS fixes into position beacons. It hands them to chatactivity,
 * aprsis and mapper through CallSubNew.
 */
public class gpsrx extends  android.app.Service{
	/**
	 * Forwards a broadcast to the service. The original intent is wrapped as the
	 * "b4a_internal_intent" extra, and handleStart unwraps it so Service_Start sees the broadcast
	 * itself.
	 */
	public static class gpsrx_BR extends android.content.BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver always starts the service, even when the incoming intent is null.
			Intent in = new Intent(context, gpsrx.class);
			if (intent != null)
				in.putExtra("b4a_internal_intent", intent);
			context.startService(in);
		}

	}
    /**
     * Points to the live service instance. The GPS handler reaches other modules' fields through
     * it, such as chatactivity.comment and mycall.
     */
    static gpsrx mostCurrent;
	public static BA processBA;
    private ServiceHelper _service;
     public static Class<?> getObject() {
		return gpsrx.class;
	}
	@Override
	public void onCreate() {
        mostCurrent = this;
        // processBA is static, so this setup runs only once per process. Later service instances
        // reuse it and only refresh the service reference.
        if (processBA == null) {
		    processBA = new BA(this, null, null, "telrobex.aprs_messenger_android", "telrobex.aprs_messenger_android.gpsrx");
            try {
				// Process globals are initialised by reflection through the package's main class.
				// Any failure is rethrown unchecked, so the service never runs with globals left
				// uninitialised.
				Class<?> jo = Class.forName(BA.applicationContext.getPackageName() + ".main");
				jo.getMethod("initializeProcessGlobals").invoke(null, (Object[]) null);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
            // Registers this class's subs by name. handleStart looks up "service_start" in this
            // table.
            processBA.loadHtSubs(this.getClass());
            ServiceHelper.init();
        }
        // A new helper is made for each service instance, even when processBA already exists.
        _service = new ServiceHelper(this);
        processBA.service = this;
        processBA.setActivityPaused(false);
        // In shell mode the CREATE event is raised first, with the helper attached.
        if (BA.isShellModeRuntimeCheck(processBA)) {
			processBA.raiseEvent2(null, true, "CREATE", true, "telrobex.aprs_messenger_android.gpsrx", processBA, _service);
		}
        BA.LogInfo("** Service (gpsrx) Create **");
		processBA.raiseEvent(null, "service_create");
	}
    @Override
	public void onStart(android.content.Intent intent, int startId) {
		handleStart(intent);
    }

   /**
    * Both start entry points go through handleStart, so older platform callers behave the same as
    * newer ones.
    */
   @Override
	public int onStartCommand(final android.content.Intent intent, int flags, int startId) {
		handleStart(intent);
		// The system does not recreate the service after killing it; it runs again only on an
		// explicit start.
		return android.app.Service.START_NOT_STICKY;
	}

    private void handleStart(android.content.Intent intent) {
    	BA.LogInfo("** Service (gpsrx) Start **");
    	// If no service_start sub exists, the start request is only logged.
    	java.lang.reflect.Method startEvent = processBA.htSubs.get("service_start");
    	if (startEvent != null) {
    		// The intent is passed only when the sub declares a parameter. A null intent gives an
    		// empty wrapper.
    		if (startEvent.getParameterTypes().length > 0) {
    			anywheresoftware.b4a.objects.IntentWrapper iw = new anywheresoftware.b4a.objects.IntentWrapper();
    			if (intent != null) {
    				// A forwarded broadcast is unwrapped so the sub sees the original intent
    				// rather than the forwarding one.
    				if (intent.hasExtra("b4a_internal_intent"))
    					iw.setObject(intent.getParcelableExtra("b4a_internal_intent"));
    				else
    					iw.setObject(intent);
				  }
    			processBA.raiseEvent(null, "service_start", iw);
    		} else {
    			processBA.raiseEvent(null, "service_start");
    		}
    	}
    }
	
	@Override
	public android.os.IBinder onBind(android.content.Intent intent) {
		// Binding is not supported; the service is used only through start requests.
		return null;
	}
	@Override
	public void onDestroy() {
        BA.LogInfo("** Service (gpsrx) Destroy **");
		// Service_Destroy runs before the references are cleared, so it can still use mostCurrent
		// and processBA.
		processBA.raiseEvent(null, "service_destroy");
        processBA.service = null;
		// Once this is null, any code that reads chatactivity fields through mostCurrent must not
		// run.
		mostCurrent = null;
		processBA.setActivityPaused(true);
	}

/**
 * All of the static fields below are shared process-wide and keep their values between service
 * instances.
 */
public anywheresoftware.b4a.keywords.Common __c = null;
/**
 * Set once a beacon has been built. Service_Destroy uses it to decide whether to save the
 * position.
 */
public static boolean _flag = false;
public static anywheresoftware.b4a.gps.GPS _gps1 = null;
public static String _s = "";
public static String _mycall = "";
public static String _n_s = "";
public static String _e_w = "";
public static String _temp = "";
public static float _number = 0f;
public static String _alt = "";
/**
 * Speed times 3.6 with the fraction dropped, for example 10 m/s gives "36".
 */
public static String _km_hr = "";
/**
 * Speed times 2.23693629 with the fraction dropped, for example 10 m/s gives "22".
 */
public static String _mph = "";
public static String _mps = "";
public static String _lon_fix = "";
public static String _lat_fix = "";
/**
 * Latitude minutes, cut to 2 decimal places and padded to two integer digits, for example "5.123"
 * becomes "05.12".
 */
public static String _lat_min = "";
public static String _lon_min = "";
/**
 * Latitude degrees with the sign removed and padded to two digits, for example -3 becomes "03"
 * with n_s "S".
 */
public static String _lat_deg = "";
/**
 * Longitude degrees padded to three digits, for example 3 becomes "003" and 45 becomes "045".
 */
public static String _lon_deg = "";
/**
 * The finished beacon line: call sign, ">APSK21:=", position, "$", course/speed, "/A=" and height,
 * the chatactivity comment, then CRLF.
 */
public static String _beacon = "";
/**
 * Altitude in feet, truncated and padded to six digits. For example, 100 m times 3.2808399 is
 * 328.08, which gives "000328". A value of zero or less becomes "000000".
 */
public static String _height = "";
public static String _bear = "";
/**
 * Speed in knots, truncated and padded to three digits. For example, 5 m/s times 1.94384449 is
 * 9.72, which gives "009".
 */
public static String _knots = "";
public static String _knot = "";
public static anywheresoftware.b4a.keywords.StringBuilderWrapper _sb = null;
public static int _position = 0;
public static int _position2 = 0;
/**
 * Latitude in decimal degrees, cut to 5 decimal places, for example "51.1234567" becomes 51.12345.
 * Together with longit it feeds the OSGB conversion and is saved on destroy.
 */
public static double _latit = 0;
public static double _longit = 0;
/**
 * Re-enabled after each beacon. Its 180000 ms interval sets the time between fix requests.
 */
public static anywheresoftware.b4a.objects.Timer _timer7 = null;
/**
 * Converts the WGS84 fix into OSGB36 and a national grid reference for the info text.
 */
public static anywheresoftware.b4a.agraham.gpstoosgb.GPStoOSGB _osgb = null;
/**
 * Multi-line information text built after each beacon. chatactivity receives it through GPS_Info.
 */
public static String _ngr = "";
public static String _wgs = "";
public static String _wab = "";
public telrobex.aprs_messenger_android.main _main = null;
public telrobex.aprs_messenger_android.chatactivity _chatactivity = null;
public telrobex.aprs_messenger_android.digi_tracker _digi_tracker = null;
public telrobex.aprs_messenger_android.aprsis _aprsis = null;
public telrobex.aprs_messenger_android.messaging _messaging = null;
public telrobex.aprs_messenger_android.mapper _mapper = null;
public telrobex.aprs_messenger_android.flashlight _flashlight = null;
public telrobex.aprs_messenger_android.calllist _calllist = null;
public telrobex.aprs_messenger_android.configure _configure = null;
/**
 * Acquired in Service_Start and released only in Service_Destroy.
 */
public static anywheresoftware.b4a.phone.Phone.PhoneWakeState _awake = null;
/**
 * Gates the GPS handler. False means the next fix will be formatted and sent.
 */
public static boolean _gpssent = false;
/**
 * Handles a location fix from GPS1 and builds one position beacon from it. The whole body runs
 * only while gpssent is False. Once the beacon is built, gpssent is set to True and GPS1 is
 * stopped, so each start or timer cycle handles at most one fix. If any numeric check on the way
 * fails, the beacon is not built and gpssent stays False. The next fix then tries again.
 */
public static String  _gps_locationchanged(anywheresoftware.b4a.gps.LocationWrapper _location1) throws Exception{
// it holds the parsed value of whichever field is being zero-padded. It is reused for latitude,
// longitude, height and speed in turn.
float _it = 0;
 //BA.debugLineNum = 24;BA.debugLine="Sub GPS_LocationChanged (Location1 As Location)";
 //BA.debugLineNum = 25;BA.debugLine="If gpssent =False Then";
if (_gpssent==Common.False) { 
 //BA.debugLineNum = 26;BA.debugLine="Dim it As Float";
_it = 0;
 //BA.debugLineNum = 28;BA.debugLine="sb.Initialize";
_sb.Initialize();
 //BA.debugLineNum = 29;BA.debugLine="s = Location1.Latitude";
_s = BA.NumberToString(_location1.getLatitude());
 //BA.debugLineNum = 30;BA.debugLine="If s.Contains(\".\") Then";
if (_s.contains(".")) { 
 //BA.debugLineNum = 31;BA.debugLine="position = s.IndexOf(\".\")";
_position = _s.indexOf(".");
 //BA.debugLineNum = 32;BA.debugLine="position2 = position + 6";
_position2 = _position+6;
 //BA.debugLineNum = 33;BA.debugLine="s = s.SubString2(0,Min(position2,s.Length))";
_s = _s.substring(0,Math.min(_position2,_s.length()));
 //BA.debugLineNum = 34;BA.debugLine="latit = s";
_latit = Double.parseDouble(_s);
 };
 //BA.debugLineNum = 36;BA.debugLine="sb.Initialize";
_sb.Initialize();
 //BA.debugLineNum = 37;BA.debugLine="s = sb.Append(anywheresoftware.b4a.gps.LocationWrapper.ConvertToMinutes(Location1.Latitude))";
_s = BA.ObjectToString(_sb.Append(anywheresoftware.b4a.gps.LocationWrapper.ConvertToMinutes(_location1.getLatitude())));
 //BA.debugLineNum = 39;BA.debugLine="If s.Contains(\":\") Then";
if (_s.contains(":")) { 
 //BA.debugLineNum = 40;BA.debugLine="position = s.IndexOf(\":\")";
_position = _s.indexOf(":");
 //BA.debugLineNum = 41;BA.debugLine="position = position + 1";
_position = _position+1;
 //BA.debugLineNum = 42;BA.debugLine="s = s.SubString(position)";
_s = _s.substring(_position);
 //BA.debugLineNum = 43;BA.debugLine="lat_min = s";
_lat_min = _s;
 };
 //BA.debugLineNum = 46;BA.debugLine="If s.Contains(\".\") Then";
if (_s.contains(".")) { 
 //BA.debugLineNum = 47;BA.debugLine="position = s.IndexOf(\".\")";
_position = _s.indexOf(".");
 //BA.debugLineNum = 48;BA.debugLine="position2 = position + 3";
_position2 = _position+3;
 //BA.debugLineNum = 49;BA.debugLine="s = s.SubString2(0,Min(position2,s.Length))";
_s = _s.substring(0,Math.min(_position2,_s.length()));
 //BA.debugLineNum = 50;BA.debugLine="lat_min = s.Trim";
_lat_min = _s.trim();
 //BA.debugLineNum = 51;BA.debugLine="If IsNumber(lat_min)=False Then Return";
if (Common.IsNumber(_lat_min)==Common.False) { 
// This leaves early when the latitude minutes are not numeric. Nothing is sent, gpssent stays
// False, and GPS1 keeps running, so a later fix gets another try.
if (true) return "";};
 //BA.debugLineNum = 52;BA.debugLine="it = lat_min";
_it = (float)(Double.parseDouble(_lat_min));
 //BA.debugLineNum = 53;BA.debugLine="If it<10 Then";
if (_it<10) { 
 //BA.debugLineNum = 54;BA.debugLine="sb.Initialize";
_sb.Initialize();
 //BA.debugLineNum = 55;BA.debugLine="s = sb.Append(\"0\").Append(lat_min)";
_s = BA.ObjectToString(_sb.Append("0").Append(_lat_min));
 //BA.debugLineNum = 56;BA.debugLine="lat_min = s";
_lat_min = _s;
 //BA.debugLineNum = 57;BA.debugLine="sb.Initialize";
_sb.Initialize();
 };
 };
 //BA.debugLineNum = 61;BA.debugLine="sb.Initialize";
_sb.Initialize();
 //BA.debugLineNum = 62;BA.debugLine="s = sb.Append(anywheresoftware.b4a.gps.LocationWrapper.ConvertToMinutes(Location1.Latitude))";
_s = BA.ObjectToString(_sb.Append(anywheresoftware.b4a.gps.LocationWrapper.ConvertToMinutes(_location1.getLatitude())));
 //BA.debugLineNum = 63;BA.debugLine="If s.Contains(\":\") Then";
if (_s.contains(":")) { 
 //BA.debugLineNum = 64;BA.debugLine="position = s.IndexOf(\":\")";
_position = _s.indexOf(":");
 //BA.debugLineNum = 65;BA.debugLine="s = s.SubString2(0,position)";
_s = _s.substring(0,_position);
 };
 //BA.debugLineNum = 68;BA.debugLine="If  s.Contains(\"-\")=False Then";
if (_s.contains("-")==Common.False) { 
 //BA.debugLineNum = 69;BA.debugLine="n_s = \"N\"";
_n_s = "N";
 };
 //BA.debugLineNum = 71;BA.debugLine="If s.Contains(\"-\") Then";
if (_s.contains("-")) { 
 //BA.debugLineNum = 72;BA.debugLine="s=s.Replace(\"-\",\"\")";
_s = _s.replace("-","");
 //BA.debugLineNum = 73;BA.debugLine="n_s = \"S\"";
_n_s = "S";
 };
 //BA.debugLineNum = 76;BA.debugLine="lat_deg = s.Trim";
_lat_deg = _s.trim();
 //BA.debugLineNum = 78;BA.debugLine="sb.Initialize";
_sb.Initialize();
 //BA.debugLineNum = 79;BA.debugLine="If IsNumber(lat_deg)=True Then";
if (Common.IsNumber(_lat_deg)==Common.True) { 
 //BA.debugLineNum = 80;BA.debugLine="it = lat_deg";
_it = (float)(Double.parseDouble(_lat_deg));
 //BA.debugLineNum = 81;BA.debugLine="If it<10 Then";
if (_it<10) { 
 //BA.debugLineNum = 82;BA.debugLine="sb.Initialize";
_sb.Initialize();
 //BA.debugLineNum = 83;BA.debugLine="s = sb.Append(\"0\").Append(lat_deg)";
_s = BA.ObjectToString(_sb.Append("0").Append(_lat_deg));
 //BA.debugLineNum = 84;BA.debugLine="lat_deg = s";
_lat_deg = _s;
 };
 //BA.debugLineNum = 90;BA.debugLine="sb.Initialize";
_sb.Initialize();
 //BA.debugLineNum = 91;BA.debugLine="s = Location1.Longitude";
_s = BA.NumberToString(_location1.getLongitude());
 //BA.debugLineNum = 92;BA.debugLine="If s.Contains(\".\") Then";
if (_s.contains(".")) { 
 //BA.debugLineNum = 93;BA.debugLine="position = s.IndexOf(\".\")";
_position = _s.indexOf(".");
 //BA.debugLineNum = 94;BA.debugLine="position2 = position + 6";
_position2 = _position+6;
 //BA.debugLineNum = 95;BA.debugLine="s = s.SubString2(0,Min(position2,s.Length))";
_s = _s.substring(0,Math.min(_position2,_s.length()));
 //BA.debugLineNum = 96;BA.debugLine="longit = s";
_longit = Double.parseDouble(_s);
 };
 //BA.debugLineNum = 98;BA.debugLine="sb.Initialize";
_sb.Initialize();
 //BA.debugLineNum = 99;BA.debugLine="s = sb.Append(anywheresoftware.b4a.gps.LocationWrapper.ConvertToMinutes(Location1.Longitude))";
_s = BA.ObjectToString(_sb.Append(anywheresoftware.b4a.gps.LocationWrapper.ConvertToMinutes(_location1.getLongitude())));
 //BA.debugLineNum = 101;BA.debugLine="If s.Contains(\":\") Then";
if (_s.contains(":")) { 
 //BA.debugLineNum = 102;BA.debugLine="position = s.IndexOf(\":\")";
_position = _s.indexOf(":");
 //BA.debugLineNum = 103;BA.debugLine="position = position + 1";
_position = _position+1;
 //BA.debugLineNum = 104;BA.debugLine="s = s.SubString(position)";
_s = _s.substring(_position);
 //BA.debugLineNum = 105;BA.debugLine="lon_min = s";
_lon_min = _s;
 //BA.debugLineNum = 106;BA.debugLine="sb.Initialize";
_sb.Initialize();
 };
 //BA.debugLineNum = 109;BA.debugLine="If s.Contains(\".\") Then";
if (_s.contains(".")) { 
 //BA.debugLineNum = 110;BA.debugLine="position = s.IndexOf(\".\")";
_position = _s.indexOf(".");
 //BA.debugLineNum = 111;BA.debugLine="position2 = position + 3";
_position2 = _position+3;
 //BA.debugLineNum = 112;BA.debugLine="s = s.SubString2(0,Min(position2,s.Length))";
_s = _s.substring(0,Math.min(_position2,_s.length()));
 //BA.debugLineNum = 113;BA.debugLine="lon_min = s.Trim";
_lon_min = _s.trim();
 };
 //BA.debugLineNum = 116;BA.debugLine="If IsNumber(lon_min)=True Then";
if (Common.IsNumber(_lon_min)==Common.True) { 
 //BA.debugLineNum = 117;BA.debugLine="it = lon_min";
_it = (float)(Double.parseDouble(_lon_min));
 //BA.debugLineNum = 118;BA.debugLine="If it<10 Then";
if (_it<10) { 
 //BA.debugLineNum = 119;BA.debugLine="sb.Initialize";
_sb.Initialize();
 //BA.debugLineNum = 120;BA.debugLine="s = sb.Append(\"0\").Append(lon_min)";
_s = BA.ObjectToString(_sb.Append("0").Append(_lon_min));
 //BA.debugLineNum = 121;BA.debugLine="lon_min = s";
_lon_min = _s;
 };
 //BA.debugLineNum = 124;BA.debugLine="sb.Initialize";
_sb.Initialize();
 //BA.debugLineNum = 125;BA.debugLine="s = sb.Append(anywheresoftware.b4a.gps.LocationWrapper.ConvertToMinutes(Location1.Longitude))";
_s = BA.ObjectToString(_sb.Append(anywheresoftware.b4a.gps.LocationWrapper.ConvertToMinutes(_location1.getLongitude())));
 //BA.debugLineNum = 127;BA.debugLine="If s.Contains(\":\") Then";
if (_s.contains(":")) { 
 //BA.debugLineNum = 128;BA.debugLine="position = s.IndexOf(\":\")";
_position = _s.indexOf(":");
 //BA.debugLineNum = 129;BA.debugLine="s = s.SubString2(0,position)";
_s = _s.substring(0,_position);
 };
 //BA.debugLineNum = 133;BA.debugLine="If  s.Contains(\"-\")=False Then";
if (_s.contains("-")==Common.False) { 
 //BA.debugLineNum = 134;BA.debugLine="e_w = \"E\"";
_e_w = "E";
 };
 //BA.debugLineNum = 136;BA.debugLine="If s.Contains(\"-\") Then";
if (_s.contains("-")) { 
 //BA.debugLineNum = 137;BA.debugLine="s=s.Replace(\"-\",\"\")";
_s = _s.replace("-","");
 //BA.debugLineNum = 138;BA.debugLine="e_w = \"W\"";
_e_w = "W";
 };
 //BA.debugLineNum = 140;BA.debugLine="s = s.Trim";
_s = _s.trim();
 //BA.debugLineNum = 142;BA.debugLine="lon_deg = s";
_lon_deg = _s;
 //BA.debugLineNum = 143;BA.debugLine="If IsNumber(lon_deg)=True Then";
if (Common.IsNumber(_lon_deg)==Common.True) { 
 //BA.debugLineNum = 144;BA.debugLine="it = lon_deg";
_it = (float)(Double.parseDouble(_lon_deg));
 //BA.debugLineNum = 145;BA.debugLine="temp = lon_deg";
_temp = _lon_deg;
 //BA.debugLineNum = 146;BA.debugLine="If it<10 Then";
if (_it<10) { 
 //BA.debugLineNum = 147;BA.debugLine="sb.Initialize";
_sb.Initialize();
 //BA.debugLineNum = 148;BA.debugLine="s = sb.Append(\"00\").Append(temp)";
_s = BA.ObjectToString(_sb.Append("00").Append(_temp));
 //BA.debugLineNum = 149;BA.debugLine="lon_deg = s";
_lon_deg = _s;
 //BA.debugLineNum = 150;BA.debugLine="sb.Initialize";
_sb.Initialize();
 };
 //BA.debugLineNum = 152;BA.debugLine="If it>9 And it<100 Then";
if (_it>9 && _it<100) { 
 //BA.debugLineNum = 153;BA.debugLine="sb.Initialize";
_sb.Initialize();
 //BA.debugLineNum = 154;BA.debugLine="s = sb.Append(\"0\").Append(temp)";
_s = BA.ObjectToString(_sb.Append("0").Append(_temp));
 //BA.debugLineNum = 155;BA.debugLine="lon_deg = s";
_lon_deg = _s;
 //BA.debugLineNum = 156;BA.debugLine="sb.Initialize";
_sb.Initialize();
 };
 //BA.debugLineNum = 162;BA.debugLine="sb.Initialize";
_sb.Initialize();
 //BA.debugLineNum = 163;BA.debugLine="number = Location1.Altitude";
_number = (float) (_location1.getAltitude());
 //BA.debugLineNum = 164;BA.debugLine="alt = number";
_alt = BA.NumberToString(_number);
 //BA.debugLineNum = 165;BA.debugLine="If alt.Contains(\".\") Then";
if (_alt.contains(".")) { 
 //BA.debugLineNum = 166;BA.debugLine="position = alt.IndexOf(\".\")";
_position = _alt.indexOf(".");
 //BA.debugLineNum = 167;BA.debugLine="alt = alt.SubString2(0,position)";
_alt = _alt.substring(0,_position);
 };
 //BA.debugLineNum = 169;BA.debugLine="mps = Location1.Speed";
_mps = BA.NumberToString(_location1.getSpeed());
 //BA.debugLineNum = 170;BA.debugLine="If mps.Contains(\".\") Then";
if (_mps.contains(".")) { 
 //BA.debugLineNum = 171;BA.debugLine="position = mps.IndexOf(\".\")";
_position = _mps.indexOf(".");
 //BA.debugLineNum = 172;BA.debugLine="mps = mps.SubString2(0,position)";
_mps = _mps.substring(0,_position);
 };
 //BA.debugLineNum = 174;BA.debugLine="km_hr = Location1.Speed*3.6";
_km_hr = BA.NumberToString(_location1.getSpeed()*3.6);
 //BA.debugLineNum = 175;BA.debugLine="If km_hr.Contains(\".\") Then";
if (_km_hr.contains(".")) { 
 //BA.debugLineNum = 176;BA.debugLine="position = km_hr.IndexOf(\".\")";
_position = _km_hr.indexOf(".");
 //BA.debugLineNum = 177;BA.debugLine="km_hr = km_hr.SubString2(0,position)";
_km_hr = _km_hr.substring(0,_position);
 };
 //BA.debugLineNum = 179;BA.debugLine="mph = Location1.Speed*2.23693629";
_mph = BA.NumberToString(_location1.getSpeed()*2.23693629);
 //BA.debugLineNum = 180;BA.debugLine="If mph.Contains(\".\") Then";
if (_mph.contains(".")) { 
 //BA.debugLineNum = 181;BA.debugLine="position = mph.IndexOf(\".\")";
_position = _mph.indexOf(".");
 //BA.debugLineNum = 182;BA.debugLine="mph = mph.SubString2(0,position)";
_mph = _mph.substring(0,_position);
 };
 //BA.debugLineNum = 184;BA.debugLine="s = (number*3.2808399)";
_s = BA.NumberToString((_number*3.2808399));
 //BA.debugLineNum = 186;BA.debugLine="If s.Contains(\".\") Then";
if (_s.contains(".")) { 
 //BA.debugLineNum = 187;BA.debugLine="position=s.IndexOf(\".\")";
_position = _s.indexOf(".");
 //BA.debugLineNum = 188;BA.debugLine="s = s.SubString2(0,position)";
_s = _s.substring(0,_position);
 };
 //BA.debugLineNum = 190;BA.debugLine="s = s.Trim";
_s = _s.trim();
 //BA.debugLineNum = 191;BA.debugLine="If IsNumber(s)=True Then";
if (Common.IsNumber(_s)==Common.True) { 
 //BA.debugLineNum = 192;BA.debugLine="it = s";
_it = (float)(Double.parseDouble(_s));
 //BA.debugLineNum = 194;BA.debugLine="temp = s";
_temp = _s;
 //BA.debugLineNum = 196;BA.debugLine="sb.Initialize";
_sb.Initialize();
 //BA.debugLineNum = 197;BA.debugLine="If it<0 Or it=0 Then";
if (_it<0 || _it==0) { 
 //BA.debugLineNum = 198;BA.debugLine="s = sb.Append(\"000000\")";
_s = BA.ObjectToString(_sb.Append("000000"));
 };
 //BA.debugLineNum = 200;BA.debugLine="If it>0 And it<10 Then";
if (_it>0 && _it<10) { 
 //BA.debugLineNum = 201;BA.debugLine="s = sb.Append(\"00000\").Append(temp)";
_s = BA.ObjectToString(_sb.Append("00000").Append(_temp));
 };
 //BA.debugLineNum = 203;BA.debugLine="If it>9 And it<100 Then";
if (_it>9 && _it<100) { 
 //BA.debugLineNum = 204;BA.debugLine="s = sb.Append(\"0000\").Append(temp)";
_s = BA.ObjectToString(_sb.Append("0000").Append(_temp));
 };
 //BA.debugLineNum = 206;BA.debugLine="If it>99 And it<1000 Then";
if (_it>99 && _it<1000) { 
 //BA.debugLineNum = 207;BA.debugLine="s = sb.Append(\"000\").Append(temp)";
_s = BA.ObjectToString(_sb.Append("000").Append(_temp));
 };
 //BA.debugLineNum = 209;BA.debugLine="If it>999 And it<10000 Then";
if (_it>999 && _it<10000) { 
 //BA.debugLineNum = 210;BA.debugLine="s = sb.Append(\"00\").Append(temp)";
_s = BA.ObjectToString(_sb.Append("00").Append(_temp));
 };
 //BA.debugLineNum = 212;BA.debugLine="If it>9999 And it<100000 Then";
if (_it>9999 && _it<100000) { 
 //BA.debugLineNum = 213;BA.debugLine="s = sb.Append(\"0\").Append(temp)";
_s = BA.ObjectToString(_sb.Append("0").Append(_temp));
 };
 //BA.debugLineNum = 215;BA.debugLine="height = s";
_height = _s;
 //BA.debugLineNum = 217;BA.debugLine="sb.Initialize";
_sb.Initialize();
 //BA.debugLineNum = 218;BA.debugLine="s = Floor(Location1.Bearing)";
_s = BA.NumberToString((int) (_location1.getBearing()));
 //BA.debugLineNum = 219;BA.debugLine="If IsNumber(s)=True Then";
if (Common.IsNumber(_s)==Common.True) { 
 //BA.debugLineNum = 220;BA.debugLine="it = s";
_it = (float)(Double.parseDouble(_s));
 //BA.debugLineNum = 221;BA.debugLine="temp = s";
_temp = _s;
 //BA.debugLineNum = 223;BA.debugLine="sb.Initialize";
_sb.Initialize();
 //BA.debugLineNum = 224;BA.debugLine="If it<10 Then";
if (_it<10) { 
 //BA.debugLineNum = 225;BA.debugLine="s = sb.Append(\"00\").Append(temp)";
_s = BA.ObjectToString(_sb.Append("00").Append(_temp));
 };
 //BA.debugLineNum = 227;BA.debugLine="If it>9 And it<100 Then";
if (_it>9 && _it<100) { 
 //BA.debugLineNum = 228;BA.debugLine="s = sb.Append(\"0\").Append(temp)";
_s = BA.ObjectToString(_sb.Append("0").Append(_temp));
 };
 //BA.debugLineNum = 230;BA.debugLine="bear = s";
_bear = _s;
 //BA.debugLineNum = 232;BA.debugLine="sb.Initialize";
_sb.Initialize();
 //BA.debugLineNum = 233;BA.debugLine="number = Location1.Speed";
_number = _location1.getSpeed();
 //BA.debugLineNum = 234;BA.debugLine="s = (number*1.94384449)";
_s = BA.NumberToString((_number*1.94384449));
 //BA.debugLineNum = 236;BA.debugLine="If s.Contains(\".\") Then";
if (_s.contains(".")) { 
 //BA.debugLineNum = 237;BA.debugLine="position=s.IndexOf(\".\")";
_position = _s.indexOf(".");
 //BA.debugLineNum = 238;BA.debugLine="s = s.SubString2(0,position)";
_s = _s.substring(0,_position);
 };
 //BA.debugLineNum = 241;BA.debugLine="s = s.Trim";
_s = _s.trim();
 //BA.debugLineNum = 243;BA.debugLine="knot = s";
_knot = _s;
 //BA.debugLineNum = 245;BA.debugLine="If IsNumber(s)=True Then";
if (Common.IsNumber(_s)==Common.True) { 
 //BA.debugLineNum = 246;BA.debugLine="it = s";
_it = (float)(Double.parseDouble(_s));
 //BA.debugLineNum = 247;BA.debugLine="temp = s";
_temp = _s;
 //BA.debugLineNum = 248;BA.debugLine="sb.Initialize";
_sb.Initialize();
 //BA.debugLineNum = 249;BA.debugLine="If it<10 Then";
if (_it<10) { 
 //BA.debugLineNum = 250;BA.debugLine="s = sb.Append(\"00\").Append(temp)";
_s = BA.ObjectToString(_sb.Append("00").Append(_temp));
 };
 //BA.debugLineNum = 252;BA.debugLine="If it>9 And it<100 Then";
if (_it>9 && _it<100) { 
 //BA.debugLineNum = 253;BA.debugLine="s = sb.Append(\"0\").Append(temp)";
_s = BA.ObjectToString(_sb.Append("0").Append(_temp));
 };
 //BA.debugLineNum = 255;BA.debugLine="knots = s";
_knots = _s;
 //BA.debugLineNum = 258;BA.debugLine="sb.Initialize";
_sb.Initialize();
 //BA.debugLineNum = 262;BA.debugLine="s = sb.Append(mycall).Append(\">APSK21:=\").Append(lat_deg).Append(lat_min).Append(n_s).Append(\"/\").Append(lon_deg).Append(lon_min).Append(e_w).Append(\"$\").Append(bear).Append(\"/\").Append(knots).Append(\"/A=\").Append(height).Append(chatactivity.comment).Append(CRLF)";
_s = BA.ObjectToString(_sb.Append(_mycall).Append(">APSK21:=").Append(_lat_deg).Append(_lat_min).Append(_n_s).Append("/").Append(_lon_deg).Append(_lon_min).Append(_e_w).Append("$").Append(_bear).Append("/").Append(_knots).Append("/A=").Append(_height).Append(mostCurrent._chatactivity._comment).Append(Common.CRLF));
 //BA.debugLineNum = 263;BA.debugLine="beacon = s";
_beacon = _s;
 //BA.debugLineNum = 265;BA.debugLine="gpssent = True";
_gpssent = Common.True;
 //BA.debugLineNum = 266;BA.debugLine="GPS1.Stop";
_gps1.Stop();
 //BA.debugLineNum = 267;BA.debugLine="CallSubNew(telrobex.aprs_messenger_android.gpsrx.processBA,telrobex.aprs_messenger_android.chatactivity.getObject, \"NewMsgFromGPS1\")";
Common.CallSubNew(gpsrx.processBA,mostCurrent._chatactivity.getObject(),"NewMsgFromGPS1");
 //BA.debugLineNum = 268;BA.debugLine="timer7.setEnabled(True)";
_timer7.setEnabled(Common.True);
 //BA.debugLineNum = 270;BA.debugLine="CallSubNew(telrobex.aprs_messenger_android.gpsrx.processBA,telrobex.aprs_messenger_android.aprsis.getObject, \"NewPacketFromGPS\")";
Common.CallSubNew(gpsrx.processBA,mostCurrent._aprsis.getObject(),"NewPacketFromGPS");
 //BA.debugLineNum = 272;BA.debugLine="number = Location1.Altitude";
_number = (float) (_location1.getAltitude());
 //BA.debugLineNum = 273;BA.debugLine="CallSubNew(telrobex.aprs_messenger_android.gpsrx.processBA,telrobex.aprs_messenger_android.mapper.getObject, \"MapUpdate\")";
Common.CallSubNew(gpsrx.processBA,mostCurrent._mapper.getObject(),"MapUpdate");
 //BA.debugLineNum = 274;BA.debugLine="flag = True";
_flag = Common.True;
 //BA.debugLineNum = 276;BA.debugLine="sb.Initialize";
_sb.Initialize();
 //BA.debugLineNum = 277;BA.debugLine="osgb.WGS84toOSGB36(latit,longit,number)";
_osgb.WGS84toOSGB36(_latit,_longit,_number);
 //BA.debugLineNum = 278;BA.debugLine="Dim snf As String = NumberFormat2(osgb.newLatitude,1,4,0,False) & \",\" & NumberFormat2(osgb.newLongitude,1,4,0,False)";
String _snf = Common.NumberFormat2(_osgb.getNewLatitude(),1,4,0,Common.False)+","+Common.NumberFormat2(_osgb.getNewLongitude(),1,4,0,Common.False);
 //BA.debugLineNum = 279;BA.debugLine="Dim gridref As String = osgb.OSGB36toNGR(osgb.newLatitude, osgb.newLongitude)";
String _gridref = _osgb.OSGB36toNGR(_osgb.getNewLatitude(),_osgb.getNewLongitude());
 //BA.debugLineNum = 280;BA.debugLine="Dim numPlaces As Int";
int _numplaces = 0;
 //BA.debugLineNum = 281;BA.debugLine="numPlaces = 3";
_numplaces = 3;
 //BA.debugLineNum = 284;BA.debugLine="ngr = \"Worked All Britain (UK): \" & gridref.Substring2(0,3) & gridref.SubString2(7,5+numPlaces) & CRLF";
_ngr = "Worked All Britain (UK): "+_gridref.substring(0,3)+_gridref.substring(7,5+_numplaces)+Common.CRLF;
 //BA.debugLineNum = 290;BA.debugLine="ngr = ngr & \"OSGB NGR (UK): \" & gridref.SubString2(0,2) & \" \"  & gridref.SubString2(2,2+numPlaces) & \" \" & gridref.SubString2(7,7+numPlaces) & CRLF";
_ngr = _ngr+"OSGB NGR (UK): "+_gridref.substring(0,2)+" "+_gridref.substring(2,2+_numplaces)+" "+_gridref.substring(7,7+_numplaces)+Common.CRLF;
 //BA.debugLineNum = 292;BA.debugLine="snf = NumberFormat2(osgb.easting,1,0,0,False) & \" \" & NumberFormat2(osgb.northing,1,0,0,False)";
_snf = Common.NumberFormat2(_osgb.getEasting(),1,0,0,Common.False)+" "+Common.NumberFormat2(_osgb.getNorthing(),1,0,0,Common.False);
 //BA.debugLineNum = 293;BA.debugLine="ngr = ngr & \"OSGB NGR (UK): \" & snf & CRLF & \"OSGB ASL (UK)(m): \" & NumberFormat2(osgb.newAltitude,1,1,0,False) & CRLF";
_ngr = _ngr+"OSGB NGR (UK): "+_snf+Common.CRLF+"OSGB ASL (UK)(m): "+Common.NumberFormat2(_osgb.getNewAltitude(),1,1,0,Common.False)+Common.CRLF;
 //BA.debugLineNum = 294;BA.debugLine="ngr = ngr & \"WGS84 Lat: \" & (latit) & CRLF & \"WGS84 Long: \" & (longit)& CRLF & \"WGS84 Ellipsoid Alt (m): \" & alt & CRLF";
_ngr = _ngr+"WGS84 Lat: "+BA.NumberToString((_latit))+Common.CRLF+"WGS84 Long: "+BA.NumberToString((_longit))+Common.CRLF+"WGS84 Ellipsoid Alt (m): "+_alt+Common.CRLF;
 //BA.debugLineNum = 295;BA.debugLine="ngr = ngr & \"Course bearing: \" & Location1.Bearing & CRLF & \"Speed (m/s): \" & mps & CRLF & \"Speed (km/hr): \" & km_hr & CRLF";
_ngr = _ngr+"Course bearing: "+BA.NumberToString(_location1.getBearing())+Common.CRLF+"Speed (m/s): "+_mps+Common.CRLF+"Speed (km/hr): "+_km_hr+Common.CRLF;
 //BA.debugLineNum = 296;BA.debugLine="ngr = ngr & \"Speed (knots): \" & knot & CRLF & \"Speed (mph): \" & mph";
_ngr = _ngr+"Speed (knots): "+_knot+Common.CRLF+"Speed (mph): "+_mph;
 //BA.debugLineNum = 297;BA.debugLine="CallSubNew(telrobex.aprs_messenger_android.gpsrx.processBA,telrobex.aprs_messenger_android.chatactivity.getObject, \"GPS_Info\")";
Common.CallSubNew(gpsrx.processBA,mostCurrent._chatactivity.getObject(),"GPS_Info");
 };
 };
 };
 };
 };
 };
 };
 //BA.debugLineNum = 301;BA.debugLine="End Sub";
return "";
}
/**
 * Nothing is done when the user turns GPS on or off. Service_Start and Timer7_Tick check
 * GPSEnabled themselves.
 */
public static String  _gps_userenabled(boolean _enabled) throws Exception{
 //BA.debugLineNum = 19;BA.debugLine="Sub GPS_UserEnabled (Enabled As Boolean)";
 //BA.debugLineNum = 21;BA.debugLine="End Sub";
return "";
}
/**
 * Resets every process-wide field. The BA runtime calls this once per process, before any service
 * event is raised.
 */
public static String  _process_globals() throws Exception{
 //BA.debugLineNum = 1;BA.debugLine="Sub Process_Globals";
 //BA.debugLineNum = 2;BA.debugLine="Dim flag As Boolean";
_flag = false;
 //BA.debugLineNum = 3;BA.debugLine="Dim GPS1 As GPS";
_gps1 = new anywheresoftware.b4a.gps.GPS();
 //BA.debugLineNum = 4;BA.debugLine="Dim s As String";
_s = "";
 //BA.debugLineNum = 5;BA.debugLine="Dim mycall As String";
_mycall = "";
 //BA.debugLineNum = 6;BA.debugLine="Dim n_s As String";
_n_s = "";
 //BA.debugLineNum = 7;BA.debugLine="Dim e_w As String";
_e_w = "";
 //BA.debugLineNum = 8;BA.debugLine="Dim temp As String";
_temp = "";
 //BA.debugLineNum = 9;BA.debugLine="Dim number As Float";
_number = 0f;
 //BA.debugLineNum = 10;BA.debugLine="Dim alt As String";
_alt = "";
 //BA.debugLineNum = 11;BA.debugLine="Dim km_hr As String";
_km_hr = "";
 //BA.debugLineNum = 12;BA.debugLine="Dim mph As String";
_mph = "";
 //BA.debugLineNum = 13;BA.debugLine="Dim mps As String";
_mps = "";
 //BA.debugLineNum = 14;BA.debugLine="Dim lon_fix As String";
_lon_fix = "";
 //BA.debugLineNum = 15;BA.debugLine="Dim lat_fix As String";
_lat_fix = "";
 //BA.debugLineNum = 16;BA.debugLine="Dim lat_min As String";
_lat_min = "";
 //BA.debugLineNum = 17;BA.debugLine="Dim lon_min As String";
_lon_min = "";
 //BA.debugLineNum = 18;BA.debugLine="Dim lat_deg As String";
_lat_deg = "";
 //BA.debugLineNum = 19;BA.debugLine="Dim lon_deg As String";
_lon_deg = "";
 //BA.debugLineNum = 20;BA.debugLine="Dim beacon As String";
_beacon = "";
 //BA.debugLineNum = 21;BA.debugLine="Dim height As String";
_height = "";
 //BA.debugLineNum = 22;BA.debugLine="Dim bear As String";
_bear = "";
 //BA.debugLineNum = 23;BA.debugLine="Dim knots As String";
_knots = "";
 //BA.debugLineNum = 24;BA.debugLine="Dim knot As String";
_knot = "";
 //BA.debugLineNum = 25;BA.debugLine="Dim sb As StringBuilder";
_sb = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
 //BA.debugLineNum = 26;BA.debugLine="Dim position As Int";
_position = 0;
 //BA.debugLineNum = 27;BA.debugLine="Dim position2 As Int";
_position2 = 0;
 //BA.debugLineNum = 28;BA.debugLine="Dim latit,longit As Double";
_latit = 0;
_longit = 0;
 //BA.debugLineNum = 29;BA.debugLine="Dim timer7 As Timer";
_timer7 = new anywheresoftware.b4a.objects.Timer();
 //BA.debugLineNum = 30;BA.debugLine="Dim osgb As GPStoOSGB";
_osgb = new anywheresoftware.b4a.agraham.gpstoosgb.GPStoOSGB();
 //BA.debugLineNum = 32;BA.debugLine="Dim ngr As String";
_ngr = "";
 //BA.debugLineNum = 33;BA.debugLine="Dim wgs As String";
_wgs = "";
 //BA.debugLineNum = 34;BA.debugLine="Dim wab As String";
_wab = "";
 //BA.debugLineNum = 36;BA.debugLine="Dim awake As PhoneWakeState";
_awake = new anywheresoftware.b4a.phone.Phone.PhoneWakeState();
 //BA.debugLineNum = 37;BA.debugLine="Dim gpssent As Boolean = False";
_gpssent = Common.False;
 //BA.debugLineNum = 38;BA.debugLine="End Sub";
return "";
}
/**
 * Nothing is set up here; all per-start work happens in Service_Start.
 */
public static String  _service_create() throws Exception{
 //BA.debugLineNum = 6;BA.debugLine="Sub Service_Create";
 //BA.debugLineNum = 9;BA.debugLine="End Sub";
return "";
}
/**
 * The last position is written to internal storage only when flag is set. flag is set only after a
 * fix has been fully handled, so earlier values are not replaced by empty or zero ones. GPS1,
 * timer7 and the wake lock are released whether or not a fix arrived.
 */
public static String  _service_destroy() throws Exception{
 //BA.debugLineNum = 157;BA.debugLine="Sub Service_Destroy";
 //BA.debugLineNum = 159;BA.debugLine="If flag Then";
if (_flag) { 
 //BA.debugLineNum = 160;BA.debugLine="File.WriteString(File.DirInternal,\"latit.txt\",latit)";
File.WriteString(File.getDirInternal(),"latit.txt",BA.NumberToString(_latit));
 //BA.debugLineNum = 161;BA.debugLine="File.WriteString(File.DirInternal,\"longit.txt\",longit)";
File.WriteString(File.getDirInternal(),"longit.txt",BA.NumberToString(_longit));
 //BA.debugLineNum = 163;BA.debugLine="File.WriteString(File.DirInternal,\"ns.txt\",n_s)";
File.WriteString(File.getDirInternal(),"ns.txt",_n_s);
 //BA.debugLineNum = 164;BA.debugLine="File.WriteString(File.DirInternal,\"ew.txt\",e_w)";
File.WriteString(File.getDirInternal(),"ew.txt",_e_w);
 };
 //BA.debugLineNum = 167;BA.debugLine="GPS1.Stop";
_gps1.Stop();
 //BA.debugLineNum = 168;BA.debugLine="timer7.setEnabled(False)";
_timer7.setEnabled(Common.False);
 //BA.debugLineNum = 169;BA.debugLine="awake.ReleasePartialLock";
_awake.ReleasePartialLock();
 //BA.debugLineNum = 170;BA.debugLine="End Sub";
return "";
}
/**
 * Holds a partial wake lock, which Service_Destroy releases, so the CPU keeps running while the
 * service waits for a fix. timer7 fires every 180000 ms, which is 3 minutes, to ask for a fresh
 * fix.
 */
public static String  _service_start(anywheresoftware.b4a.objects.IntentWrapper _startingintent) throws Exception{
 //BA.debugLineNum = 11;BA.debugLine="Sub Service_Start (StartingIntent As Intent)";
 //BA.debugLineNum = 12;BA.debugLine="awake.PartialLock(gpsrx.processBA)";
_awake.PartialLock(gpsrx.processBA);
 //BA.debugLineNum = 13;BA.debugLine="GPS1.Initialize(\"GPS\")";
_gps1.Initialize("GPS");
 //BA.debugLineNum = 14;BA.debugLine="timer7.Initialize(gpsrx.processBA,\"Timer7\",180000)";
_timer7.Initialize(gpsrx.processBA,"Timer7",180000);
 //BA.debugLineNum = 15;BA.debugLine="timer7.setEnabled(True)";
_timer7.setEnabled(Common.True);
 //BA.debugLineNum = 17;BA.debugLine="If GPS1.GPSEnabled=False Then";
if (_gps1.getGPSEnabled()==Common.False) { 
 //BA.debugLineNum = 18;BA.debugLine="ToastMessageShow(\"Please enable the GPS device.\",True)";
Common.ToastMessageShow("Please enable the GPS device.",Common.True);
 //BA.debugLineNum = 19;BA.debugLine="StartActivity (GPS1.LocationSettingsIntent)";
Common.StartActivity(gpsrx.processBA,_gps1.getLocationSettingsIntent());
 //BA.debugLineNum = 20;BA.debugLine="StopService(gpsrx.getObject)";
Common.StopService(gpsrx.processBA,gpsrx.getObject());
 }else {
 //BA.debugLineNum = 22;BA.debugLine="GPS1.Start(gpsrx.processBA,0,0)";
_gps1.Start(gpsrx.processBA,0,0);
 //BA.debugLineNum = 23;BA.debugLine="gpssent = False";
_gpssent = Common.False;
 };
 //BA.debugLineNum = 26;BA.debugLine="mycall = chatactivity.mycall";
_mycall = mostCurrent._chatactivity._mycall;
 //BA.debugLineNum = 28;BA.debugLine="End Sub";
return "";
}
/**
 * Each tick turns the timer off first, restarts GPS1 and clears gpssent so the next fix is
 * handled, then turns the timer back on. This keeps handling to about one fix per 3-minute cycle
 * while GPS is on. When GPS is off, the tick shows the settings prompt but does not stop the
 * service.
 */
public static String  _timer7_tick() throws Exception{
 //BA.debugLineNum = 171;BA.debugLine="Sub Timer7_Tick";
 //BA.debugLineNum = 172;BA.debugLine="timer7.setEnabled(False)";
_timer7.setEnabled(Common.False);
 //BA.debugLineNum = 173;BA.debugLine="If GPS1.GPSEnabled=False Then";
if (_gps1.getGPSEnabled()==Common.False) { 
 //BA.debugLineNum = 174;BA.debugLine="ToastMessageShow(\"Please enable the GPS device.\",True)";
Common.ToastMessageShow("Please enable the GPS device.",Common.True);
 //BA.debugLineNum = 175;BA.debugLine="StartActivity (GPS1.LocationSettingsIntent)";
Common.StartActivity(gpsrx.processBA,_gps1.getLocationSettingsIntent());
 }else {
 //BA.debugLineNum = 177;BA.debugLine="GPS1.Start(gpsrx.processBA,0,0)";
_gps1.Start(gpsrx.processBA,0,0);
 //BA.debugLineNum = 178;BA.debugLine="gpssent = False";
_gpssent = Common.False;
 };
 //BA.debugLineNum = 180;BA.debugLine="timer7.setEnabled(True)";
_timer7.setEnabled(Common.True);
 //BA.debugLineNum = 181;BA.debugLine="End Sub";
return "";
}
}
