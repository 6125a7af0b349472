/*
 * Stand-in for the RichString add-on, written for this project from its callers: text whose
 * parts between two markers are coloured.
 */
package anywheresoftware.b4a.agraham.richstring;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public class RichStringBuilder {
    /** The builder keeps no text of its own: each RichString holds its text. */
    public void Initialize() {
    }

    public static class RichString {
        private SpannableStringBuilder text;

        public void Initialize(String text) {
            this.text = new SpannableStringBuilder(text);
        }

        /** Colours each part between a pair of markers and takes the markers out. */
        public void Color2(int color, String marker) {
            for (int start; (start = text.toString().indexOf(marker)) >= 0; ) {
                text.delete(start, start + marker.length());
                int end = text.toString().indexOf(marker, start);
                if (end < 0)
                    end = text.length();
                else
                    text.delete(end, end + marker.length());
                text.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        public CharSequence getObject() {
            return text;
        }
    }
}
