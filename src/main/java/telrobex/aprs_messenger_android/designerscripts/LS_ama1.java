/*
 * Lays out a screen from the bottom up: btnsearchfordevices spans the full width on the bottom
 * edge, btnallowconnection and btnstartapp stack above it with gaps of 5 times scale, and label1
 * sits at the top at 90% width.
 */
package telrobex.aprs_messenger_android.designerscripts;

import anywheresoftware.b4a.keywords.LayoutBuilder;

public class LS_ama1 { public static void LS_general(java.util.LinkedHashMap<String, anywheresoftware.b4a.keywords.LayoutBuilder.ViewWrapperAndAnchor> views, int width, int height, float scale) {
LayoutBuilder.setScaleRate(0.3);
views.get("btnsearchfordevices").vw.setWidth((int)((1.0)*width));
// With height 800 and a button 100 high, the top becomes 700, so its lower edge meets the bottom.
views.get("btnsearchfordevices").vw.setTop((int)((1.0)*height - views.get("btnsearchfordevices").vw.getHeight() ));
// Reads btnsearchfordevices' top, so it must run after the line that places that button.
views.get("btnallowconnection").vw.setTop( (int)( views.get("btnsearchfordevices").vw.getTop()-scale*5-views.get("btnallowconnection").vw.getHeight() ));
views.get("btnallowconnection").vw.setWidth((int)((1.0)*width));
views.get("btnstartapp").vw.setTop( (int)( views.get("btnallowconnection").vw.getTop()-scale*5-views.get("btnstartapp").vw.getHeight() ));
views.get("btnstartapp").vw.setWidth((int)((1.0)*width));
views.get("label1").vw.setTop((int)((0)*height));
views.get("label1").vw.setWidth((int)((0.9)*width));
}
}
