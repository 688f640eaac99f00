/*
 * Renders a possibly long text in a TextView in one of two states. Collapsed keeps a prefix,
 * measured in characters at once or in laid-out lines after a post, followed by an ellipsis and a
 * clickable more label; expanded shows the full text and an optional less label. Both states pass
 * through decorate, which links web addresses within the text part only and appends the translate
 * icon. Label clicks go through the listener, which can veto expanding; collapsing reruns the full
 * cutting pass.
 */
package cz.pritanex.pritanex.util;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.util.Linkify;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

/**
 * Cuts a long text in a TextView to a number of lines (or characters) and appends a clickable
 * "show more" label; the expanded text ends with a "show less" label. An optional translate icon
 * is appended after the text in both states and reports its clicks.
 */
public class ShowMoreLess {

    /**
     * Length types of {@link Builder#textLengthAndLengthType(int, int)}.
     */
    public static final int TYPE_LINE = 1;
    /**
     * Default type; the line type needs a laid-out view and cuts later.
     */
    public static final int TYPE_CHARACTER = 2;

    /**
     * Its four characters count toward the room reserved on the last shown line in line mode.
     */
    private static final String ELLIPSIS = "... ";

    /**
     * Called on label clicks and, when textClickable is set, on taps on the text.
     */
    public interface OnShowMoreLessClickedListener {
        /**
         * Returning true lets the text expand; false keeps it collapsed.
         */
        boolean onShowMoreClicked();

        /**
         * Called before the text collapses; it cannot prevent the collapse.
         */
        void onShowLessClicked();

        /**
         * Sent by the translate icon, which is present in every state when an icon is set.
         */
        void onTranslateClicked();
    }

    /**
     * Copied from the Builder at build time and fixed from then on; only the listener can change
     * later.
     */
    private final Context context;
    private final int textLength;
    private final int textLengthType;
    private final String moreLabel;
    private final String lessLabel;
    private final int moreLabelColor;
    private final int lessLabelColor;
    private final boolean labelUnderLine;
    private final boolean labelBold;
    private final boolean expandAnimation;
    private final boolean linkify;
    private final int translateImage;
    private final boolean textClickableInExpand;
    private final boolean textClickableInCollapse;
    /**
     * May stay null; it is read at click time, so a listener set after the text is shown still
     * gets the clicks.
     */
    private OnShowMoreLessClickedListener listener;

    private ShowMoreLess(Builder builder) {
        context = builder.context;
        textLength = builder.textLength;
        textLengthType = builder.textLengthType;
        moreLabel = builder.moreLabel;
        lessLabel = builder.lessLabel;
        moreLabelColor = builder.moreLabelColor;
        lessLabelColor = builder.lessLabelColor;
        labelUnderLine = builder.labelUnderLine;
        labelBold = builder.labelBold;
        expandAnimation = builder.expandAnimation;
        linkify = builder.linkify;
        translateImage = builder.translateImage;
        textClickableInExpand = builder.textClickableInExpand;
        textClickableInCollapse = builder.textClickableInCollapse;
    }

    public void setListener(OnShowMoreLessClickedListener listener) {
        this.listener = listener;
    }

    /**
     * Shows text in textView, expanded or cut to the configured length.
     */
    public void addShowMoreLess(final TextView textView, CharSequence text, boolean isContentExpanded) {
        // Null text is shown as empty text.
        final CharSequence content = text == null ? "" : text;
        // Cutting is done by trimming the text, not by maxLines; lifting any earlier limit also
        // lets the line pass count every line.
        textView.setMaxLines(Integer.MAX_VALUE);
        // Without this movement method the label, link and icon spans would not receive clicks.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        if (isContentExpanded) {
            showExpanded(textView, content);
            return;
        }

        // Example: with 100 characters, a 150-character text shows its first 100 characters, the
        // ellipsis and the more label, while a text of 100 characters or fewer is shown whole,
        // with no label.
        if (textLengthType == TYPE_CHARACTER) {
            if (content.length() <= textLength) {
                showPlain(textView, content);
            } else {
                showCollapsed(textView, content, content.subSequence(0, textLength));
            }
            return;
        }

