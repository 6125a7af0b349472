/*
 * Stand-in for B4A's StringBuilder, written for this project from its callers.
 */
package anywheresoftware.b4a.keywords;

public class StringBuilderWrapper {
    private StringBuilder sb = new StringBuilder();

    public void Initialize() {
        sb = new StringBuilder();
    }

    public StringBuilderWrapper Append(String text) {
        sb.append(text);
        return this;
    }

    @Override
    public String toString() {
        return sb.toString();
    }
}
