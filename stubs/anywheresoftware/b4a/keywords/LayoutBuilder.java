/*
 * Stand-in for B4A's layout loader, written for this project from its callers. B4A's binary .bal
 * files are replaced by a plain text format of this stand-in's own, in assets/<name>.bal: one view
 * a line, "Type, name, left, top, width, height, text" in dip (Type: Label, Button, WebView, EditText
 * or EditText.MultiLine; an EditText's text is its hint); lines starting with # are comments.
 */
package anywheresoftware.b4a.keywords;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.objects.ViewWrapper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;

public class LayoutBuilder {
    private static double scaleRate;
    private static int layoutWidth, layoutHeight;

    public static class ViewWrapperAndAnchor {
        public final ViewWrapper vw;

        public ViewWrapperAndAnchor(ViewWrapper vw) {
            this.vw = vw;
        }
    }

    public static void setScaleRate(double rate) {
        scaleRate = rate;
    }

    /** B4A's AutoScaleAll: each view grows with the screen by 1 + rate * ((width + height) / (800 dip) - 1). */
    public static void scaleAll(LinkedHashMap<String, ViewWrapperAndAnchor> views) {
        double f = 1 + scaleRate * ((layoutWidth + layoutHeight) / (800 * BALayout.getDeviceScale()) - 1);
        for (ViewWrapperAndAnchor v : views.values()) {
            v.vw.setLeft((int) (v.vw.getLeft() * f));
            v.vw.setTop((int) (v.vw.getTop() * f));
            v.vw.setWidth((int) (v.vw.getWidth() * f));
            v.vw.setHeight((int) (v.vw.getHeight() * f));
        }
    }

    /** Adds the layout's views to the BA's layout, binds each to the module's field _name, then runs LS_name. */
    public static void loadLayout(String name, BA ba) throws Exception {
        BALayout parent = ba.vg;
        float scale = BALayout.getDeviceScale();
        Class<?> module = Class.forName(ba.className);
        LinkedHashMap<String, ViewWrapperAndAnchor> views = new LinkedHashMap<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(ba.context.getAssets().open(name + ".bal"), "UTF-8"))) {
            for (String line; (line = r.readLine()) != null; ) {
                if (line.trim().isEmpty() || line.startsWith("#"))
                    continue;
                String[] p = line.split(",", 7);
                String type = p[0].trim(), viewName = p[1].trim().toLowerCase(BA.cul);
                String text = p.length > 6 ? p[6].trim() : "";
                View view;
                if (type.startsWith("EditText")) {
                    EditText et = new EditText(ba.context);
                    et.setSingleLine(!type.endsWith("MultiLine"));
                    et.setHint(text);
                    view = et;
                } else if (type.equals("WebView")) {
                    view = new WebView(ba.context);
                } else {
                    view = type.equals("Button") ? new Button(ba.context) : new TextView(ba.context);
                    ((TextView) view).setText(text);
                }
                parent.addView(view, new BALayout.LayoutParams((int) (Integer.parseInt(p[2].trim()) * scale),
                        (int) (Integer.parseInt(p[3].trim()) * scale), (int) (Integer.parseInt(p[4].trim()) * scale),
                        (int) (Integer.parseInt(p[5].trim()) * scale)));
                views.put(viewName, new ViewWrapperAndAnchor(bind(module, ba, viewName, view)));
            }
        }
        layoutWidth = parent.getWidth();
        layoutHeight = parent.getHeight();
        try {
            Class.forName(module.getPackage().getName() + ".designerscripts.LS_" + name)
                    .getMethod("LS_general", LinkedHashMap.class, int.class, int.class, float.class)
                    .invoke(null, views, layoutWidth, layoutHeight, scale);
        } catch (ClassNotFoundException noScript) {
            // a layout without a designer script keeps its own places
        }
    }

    private static ViewWrapper bind(Class<?> module, BA ba, String name, View view) throws Exception {
        Field f;
        try {
            f = module.getField("_" + name);
        } catch (NoSuchFieldException unbound) {
            ViewWrapper vw = new ViewWrapper();
            vw.setObject(view);
            return vw;
        }
        Object owner = Modifier.isStatic(f.getModifiers()) ? null : ba.activity;
        ViewWrapper vw = (ViewWrapper) f.get(owner);
        if (vw == null) {
            vw = (ViewWrapper) f.getType().getDeclaredConstructor().newInstance();
            f.set(owner, vw);
        }
        vw.innerInitialize(ba, name, view);
        return vw;
    }
}
