/*
 * Holds one map point with its contact, water, rating and media data as a greenDAO entity that a
 * map clusterer can place, a Parcel can carry between Android components and a gallery screen can
 * read. Multi-valued properties live twice: as delimited _raw_ strings that are stored, and as
 * lists parsed from them on first get and then cached; each list setter rewrites its raw string.
 * To-one and to-many relations load lazily through a DaoSession attached by __setDaoSession, and
 * each is cached against the foreign key it was loaded for. writeToParcel and the Parcel
 * constructor must keep exactly the same field order.
 */
package cz.pritanex.pritanex.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import cz.pritanex.pritanex.util.GalleryProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * Serves the map clusterer through getPosition(), getTitle() and getSnippet(), and serves gallery
 * screens through getGalleryItems().
 */
public class GpsItem implements ClusterItem,GalleryProvider {

    private Long id;
    /** Position stored as "latitude;longitude". */
    private String _raw_position;
    /**
     * Numeric form of the section; getSection() maps it through GpsSection.getById, and
     * setSection() writes it from the section's getNumId().
     */
    private int sectionId;
    private Long userId;
    private Long countryId;
    private Long fishingTypeId;
    private Long spotCategoryId;
    private Long spotCategoryParentId;
    /**
     * Kept as opaque strings: this class stores and parcels them but never parses or checks them.
     */
    private String fishesIds;
    private String fishingsIds;
    private String dateStart;
    private String dateEnd;
    private String tWaterFrom;
    private String tWaterTo;
    private String tWaterUrl;
    private String nWaterFrom;
    private String nWaterTo;
    private String nWaterUrl;

    private String number;
    private boolean trout;
    private String length;

    private String admLv1;
    private String admLv2;
    private String admLv3;

    private int state;
    private int approved;


    private String datetime;
    private String name;
    private String perex;
    private String city;
    private String address;
    private String email;
    private String phone;
    private String url;
    private String price;
    private int taggedCount;
    private int eat;


    private int statusLike;
    private int statusDislike;
    private int likes;
    private int dislikes;
    private int views;
    private int statusFav;

    /**
     * Persisted forms of the lists further down. Texts are joined by ";_;_;" and the others by
     * ";". Each raw string is parsed into its list on the first get.
     */
    private String _raw_texts;
    private String _raw_types;
    private String _raw_video_urls;
    private String _raw_video_ids;
    private String _raw_images;
    private String _raw_languages_ids;
    /**
     * Parsed cache of _raw_position. Once it is set, getPosition() no longer reads the raw string,
     * so set_raw_position alone does not move a position that is already resolved.
     */
    private LatLng mPosition;

    /**
     * Lazily parsed caches of the matching _raw_ strings; null means not parsed yet, or no raw
     * value. When parsed, getTexts, getVideoUrls, getVideoIds and getImages return lists from
     * Arrays.asList, which are fixed-size, so add or remove on them throws
     * UnsupportedOperationException.
     */
    private List<String> texts;
    private List<Integer> types;
    private List<String> videoUrls;
    private List<String> videoIds;
    private List<String> images;
    private List<Integer> languagesIds;
    /**
     * Loaded by getLanguages() when null. setTexts() reads its size to decide how many text slots
     * to join.
     */
    private List<Language> languages;
    /**
     * Each entry is "lat;lng"; getGpsMarkers() turns the entries into LatLng points.
     */
    private List<String> markers;

    private String area;
    private String regulations;
    private String allowances;
    private String association;



    private boolean accommodation;
    private boolean fishingEquipment;
    private boolean boat;
    private boolean motorBoat;
    private boolean license;


    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient GpsItemDao myDao;

    /**
     * The resolved entity and the key it was loaded for. getCategory() queries again only when
     * spotCategoryId no longer equals this key.
     */
    private SpotCategory category;
    private transient Long category__resolvedKey;

    /**
     * Same resolved-entity and key pair as the category, used by getUser().
     */
    private UserInfo user;
    private transient Long user__resolvedKey;

    /**
     * Same resolved-entity and key pair, used by getCountry() and through it by getApiSectionId().
     */
    private Country country;
    private transient Long country__resolvedKey;

    /**
     * Same resolved-entity and key pair, used by getFishing().
     */
    private Fishing fishing;
    private transient Long fishing__resolvedKey;

    /**
     * Cached enum for sectionId, built by getSection(); it is not a stored column.
     */
    private GpsSection section;



    /**
     * Leaves every field at its default, so getPosition() later falls back to the fixed
     * coordinate.
     */
    public GpsItem() {
    }

