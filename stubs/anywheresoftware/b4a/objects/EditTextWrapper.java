/*
 * Stand-in for B4A's text field wrapper, written for this project from its callers: input type,
 * cursor, and the TextChanged and EnterPressed events.
 */
package anywheresoftware.b4a.objects;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import anywheresoftware.b4a.BA;

public class EditTextWrapper extends TextViewWrapper {
    public final int INPUT_TYPE_NONE = InputType.TYPE_NULL;
    public final int INPUT_TYPE_NUMBERS = InputType.TYPE_CLASS_NUMBER;

    @Override
    public void innerInitialize(final BA ba, final String eventName, View view) {
        super.innerInitialize(ba, eventName, view);
        EditText et = (EditText) view;
        et.setOnEditorActionListener((v, actionId, event) -> {
            ba.raiseEvent(this, eventName + "_enterpressed");
            return false;
        });
        et.addTextChangedListener(new TextWatcher() {
            private String old = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                old = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                ba.raiseEvent(EditTextWrapper.this, eventName + "_textchanged", old, s.toString());
            }
        });
    }

    public void setInputType(int type) {
        ((EditText) view).setInputType(type);
    }

    public void setSelectionStart(int position) {
        ((EditText) view).setSelection(position);
    }
}
