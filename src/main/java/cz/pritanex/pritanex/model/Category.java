package cz.pritanex.pritanex.model;

import android.os.Parcel;
import android.os.Parcelable;

import cz.pritanex.pritanex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A blog category as the blog filter offers it: the API id and the title's string resource.
 * The ids are those of BlogCategory.
 */
public class Category implements Parcelable {

    public final int id;
    public final int stringRes;

    public Category(int id, int stringRes) {
        this.id = id;
        this.stringRes = stringRes;
    }

    /** Every blog category, in display order (the order of BlogCategory.getAll()). */
    public static List<Category> getAll() {
        List<Category> all = new ArrayList<>();
        all.add(new Category(2, R.string.blog_type_news));
        all.add(new Category(1, R.string.blog_type_stories));
        all.add(new Category(3, R.string.blog_type_techniques));
        all.add(new Category(4, R.string.blog_type_reviews));
        all.add(new Category(10, R.string.blog_type_fish));
        all.add(new Category(11, R.string.blog_type_lures));
        all.add(new Category(8, R.string.blog_type_private));
        all.add(new Category(9, R.string.blog_type_competitions));
        all.add(new Category(6, R.string.blog_type_recipes));
        all.add(new Category(5, R.string.blog_type_jokes));
        all.add(new Category(12, R.string.blog_type_interviews));
        all.add(new Category(7, R.string.blog_type_other));
        return all;
    }

    /** Same id, same category: the picker drops the chosen ones from its list, and the filter rebuilds those from their ids. */
    @Override
    public boolean equals(Object o) {
        return o instanceof Category && ((Category) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    protected Category(Parcel in) {
        id = in.readInt();
        stringRes = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(stringRes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
