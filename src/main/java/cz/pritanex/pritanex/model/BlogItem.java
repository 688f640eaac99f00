/*
 * Holds one blog post as a greenDAO entity that can also be passed between Android components as a
 * Parcelable and can supply gallery entries. Each list value (texts, types, images, video URLs and
 * IDs, language IDs) is kept twice: as a List and as a joined _raw_ string. Each setter rebuilds
 * the string, and each getter parses the string only while its list is still null. The user,
 * country, fishing and fish relations and the languages list are loaded through the DaoSession
 * given to __setDaoSession and cached against the key they were loaded for. writeToParcel forces
 * every list to be parsed and then writes the fields in an order that the Parcel constructor must
 * read back exactly.
 */
package cz.pritanex.pritanex.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import cz.pritanex.pritanex.util.GalleryProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.greendao.DaoException;

public class BlogItem implements Parcelable, GalleryProvider {

    private Long id;

    private UserInfo userInfo;

    private Long userId;

    private int categoryId;

    private Country country;

    private Long countryId;

    private Fishing fishing;

    private Long fishingTypeId;

    private Fish fish;

    private Long fishTypeId;

    private int fishSize;

    private int fishWeight;

    private String name;

    private String singleName;

    private String perex;

    private String city;

    private String city2;

    private String city3;

    /**
     * Starts at 1 for items built with the no-argument constructor; the full constructor and the
     * parcel constructor overwrite it.
     */
    private int state = 1;

    private int approved;

    private String datetime;

    private int statusLike;

    private int statusDislike;

    private int likes;

    private int dislikes;

    private int comments;

    private int views;

    private int likesDay;

    private int unread;

    private int adv;

    /**
     * Parsed lazily from _raw_texts by getTexts; setTexts rebuilds _raw_texts whenever the list is
     * replaced.
     */
    private List<String> texts;

    private int order;

    /**
     * One slot per entry of languages, joined by ";_;_;"; it is null when texts or languages was
     * null at the last setTexts call.
     */
    private String _raw_texts;

    /**
     * Parallel to types: getGalleryItems reads the entry at the same index as each type-1 slot.
     */
    private List<String> images;

    /**
     * Entries joined with ";"; getGalleryItems skips entries equal to the text "null".
     */
    private String _raw_images;

    private List<Integer> languagesIds;

    private String _raw_languages_ids;

    /**
     * One integer per gallery slot; getGalleryItems treats 1 as a photo and 2 as a video, and
     * ignores other values.
     */
    private List<Integer> types;

    /**
     * Integers joined with ";", such as "1;2;1"; an empty string parses to an empty list.
     */
    private String _raw_types;

    /**
     * Parallel to types, like images; type-2 slots read their URL from here.
     */
    private List<String> videoUrls;

    private String _raw_video_urls;

    /**
     * Parallel to videoUrls; type-2 slots also use this id to build the thumbnail address.
     */
    private List<String> videoIds;

    private String _raw_video_ids;

    private int favourite;

    /**
     * Filled by getLanguages from the session or by the parcel constructor; setTexts uses its size
     * to decide how many text slots to write.
     */
    private List<Language> languages;

    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient BlogItemDao myDao;

    /**
     * Key that the cached userInfo was loaded or set for; getUserInfo loads again whenever this
     * differs from userId.
     */
    private transient Long userInfo__resolvedKey;

    /**
     * Key that the cached country belongs to; it is compared with countryId on each getCountry
     * call.
     */
    private transient Long country__resolvedKey;

    /**
     * Key that the cached fishing belongs to; it is compared with fishingTypeId on each getFishing
     * call.
     */
    private transient Long fishing__resolvedKey;

    /**
     * Key that the cached fish belongs to; it is compared with fishTypeId on each getFish call.
     */
    private transient Long fish__resolvedKey;

    /**
     * Leaves every field at its default except state, so all lists and raw strings stay null until
     * they are set.
     */
    public BlogItem() {

    }

