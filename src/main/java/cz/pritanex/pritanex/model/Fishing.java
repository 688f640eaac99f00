/*
 * Plain data object for one fishing kind, parcelable so it can travel between Android components;
 * FishingDao fills it through the three-argument constructor or the setters.
 */
package cz.pritanex.pritanex.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A kind of fishing (greenDAO entity, table FISHING): name and its place in lists.
 */
public class Fishing implements Parcelable {

    /**
     * Null for an unsaved kind; FishingDao sets it after insert.
     */
    private Long id;
    private String name;
    private int order;

    public Fishing() {
    }

    public Fishing(Long id, String name, int order) {
        this.id = id;
        this.name = name;
        this.order = order;
    }

    /**
     * Mirrors writeToParcel field by field: a leading 1 means an id follows, and a 0 leaves id
     * null.
     */
    protected Fishing(Parcel in) {
        if (in.readInt() == 1) {
            id = in.readLong();
        }
        name = in.readString();
        order = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Flag then value: id 3 is written as 1 then 3, and a null id is only the 0.
        dest.writeInt(id != null ? 1 : 0);
        if (id != null) {
            dest.writeLong(id);
        }
        dest.writeString(name);
        dest.writeInt(order);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Fishing> CREATOR = new Parcelable.Creator<Fishing>() {
        @Override
        public Fishing createFromParcel(Parcel in) {
            return new Fishing(in);
        }

        @Override
        public Fishing[] newArray(int size) {
            return new Fishing[size];
        }
    };

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrder() {
        return this.order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
