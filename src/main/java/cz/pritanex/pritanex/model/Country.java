/*
 * Holds one country as a greenDAO entity stored by CountryDao, and can also be passed between
 * Android components as a Parcelable. CountryDao builds rows with the all-field constructor. The
 * Parcel constructor must read fields in the same order that writeToParcel writes them. Equality
 * and hashing depend on the id alone, so a country's hash changes when it is first saved and gets
 * an id.
 */
package cz.pritanex.pritanex.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * A country (greenDAO entity, table COUNTRY): name, ISO code, currency, the bounds of its map
 * area, whether the app is active there, and its place in lists.
 */
public class Country implements Parcelable {

    /**
     * Null until the country is saved; it is the only input of equals and hashCode.
     */
    private Long id;
    private String name;
    private String iso;
    private String currency;
    /**
     * The four bounds are stored in NOT NULL REAL columns, so unset ones persist as 0.0.
     */
    private double north;
    private double south;
    private double east;
    private double west;
    private boolean active;
    private int order;

    public Country() {
    }

    public Country(Long id, String name, String iso, String currency, double north, double south, double east, double west, boolean active, int order) {
        this.id = id;
        this.name = name;
        this.iso = iso;
        this.currency = currency;
        this.north = north;
        this.south = south;
        this.east = east;
        this.west = west;
        this.active = active;
        this.order = order;
    }

    protected Country(Parcel in) {
        // A 0 flag means the id was null and no long follows; keep this order in step with
        // writeToParcel.
        if (in.readInt() == 1) {
            id = in.readLong();
        }
        name = in.readString();
        iso = in.readString();
        currency = in.readString();
        north = in.readDouble();
        south = in.readDouble();
        east = in.readDouble();
        west = in.readDouble();
        // active travels as an int: 1 reads as true, and any other value reads as false.
        active = in.readInt() == 1;
        order = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id != null ? 1 : 0);
        if (id != null) {
            dest.writeLong(id);
        }
        dest.writeString(name);
        dest.writeString(iso);
        dest.writeString(currency);
        dest.writeDouble(north);
        dest.writeDouble(south);
        dest.writeDouble(east);
        dest.writeDouble(west);
        dest.writeInt(active ? 1 : 0);
        dest.writeInt(order);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Country> CREATOR = new Parcelable.Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel in) {
            return new Country(in);
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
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

    public String getIso() {
        return this.iso;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public String getCurrency() {
        return this.currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public double getNorth() {
        return this.north;
    }

    public void setNorth(double north) {
        this.north = north;
    }

    public double getSouth() {
        return this.south;
    }

    public void setSouth(double south) {
        this.south = south;
    }

    public double getEast() {
        return this.east;
    }

    public void setEast(double east) {
        this.east = east;
    }

    public double getWest() {
        return this.west;
    }

    public void setWest(double west) {
        this.west = west;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getOrder() {
        return this.order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Returns the same field as isActive.
     */
    public boolean getActive() {
        return this.active;
    }

    /**
     * Countries are the same when their ids are: CountriesGpsEndpoint matches the map bounds to
     * the listed countries this way.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Country)) {
            return false;
        }
        // Compares ids only, so two unsaved countries with null ids are equal, and two Country
        // objects with the same id are equal whatever their names or bounds.
        return Objects.equals(id, ((Country) o).id);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: a null id hashes to 0, so all unsaved countries share one hash.
        return Objects.hashCode(id);
    }
}
