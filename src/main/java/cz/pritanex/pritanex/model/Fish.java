/*
 * Plain data object for one fish row, parcelable so it can be passed between Android components;
 * FishDao fills it through the full constructor or the setters.
 */
package cz.pritanex.pritanex.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A fish species (greenDAO entity, table FISH): name, Latin name (lat), type (1 freshwater,
 * 2 sea fish) and its place in lists.
 */
public class Fish implements Parcelable {

    /**
     * Null until the row is inserted; FishDao then sets it to the new row id.
     */
    private Long id;
    private String name;
    private String lat;
    private int type;
    private int order;

    public Fish() {
    }

    /**
     * Argument order matches FishDao.readEntity, which passes columns 0 to 4 in this order.
     */
    public Fish(Long id, String name, String lat, int type, int order) {
        this.id = id;
        this.name = name;
        this.lat = lat;
        this.type = type;
        this.order = order;
    }

    /**
     * Reads fields in the exact order writeToParcel wrote them; the leading int is 1 only when an
     * id follows, so an unsaved fish comes back with a null id instead of 0.
     */
    protected Fish(Parcel in) {
        if (in.readInt() == 1) {
            id = in.readLong();
        }
        name = in.readString();
        lat = in.readString();
        type = in.readInt();
        order = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes a presence flag because Parcel has no nullable long: id 7 is written as 1 then 7,
        // and a null id as just 0.
        dest.writeInt(id != null ? 1 : 0);
        if (id != null) {
            dest.writeLong(id);
        }
        dest.writeString(name);
        dest.writeString(lat);
        dest.writeInt(type);
        dest.writeInt(order);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Fish> CREATOR = new Parcelable.Creator<Fish>() {
        @Override
        public Fish createFromParcel(Parcel in) {
            return new Fish(in);
        }

        @Override
        public Fish[] newArray(int size) {
            return new Fish[size];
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

    public String getLat() {
        return this.lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getOrder() {
        return this.order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
