/*
 * Holds one gallery entry, a photo or video with fish, place, gear and tag data, that greenDAO
 * stores and Android passes between components as a Parcel. Related users, fish, fishing type,
 * country and languages are loaded lazily through the DaoSession handed in by __setDaoSession, and
 * each is cached against the key it was loaded for. The setters for those related objects update
 * the object, its key and its cache together. Language ids live twice, as a list and as a
 * semicolon-joined string, and the list setter and getter keep the two in step. writeToParcel and
 * the private Parcel constructor must read and write the same fields in the same order.
 */
package cz.pritanex.pritanex.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.DaoException;

/**
 * Fields not listed in writeToParcel are lost in a parcel round trip and come back at their
 * defaults: order, recommended, tagGps, the tag user objects, the translation state and the DAO
 * links.
 */
public class GalleryItem implements Parcelable {
    /**
     * These match the codes kept in type, so compare getType() against these constants rather than
     * raw numbers.
     */
    public static final int TYPE_PHOTO = 1;
    public static final int TYPE_VIDEO = 2;

    /**
     * Leaves every int at 0, every object null and expanded true until setters fill the entry.
     */
    public GalleryItem() {
    }

    /**
     * Rebuilds an entry from a parcel written by writeToParcel, reading in exactly the same order.
     * A field added on one side must be added at the same place on the other, or every later value
     * shifts.
     */
    private GalleryItem(Parcel parcel) {
        // id is read without a presence flag because writeToParcel writes -1 in place of a null
        // id, so an entry sent without an id arrives with id -1, not null.
        id = parcel.readLong();
        // Each nullable Long is preceded by an int flag. 1 means a long follows; -1 means the
        // field was null and nothing follows, so the field stays null here.
        if (parcel.readInt() == 1) {
            userId = parcel.readLong();
        }
        if (parcel.readInt() == 1) {
            fishingTypeId = parcel.readLong();
        }
        if (parcel.readInt() == 1) {
            fishTypeId = parcel.readLong();
        }
        if (parcel.readInt() == 1) {
            countryId = parcel.readLong();
        }
        fishSize = parcel.readInt();
        fishWeight = parcel.readInt();
        name = parcel.readString();
        city = parcel.readString();
        city2 = parcel.readString();
        city3 = parcel.readString();
        videoUrl = parcel.readString();
        videoId = parcel.readString();
        image = parcel.readString();
        imageThumb = parcel.readString();
        state = parcel.readInt();
        approved = parcel.readInt();
        dateTime = parcel.readString();
        likes = parcel.readInt();
        dislikes = parcel.readInt();
        reaction1 = parcel.readInt();
        reaction2 = parcel.readInt();
        reaction3 = parcel.readInt();
        reaction4 = parcel.readInt();
        reaction5 = parcel.readInt();
        reaction6 = parcel.readInt();
        statusReaction = parcel.readInt();
        comments = parcel.readInt();
        views = parcel.readInt();
        likesDay = parcel.readInt();
        unread = parcel.readInt();
        // Related objects are read with their own class loaders. What arrives is the cached field
        // as it stood on the sender, whether or not it had been loaded from the database.
        user = parcel.readParcelable(UserInfo.class.getClassLoader());
        statusLike = parcel.readInt();
        statusDislike = parcel.readInt();
        statusFav = parcel.readInt();
        country = parcel.readParcelable(Country.class.getClassLoader());
        fish = parcel.readParcelable(Fish.class.getClassLoader());
        fishing = parcel.readParcelable(Fishing.class.getClassLoader());
        type = parcel.readInt();
        width = parcel.readInt();
        height = parcel.readInt();
        categoryId = parcel.readInt();
        // The list is read first and then passed to setLanguagesIds, so that _raw_languages_ids,
        // which the parcel does not carry, is rebuilt; ids [3, 7] give "3;7".
        languagesIds = new ArrayList<>();
        parcel.readList(languagesIds, Integer.class.getClassLoader());
        setLanguagesIds(languagesIds);
        languages = new ArrayList<>();
        // After unparcelling, languages is a non-null list, possibly empty, so getLanguages will
        // not query the database for this copy.
        parcel.readTypedList(languages, Language.CREATOR);
        if (parcel.readInt() == 1) {
            tagUser1Id = parcel.readLong();
        }
        if (parcel.readInt() == 1) {
            tagUser2Id = parcel.readLong();
        }
        if (parcel.readInt() == 1) {
            tagUser3Id = parcel.readLong();
        }
        tagCategory = parcel.readString();
        tagCity = parcel.readString();
        if (parcel.readInt() == 1) {
            tagId = parcel.readLong();
        }
        if (parcel.readInt() == 1) {
            tagCountryId = parcel.readLong();
        }
        tagCountryCode = parcel.readString();
        tagName = parcel.readString();
        tagPhoto = parcel.readString();
        gear1 = parcel.readString();
        gear2 = parcel.readString();
        gear3 = parcel.readString();
    }

