/*
 * Holds one notification row and lets it move between Android components as a Parcelable.
 * NotificationDao fills it from a cursor through the full constructor or the setters, then
 * attaches its DaoSession. getActionUser uses that session to load the acting UserInfo by
 * actionUserId on demand and caches it against the key it was loaded for. writeToParcel and the
 * Parcel constructor must handle the same fields in the same order. The session and the cached key
 * are not parceled, so a copy rebuilt from a Parcel keeps only the actionUser written with it.
 */
package cz.pritanex.pritanex.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.greenrobot.greendao.DaoException;

/**
 * A notification of the app (greenDAO entity, table NOTIFICATION): who did what (actionUser,
 * type) on which item (section, itemId, name, image), when, and whether it was read.
 */
public class Notification implements Parcelable {

    private Long id;
    private long userId;
    private long actionUserId;
    private String section;
    private String type;
    private long itemId;
    private String name;
    private String image;
    private String link;
    private String dateTime;
    private int reaction;
    private boolean readed;
    private int order;

    private UserInfo actionUser;
    /**
     * Key the cached actionUser was loaded or set for; compared with actionUserId to tell whether
     * the cache still holds. Being transient, it is left out of parceling.
     */
    private transient Long actionUser__resolvedKey;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public Notification() {
    }

    /**
     * Parameter order matches the column order NotificationDao.readEntity reads, cursor offsets 0
     * to 12.
     */
    public Notification(Long id, long userId, long actionUserId, String section, String type, long itemId, String name, String image, String link, String dateTime, int reaction, boolean readed, int order) {
        this.id = id;
        this.userId = userId;
        this.actionUserId = actionUserId;
        this.section = section;
        this.type = type;
        this.itemId = itemId;
        this.name = name;
        this.image = image;
        this.link = link;
        this.dateTime = dateTime;
        this.reaction = reaction;
        this.readed = readed;
        this.order = order;
    }

    protected Notification(Parcel in) {
        // A flag int comes before the id because writeLong cannot carry null; a flag of 0 leaves
        // id null.
        if (in.readInt() == 1) {
            id = in.readLong();
        }
        userId = in.readLong();
        actionUserId = in.readLong();
        section = in.readString();
        type = in.readString();
        itemId = in.readLong();
        name = in.readString();
        image = in.readString();
        link = in.readString();
        dateTime = in.readString();
        reaction = in.readInt();
        // readed travels as an int: 1 reads as true and any other value as false.
        readed = in.readInt() == 1;
        order = in.readInt();
        // Needs the UserInfo class loader to rebuild the nested parcelable; a null actionUser
        // written by writeToParcel comes back as null.
        actionUser = in.readParcelable(UserInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 1 and then the id when one is set, or only 0, matching the flag the Parcel
        // constructor reads first.
        dest.writeInt(id != null ? 1 : 0);
        if (id != null) {
            dest.writeLong(id);
        }
        dest.writeLong(userId);
        dest.writeLong(actionUserId);
        dest.writeString(section);
        dest.writeString(type);
        dest.writeLong(itemId);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeString(link);
        dest.writeString(dateTime);
        dest.writeInt(reaction);
        dest.writeInt(readed ? 1 : 0);
        dest.writeInt(order);
        // Written last, so the Parcel constructor must also read it last.
        dest.writeParcelable(actionUser, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Notification> CREATOR = new Parcelable.Creator<Notification>() {
        @Override
        public Notification createFromParcel(Parcel in) {
            return new Notification(in);
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getUserId() {
        return this.userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getActionUserId() {
        return this.actionUserId;
    }

    public void setActionUserId(long actionUserId) {
        this.actionUserId = actionUserId;
    }

    public String getSection() {
        return this.section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getItemId() {
        return this.itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return this.image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLink() {
        return this.link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDateTime() {
        return this.dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public int getReaction() {
        return this.reaction;
    }

    public void setReaction(int reaction) {
        this.reaction = reaction;
    }

    public boolean isReaded() {
        return this.readed;
    }

    public void setReaded(boolean readed) {
        this.readed = readed;
    }

    public int getOrder() {
        return this.order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /** To-one relationship, resolved on first access. */
    public UserInfo getActionUser() {
        // actionUserId is a primitive, so the boxed key is never null.
        Long __key = this.actionUserId;
        // Reloads when nothing was resolved yet or when actionUserId changed since; e.g. after
        // setActionUserId(7) on a notification resolved for 5, the next call while attached loads
        // user 7.
        if (actionUser__resolvedKey == null || !actionUser__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            // Without an attached session, as on a new or unparceled notification, nothing is
            // loaded and the current actionUser field is returned as it is, possibly null or out
            // of date.
            if (daoSession != null) {
                UserInfoDao targetDao = daoSession.getUserInfoDao();
                // The load runs outside the lock; only the two assignments below are synchronized,
                // so the cached user and its key always change together.
                UserInfo actionUserNew = targetDao.load(__key);
                synchronized (this) {
                    actionUser = actionUserNew;
                    actionUser__resolvedKey = __key;
                }
            }
        }
        return actionUser;
    }

    public void setActionUser(UserInfo actionUser) {
        synchronized (this) {
            // ACTION_USER_ID is NOT NULL in the table, so a null user is refused with a
            // DaoException instead of clearing the id.
            if (actionUser == null) {
                throw new DaoException("To-one property 'actionUserId' has not-null constraint; cannot set to-one to null");
            }
            this.actionUser = actionUser;
            // Copies the user's id into actionUserId and marks it resolved, so the next
            // getActionUser returns this object without a database load.
            actionUserId = actionUser.getId();
            actionUser__resolvedKey = actionUserId;
        }
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // NotificationDao.attachEntity calls this; the session is what getActionUser uses to reach
        // the UserInfoDao.
        this.daoSession = daoSession;
    }
}
