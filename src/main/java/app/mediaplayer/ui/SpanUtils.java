/*
 * Static helpers that style the first occurrence of a substring inside a SpannableString: one
 * doubles its size and the other makes it bold.
 */
package app.mediaplayer.ui;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

public final class SpanUtils {

    public static void enlargeSubstring(SpannableString text, String substring) {
        // Only the first match is styled, and substring must occur in text, since an absent one
        // gives indexOf -1 as the start. For text "Hello world" and substring "world", start is 6
        // and end is 11.
        int start = text.toString().indexOf(substring);
        int end = start + substring.length();

        text.setSpan(
                new RelativeSizeSpan(2f), // Doubles the font size
                start, // Start index
                end, // End index
                0
        );
    }
    public static void boldSubstring(SpannableString text, String substring) {
        // Same first-match rule as enlargeSubstring. For text "Pay now" and substring "now", start
        // is 4 and end is 7.
        int start = text.toString().indexOf(substring);
        int end = start + substring.length();

        text.setSpan(
                new StyleSpan(Typeface.BOLD),
                start,
                end,
                0
        );
    }
}
