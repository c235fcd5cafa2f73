/*
 * Refreshes a TextView with the current date and time every second: startClock creates the Handler
 * and formatter and posts the first tick, each run reposts itself, and stopClock removes pending
 * ticks.
 */
package com.lannoren.appmakerstorenative.gadgets.program;

import android.os.Handler;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Clock implements Runnable {

    private static final long SECOND = 1000;

    private WeakReference<TextView> textViewWeakReference;

    private Handler clockHandler;
    private SimpleDateFormat simpleDateFormat;

    public Clock(TextView textView) {
        this.textViewWeakReference = new WeakReference<>(textView);
    }

    public void startClock() {
        clockHandler = new Handler();
        simpleDateFormat = new SimpleDateFormat("dd/MM/yy HH:mm", Locale.getDefault());
        clockHandler.post(this);
    }

    public void stopClock() {
        if (clockHandler != null) {
            clockHandler.removeCallbacks(this);
        }
    }

    @Override
    public void run() {
        // The view is held weakly, so once it is collected no further tick is posted and the loop
        // ends by itself.
        TextView tvAndroidTime = textViewWeakReference.get();
        if (tvAndroidTime != null) {
            Date now = new Date();
            tvAndroidTime.setText(simpleDateFormat.format(now));
            clockHandler.postDelayed(this, SECOND);
        }
    }
}
