/*
 * Describes one field of a form as parsed from JSON, with its alert offsets, mandatory flag and
 * select options, and lets it move between Android components through Parcelable. Elements sort by
 * position through compareTo. The Parcel constructor reads fields back in exactly the order
 * writeToParcel writes them.
 */
package com.lannoren.appmakerstorenative.data.entity.program;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FormElement implements Parcelable, Comparable<FormElement>{
    public long id;
    public String title;
    @SerializedName("title_help")
    public String titleHelp;
    @SerializedName("element_type")
    public String elementType;
    /**
     * These offsets are boxed Longs, so an absent offset stays null rather than 0, and writeValue
     * and readValue keep that null through a Parcel.
     */
    @SerializedName("alert_time_offset")
    public Long alertTimeOffset;
    @SerializedName("alert_repeat_offset")
    public Long alertRepeatOffset;
    @SerializedName("alert_repeat_end_at_offset")
    public Long alertRepeatEndAtOffset;

    public int position;
    @SerializedName("field_id")
    public String fieldId;
    @SerializedName("is_mandatory")
    public boolean isMandatory;
    @SerializedName("field_name")
    public String fieldName;
    @SerializedName("select_options")
    public List<SelectOption> selectOptions;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeString(this.titleHelp);
        dest.writeString(this.elementType);
        dest.writeValue(this.alertTimeOffset);
        dest.writeValue(this.alertRepeatOffset);
        dest.writeValue(this.alertRepeatEndAtOffset);
        dest.writeInt(this.position);
        dest.writeString(this.fieldId);
        // A boolean is written as one byte, 1 or 0, and any nonzero byte reads back as true.
        dest.writeByte(this.isMandatory ? (byte) 1 : (byte) 0);
        dest.writeString(this.fieldName);
        // A null list is written as a length of -1, and createTypedArrayList returns null for it.
        dest.writeTypedList(this.selectOptions);
    }

    public FormElement() {
    }

    protected FormElement(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
        this.titleHelp = in.readString();
        this.elementType = in.readString();
        this.alertTimeOffset = (Long) in.readValue(Long.class.getClassLoader());
        this.alertRepeatOffset = (Long) in.readValue(Long.class.getClassLoader());
        this.alertRepeatEndAtOffset = (Long) in.readValue(Long.class.getClassLoader());
        this.position = in.readInt();
        this.fieldId = in.readString();
        this.isMandatory = in.readByte() != 0;
        this.fieldName = in.readString();
        this.selectOptions = in.createTypedArrayList(SelectOption.CREATOR);
    }

    public static final Parcelable.Creator<FormElement> CREATOR = new Parcelable.Creator<FormElement>() {
        @Override
        public FormElement createFromParcel(Parcel source) {
            return new FormElement(source);
        }

        @Override
        public FormElement[] newArray(int size) {
            return new FormElement[size];
        }
    };

    /**
     * Orders elements by ascending position: positions 2 and 5 give 2 - 5 = -3, so the first
     * element sorts before the second. A null argument compares as equal.
     */
    @Override
    public int compareTo(FormElement another) {
        if (another == null)
            return 0;
        return this.position - another.position;
    }
}
