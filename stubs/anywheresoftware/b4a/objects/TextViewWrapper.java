/*
 * Stand-in for B4A's text view wrapper, written for this project from its callers.
 */
package anywheresoftware.b4a.objects;

import android.widget.TextView;

public class TextViewWrapper extends ViewWrapper {
    public void setText(Object text) {
        ((TextView) view).setText((CharSequence) text);
    }

    public String getText() {
        return ((TextView) view).getText().toString();
    }

    public void setTextColor(int color) {
        ((TextView) view).setTextColor(color);
    }
}
