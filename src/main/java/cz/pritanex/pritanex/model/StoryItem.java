package cz.pritanex.pritanex.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A story (a short photo or video post shown for a limited time), as rest/UserPostsEndpoint
 * reads it: the post, its author, reaction counts, and what it is tagged with (users, a place,
 * gear).
 */
public class StoryItem {

    private long id;
    private long userId;
    private String name;
    private String description;
    private long countryId;
    private Country country;
    private String dateTime;
    private String url;
    private int state;
    private int approved;
    private int saved;
    private int viewed;
    private String type;
    private int views;
    private String video;
    private String image;
    private UserInfo user;
    private int seconds;
    private int reaction1;
    private int reaction2;
    private int reaction3;
    private int reaction4;
    private int reaction5;
    private int reaction6;
    private int statusReaction;
    private UserInfo tagUser1;
    private UserInfo tagUser2;
    private UserInfo tagUser3;
    private long tagId;
    private String tagCategory;
    private String tagName;
    private String tagPhoto;
    private String tagCity;
    private long tagCountryId;
    private String tagCountryCode;
    private String gear1;
    private String gear2;
    private String gear3;

    /** Built from the flat tag fields on first use; see getTagGps(). */
    private GpsItem tagGps;

    public StoryItem() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getCountryId() {
        return countryId;
    }

    public void setCountryId(long countryId) {
        this.countryId = countryId;
    }

    public Country getCountry() {
        return country;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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

    public int getSaved() {
        return saved;
    }

    public void setSaved(int saved) {
        this.saved = saved;
    }

    public int getViewed() {
        return viewed;
    }

    public void setViewed(int viewed) {
        this.viewed = viewed;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public int getReaction1() {
        return reaction1;
    }

    public void setReaction1(int reaction1) {
        this.reaction1 = reaction1;
    }

    public int getReaction2() {
        return reaction2;
    }

    public void setReaction2(int reaction2) {
        this.reaction2 = reaction2;
    }

    public int getReaction3() {
        return reaction3;
    }

    public void setReaction3(int reaction3) {
        this.reaction3 = reaction3;
    }

    public int getReaction4() {
        return reaction4;
    }

    public void setReaction4(int reaction4) {
        this.reaction4 = reaction4;
    }

    public int getReaction5() {
        return reaction5;
    }

    public void setReaction5(int reaction5) {
        this.reaction5 = reaction5;
    }

    public int getReaction6() {
        return reaction6;
    }

    public void setReaction6(int reaction6) {
        this.reaction6 = reaction6;
    }

    public int getStatusReaction() {
        return statusReaction;
    }

    public void setStatusReaction(int statusReaction) {
        this.statusReaction = statusReaction;
    }

    public UserInfo getTagUser1() {
        return tagUser1;
    }

    public void setTagUser1(UserInfo tagUser1) {
        this.tagUser1 = tagUser1;
    }

    public UserInfo getTagUser2() {
        return tagUser2;
    }

    public void setTagUser2(UserInfo tagUser2) {
        this.tagUser2 = tagUser2;
    }

    public UserInfo getTagUser3() {
        return tagUser3;
    }

    public void setTagUser3(UserInfo tagUser3) {
        this.tagUser3 = tagUser3;
    }

    public long getTagId() {
        return tagId;
    }

    public void setTagId(long tagId) {
        this.tagId = tagId;
    }

    public String getTagCategory() {
        return tagCategory;
    }

    public void setTagCategory(String tagCategory) {
        this.tagCategory = tagCategory;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getTagPhoto() {
        return tagPhoto;
    }

    public void setTagPhoto(String tagPhoto) {
        this.tagPhoto = tagPhoto;
    }

    public String getTagCity() {
        return tagCity;
    }

    public void setTagCity(String tagCity) {
        this.tagCity = tagCity;
    }

    public long getTagCountryId() {
        return tagCountryId;
    }

    public void setTagCountryId(long tagCountryId) {
        this.tagCountryId = tagCountryId;
    }

    public String getTagCountryCode() {
        return tagCountryCode;
    }

    public void setTagCountryCode(String tagCountryCode) {
        this.tagCountryCode = tagCountryCode;
    }

    public String getGear1() {
        return gear1;
    }

    public void setGear1(String gear1) {
        this.gear1 = gear1;
    }

    public String getGear2() {
        return gear2;
    }

    public void setGear2(String gear2) {
        this.gear2 = gear2;
    }

    public String getGear3() {
        return gear3;
    }

    public void setGear3(String gear3) {
        this.gear3 = gear3;
    }

    /** The tagged users, in order 1, 2, 3, with the missing ones left out. */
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

    /** The non-empty gear entries, in order 1, 2, 3. */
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

    /**
     * The tagged place, built once from the flat tag fields the way GalleryItem.getTagGps() does
     * it; null while no place is tagged (tagId 0).
     */
    public GpsItem getTagGps() {
        if (tagGps == null && tagId != 0) {
            tagGps = new GpsItem();
            if (tagCategory != null && tagCategory.startsWith("grounds_")) {
                tagGps.setSection(GpsSection.STATE_DISTRICT);
                tagCountryCode = tagCategory.replace("grounds_", "");
            } else {
                tagGps.setSection(GpsSection.getByStringId(tagCategory));
            }
            tagGps.setCity(tagCity);
            tagGps.setId(tagId);
            tagGps.setCountryId(tagCountryId);
            Country country = new Country();
            country.setId(tagCountryId);
            country.setIso(tagCountryCode);
            tagGps.setCountry(country);
            tagGps.setName(tagName);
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
}
