/*
 * Only sets the scale rate to 0.3 and scales the views' coordinates and size through
 * LayoutBuilder, without moving any view by name.
 */
package telrobex.aprs_messenger_android.designerscripts;

import anywheresoftware.b4a.keywords.LayoutBuilder;

public class LS_ama7 { public static void LS_general(java.util.LinkedHashMap<String, anywheresoftware.b4a.keywords.LayoutBuilder.ViewWrapperAndAnchor> views, int width, int height, float scale) {
LayoutBuilder.setScaleRate(0.3);
//update coordinates and size
LayoutBuilder.scaleAll(views);
}
}
