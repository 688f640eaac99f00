/*
 * Holds a profile's about text and media slots, carries them across a Parcel and turns them into
 * gallery items. The Parcel constructor reads fields in exactly the order writeToParcel writes
 * them (userId, about, types, videoUrls, videoIds, images), so any field added or moved must
 * change both together. getGalleryItems walks the types list by index and looks up the same index
 * in the other lists, skipping slots that have no usable value.
 */
package cz.pritanex.pritanex.model;

import android.os.Parcel;

import cz.pritanex.pritanex.util.GalleryProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The "about me" part of a profile (rest/AboutEndpoint): a text and six media slots, given as
 * parallel lists: types (1 photo, 2 YouTube video, anything else an empty slot), images,
 * videoUrls and videoIds.
 */
public class AboutUser implements GalleryProvider {

    private long userId;
    private String about;
    private List<Integer> types;
    private List<String> videoUrls;
    private List<String> videoIds;
    private List<String> images;

    public AboutUser() {
    }

    /**
     * Field order here must match writeToParcel exactly, because a Parcel has no field names and a
     * shift would misread every later value.
     */
    protected AboutUser(Parcel in) {
        userId = in.readLong();
        about = in.readString();
        // readList fills a list it is given, so types needs a fresh ArrayList before the read,
        // unlike the string lists, which createStringArrayList builds itself.
        types = new ArrayList<>();
        in.readList(types, Integer.class.getClassLoader());
        videoUrls = in.createStringArrayList();
        videoIds = in.createStringArrayList();
        images = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeString(about);
        dest.writeList(types);
        dest.writeStringList(videoUrls);
        dest.writeStringList(videoIds);
        dest.writeStringList(images);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AboutUser> CREATOR = new Creator<AboutUser>() {
        @Override
        public AboutUser createFromParcel(Parcel in) {
            return new AboutUser(in);
        }

        @Override
        public AboutUser[] newArray(int size) {
            return new AboutUser[size];
        }
    };

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public List<Integer> getTypes() {
        return types;
    }

    public void setTypes(List<Integer> types) {
        this.types = types;
    }

    public List<String> getVideoUrls() {
        return videoUrls;
    }

    public void setVideoUrls(List<String> videoUrls) {
        this.videoUrls = videoUrls;
    }

    public List<String> getVideoIds() {
        return videoIds;
    }

    public void setVideoIds(List<String> videoIds) {
        this.videoIds = videoIds;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    /**
     * The filled slots as gallery items, in slot order: a photo slot with an image, a video slot
     * with a video id (its picture is the YouTube thumbnail). Empty slots are left out.
     */
    @Override
    public List<GalleryItem> getGalleryItems() {
        // A null types list gives an empty result rather than null, so callers can always iterate
        // it.
        List<GalleryItem> out = new ArrayList<>();
        if (types == null) {
            return out;
        }
        // Index i is checked against each other list's size, so a shorter images or videoIds list
        // skips the slot instead of throwing. Example: types [1, 2, 0], images ["a.jpg", "", ""],
        // videoIds ["", " abc ", ""] gives a photo "a.jpg", then a video with id "abc", and drops
        // slot 2.
        for (int i = 0; i < types.size(); i++) {
            int type = types.get(i);
            if (type == 1 && images != null && i < images.size() && isSet(images.get(i))) {
                GalleryItem item = new GalleryItem();
                item.setId(userId);
                // Values are trimmed, so stray spaces around an image or id do not end up in the
                // item.
                item.setImage(images.get(i).trim());
                item.setType(GalleryItem.TYPE_PHOTO);
                out.add(item);
            } else if (type == 2 && videoIds != null && i < videoIds.size() && isSet(videoIds.get(i))) {
                GalleryItem item = new GalleryItem();
                item.setId(userId);
                item.setVideoId(videoIds.get(i).trim());
                // The video URL is copied only when videoUrls has an entry at this index;
                // otherwise the item keeps none.
                if (videoUrls != null && i < videoUrls.size()) {
                    item.setVideoUrl(videoUrls.get(i));
                }
                item.setImage("https://img.youtube.com/vi/" + videoIds.get(i).trim() + "/hqdefault.jpg");
                item.setType(GalleryItem.TYPE_VIDEO);
                out.add(item);
            }
        }
        return out;
    }

    /**
     * Null, blank, and the literal text "null" after trimming all count as an empty slot.
     */
    private static boolean isSet(String value) {
        return value != null && !value.trim().isEmpty() && !value.trim().equals("null");
    }
}
