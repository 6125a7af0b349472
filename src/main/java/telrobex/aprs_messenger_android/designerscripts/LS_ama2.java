/*
 * Scales all views, then builds two columns 47% wide stacked upward from the bottom edge with gaps
 * of 5 times scale: button1, button2 and btnbeacon start at 2% of the width, while btnsend,
 * edittext1 and btnmessaging end at 98%. Each top is read from a view placed earlier, so statement
 * order matters.
 */
package telrobex.aprs_messenger_android.designerscripts;

import anywheresoftware.b4a.keywords.LayoutBuilder;

public class LS_ama2 { public static void LS_general(java.util.LinkedHashMap<String, anywheresoftware.b4a.keywords.LayoutBuilder.ViewWrapperAndAnchor> views, int width, int height, float scale) {
LayoutBuilder.setScaleRate(0.3);
//update coordinates and size
LayoutBuilder.scaleAll(views);
views.get("button1").vw.setTop( (int)( (1.0)*height-views.get("button1").vw.getHeight() ));
views.get("button1").vw.setWidth((int)((0.47)*width));
views.get("button1").vw.setLeft((int)((0.02)*width));
views.get("btnsend").vw.setTop( (int)( (1.0)*height-views.get("btnsend").vw.getHeight() ));
views.get("btnsend").vw.setWidth((int)((0.47)*width));
// The width is set on the line before, so the right edge lands at 98%; with width 1000 the button
// is 470 wide and its left is 980 − 470 = 510.
views.get("btnsend").vw.setLeft((int)((0.98)*width - views.get("btnsend").vw.getWidth() ));
views.get("txtlog").vw.setWidth((int)((1.0)*width));
views.get("button2").vw.setTop( (int)( views.get("button1").vw.getTop()-5*scale-views.get("button2").vw.getHeight() ));
views.get("button2").vw.setWidth((int)((0.47)*width));
views.get("button2").vw.setLeft((int)((0.02)*width));
views.get("edittext1").vw.setTop( (int)( views.get("btnsend").vw.getTop()-5*scale-views.get("edittext1").vw.getHeight() ));
views.get("edittext1").vw.setWidth((int)((0.47)*width));
views.get("edittext1").vw.setLeft((int)((0.98)*width - views.get("edittext1").vw.getWidth() ));
// btnbeacon stacks on edittext1 from the right column rather than on button2, so it shares
// btnmessaging's top when both are equally tall.
views.get("btnbeacon").vw.setTop( (int)( views.get("edittext1").vw.getTop()-5*scale-views.get("btnbeacon").vw.getHeight() ));
views.get("btnbeacon").vw.setWidth((int)((0.47)*width));
views.get("btnbeacon").vw.setLeft((int)((0.02)*width));
// Placed after btnbeacon has moved, so txtlog sits just above its final position.
views.get("txtlog").vw.setTop( (int)( views.get("btnbeacon").vw.getTop()-5*scale-views.get("txtlog").vw.getHeight() ));
views.get("btnmessaging").vw.setTop( (int)( views.get("edittext1").vw.getTop()-5*scale-views.get("btnmessaging").vw.getHeight() ));
views.get("btnmessaging").vw.setWidth((int)((0.47)*width));
views.get("btnmessaging").vw.setLeft((int)((0.98)*width - views.get("btnmessaging").vw.getWidth() ));
}
}