    /**
     * Takes the raw joined strings rather than lists, so every list field stays null until its
     * getter parses the matching string on first call.
     */
    public BlogItem(Long id, Long userId, int categoryId, Long countryId, Long fishingTypeId, Long fishTypeId, int fishSize, int fishWeight, String name, String singleName, String perex, String city, String city2, String city3, int state, int approved, String datetime, int statusLike, int statusDislike, int favourite, int likes, int dislikes, int comments, int views, int likesDay, int unread, int adv, String _raw_texts, String _raw_types, String _raw_video_urls, String _raw_video_ids, String _raw_images, String _raw_languages_ids, int order) {
        this.id = id;
        this.userId = userId;
        this.categoryId = categoryId;
        this.countryId = countryId;
        this.fishingTypeId = fishingTypeId;
        this.fishTypeId = fishTypeId;
        this.fishSize = fishSize;
        this.fishWeight = fishWeight;
        this.name = name;
        this.singleName = singleName;
        this.perex = perex;
        this.city = city;
        this.city2 = city2;
        this.city3 = city3;
        this.state = state;
        this.approved = approved;
        this.datetime = datetime;
        this.statusLike = statusLike;
        this.statusDislike = statusDislike;
        this.favourite = favourite;
        this.likes = likes;
        this.dislikes = dislikes;
        this.comments = comments;
        this.views = views;
        this.likesDay = likesDay;
        this.unread = unread;
        this.adv = adv;
        this._raw_texts = _raw_texts;
        this._raw_types = _raw_types;
        this._raw_video_urls = _raw_video_urls;
        this._raw_video_ids = _raw_video_ids;
        this._raw_images = _raw_images;
        this._raw_languages_ids = _raw_languages_ids;
        this.order = order;
    }

