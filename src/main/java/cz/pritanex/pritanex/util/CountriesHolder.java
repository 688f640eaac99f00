package cz.pritanex.pritanex.util;

import android.os.Parcel;
import android.os.Parcelable;

import cz.pritanex.pritanex.model.Country;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries a list of countries through a Bundle as one Parcelable (the picker dialogs' arguments and
 * saved state). The holder keeps its own copy, so the picker's changes do not reach the caller's
 * list.
 */
public class CountriesHolder implements Parcelable {

    private final List<Country> items;

    /**
     * A null list is held as an empty one.
     */
    public CountriesHolder(List<Country> items) {
        this.items = items != null ? new ArrayList<>(items) : new ArrayList<Country>();
    }

    protected CountriesHolder(Parcel in) {
        items = new ArrayList<>();
        in.readList(items, Country.class.getClassLoader());
    }

    public List<Country> getCountries() {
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

    public static final Creator<CountriesHolder> CREATOR = new Creator<CountriesHolder>() {
        @Override
        public CountriesHolder createFromParcel(Parcel in) {
            return new CountriesHolder(in);
        }

        @Override
        public CountriesHolder[] newArray(int size) {
            return new CountriesHolder[size];
        }
    };
}
