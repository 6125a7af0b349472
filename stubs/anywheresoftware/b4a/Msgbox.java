/*
 * Stand-in for B4A's dialog keeper, written for this project from its callers: it remembers the
 * dialogs that are showing so that a pausing activity can dismiss them.
 */
package anywheresoftware.b4a;

import android.app.Dialog;

import java.util.ArrayList;

public class Msgbox {
    public static boolean isDismissing;
    private static final ArrayList<Dialog> showing = new ArrayList<>();

    public static void show(Dialog dialog) {
        showing.add(dialog);
        dialog.setOnDismissListener(d -> showing.remove(d));
        dialog.show();
    }

    public static void dismiss(boolean onlyIfNotModal) {
        isDismissing = true;
        for (Dialog d : new ArrayList<>(showing))
            d.dismiss();
        showing.clear();
    }
}
