/*
 * Maps Notification objects to the NOTIFICATION table through greenDAO's AbstractDao, which drives
 * inserts, updates and loads through these hooks. Each of the 13 columns has one Property. Its
 * ordinal is the column's cursor offset in readEntity and, plus one, its bind index in bindValues.
 * createTable lays the columns out in that same order, so all three must change together.
 * attachEntity hands the session to each entity so its actionUser relation can load, and
 * updateKeyAfterInsert writes the new row id back into the entity.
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
 * DAO for table "NOTIFICATION".
*/
public class NotificationDao extends AbstractDao<Notification, Long> {

    public static final String TABLENAME = "NOTIFICATION";

    /**
     * Properties of entity Notification.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, field name, primary-key flag and column name; id maps
         * to "_id" and is the only primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, long.class, "userId", false, "USER_ID");
        public final static Property ActionUserId = new Property(2, long.class, "actionUserId", false, "ACTION_USER_ID");
        public final static Property Section = new Property(3, String.class, "section", false, "SECTION");
        public final static Property Type = new Property(4, String.class, "type", false, "TYPE");
        public final static Property ItemId = new Property(5, long.class, "itemId", false, "ITEM_ID");
        public final static Property Name = new Property(6, String.class, "name", false, "NAME");
        public final static Property Image = new Property(7, String.class, "image", false, "IMAGE");
        public final static Property Link = new Property(8, String.class, "link", false, "LINK");
        public final static Property DateTime = new Property(9, String.class, "dateTime", false, "DATE_TIME");
        public final static Property Reaction = new Property(10, int.class, "reaction", false, "REACTION");
        /**
         * Stored as INTEGER 1 or 0, since SQLite has no boolean column type.
         */
        public final static Property Readed = new Property(11, boolean.class, "readed", false, "READED");
        /**
         * ORDER is an SQL keyword, so this column works only because createTable quotes every
         * column name.
         */
        public final static Property Order = new Property(12, int.class, "order", false, "ORDER");
    }

    /**
     * Passed to each entity in attachEntity; stays null when the one-argument constructor is used,
     * and entities then get a null session and never load their actionUser.
     */
    private DaoSession daoSession;

    public NotificationDao(DaoConfig config) {
        super(config);
    }
    
    public NotificationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "NOTIFICATION", so
        // running it on an existing database does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" INTEGER PRIMARY KEY makes the column SQLite's row id, so a row inserted without an
        // id gets one assigned.
        db.execSQL("CREATE TABLE " + constraint + "\"NOTIFICATION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_ID\" INTEGER NOT NULL ," + // 1: userId
                "\"ACTION_USER_ID\" INTEGER NOT NULL ," + // 2: actionUserId
                "\"SECTION\" TEXT," + // 3: section
                "\"TYPE\" TEXT," + // 4: type
                "\"ITEM_ID\" INTEGER NOT NULL ," + // 5: itemId
                "\"NAME\" TEXT," + // 6: name
                "\"IMAGE\" TEXT," + // 7: image
                "\"LINK\" TEXT," + // 8: link
                "\"DATE_TIME\" TEXT," + // 9: dateTime
                "\"REACTION\" INTEGER NOT NULL ," + // 10: reaction
                "\"READED\" INTEGER NOT NULL ," + // 11: readed
                "\"ORDER\" INTEGER NOT NULL );"); // 12: order
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTIFICATION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Notification entity) {
        // Clearing first means a null field below stays unbound and is saved as NULL, instead of
        // keeping a value bound for an earlier entity on the same statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id is left unbound so SQLite assigns the row id on insert;
            // updateKeyAfterInsert then stores it in the entity.
            stmt.bindLong(1, id);
        }
        // Bind index is the property ordinal plus one, since SQL parameters count from 1: userId
        // has ordinal 1 and binds at 2.
        stmt.bindLong(2, entity.getUserId());
        stmt.bindLong(3, entity.getActionUserId());
 
        String section = entity.getSection();
        if (section != null) {
            stmt.bindString(4, section);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(5, type);
        }
        stmt.bindLong(6, entity.getItemId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(7, name);
        }
 
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(8, image);
        }
 
        String link = entity.getLink();
        if (link != null) {
            stmt.bindString(9, link);
        }
 
        String dateTime = entity.getDateTime();
        if (dateTime != null) {
            stmt.bindString(10, dateTime);
        }
        stmt.bindLong(11, entity.getReaction());
        // true binds 1 and false binds 0, the form readEntity turns back into a boolean.
        stmt.bindLong(12, entity.isReaded() ? 1L: 0L);
        stmt.bindLong(13, entity.getOrder());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Notification entity) {
        // Binds the same values as the DatabaseStatement overload above, for the plain
        // SQLiteStatement type; the two must stay identical.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUserId());
        stmt.bindLong(3, entity.getActionUserId());
 
        String section = entity.getSection();
        if (section != null) {
            stmt.bindString(4, section);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(5, type);
        }
        stmt.bindLong(6, entity.getItemId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(7, name);
        }
 
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(8, image);
        }
 
        String link = entity.getLink();
        if (link != null) {
            stmt.bindString(9, link);
        }
 
        String dateTime = entity.getDateTime();
        if (dateTime != null) {
            stmt.bindString(10, dateTime);
        }
        stmt.bindLong(11, entity.getReaction());
        stmt.bindLong(12, entity.isReaded() ? 1L: 0L);
        stmt.bindLong(13, entity.getOrder());
    }

    @Override
    protected final void attachEntity(Notification entity) {
        super.attachEntity(entity);
        // Gives the entity the DAO's session so its getActionUser can load the UserInfo row.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id reads back as null rather than 0, keeping "no key" apart from key 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Notification readEntity(Cursor cursor, int offset) {
        // Reads columns by cursor offset in Property ordinal order; offset lets the row start
        // further along a wider cursor. Nullable TEXT columns are checked with isNull so NULL
        // stays null, while NOT NULL integer columns are read directly; readed treats any nonzero
        // value as true.
        Notification entity = new Notification( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // userId
            cursor.getLong(offset + 2), // actionUserId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // section
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // type
            cursor.getLong(offset + 5), // itemId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // name
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // image
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // link
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // dateTime
            cursor.getInt(offset + 10), // reaction
            cursor.getShort(offset + 11) != 0, // readed
            cursor.getInt(offset + 12) // order
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Notification entity, int offset) {
        // Refills an existing entity in place; if actionUserId changes here, the entity's next
        // getActionUser reloads the user.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setActionUserId(cursor.getLong(offset + 2));
        entity.setSection(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setItemId(cursor.getLong(offset + 5));
        entity.setName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setImage(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLink(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDateTime(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setReaction(cursor.getInt(offset + 10));
        entity.setReaded(cursor.getShort(offset + 11) != 0);
        entity.setOrder(cursor.getInt(offset + 12));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Notification entity, long rowId) {
        // Writes SQLite's row id back into the entity, so it has a key after insert.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Notification entity) {
        // Null-safe: a null entity gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Notification entity) {
        // True only once an id is set, either by the caller or by updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
