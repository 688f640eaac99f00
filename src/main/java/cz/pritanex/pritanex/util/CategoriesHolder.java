package cz.pritanex.pritanex.util;

import android.os.Parcel;
import android.os.Parcelable;

import cz.pritanex.pritanex.model.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries a list of blog categories through a Bundle as one Parcelable (the picker dialogs' arguments and
 * saved state). The holder keeps its own copy, so the picker's changes do not reach the caller's
 * list.
 */
public class CategoriesHolder implements Parcelable {

    private final List<Category> items;

    /**
     * A null list is held as an empty one.
     */
    public CategoriesHolder(List<Category> items) {
        this.items = items != null ? new ArrayList<>(items) : new ArrayList<Category>();
    }

    protected CategoriesHolder(Parcel in) {
        items = new ArrayList<>();
        in.readList(items, Category.class.getClassLoader());
    }

    public List<Category> getCategories() {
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

    public static final Creator<CategoriesHolder> CREATOR = new Creator<CategoriesHolder>() {
        @Override
        public CategoriesHolder createFromParcel(Parcel in) {
            return new CategoriesHolder(in);
        }

        @Override
        public CategoriesHolder[] newArray(int size) {
            return new CategoriesHolder[size];
        }
    };
}
