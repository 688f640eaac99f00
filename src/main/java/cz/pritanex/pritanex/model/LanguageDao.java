/*
 * Maps Language to the LANGUAGE table and answers three language lists: a blog post's, a GPS
 * item's and a user's. Each list query joins LANGUAGE to one link table on the link's LANGUAGE_ID,
 * filters by the owner id and sorts by ORDER ascending. Each of the three queries is built once
 * per DAO on first use, kept in a field, and then copied per thread with only the owner id swapped
 * in. Binding and reading follow the Properties column order: ordinals 0 to 4, cursor offsets 0 to
 * 4 and statement indexes 1 to 5.
 */
package cz.pritanex.pritanex.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "LANGUAGE".
*/
public class LanguageDao extends AbstractDao<Language, Long> {

    public static final String TABLENAME = "LANGUAGE";

    /**
     * Properties of entity Language.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Iso = new Property(2, String.class, "iso", false, "ISO");
        public final static Property Code = new Property(3, String.class, "code", false, "CODE");
        /**
         * A primitive int property, so the column is created NOT NULL and the value is always
         * bound and read, with 0 for an unset order.
         */
        public final static Property Order = new Property(4, int.class, "order", false, "ORDER");
    }

    /**
     * Each cached query starts null and is built under this DAO's lock by its matching _query
     * method. It is then reused for every later call.
     */
    private Query<Language> blogItem_LanguagesQuery;
    private Query<Language> gpsItem_LanguagesQuery;
    private Query<Language> userInfo_LanguagesQuery;

    public LanguageDao(DaoConfig config) {
        super(config);
    }
    
    public LanguageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ORDER is quoted here and in the sort clauses because it is an SQL keyword; unquoted, the
        // statement would not parse.
        db.execSQL("CREATE TABLE " + constraint + "\"LANGUAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"ISO\" TEXT," + // 2: iso
                "\"CODE\" TEXT," + // 3: code
                "\"ORDER\" INTEGER NOT NULL );"); // 4: order
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LANGUAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Language entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String iso = entity.getIso();
        if (iso != null) {
            stmt.bindString(3, iso);
        }
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(4, code);
        }
        // No null check: order is a primitive and its column rejects NULL, so it is bound on every
        // write.
        stmt.bindLong(5, entity.getOrder());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Language entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String iso = entity.getIso();
        if (iso != null) {
            stmt.bindString(3, iso);
        }
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(4, code);
        }
        stmt.bindLong(5, entity.getOrder());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Language readEntity(Cursor cursor, int offset) {
        // order is read with no isNull check since its column is NOT NULL; the other columns turn
        // NULL into null.
        Language entity = new Language( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // iso
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // code
            cursor.getInt(offset + 4) // order
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Language entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIso(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCode(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setOrder(cursor.getInt(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Language entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Language entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Language entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "languages" to-many relationship of BlogItem. */
    public List<Language> _queryBlogItem_Languages(Long blogId) {
        // The lock ensures the cached query is built only once, even when several threads ask at
        // the same time. Running the query happens outside the lock.
        synchronized (this) {
            if (blogItem_LanguagesQuery == null) {
                QueryBuilder<Language> queryBuilder = queryBuilder();
                // Joins this table's primary key against the link's LANGUAGE_ID and keeps link
                // rows with the given BLOG_ID.
                queryBuilder.join(JoinBlogItemWithLanguages.class, JoinBlogItemWithLanguagesDao.Properties.LanguageId)
                    .where(JoinBlogItemWithLanguagesDao.Properties.BlogId.eq(blogId));
                // T is the alias greenDAO gives the LANGUAGE table in the built SQL, so this sorts
                // languages by their order, lowest first.
                queryBuilder.orderRaw("T.\"ORDER\" ASC");
                blogItem_LanguagesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread hands back a copy for this thread, so setting its parameter cannot
        // change the id another thread is querying with.
        Query<Language> query = blogItem_LanguagesQuery.forCurrentThread();
        // The id given to eq above is fixed into the query only on the first call, so parameter 0
        // must be set each time. For example, after a first call with blog 5, a call with blog 8
        // still lists blog 8's languages.
        query.setParameter(0, blogId);
        // A post with no link rows yields an empty list.
        return query.list();
    }

    /** Internal query to resolve the "languages" to-many relationship of GpsItem. */
    public List<Language> _queryGpsItem_Languages(Long gpsId) {
        synchronized (this) {
            if (gpsItem_LanguagesQuery == null) {
                QueryBuilder<Language> queryBuilder = queryBuilder();
                // Same join pattern as the blog query, using the JOIN_GPS_ITEM_WITH_LANGUAGES link
                // table filtered by GPS_ID.
                queryBuilder.join(JoinGpsItemWithLanguages.class, JoinGpsItemWithLanguagesDao.Properties.LanguageId)
                    .where(JoinGpsItemWithLanguagesDao.Properties.GpsId.eq(gpsId));
                queryBuilder.orderRaw("T.\"ORDER\" ASC");
                gpsItem_LanguagesQuery = queryBuilder.build();
            }
        }
        Query<Language> query = gpsItem_LanguagesQuery.forCurrentThread();
        // Overwrites the id fixed in at the first build, so each call gets its own item's
        // languages.
        query.setParameter(0, gpsId);
        return query.list();
    }

    /** Internal query to resolve the "languages" to-many relationship of UserInfo. */
    public List<Language> _queryUserInfo_Languages(Long userId) {
        synchronized (this) {
            if (userInfo_LanguagesQuery == null) {
                QueryBuilder<Language> queryBuilder = queryBuilder();
                // The link table here is JOIN_USER_INFO_WITH_LANGUAGES, filtered by USER_ID and
                // again sorted by ORDER ascending.
                queryBuilder.join(JoinUserInfoWithLanguages.class, JoinUserInfoWithLanguagesDao.Properties.LanguageId)
                    .where(JoinUserInfoWithLanguagesDao.Properties.UserId.eq(userId));
                queryBuilder.orderRaw("T.\"ORDER\" ASC");
                userInfo_LanguagesQuery = queryBuilder.build();
            }
        }
        Query<Language> query = userInfo_LanguagesQuery.forCurrentThread();
        // Sets this call's user id; without it, every call would reuse the id from the first one.
        query.setParameter(0, userId);
        return query.list();
    }

}
