/*
 * Stand-in for B4A's view wrapper, written for this project from its callers: place, size, colour
 * and state of a view in a BALayout, and its Click event.
 */
package anywheresoftware.b4a.objects;

import android.view.View;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;

public class ViewWrapper {
    public static int lastId;
    protected View view;

    public void setObject(View view) {
        this.view = view;
    }

    public View getObject() {
        return view;
    }

    /** Wraps a view of a loaded layout and raises its events as eventName_Click and so on. */
    public void innerInitialize(final BA ba, final String eventName, View view) {
        setObject(view);
        view.setId(++lastId);
        view.setOnClickListener(v -> ba.raiseEvent(this, eventName + "_click"));
    }

    private BALayout.LayoutParams lp() {
        return (BALayout.LayoutParams) view.getLayoutParams();
    }

    public int getLeft() {
        return lp().left;
    }

    public void setLeft(int left) {
        lp().left = left;
        view.requestLayout();
    }

    public int getTop() {
        return lp().top;
    }

    public void setTop(int top) {
        lp().top = top;
        view.requestLayout();
    }

    public int getWidth() {
        return lp().width;
    }

    public void setWidth(int width) {
        lp().width = width;
        view.requestLayout();
    }

    public int getHeight() {
        return lp().height;
    }

    public void setHeight(int height) {
        lp().height = height;
        view.requestLayout();
    }

    public void setColor(int color) {
        view.setBackgroundColor(color);
    }

    public boolean getEnabled() {
        return view.isEnabled();
    }

    public void setEnabled(boolean enabled) {
        view.setEnabled(enabled);
    }
}
