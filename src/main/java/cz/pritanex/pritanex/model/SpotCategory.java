/*
 * Holds one spot category and its place in a parent/child tree. Both directions resolve lazily
 * through the DaoSession that SpotCategoryDao.attachEntity hands it. getParent loads by parentId
 * and caches the result against the key it loaded for. getChildren runs the DAO's children query
 * once and keeps the list. Parceling carries the children list but not the parent or the session,
 * so an unparceled category answers getChildren from the carried list and getParent with null.
 */
package cz.pritanex.pritanex.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A category of the user's own spots (greenDAO entity, table SPOT_CATEGORY); a sub-category
 * names its parent in parentId (0 for a top category). count is the number of spots in it.
 */
public class SpotCategory implements Parcelable {

    private Long id;
    private String name;
    /**
     * Boxed, so a category can have no parent id at all; null is stored as a NULL PARENT_ID.
     */
    private Long parentId;
    private int position;
    private int count;

    private SpotCategory parent;
    private transient Long parent__resolvedKey;

    /**
     * Null until loaded, set or unparceled; getChildren takes null to mean "not yet loaded".
     */
    private List<SpotCategory> children;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public SpotCategory() {
    }

    public SpotCategory(Long id, String name, Long parentId, int position, int count) {
        this.id = id;
        this.name = name;
        this.parentId = parentId;
        this.position = position;
        this.count = count;
    }

    protected SpotCategory(Parcel in) {
        // Each nullable Long is preceded by a 1/0 presence flag, since writeLong cannot carry
        // null.
        if (in.readInt() == 1) {
            id = in.readLong();
        }
        name = in.readString();
        if (in.readInt() == 1) {
            parentId = in.readLong();
        }
        position = in.readInt();
        count = in.readInt();
        // Rebuilds the child list with this class's CREATOR, so the nested subtree written by
        // writeToParcel comes back along with it.
        children = in.createTypedArrayList(SpotCategory.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id != null ? 1 : 0);
        if (id != null) {
            dest.writeLong(id);
        }
        dest.writeString(name);
        dest.writeInt(parentId != null ? 1 : 0);
        if (parentId != null) {
            dest.writeLong(parentId);
        }
        dest.writeInt(position);
        dest.writeInt(count);
        dest.writeTypedList(children);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SpotCategory> CREATOR = new Parcelable.Creator<SpotCategory>() {
        @Override
        public SpotCategory createFromParcel(Parcel in) {
            return new SpotCategory(in);
        }

        @Override
        public SpotCategory[] newArray(int size) {
            return new SpotCategory[size];
        }
    };

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getParentId() {
        return this.parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public int getPosition() {
        return this.position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getCount() {
        return this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /** To-one relationship, resolved on first access. */
    public SpotCategory getParent() {
        Long __key = this.parentId;
        // Reloads when nothing was resolved yet or parentId changed since; e.g. after
        // setParentId(4) on a category resolved for 2, the next call while attached loads category
        // 4.
        if (parent__resolvedKey == null || !parent__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession != null) {
                SpotCategoryDao targetDao = daoSession.getSpotCategoryDao();
                SpotCategory parentNew = targetDao.load(__key);
                synchronized (this) {
                    parent = parentNew;
                    parent__resolvedKey = __key;
                }
            }
        }
        return parent;
    }

    /**
     * Setting null clears parentId and the cached key together, so a later getParent call does not
     * return a stale parent.
     */
    public void setParent(SpotCategory parent) {
        synchronized (this) {
            this.parent = parent;
            parentId = parent == null ? null : parent.getId();
            parent__resolvedKey = parentId;
        }
    }

    /**
     * To-many relationship (the categories whose parentId is this id), resolved on first access
     * while attached; a detached category returns the list setChildren() started (or null).
     */
    public List<SpotCategory> getChildren() {
        if (children == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession != null) {
                // Loads the categories whose PARENT_ID equals this id, in ascending position
                // order.
                List<SpotCategory> childrenNew = daoSession.getSpotCategoryDao()._querySpotCategory_Children(id);
                synchronized (this) {
                    // Checked again under the lock, so a list stored by another thread while the
                    // query ran is kept rather than replaced.
                    if (children == null) {
                        children = childrenNew;
                    }
                }
            }
        }
        return children;
    }

    /** Starts a fresh, empty child list. */
    public synchronized void setChildren() {
        // Once this list is set, getChildren returns it and never queries, even while attached.
        children = new ArrayList<>();
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
