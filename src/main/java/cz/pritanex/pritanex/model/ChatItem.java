/*
 * Holds one chat of the chat list as a greenDAO entity: its plain fields mirror the CHAT_ITEM
 * columns. userId and lastMessageId are keys that getUserInfo and getLastMessage turn into
 * UserInfo and ChatMessage objects, using the DaoSession that ChatItemDao.attachEntity supplies.
 * Each related object is cached together with the key it was loaded for, and is loaded again once
 * that key changes; the object setters update the keys along with the objects. The chat also
 * travels through Android Parcels, together with any related objects it already holds.
 */
package cz.pritanex.pritanex.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A chat of the chat list (greenDAO entity, table CHAT_ITEM): the other user, the last message,
 * its time, the number of unread messages and the place in the list.
 */
public class ChatItem implements Parcelable, Comparable<ChatItem> {

    private Long id;
    private Long userId;
    private Long lastMessageId;
    private String datetime;
    private int unread;
    private int order;

    private UserInfo userInfo;
    /**
     * Key that the cached userInfo was loaded for. It is transient and the Parcel code does not
     * write it, so after unparceling, the first getUserInfo loads the object again if a session is
     * set.
     */
    private transient Long userInfo__resolvedKey;

    private ChatMessage lastMessage;
    private transient Long lastMessage__resolvedKey;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Entity with every field unset: boxed keys null and ints 0.
     */
    public ChatItem() {
    }

    public ChatItem(Long id, Long userId, Long lastMessageId, String datetime, int unread, int order) {
        this.id = id;
        this.userId = userId;
        this.lastMessageId = lastMessageId;
        this.datetime = datetime;
        this.unread = unread;
        this.order = order;
    }

    protected ChatItem(Parcel in) {
        // Each nullable Long is preceded by a flag that writeToParcel sets to 1 when a value
        // follows. Reads must keep exactly the write order, since a Parcel carries no field names.
        if (in.readInt() == 1) {
            id = in.readLong();
        }
        if (in.readInt() == 1) {
            userId = in.readLong();
        }
        if (in.readInt() == 1) {
            lastMessageId = in.readLong();
        }
        datetime = in.readString();
        unread = in.readInt();
        order = in.readInt();
        // The related objects travel with the chat, so a receiver without a session still has
        // them.
        userInfo = in.readParcelable(UserInfo.class.getClassLoader());
        lastMessage = in.readParcelable(ChatMessage.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id != null ? 1 : 0);
        if (id != null) {
            dest.writeLong(id);
        }
        dest.writeInt(userId != null ? 1 : 0);
        if (userId != null) {
            dest.writeLong(userId);
        }
        dest.writeInt(lastMessageId != null ? 1 : 0);
        if (lastMessageId != null) {
            dest.writeLong(lastMessageId);
        }
        dest.writeString(datetime);
        dest.writeInt(unread);
        dest.writeInt(order);
        dest.writeParcelable(userInfo, flags);
        dest.writeParcelable(lastMessage, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds the unparceling factory through this static field named CREATOR.
     */
    public static final Parcelable.Creator<ChatItem> CREATOR = new Parcelable.Creator<ChatItem>() {
        @Override
        public ChatItem createFromParcel(Parcel in) {
            return new ChatItem(in);
        }

        @Override
        public ChatItem[] newArray(int size) {
            return new ChatItem[size];
        }
    };

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUserId() {
        return this.userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getLastMessageId() {
        return this.lastMessageId;
    }

    public void setLastMessageId(Long lastMessageId) {
        this.lastMessageId = lastMessageId;
    }

    public String getDatetime() {
        return this.datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public int getUnread() {
        return this.unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public int getOrder() {
        return this.order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /** To-one relationship, resolved on first access. */
    public UserInfo getUserInfo() {
        Long __key = this.userId;
        // Loads again when nothing has been resolved yet or userId has changed since the last
        // load. Without a session, the cached object is returned unchanged, possibly null.
        if (userInfo__resolvedKey == null || !userInfo__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession != null) {
                UserInfoDao targetDao = daoSession.getUserInfoDao();
                // The load runs outside the lock; only the object and its key are assigned
                // together under it.
                UserInfo userInfoNew = targetDao.load(__key);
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
            // Keeps the foreign key in step with the object, and marks it resolved so the next
            // getUserInfo does not reload; passing null clears the key.
            userId = userInfo == null ? null : userInfo.getId();
            userInfo__resolvedKey = userId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public ChatMessage getLastMessage() {
        Long __key = this.lastMessageId;
        // Same lazy scheme as getUserInfo, keyed by lastMessageId.
        if (lastMessage__resolvedKey == null || !lastMessage__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession != null) {
                ChatMessageDao targetDao = daoSession.getChatMessageDao();
                ChatMessage lastMessageNew = targetDao.load(__key);
                synchronized (this) {
                    lastMessage = lastMessageNew;
                    lastMessage__resolvedKey = __key;
                }
            }
        }
        return lastMessage;
    }

    public void setLastMessage(ChatMessage lastMessage) {
        synchronized (this) {
            this.lastMessage = lastMessage;
            lastMessageId = lastMessage == null ? null : lastMessage.getId();
            lastMessage__resolvedKey = lastMessageId;
        }
    }

    /** Newest first: by the time of the last message, descending. */
    @Override
    public int compareTo(ChatItem other) {
        // The operands are swapped to give descending order. Strings compare character by
        // character, so the order is chronological only when the stored format sorts that way.
        // Both datetime values must be non-null.
        return other.datetime.compareTo(datetime);
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // ChatItemDao.attachEntity calls this with its session, which both relation getters depend
        // on.
        this.daoSession = daoSession;
    }
}
