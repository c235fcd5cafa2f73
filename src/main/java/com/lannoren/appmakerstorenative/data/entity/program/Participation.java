/*
 * Tracks one user's run through a program: its program data, current step, step counts,
 * notification choices, form results and access code. It is parsed from JSON and moved between
 * components through Parcelable. writeToParcel uses an order that differs from the field
 * declarations, and the Parcel constructor mirrors that order exactly, so a new field must go in
 * the same place in both.
 */
package com.lannoren.appmakerstorenative.data.entity.program;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Participation implements Parcelable {
    public long id;
    @SerializedName("program_data")
    public ProgramData programData;
    @SerializedName("started_at")
    public Long startedAt;
    @SerializedName("finished_at")
    public Long finishedAt;
    @SerializedName("current_step")
    public Step currentStep;
    /**
     * Boxed so that a missing availability time stays null instead of becoming 0.
     */
    @SerializedName("next_step_is_available_since_time")
    public Long nextStepAvailableSinceTime;
    /**
     * The count fields are primitives, so a missing key leaves them at 0.
     */
    @SerializedName("steps_count")
    public int stepsCount;
    @SerializedName("steps_completed_count")
    public int stepsCompleted;
    @SerializedName("notify_by_push_message")
    public boolean notifyByPush;
    @SerializedName("notify_by_email")
    public boolean notifyByEmail;
    @SerializedName("form_results")
    public List<FormResult> formResults;
    @SerializedName("access_code")
    public AccessCode accessCode;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeByte(this.notifyByEmail ? (byte) 1 : (byte) 0);
        dest.writeByte(this.notifyByPush ? (byte) 1 : (byte) 0);
        dest.writeInt(this.stepsCompleted);
        dest.writeInt(this.stepsCount);
        dest.writeValue(this.startedAt);
        dest.writeValue(this.finishedAt);
        dest.writeValue(this.nextStepAvailableSinceTime);
        // Nested objects go through writeParcelable, which records the class name so that a null
        // or the right class can be read back.
        dest.writeParcelable(this.programData, flags);
        dest.writeParcelable(this.currentStep, flags);
        dest.writeTypedList(this.formResults);
        dest.writeParcelable(this.accessCode, flags);
    }

    public Participation() {
    }

    protected Participation(Parcel in) {
        this.id = in.readLong();
        this.notifyByEmail = in.readByte() != 0;
        this.notifyByPush = in.readByte() != 0;
        this.stepsCompleted = in.readInt();
        this.stepsCount = in.readInt();
        this.startedAt = (Long) in.readValue(Long.class.getClassLoader());
        this.finishedAt = (Long) in.readValue(Long.class.getClassLoader());
        this.nextStepAvailableSinceTime = (Long) in.readValue(Long.class.getClassLoader());
        // Each nested type's class loader is passed so that readParcelable can find the class by
        // the name stored in the Parcel.
        this.programData = in.readParcelable(ProgramData.class.getClassLoader());
        this.currentStep = in.readParcelable(Step.class.getClassLoader());
        this.formResults = in.createTypedArrayList(FormResult.CREATOR);
        this.accessCode = in.readParcelable(AccessCode.class.getClassLoader());
    }

    public static final Parcelable.Creator<Participation> CREATOR = new Parcelable.Creator<Participation>() {
        @Override
        public Participation createFromParcel(Parcel source) {
            return new Participation(source);
        }

        @Override
        public Participation[] newArray(int size) {
            return new Participation[size];
        }
    };

    /**
     * An empty subclass keeps the element type at runtime, so a parser can be given
     * ParticipationsList.class to build a list of Participation.
     */
    public static class ParticipationsList extends ArrayList<Participation> {
    }
}
