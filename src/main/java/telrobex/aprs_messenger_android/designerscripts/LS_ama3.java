package telrobex.aprs_messenger_android.designerscripts;

import anywheresoftware.b4a.keywords.LayoutBuilder;

public class LS_ama3 { public static void LS_general(java.util.LinkedHashMap<String, anywheresoftware.b4a.keywords.LayoutBuilder.ViewWrapperAndAnchor> views, int width, int height, float scale) {
LayoutBuilder.setScaleRate(0.3);
views.get("txtsendto").vw.setTop( (int)( (1.0)*height-views.get("txtsendto").vw.getHeight() ));
views.get("txtsendto").vw.setWidth((int)((0.47)*width));
views.get("txtsendto").vw.setLeft((int)((0.02)*width));
views.get("btnsend").vw.setTop( (int)( (1.0)*height-views.get("btnsend").vw.getHeight() ));
views.get("btnsend").vw.setWidth((int)((0.47)*width));
views.get("btnsend").vw.setLeft((int)((0.98)*width - views.get("btnsend").vw.getWidth() ));
views.get("txtmessage").vw.setWidth((int)((1.0)*width));
// Width set here is overwritten below with 96%, matching the 2% margin on each side.
views.get("txtmessage").vw.setTop( (int)( views.get("txtsendto").vw.getTop()-5*scale-views.get("txtmessage").vw.getHeight() ));
views.get("txtmessage").vw.setWidth((int)((0.96)*width));
views.get("txtmessage").vw.setLeft((int)((0.02)*width));
// Stacks above txtmessage, so it must follow the line where txtmessage gets its top.
views.get("txttraffic").vw.setTop( (int)( views.get("txtmessage").vw.getTop()-5*scale-views.get("txttraffic").vw.getHeight() ));
views.get("txttraffic").vw.setWidth((int)((1.0)*width));
}
}
