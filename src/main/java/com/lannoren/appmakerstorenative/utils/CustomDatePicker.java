/*
 * DatePicker that, when a touch begins, tells its ancestors not to intercept the rest of the
 * gesture. A scrolling parent therefore cannot take over drags meant for the date spinners.
 */
package com.lannoren.appmakerstorenative.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.DatePicker;

/**
 * DatePicker that keeps its touch gestures when placed in a scrolling form, so its spinners can be turned.
 */
public class CustomDatePicker extends DatePicker {

    public CustomDatePicker(Context context) {
        super(context);
    }

    public CustomDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomDatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is needed, because the framework keeps the request for the whole
        // gesture and resets it when the gesture ends.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        // Returns the superclass result, so the picker's own child views still receive the events.
        return super.onInterceptTouchEvent(ev);
    }
}
