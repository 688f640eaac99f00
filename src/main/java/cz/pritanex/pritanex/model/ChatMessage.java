/*
 * Holds one chat message as a greenDAO entity that can also be passed between Android components
 * as a Parcelable. Fifteen fields map to database columns through ChatMessageDao. That DAO builds
 * instances with the full constructor and attaches a DaoSession, so getUser can load the author
 * lazily by userId. Parcelling carries those fields plus the cached user and the translation and
 * sending state. It never carries the session or the resolved-key cache, so a copy read from a
 * Parcel returns its parcelled user without querying.
 */
package cz.pritanex.pritanex.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.greenrobot.greendao.DaoException;

/**
 * A chat message (greenDAO entity, table CHAT_MESSAGE): its text or picture, or a shared item
 * (share*), the author (userId/user), and side 1 for a message of the logged-in user. The
 * translation state (lang, translation, translated, mayTranslate, done) is not stored.
 */
public class ChatMessage implements Parcelable {

    /**
     * Database row key; null until the entity is inserted, when
     * ChatMessageDao.updateKeyAfterInsert fills it from the SQLite row id.
     */
    private Long id;
    /**
     * Stored in a NOT NULL column, so an unset value is written as 0.
     */
    private long messageId;
    private long userId;
    private String message;
    private String dateTime;
    private int side;
    private String image;
    private String shareSection;
    private int shareId;
    private String shareName;
    private String sharePhoto;
    private String categoryId;
    private String country;
    private String city;
    private String countryName;

    /**
     * Cached author; it matches userId only while user__resolvedKey equals userId.
     */
    private UserInfo user;
    /**
     * The userId that user was last loaded or set for; null means it was never resolved. It is not
     * written to the Parcel.
     */
    private transient Long user__resolvedKey;

    private String lang;
    private String translation;
    private boolean translated;
    /**
     * Boxed so it can be null as well as true or false; writeToParcel keeps all three states.
     */
    private Boolean mayTranslate;
    /** Sent: what the server or the database holds is; sendMsg marks its own message false until the server takes it. */
    private boolean done = true;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Leaves every field at its default, with done starting true from its initializer.
     */
    public ChatMessage() {
    }