    /**
     * Sets only the parsed position; _raw_position stays null until setPosition() is called.
     */
    public GpsItem(double lat, double lng){
        mPosition = new LatLng(lat,lng);
    }


    @Override
    public LatLng getPosition() {
        // Parses "lat;lng" once, e.g. "50.1;14.4" gives LatLng(50.1, 14.4). Any other number of
        // parts, or a part that Double.valueOf rejects, leaves mPosition null and drops through to
        // the default below.
        if(mPosition == null && this._raw_position != null ){
            String[] parts = this._raw_position.split(";");
            if(parts.length==2){
                try{
                    this.mPosition = new LatLng(Double.valueOf(parts[0]),Double.valueOf(parts[1]));
                }catch (NumberFormatException e){

                }
            }
        }

        // fall back to a default position when none is stored
        if(this.mPosition == null){
            // Goes through setPosition() so that _raw_position is written as well; because of this
            // fallback the method never returns null.
            this.setPosition(new LatLng(49.737317,13.381529));
        }
        return mPosition;
    }

    public void setPosition(LatLng position) {
        this.mPosition = position;
        // Uses Double's string form, e.g. (50.1, 14.4) becomes "50.1;14.4", which getPosition()
        // parses back. A null position throws NullPointerException here.
        this._raw_position = String.valueOf(position.latitude) + ";" + String.valueOf(position.longitude);
    }


    @Override
    public String getTitle() {
        // The clusterer gets no title and no snippet from this item.
        return null;
    }

    @Override
    public String getSnippet() {
        return null;
    }


