package cz.pritanex.pritanex.util;

import android.os.Parcel;
import android.os.Parcelable;

import cz.pritanex.pritanex.model.Language;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries a list of languages through a Bundle as one Parcelable (the picker dialogs' arguments and
 * saved state). The holder keeps its own copy, so the picker's changes do not reach the caller's
 * list.
 */
public class LanguagesHolder implements Parcelable {

    private final List<Language> items;

    /**
     * A null list is held as an empty one.
     */
    public LanguagesHolder(List<Language> items) {
        this.items = items != null ? new ArrayList<>(items) : new ArrayList<Language>();
    }

    protected LanguagesHolder(Parcel in) {
        items = new ArrayList<>();
        in.readList(items, Language.class.getClassLoader());
    }

    public List<Language> getLanguages() {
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

    public static final Creator<LanguagesHolder> CREATOR = new Creator<LanguagesHolder>() {
        @Override
        public LanguagesHolder createFromParcel(Parcel in) {
            return new LanguagesHolder(in);
        }

        @Override
        public LanguagesHolder[] newArray(int size) {
            return new LanguagesHolder[size];
        }
    };
}
