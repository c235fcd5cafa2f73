/*
 * Pairs a program form element with the state built for it: the layout that shows the field,
 * calendar data chosen for it and an image link. Only the element is set when the object is built;
 * the other three stay null until their setters run.
 */
package com.lannoren.appmakerstorenative.gadgets.program;

import android.widget.LinearLayout;

import com.lannoren.appmakerstorenative.data.entity.CalendarDataModel;
import com.lannoren.appmakerstorenative.data.entity.program.FormElement;

public class FormItem {

    private final FormElement formElement;
    private LinearLayout layout;
    private CalendarDataModel.CalendarData calendarData;
    private String imageLink;

    public FormItem(FormElement formElement) {
        this.formElement = formElement;
    }

    public FormElement getFormElement() {
        return formElement;
    }

    public LinearLayout getLayout() {
        return layout;
    }

    public void setLayout(LinearLayout layout) {
        this.layout = layout;
    }

    public CalendarDataModel.CalendarData getCalendarData() {
        return calendarData;
    }

    public void setCalendarData(CalendarDataModel.CalendarData calendarData) {
        this.calendarData = calendarData;
    }

    public String getImageLink() {
        return imageLink;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }
}
