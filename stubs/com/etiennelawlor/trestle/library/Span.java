// Stand-in for com.etiennelawlor.trestle.library.Span (Trestle, not on Maven Central): a piece of text with its style.
package com.etiennelawlor.trestle.library;

public class Span {
    private final String mText;
    private final float mRelativeSize;
    private final int mForegroundColor;

    private Span(Builder builder) {
        mText = builder.mText;
        mRelativeSize = builder.mRelativeSize;
        mForegroundColor = builder.mForegroundColor;
    }

    String getText() {
        return mText;
    }

    /** 0 when not set. */
    float getRelativeSize() {
        return mRelativeSize;
    }

    /** A colour resource id, 0 when not set. */
    int getForegroundColor() {
        return mForegroundColor;
    }

    public static class Builder {
        private final String mText;
        private float mRelativeSize;
        private int mForegroundColor;

        public Builder(String text) {
            mText = text;
        }

        public Builder relativeSize(float relativeSize) {
            mRelativeSize = relativeSize;
            return this;
        }

        public Builder foregroundColor(int colorResId) {
            mForegroundColor = colorResId;
            return this;
        }

        public Span build() {
            return new Span(this);
        }
    }
}
