/*
 * Stand-in for B4A's button wrapper, written for this project from its callers.
 */
package anywheresoftware.b4a.objects;

public class ButtonWrapper extends TextViewWrapper {
}
