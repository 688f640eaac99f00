package cz.pritanex.pritanex.util;

import android.os.Parcel;
import android.os.Parcelable;

import cz.pritanex.pritanex.model.Fish;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries a list of fishes through a Bundle as one Parcelable (the picker dialogs' arguments and
 * saved state). The holder keeps its own copy, so the picker's changes do not reach the caller's
 * list.
 */
public class FishesHolder implements Parcelable {

    private final List<Fish> items;

    /**
     * A null list is held as an empty one.
     */
    public FishesHolder(List<Fish> items) {
        this.items = items != null ? new ArrayList<>(items) : new ArrayList<Fish>();
    }

    protected FishesHolder(Parcel in) {
        items = new ArrayList<>();
        in.readList(items, Fish.class.getClassLoader());
    }

    public List<Fish> getFishes() {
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

    public static final Creator<FishesHolder> CREATOR = new Creator<FishesHolder>() {
        @Override
        public FishesHolder createFromParcel(Parcel in) {
            return new FishesHolder(in);
        }

        @Override
        public FishesHolder[] newArray(int size) {
            return new FishesHolder[size];
        }
    };
}