    /**
     * Rebuilds an item written by writeToParcel, reading the same values in the same order; any
     * change to one method must be mirrored in the other, or later fields are read from the wrong
     * bytes.
     */
    private BlogItem(Parcel in){
        id = in.readLong();

        // An int of 1 means a long follows; 0 means the id was null and nothing else was written
        // for it.
        if(in.readInt() == 1){
            userId = in.readLong();
        }
        if(in.readInt() == 1){
            countryId = in.readLong();
        }
        country = in.readParcelable(Country.class.getClassLoader());

        if(in.readInt() == 1){
            fishingTypeId = in.readLong();
        }

        fishing = in.readParcelable(Fishing.class.getClassLoader());

        if(in.readInt() == 1){
            fishTypeId = in.readLong();
        }
        fish = in.readParcelable(Fish.class.getClassLoader());
        fishSize = in.readInt();
        fishWeight = in.readInt();
        categoryId = in.readInt();
        name = in.readString();
        singleName = in.readString();
        perex = in.readString();

        texts = new ArrayList<>();
        in.readStringList(texts);

        city = in.readString();
        city2 = in.readString();
        city3 = in.readString();
        state = in.readInt();
        approved = in.readInt();
        datetime = in.readString();
        statusLike = in.readInt();
        statusDislike = in.readInt();
        likes = in.readInt();
        dislikes = in.readInt();
        comments = in.readInt();
        views = in.readInt();
        likesDay = in.readInt();
        unread = in.readInt();
        adv = in.readInt();

        types = new ArrayList<>();
        in.readList(types, Integer.class.getClassLoader());
        // Passing each freshly read list to its setter recomputes the matching _raw_ string, so
        // the raw strings agree with the lists.
        setTypes(types);

        videoUrls = new ArrayList<>();
        in.readStringList(videoUrls);
        setVideoUrls(videoUrls);

        videoIds = new ArrayList<>();
        in.readStringList(videoIds);
        setVideoIds(videoIds);

        images = new ArrayList<>();
        in.readStringList(images);
        setImages(images);

        languagesIds = new ArrayList<>();
        in.readList(languagesIds, Integer.class.getClassLoader());
        // languages must be read before setTexts runs, because setTexts sizes _raw_texts by the
        // languages list and would set it to null if languages were still unset.
        languages = new ArrayList<>();
        in.readTypedList(languages, Language.CREATOR);
        setLanguagesIds(languagesIds);
        setTexts(texts);

        // userInfo comes after all the lists, so its position here and in writeToParcel must stay
        // the same.
        userInfo = in.readParcelable(UserInfo.class.getClassLoader());

        favourite = in.readInt();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public Long getCountryId() {
        return countryId;
    }

    public void setCountryId(Long countryId) {
        this.countryId = countryId;
    }

    public Long getFishingTypeId() {
        return fishingTypeId;
    }

    public void setFishingTypeId(Long fishingTypeId) {
        this.fishingTypeId = fishingTypeId;
    }

    public Long getFishTypeId() {
        return fishTypeId;
    }

    public void setFishTypeId(Long fishTypeId) {
        this.fishTypeId = fishTypeId;
    }

    public int getFishSize() {
        return fishSize;
    }

    public void setFishSize(int fishSize) {
        this.fishSize = fishSize;
    }

    public int getFishWeight() {
        return fishWeight;
    }

    public void setFishWeight(int fishWeight) {
        this.fishWeight = fishWeight;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSingleName() {
        return singleName;
    }

    public void setSingleName(String singleName) {
        this.singleName = singleName;
    }

    public String getPerex() {
        return perex;
    }

    public void setPerex(String perex) {
        this.perex = perex;
    }

    public List<String> getTexts() {
        // Parses only while the list is null. String.split drops trailing empty strings, so
        // "a;_;_;" reads back as just ["a"]. The list from Arrays.asList has a fixed size. The raw
        // text is logged at debug level each time it is parsed.
        if (texts == null && _raw_texts != null) {
            Log.d("Get texts", _raw_texts);
            texts = Arrays.asList(_raw_texts.split(";_;_;"));
        }
        return texts;
    }

    /**
     * _raw_texts joins one text per language with the five-character separator ";_;_;", e.g. two
     * languages with ["a", "b"] give "a;_;_;b"; texts is indexed by language position, and missing
     * entries at the end are stored as empty texts.
     */
    public void setTexts(List<String> texts){
        // Reads the languages field directly and does not load it, so if getLanguages has not
        // filled it yet, _raw_texts becomes null even when texts is non-null.
        this.texts = texts;
        if(texts != null && languages != null){
            StringBuilder builder = new StringBuilder();
            // The loop runs over languages, not texts, so texts beyond the language count are
            // dropped. For example, three texts and two languages give "t0;_;_;t1".
            for (int i = 0; i < languages.size(); i ++) {
                builder.append(i < texts.size() ? texts.get(i) : "");
                builder.append(";_;_;");
            }
            // Removes the final five-character separator; with zero languages the builder stays
            // empty and the raw text becomes "".
            if(builder.length() >= 5){
                builder.setLength(builder.length() - 5);
            }
            _raw_texts = builder.toString();
        } else {
            _raw_texts = null;
        }
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity2() {
        return city2;
    }

    public void setCity2(String city2) {
        this.city2 = city2;
    }

    public String getCity3() {
        return city3;
    }

    public void setCity3(String city3) {
        this.city3 = city3;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getApproved() {
        return approved;
    }

    public void setApproved(int approved) {
        this.approved = approved;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public int getStatusLike() {
        return statusLike;
    }

    public void setStatusLike(int statusLike) {
        this.statusLike = statusLike;
    }

    public int getStatusDislike() {
        return statusDislike;
    }

    public void setStatusDislike(int statusDislike) {
        this.statusDislike = statusDislike;
    }

    public int getFavourite() {
        return favourite;
    }

    public void setFavourite(int favourite) {
        this.favourite = favourite;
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

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public int getLikesDay() {
        return likesDay;
    }

    public void setLikesDay(int likesDay) {
        this.likesDay = likesDay;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public int getAdv() {
        return adv;
    }

    public void setAdv(int adv) {
        this.adv = adv;
    }

    public List<Integer> getTypes() {
        // The isEmpty check stops "" from reaching Integer.valueOf, which would throw on an empty
        // token. "1;2" gives [1, 2], and any non-numeric token throws NumberFormatException.
        if (types == null && _raw_types != null) {
            types = new ArrayList<>();
            for (String s : _raw_types.isEmpty() ? new String[0] : _raw_types.split(";")) {
                types.add(Integer.valueOf(s));
            }
        }
        return types;
    }

    /**
     * Joins with ";" and deletes the trailing one. [1, 2] gives "1;2", an empty list gives "", and
     * null clears the raw string.
     */
    public void setTypes(List<Integer> types){
        this.types = types;
        if (types != null) {
            StringBuilder builder = new StringBuilder();
            for (Integer s : types) {
                builder.append(String.valueOf(s));
                builder.append(";");
            }
            if(builder.length() > 0){
                builder.deleteCharAt(builder.length() - 1);
            }
            _raw_types = builder.toString();
        } else {
            _raw_types = null;
        }
    }

    public List<String> getVideoUrls() {
        // Unlike getTypes there is no empty check, so "" parses to the one-element list [""]; the
        // fixed-size list cannot be added to.
        if (videoUrls == null && _raw_video_urls != null) {
            videoUrls = Arrays.asList(_raw_video_urls.split(";"));
        }
        return videoUrls;
    }

    /**
     * Entries must not contain ";", or they come back as several entries when getVideoUrls parses
     * the raw string again.
     */
    public void setVideoUrls(List<String> videoUrls) {
        this.videoUrls = videoUrls;
        if(videoUrls != null){
            StringBuilder builder = new StringBuilder();
            for (String s : videoUrls) {
                builder.append(s);
                builder.append(";");
            }
            if(builder.length() > 0){
                builder.deleteCharAt(builder.length() - 1);
            }
            _raw_video_urls = builder.toString();
        } else {
            _raw_video_urls = null;
        }
    }

    /**
     * Parsed the same way as video URLs; "" gives [""].
     */
    public List<String> getVideoIds() {
        if (videoIds == null && _raw_video_ids != null) {
            videoIds = Arrays.asList(_raw_video_ids.split(";"));
        }
        return videoIds;
    }

    /**
     * Same join as setVideoUrls; entries must not contain ";" to survive a parse back.
     */
    public void setVideoIds(List<String> videoIds) {
        this.videoIds = videoIds;
        if(videoIds != null){
            StringBuilder builder = new StringBuilder();
            for (String s : videoIds) {
                builder.append(s);
                builder.append(";");
            }
            if(builder.length() > 0){
                builder.deleteCharAt(builder.length() - 1);
            }
            _raw_video_ids = builder.toString();
        } else {
            _raw_video_ids = null;
        }
    }

    /**
     * Parsed the same way as video URLs; each entry lines up by index with types.
     */
    public List<String> getImages() {
        if (images == null && _raw_images != null) {
            images = Arrays.asList(_raw_images.split(";"));
        }
        return images;
    }

    /**
     * Same ";" join as the other string lists; a null element is written as the text "null".
     */
    public void setImages(List<String> images){
        this.images = images;
        if (images != null) {
            StringBuilder builder = new StringBuilder();
            for (String s : images) {
                builder.append(s);
                builder.append(";");
            }
            if(builder.length() > 0){
                builder.deleteCharAt(builder.length() - 1);
            }
            _raw_images = builder.toString();
        } else {
            _raw_images = null;
        }
    }

    /**
     * Parsed like getTypes, including the empty-string check.
     */
    public List<Integer> getLanguagesIds() {
        if (languagesIds == null && _raw_languages_ids != null) {
            languagesIds = new ArrayList<>();
            for (String s : _raw_languages_ids.isEmpty() ? new String[0] : _raw_languages_ids.split(";")) {
                languagesIds.add(Integer.valueOf(s));
            }
        }
        return languagesIds;
    }

    /**
     * Joins the ids like setTypes; [3, 7] gives "3;7".
     */
    public void setLanguagesIds(List<Integer> languagesIds) {
        this.languagesIds = languagesIds;
        if (languagesIds != null) {
            StringBuilder builder = new StringBuilder();
            for (Integer s : languagesIds) {
                builder.append(String.valueOf(s));
                builder.append(";");
            }
            if(builder.length() > 0){
                builder.deleteCharAt(builder.length() - 1);
            }
            _raw_languages_ids = builder.toString();
        } else {
            _raw_languages_ids = null;
        }
    }

    /**
     * Only assigns the field and does not rebuild _raw_texts, so setTexts must run afterwards if
     * the text slots should follow the new language count.
     */
    public void setLanguages(List<Language> languages){
        this.languages = languages;
    }

    @Override
    public List<GalleryItem> getGalleryItems() {
        List<GalleryItem> gallery = new ArrayList<>();

        // These calls are made only so the raw strings are parsed into the fields read below.
        getTypes();
        getImages();
        getVideoIds();
        getVideoUrls();

        // Without a types list there are no slots, so an empty gallery is returned.
        if (types == null) {
            return gallery;
        }

        // Each index z is one slot. For example, types [1, 2], images ["a.jpg", "x"], videoUrls
        // ["u0", "u1"] and videoIds ["v0", "v1"] give a photo "a.jpg", then a video "u1" with id
        // "v1".
        for (int z = 0; z < types.size(); z++) {
            int type = types.get(z);
            GalleryItem item = new GalleryItem();
            item.setName(name);
            item.setId(id);
            // A photo slot whose image entry is null or the text "null" adds nothing.
            if (type == 1 && images != null && images.get(z) != null && !images.get(z).equals("null")) {
                item.setImage(images.get(z));
                item.setType(GalleryItem.TYPE_PHOTO);
                gallery.add(item);
            } else if (type == 2 && videoUrls != null && videoUrls.get(z) != null) {
                item.setVideoUrl(videoUrls.get(z));
                item.setVideoId(videoIds.get(z));
                // The thumbnail is the public YouTube high-quality still image for the video id.
                item.setImage("https://img.youtube.com/vi/" + videoIds.get(z) + "/hqdefault.jpg");
                item.setType(GalleryItem.TYPE_VIDEO);
                gallery.add(item);
            }
        }
        return gallery;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flag is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Forces the lazy lists to be parsed from their raw strings; without this, lists never
        // read since loading would be written as null and the raw data would not survive the
        // parcel.
        getTexts();
        getImages();
        getTypes();
        getLanguagesIds();
        getVideoIds();
        getVideoUrls();

        // id is written with no presence flag, so it must be non-null when the item is parceled.
        dest.writeLong(id);

        // Nullable ids are written as a flag followed by the value, matching the reads in the
        // Parcel constructor.
        dest.writeInt(userId != null ? 1 : 0);
        if(userId != null){
            dest.writeLong(userId);
        }
        dest.writeInt(countryId != null ? 1 : 0);
        if(countryId != null){
            dest.writeLong(countryId);
        }
        dest.writeParcelable(country, flags);

        dest.writeInt(fishingTypeId != null ? 1 : 0);
        if(fishingTypeId != null){
            dest.writeLong(fishingTypeId);
        }
        dest.writeParcelable(fishing, flags);

        dest.writeInt(fishTypeId != null ? 1 : 0);
        if(fishTypeId != null){
            dest.writeLong(fishTypeId);
        }
        dest.writeParcelable(fish, flags);

        dest.writeInt(fishSize);
        dest.writeInt(fishWeight);
        dest.writeInt(categoryId);
        dest.writeString(name);
        dest.writeString(singleName);
        dest.writeString(perex);
        dest.writeStringList(texts);
        dest.writeString(city);
        dest.writeString(city2);
        dest.writeString(city3);
        dest.writeInt(state);
        dest.writeInt(approved);
        dest.writeString(datetime);
        dest.writeInt(statusLike);
        dest.writeInt(statusDislike);
        dest.writeInt(likes);
        dest.writeInt(dislikes);
        dest.writeInt(comments);
        dest.writeInt(views);
        dest.writeInt(likesDay);
        dest.writeInt(unread);
        dest.writeInt(adv);
        // The list order here (types, video URLs, video IDs, images, language IDs, then languages)
        // must match the reads in the Parcel constructor.
        dest.writeList(types);
        dest.writeStringList(videoUrls);
        dest.writeStringList(videoIds);
        dest.writeStringList(images);
        dest.writeList(languagesIds);
        dest.writeTypedList(languages);

        dest.writeParcelable(userInfo, flags);

        dest.writeInt(favourite);
    }

    /**
     * Required by the Parcelable contract; it sends unparceling to the private Parcel constructor.
     */
    public static final Creator<BlogItem> CREATOR = new Creator<BlogItem>() {
        @Override
        public BlogItem createFromParcel(Parcel in) {
            return new BlogItem(in);
        }

        @Override
        public BlogItem[] newArray(int size) {
            return new BlogItem[size];
        }
    };

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // myDao is set together with the session so that delete, refresh and update can run; a
        // null session detaches the item and makes those methods throw.
        myDao = daoSession != null ? daoSession.getBlogItemDao() : null;
    }

    public String get_raw_texts() {
        return this._raw_texts;
    }

    /**
     * Assigns the string only: if the parsed list is already set, its getter keeps returning the
     * old list until the list is cleared or replaced.
     */
    public void set_raw_texts(String _raw_texts) {
        this._raw_texts = _raw_texts;
    }

    public String get_raw_types() {
        return this._raw_types;
    }

    public void set_raw_types(String _raw_types) {
        this._raw_types = _raw_types;
    }

    public String get_raw_video_urls() {
        return this._raw_video_urls;
    }

    public void set_raw_video_urls(String _raw_video_urls) {
        this._raw_video_urls = _raw_video_urls;
    }

    public String get_raw_video_ids() {
        return this._raw_video_ids;
    }

    public void set_raw_video_ids(String _raw_video_ids) {
        this._raw_video_ids = _raw_video_ids;
    }

    public String get_raw_images() {
        return this._raw_images;
    }

    public void set_raw_images(String _raw_images) {
        this._raw_images = _raw_images;
    }

    public String get_raw_languages_ids() {
        return this._raw_languages_ids;
    }

    public void set_raw_languages_ids(String _raw_languages_ids) {
        this._raw_languages_ids = _raw_languages_ids;
    }

    /** To-one relationship, resolved on first access. */
    public UserInfo getUserInfo() {
        // Loads again only when the key changed since the last load or set. Without a session it
        // returns the cached value, such as one read from a parcel, even if the key differs.
        Long __key = this.userId;
        if (userInfo__resolvedKey == null
                || !userInfo__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession != null) {
                UserInfoDao targetDao = daoSession.getUserInfoDao();
                UserInfo userInfoNew = targetDao.load(__key);
                // The loaded object and its key are written together under the item's lock.
                synchronized (this) {
                    userInfo = userInfoNew;
                    userInfo__resolvedKey = __key;
                }
            }
        }
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        synchronized (this) {
            this.userInfo = userInfo;
            // Copies the related id into userId and marks it resolved, so the next getUserInfo
            // returns this object without a load.
            userId = userInfo == null ? null : userInfo.getId();
            userInfo__resolvedKey = userId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Country getCountry() {
        // Same caching as getUserInfo, keyed by countryId.
        Long __key = this.countryId;
        if (country__resolvedKey == null
                || !country__resolvedKey.equals(__key)) {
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
        synchronized (this) {
            this.country = country;
            // Keeps countryId and the resolved key equal, so getCountry returns this object
            // without a load.
            countryId = country == null ? null : country.getId();
            country__resolvedKey = countryId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Fishing getFishing() {
        // Same caching as getUserInfo, keyed by fishingTypeId.
        Long __key = this.fishingTypeId;
        if (fishing__resolvedKey == null
                || !fishing__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession != null) {
                FishingDao targetDao = daoSession.getFishingDao();
                Fishing fishingNew = targetDao.load(__key);
                synchronized (this) {
                    fishing = fishingNew;
                    fishing__resolvedKey = __key;
                }
            }
        }
        return fishing;
    }

    public void setFishing(Fishing fishing) {
        synchronized (this) {
            this.fishing = fishing;
            // Keeps fishingTypeId and the resolved key in step, so the next getFishing does not
            // reload.
            fishingTypeId = fishing == null ? null : fishing.getId();
            fishing__resolvedKey = fishingTypeId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Fish getFish() {
        // Same caching as getUserInfo, keyed by fishTypeId.
        Long __key = this.fishTypeId;
        if (fish__resolvedKey == null || !fish__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession != null) {
                FishDao targetDao = daoSession.getFishDao();
                Fish fishNew = targetDao.load(__key);
                synchronized (this) {
                    fish = fishNew;
                    fish__resolvedKey = __key;
                }
            }
        }
        return fish;
    }

    public void setFish(Fish fish) {
        synchronized (this) {
            this.fish = fish;
            // Keeps fishTypeId and the resolved key in step, so the next getFish does not reload.
            fishTypeId = fish == null ? null : fish.getId();
            fish__resolvedKey = fishTypeId;
        }
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     */
    public List<Language> getLanguages() {
        // Queries by this item's id only while the list is null. The second null check under the
        // lock keeps a list that another thread set in the meantime, rather than the query result.
        if (languages == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession != null) {
                LanguageDao targetDao = daoSession.getLanguageDao();
                List<Language> languagesNew = targetDao
                        ._queryBlogItem_Languages(id);
                synchronized (this) {
                    if (languages == null) {
                        languages = languagesNew;
                    }
                }
            }
        }
        return languages;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetLanguages() {
        // Leaves _raw_texts as it is; it is rebuilt only on the next setTexts call.
        languages = null;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // myDao is null until __setDaoSession receives a non-null session.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        // Refreshing through the DAO reloads the stored columns into this same object.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    public int getOrder() {
        return this.order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public String toString() {
        // Prints the cached relations and lists as they stand, without loading anything, and shows
        // each raw string beside its parsed list.
        return "BlogItem{" +
                "id=" + id +
                ", userId=" + userId +
                ", userInfo=" + userInfo +
                ", categoryId=" + categoryId +
                ", countryId=" + countryId +
                ", country=" + country +
                ", fishingTypeId=" + fishingTypeId +
                ", fishing=" + fishing +
                ", fishTypeId=" + fishTypeId +
                ", fish=" + fish +
                ", fishSize=" + fishSize +
                ", fishWeight=" + fishWeight +
                ", name='" + name + '\'' +
                ", singleName='" + singleName + '\'' +
                ", perex='" + perex + '\'' +
                ", city='" + city + '\'' +
                ", city2='" + city2 + '\'' +
                ", city3='" + city3 + '\'' +
                ", state=" + state +
                ", approved=" + approved +
                ", datetime='" + datetime + '\'' +
                ", statusLike=" + statusLike +
                ", statusDislike=" + statusDislike +
                ", likes=" + likes +
                ", dislikes=" + dislikes +
                ", comments=" + comments +
                ", views=" + views +
                ", likesDay=" + likesDay +
                ", unread=" + unread +
                ", adv=" + adv +
                ", texts=" + texts +
                ", _raw_texts='" + _raw_texts + '\'' +
                ", types=" + types +
                ", _raw_types='" + _raw_types + '\'' +
                ", videoUrls=" + videoUrls +
                ", _raw_video_urls='" + _raw_video_urls + '\'' +
                ", videoIds=" + videoIds +
                ", _raw_video_ids='" + _raw_video_ids + '\'' +
                ", images=" + images +
                ", _raw_images='" + _raw_images + '\'' +
                ", languagesIds=" + languagesIds +
                ", _raw_languages_ids='" + _raw_languages_ids + '\'' +
                ", languages=" + languages +
                ", order=" + order +
                ", daoSession=" + daoSession +
                ", myDao=" + myDao +
                ", userInfo__resolvedKey=" + userInfo__resolvedKey +
                ", country__resolvedKey=" + country__resolvedKey +
                ", fishing__resolvedKey=" + fishing__resolvedKey +
                ", fish__resolvedKey=" + fish__resolvedKey +
                '}';
    }
}
