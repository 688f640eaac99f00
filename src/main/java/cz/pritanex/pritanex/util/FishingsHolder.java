package cz.pritanex.pritanex.util;

import android.os.Parcel;
import android.os.Parcelable;

import cz.pritanex.pritanex.model.Fishing;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries a list of fishing kinds through a Bundle as one Parcelable (the picker dialogs' arguments and
 * saved state). The holder keeps its own copy, so the picker's changes do not reach the caller's
 * list.
 */
public class FishingsHolder implements Parcelable {

    private final List<Fishing> items;

    /**
     * A null list is held as an empty one.
     */
    public FishingsHolder(List<Fishing> items) {
        this.items = items != null ? new ArrayList<>(items) : new ArrayList<Fishing>();
    }

    protected FishingsHolder(Parcel in) {
        items = new ArrayList<>();
        in.readList(items, Fishing.class.getClassLoader());
    }

    public List<Fishing> getFishings() {
        return items;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(items);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FishingsHolder> CREATOR = new Creator<FishingsHolder>() {
        @Override
        public FishingsHolder createFromParcel(Parcel in) {
            return new FishingsHolder(in);
        }

        @Override
        public FishingsHolder[] newArray(int size) {
            return new FishingsHolder[size];
        }
    };
}
