/*
 * Holds one bazaar listing as a greenDAO entity that can also be sent through an Android Parcel
 * and turned into gallery entries. Four list fields (types, video URLs, video ids, images) are
 * kept twice: as decoded lists and as semicolon-joined raw strings. The full constructor takes
 * only the raw strings, each list getter decodes its string lazily on first call, and each list
 * setter rewrites the string. The related user, categories and country are loaded on demand
 * through the attached DaoSession and cached with the key they were loaded for. delete, refresh
 * and update work only after __setDaoSession has bound a session; otherwise they throw.
 */
package cz.pritanex.pritanex.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import cz.pritanex.pritanex.util.GalleryProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * Parcelable lets the item travel inside a Parcel; GalleryProvider is served by getGalleryItems.
 */
public class BazzarItem implements Parcelable, GalleryProvider {
    private Long id;
    private Long userId;
    /**
     * Cached related user: set by setUserInfo, filled by getUserInfo, or restored from a parcel.
     */
    private UserInfo userInfo;
    private int order;

    /**
     * Removes this row through the DAO bound by __setDaoSession. Items built with new or restored
     * from a parcel have no DAO, so this throws DaoException for them.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Reloads this object's fields from the database through the bound DAO, with the same detached
     * check as delete.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Writes the current field values back through the bound DAO; it throws when no session is
     * attached.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Reads values in exactly the order writeToParcel writes them, so any change to one must be
     * mirrored in the other. Each nullable Long id is preceded by a presence int: for a null
     * userId the writer puts only 0, so the next int read here is order.
     */
    private BazzarItem(Parcel in) {
        id = in.readLong();
        if (in.readInt() == 1) {
            userId = in.readLong();
        }
        order = in.readInt();
        if (in.readInt() == 1) {
            categoryId = in.readLong();
        }
        // The restored category has no resolved key, so with a session attached a later
        // getCategory reloads it by categoryId. Without one, this parceled object is returned.
        category = in.readParcelable(BazzarCategory.class.getClassLoader());
        if (in.readInt() == 1) {
            parentCategoryId = in.readLong();
        }
        parentCategory =  in.readParcelable(BazzarCategory.class.getClassLoader());
        if (in.readInt() == 1) {
            countryId = in.readLong();
        }
        country =  in.readParcelable(Country.class.getClassLoader());
        name = in.readString();
        text = in.readString();
        city = in.readString();
        currency = in.readString();
        price = in.readInt();
        itemState = in.readInt();
        state = in.readInt();
        approved = in.readInt();
        approved = in.readInt();
        likes = in.readInt();
        views = in.readInt();
        likesDay = in.readInt();
        unread = in.readInt();
        likesMonth = in.readInt();
        reaction = in.readInt();
        favourite = in.readInt();
        dateTime = in.readString();
        dateTimeUpdated = in.readString();
        dateTimeApproved = in.readString();
        dateTimeUntil = in.readString();
        // Each list is rebuilt and then passed to its setter so the matching raw string is
        // regenerated. Without that, the raw string would stay null in the new object.
        types = new ArrayList<Integer>();
        in.readList(types, Integer.class.getClassLoader());
        setTypes(types);
        videoUrls = new ArrayList<String>();
        in.readStringList(videoUrls);
        setVideoUrls(videoUrls);
        videoIds = new ArrayList<String>();
        in.readStringList(videoIds);
        setVideoIds(videoIds);
        images = new ArrayList<String>();
        in.readStringList(images);
        setImages(images);
        // The user is read last because writeToParcel writes it last.
        userInfo =in.readParcelable(UserInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The getters run first so lists that are still held only as raw strings, such as those of
        // an item loaded from the database, are decoded before being written. Otherwise null lists
        // would be parceled and the media lost.
        getImages();
        getTypes();
        getVideoIds();
        getVideoUrls();
        dest.writeLong(id);
        // Presence flag: 1 means a long value follows, 0 means nothing follows. The parcel
        // constructor checks it before reading.
        dest.writeInt(userId != null ? 1: 0);
        if (userId != null) {
            dest.writeLong(userId);
        }
        dest.writeInt(order);
        dest.writeInt(categoryId != null ? 1: 0);
        if (categoryId != null) {
            dest.writeLong(categoryId);
        }
        dest.writeParcelable(category, flags);
        dest.writeInt(parentCategoryId != null ? 1: 0);
        if (parentCategoryId != null) {
            dest.writeLong(parentCategoryId);
        }
        dest.writeParcelable(parentCategory, flags);
        dest.writeInt(countryId != null ? 1: 0);
        if (countryId != null) {
            dest.writeLong(countryId);
        }
        dest.writeParcelable(country, flags);
        dest.writeString(name);
        dest.writeString(text);
        dest.writeString(city);
        dest.writeString(currency);
        dest.writeInt(price);
        dest.writeInt(itemState);
        dest.writeInt(state);
        dest.writeInt(approved);
        dest.writeInt(approved);
        dest.writeInt(likes);
        dest.writeInt(views);
        dest.writeInt(likesDay);
        dest.writeInt(unread);
        dest.writeInt(likesMonth);
        dest.writeInt(reaction);
        dest.writeInt(favourite);
        dest.writeString(dateTime);
        dest.writeString(dateTimeUpdated);
        dest.writeString(dateTimeApproved);
        dest.writeString(dateTimeUntil);
        // types is written as a generic list and read back with the Integer class loader.
        dest.writeList(types);
        dest.writeStringList(videoUrls);
        dest.writeStringList(videoIds);
        dest.writeStringList(images);
        // The user is written as a nested Parcelable; the reader restores it with the UserInfo
        // class loader.
        dest.writeParcelable(userInfo, flags);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * The Parcelable framework uses this creator to rebuild items through the private parcel
     * constructor.
     */
    public static final Parcelable.Creator<BazzarItem> CREATOR = new Parcelable.Creator<BazzarItem>() {
        public BazzarItem createFromParcel(Parcel in) {
            return new BazzarItem(in);
        }

        public BazzarItem[] newArray(int size) {
            return new BazzarItem[size];
        }
    };

    private Long categoryId;
    private Long parentCategoryId;
    private Long countryId;

    private BazzarCategory category;

    private BazzarCategory parentCategory;

    private Country country;

    private String name;
    private String text;
    private String city;
    private String currency;
    private int price;
    private int itemState;
    private int state;
    private int approved;
    private int likes;
    private int views;
    private int likesDay;
    private int unread;
    private int likesMonth;
    private int reaction;
    private int favourite;
    private String dateTime;
    private String dateTimeUpdated;
    private String dateTimeApproved;
    private String dateTimeUntil;

    private List<Integer> types;
    private List<String> videoUrls;
    private List<String> videoIds;
    private List<String> images;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient BazzarItemDao myDao;

    /**
     * Holds the userId that userInfo was last loaded or set for. null means not yet resolved, and
     * a mismatch with userId forces a reload. Being transient, it is neither persisted nor
     * parceled.
     */
    private transient Long userInfo__resolvedKey;

    /**
     * Same role as userInfo__resolvedKey, but for category against categoryId, parentCategory
     * against parentCategoryId and country against countryId.
     */
    private transient Long category__resolvedKey;

    private transient Long parentCategory__resolvedKey;

    private transient Long country__resolvedKey;

    /**
     * Leaves the lists and raw strings null, so every list getter returns null until a setter is
     * called.
     */
    public BazzarItem() {

    }

    public String itemStateText(Context context) {
        // Converts the numeric itemState to text through BazzarState, using the given context.
        return BazzarState.bazzarStateToString(context, itemState);
    }

    public List<GalleryItem> getGalleryItems() {
        // Builds entries by index, treating types, images, videoUrls and videoIds as parallel
        // lists. Types other than 1 and 2 produce nothing. Example: types "1;2", images "a.jpg;-",
        // videoUrls "-;u", videoIds "-;k" give a photo a.jpg, then a video u with id k.
        List<GalleryItem> out = new ArrayList<>();
        // The getters decode any raw strings before the list fields are read directly below.
        getTypes();
        getImages();
        getVideoIds();
        getVideoUrls();
        if (types == null) {
            // Without types there is nothing to pair with, so the result is an empty list.
            return out;
        }
        for (int i = 0; i < types.size(); i++) {
            // An image entry equal to the text "null" is skipped because the list setters join a
            // null element as that text.
            int type = types.get(i);
            GalleryItem item = new GalleryItem();
            item.setName(name);
            // Every entry carries the listing's own name and id, whatever its media type.
            item.setId(id);
            // type 1 is a photo, type 2 a YouTube video
            if (type == 1 && images != null && images.get(i) != null && !images.get(i).equals("null")) {
                item.setImage(images.get(i));
                item.setType(GalleryItem.TYPE_PHOTO);
                out.add(item);
            } else if (type == 2 && videoUrls != null && videoUrls.get(i) != null) {
                item.setVideoUrl(videoUrls.get(i));
                item.setVideoId(videoIds.get(i));
                // Videos get a thumbnail image built from their video id, so the gallery can show
                // a still picture.
                item.setImage("https://img.youtube.com/vi/" + videoIds.get(i) + "/hqdefault.jpg");
                item.setType(GalleryItem.TYPE_VIDEO);
                out.add(item);
            }
        }
        return out;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUserId() {
        return this.userId;
    }

    /**
     * The cached userInfo is left as is; the next getUserInfo sees the key mismatch and reloads if
     * a session is attached.
     */
    public void setUserId(Long userId) {
        this.userId = userId;
    }

    /** To-one relationship, resolved on first access. */
    public UserInfo getUserInfo() {
        // The user is reloaded only when it was never resolved or userId has changed since.
        // Without a session, whatever is cached is returned unchanged.
        Long __key = this.userId;
        if (userInfo__resolvedKey == null || !userInfo__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession != null) {
                UserInfo userInfoNew = daoSession.getUserInfoDao().load(__key);
                // The object and its key are assigned together under the lock, so readers never
                // see one without the other.
                synchronized (this) {
                    userInfo = userInfoNew;
                    userInfo__resolvedKey = __key;
                }
            }
        }
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        // Sets the object, copies its id into userId and marks it resolved, so no database load
        // follows. A null user clears both fields.
        synchronized (this) {
            this.userInfo = userInfo;
            userId = userInfo == null ? null : userInfo.getId();
            userInfo__resolvedKey = userId;
        }
    }

    public Long getCategoryId() {
        return this.categoryId;
    }

    /**
     * Changing the id does not touch the cached category; getCategory reloads on its next call
     * when a session is attached.
     */
    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public Long getParentCategoryId() {
        return this.parentCategoryId;
    }

    public void setParentCategoryId(Long parentCategoryId) {
        this.parentCategoryId = parentCategoryId;
    }

    public Long getCountryId() {
        return this.countryId;
    }

    public void setCountryId(Long countryId) {
        this.countryId = countryId;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCity() {
        return this.city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getItemState() {
        return this.itemState;
    }

    public void setItemState(int itemState) {
        this.itemState = itemState;
    }

    public int getState() {
        return this.state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getApproved() {
        return this.approved;
    }

    public void setApproved(int approved) {
        this.approved = approved;
    }

    public int getLikes() {
        return this.likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getViews() {
        return this.views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public int getLikesDay() {
        return this.likesDay;
    }

    public void setLikesDay(int likesDay) {
        this.likesDay = likesDay;
    }

    public int getUnread() {
        return this.unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public int getLikesMonth() {
        return this.likesMonth;
    }

    public void setLikesMonth(int likesMonth) {
        this.likesMonth = likesMonth;
    }

    public int getReaction() {
        return this.reaction;
    }

    public void setReaction(int reaction) {
        this.reaction = reaction;
    }

    public int getFavourite() {
        return this.favourite;
    }

    public void setFavourite(int favourite) {
        this.favourite = favourite;
    }

    public String getDateTime() {
        return this.dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getDateTimeUpdated() {
        return this.dateTimeUpdated;
    }

    public void setDateTimeUpdated(String dateTimeUpdated) {
        this.dateTimeUpdated = dateTimeUpdated;
    }

    public String getDateTimeApproved() {
        return this.dateTimeApproved;
    }

    public void setDateTimeApproved(String dateTimeApproved) {
        this.dateTimeApproved = dateTimeApproved;
    }

    public String getDateTimeUntil() {
        return this.dateTimeUntil;
    }

    public void setDateTimeUntil(String dateTimeUntil) {
        this.dateTimeUntil = dateTimeUntil;
    }

    public String get_raw_types() {
        return _raw_types;
    }

    /**
     * Setting a raw string does not reset an already decoded list, because the getters decode only
     * while the list is null.
     */
    public void set_raw_types(String _raw_types) {
        this._raw_types = _raw_types;
    }

    public String get_raw_video_urls() {
        return _raw_video_urls;
    }

    public void set_raw_video_urls(String _raw_video_urls) {
        this._raw_video_urls = _raw_video_urls;
    }

    public String get_raw_video_ids() {
        return _raw_video_ids;
    }

    public void set_raw_video_ids(String _raw_video_ids) {
        this._raw_video_ids = _raw_video_ids;
    }

    public String get_raw_images() {
        return _raw_images;
    }

    public void set_raw_images(String _raw_images) {
        this._raw_images = _raw_images;
    }

    /**
     * Semicolon-joined forms of the four lists, as passed to the full constructor.
     */
    private String _raw_types;
    private String _raw_video_urls;
    private String _raw_video_ids;
    private String _raw_images;

    /**
     * List fields arrive only in raw form and stay null until their getters decode them. Related
     * objects are left unresolved.
     */
    public BazzarItem(Long id, Long userId, int order, Long categoryId, Long parentCategoryId, Long countryId, String name, String text, String city, String currency, int price, int itemState, int state, int approved, int likes, int views, int likesDay, int unread, int likesMonth, int reaction, int favourite, String dateTime, String dateTimeUpdated, String dateTimeApproved, String dateTimeUntil, String _raw_types, String _raw_video_urls, String _raw_video_ids, String _raw_images) {
        this.id = id;
        this.userId = userId;
        this.order = order;
        this.categoryId = categoryId;
        this.parentCategoryId = parentCategoryId;
        this.countryId = countryId;
        this.name = name;
        this.text = text;
        this.city = city;
        this.currency = currency;
        this.price = price;
        this.itemState = itemState;
        this.state = state;
        this.approved = approved;
        this.likes = likes;
        this.views = views;
        this.likesDay = likesDay;
        this.unread = unread;
        this.likesMonth = likesMonth;
        this.reaction = reaction;
        this.favourite = favourite;
        this.dateTime = dateTime;
        this.dateTimeUpdated = dateTimeUpdated;
        this.dateTimeApproved = dateTimeApproved;
        this.dateTimeUntil = dateTimeUntil;
        this._raw_types = _raw_types;
        this._raw_video_urls = _raw_video_urls;
        this._raw_video_ids = _raw_video_ids;
        this._raw_images = _raw_images;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Binds the session used for loading relations and the item's own DAO. Passing null
        // detaches the item, so delete, refresh and update then throw.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getBazzarItemDao() : null;
    }

    public List<Integer> getTypes() {
        // Decodes once. An empty string gives an empty list rather than a failed parse of "".
        // Example: "1;2" gives [1, 2]. A non-numeric piece makes Integer.valueOf throw
        // NumberFormatException.
        if (types == null && _raw_types != null) {
            types = new ArrayList<Integer>();
            for (String s: _raw_types.isEmpty() ? new String[0] : _raw_types.split(";")) {
                types.add(Integer.valueOf(s));
            }
        }
        return types;
    }

    public void setTypes(List<Integer> types) {
        // Joins with ";" and drops the trailing separator: [1, 2] gives "1;2", an empty list gives
        // "", and null gives null.
        this.types = types;
        if (types != null) {
            StringBuilder builder = new StringBuilder();
            for (Integer t : types) {
                builder.append(String.valueOf(t));
                builder.append(";");
            }
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
            _raw_types = builder.toString();
        } else {
            _raw_types = null;
        }
    }

    public List<String> getVideoUrls() {
        // Arrays.asList yields a fixed-size list, so add or remove on it throws
        // UnsupportedOperationException. Unlike getTypes there is no empty check: "" decodes to
        // one empty string, and split drops trailing empty pieces, so "a;;" gives ["a"].
        if (videoUrls == null && _raw_video_urls != null) {
            videoUrls = Arrays.asList(_raw_video_urls.split(";"));
        }
        return videoUrls;
    }

    public void setVideoUrls(List<String> videoUrls) {
        // Same joining as setTypes. A null element is appended as the text "null".
        this.videoUrls = videoUrls;
        if (videoUrls != null) {
            StringBuilder builder = new StringBuilder();
            for (String s : videoUrls) {
                builder.append(s);
                builder.append(";");
            }
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
            _raw_video_urls = builder.toString();
        } else {
            _raw_video_urls = null;
        }
    }

    public List<String> getVideoIds() {
        // Decoded the same way as video URLs and indexed in step with them by getGalleryItems.
        if (videoIds == null && _raw_video_ids != null) {
            videoIds = Arrays.asList(_raw_video_ids.split(";"));
        }
        return videoIds;
    }

    public void setVideoIds(List<String> videoIds) {
        // Keeps _raw_video_ids in step with the list, with the same joining rules as the other
        // list setters.
        this.videoIds = videoIds;
        if (videoIds != null) {
            StringBuilder builder = new StringBuilder();
            for (String s : videoIds) {
                builder.append(s);
                builder.append(";");
            }
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
            _raw_video_ids = builder.toString();
        } else {
            _raw_video_ids = null;
        }
    }

    public List<String> getImages() {
        // Same lazy split as the video lists; the empty and trailing-piece cases behave the same
        // way.
        if (images == null && _raw_images != null) {
            images = Arrays.asList(_raw_images.split(";"));
        }
        return images;
    }

    public void setImages(List<String> images) {
        // Same joining as the other list setters; getGalleryItems relies on a null image becoming
        // the text "null".
        this.images = images;
        if (images != null) {
            StringBuilder builder = new StringBuilder();
            for (String image : images) {
                builder.append(image);
                builder.append(";");
            }
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
            _raw_images = builder.toString();
        } else {
            _raw_images = null;
        }
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getCurrency() {
        // Falls back to the country's currency and stores it in the field, so later changes to the
        // country no longer affect it. This reads the country field directly, so no database load
        // happens here.
        if (currency == null && country != null) {
            currency = country.getCurrency();
        }
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /** To-one relationship, resolved on first access. */
    public BazzarCategory getCategory() {
        // Reloads when the category is unresolved or categoryId has changed since it was last
        // resolved.
        Long __key = this.categoryId;
        if (category__resolvedKey == null || !category__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession != null) {
                BazzarCategoryDao targetDao = daoSession.getBazzarCategoryDao();
                BazzarCategory categoryNew = targetDao.load(__key);
                synchronized (this) {
                    category = categoryNew;
                    category__resolvedKey = __key;
                }
            }
        }
        return category;
    }

    public void setCategory(BazzarCategory category) {
        // Keeps categoryId and the resolved key in step with the given category; null clears both.
        synchronized (this) {
            this.category = category;
            categoryId = category == null ? null : category.getId();
            category__resolvedKey = categoryId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public BazzarCategory getParentCategory() {
        // The parent uses the same category DAO as category but is keyed by parentCategoryId and
        // cached separately.
        Long __key = this.parentCategoryId;
        if (parentCategory__resolvedKey == null || !parentCategory__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession != null) {
                BazzarCategoryDao targetDao = daoSession.getBazzarCategoryDao();
                BazzarCategory parentCategoryNew = targetDao.load(__key);
                synchronized (this) {
                    parentCategory = parentCategoryNew;
                    parentCategory__resolvedKey = __key;
                }
            }
        }
        return parentCategory;
    }

    public void setParentCategory(BazzarCategory parentCategory) {
        // Setting the parent also rewrites parentCategoryId and marks the parent as resolved.
        synchronized (this) {
            this.parentCategory = parentCategory;
            parentCategoryId = parentCategory == null ? null : parentCategory.getId();
            parentCategory__resolvedKey = parentCategoryId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Country getCountry() {
        // The country is reloaded through CountryDao only when countryId differs from the key it
        // was last resolved for.
        Long __key = this.countryId;
        if (country__resolvedKey == null || !country__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession != null) {
                CountryDao targetDao = daoSession.getCountryDao();
                Country countryNew = targetDao.load(__key);
                synchronized (this) {
                    country = countryNew;
                    country__resolvedKey = __key;
                }
            }
        }
        return country;
    }

    public void setCountry(Country country) {
        // Setting the country also rewrites countryId. getCurrency reads this object when currency
        // is null.
        synchronized (this) {
            this.country = country;
            countryId = country == null ? null : country.getId();
            country__resolvedKey = countryId;
        }
    }
}
