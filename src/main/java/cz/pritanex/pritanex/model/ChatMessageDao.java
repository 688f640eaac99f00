/*
 * Maps ChatMessage entities to the CHAT_MESSAGE SQLite table through greenDAO's AbstractDao, which
 * calls these hooks during inserts, updates and queries. The Properties ordinals, the CREATE TABLE
 * column order, the bind indexes (ordinal plus one) and the cursor offsets (offset plus ordinal)
 * all describe the same fifteen columns. Adding or moving a column therefore means changing all
 * four together, as well as ChatMessage's full constructor. The DAO gives its DaoSession to the
 * entities it attaches, so the lazy author lookup in ChatMessage can work.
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
 * DAO for table "CHAT_MESSAGE".
*/
public class ChatMessageDao extends AbstractDao<ChatMessage, Long> {

    public static final String TABLENAME = "CHAT_MESSAGE";

    /**
     * Properties of entity ChatMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the key column _id, which SQLite uses as the row id because it is declared
         * INTEGER PRIMARY KEY.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MessageId = new Property(1, long.class, "messageId", false, "MESSAGE_ID");
        /**
         * The key that ChatMessage.getUser resolves against UserInfoDao; the table declares no
         * foreign-key constraint for it.
         */
        public final static Property UserId = new Property(2, long.class, "userId", false, "USER_ID");
        public final static Property Message = new Property(3, String.class, "message", false, "MESSAGE");
        public final static Property DateTime = new Property(4, String.class, "dateTime", false, "DATE_TIME");
        public final static Property Side = new Property(5, int.class, "side", false, "SIDE");
        public final static Property Image = new Property(6, String.class, "image", false, "IMAGE");
        public final static Property ShareSection = new Property(7, String.class, "shareSection", false, "SHARE_SECTION");
        public final static Property ShareId = new Property(8, int.class, "shareId", false, "SHARE_ID");
        public final static Property ShareName = new Property(9, String.class, "shareName", false, "SHARE_NAME");
        public final static Property SharePhoto = new Property(10, String.class, "sharePhoto", false, "SHARE_PHOTO");
        public final static Property CategoryId = new Property(11, String.class, "categoryId", false, "CATEGORY_ID");
        public final static Property Country = new Property(12, String.class, "country", false, "COUNTRY");
        public final static Property City = new Property(13, String.class, "city", false, "CITY");
        public final static Property CountryName = new Property(14, String.class, "countryName", false, "COUNTRY_NAME");
    }

    /**
     * Kept so attachEntity can hand it to each entity; it stays null when the one-argument
     * constructor is used.
     */
    private DaoSession daoSession;

    /**
     * With this constructor, attached entities get a null session, so getUser never loads the
     * author.
     */
    public ChatMessageDao(DaoConfig config) {
        super(config);
    }
    
    public ChatMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this when the table already exists does nothing instead
        // of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Primitive fields get NOT NULL columns and String fields get nullable TEXT; readEntity
        // relies on this and reads primitives without an isNull check.
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_MESSAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"MESSAGE_ID\" INTEGER NOT NULL ," + // 1: messageId
                "\"USER_ID\" INTEGER NOT NULL ," + // 2: userId
                "\"MESSAGE\" TEXT," + // 3: message
                "\"DATE_TIME\" TEXT," + // 4: dateTime
                "\"SIDE\" INTEGER NOT NULL ," + // 5: side
                "\"IMAGE\" TEXT," + // 6: image
                "\"SHARE_SECTION\" TEXT," + // 7: shareSection
                "\"SHARE_ID\" INTEGER NOT NULL ," + // 8: shareId
                "\"SHARE_NAME\" TEXT," + // 9: shareName
                "\"SHARE_PHOTO\" TEXT," + // 10: sharePhoto
                "\"CATEGORY_ID\" TEXT," + // 11: categoryId
                "\"COUNTRY\" TEXT," + // 12: country
                "\"CITY\" TEXT," + // 13: city
                "\"COUNTRY_NAME\" TEXT);"); // 14: countryName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is absent raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_MESSAGE\"";
        db.execSQL(sql);
    }

    /**
     * Binds through greenDAO's Database abstraction; it must stay identical to the SQLiteStatement
     * variant below, which binds the same columns.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ChatMessage entity) {
        // Statements are reused, and a null field is simply not bound; clearing first makes it
        // NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, so an insert stores NULL in the INTEGER PRIMARY
        // KEY and SQLite assigns the next row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bind indexes are 1-based: index n holds the property with ordinal n-1, so messageId
        // (ordinal 1) goes to 2 and countryName (ordinal 14) goes to 15.
        stmt.bindLong(2, entity.getMessageId());
        stmt.bindLong(3, entity.getUserId());
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(4, message);
        }
 
        String dateTime = entity.getDateTime();
        if (dateTime != null) {
            stmt.bindString(5, dateTime);
        }
        stmt.bindLong(6, entity.getSide());
 
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(7, image);
        }
 
        String shareSection = entity.getShareSection();
        if (shareSection != null) {
            stmt.bindString(8, shareSection);
        }
        stmt.bindLong(9, entity.getShareId());
 
        String shareName = entity.getShareName();
        if (shareName != null) {
            stmt.bindString(10, shareName);
        }
 
        String sharePhoto = entity.getSharePhoto();
        if (sharePhoto != null) {
            stmt.bindString(11, sharePhoto);
        }
 
        String categoryId = entity.getCategoryId();
        if (categoryId != null) {
            stmt.bindString(12, categoryId);
        }
 
        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(13, country);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(14, city);
        }
 
        String countryName = entity.getCountryName();
        if (countryName != null) {
            stmt.bindString(15, countryName);
        }
    }

    /**
     * The same binding for a raw Android SQLiteStatement; keep both variants in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ChatMessage entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getMessageId());
        stmt.bindLong(3, entity.getUserId());
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(4, message);
        }
 
        String dateTime = entity.getDateTime();
        if (dateTime != null) {
            stmt.bindString(5, dateTime);
        }
        stmt.bindLong(6, entity.getSide());
 
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(7, image);
        }
 
        String shareSection = entity.getShareSection();
        if (shareSection != null) {
            stmt.bindString(8, shareSection);
        }
        stmt.bindLong(9, entity.getShareId());
 
        String shareName = entity.getShareName();
        if (shareName != null) {
            stmt.bindString(10, shareName);
        }
 
        String sharePhoto = entity.getSharePhoto();
        if (sharePhoto != null) {
            stmt.bindString(11, sharePhoto);
        }
 
        String categoryId = entity.getCategoryId();
        if (categoryId != null) {
            stmt.bindString(12, categoryId);
        }
 
        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(13, country);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(14, city);
        }
 
        String countryName = entity.getCountryName();
        if (countryName != null) {
            stmt.bindString(15, countryName);
        }
    }

    /**
     * Runs the base attach first, then gives the entity this DAO's session so ChatMessage.getUser
     * can query UserInfoDao.
     */
    @Override
    protected final void attachEntity(ChatMessage entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor, so a query can place it
        // after other columns; a NULL key gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ChatMessage readEntity(Cursor cursor, int offset) {
        // Builds through the full constructor, so the fields outside the table keep their
        // defaults; primitives skip the isNull check because their columns are NOT NULL.
        ChatMessage entity = new ChatMessage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // messageId
            cursor.getLong(offset + 2), // userId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // message
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // dateTime
            cursor.getInt(offset + 5), // side
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // image
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // shareSection
            cursor.getInt(offset + 8), // shareId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // shareName
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // sharePhoto
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // categoryId
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // country
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // city
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14) // countryName
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ChatMessage entity, int offset) {
        // Refreshes an existing instance in place, overwriting only the stored columns; the
        // translation state, done and the cached user stay as they were, and getUser reloads if
        // USER_ID changed, because the resolved key no longer matches.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMessageId(cursor.getLong(offset + 1));
        entity.setUserId(cursor.getLong(offset + 2));
        entity.setMessage(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDateTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSide(cursor.getInt(offset + 5));
        entity.setImage(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setShareSection(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setShareId(cursor.getInt(offset + 8));
        entity.setShareName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSharePhoto(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCategoryId(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setCountry(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setCity(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setCountryName(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ChatMessage entity, long rowId) {
        // Copies SQLite's row id into the entity after insert; because _id is INTEGER PRIMARY KEY,
        // the row id is the key, so the first insert into an empty table gets 1.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ChatMessage entity) {
        // Returns null both for a null entity and for one that was never saved.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ChatMessage entity) {
        // Requires a non-null entity, unlike getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells greenDAO the entity has setters, so it may refresh existing
        // instances in place through the three-argument readEntity.
        return true;
    }
    
}