    /**
     * Becomes -1 rather than null after a parcel round trip of an entry whose id was null.
     */
    private Long id;
    private Long userId;
    private Long fishingTypeId;
    private Long fishTypeId;
    private Long countryId;
    private int fishSize;
    private int fishWeight;
    private String name;
    private String city;
    private String city2;
    private String city3;
    private String videoUrl;
    private String videoId;
    private String image;
    private String imageThumb;
    private int state;
    private int approved;
    private String dateTime;
    /**
     * Kept by setLikes and carried in the parcel, but getLikes does not return it; getLikes sums
     * the reaction counters instead.
     */
    private int likes;
    private int dislikes;
    /**
     * Per-reaction totals for reactions 1 to 6. changeStatusReaction moves one unit between them
     * when the current user's choice changes, and getReactionsMap and totalReactions read them.
     */
    private int reaction1;
    private int reaction2;
    private int reaction3;
    private int reaction4;
    private int reaction5;
    private int reaction6;
    // My reaction
    private int statusReaction;

    private int comments;
    private int views;
    private int likesDay;
    private int unread;
    private UserInfo user;
    private int statusLike;
    private int statusDislike;
    private int statusFav;
    private Country country;
    private Fish fish;
    private Fishing fishing;
    // typ 1 - foto, 2 - video
    private int type;
    private int categoryId;
    /**
     * Semicolon-joined stored form of languagesIds, for example "2;5;9". It is the only form the
     * all-fields constructor fills, and getLanguagesIds parses it while the list is still null.
     */
    private String _raw_languages_ids;
    /**
     * A non-null, non-zero tagId is what makes getTagGps build a GpsItem; the other tag fields
     * supply its content.
     */
    private Long tagId;
    private Long tagCountryId;
    private String tagCountryCode;
    private String tagName;
    private String tagPhoto;
    private int order;
    private boolean recommended;
    private int width;
    private int height;
    private String tagCategory;
    private String tagCity;
    private Long tagUser1Id;
    private Long tagUser2Id;
    private Long tagUser3Id;
    private String gear1;
    private String gear2;
    private String gear3;
    /**
     * Cached tag users, filled either by getTagUserN from the database or by setTagUserN;
     * getTagUsers reads these fields directly.
     */
    private UserInfo tagUser1;
    private UserInfo tagUser2;
    private UserInfo tagUser3;
    /**
     * Built once by getTagGps from the flat tag fields, or assigned by setTagGps. It is neither a
     * constructor argument nor in the parcel; only the flat fields are.
     */
    private GpsItem tagGps;
    /**
     * Parsed view of _raw_languages_ids. null means it has not been parsed yet, so getLanguagesIds
     * builds it on the first call.
     */
    private List<Integer> languagesIds;
    /**
     * null means not loaded. getLanguages queries once on first access, and resetLanguages sets it
     * back to null.
     */
    private List<Language> languages;
    /**
     * In-memory state only. It starts true and is neither a constructor argument nor written to
     * the parcel.
     */
    private boolean expanded = true;
    /**
     * Translation state held in memory only; none of it is written to the parcel.
     */
    private String translatedName = null;
    private boolean translated = false;
    private Boolean mayTranslate = null;
    private String lang = null;
    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient GalleryItemDao myDao;

