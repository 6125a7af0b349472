/*
 * Stand-in for B4A's keywords, written for this project from its callers: files, colours, module
 * starts and calls, dialogs and toasts, done on Android's own APIs.
 */
package anywheresoftware.b4a.keywords;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import anywheresoftware.b4a.BA;

import java.nio.charset.Charset;
import java.text.NumberFormat;
import java.util.List;

public class Common {
    public static final boolean True = true;
    public static final boolean False = false;
    public static final String CRLF = "\n";
    public static float Density = 1;
    public static final anywheresoftware.b4a.objects.streams.File File = new anywheresoftware.b4a.objects.streams.File();

    public static class Colors {
        public static final int Black = 0xFF000000;
        public static final int White = 0xFFFFFFFF;
        public static final int DarkGray = 0xFF444444;
        public static final int Red = 0xFFFF0000;
        public static final int Green = 0xFF00FF00;
        public static final int Yellow = 0xFFFFFF00;

        public static int rgb(int r, int g, int b) {
            return 0xFF000000 | (r << 16) | (g << 8) | b;
        }
    }

    /** Calls the sub of another module while that module runs: an activity in front, a service created. */
    public static Object CallSubNew(BA ba, Object component, String sub) {
        BA target = BA.of(component);
        if (target == null || target.isActivityPaused())
            return "";
        return target.raiseEvent(null, sub);
    }

    public static boolean IsPaused(BA ba, Object component) {
        BA target = BA.of(component);
        return target == null || target.isActivityPaused();
    }

    /** Starts a module's activity, or an activity for an Intent. */
    public static void StartActivity(BA ba, Object o) {
        Context c = ba.activity != null ? ba.activity : ba.context;
        Intent in = o instanceof Intent ? (Intent) o : new Intent(c, (Class<?>) o);
        if (!(c instanceof Activity))
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(in);
    }

    public static void StartService(BA ba, Object service) {
        ba.context.startService(new Intent(ba.context, (Class<?>) service));
    }

    public static void StopService(BA ba, Object service) {
        ba.context.stopService(new Intent(ba.context, (Class<?>) service));
    }

    public static void Msgbox(String message, String title, BA ba) {
        anywheresoftware.b4a.Msgbox.show(new AlertDialog.Builder(ba.activity).setTitle(title).setMessage(message)
                .setPositiveButton("OK", null).create());
    }

    /** Shows a pick list; the pick raises InputList_Result(index) on the module, as no dialog can block here. */
    public static void InputList(List<String> items, String title, BA ba) {
        anywheresoftware.b4a.Msgbox.show(new AlertDialog.Builder(ba.activity).setTitle(title)
                .setItems(items.toArray(new String[0]), (d, which) -> ba.raiseEvent(null, "inputlist_result", which))
                .create());
    }

    public static void ToastMessageShow(String message, boolean longDuration) {
        Toast.makeText(BA.applicationContext, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static String BytesToString(byte[] data, int start, int length, String charset) {
        return new String(data, start, length, Charset.forName(charset));
    }

    public static boolean IsNumber(String text) {
        try {
            Double.parseDouble(text.trim());
            return !text.trim().isEmpty();
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static String NumberFormat2(double number, int minimumIntegers, int maximumFractions, int minimumFractions, boolean groupingUsed) {
        NumberFormat nf = NumberFormat.getInstance(BA.cul);
        nf.setMinimumIntegerDigits(minimumIntegers);
        nf.setMaximumFractionDigits(maximumFractions);
        nf.setMinimumFractionDigits(minimumFractions);
        nf.setGroupingUsed(groupingUsed);
        return nf.format(number);
    }
}
