package cz.pritanex.pritanex.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A user's profile (greenDAO entity, table USER_INFO; its columns are those of UserInfoDao),
 * with the languages the user speaks.
 */
public class UserInfo implements Parcelable {

    private long id;
    private String displayName;
    private String companyName;
    private String companyId;
    private String firstName;
    private String lastName;
    private String city;
    private String street;
    private String zipCode;
    private int sex;
    private String birthDate;
    private long langId;
    private String country;
    private String countryName;
    private int accountType;
    private String registered;
    private String photoURL;
    private String bigPhotoURL;
    private int favourite;
    private int block;
    private long searched;
    private int totalGuide;
    private int totalGallery;
    private int totalBlog;
    private boolean isAmbassador;
    private boolean hasStory;
    private boolean playedStory;
    private String langsRaw;

    private List<Language> languages;

    /** Set while a new profile photo of this user is being uploaded; not stored. */
    public transient boolean avatarLoading;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public UserInfo() {
    }

    public UserInfo(long id, String displayName, String companyName, String companyId, String firstName, String lastName, String city, String street, String zipCode, int sex, String birthDate, long langId, String country, String countryName, int accountType, String registered, String photoURL, String bigPhotoURL, int favourite, int block, long searched, int totalGuide, int totalGallery, int totalBlog, boolean isAmbassador, boolean hasStory, boolean playedStory, String langsRaw) {
        this.id = id;
        this.displayName = displayName;
        this.companyName = companyName;
        this.companyId = companyId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.city = city;
        this.street = street;
        this.zipCode = zipCode;
        this.sex = sex;
        this.birthDate = birthDate;
        this.langId = langId;
        this.country = country;
        this.countryName = countryName;
        this.accountType = accountType;
        this.registered = registered;
        this.photoURL = photoURL;
        this.bigPhotoURL = bigPhotoURL;
        this.favourite = favourite;
        this.block = block;
        this.searched = searched;
        this.totalGuide = totalGuide;
        this.totalGallery = totalGallery;
        this.totalBlog = totalBlog;
        this.isAmbassador = isAmbassador;
        this.hasStory = hasStory;
        this.playedStory = playedStory;
        this.langsRaw = langsRaw;
    }

    protected UserInfo(Parcel in) {
        id = in.readLong();
        displayName = in.readString();
        companyName = in.readString();
        companyId = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        city = in.readString();
        street = in.readString();
        zipCode = in.readString();
        sex = in.readInt();
        birthDate = in.readString();
        langId = in.readLong();
        country = in.readString();
        countryName = in.readString();
        accountType = in.readInt();
        registered = in.readString();
        photoURL = in.readString();
        bigPhotoURL = in.readString();
        favourite = in.readInt();
        block = in.readInt();
        searched = in.readLong();
        totalGuide = in.readInt();
        totalGallery = in.readInt();
        totalBlog = in.readInt();
        isAmbassador = in.readInt() == 1;
        hasStory = in.readInt() == 1;
        playedStory = in.readInt() == 1;
        langsRaw = in.readString();
        languages = in.createTypedArrayList(Language.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(displayName);
        dest.writeString(companyName);
        dest.writeString(companyId);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(city);
        dest.writeString(street);
        dest.writeString(zipCode);
        dest.writeInt(sex);
        dest.writeString(birthDate);
        dest.writeLong(langId);
        dest.writeString(country);
        dest.writeString(countryName);
        dest.writeInt(accountType);
        dest.writeString(registered);
        dest.writeString(photoURL);
        dest.writeString(bigPhotoURL);
        dest.writeInt(favourite);
        dest.writeInt(block);
        dest.writeLong(searched);
        dest.writeInt(totalGuide);
        dest.writeInt(totalGallery);
        dest.writeInt(totalBlog);
        dest.writeInt(isAmbassador ? 1 : 0);
        dest.writeInt(hasStory ? 1 : 0);
        dest.writeInt(playedStory ? 1 : 0);
        dest.writeString(langsRaw);
        dest.writeTypedList(languages);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getCompanyName() {
        return this.companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyId() {
        return this.companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return this.lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getCity() {
        return this.city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStreet() {
        return this.street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getZipCode() {
        return this.zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public int getSex() {
        return this.sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBirthDate() {
        return this.birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public long getLangId() {
        return this.langId;
    }

    public void setLangId(long langId) {
        this.langId = langId;
    }

    public String getCountry() {
        return this.country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryName() {
        return this.countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public int getAccountType() {
        return this.accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public String getRegistered() {
        return this.registered;
    }

    public void setRegistered(String registered) {
        this.registered = registered;
    }

    public String getPhotoURL() {
        return this.photoURL;
    }

    public void setPhotoURL(String photoURL) {
        this.photoURL = photoURL;
    }

    public String getBigPhotoURL() {
        return this.bigPhotoURL;
    }

    public void setBigPhotoURL(String bigPhotoURL) {
        this.bigPhotoURL = bigPhotoURL;
    }

    public int getFavourite() {
        return this.favourite;
    }

    public void setFavourite(int favourite) {
        this.favourite = favourite;
    }

    public int getBlock() {
        return this.block;
    }

    public void setBlock(int block) {
        this.block = block;
    }

    public long getSearched() {
        return this.searched;
    }

    public void setSearched(long searched) {
        this.searched = searched;
    }

    public int getTotalGuide() {
        return this.totalGuide;
    }

    public void setTotalGuide(int totalGuide) {
        this.totalGuide = totalGuide;
    }

    public int getTotalGallery() {
        return this.totalGallery;
    }

    public void setTotalGallery(int totalGallery) {
        this.totalGallery = totalGallery;
    }

    public int getTotalBlog() {
        return this.totalBlog;
    }

    public void setTotalBlog(int totalBlog) {
        this.totalBlog = totalBlog;
    }

    public boolean getIsAmbassador() {
        return this.isAmbassador;
    }

    public void setIsAmbassador(boolean isAmbassador) {
        this.isAmbassador = isAmbassador;
    }

    public boolean getHasStory() {
        return this.hasStory;
    }

    public void setHasStory(boolean hasStory) {
        this.hasStory = hasStory;
    }

    public boolean getPlayedStory() {
        return this.playedStory;
    }

    public void setPlayedStory(boolean playedStory) {
        this.playedStory = playedStory;
    }

    public String getLangsRaw() {
        return this.langsRaw;
    }

    public void setLangsRaw(String langsRaw) {
        this.langsRaw = langsRaw;
    }

    /**
     * To-many relationship (JoinUserInfoWithLanguages), resolved on first access while attached;
     * a detached user returns what setLanguages gave it.
     */
    public List<Language> getLanguages() {
        if (languages == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession != null) {
                List<Language> languagesNew = daoSession.getLanguageDao()._queryUserInfo_Languages(id);
                synchronized (this) {
                    if (languages == null) {
                        languages = languagesNew;
                    }
                }
            }
        }
        return languages;
    }

    public synchronized void setLanguages(List<Language> languages) {
        this.languages = languages;
    }

    /** Whether the logged-in user follows this user (favourite is 1). */
    public boolean isFavourite() {
        return favourite == 1;
    }

    /** Whether the logged-in user has blocked this user (block is 1). */
    public boolean isBlocked() {
        return block == 1;
    }

    public boolean isAmbassador() {
        return isAmbassador;
    }

    public void setAmbassador(boolean ambassador) {
        this.isAmbassador = ambassador;
    }

    public boolean isHasStory() {
        return hasStory;
    }

    public boolean isPlayedStory() {
        return playedStory;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
