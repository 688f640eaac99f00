/*
 * Moves JoinBlogItemWithLanguages objects in and out of the JOIN_BLOG_ITEM_WITH_LANGUAGES table
 * for greenDAO. Writes go through bindValues, and then updateKeyAfterInsert copies the new row id
 * back into the entity. Reads build or refill an entity from a cursor row, starting at a given
 * offset. One column order runs through all of it: Properties ordinals 0 to 2, cursor offsets 0 to
 * 2 and statement indexes 1 to 3 name the same columns, so a change to one must be made to all.
 * LanguageDao joins this table on LANGUAGE_ID and filters by BLOG_ID to list a post's languages.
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
 * DAO for table "JOIN_BLOG_ITEM_WITH_LANGUAGES".
*/
public class JoinBlogItemWithLanguagesDao extends AbstractDao<JoinBlogItemWithLanguages, Long> {

    public static final String TABLENAME = "JOIN_BLOG_ITEM_WITH_LANGUAGES";

    /**
     * Properties of entity JoinBlogItemWithLanguages.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property BlogId = new Property(1, Long.class, "blogId", false, "BLOG_ID");
        public final static Property LanguageId = new Property(2, Long.class, "languageId", false, "LANGUAGE_ID");
    }

    public JoinBlogItemWithLanguagesDao(DaoConfig config) {
        super(config);
    }
    
    public JoinBlogItemWithLanguagesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, both the table and the index get IF NOT EXISTS, so running this
        // on a database that already has them does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id as INTEGER PRIMARY KEY is SQLite's row id, so a row inserted with no id gets one
        // assigned. The unique index then rejects a second row with the same BLOG_ID and
        // LANGUAGE_ID pair.
        db.execSQL("CREATE TABLE " + constraint + "\"JOIN_BLOG_ITEM_WITH_LANGUAGES\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"BLOG_ID\" INTEGER," + // 1: blogId
                "\"LANGUAGE_ID\" INTEGER);"); // 2: languageId
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_JOIN_BLOG_ITEM_WITH_LANGUAGES_BLOG_ID_LANGUAGE_ID ON \"JOIN_BLOG_ITEM_WITH_LANGUAGES\"" +
                " (\"BLOG_ID\" ASC,\"LANGUAGE_ID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"JOIN_BLOG_ITEM_WITH_LANGUAGES\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, JoinBlogItemWithLanguages entity) {
        // Null fields are skipped rather than bound, so clearing first keeps a reused statement
        // from carrying the previous entity's value. A cleared slot is written as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long blogId = entity.getBlogId();
        if (blogId != null) {
            stmt.bindLong(2, blogId);
        }
 
        Long languageId = entity.getLanguageId();
        if (languageId != null) {
            stmt.bindLong(3, languageId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, JoinBlogItemWithLanguages entity) {
        // Same binding for the plain Android statement type; both overloads must keep the same
        // indexes.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long blogId = entity.getBlogId();
        if (blogId != null) {
            stmt.bindLong(2, blogId);
        }
 
        Long languageId = entity.getLanguageId();
        if (languageId != null) {
            stmt.bindLong(3, languageId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // isNull is checked first so that a NULL _id comes back as null rather than as a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public JoinBlogItemWithLanguages readEntity(Cursor cursor, int offset) {
        JoinBlogItemWithLanguages entity = new JoinBlogItemWithLanguages( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // blogId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // languageId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, JoinBlogItemWithLanguages entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBlogId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setLanguageId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(JoinBlogItemWithLanguages entity, long rowId) {
        // rowId is the row id SQLite returned for the insert, which is the _id value because that
        // column is INTEGER PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(JoinBlogItemWithLanguages entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(JoinBlogItemWithLanguages entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
