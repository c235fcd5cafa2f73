// Stand-in for com.disegnator.robotocalendar.RobotoCalendarView (never published): a month grid with buttons for the
// previous and next month (which only tell the listener, as in the original), day selection and marked days.
package com.disegnator.robotocalendar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RobotoCalendarView extends LinearLayout {
    public static final String GREEN_CIRCLE = "green_circle";
    private static final String DAY_OF_MONTH_TAG = "dayOfMonth";

    public interface RobotoCalendarListener {
        void onDateSelected(Date date);

        void onRightButtonClick();

        void onLeftButtonClick();
    }

    private final TextView mMonthTitle;
    /** The theme's text colours, readable on the app's light or dark background. */
    private final ColorStateList mDayColors;
    private final LinearLayout mWeekDays;
    private final TextView[] mCells = new TextView[42];
    private Calendar mCalendar;
    private int mFirstCell;
    private RobotoCalendarListener mListener;

    public RobotoCalendarView(Context context) {
        this(context, null);
    }

    public RobotoCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = row();
        Button left = new Button(context);
        left.setText("<");
        left.setTag("leftButton");
        left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onLeftButtonClick();
            }
        });
        mMonthTitle = cell(header);
        mDayColors = mMonthTitle.getTextColors();
        mMonthTitle.setTypeface(Typeface.DEFAULT_BOLD);
        Button right = new Button(context);
        right.setText(">");
        right.setTag("rightButton");
        right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onRightButtonClick();
            }
        });
        header.addView(left, 0);
        header.addView(right);
        mWeekDays = row();
        for (int i = 0; i < 7; i++) cell(mWeekDays);
        OnClickListener dayClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = ((TextView) v).getText().toString();
                if (text.isEmpty()) return;
                Calendar day = (Calendar) mCalendar.clone();
                day.set(Calendar.DAY_OF_MONTH, Integer.parseInt(text));
                markDayAsSelectedDay(day.getTime());
                if (mListener != null) mListener.onDateSelected(day.getTime());
            }
        };
        for (int week = 0; week < 6; week++) {
            LinearLayout row = row();
            for (int d = 0; d < 7; d++) {
                TextView c = cell(row);
                c.setOnClickListener(dayClick);
                mCells[week * 7 + d] = c;
            }
        }
        initializeCalendar(Calendar.getInstance());
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView cell(LinearLayout row) {
        TextView c = new TextView(getContext());
        c.setGravity(Gravity.CENTER);
        c.setPadding(0, 12, 0, 12);
        row.addView(c, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return c;
    }

    public void setRobotoCalendarListener(RobotoCalendarListener listener) {
        mListener = listener;
    }

    /** Shows the month of the given calendar; the date selected later keeps its time of day. */
    public void initializeCalendar(Calendar calendar) {
        mCalendar = (Calendar) calendar.clone();
        Locale locale = Locale.getDefault();
        mMonthTitle.setText(new SimpleDateFormat("MMMM yyyy", locale).format(mCalendar.getTime()));
        String[] names = new DateFormatSymbols(locale).getShortWeekdays();
        int firstDay = mCalendar.getFirstDayOfWeek();
        for (int i = 0; i < 7; i++) {
            ((TextView) mWeekDays.getChildAt(i)).setText(names[(firstDay - 1 + i) % 7 + 1]);
        }
        Calendar first = (Calendar) mCalendar.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        mFirstCell = (first.get(Calendar.DAY_OF_WEEK) - firstDay + 7) % 7;
        int days = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < mCells.length; i++) {
            TextView c = mCells[i];
            int day = i - mFirstCell + 1;
            boolean inMonth = day >= 1 && day <= days;
            c.setText(inMonth ? String.valueOf(day) : "");
            c.setTag(inMonth ? DAY_OF_MONTH_TAG + day : null);
            c.setEnabled(inMonth);
            c.setTypeface(Typeface.DEFAULT);
            c.setTextColor(mDayColors);
            c.setBackground(null);
            c.setPaintFlags(c.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
        }
    }

    private TextView cellOf(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        if (c.get(Calendar.YEAR) != mCalendar.get(Calendar.YEAR) || c.get(Calendar.MONTH) != mCalendar.get(Calendar.MONTH)) {
            return null;
        }
        return mCells[mFirstCell + c.get(Calendar.DAY_OF_MONTH) - 1];
    }

    public void markDayAsCurrentDay(Date date) {
        TextView c = cellOf(date);
        if (c == null) return;
        c.setTypeface(Typeface.DEFAULT_BOLD);
    }

    private void markDayAsSelectedDay(Date date) {
        for (TextView c : mCells) c.setPaintFlags(c.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
        TextView c = cellOf(date);
        if (c != null) c.setPaintFlags(c.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    public void markDayWithStyle(String style, Date date) {
        TextView c = cellOf(date);
        if (c == null || !GREEN_CIRCLE.equals(style)) return;
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(0xFF66BB6A);
        c.setBackground(circle);
        c.setTextColor(Color.WHITE);
    }
}
