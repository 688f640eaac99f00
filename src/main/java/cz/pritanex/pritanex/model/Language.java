/*
 * Carries one language between the database, the screens and Android components. LanguageDao fills
 * it through the five-argument constructor, and the Parcelable methods let it travel inside a
 * Bundle or Intent. Equality and hashing look at id alone, so instances with the same id but
 * different names are equal, and two unsaved ones with null ids are equal as well.
 */
package cz.pritanex.pritanex.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * A language (greenDAO entity, table LANGUAGE): name, ISO code of its flag (iso), language
 * code (code) and its place in lists.
 */
public class Language implements Parcelable {

    private Long id;
    private String name;
    private String iso;
    private String code;
    private int order;

    public Language() {
    }

    public Language(Long id, String name, String iso, String code, int order) {
        this.id = id;
        this.name = name;
        this.iso = iso;
        this.code = code;
        this.order = order;
    }

    /**
     * order is left at 0 by this constructor.
     */
    public Language(Long id, String name, String iso, String code) {
        this.id = id;
        this.name = name;
        this.iso = iso;
        this.code = code;
    }

    protected Language(Parcel in) {
        // Must read in the exact order writeToParcel wrote. A leading 0 means no long follows and
        // id stays null; skipping that check would shift every later field.
        if (in.readInt() == 1) {
            id = in.readLong();
        }
        name = in.readString();
        iso = in.readString();
        code = in.readString();
        order = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel has no nullable long, so a flag goes first: id 42 writes 1 then 42, and a null id
        // writes only 0.
        dest.writeInt(id != null ? 1 : 0);
        if (id != null) {
            dest.writeLong(id);
        }
        dest.writeString(name);
        dest.writeString(iso);
        dest.writeString(code);
        dest.writeInt(order);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Language> CREATOR = new Parcelable.Creator<Language>() {
        @Override
        public Language createFromParcel(Parcel in) {
            return new Language(in);
        }

        @Override
        public Language[] newArray(int size) {
            return new Language[size];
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

    public String getCode() {
        return this.code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getOrder() {
        return this.order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /** Languages are the same when their ids are: copies that went through a Parcel still match. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Language)) {
            return false;
        }
        return Objects.equals(id, ((Language) o).id);
    }

    @Override
    public int hashCode() {
        // Uses only id to stay consistent with equals; a null id hashes to 0.
        return Objects.hashCode(id);
    }
}
