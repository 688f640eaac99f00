package cz.pritanex.pritanex.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.widget.TextView;

/**
 * A link span drawn without an underline.
 */
public class NoUnderlineSpan extends URLSpan {

    public NoUnderlineSpan(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }

    /**
     * Replaces every link span of the text view's text (for example those autoLink made) with one
     * of this class, keeping the URL and the range. A null view is ignored.
     */
    public static void stripUnderlines(TextView textView) {
        if (textView == null || textView.getText() == null) {
            return;
        }
        Spannable spannable = new SpannableString(textView.getText());
        URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            int flags = spannable.getSpanFlags(span);
            spannable.removeSpan(span);
            spannable.setSpan(new NoUnderlineSpan(span.getURL()), start, end, flags);
        }
        // With an autoLink mask, setText would run Linkify again, which drops these spans and
        // adds underlined ones; the links are already made, so the mask is cleared first.
        textView.setAutoLinkMask(0);
        textView.setText(spannable);
    }
}