        // Line counting needs a layout: the full text is set first and cut once it is laid out.
        textView.setText(decorate(content, null));
        // Runs after the view has laid out the full text. Without a layout, or with no more lines
        // than the limit, the text stays plain.
        textView.post(() -> {
            Layout layout = textView.getLayout();
            if (layout == null || layout.getLineCount() <= textLength) {
                showPlain(textView, content);
                return;
            }
            // Offset just past the last character of the last line allowed; with a limit of 3
            // lines ending at offsets 40, 82 and 120 it is 120.
            int end = layout.getLineEnd(textLength - 1);
            // Room for the ellipsis and the label on the last shown line.
            int cut = Math.max(0, Math.min(content.length(), end) - ELLIPSIS.length() - (moreLabel == null ? 0 : moreLabel.length()) - 2);
            // A line break inside the cut would push the label onto an extra line.
            CharSequence shown = trimTrailingBreak(content.subSequence(0, cut));
            // Continuing that example with a four-character more label, the cut is 120 minus 4
            // minus 4 minus 2, which is 110. The min keeps the offset within content even though
            // the laid-out text also holds the icon characters, and max keeps it from going below
            // 0.
            showCollapsed(textView, content, shown);
        });
    }

    /**
     * Drops all trailing whitespace, spaces included; a prefix made only of whitespace becomes
     * empty.
     */
    private CharSequence trimTrailingBreak(CharSequence text) {
        int len = text.length();
        while (len > 0 && Character.isWhitespace(text.charAt(len - 1))) {
            len--;
        }
        return text.subSequence(0, len);
    }

    /**
     * Text short enough to need no label: no label is added and taps on the text are cleared.
     */
    private void showPlain(TextView textView, CharSequence content) {
        SpannableStringBuilder builder = decorate(content, null);
        textView.setText(builder);
        applyTextClick(textView, null);
    }

    /**
     * Builds shown, then the ellipsis, then the label with the click span that expands.
     */
    private void showCollapsed(final TextView textView, final CharSequence content, CharSequence shown) {
        SpannableStringBuilder builder = new SpannableStringBuilder(shown);
        builder.append(ELLIPSIS);
        int start = builder.length();
        builder.append(moreLabel == null ? "" : moreLabel);
        builder.setSpan(new LabelSpan(moreLabelColor) {
            @Override
            public void onClick(@NonNull View widget) {
                expand(textView, content);
            }
        }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Only the shown prefix is linkified, so the ellipsis and label never become links; shown
        // starts the builder, so link offsets stay the same.
        textView.setText(decorate(builder, shown));
        applyTextClick(textView, textClickableInCollapse ? v -> expand(textView, content) : null);
    }

    /**
     * Shows the full text followed, when a less label is set, by a space and the clickable label;
     * with no label, only a tap on the text, if textClickable enabled it, collapses.
     */
    private void showExpanded(final TextView textView, final CharSequence content) {
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        if (lessLabel != null && !lessLabel.isEmpty()) {
            builder.append(" ");
            int start = builder.length();
            builder.append(lessLabel);
            builder.setSpan(new LabelSpan(lessLabelColor) {
                @Override
                public void onClick(@NonNull View widget) {
                    collapse(textView, content);
                }
            }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(decorate(builder, content));
        applyTextClick(textView, textClickableInExpand ? v -> collapse(textView, content) : null);
        // Fades from 30% to full opacity over 300 ms.
        if (expandAnimation) {
            AlphaAnimation animation = new AlphaAnimation(0.3f, 1f);
            animation.setDuration(300);
            textView.startAnimation(animation);
        }
    }

    /**
     * A listener returning false keeps the collapsed state untouched.
     */
    private void expand(TextView textView, CharSequence content) {
        if (listener != null && !listener.onShowMoreClicked()) {
            return;
        }
        showExpanded(textView, content);
    }

    /**
     * Collapsing goes through addShowMoreLess again, so in line mode the text is laid out and
     * measured anew.
     */
    private void collapse(TextView textView, CharSequence content) {
        if (listener != null) {
            listener.onShowLessClicked();
        }
        addShowMoreLess(textView, content, false);
    }

    /**
     * With a null listener the view is also made not clickable.
     */
    private void applyTextClick(TextView textView, View.OnClickListener click) {
        textView.setOnClickListener(click);
        textView.setClickable(click != null);
    }

    /**
     * Links web addresses in the text part (when enabled) and appends the translate icon.
     *
     * @param linkPart the leading text to linkify; null means the whole text
     */
    private SpannableStringBuilder decorate(CharSequence text, CharSequence linkPart) {
        // The copy keeps the caller's text unchanged while spans and the icon are added.
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        if (linkify) {
            // Linkify runs on a separate copy of the link part, and the link spans found there are
            // copied to the same offsets in builder; addLinks returns false when no address is
            // found.
            SpannableStringBuilder links = new SpannableStringBuilder(linkPart == null ? text : linkPart);
            if (Linkify.addLinks(links, Linkify.WEB_URLS)) {
                for (Object span : links.getSpans(0, links.length(), Object.class)) {
                    builder.setSpan(span, links.getSpanStart(span), links.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        // Two spaces separate the icon from the text, and a third character is covered by the
        // image and a click span.
        if (translateImage != 0) {
            Drawable icon = ContextCompat.getDrawable(context, translateImage);
            if (icon != null) {
                builder.append("  ");
                int start = builder.length();
                builder.append(" ");
                // 16 dp in pixels: a density of 2.0 gives a 32-pixel square.
                int size = (int) (16 * context.getResources().getDisplayMetrics().density);
                icon.setBounds(0, 0, size, size);
                builder.setSpan(new ImageSpan(icon, ImageSpan.ALIGN_BOTTOM), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        if (listener != null) {
                            listener.onTranslateClicked();
                        }
                    }
                }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    /**
     * Inner class so each span reads the instance's underline and bold settings when drawn.
     */
    private abstract class LabelSpan extends ClickableSpan {
        private final int color;

        LabelSpan(int color) {
            this.color = color;
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // The label's own colour replaces the link colour the span would otherwise take.
            ds.setColor(color);
            ds.setUnderlineText(labelUnderLine);
            if (labelBold) {
                // Bold is derived from the paint's current typeface, keeping its family.
                ds.setTypeface(Typeface.create(ds.getTypeface(), Typeface.BOLD));
            }
        }
    }

    /**
     * Defaults: collapse to 100 characters, an empty more label, no less label, no links, no
     * translate icon, no animation and no tapping on the text.
     */
    public static class Builder {
        private final Context context;
        private int textLength = 100;
        private int textLengthType = TYPE_CHARACTER;
        private String moreLabel = "";
        private String lessLabel = null;
        private int moreLabelColor = 0xff007bff;
        private int lessLabelColor = 0xff007bff;
        private boolean labelUnderLine = false;
        private boolean labelBold = false;
        private boolean expandAnimation = false;
        private boolean linkify = false;
        private int translateImage = 0;
        private boolean textClickableInExpand = false;
        private boolean textClickableInCollapse = false;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * @param length number of lines or characters kept when collapsed (at least 1)
         * @param type   {@link #TYPE_LINE} or {@link #TYPE_CHARACTER}
         */
        public Builder textLengthAndLengthType(int length, int type) {
            // Lengths of 0 or less become 1, which also keeps the line index used in line mode at
            // 0 or above.
            this.textLength = Math.max(1, length);
            // The type is not checked: any value other than TYPE_CHARACTER takes the line path.
            this.textLengthType = type;
            return this;
        }

        /**
         * A null label is appended as empty and counts as no characters in the line cut.
         */
        public Builder showMoreLabel(String label) {
            this.moreLabel = label;
            return this;
        }

        /**
         * Null or empty shows no less label in the expanded state.
         */
        public Builder showLessLabel(String label) {
            this.lessLabel = label;
            return this;
        }

        public Builder showMoreLabelColor(int color) {
            this.moreLabelColor = color;
            return this;
        }

        public Builder showLessLabelColor(int color) {
            this.lessLabelColor = color;
            return this;
        }

        public Builder labelUnderLine(boolean underLine) {
            this.labelUnderLine = underLine;
            return this;
        }

        public Builder labelBold(boolean bold) {
            this.labelBold = bold;
            return this;
        }

        public Builder expandAnimation(boolean animate) {
            this.expandAnimation = animate;
            return this;
        }

        public Builder enableLinkify(boolean linkify) {
            this.linkify = linkify;
            return this;
        }

        /**
         * Drawable resource of the translate icon; 0 shows none.
         */
        public Builder translateImage(int drawableRes) {
            this.translateImage = drawableRes;
            return this;
        }

        /**
         * Whether a tap on the text itself collapses the expanded text and expands the collapsed
         * one, like a tap on the label.
         */
        public Builder textClickable(boolean inExpand, boolean inCollapse) {
            this.textClickableInExpand = inExpand;
            this.textClickableInCollapse = inCollapse;
            return this;
        }

        /**
         * The values are copied, so changing this builder afterwards does not affect instances
         * already built.
         */
        public ShowMoreLess build() {
            return new ShowMoreLess(this);
        }
    }
}
