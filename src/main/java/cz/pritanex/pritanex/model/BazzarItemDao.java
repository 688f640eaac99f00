/*
 * Maps BazzarItem objects to rows of the SQLite table BAZZAR_ITEM through greenDAO's AbstractDao,
 * keyed by the Long id in column _id. Each entry of Properties fixes a column's ordinal. That
 * ordinal is the column's place in createTable, its cursor offset in both readEntity methods, and
 * one less than its parameter index in both bindValues methods, so a column that is added or moved
 * has to change in all five places together. greenDAO calls bindValues to write an entity, readKey
 * and readEntity to build one from a query row, and updateKeyAfterInsert to give a newly inserted
 * entity its row id. Entities it attaches receive the DaoSession through attachEntity.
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
 * DAO for table "BAZZAR_ITEM".
*/
public class BazzarItemDao extends AbstractDao<BazzarItem, Long> {

    /**
     * Table name used for creating and dropping the table; the SQL strings below spell it out
     * again, so a rename has to change them too.
     */
    public static final String TABLENAME = "BAZZAR_ITEM";

    /**
     * Properties of entity BazzarItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the only property flagged as primary key (the fourth argument); its Java
         * name id maps to the column _id, which createTable declares INTEGER PRIMARY KEY.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Boxed Long properties such as this one map to columns without NOT NULL, so a null value
         * is stored as SQL NULL and read back as null.
         */
        public final static Property UserId = new Property(1, Long.class, "userId", false, "USER_ID");
        /**
         * Primitive int properties, this one and ordinals 10 to 20, get NOT NULL columns and are
         * bound and read without any null check.
         */
        public final static Property Order = new Property(2, int.class, "order", false, "ORDER");
        public final static Property CategoryId = new Property(3, Long.class, "categoryId", false, "CATEGORY_ID");
        public final static Property ParentCategoryId = new Property(4, Long.class, "parentCategoryId", false, "PARENT_CATEGORY_ID");
        public final static Property CountryId = new Property(5, Long.class, "countryId", false, "COUNTRY_ID");
        /**
         * String properties map to TEXT columns that may hold NULL.
         */
        public final static Property Name = new Property(6, String.class, "name", false, "NAME");
        public final static Property Text = new Property(7, String.class, "text", false, "TEXT");
        public final static Property City = new Property(8, String.class, "city", false, "CITY");
        public final static Property Currency = new Property(9, String.class, "currency", false, "CURRENCY");
        /**
         * Price is a plain int with no scaling applied here; the currency is kept separately as
         * the string at ordinal 9.
         */
        public final static Property Price = new Property(10, int.class, "price", false, "PRICE");
        public final static Property ItemState = new Property(11, int.class, "itemState", false, "ITEM_STATE");
        public final static Property State = new Property(12, int.class, "state", false, "STATE");
        public final static Property Approved = new Property(13, int.class, "approved", false, "APPROVED");
        public final static Property Likes = new Property(14, int.class, "likes", false, "LIKES");
        public final static Property Views = new Property(15, int.class, "views", false, "VIEWS");
        public final static Property LikesDay = new Property(16, int.class, "likesDay", false, "LIKES_DAY");
        public final static Property Unread = new Property(17, int.class, "unread", false, "UNREAD");
        public final static Property LikesMonth = new Property(18, int.class, "likesMonth", false, "LIKES_MONTH");
        public final static Property Reaction = new Property(19, int.class, "reaction", false, "REACTION");
        public final static Property Favourite = new Property(20, int.class, "favourite", false, "FAVOURITE");
        public final static Property DateTime = new Property(21, String.class, "dateTime", false, "DATE_TIME");
        public final static Property DateTimeUpdated = new Property(22, String.class, "dateTimeUpdated", false, "DATE_TIME_UPDATED");
        public final static Property DateTimeApproved = new Property(23, String.class, "dateTimeApproved", false, "DATE_TIME_APPROVED");
        public final static Property DateTimeUntil = new Property(24, String.class, "dateTimeUntil", false, "DATE_TIME_UNTIL");
        /**
         * The four properties from ordinal 25 on keep their underscore names as Java names, and
         * their column names are the upper-case forms.
         */
        public final static Property _raw_types = new Property(25, String.class, "_raw_types", false, "_RAW_TYPES");
        public final static Property _raw_video_urls = new Property(26, String.class, "_raw_video_urls", false, "_RAW_VIDEO_URLS");
        public final static Property _raw_video_ids = new Property(27, String.class, "_raw_video_ids", false, "_RAW_VIDEO_IDS");
        /**
         * Ordinal 28 is the last one, so a row has 29 columns and bind indexes run from 1 to 29.
         */
        public final static Property _raw_images = new Property(28, String.class, "_raw_images", false, "_RAW_IMAGES");
    }

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null,
     * and attachEntity then hands null to each entity.
     */
    private DaoSession daoSession;

    /**
     * Without a session this DAO can still read and write rows, but the entities it attaches get a
     * null session.
     */
    public BazzarItemDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps its own reference to the session, besides passing it to AbstractDao, so that
     * attachEntity can pass it on.
     */
    public BazzarItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table already exists; with
        // false, SQLite reports an error for an existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must follow the Properties ordinals, because readEntity reads by
        // position (offset plus ordinal) and not by column name. Every identifier is
        // double-quoted, which lets the SQL keyword ORDER serve as a column name.
        db.execSQL("CREATE TABLE " + constraint + "\"BAZZAR_ITEM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_ID\" INTEGER," + // 1: userId
                "\"ORDER\" INTEGER NOT NULL ," + // 2: order
                "\"CATEGORY_ID\" INTEGER," + // 3: categoryId
                "\"PARENT_CATEGORY_ID\" INTEGER," + // 4: parentCategoryId
                "\"COUNTRY_ID\" INTEGER," + // 5: countryId
                "\"NAME\" TEXT," + // 6: name
                "\"TEXT\" TEXT," + // 7: text
                "\"CITY\" TEXT," + // 8: city
                "\"CURRENCY\" TEXT," + // 9: currency
                "\"PRICE\" INTEGER NOT NULL ," + // 10: price
                "\"ITEM_STATE\" INTEGER NOT NULL ," + // 11: itemState
                "\"STATE\" INTEGER NOT NULL ," + // 12: state
                "\"APPROVED\" INTEGER NOT NULL ," + // 13: approved
                "\"LIKES\" INTEGER NOT NULL ," + // 14: likes
                "\"VIEWS\" INTEGER NOT NULL ," + // 15: views
                "\"LIKES_DAY\" INTEGER NOT NULL ," + // 16: likesDay
                "\"UNREAD\" INTEGER NOT NULL ," + // 17: unread
                "\"LIKES_MONTH\" INTEGER NOT NULL ," + // 18: likesMonth
                "\"REACTION\" INTEGER NOT NULL ," + // 19: reaction
                "\"FAVOURITE\" INTEGER NOT NULL ," + // 20: favourite
                "\"DATE_TIME\" TEXT," + // 21: dateTime
                "\"DATE_TIME_UPDATED\" TEXT," + // 22: dateTimeUpdated
                "\"DATE_TIME_APPROVED\" TEXT," + // 23: dateTimeApproved
                "\"DATE_TIME_UNTIL\" TEXT," + // 24: dateTimeUntil
                "\"_RAW_TYPES\" TEXT," + // 25: _raw_types
                "\"_RAW_VIDEO_URLS\" TEXT," + // 26: _raw_video_urls
                "\"_RAW_VIDEO_IDS\" TEXT," + // 27: _raw_video_ids
                "\"_RAW_IMAGES\" TEXT);"); // 28: _raw_images
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist raises an SQL error instead of
        // doing nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BAZZAR_ITEM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BazzarItem entity) {
        // The statement is reused across entities, and the nullable fields below are bound only
        // when non-null. Clearing first makes every parameter skipped in this call NULL, instead
        // of leaving the previous entity's value in place.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL. SQLite then picks the row id for the INTEGER PRIMARY
        // KEY column itself, and updateKeyAfterInsert copies that id back.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(2, userId);
        }
        // Parameter index is ordinal plus one: order has ordinal 2, so it is bound at 3. Being a
        // primitive int, it is always bound, matching its NOT NULL column.
        stmt.bindLong(3, entity.getOrder());
 
        Long categoryId = entity.getCategoryId();
        if (categoryId != null) {
            stmt.bindLong(4, categoryId);
        }
 
        Long parentCategoryId = entity.getParentCategoryId();
        if (parentCategoryId != null) {
            stmt.bindLong(5, parentCategoryId);
        }
 
        Long countryId = entity.getCountryId();
        if (countryId != null) {
            stmt.bindLong(6, countryId);
        }
 
        String name = entity.getName();
        if (name != null) {
            // For example name, ordinal 6, goes to parameter 7; an empty string is bound as text
            // and stays distinct from NULL.
            stmt.bindString(7, name);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(8, text);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(9, city);
        }
 
        String currency = entity.getCurrency();
        if (currency != null) {
            stmt.bindString(10, currency);
        }
        // The eleven int fields from price (parameter 11) through favourite (parameter 21) are
        // bound unconditionally, each int widened to the long that bindLong takes.
        stmt.bindLong(11, entity.getPrice());
        stmt.bindLong(12, entity.getItemState());
        stmt.bindLong(13, entity.getState());
        stmt.bindLong(14, entity.getApproved());
        stmt.bindLong(15, entity.getLikes());
        stmt.bindLong(16, entity.getViews());
        stmt.bindLong(17, entity.getLikesDay());
        stmt.bindLong(18, entity.getUnread());
        stmt.bindLong(19, entity.getLikesMonth());
        stmt.bindLong(20, entity.getReaction());
        stmt.bindLong(21, entity.getFavourite());
 
        // Date-time values are stored as the strings the entity holds; nothing here parses them or
        // checks their format.
        String dateTime = entity.getDateTime();
        if (dateTime != null) {
            stmt.bindString(22, dateTime);
        }
 
        String dateTimeUpdated = entity.getDateTimeUpdated();
        if (dateTimeUpdated != null) {
            stmt.bindString(23, dateTimeUpdated);
        }
 
        String dateTimeApproved = entity.getDateTimeApproved();
        if (dateTimeApproved != null) {
            stmt.bindString(24, dateTimeApproved);
        }
 
        String dateTimeUntil = entity.getDateTimeUntil();
        if (dateTimeUntil != null) {
            stmt.bindString(25, dateTimeUntil);
        }
 
        String _raw_types = entity.get_raw_types();
        if (_raw_types != null) {
            stmt.bindString(26, _raw_types);
        }
 
        String _raw_video_urls = entity.get_raw_video_urls();
        if (_raw_video_urls != null) {
            stmt.bindString(27, _raw_video_urls);
        }
 
        String _raw_video_ids = entity.get_raw_video_ids();
        if (_raw_video_ids != null) {
            stmt.bindString(28, _raw_video_ids);
        }
 
        String _raw_images = entity.get_raw_images();
        if (_raw_images != null) {
            // Parameter 29 is the last placeholder and matches the 29th column, _RAW_IMAGES.
            stmt.bindString(29, _raw_images);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, but for Android's own SQLiteStatement. The
     * two bodies must stay identical, or rows written along one path would differ from rows
     * written along the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, BazzarItem entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(2, userId);
        }
        stmt.bindLong(3, entity.getOrder());
 
        Long categoryId = entity.getCategoryId();
        if (categoryId != null) {
            stmt.bindLong(4, categoryId);
        }
 
        Long parentCategoryId = entity.getParentCategoryId();
        if (parentCategoryId != null) {
            stmt.bindLong(5, parentCategoryId);
        }
 
        Long countryId = entity.getCountryId();
        if (countryId != null) {
            stmt.bindLong(6, countryId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(7, name);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(8, text);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(9, city);
        }
 
        String currency = entity.getCurrency();
        if (currency != null) {
            stmt.bindString(10, currency);
        }
        stmt.bindLong(11, entity.getPrice());
        stmt.bindLong(12, entity.getItemState());
        stmt.bindLong(13, entity.getState());
        stmt.bindLong(14, entity.getApproved());
        stmt.bindLong(15, entity.getLikes());
        stmt.bindLong(16, entity.getViews());
        stmt.bindLong(17, entity.getLikesDay());
        stmt.bindLong(18, entity.getUnread());
        stmt.bindLong(19, entity.getLikesMonth());
        stmt.bindLong(20, entity.getReaction());
        stmt.bindLong(21, entity.getFavourite());
 
        String dateTime = entity.getDateTime();
        if (dateTime != null) {
            stmt.bindString(22, dateTime);
        }
 
        String dateTimeUpdated = entity.getDateTimeUpdated();
        if (dateTimeUpdated != null) {
            stmt.bindString(23, dateTimeUpdated);
        }
 
        String dateTimeApproved = entity.getDateTimeApproved();
        if (dateTimeApproved != null) {
            stmt.bindString(24, dateTimeApproved);
        }
 
        String dateTimeUntil = entity.getDateTimeUntil();
        if (dateTimeUntil != null) {
            stmt.bindString(25, dateTimeUntil);
        }
 
        String _raw_types = entity.get_raw_types();
        if (_raw_types != null) {
            stmt.bindString(26, _raw_types);
        }
 
        String _raw_video_urls = entity.get_raw_video_urls();
        if (_raw_video_urls != null) {
            stmt.bindString(27, _raw_video_urls);
        }
 
        String _raw_video_ids = entity.get_raw_video_ids();
        if (_raw_video_ids != null) {
            stmt.bindString(28, _raw_video_ids);
        }
 
        String _raw_images = entity.get_raw_images();
        if (_raw_images != null) {
            stmt.bindString(29, _raw_images);
        }
    }

    /**
     * After the base class has handled the entity, the entity receives this DAO's session so that
     * it can load related objects later; the session is null if the one-argument constructor built
     * this DAO.
     */
    @Override
    protected final void attachEntity(BazzarItem entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at the given offset; a NULL there gives a null key rather than
        // 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public BazzarItem readEntity(Cursor cursor, int offset) {
        // Builds a new entity by passing all 29 values to the BazzarItem constructor in ordinal
        // order, so that constructor's parameter order has to match. offset is where this entity's
        // columns start in the row: with offset 0 name is column 6, and with offset 10 it would be
        // column 16. Nullable columns are checked with isNull first, because getLong returns a
        // primitive and cannot express null.
        BazzarItem entity = new BazzarItem( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // userId
            cursor.getInt(offset + 2), // order
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // categoryId
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // parentCategoryId
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // countryId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // name
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // text
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // city
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // currency
            cursor.getInt(offset + 10), // price
            cursor.getInt(offset + 11), // itemState
            cursor.getInt(offset + 12), // state
            cursor.getInt(offset + 13), // approved
            cursor.getInt(offset + 14), // likes
            cursor.getInt(offset + 15), // views
            cursor.getInt(offset + 16), // likesDay
            cursor.getInt(offset + 17), // unread
            cursor.getInt(offset + 18), // likesMonth
            cursor.getInt(offset + 19), // reaction
            cursor.getInt(offset + 20), // favourite
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // dateTime
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // dateTimeUpdated
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // dateTimeApproved
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // dateTimeUntil
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // _raw_types
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // _raw_video_urls
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // _raw_video_ids
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28) // _raw_images
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, BazzarItem entity, int offset) {
        // Overwrites every field of an existing entity from the row, including its id, instead of
        // creating a new object; it uses the same offsets and null handling as the method above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setOrder(cursor.getInt(offset + 2));
        entity.setCategoryId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setParentCategoryId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setCountryId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setText(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCity(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCurrency(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPrice(cursor.getInt(offset + 10));
        entity.setItemState(cursor.getInt(offset + 11));
        entity.setState(cursor.getInt(offset + 12));
        entity.setApproved(cursor.getInt(offset + 13));
        entity.setLikes(cursor.getInt(offset + 14));
        entity.setViews(cursor.getInt(offset + 15));
        entity.setLikesDay(cursor.getInt(offset + 16));
        entity.setUnread(cursor.getInt(offset + 17));
        entity.setLikesMonth(cursor.getInt(offset + 18));
        entity.setReaction(cursor.getInt(offset + 19));
        entity.setFavourite(cursor.getInt(offset + 20));
        entity.setDateTime(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setDateTimeUpdated(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setDateTimeApproved(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setDateTimeUntil(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.set_raw_types(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.set_raw_video_urls(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.set_raw_video_ids(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.set_raw_images(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(BazzarItem entity, long rowId) {
        // rowId is the value SQLite assigned to the new row; for an INTEGER PRIMARY KEY column it
        // equals _id, so it becomes both the entity's id and the returned key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(BazzarItem entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BazzarItem entity) {
        // Returns false while id is still null, for example for an entity that has never been
        // inserted.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true declares the entity mutable to greenDAO, which fits the setters that
        // readEntity(Cursor, BazzarItem, int) writes through.
        return true;
    }
    
}
