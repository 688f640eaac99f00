/*
 * Marketplace category stored both in the database through BazzarCategoryDao and in Parcels. id
 * and parentId are nullable Longs, so the Parcel form writes a 1 or 0 flag before each one to say
 * whether a long follows. The five-argument constructor takes values in the table's column order
 * and is what the DAO uses to build rows into objects.
 */
package cz.pritanex.pritanex.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A marketplace category (greenDAO entity, table BAZZAR_CATEGORY); a sub-category names its
 * parent in parentId (0 for a top category). count is the number of ads in it.
 */
public class BazzarCategory implements Parcelable {

    private Long id;
    private String name;
    private Long parentId;
    private int position;
    private int count;

    public BazzarCategory() {
    }

    /**
     * Argument order (id, name, parentId, position, count) matches the column offsets the DAO
     * reads, so reordering parameters would swap values silently.
     */
    public BazzarCategory(Long id, String name, Long parentId, int position, int count) {
        this.id = id;
        this.name = name;
        this.parentId = parentId;
        this.position = position;
        this.count = count;
    }

    /**
     * Reads must mirror writeToParcel step by step; each flag decides whether a long is read, so a
     * null id stays null instead of taking the next field's bytes.
     */
    protected BazzarCategory(Parcel in) {
        if (in.readInt() == 1) {
            id = in.readLong();
        }
        name = in.readString();
        if (in.readInt() == 1) {
            parentId = in.readLong();
        }
        position = in.readInt();
        count = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Flag 1 means a long follows and 0 means the value is null; skipping the flag would
        // desynchronize every later read.
        dest.writeInt(id != null ? 1 : 0);
        if (id != null) {
            dest.writeLong(id);
        }
        dest.writeString(name);
        dest.writeInt(parentId != null ? 1 : 0);
        if (parentId != null) {
            dest.writeLong(parentId);
        }
        // position and count are plain ints and never null, so they are written without flags.
        dest.writeInt(position);
        dest.writeInt(count);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<BazzarCategory> CREATOR = new Parcelable.Creator<BazzarCategory>() {
        @Override
        public BazzarCategory createFromParcel(Parcel in) {
            return new BazzarCategory(in);
        }

        @Override
        public BazzarCategory[] newArray(int size) {
            return new BazzarCategory[size];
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

    public Long getParentId() {
        return this.parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public int getPosition() {
        return this.position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getCount() {
        return this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
