/*
 * Stand-in for B4A's activity interface, written for this project from its callers.
 */
package anywheresoftware.b4a;

public interface B4AActivity {
    void addMenuItem(B4AMenuItem item);
}