    /**
     * ChatMessageDao.readEntity calls this with column values in table order; the fields outside
     * the table keep their defaults, so a message read from the database has done true, translated
     * false and mayTranslate null.
     */
    public ChatMessage(Long id, long messageId, long userId, String message, String dateTime, int side, String image, String shareSection, int shareId, String shareName, String sharePhoto, String categoryId, String country, String city, String countryName) {
        this.id = id;
        this.messageId = messageId;
        this.userId = userId;
        this.message = message;
        this.dateTime = dateTime;
        this.side = side;
        this.image = image;
        this.shareSection = shareSection;
        this.shareId = shareId;
        this.shareName = shareName;
        this.sharePhoto = sharePhoto;
        this.categoryId = categoryId;
        this.country = country;
        this.city = city;
        this.countryName = countryName;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change to one must be
     * mirrored in the other, or every later field is read from the wrong bytes.
     */
    protected ChatMessage(Parcel in) {
        // Presence flag written before the id: 0 leaves id null because no long follows.
        if (in.readInt() == 1) {
            id = in.readLong();
        }
        messageId = in.readLong();
        userId = in.readLong();
        message = in.readString();
        dateTime = in.readString();
        side = in.readInt();
        image = in.readString();
        shareSection = in.readString();
        shareId = in.readInt();
        shareName = in.readString();
        sharePhoto = in.readString();
        categoryId = in.readString();
        country = in.readString();
        city = in.readString();
        countryName = in.readString();
        // The class loader lets the Parcel instantiate UserInfo; a null written by writeToParcel
        // comes back as null.
        user = in.readParcelable(UserInfo.class.getClassLoader());
        lang = in.readString();
        translation = in.readString();
        translated = in.readInt() == 1;
        int mayTranslateFlag = in.readInt();
        // Decodes the tri-state flag: -1 gives null, 1 gives true, any other value gives false.
        mayTranslate = mayTranslateFlag == -1 ? null : mayTranslateFlag == 1;
        done = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Flag first, so the reader knows whether a long follows; a null id writes only the 0.
        dest.writeInt(id != null ? 1 : 0);
        if (id != null) {
            dest.writeLong(id);
        }
        dest.writeLong(messageId);
        dest.writeLong(userId);
        dest.writeString(message);
        dest.writeString(dateTime);
        dest.writeInt(side);
        dest.writeString(image);
        dest.writeString(shareSection);
        dest.writeInt(shareId);
        dest.writeString(shareName);
        dest.writeString(sharePhoto);
        dest.writeString(categoryId);
        dest.writeString(country);
        dest.writeString(city);
        dest.writeString(countryName);
        // Uses the field, not getUser, so an author that was never loaded is written as null.
        dest.writeParcelable(user, flags);
        dest.writeString(lang);
        dest.writeString(translation);
        dest.writeInt(translated ? 1 : 0);
        // Encodes null as -1, true as 1, false as 0, matching the decoding in the Parcel
        // constructor.
        dest.writeInt(mayTranslate == null ? -1 : mayTranslate ? 1 : 0);
        dest.writeInt(done ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by the Parcelable contract so a Parcel, for example an Intent extra, can rebuild
     * instances and arrays.
     */
    public static final Parcelable.Creator<ChatMessage> CREATOR = new Parcelable.Creator<ChatMessage>() {
        @Override
        public ChatMessage createFromParcel(Parcel in) {
            return new ChatMessage(in);
        }

        @Override
        public ChatMessage[] newArray(int size) {
            return new ChatMessage[size];
        }
    };

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getMessageId() {
        return this.messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public long getUserId() {
        return this.userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDateTime() {
        return this.dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public int getSide() {
        return this.side;
    }

    public void setSide(int side) {
        this.side = side;
    }

    public String getImage() {
        return this.image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getShareSection() {
        return this.shareSection;
    }

    public void setShareSection(String shareSection) {
        this.shareSection = shareSection;
    }

    public int getShareId() {
        return this.shareId;
    }

    public void setShareId(int shareId) {
        this.shareId = shareId;
    }

    public String getShareName() {
        return this.shareName;
    }

    public void setShareName(String shareName) {
        this.shareName = shareName;
    }

    public String getSharePhoto() {
        return this.sharePhoto;
    }

    public void setSharePhoto(String sharePhoto) {
        this.sharePhoto = sharePhoto;
    }

    public String getCategoryId() {
        return this.categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCountry() {
        return this.country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return this.city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountryName() {
        return this.countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getTranslation() {
        return translation;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public boolean isTranslated() {
        return translated;
    }

    public void setTranslated(boolean translated) {
        this.translated = translated;
    }

    public Boolean isMayTranslate() {
        return mayTranslate;
    }

    public void setMayTranslate(Boolean mayTranslate) {
        this.mayTranslate = mayTranslate;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    /** To-one relationship, resolved on first access. */
    public UserInfo getUser() {
        // Reloads only when the author was never resolved or userId has changed since; after
        // setUserId(7) on a message resolved for 5, the keys differ and the user is fetched again.
        Long __key = this.userId;
        if (user__resolvedKey == null || !user__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            // Without a session, as on a new or unparcelled object, nothing is loaded, and the
            // cached user is returned even if it is null or belongs to an earlier userId.
            if (daoSession != null) {
                UserInfoDao targetDao = daoSession.getUserInfoDao();
                // load gives null when no UserInfo row has this key; that null is cached under the
                // key, so it is not retried until userId changes.
                UserInfo userNew = targetDao.load(__key);
                // The query runs outside the lock; only the assignment of user and its key
                // together is synchronized.
                synchronized (this) {
                    user = userNew;
                    user__resolvedKey = __key;
                }
            }
        }
        return user;
    }

    /**
     * Sets the author eagerly: userId is taken from the user and marked resolved, so the next
     * getUser returns this instance without a query.
     */
    public void setUser(UserInfo user) {
        synchronized (this) {
            if (user == null) {
                throw new DaoException("To-one property 'userId' has not-null constraint; cannot set to-one to null");
            }
            this.user = user;
            userId = user.getId();
            user__resolvedKey = userId;
        }
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Set by ChatMessageDao.attachEntity; getUser can query only after this.
        this.daoSession = daoSession;
    }
}
