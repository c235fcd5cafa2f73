/*
 * Describes a program with its steps, photo, timestamps, sub gadget ids and an optional
 * participation id. It is parsed from JSON and passed through a Parcel. writeToParcel writes the
 * fields in a fixed order, and the Parcel constructor reads them back in that same order.
 * ProgramsList gives a concrete type for a JSON array of programs.
 */
package com.lannoren.appmakerstorenative.data.entity.program;

import android.os.Parcel;
import android.os.Parcelable;

import com.lannoren.appmakerstorenative.data.entity.Image;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Program implements Parcelable {
    public long id;
    public String title;
    public String description;
    public int position;

    public Image photo;

    /**
     * Named in snake_case so that Gson matches the created_at and updated_at keys without an
     * annotation.
     */
    public long created_at;
    public long updated_at;

    public List<Step> steps;

    @SerializedName("sub_gadget_ids")
    public List<Long> subgadgetIds;

    @SerializedName("participation_id")
    public Long participationId;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeInt(this.position);
        dest.writeParcelable(this.photo, flags);
        dest.writeLong(this.created_at);
        dest.writeLong(this.updated_at);
        dest.writeTypedList(this.steps);
        dest.writeValue(this.participationId);
        // writeList stores each Long with a type tag, so readList brings the ids back as Long.
        dest.writeList(this.subgadgetIds);
    }

    public Program() {
    }

    protected Program(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
        this.description = in.readString();
        this.position = in.readInt();
        this.photo = in.readParcelable(Image.class.getClassLoader());
        this.created_at = in.readLong();
        this.updated_at = in.readLong();
        this.steps = in.createTypedArrayList(Step.CREATOR);
        this.participationId = (Long) in.readValue(Long.class.getClassLoader());
        // readList appends into an existing list, so a fresh list is created first.
        this.subgadgetIds = new ArrayList<>();
        in.readList(this.subgadgetIds, Long.class.getClassLoader());
    }

    public static final Parcelable.Creator<Program> CREATOR = new Parcelable.Creator<Program>() {
        @Override
        public Program createFromParcel(Parcel source) {
            return new Program(source);
        }

        @Override
        public Program[] newArray(int size) {
            return new Program[size];
        }
    };

    public static class ProgramsList extends ArrayList<Program> {
    }
}
