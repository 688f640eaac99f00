/*
 * Maps ChatItem objects to the six-column SQLite table CHAT_ITEM through greenDAO's AbstractDao,
 * keyed by _id. Each Properties ordinal is the column's place in createTable, its cursor offset in
 * readEntity, and one less than its bind index in bindValues. USER_ID and LAST_MESSAGE_ID only
 * store keys; ChatItem resolves them itself with the session that attachEntity gives each entity.
 * After an insert, the row id is written back into the entity.
 */
package cz.pritanex.pritanex.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

/** 
 * DAO for table "CHAT_ITEM".
*/
public class ChatItemDao extends AbstractDao<ChatItem, Long> {

    public static final String TABLENAME = "CHAT_ITEM";

    /**
     * Properties of entity ChatItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key; its Java name id maps to column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, Long.class, "userId", false, "USER_ID");
        public final static Property LastMessageId = new Property(2, Long.class, "lastMessageId", false, "LAST_MESSAGE_ID");
        public final static Property Datetime = new Property(3, String.class, "datetime", false, "DATETIME");
        /**
         * unread and order are primitive ints, so their columns are NOT NULL and they are bound
         * and read without null checks.
         */
        public final static Property Unread = new Property(4, int.class, "unread", false, "UNREAD");
        public final static Property Order = new Property(5, int.class, "order", false, "ORDER");
    }

    /**
     * Stays null when the one-argument constructor is used, and attachEntity then gives entities a
     * null session.
     */
    private DaoSession daoSession;

    public ChatItemDao(DaoConfig config) {
        super(config);
    }
    
    public ChatItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns follow the ordinals, because readEntity reads by position; the names are quoted
        // because ORDER is an SQL keyword.
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_ITEM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_ID\" INTEGER," + // 1: userId
                "\"LAST_MESSAGE_ID\" INTEGER," + // 2: lastMessageId
                "\"DATETIME\" TEXT," + // 3: datetime
                "\"UNREAD\" INTEGER NOT NULL ," + // 4: unread
                "\"ORDER\" INTEGER NOT NULL );"); // 5: order
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_ITEM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ChatItem entity) {
        // Clearing makes any nullable field skipped below NULL, instead of keeping the previous
        // entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves _id NULL, so SQLite assigns the row id itself.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(2, userId);
        }
 
        Long lastMessageId = entity.getLastMessageId();
        if (lastMessageId != null) {
            stmt.bindLong(3, lastMessageId);
        }
 
        String datetime = entity.getDatetime();
        if (datetime != null) {
            stmt.bindString(4, datetime);
        }
        // Parameter index is ordinal plus one: unread (ordinal 4) is bound at 5 and order (ordinal
        // 5) at 6.
        stmt.bindLong(5, entity.getUnread());
        stmt.bindLong(6, entity.getOrder());
    }

    /**
     * Identical to the DatabaseStatement overload, for Android's SQLiteStatement; both bodies must
     * change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ChatItem entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(2, userId);
        }
 
        Long lastMessageId = entity.getLastMessageId();
        if (lastMessageId != null) {
            stmt.bindLong(3, lastMessageId);
        }
 
        String datetime = entity.getDatetime();
        if (datetime != null) {
            stmt.bindString(4, datetime);
        }
        stmt.bindLong(5, entity.getUnread());
        stmt.bindLong(6, entity.getOrder());
    }

    @Override
    protected final void attachEntity(ChatItem entity) {
        super.attachEntity(entity);
        // The entity gets the session after base handling, so that getUserInfo and getLastMessage
        // can load through it.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column gives null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ChatItem readEntity(Cursor cursor, int offset) {
        // Arguments follow the ChatItem constructor's order. With offset 0 datetime is column 3,
        // and with offset 4 it would be column 7.
        ChatItem entity = new ChatItem( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // lastMessageId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // datetime
            cursor.getInt(offset + 4), // unread
            cursor.getInt(offset + 5) // order
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ChatItem entity, int offset) {
        // Refreshes an existing entity in place, id included, without touching its cached related
        // objects.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setLastMessageId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setDatetime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUnread(cursor.getInt(offset + 4));
        entity.setOrder(cursor.getInt(offset + 5));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ChatItem entity, long rowId) {
        // For an INTEGER PRIMARY KEY column, the SQLite row id equals _id, so it becomes the
        // entity's id.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ChatItem entity) {
        // A null entity yields a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ChatItem entity) {
        // Returns false while the entity has no id yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true marks ChatItem as mutable for greenDAO, matching the setters used by the
        // refreshing readEntity.
        return true;
    }
    
}