    /**
     * Persistence constructor. It fills every stored column, including the raw strings, but builds
     * no list cache, relation or parsed position; those are built on the first get.
     */
    public GpsItem(Long id, String _raw_position, int sectionId, Long userId, Long countryId, Long fishingTypeId, Long spotCategoryId, Long spotCategoryParentId, String fishesIds, String fishingsIds, int state, int approved, String datetime, String name, String perex, String city, String address, String email, String phone, String url, String price, int eat, String dateStart, String dateEnd, int statusLike, int statusDislike, int likes, int dislikes, int views, int statusFav, String tWaterFrom, String tWaterTo, String tWaterUrl, String nWaterFrom, String nWaterTo, String nWaterUrl, String regulations, String allowances, String association, boolean accommodation, boolean fishingEquipment, boolean boat, boolean motorBoat, boolean license, String number, boolean trout, String length, String area, String admLv1, String admLv2, String admLv3, String _raw_texts, String _raw_types, String _raw_video_urls, String _raw_video_ids, String _raw_images, String _raw_languages_ids, int taggedCount) {
        this.id = id;
        this._raw_position = _raw_position;
        this.sectionId = sectionId;
        this.userId = userId;
        this.countryId = countryId;
        this.fishingTypeId = fishingTypeId;
        this.spotCategoryId = spotCategoryId;
        this.spotCategoryParentId = spotCategoryParentId;
        this.fishesIds = fishesIds;
        this.fishingsIds = fishingsIds;
        this.state = state;
        this.approved = approved;
        this.datetime = datetime;
        this.name = name;
        this.perex = perex;
        this.city = city;
        this.address = address;
        this.email = email;
        this.phone = phone;
        this.url = url;
        this.price = price;
        this.eat = eat;
        this.dateStart = dateStart;
        this.dateEnd = dateEnd;
        this.statusLike = statusLike;
        this.statusDislike = statusDislike;
        this.likes = likes;
        this.dislikes = dislikes;
        this.views = views;
        this.statusFav = statusFav;
        this.tWaterFrom = tWaterFrom;
        this.tWaterTo = tWaterTo;
        this.tWaterUrl = tWaterUrl;
        this.nWaterFrom = nWaterFrom;
        this.nWaterTo = nWaterTo;
        this.nWaterUrl = nWaterUrl;
        this.regulations = regulations;
        this.allowances = allowances;
        this.association = association;
        this.accommodation = accommodation;
        this.fishingEquipment = fishingEquipment;
        this.boat = boat;
        this.motorBoat = motorBoat;
        this.license = license;
        this.number = number;
        this.trout = trout;
        this.length = length;
        this.area = area;
        this.admLv1 = admLv1;
        this.admLv2 = admLv2;
        this.admLv3 = admLv3;
        this._raw_texts = _raw_texts;
        this._raw_types = _raw_types;
        this._raw_video_urls = _raw_video_urls;
        this._raw_video_ids = _raw_video_ids;
        this._raw_images = _raw_images;
        this._raw_languages_ids = _raw_languages_ids;
        this.taggedCount = taggedCount;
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

    /**
     * Overload taking a primitive; the Long overload further down also accepts null. Neither
     * overload clears the cached user, but getUser() sees the key change and loads again.
     */
    public void setUserId(long userId) {
        this.userId = userId;
    }

    public Long getCountryId() {
        return countryId;
    }

    /**
     * getCountry() loads again once this id differs from the key it last resolved.
     */
    public void setCountryId(Long countryId) {
        this.countryId = countryId;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPerex() {
        return perex;
    }

    public void setPerex(String perex) {
        this.perex = perex;
    }

    public String getCity() {
        return city;
    }


    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public void setCity(String city) {
        this.city = city;
    }
    
    public String getAddress() {
        return address;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getEat() {
        return eat;
    }

    public void setEat(int eat) {
        this.eat = eat;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    public int getSectionId() {
        return sectionId;
    }

    /**
     * Changes only the id; a section already cached by getSection() is kept.
     */
    public void setSectionId(int meaning) {
        this.sectionId = meaning;
    }

    public GpsSection getSection() {
        // Resolved once and then reused. GpsSection.getById decides what an unknown id yields.
        if(section == null){
            section = GpsSection.getById(sectionId);
        }

        return section;
    }

    public void setSection(GpsSection section) {
        this.section = section;
        // Keeps sectionId in step with the section; a null section throws here.
        this.sectionId = section.getNumId();
    }

    /**
     * Goes through getSection(), so the section is resolved from sectionId when not yet set.
     * For DISTRICT or STATE_DISTRICT with a country ISO code such as "CZ",
     * the result is "grounds_cz". Otherwise it is the section's own id.
     */
    public String getApiSectionId() {
        if( (this.getSection() == GpsSection.DISTRICT || this.getSection() == GpsSection.STATE_DISTRICT) && this.getCountry() != null && this.getCountry().getIso() != null){
            return "grounds_"+this.getCountry().getIso().toLowerCase();
        }else{
            return this.getSection().getId();
        }
    }

    public int getTaggedCount() {
        return taggedCount;
    }

    public void setTaggedCount(int taggedCount) {
        this.taggedCount = taggedCount;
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

    public boolean isAccommodation() {
        return accommodation;
    }

    public void setAccommodation(boolean accommodation) {
        this.accommodation = accommodation;
    }

    public boolean isFishingEquipment() {
        return fishingEquipment;
    }

    public void setFishingEquipment(boolean fishingEquipment) {
        this.fishingEquipment = fishingEquipment;
    }

    public boolean isBoat() {
        return boat;
    }

    public void setBoat(boolean boat) {
        this.boat = boat;
    }

    public boolean isMotorBoat() {
        return motorBoat;
    }

    public void setMotorBoat(boolean motorBoat) {
        this.motorBoat = motorBoat;
    }

    public boolean isLicense() {
        return license;
    }

    public void setLicense(boolean license) {
        this.license = license;
    }

    public String get_raw_texts() {
        return _raw_texts;
    }

    public void set_raw_texts(String _raw_texts) {
        this._raw_texts = _raw_texts;
    }

    public String get_raw_types() {
        return _raw_types;
    }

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

    public String get_raw_languages_ids() {
        return _raw_languages_ids;
    }

    public void set_raw_languages_ids(String _raw_languages_ids) {
        this._raw_languages_ids = _raw_languages_ids;
    }

    public List<String> getTexts() {
        // Splits on the five-character separator ";_;_;", e.g. "a;_;_;b" gives ["a", "b"]. The
        // fixed-size result is cached, so a later set_raw_texts does not change what this returns.
        if(texts==null && _raw_texts!=null){
            texts = Arrays.asList(_raw_texts.split(";_;_;"));
        }
        return texts;
    }

    /**
     * Writes one text per language, in language order: with two languages, ["a", "b"] becomes
     * "a;_;_;b". Missing entries at the end are stored as empty texts, and any extra entries are
     * dropped. A null list or unset languages clears the raw string.
     */
    public void setTexts(List<String> texts) {
        this.texts = texts;
        if(texts==null || this.languages == null){
            this._raw_texts = null;
            return;
        }
        StringBuilder langString = new StringBuilder();
        // Joins one slot per language, not per text, so the raw string always holds
        // languages.size() entries.
        for(int i=0;i< languages.size();i++){
            langString.append(i < texts.size() ? texts.get(i) : "").append(";_;_;");
        }
        if(languages.size()>0){
            // Removes the trailing separator, whose length is 5. With no languages nothing was
            // appended, and the raw string becomes empty.
            langString.setLength(langString.length() - 5);
        }

        this._raw_texts = langString.toString();
    }

    public List<Integer> getTypes() {
        // Parses "1;2" into [1, 2]. Integer.valueOf throws NumberFormatException on any
        // non-numeric part, including the single empty part that an empty raw string produces.
        if(types==null && this._raw_types!=null){
            types = new ArrayList<>();

            String[] sTypes = this._raw_types.split(";");
            for(String sType: sTypes){
                types.add(Integer.valueOf(sType));
            }
            Log.d("FromDb Types",Arrays.toString(types.toArray()));

        }
        return types;
    }

    public void setTypes(List<Integer> types) {
        this.types = types;
        // An empty list is stored as null rather than an empty string, so getTypes() afterwards
        // returns null instead of an empty list.
        if(types==null || types.isEmpty()){
            this._raw_types = null;
            return;
        }
        StringBuilder sTypes = new StringBuilder();
        for(Integer type:types){
            sTypes.append(String.valueOf(type)).append(";");
        }
        // The list is non-empty here, so a trailing ";" exists to drop: [1, 2] becomes "1;2".
        sTypes.deleteCharAt(sTypes.length()-1);
        this._raw_types = sTypes.toString();
    }

    public List<String> getVideoUrls() {
        // String.split drops trailing empty parts, so "u1;;" yields one entry.
        if(videoUrls==null && _raw_video_urls!=null){
            videoUrls = Arrays.asList(_raw_video_urls.split(";"));
        }
        return videoUrls;
    }

    public void setVideoUrls(List<String> videoUrls) {
        this.videoUrls = videoUrls;
        // Unlike setTypes(), an empty list becomes an empty string rather than null.
        if(videoUrls==null){
            this._raw_video_urls = null;
            return;
        }
        StringBuilder sVideoUrls = new StringBuilder();
        for(String videoUrl:videoUrls){
            sVideoUrls.append(videoUrl).append(";");
        }
        // Skipped when the list was empty and nothing was appended.
        if(sVideoUrls.length()>0){
            sVideoUrls.deleteCharAt(sVideoUrls.length()-1);
        }

        this._raw_video_urls = sVideoUrls.toString();
    }

    public List<String> getVideoIds() {
        // Parsed the same way as the video URLs. getGalleryItems() reads the id and the URL at the
        // same index.
        if(videoIds==null && _raw_video_ids!=null){
            videoIds = Arrays.asList(_raw_video_ids.split(";"));
            Log.d("FromDb VideoIds", Arrays.toString(videoIds.toArray()));
        }
        return videoIds;
    }

    public void setVideoIds(List<String> videoIds) {
        this.videoIds = videoIds;
        if(videoIds==null){
            this._raw_video_ids = null;
            return;
        }
        StringBuilder sVideoIds = new StringBuilder();
        for(String videoId:videoIds){
            sVideoIds.append(videoId).append(";");
        }
        // An empty list leaves an empty string, as with the video URLs.
        if(sVideoIds.length()>0){
            sVideoIds.deleteCharAt(sVideoIds.length()-1);
        }

        this._raw_video_ids = sVideoIds.toString();
    }

    public List<String> getImages() {
        // Never returns null: with no raw string the cache becomes an empty ArrayList. Parsed
        // entries may hold the literal text "null", which getGalleryItems() skips.
        if(images == null && _raw_images!=null){
            try{
                images = Arrays.asList(_raw_images.split(";"));
            }catch (Exception ex){
                images = new ArrayList<>();
            }
        }
        if(images == null){
            images = new ArrayList<>();
        }
        return images;
    }

    public void setImages(List<String> images) {

        this.images = images;
        if(images==null){
            this._raw_images =null;
            return;
        }
        StringBuilder sImages = new StringBuilder();
        for(String image:images){
            sImages.append(image).append(";");
        }
        // Drops the trailing ";", e.g. ["a.jpg", "b.jpg"] becomes "a.jpg;b.jpg". An empty list
        // leaves an empty string.
        if(sImages.length()>1){
            sImages.deleteCharAt(sImages.length()-1);
        }

        this._raw_images = sImages.toString();
    }

    public List<Integer> getLanguagesIds() {
        // Parses "1;3" into [1, 3], with the same NumberFormatException behaviour as getTypes().
        if(languagesIds==null && _raw_languages_ids!=null){
            languagesIds = new ArrayList<>();
            for(String lang:_raw_languages_ids.split(";")){
                languagesIds.add(Integer.valueOf(lang));
            }
        }
        return languagesIds;
    }

    public void setLanguagesIds(List<Integer> languagesIds) {
        this.languagesIds = languagesIds;
        // As with types, an empty list is stored as null.
        if(languagesIds==null || languagesIds.isEmpty()){
            this._raw_languages_ids = null;
            return;
        }
        StringBuilder sLangIds = new StringBuilder();
        for(Integer languagesId:languagesIds){
            sLangIds.append(String.valueOf(languagesId)).append(";");
        }
        sLangIds.deleteCharAt(sLangIds.length()-1);
        this._raw_languages_ids = sLangIds.toString();
    }

    /**
     * Replaces only the cached list. _raw_texts is not rebuilt, so its slot count follows the
     * languages present when setTexts() last ran.
     */
    public void setLanguages(List<Language> languages) {
        this.languages = languages;
    }

    @Override
    public List<GalleryItem> getGalleryItems() {
        // Calling each getter first makes sure the list caches are parsed from their raw strings
        // before the fields are read directly below.
        List<GalleryItem> items = new ArrayList<>();
        getTypes();
        getImages();
        getVideoIds();
        getVideoUrls();
        // Without types there is nothing to pair, so the result is empty.
        if(this.types == null)return items;
        // type 1 is an image, type 2 a YouTube video
        for (int i=0;i< types.size();i++){
            // types aligns the other lists: entry i of images, videoUrls and videoIds belongs to
            // type i. Example: types "1;2", images "a.jpg;null", videoUrls "null;u" and videoIds
            // "null;abc" give a photo a.jpg, then a video u with id abc.
            int type = types.get(i);
            GalleryItem item = new GalleryItem();
            if(type == 1 && images!=null && images.get(i)!=null && !images.get(i).equals("null")){
                item.setImage(this.images.get(i));
                item.setType(GalleryItem.TYPE_PHOTO);
            }
            else if(type == 2 && videoUrls!=null && videoUrls.get(i)!=null){
                item.setVideoUrl(this.videoUrls.get(i));
                item.setVideoId(this.videoIds.get(i));
                // The thumbnail is built from the video id and the hqdefault.jpg still-image path.
                item.setImage("https://img.youtube.com/vi/"+this.videoIds.get(i)+"/hqdefault.jpg");
                item.setType(GalleryItem.TYPE_VIDEO);
            }else{
                // Any other type, a photo entry that is null or the text "null", or a video entry
                // with a null URL adds no item.
                continue;
            }

            items.add(item);
        }
        return items;
    }


    /**
     * Reads fields in exactly the order writeToParcel() writes them; any change to one must be
     * mirrored in the other.
     */
    public GpsItem(Parcel p) {
        this.id = p.readLong();
        this.sectionId = p.readInt();

        // A leading 1 means the value follows; 0 means it was null and nothing else was written
        // for it.
        if(p.readInt() == 1){
            this.mPosition = p.readParcelable(LatLng.class.getClassLoader());
        }

        if(p.readInt() == 1){
            this.userId = p.readLong();
        }
        // user and country travel as nested Parcelables beside their ids. With no session
        // attached, getUser() and getCountry() return these values.
        this.user = p.readParcelable(UserInfo.class.getClassLoader());
        if(p.readInt() == 1){
            this.countryId = p.readLong();
        }
        this.country = p.readParcelable(Country.class.getClassLoader());

        this.name = p.readString();
        this.perex = p.readString();
        this.city = p.readString();
        this.address = p.readString();
        this.email = p.readString();
        this.phone = p.readString();
        this.url = p.readString();
        this.statusLike = p.readInt();
        this.statusDislike = p.readInt();
        this.likes = p.readInt();
        this.dislikes = p.readInt();
        this.views = p.readInt();



        this.texts = new ArrayList<String>();
        p.readStringList(this.texts);



        this.types = new ArrayList();
        p.readList(this.types,Integer.class.getClassLoader());
        // Going back through the setter rebuilds _raw_types from the received list, so the raw and
        // list forms agree. The same is done for each list below.
        this.setTypes(this.types);


        this.videoUrls = new ArrayList<>();
        p.readStringList(this.videoUrls);
        this.setVideoUrls(this.videoUrls);

        this.videoIds = new ArrayList<>();
        p.readStringList(this.videoIds);
        this.setVideoIds(this.videoIds);


        this.images = new ArrayList<>();
        p.readStringList(this.images);
        // Here an empty list becomes an empty string rather than null, following setImages().
        this.setImages(this.images);


        this.languagesIds = new ArrayList();
        p.readList(this.languagesIds,Integer.class.getClassLoader());
        this.setLanguagesIds(this.languagesIds);


        this.languages = new ArrayList<>();
        p.readTypedList(this.languages,Language.CREATOR);
        // Rebuilt here, after languages are read, since setTexts() joins against them.
        this.setTexts(this.texts);

        // The plain string and int fields follow the lists, in the same order as writeToParcel().
        this.fishesIds = p.readString();
        this.fishingsIds = p.readString();

        this.dateStart = p.readString();
        this.dateEnd = p.readString();
        this.tWaterFrom = p.readString();
        this.tWaterTo = p.readString();
        this.tWaterUrl = p.readString();
        this.nWaterFrom = p.readString();
        this.nWaterTo = p.readString();
        this.nWaterUrl = p.readString();
        this.regulations = p.readString();
        this.allowances = p.readString();
        this.association = p.readString();
        this.statusFav = p.readInt();
        this.area = p.readString();
        this.taggedCount = p.readInt();
        this.eat = p.readInt();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int i) {
        // Parses every raw string first so the lists written below reflect the stored data rather
        // than unparsed nulls. getPosition() also guarantees mPosition is set, so the position
        // flag is always written as 1.
        getTexts();
        getImages();
        getTypes();
        getLanguagesIds();
        getVideoIds();
        getVideoUrls();
        getSection();
        getPosition();

        // id is unboxed for writeLong, so an item with a null id throws NullPointerException here.
        p.writeLong(this.id);
        p.writeInt(this.sectionId);

        p.writeInt(this.mPosition!=null?1:0);
        if(this.mPosition!=null){
            p.writeParcelable(this.mPosition,i);
        }

        // A nullable Long goes out as a presence flag plus its value, matching the reads in the
        // Parcel constructor.
        p.writeInt(this.userId!=null?1:0);
        if(this.userId!=null){
            p.writeLong(this.userId);
        }
        p.writeParcelable(this.user,i);

        p.writeInt(this.countryId==null?0:1);
        if(this.countryId!=null) {
            p.writeLong(this.countryId);
        }

        p.writeParcelable(this.country,i);

        p.writeString(this.name);
        p.writeString(this.perex);
        p.writeString(this.city);
        p.writeString(this.address);
        p.writeString(this.email);
        p.writeString(this.phone);
        p.writeString(this.url);
        p.writeInt(this.statusLike);
        p.writeInt(this.statusDislike);
        p.writeInt(this.likes);
        p.writeInt(this.dislikes);
        p.writeInt(this.views);
        // Lists go out as texts, types, video URLs, video ids, images, language ids and languages.
        // The constructor needs the languages before it rebuilds _raw_texts.
        p.writeStringList(this.texts);
        p.writeList(this.types);
        p.writeStringList(this.videoUrls);
        p.writeStringList(this.videoIds);
        p.writeStringList(this.images);
        p.writeList(this.languagesIds);
        p.writeTypedList(this.languages);
        p.writeString(this.fishesIds);
        p.writeString(this.fishingsIds);
        p.writeString(this.dateStart);
        p.writeString(this.dateEnd);
        p.writeString(this.tWaterFrom);
        p.writeString(this.tWaterTo);
        p.writeString(this.tWaterUrl);
        p.writeString(this.nWaterFrom);
        p.writeString(this.nWaterTo);
        p.writeString(this.nWaterUrl);
        p.writeString(this.regulations);
        p.writeString(this.allowances);
        p.writeString(this.association);
        p.writeInt(this.statusFav);
        p.writeString(this.area);
        p.writeInt(this.taggedCount);
        p.writeInt(this.eat);
    }

    /**
     * Android uses this to rebuild single items and item arrays from a Parcel.
     */
    public static final Parcelable.Creator<GpsItem> CREATOR = new Parcelable.Creator<GpsItem>() {
        @Override
        public GpsItem createFromParcel(Parcel source) {
            return new GpsItem(source);
        }

        @Override
        public GpsItem[] newArray(int size) {
            return new GpsItem[size];
        }
    };

    public String get_raw_position() {
        return _raw_position;
    }

    public void set_raw_position(String _raw_position) {
        this._raw_position = _raw_position;
    }

    public int getStatusFav() {
        return statusFav;
    }

    public void setStatusFav(int statusFav) {
        this.statusFav = statusFav;
    }


    /** To-one relationship, resolved on first access. */
    public UserInfo getUser() {
        // Loads again when nothing was resolved yet or when userId changed after the last load,
        // e.g. through setUserId(). Without a session it returns whatever user is held, such as
        // one that was set or received in a Parcel.
        Long __key = this.userId;
        if (user__resolvedKey == null || !user__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                return user;
            }
            UserInfo userNew = daoSession.getUserInfoDao().load(__key);
            // The load runs outside the lock; only the two field writes are synchronized, so the
            // user and its key change together.
            synchronized (this) {
                user = userNew;
                user__resolvedKey = __key;
            }
        }
        return user;
    }

    public void setUser(UserInfo user) {
        synchronized (this) {
            this.user = user;
            // Setting the entity also sets the foreign key and marks it resolved, so the next
            // getUser() returns it without a query. A null user clears both.
            userId = user == null ? null : user.getId();
            user__resolvedKey = userId;
        }
    }



    /** To-one relationship, resolved on first access. */
    public Country getCountry() {
        // Same lazy, key-checked load as getUser(). getApiSectionId() depends on this, so a
        // detached item relies on a country that is already held.
        Long __key = this.countryId;
        if (country__resolvedKey == null || !country__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                return country;
            }
            Country countryNew = daoSession.getCountryDao().load(__key);
            synchronized (this) {
                country = countryNew;
                country__resolvedKey = __key;
            }
        }
        return country;
    }

    public void setCountry(Country country) {
        synchronized (this) {
            this.country = country;
            // Keeps countryId and the resolved key equal to the new country's id, or null.
            countryId = country == null ? null : country.getId();
            country__resolvedKey = countryId;
        }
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

    /** To-many relationship, resolved on first access (and after reset). */
    public List<Language> getLanguages() {

        // Loads the languages linked to this item's id once and keeps them until resetLanguages().
        // Unlike getUser(), a detached item with no cached list throws DaoException.
        if (languages == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<Language> languagesNew = daoSession.getLanguageDao()._queryGpsItem_Languages(id);
            synchronized (this) {
                // Checked again under the lock, so a list set by another thread in the meantime is
                // kept instead of the query result.
                if(languages == null) {
                    languages = languagesNew;
                }
            }
        }
        return languages;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetLanguages() {
        // Until the next getLanguages(), setTexts() sees no languages and clears _raw_texts.
        languages = null;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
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

    /**
     * Accepts null, unlike the long overload.
     */
    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getFishingTypeId() {
        return fishingTypeId;
    }

    public void setFishingTypeId(Long fishingTypeId) {
        this.fishingTypeId = fishingTypeId;
    }

    /** To-one relationship, resolved on first access. */
    public Fishing getFishing() {
        // Same key-checked load as getUser(). A detached item throws DaoException unless
        // setFishing() has already resolved a non-null key that still matches fishingTypeId.
        Long __key = this.fishingTypeId;
        if (fishing__resolvedKey == null || !fishing__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            Fishing fishingNew = daoSession.getFishingDao().load(__key);
            synchronized (this) {
                fishing = fishingNew;
                fishing__resolvedKey = __key;
            }
        }
        return fishing;
    }

    public void setFishing(Fishing fishing) {
        synchronized (this) {
            this.fishing = fishing;
            // Keeps fishingTypeId and the resolved key in step with the new entity, so no query
            // follows.
            fishingTypeId = fishing == null ? null : fishing.getId();
            fishing__resolvedKey = fishingTypeId;
        }
    }

    public String getFishesIds() {
        return fishesIds;
    }

    public void setFishesIds(String fishesIds) {
        this.fishesIds = fishesIds;
    }

    public String getFishingsIds() {
        return fishingsIds;
    }

    public void setFishingsIds(String fishingsIds) {
        this.fishingsIds = fishingsIds;
    }

    public String getDateStart() {
        return dateStart;
    }

    public void setDateStart(String dateStart) {
        this.dateStart = dateStart;
    }

    public String getDateEnd() {
        return dateEnd;
    }

    public void setDateEnd(String dateEnd) {
        this.dateEnd = dateEnd;
    }

    /**
     * These get-style accessors and the is-style ones above read the same fields.
     */
    public boolean getAccommodation() {
        return this.accommodation;
    }

    public boolean getFishingEquipment() {
        return this.fishingEquipment;
    }

    public boolean getBoat() {
        return this.boat;
    }

    public boolean getMotorBoat() {
        return this.motorBoat;
    }

    public boolean getLicense() {
        return this.license;
    }

    /**
     * The lower-t and upper-T spellings of these accessors read and write the same fields.
     */
    public String gettWaterFrom() {
        return tWaterFrom;
    }

    public void settWaterFrom(String tWaterFrom) {
        this.tWaterFrom = tWaterFrom;
    }

    public String gettWaterTo() {
        return tWaterTo;
    }

    public void settWaterTo(String tWaterTo) {
        this.tWaterTo = tWaterTo;
    }

    public String gettWaterUrl() {
        return tWaterUrl;
    }

    public void settWaterUrl(String tWaterUrl) {
        this.tWaterUrl = tWaterUrl;
    }

    public String getnWaterFrom() {
        return nWaterFrom;
    }

    public void setnWaterFrom(String nWaterFrom) {
        this.nWaterFrom = nWaterFrom;
    }

    public String getnWaterTo() {
        return nWaterTo;
    }

    public void setnWaterTo(String nWaterTo) {
        this.nWaterTo = nWaterTo;
    }

    public String getnWaterUrl() {
        return nWaterUrl;
    }

    public void setnWaterUrl(String nWaterUrl) {
        this.nWaterUrl = nWaterUrl;
    }

    public String getRegulations() {
        return regulations;
    }

    public void setRegulations(String regulations) {
        this.regulations = regulations;
    }

    public String getAllowances() {
        return allowances;
    }

    public void setAllowances(String allowances) {
        this.allowances = allowances;
    }

    public String getAssociation() {
        return association;
    }

    public void setAssociation(String association) {
        this.association = association;
    }

    public String getTWaterFrom() {
        return this.tWaterFrom;
    }

    public void setTWaterFrom(String tWaterFrom){
        this.tWaterFrom = tWaterFrom;
    }

    public String getTWaterTo() {
        return this.tWaterTo;
    }

    public void setTWaterTo(String tWaterTo){
        this.tWaterTo = tWaterTo;
    }

    public String getTWaterUrl() {
        return this.tWaterUrl;
    }

    public void setTWaterUrl(String tWaterUrl){
        this.tWaterUrl = tWaterUrl;
    }

    public String getNWaterFrom() {
        return this.nWaterFrom;
    }

    public void setNWaterFrom(String nWaterFrom){
        this.nWaterFrom = nWaterFrom;
    }

    public String getNWaterTo() {
        return this.nWaterTo;
    }

    public void setNWaterTo(String nWaterTo){
        this.nWaterTo = nWaterTo;
    }

    public String getNWaterUrl() {
        return this.nWaterUrl;
    }

    public void setNWaterUrl(String nWaterUrl){
        this.nWaterUrl = nWaterUrl;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public boolean isTrout() {
        return trout;
    }

    public void setTrout(boolean trout) {
        this.trout = trout;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAdmLv1() {
        return admLv1;
    }

    public void setAdmLv1(String admLv1) {
        this.admLv1 = admLv1;
    }

    public String getAdmLv2() {
        return admLv2;
    }

    public void setAdmLv2(String admLv2) {
        this.admLv2 = admLv2;
    }

    public String getAdmLv3() {
        return admLv3;
    }

    public void setAdmLv3(String admLv3) {
        this.admLv3 = admLv3;
    }

    public List<String> getMarkers() {
        return markers;
    }

    public void setMarkers(List<String> markers) {
        this.markers = markers;
    }
    /**
     * Each marker such as "50.1;14.4" becomes LatLng(50.1, 14.4). A marker with fewer than two
     * parts throws ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException.
     * Without markers the list holds the single item position.
     */
    public List<LatLng>getGpsMarkers(){
        List<LatLng> list = new ArrayList<>();
        if(this.markers != null){
            for (String marker:this.markers) {
                String[] sMar = marker.split(";");
                list.add(new LatLng(Double.parseDouble(sMar[0]),Double.parseDouble(sMar[1])));
            }
        }
        else if(this.getPosition()!=null){
            list.add(this.getPosition());
        }
        return list;
    }

    public boolean getTrout() {
        return this.trout;
    }

    public Long getSpotCategoryId() {
        return spotCategoryId;
    }

    public void setSpotCategoryId(Long spotCategoryId) {
        this.spotCategoryId = spotCategoryId;
    }

    /**
     * Same pattern as getUser(): it loads again when spotCategoryId changed and returns the cached
     * entity when detached.
     */
    public SpotCategory getCategory() {
        Long __key = this.spotCategoryId;
        if (category__resolvedKey == null || !category__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                return category;
            }
            SpotCategory categoryNew = daoSession.getSpotCategoryDao().load(__key);
            synchronized (this) {
                category = categoryNew;
                category__resolvedKey = __key;
            }
        }
        return category;
    }

    public void setCategory(SpotCategory category) {
        synchronized (this) {
            this.category = category;
            // Keeps spotCategoryId and the resolved key equal to the new category's id, or null.
            spotCategoryId = category == null ? null : category.getId();
            category__resolvedKey = spotCategoryId;
        }
    }

    public Long getSpotCategoryParentId() {
        return spotCategoryParentId;
    }

    /**
     * Stored as a plain column; no relation is resolved from it here.
     */
    public void setSpotCategoryParentId(Long spotCategoryParentId) {
        this.spotCategoryParentId = spotCategoryParentId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Also looks up this entity's own DAO. Passing null detaches the item, so delete(),
        // refresh() and update() throw, and getLanguages() and getFishing() can no longer load.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getGpsItemDao() : null;
    }




}
