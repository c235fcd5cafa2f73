/*
 * Holds one month of reminders and lists only those that start on a chosen day. setData and
 * setFilterDate each store their value and rebuild filteredData, which drives getCount, getItem
 * and getView. When there is no data or no filter date, the list is empty.
 */
package com.lannoren.appmakerstorenative.gadgets.calendar;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.entity.CalendarDataModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalendarReminderAdapter extends BaseAdapter {

    public Context context;

    /**
     * Unfiltered reminders as last given by setData; filteredData is rebuilt from it.
     */
    private CalendarDataModel.CalendarDataList data;
    private CalendarDataModel.CalendarDataList filteredData;
    private Date filterDate;

    public CalendarReminderAdapter(Context context) {
        this.context = context;
    }

    public void setData(CalendarDataModel.CalendarDataList data) {
        this.data = data;
        updateFilterData();
    }

    public void setFilterDate(Date filterDate) {
        this.filterDate = filterDate;
        updateFilterData();
    }

    public boolean hasFilter() {
        return filterDate != null;
    }

    /**
     * Keeps a reminder when its start, read as epoch seconds, falls on the same day, month and
     * year as filterDate in the default time zone. For example, with filterDate on day 5, a
     * reminder starting late on day 5 is kept and one at day 6 00:00 is dropped. Reminders with an
     * empty currentStartAt never match. notifyDataSetChanged runs in every case, including when
     * the list was cleared.
     */
    private void updateFilterData() {
        filteredData = null;

        if(data != null && filterDate != null) {
            filteredData = new CalendarDataModel.CalendarDataList();
            for (CalendarDataModel.CalendarData calendarData : data) {
                String currentStartAt = calendarData.currentStartAt;
                if(!TextUtils.isEmpty(currentStartAt)) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(filterDate);
                    int filterDay = calendar.get(Calendar.DAY_OF_MONTH);
                    int filterMonth = calendar.get(Calendar.MONTH);
                    int filterYear = calendar.get(Calendar.YEAR);
                    long ms = Integer.parseInt(currentStartAt) * 1000L;
                    calendar.setTimeInMillis(ms);
                    if(calendar.get(Calendar.DAY_OF_MONTH) == filterDay &&
                            calendar.get(Calendar.MONTH) == filterMonth &&
                            calendar.get(Calendar.YEAR) == filterYear) {
                        filteredData.add(calendarData);
                    }
                }
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null filteredData means there is no data or no filter, and it is reported as an empty
        // list.
        return filteredData == null ? 0 : filteredData.size();
    }

    @Override
    public CalendarDataModel.CalendarData getItem(int position) {
        return filteredData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the reminder's own id as the row id.
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are recycled: a new row gets a ViewHolder stored as its tag, and a reused row gets
        // its holder back from the tag.
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_view_item_calendar_reminder, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        CalendarDataModel.CalendarData calendarData = getItem(position);
        viewHolder.tvTitle.setText(calendarData.title);
        viewHolder.tvSubtitle.setText(calendarData.alertText);

        // The start time is shown as month/day/two-digit year with 24-hour time, in the default
        // locale.
        if(!TextUtils.isEmpty(calendarData.currentStartAt)) {
            long ms = Integer.parseInt(calendarData.currentStartAt) * 1000L;
            Date date = new Date(ms);
            String time = new SimpleDateFormat("MM/dd/yy HH:mm", Locale.getDefault()).format(date);
            viewHolder.tvTime.setText(time);
        }

        return convertView;
    }

    private static class ViewHolder {

        public TextView tvTime;
        public TextView tvSubtitle;
        public TextView tvTitle;

        public ViewHolder(View view) {
            tvTime = (TextView) view.findViewById(R.id.tvTime);
            tvSubtitle = (TextView) view.findViewById(R.id.tvSubtitle);
            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        }
    }
}