    /**
     * Fills every stored column at once and leaves languagesIds null, so the first getLanguagesIds
     * call parses _raw_languages_ids. Relations stay unloaded until their getters run with a
     * DaoSession attached, and in-memory-only fields keep their defaults.
     */
    public GalleryItem(Long id, String name, Long userId, Long fishingTypeId,
                       Long fishTypeId, int fishSize, int fishWeight, Long countryId,
                       String city, String city2, String city3, String videoUrl, String videoId,
                       String image, String imageThumb, int width, int height, int type, String dateTime,
                       int likes, int dislikes, int comments, int views, int likesDay, int reaction1,
                       int reaction2, int reaction3, int reaction4, int reaction5, int reaction6, int state,
                       int approved, int unread, int statusReaction, int statusLike, int statusDislike,
                       int statusFav, int order, int categoryId, boolean recommended, Long tagUser1Id,
                       Long tagUser2Id, Long tagUser3Id, String tagCategory, String tagCity, Long tagId,
                       Long tagCountryId, String tagCountryCode, String tagName, String tagPhoto,
                       String _raw_languages_ids, String gear1, String gear2, String gear3) {
        this.id = id;
        this.name = name;
        this.userId = userId;
        this.fishingTypeId = fishingTypeId;
        this.fishTypeId = fishTypeId;
        this.fishSize = fishSize;
        this.fishWeight = fishWeight;
        this.countryId = countryId;
        this.city = city;
        this.city2 = city2;
        this.city3 = city3;
        this.videoUrl = videoUrl;
        this.videoId = videoId;
        this.image = image;
        this.imageThumb = imageThumb;
        this.width = width;
        this.height = height;
        this.type = type;
        this.dateTime = dateTime;
        this.likes = likes;
        this.dislikes = dislikes;
        this.comments = comments;
        this.views = views;
        this.likesDay = likesDay;
        this.reaction1 = reaction1;
        this.reaction2 = reaction2;
        this.reaction3 = reaction3;
        this.reaction4 = reaction4;
        this.reaction5 = reaction5;
        this.reaction6 = reaction6;
        this.state = state;
        this.approved = approved;
        this.unread = unread;
        this.statusReaction = statusReaction;
        this.statusLike = statusLike;
        this.statusDislike = statusDislike;
        this.statusFav = statusFav;
        this.order = order;
        this.categoryId = categoryId;
        this.recommended = recommended;
        this.tagUser1Id = tagUser1Id;
        this.tagUser2Id = tagUser2Id;
        this.tagUser3Id = tagUser3Id;
        this.tagCategory = tagCategory;
        this.tagCity = tagCity;
        this.tagId = tagId;
        this.tagCountryId = tagCountryId;
        this.tagCountryCode = tagCountryCode;
        this.tagName = tagName;
        this.tagPhoto = tagPhoto;
        this._raw_languages_ids = _raw_languages_ids;
        this.gear1 = gear1;
        this.gear2 = gear2;
        this.gear3 = gear3;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Unboxes userId, so userId must be non-null before this is called. The same holds for
     * getFishingTypeId, getFishTypeId and getCountryId.
     */
    public long getUserId() {
        return this.userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getFishingTypeId() {
        return this.fishingTypeId;
    }

    public void setFishingTypeId(long fishingTypeId) {
        this.fishingTypeId = fishingTypeId;
    }

    public long getFishTypeId() {
        return this.fishTypeId;
    }

    public void setFishTypeId(long fishTypeId) {
        this.fishTypeId = fishTypeId;
    }

    public int getFishSize() {
        return this.fishSize;
    }

    public void setFishSize(int fishSize) {
        this.fishSize = fishSize;
    }

    public int getFishWeight() {
        return this.fishWeight;
    }

    public void setFishWeight(int fishWeight) {
        this.fishWeight = fishWeight;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getCountryId() {
        return this.countryId;
    }

    public void setCountryId(long countryId) {
        this.countryId = countryId;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isTranslated() {
        return translated;
    }

    public void setTranslated(boolean translated) {
        this.translated = translated;
    }

    public String getTranslatedName() {
        return translatedName;
    }

    public void setTranslatedName(String translatedName) {
        this.translatedName = translatedName;
    }

    public Boolean getMayTranslate() {
        return true;
    }

    public void setMayTranslate(Boolean mayTranslate) {
        this.mayTranslate = mayTranslate;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getCity() {
        return this.city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity2() {
        return this.city2;
    }

    public void setCity2(String city2) {
        this.city2 = city2;
    }

    public String getCity3() {
        return this.city3;
    }

    public void setCity3(String city3) {
        this.city3 = city3;
    }

    public String getVideoUrl() {
        return this.videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getImage() {
        return this.image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Falls back to the full image only when imageThumb is null; an empty thumbnail string is
     * returned as it is.
     */
    public String getImageThumb() {
        return imageThumb == null ? image : imageThumb;
    }

    public void setImageThumb(String imageThumb) {
        this.imageThumb = imageThumb;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDateTime() {
        return this.dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    /**
     * Reports the sum of the six reaction counters from totalReactions, not the likes field that
     * setLikes writes. For counts 4, 0, 2, 0, 0, 1 it returns 7.
     */
    public int getLikes() {
        return totalReactions();
    }

    public int totalReactions() {
        return this.reaction1 + this.reaction2 + this.reaction3 + this.reaction4 + this.reaction5 + this.reaction6;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getDislikes() {
        return this.dislikes;
    }

    public void setDislikes(int dislikes) {
        this.dislikes = dislikes;
    }

    public int getReaction1() {
        return this.reaction1;
    }

    public void setReaction1(int reaction1) {
        this.reaction1 = reaction1;
    }

    public int getReaction2() {
        return this.reaction2;
    }

    public void setReaction2(int reaction2) {
        this.reaction2 = reaction2;
    }

    public int getReaction3() {
        return this.reaction3;
    }

    public void setReaction3(int reaction3) {
        this.reaction3 = reaction3;
    }

    public int getReaction4() {
        return this.reaction4;
    }

    public void setReaction4(int reaction4) {
        this.reaction4 = reaction4;
    }

    public int getReaction5() {
        return this.reaction5;
    }

    public void setReaction5(int reaction5) {
        this.reaction5 = reaction5;
    }

    public int getReaction6() {
        return this.reaction6;
    }

    public void setReaction6(int reaction6) {
        this.reaction6 = reaction6;
    }

    /**
     * Returns a fresh map keyed 1 to 6 holding the current counters. It is a snapshot, so later
     * counter changes do not reach it, and the anonymous HashMap subclass keeps a reference to
     * this entry.
     */
    public Map<Integer, Integer> getReactionsMap() {
        return new HashMap<Integer, Integer>() {{
            put(1, reaction1);
            put(2, reaction2);
            put(3, reaction3);
            put(4, reaction4);
            put(5, reaction5);
            put(6, reaction6);
        }};
    }

    public int getStatusReaction() {
        return statusReaction;
    }

    public void setStatusReaction(int statusReaction) {
        this.statusReaction = statusReaction;
    }

    /**
     * Moves the current user's reaction from statusReaction to status, with 0 meaning no reaction:
     * the old counter drops by one and the new one rises by one. Going from 2 to 5 lowers
     * reaction2 and raises reaction5; going from 3 to 0 only lowers reaction3.
     */
    public void changeStatusReaction(int status) {
        // Choosing the same reaction again changes nothing, so one user is never counted twice.
        if (statusReaction == status) {
            return;
        }
        // Values outside 1 to 6 match no branch. They leave the counters alone but are still
        // stored as the status at the end.
        if (statusReaction != 0) {
            if (statusReaction == 1) {
                reaction1--;
            }
            if (statusReaction == 2) {
                reaction2--;
            }
            if (statusReaction == 3) {
                reaction3--;
            }
            if (statusReaction == 4) {
                reaction4--;
            }
            if (statusReaction == 5) {
                reaction5--;
            }
            if (statusReaction == 6) {
                reaction6--;
            }
        }

        if (status != 0) {
            if (status == 1) {
                reaction1++;
            }
            if (status == 2) {
                reaction2++;
            }
            if (status == 3) {
                reaction3++;
            }
            if (status == 4) {
                reaction4++;
            }
            if (status == 5) {
                reaction5++;
            }
            if (status == 6) {
                reaction6++;
            }
        }

        // Stored last, because the removal step above has to read the previous choice.
        setStatusReaction(status);
    }

    public int getComments() {
        return this.comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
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

    public int getStatusLike() {
        return this.statusLike;
    }

    public void setStatusLike(int statusLike) {
        this.statusLike = statusLike;
    }

    public int getStatusDislike() {
        return this.statusDislike;
    }

    public void setStatusDislike(int statusDislike) {
        this.statusDislike = statusDislike;
    }

    public int getStatusFav() {
        return this.statusFav;
    }

    public void setStatusFav(int statusFav) {
        this.statusFav = statusFav;
    }

    public int getCategoryId() {
        return this.categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Parses lazily and caches, and only when the list is null and the raw string exists. Empty
     * pieces are skipped, so "1;;3" gives [1, 3] and "" gives an empty list; a non-numeric piece
     * makes Integer.valueOf throw NumberFormatException. Once the list is cached, later
     * set_raw_languages_ids calls do not refresh it.
     */
    public List<Integer> getLanguagesIds() {
        if (languagesIds == null && _raw_languages_ids != null) {
            languagesIds = new ArrayList<>();
            String[] values = _raw_languages_ids.split(";");
            for (String value : values) {
                if (!value.isEmpty()) {
                    languagesIds.add(Integer.valueOf(value));
                }
            }
        }
        // Returns null when both the list and the raw string are null.
        return languagesIds;
    }

    /**
     * Keeps both forms in step. The list is stored by reference and the string is rebuilt from it,
     * so [4, 8] becomes "4;8" and an empty list becomes "". Changing the list's contents
     * afterwards does not update the string.
     */
    public void setLanguagesIds(List<Integer> languagesIds) {
        this.languagesIds = languagesIds;
        if (languagesIds != null) {
            StringBuilder sb = new StringBuilder();
            for (Integer value : languagesIds) {
                sb.append(String.valueOf(value)).append(";");
            }
            // drop the trailing separator
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            _raw_languages_ids = sb.toString();
        } else {
            _raw_languages_ids = null;
        }
    }

    public void setLanguages(List<Language> languages) {
        this.languages = languages;
    }

    public Long getTagUser1Id() {
        return this.tagUser1Id;
    }

    public void setTagUser1Id(Long tagUser1Id) {
        this.tagUser1Id = tagUser1Id;
    }

    public Long getTagUser2Id() {
        return this.tagUser2Id;
    }

    public void setTagUser2Id(Long tagUser2Id) {
        this.tagUser2Id = tagUser2Id;
    }

    public Long getTagUser3Id() {
        return this.tagUser3Id;
    }

    public void setTagUser3Id(Long tagUser3Id) {
        this.tagUser3Id = tagUser3Id;
    }

    /**
     * Builds the GpsItem once from the flat tag fields, and only while tagId is non-null and
     * non-zero; otherwise it returns whatever tagGps holds, which may be null. A category starting
     * with "grounds_" selects STATE_DISTRICT and also overwrites tagCountryCode with the rest of
     * the category, so "grounds_xx" stores "xx". Other categories are looked up through
     * GpsSection.getByStringId.
     */
    public GpsItem getTagGps() {
        if (tagGps == null && tagId != null && tagId != 0) {
            tagGps = new GpsItem();
            if (tagCategory.startsWith("grounds_")) {
                tagGps.setSection(GpsSection.STATE_DISTRICT);
                tagCountryCode = tagCategory.replace("grounds_", "");
            } else {
                tagGps.setSection(GpsSection.getByStringId(tagCategory));
            }
            tagGps.setCity(tagCity);
            tagGps.setId(tagId);
            tagGps.setCountryId(tagCountryId);
            // The Country is built from the tag fields rather than loaded, so it carries only the
            // id and the ISO code.
            Country country = new Country();
            country.setId(tagCountryId);
            country.setIso(tagCountryCode);
            tagGps.setCountry(country);
            tagGps.setName(tagName);
            // Only a non-null, non-empty tagPhoto is set, as a one-element image list paired with
            // a single type entry of 1.
            if (tagPhoto != null && !tagPhoto.isEmpty()) {
                List<String> images = new ArrayList<>();
                images.add(tagPhoto);
                tagGps.setImages(images);
                List<Integer> types = new ArrayList<>();
                types.add(1);
                tagGps.setTypes(types);
            }
        }
        return tagGps;
    }

    /**
     * Copies id, section id and name back into the flat fields; city, country and photo are not
     * copied. Passing null clears only tagId, which is enough to make getTagGps return null
     * instead of rebuilding.
     */
    public void setTagGps(GpsItem tagGps) {
        this.tagGps = tagGps;
        if (tagGps != null) {
            tagId = tagGps.getId();
            tagCategory = tagGps.getSection().getId();
            tagName = tagGps.getName();
        } else {
            tagId = null;
        }
    }

    public String getTagCategory() {
        return this.tagCategory;
    }

    public void setTagCategory(String tagCategory) {
        this.tagCategory = tagCategory;
    }

    public String getTagCity() {
        return this.tagCity;
    }

    public void setTagCity(String tagCity) {
        this.tagCity = tagCity;
    }

    public Long getTagId() {
        return this.tagId;
    }

    public void setTagId(Long tagId) {
        this.tagId = tagId;
    }

    public Long getTagCountryId() {
        return this.tagCountryId;
    }

    public void setTagCountryId(Long tagCountryId) {
        this.tagCountryId = tagCountryId;
    }

    public String getTagCountryCode() {
        return tagCountryCode;
    }

    public void setTagCountryCode(String tagCountryCode) {
        this.tagCountryCode = tagCountryCode;
    }

    public String getTagName() {
        return this.tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getTagPhoto() {
        return this.tagPhoto;
    }

    public void setTagPhoto(String tagPhoto) {
        this.tagPhoto = tagPhoto;
    }

    public String getGear1() {
        return this.gear1;
    }

    public void setGear1(String gear1) {
        this.gear1 = gear1;
    }

    public String getGear2() {
        return this.gear2;
    }

    public void setGear2(String gear2) {
        this.gear2 = gear2;
    }

    public String getGear3() {
        return this.gear3;
    }

    public void setGear3(String gear3) {
        this.gear3 = gear3;
    }

    /**
     * Collects the gear names that are non-null and non-empty, in the order 1 to 3. The result is
     * a new list on each call and may be empty.
     */
    public List<String> getTagGear() {
        List<String> result = new ArrayList<>();
        if (gear1 != null && !gear1.isEmpty()) {
            result.add(gear1);
        }
        if (gear2 != null && !gear2.isEmpty()) {
            result.add(gear2);
        }
        if (gear3 != null && !gear3.isEmpty()) {
            result.add(gear3);
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A null id is written as -1 with no flag, unlike the nullable Longs below.
        parcel.writeLong(id != null ? id : -1L);
        parcel.writeInt(userId != null ? 1 : -1);
        if (userId != null) parcel.writeLong(userId);
        parcel.writeInt(fishingTypeId != null ? 1 : -1);
        if (fishingTypeId != null) parcel.writeLong(fishingTypeId);
        parcel.writeInt(fishTypeId != null ? 1 : -1);
        if (fishTypeId != null) parcel.writeLong(fishTypeId);
        parcel.writeInt(countryId != null ? 1 : -1);
        if (countryId != null) parcel.writeLong(countryId);
        parcel.writeInt(fishSize);
        parcel.writeInt(fishWeight);
        parcel.writeString(name);
        parcel.writeString(city);
        parcel.writeString(city2);
        parcel.writeString(city3);
        parcel.writeString(videoUrl);
        parcel.writeString(videoId);
        parcel.writeString(image);
        parcel.writeString(imageThumb);
        parcel.writeInt(state);
        parcel.writeInt(approved);
        parcel.writeString(dateTime);
        parcel.writeInt(likes);
        parcel.writeInt(dislikes);
        parcel.writeInt(reaction1);
        parcel.writeInt(reaction2);
        parcel.writeInt(reaction3);
        parcel.writeInt(reaction4);
        parcel.writeInt(reaction5);
        parcel.writeInt(reaction6);
        parcel.writeInt(statusReaction);
        parcel.writeInt(comments);
        parcel.writeInt(views);
        parcel.writeInt(likesDay);
        parcel.writeInt(unread);
        // Writes the cached related objects as they stand, without triggering a database load, so
        // an unloaded relation is sent as null.
        parcel.writeParcelable(user, flags);
        parcel.writeInt(statusLike);
        parcel.writeInt(statusDislike);
        parcel.writeInt(statusFav);
        parcel.writeParcelable(country, flags);
        parcel.writeParcelable(fish, flags);
        parcel.writeParcelable(fishing, flags);
        parcel.writeInt(type);
        parcel.writeInt(width);
        parcel.writeInt(height);
        parcel.writeInt(categoryId);
        // Called for its side effect: it parses _raw_languages_ids into languagesIds when only the
        // string is set, so the list written next reflects the stored ids.
        getLanguagesIds();
        parcel.writeList(languagesIds);
        parcel.writeTypedList(languages);
        parcel.writeInt(tagUser1Id != null ? 1 : -1);
        if (tagUser1Id != null) parcel.writeLong(tagUser1Id);
        parcel.writeInt(tagUser2Id != null ? 1 : -1);
        if (tagUser2Id != null) parcel.writeLong(tagUser2Id);
        parcel.writeInt(tagUser3Id != null ? 1 : -1);
        if (tagUser3Id != null) parcel.writeLong(tagUser3Id);
        parcel.writeString(tagCategory);
        parcel.writeString(tagCity);
        parcel.writeInt(tagId != null ? 1 : -1);
        if (tagId != null) parcel.writeLong(tagId);
        parcel.writeInt(tagCountryId != null ? 1 : -1);
        if (tagCountryId != null) parcel.writeLong(tagCountryId);
        parcel.writeString(tagCountryCode);
        parcel.writeString(tagName);
        parcel.writeString(tagPhoto);
        parcel.writeString(gear1);
        parcel.writeString(gear2);
        parcel.writeString(gear3);
    }

    /**
     * Required by the Parcelable contract; createFromParcel hands the parcel to the private
     * constructor.
     */
    public static final Creator<GalleryItem> CREATOR = new Creator<GalleryItem>() {
        @Override
        public GalleryItem createFromParcel(Parcel in) {
            return new GalleryItem(in);
        }

        @Override
        public GalleryItem[] newArray(int size) {
            // A negative size gives an empty array instead of a NegativeArraySizeException.
            return new GalleryItem[size > 0 ? size : 0];
        }
    };

    public String get_raw_languages_ids() {
        return _raw_languages_ids;
    }

    /**
     * Replaces only the string; a list already parsed by getLanguagesIds keeps its old values.
     */
    public void set_raw_languages_ids(String _raw_languages_ids) {
        this._raw_languages_ids = _raw_languages_ids;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<Language> getLanguages() {
        // Queries by this entry's id only when nothing is cached and a DaoSession is attached.
        // Without a session it returns null or the list set earlier.
        if (languages == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession != null) {
                LanguageDao targetDao = daoSession.getLanguageDao();
                List<Language> languagesNew = targetDao._queryBlogItem_Languages(id);
                // Re-checks under the lock, so that when two threads load at once the first stored
                // list wins and every reader sees the same list.
                synchronized (this) {
                    if (languages == null) {
                        languages = languagesNew;
                    }
                }
            }
        }
        return languages;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetLanguages() {
        // The next getLanguages call queries again, provided a DaoSession is attached.
        languages = null;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public UserInfo getUser() {
        // Reloads when nothing has been resolved yet or the key has changed since the last load,
        // so changing userId makes the next call fetch the matching user. Without a DaoSession the
        // cached field is returned unchanged, which is how a parcelled copy still shows its user.
        Long __key = this.userId;
        if (user__resolvedKey == null || !user__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession != null) {
                UserInfoDao targetDao = daoSession.getUserInfoDao();
                UserInfo userNew = targetDao.load(__key);
                synchronized (this) {
                    user = userNew;
                    user__resolvedKey = __key;
                }
            }
        }
        return user;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public UserInfo getTagUser1() {
        // Same lazy scheme as getUser, keyed by tagUser1Id and cached in tagUser1.
        Long __key = this.tagUser1Id;
        if (tagUser1__resolvedKey == null || !tagUser1__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession != null) {
                UserInfoDao targetDao = daoSession.getUserInfoDao();
                UserInfo tagUser1New = targetDao.load(__key);
                synchronized (this) {
                    tagUser1 = tagUser1New;
                    tagUser1__resolvedKey = __key;
                }
            }
        }
        return tagUser1;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public UserInfo getTagUser2() {
        // Same lazy scheme as getUser, keyed by tagUser2Id and cached in tagUser2.
        Long __key = this.tagUser2Id;
        if (tagUser2__resolvedKey == null || !tagUser2__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession != null) {
                UserInfoDao targetDao = daoSession.getUserInfoDao();
                UserInfo tagUser2New = targetDao.load(__key);
                synchronized (this) {
                    tagUser2 = tagUser2New;
                    tagUser2__resolvedKey = __key;
                }
            }
        }
        return tagUser2;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public UserInfo getTagUser3() {
        // Same lazy scheme as getUser, keyed by tagUser3Id and cached in tagUser3.
        Long __key = this.tagUser3Id;
        if (tagUser3__resolvedKey == null || !tagUser3__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession != null) {
                UserInfoDao targetDao = daoSession.getUserInfoDao();
                UserInfo tagUser3New = targetDao.load(__key);
                synchronized (this) {
                    tagUser3 = tagUser3New;
                    tagUser3__resolvedKey = __key;
                }
            }
        }
        return tagUser3;
    }

    /**
     * Reads the cached fields rather than the lazy getters, so only tag users already loaded
     * through getTagUserN or assigned by setTagUserN appear. They come in the order 1, 2, 3, with
     * missing ones skipped.
     */
    public List<UserInfo> getTagUsers() {
        List<UserInfo> tagUsers = new ArrayList<>();
        if (tagUser1 != null) {
            tagUsers.add(tagUser1);
        }
        if (tagUser2 != null) {
            tagUsers.add(tagUser2);
        }
        if (tagUser3 != null) {
            tagUsers.add(tagUser3);
        }
        return tagUsers;
    }

    public boolean isRecommended() {
        return recommended;
    }

    public void setRecommended(boolean recommended) {
        this.recommended = recommended;
    }

    /**
     * Sets a to-one relationship together with its key.
     */
    public void setUser(UserInfo user) {
        // Sets the object, key and resolved key in one locked step. For a user with a non-null id,
        // the next getUser sees a matching key and does not reload; passing null clears all three.
        synchronized (this) {
            this.user = user;
            userId = user == null ? null : user.getId();
            user__resolvedKey = userId;
        }
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public Fishing getFishing() {
        // Lazy load keyed by fishingTypeId, using the same resolved-key check as getUser.
        Long __key = this.fishingTypeId;
        if (fishing__resolvedKey == null || !fishing__resolvedKey.equals(__key)) {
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

    /**
     * Sets a to-one relationship together with its key.
     */
    public void setFishing(Fishing fishing) {
        synchronized (this) {
            this.fishing = fishing;
            fishingTypeId = fishing == null ? null : fishing.getId();
            fishing__resolvedKey = fishingTypeId;
        }
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public Fish getFish() {
        // Lazy load keyed by fishTypeId, using the same resolved-key check as getUser.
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

    /**
     * Sets a to-one relationship together with its key.
     */
    public void setFish(Fish fish) {
        synchronized (this) {
            this.fish = fish;
            fishTypeId = fish == null ? null : fish.getId();
            fish__resolvedKey = fishTypeId;
        }
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public Country getCountry() {
        // Lazy load keyed by countryId, using the same resolved-key check as getUser.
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

    /**
     * Sets a to-one relationship together with its key.
     */
    public void setCountry(Country country) {
        synchronized (this) {
            this.country = country;
            countryId = country == null ? null : country.getId();
            country__resolvedKey = countryId;
        }
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // myDao is set only through __setDaoSession, so an entry built by a constructor or from a
        // parcel throws DaoException here until it is attached.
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
        // Throws DaoException under the same condition as delete; refresh reloads this entry's
        // columns through the DAO.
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
        // Throws DaoException under the same condition as delete; update writes this entry's
        // columns through the DAO.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * These Long overloads accept null, unlike the primitive setters above, and change only the
     * key. The matching lazy getter reloads on its next call when the new key differs from the one
     * last resolved.
     */
    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setFishingTypeId(Long fishingTypeId) {
        this.fishingTypeId = fishingTypeId;
    }

    public void setFishTypeId(Long fishTypeId) {
        this.fishTypeId = fishTypeId;
    }

    public void setCountryId(Long countryId) {
        this.countryId = countryId;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Divides width by height as floats; 1920 by 1080 gives about 1.78. A height of 0 yields
     * infinity or NaN rather than an exception.
     */
    public float getRatio() {
        return (float) width / height;
    }

    /**
     * Returns the same value as isRecommended under a get prefix.
     */
    public boolean getRecommended() {
        return this.recommended;
    }

    /**
     * Sets a to-one relationship together with its key.
     */
    public void setTagUser1(UserInfo tagUser1) {
        // Same locked key-and-object update as setUser, applied to tagUser1Id.
        synchronized (this) {
            this.tagUser1 = tagUser1;
            tagUser1Id = tagUser1 == null ? null : tagUser1.getId();
            tagUser1__resolvedKey = tagUser1Id;
        }
    }

    /**
     * Sets a to-one relationship together with its key.
     */
    public void setTagUser2(UserInfo tagUser2) {
        // Same locked key-and-object update as setUser, applied to tagUser2Id.
        synchronized (this) {
            this.tagUser2 = tagUser2;
            tagUser2Id = tagUser2 == null ? null : tagUser2.getId();
            tagUser2__resolvedKey = tagUser2Id;
        }
    }

    /**
     * Sets a to-one relationship together with its key.
     */
    public void setTagUser3(UserInfo tagUser3) {
        // Same locked key-and-object update as setUser, applied to tagUser3Id.
        synchronized (this) {
            this.tagUser3 = tagUser3;
            tagUser3Id = tagUser3 == null ? null : tagUser3.getId();
            tagUser3__resolvedKey = tagUser3Id;
        }
    }

    /**
     * Keys each relation was last loaded or set for; null forces the next getter call to load.
     * They are not parcelled, so a copy starts unresolved.
     */
    private transient Long user__resolvedKey;
    private transient Long fishing__resolvedKey;
    private transient Long fish__resolvedKey;
    private transient Long country__resolvedKey;
    private transient Long tagUser1__resolvedKey;
    private transient Long tagUser2__resolvedKey;
    private transient Long tagUser3__resolvedKey;

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        // Attaches the entry, or detaches it when given null. The session enables lazy relation
        // loading, and the DAO taken from it enables delete, refresh and update.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getGalleryItemDao() : null;
    }

}
