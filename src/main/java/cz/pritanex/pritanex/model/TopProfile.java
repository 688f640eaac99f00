package cz.pritanex.pritanex.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user in a ranking or a list of people (top profiles, likes, followers): the user, the place
 * in the list and the counters the list shows.
 */
public class TopProfile implements Parcelable {

    private UserInfo user;
    private int position;
    private int likes;
    private int dislikes;
    private int views;
    private int galleryCount;
    private int blogCount;

    public TopProfile() {
    }

    protected TopProfile(Parcel in) {
        user = in.readParcelable(UserInfo.class.getClassLoader());
        position = in.readInt();
        likes = in.readInt();
        dislikes = in.readInt();
        views = in.readInt();
        galleryCount = in.readInt();
        blogCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(user, flags);
        dest.writeInt(position);
        dest.writeInt(likes);
        dest.writeInt(dislikes);
        dest.writeInt(views);
        dest.writeInt(galleryCount);
        dest.writeInt(blogCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TopProfile> CREATOR = new Creator<TopProfile>() {
        @Override
        public TopProfile createFromParcel(Parcel in) {
            return new TopProfile(in);
        }

        @Override
        public TopProfile[] newArray(int size) {
            return new TopProfile[size];
        }
    };

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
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

    public int getGalleryCount() {
        return galleryCount;
    }

    public void setGalleryCount(int galleryCount) {
        this.galleryCount = galleryCount;
    }

    public int getBlogCount() {
        return blogCount;
    }

    public void setBlogCount(int blogCount) {
        this.blogCount = blogCount;
    }
}
