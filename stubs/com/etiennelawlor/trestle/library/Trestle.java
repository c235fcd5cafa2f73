// Stand-in for com.etiennelawlor.trestle.library.Trestle (not on Maven Central): joins Spans into styled text.
package com.etiennelawlor.trestle.library;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import java.util.List;

public class Trestle {

    private Trestle() {
    }

    public static CharSequence getFormattedText(Context context, List<Span> spans) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (Span span : spans) {
            if (span.getText() == null) continue;
            int start = text.length();
            text.append(span.getText());
            int end = text.length();
            if (span.getRelativeSize() > 0) {
                text.setSpan(new RelativeSizeSpan(span.getRelativeSize()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (span.getForegroundColor() != 0) {
                text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, span.getForegroundColor())),
                        start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return text;
    }
}
