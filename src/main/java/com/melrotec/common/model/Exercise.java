package com.melrotec.common.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One exercise of the catalogue. Two exercises are equal when their codes are, so a copy that
 * went through a Parcel still matches the catalogue's own instance.
 */
public class Exercise implements Serializable, Parcelable {

    private final String code;
    private final int titleRes;
    private final int thumbnailResId;
    private final int videoResId;
    private final int primaryCategory;
    private final int sexyness;
    private final int level;
    private final boolean changeSides;

    /**
     * Seconds of one step of this exercise, where a caller sets it (the challenge break).
     */
    public int duration;

    public Exercise(String code, int titleRes, int thumbnailResId, int videoResId, int primaryCategory,
                    int sexyness, int level, boolean changeSides) {
        this.code = code;
        this.titleRes = titleRes;
        this.thumbnailResId = thumbnailResId;
        this.videoResId = videoResId;
        this.primaryCategory = primaryCategory;
        this.sexyness = sexyness;
        this.level = level;
        this.changeSides = changeSides;
    }

    protected Exercise(Parcel in) {
        this(in.readString(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(),
                in.readInt(), in.readInt() != 0);
        duration = in.readInt();
    }

    public static final Creator<Exercise> CREATOR = new Creator<Exercise>() {
        @Override
        public Exercise createFromParcel(Parcel in) {
            return new Exercise(in);
        }

        @Override
        public Exercise[] newArray(int size) {
            return new Exercise[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeInt(titleRes);
        dest.writeInt(thumbnailResId);
        dest.writeInt(videoResId);
        dest.writeInt(primaryCategory);
        dest.writeInt(sexyness);
        dest.writeInt(level);
        dest.writeInt(changeSides ? 1 : 0);
        dest.writeInt(duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCode() {
        return code;
    }

    public String getTitle(Context context) {
        return context.getString(titleRes);
    }

    public int getThumbnailResId() {
        return thumbnailResId;
    }

    public int getVideoResId() {
        return videoResId;
    }

    /**
     * The string resource of the exercise's first category, or 0 when it has none.
     */
    public int getPrimaryCategory() {
        return primaryCategory;
    }

    public int getSexyness() {
        return sexyness;
    }

    /**
     * The lowest skill level (1 to 5) at which a generated workout takes this exercise.
     */
    public int getLevel() {
        return level;
    }

    /**
     * True for a one-sided exercise, whose second half is done on the other side.
     */
    public boolean hasChangeSides() {
        return changeSides;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Exercise && code.equals(((Exercise) o).code);
    }

    @Override
    public int hashCode() {
        return code.hashCode();
    }
}
