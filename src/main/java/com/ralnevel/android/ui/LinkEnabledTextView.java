package com.ralnevel.android.ui;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text view whose web links, #hashtags and @mentions become links reported to its
 * TextLinkClickListener. Web links made by autoLink are handed to the listener as well;
 * autoLink's e-mail and phone links keep their own action.
 */
public class LinkEnabledTextView extends CustomTextView {

    private static final Pattern[] PATTERNS = {Patterns.WEB_URL, Pattern.compile("#\\w+"), Pattern.compile("@\\w+")};

    private TextLinkClickListener onTextLinkClickListener;

    public LinkEnabledTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTextLinkClickListener(TextLinkClickListener onTextLinkClickListener) {
        this.onTextLinkClickListener = onTextLinkClickListener;
    }

    /**
     * Drops the links gathered earlier from the text shown.
     */
    public void clearLinks() {
        if (getText() instanceof Spanned) {
            SpannableString text = new SpannableString(getText());
            for (LinkSpan span : text.getSpans(0, text.length(), LinkSpan.class)) {
                text.removeSpan(span);
            }
            setText(text);
        }
    }

    /**
     * Gathers the links of the text currently set.
     */
    public void gatherLinksForText() {
        gatherLinks(0, length());
    }

    /**
     * Gathers the links of the given text where the view shows it; a view showing other text is
     * given this text first.
     */
    public void gatherLinksForText(String text) {
        int start = getText().toString().indexOf(text);
        if (start < 0) {
            setText(text);
            start = 0;
        }
        gatherLinks(start, start + text.length());
    }

    private void gatherLinks(int start, int end) {
        SpannableString text = new SpannableString(getText());
        for (URLSpan span : text.getSpans(start, end, URLSpan.class)) {
            if (span.getURL().startsWith("http")) {
                int spanStart = text.getSpanStart(span), spanEnd = text.getSpanEnd(span);
                text.removeSpan(span);
                text.setSpan(new LinkSpan(text.subSequence(spanStart, spanEnd).toString()), spanStart, spanEnd,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        for (Pattern pattern : PATTERNS) {
            Matcher matcher = pattern.matcher(text);
            matcher.region(start, end);
            while (matcher.find()) {
                // the first pattern wins where matches overlap, e.g. a "#" inside a web link
                if (text.getSpans(matcher.start(), matcher.end(), ClickableSpan.class).length == 0) {
                    text.setSpan(new LinkSpan(matcher.group()), matcher.start(), matcher.end(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        setText(text);
        if (getMovementMethod() == null && onTextLinkClickListener != null) {
            setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private class LinkSpan extends ClickableSpan {
        private final String link;

        LinkSpan(String link) {
            this.link = link;
        }

        @Override
        public void onClick(View widget) {
            if (onTextLinkClickListener != null) {
                onTextLinkClickListener.onTextLinkClick(widget, link);
            }
        }
    }
}
