/*
 * Carries one user's counters for one StatsSection between components as a Parcelable. The section
 * is fixed at construction, and each counter stays 0 until its setter is called.
 */
package cz.pritanex.pritanex.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Counters of one statistics section of a user: items in it (total, and totalAll where the
 * server also counts unpublished ones), and the likes, dislikes and views they got.
 */
public class Stats implements Parcelable {

    /**
     * Final, so a Stats object never changes section; only the counters are set afterwards.
     */
    private final StatsSection section;
    private int total;
    private int totalAll;
    private int likes;
    private int dislikes;
    private int views;

    public Stats(StatsSection section) {
        this.section = section;
    }

    protected Stats(Parcel in) {
        // The section travels as its enum ordinal, e.g. ordinal 2 becomes
        // StatsSection.values()[2], so the writing and reading sides must share the same enum
        // order.
        section = StatsSection.values()[in.readInt()];
        total = in.readInt();
        totalAll = in.readInt();
        likes = in.readInt();
        dislikes = in.readInt();
        views = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ordinal is written first, matching the first read in the Parcel constructor; the
        // counters follow in the same order.
        dest.writeInt(section.ordinal());
        dest.writeInt(total);
        dest.writeInt(totalAll);
        dest.writeInt(likes);
        dest.writeInt(dislikes);
        dest.writeInt(views);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Stats> CREATOR = new Creator<Stats>() {
        @Override
        public Stats createFromParcel(Parcel in) {
            return new Stats(in);
        }

        @Override
        public Stats[] newArray(int size) {
            return new Stats[size];
        }
    };

    public StatsSection getSection() {
        return section;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getTotalAll() {
        return totalAll;
    }

    public void setTotalAll(int totalAll) {
        this.totalAll = totalAll;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getDislikes() {
        return dislikes;
    }

    public void setDislikes(int dislikes) {
        this.dislikes = dislikes;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }
}
