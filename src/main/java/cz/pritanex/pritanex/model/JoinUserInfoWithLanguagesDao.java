/*
 * Moves JoinUserInfoWithLanguages objects in and out of the JOIN_USER_INFO_WITH_LANGUAGES table
 * for greenDAO. bindValues puts an entity into an insert or update statement, and
 * updateKeyAfterInsert writes the resulting row id back into it. The readEntity methods create or
 * refill an entity from a cursor row beginning at an offset. Properties ordinals 0 to 2, cursor
 * offsets 0 to 2 and statement indexes 1 to 3 describe the same columns, so editing one means
 * editing all. LanguageDao joins this table on LANGUAGE_ID and filters by USER_ID to list a user's
 * languages.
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
 * DAO for table "JOIN_USER_INFO_WITH_LANGUAGES".
*/
public class JoinUserInfoWithLanguagesDao extends AbstractDao<JoinUserInfoWithLanguages, Long> {

    public static final String TABLENAME = "JOIN_USER_INFO_WITH_LANGUAGES";

    /**
     * Properties of entity JoinUserInfoWithLanguages.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, Long.class, "userId", false, "USER_ID");
        public final static Property LanguageId = new Property(2, Long.class, "languageId", false, "LANGUAGE_ID");
    }

    public JoinUserInfoWithLanguagesDao(DaoConfig config) {
        super(config);
    }
    
    public JoinUserInfoWithLanguagesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true, the table and the index statements both carry IF NOT EXISTS,
        // so an existing schema is left as is without an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id as INTEGER PRIMARY KEY is SQLite's row id, filled in when no id is bound. The unique
        // index refuses a second row with the same USER_ID and LANGUAGE_ID.
        db.execSQL("CREATE TABLE " + constraint + "\"JOIN_USER_INFO_WITH_LANGUAGES\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_ID\" INTEGER," + // 1: userId
                "\"LANGUAGE_ID\" INTEGER);"); // 2: languageId
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_JOIN_USER_INFO_WITH_LANGUAGES_USER_ID_LANGUAGE_ID ON \"JOIN_USER_INFO_WITH_LANGUAGES\"" +
                " (\"USER_ID\" ASC,\"LANGUAGE_ID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"JOIN_USER_INFO_WITH_LANGUAGES\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, JoinUserInfoWithLanguages entity) {
        // Null fields are left unbound, so bindings are cleared first to drop the previous
        // entity's values; anything cleared goes in as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(2, userId);
        }
 
        Long languageId = entity.getLanguageId();
        if (languageId != null) {
            stmt.bindLong(3, languageId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, JoinUserInfoWithLanguages entity) {
        // Same binding for the Android statement overload, with the same indexes as above.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(2, userId);
        }
 
        Long languageId = entity.getLanguageId();
        if (languageId != null) {
            stmt.bindLong(3, languageId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // isNull is checked first, so a NULL _id yields null instead of a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public JoinUserInfoWithLanguages readEntity(Cursor cursor, int offset) {
        JoinUserInfoWithLanguages entity = new JoinUserInfoWithLanguages( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // languageId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, JoinUserInfoWithLanguages entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setLanguageId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(JoinUserInfoWithLanguages entity, long rowId) {
        // rowId is the SQLite row id of the insert, which is _id itself because that column is
        // INTEGER PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(JoinUserInfoWithLanguages entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(JoinUserInfoWithLanguages entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
