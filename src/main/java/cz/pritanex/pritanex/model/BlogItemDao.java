/*
 * Maps BlogItem objects to and from rows of the BLOG_ITEM SQLite table through greenDAO's
 * AbstractDao, which calls the binding, reading and key hooks below during its insert, update and
 * load operations. One fixed column order is shared by four places: the Properties ordinals, the
 * CREATE TABLE list, the 1-based bind indexes and the 0-based cursor offsets. Changing a column in
 * one place means changing it in all four. The "deep" methods build and cache a SELECT that
 * left-joins four related tables, then read the extra column blocks one after another. They use
 * the DaoSession passed to the two-argument constructor.
 */
package cz.pritanex.pritanex.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.internal.SqlUtils;

/**
 * DAO for table "BLOG_ITEM".
*/
public class BlogItemDao extends AbstractDao<BlogItem, Long> {

    /**
     * Only a constant; the SQL strings below spell the table name out literally, so changing this
     * value alone does not rename the table they touch.
     */
    public static final String TABLENAME = "BLOG_ITEM";

    /**
     * Properties of entity BlogItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the ordinal, which equals the 0-based cursor offset in
         * readEntity and is one less than the bind index in bindValues. The true flag marks Id as
         * the primary key, stored in column "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, Long.class, "userId", false, "USER_ID");
        /**
         * Properties typed int.class are primitives in the entity, so their columns are NOT NULL
         * and they are always bound; Long and String properties may be null.
         */
        public final static Property CategoryId = new Property(2, int.class, "categoryId", false, "CATEGORY_ID");
        public final static Property CountryId = new Property(3, Long.class, "countryId", false, "COUNTRY_ID");
        public final static Property FishingTypeId = new Property(4, Long.class, "fishingTypeId", false, "FISHING_TYPE_ID");
        public final static Property FishTypeId = new Property(5, Long.class, "fishTypeId", false, "FISH_TYPE_ID");
        public final static Property FishSize = new Property(6, int.class, "fishSize", false, "FISH_SIZE");
        public final static Property FishWeight = new Property(7, int.class, "fishWeight", false, "FISH_WEIGHT");
        public final static Property Name = new Property(8, String.class, "name", false, "NAME");
        public final static Property SingleName = new Property(9, String.class, "singleName", false, "SINGLE_NAME");
        public final static Property Perex = new Property(10, String.class, "perex", false, "PEREX");
        public final static Property City = new Property(11, String.class, "city", false, "CITY");
        public final static Property City2 = new Property(12, String.class, "city2", false, "CITY2");
        public final static Property City3 = new Property(13, String.class, "city3", false, "CITY3");
        public final static Property State = new Property(14, int.class, "state", false, "STATE");
        public final static Property Approved = new Property(15, int.class, "approved", false, "APPROVED");
        public final static Property Datetime = new Property(16, String.class, "datetime", false, "DATETIME");
        public final static Property StatusLike = new Property(17, int.class, "statusLike", false, "STATUS_LIKE");
        public final static Property StatusDislike = new Property(18, int.class, "statusDislike", false, "STATUS_DISLIKE");
        public final static Property Favourite = new Property(19, int.class, "favourite", false, "FAVOURITE");
        public final static Property Likes = new Property(20, int.class, "likes", false, "LIKES");
        public final static Property Dislikes = new Property(21, int.class, "dislikes", false, "DISLIKES");
        public final static Property Comments = new Property(22, int.class, "comments", false, "COMMENTS");
        public final static Property Views = new Property(23, int.class, "views", false, "VIEWS");
        public final static Property LikesDay = new Property(24, int.class, "likesDay", false, "LIKES_DAY");
        public final static Property Unread = new Property(25, int.class, "unread", false, "UNREAD");
        public final static Property Adv = new Property(26, int.class, "adv", false, "ADV");
        /**
         * The _raw_ properties are plain TEXT columns; this DAO stores and returns them unchanged
         * without parsing them.
         */
        public final static Property _raw_texts = new Property(27, String.class, "_raw_texts", false, "_RAW_TEXTS");
        public final static Property _raw_types = new Property(28, String.class, "_raw_types", false, "_RAW_TYPES");
        public final static Property _raw_video_urls = new Property(29, String.class, "_raw_video_urls", false, "_RAW_VIDEO_URLS");
        public final static Property _raw_video_ids = new Property(30, String.class, "_raw_video_ids", false, "_RAW_VIDEO_IDS");
        public final static Property _raw_images = new Property(31, String.class, "_raw_images", false, "_RAW_IMAGES");
        public final static Property _raw_languages_ids = new Property(32, String.class, "_raw_languages_ids", false, "_RAW_LANGUAGES_IDS");
        /**
         * ORDER is an SQL keyword, so the column only works because the SQL here quotes it; any
         * hand-written query that uses it needs the quotes as well.
         */
        public final static Property Order = new Property(33, int.class, "order", false, "ORDER");
    }

    /**
     * Null when the one-argument constructor was used; attachEntity then hands null to entities,
     * and the deep-loading methods would throw on it.
     */
    private DaoSession daoSession;

    /**
     * Cached text of the joined SELECT, built on first use by getSelectDeep and then reused for
     * the life of this DAO.
     */
    private String selectDeep;

    /**
     * Leaves daoSession null, so only the non-deep operations can be used on an instance built
     * this way.
     */
    public BlogItemDao(DaoConfig config) {
        super(config);
    }
    
    public BlogItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this on a database that already has the table is a no-op
        // instead of an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Properties ordinals. "_id INTEGER PRIMARY KEY" makes
        // _id the SQLite rowid, so a row inserted with a NULL id gets a fresh rowid, which
        // updateKeyAfterInsert copies back into the entity.
        db.execSQL("CREATE TABLE " + constraint + "\"BLOG_ITEM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_ID\" INTEGER," + // 1: userId
                "\"CATEGORY_ID\" INTEGER NOT NULL ," + // 2: categoryId
                "\"COUNTRY_ID\" INTEGER," + // 3: countryId
                "\"FISHING_TYPE_ID\" INTEGER," + // 4: fishingTypeId
                "\"FISH_TYPE_ID\" INTEGER," + // 5: fishTypeId
                "\"FISH_SIZE\" INTEGER NOT NULL ," + // 6: fishSize
                "\"FISH_WEIGHT\" INTEGER NOT NULL ," + // 7: fishWeight
                "\"NAME\" TEXT," + // 8: name
                "\"SINGLE_NAME\" TEXT," + // 9: singleName
                "\"PEREX\" TEXT," + // 10: perex
                "\"CITY\" TEXT," + // 11: city
                "\"CITY2\" TEXT," + // 12: city2
                "\"CITY3\" TEXT," + // 13: city3
                "\"STATE\" INTEGER NOT NULL ," + // 14: state
                "\"APPROVED\" INTEGER NOT NULL ," + // 15: approved
                "\"DATETIME\" TEXT," + // 16: datetime
                "\"STATUS_LIKE\" INTEGER NOT NULL ," + // 17: statusLike
                "\"STATUS_DISLIKE\" INTEGER NOT NULL ," + // 18: statusDislike
                "\"FAVOURITE\" INTEGER NOT NULL ," + // 19: favourite
                "\"LIKES\" INTEGER NOT NULL ," + // 20: likes
                "\"DISLIKES\" INTEGER NOT NULL ," + // 21: dislikes
                "\"COMMENTS\" INTEGER NOT NULL ," + // 22: comments
                "\"VIEWS\" INTEGER NOT NULL ," + // 23: views
                "\"LIKES_DAY\" INTEGER NOT NULL ," + // 24: likesDay
                "\"UNREAD\" INTEGER NOT NULL ," + // 25: unread
                "\"ADV\" INTEGER NOT NULL ," + // 26: adv
                "\"_RAW_TEXTS\" TEXT," + // 27: _raw_texts
                "\"_RAW_TYPES\" TEXT," + // 28: _raw_types
                "\"_RAW_VIDEO_URLS\" TEXT," + // 29: _raw_video_urls
                "\"_RAW_VIDEO_IDS\" TEXT," + // 30: _raw_video_ids
                "\"_RAW_IMAGES\" TEXT," + // 31: _raw_images
                "\"_RAW_LANGUAGES_IDS\" TEXT," + // 32: _raw_languages_ids
                "\"ORDER\" INTEGER NOT NULL );"); // 33: order
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BLOG_ITEM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BlogItem entity) {
        // Statements are reused across entities and null fields are skipped rather than bound.
        // Without clearing, a parameter left unbound would keep the previous entity's value
        // instead of reading as NULL.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, so on insert SQLite picks the rowid.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(2, userId);
        }
        // Bind index is ordinal plus one: categoryId has ordinal 2 and binds at 3. Primitive
        // fields are bound without a null check.
        stmt.bindLong(3, entity.getCategoryId());
 
        Long countryId = entity.getCountryId();
        if (countryId != null) {
            stmt.bindLong(4, countryId);
        }
 
        Long fishingTypeId = entity.getFishingTypeId();
        if (fishingTypeId != null) {
            stmt.bindLong(5, fishingTypeId);
        }
 
        Long fishTypeId = entity.getFishTypeId();
        if (fishTypeId != null) {
            stmt.bindLong(6, fishTypeId);
        }
        stmt.bindLong(7, entity.getFishSize());
        stmt.bindLong(8, entity.getFishWeight());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(9, name);
        }
 
        String singleName = entity.getSingleName();
        if (singleName != null) {
            stmt.bindString(10, singleName);
        }
 
        String perex = entity.getPerex();
        if (perex != null) {
            stmt.bindString(11, perex);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(12, city);
        }
 
        String city2 = entity.getCity2();
        if (city2 != null) {
            stmt.bindString(13, city2);
        }
 
        String city3 = entity.getCity3();
        if (city3 != null) {
            stmt.bindString(14, city3);
        }
        stmt.bindLong(15, entity.getState());
        stmt.bindLong(16, entity.getApproved());
 
        String datetime = entity.getDatetime();
        if (datetime != null) {
            stmt.bindString(17, datetime);
        }
        stmt.bindLong(18, entity.getStatusLike());
        stmt.bindLong(19, entity.getStatusDislike());
        stmt.bindLong(20, entity.getFavourite());
        stmt.bindLong(21, entity.getLikes());
        stmt.bindLong(22, entity.getDislikes());
        stmt.bindLong(23, entity.getComments());
        stmt.bindLong(24, entity.getViews());
        stmt.bindLong(25, entity.getLikesDay());
        stmt.bindLong(26, entity.getUnread());
        stmt.bindLong(27, entity.getAdv());
 
        String _raw_texts = entity.get_raw_texts();
        if (_raw_texts != null) {
            stmt.bindString(28, _raw_texts);
        }
 
        String _raw_types = entity.get_raw_types();
        if (_raw_types != null) {
            stmt.bindString(29, _raw_types);
        }
 
        String _raw_video_urls = entity.get_raw_video_urls();
        if (_raw_video_urls != null) {
            stmt.bindString(30, _raw_video_urls);
        }
 
        String _raw_video_ids = entity.get_raw_video_ids();
        if (_raw_video_ids != null) {
            stmt.bindString(31, _raw_video_ids);
        }
 
        String _raw_images = entity.get_raw_images();
        if (_raw_images != null) {
            stmt.bindString(32, _raw_images);
        }
 
        String _raw_languages_ids = entity.get_raw_languages_ids();
        if (_raw_languages_ids != null) {
            stmt.bindString(33, _raw_languages_ids);
        }
        // order has ordinal 33, so it is the 34th and last parameter.
        stmt.bindLong(34, entity.getOrder());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BlogItem entity) {
        // Same binding as the DatabaseStatement overload, for Android's SQLiteStatement; the two
        // bodies must be kept identical.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(2, userId);
        }
        stmt.bindLong(3, entity.getCategoryId());
 
        Long countryId = entity.getCountryId();
        if (countryId != null) {
            stmt.bindLong(4, countryId);
        }
 
        Long fishingTypeId = entity.getFishingTypeId();
        if (fishingTypeId != null) {
            stmt.bindLong(5, fishingTypeId);
        }
 
        Long fishTypeId = entity.getFishTypeId();
        if (fishTypeId != null) {
            stmt.bindLong(6, fishTypeId);
        }
        stmt.bindLong(7, entity.getFishSize());
        stmt.bindLong(8, entity.getFishWeight());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(9, name);
        }
 
        String singleName = entity.getSingleName();
        if (singleName != null) {
            stmt.bindString(10, singleName);
        }
 
        String perex = entity.getPerex();
        if (perex != null) {
            stmt.bindString(11, perex);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(12, city);
        }
 
        String city2 = entity.getCity2();
        if (city2 != null) {
            stmt.bindString(13, city2);
        }
 
        String city3 = entity.getCity3();
        if (city3 != null) {
            stmt.bindString(14, city3);
        }
        stmt.bindLong(15, entity.getState());
        stmt.bindLong(16, entity.getApproved());
 
        String datetime = entity.getDatetime();
        if (datetime != null) {
            stmt.bindString(17, datetime);
        }
        stmt.bindLong(18, entity.getStatusLike());
        stmt.bindLong(19, entity.getStatusDislike());
        stmt.bindLong(20, entity.getFavourite());
        stmt.bindLong(21, entity.getLikes());
        stmt.bindLong(22, entity.getDislikes());
        stmt.bindLong(23, entity.getComments());
        stmt.bindLong(24, entity.getViews());
        stmt.bindLong(25, entity.getLikesDay());
        stmt.bindLong(26, entity.getUnread());
        stmt.bindLong(27, entity.getAdv());
 
        String _raw_texts = entity.get_raw_texts();
        if (_raw_texts != null) {
            stmt.bindString(28, _raw_texts);
        }
 
        String _raw_types = entity.get_raw_types();
        if (_raw_types != null) {
            stmt.bindString(29, _raw_types);
        }
 
        String _raw_video_urls = entity.get_raw_video_urls();
        if (_raw_video_urls != null) {
            stmt.bindString(30, _raw_video_urls);
        }
 
        String _raw_video_ids = entity.get_raw_video_ids();
        if (_raw_video_ids != null) {
            stmt.bindString(31, _raw_video_ids);
        }
 
        String _raw_images = entity.get_raw_images();
        if (_raw_images != null) {
            stmt.bindString(32, _raw_images);
        }
 
        String _raw_languages_ids = entity.get_raw_languages_ids();
        if (_raw_languages_ids != null) {
            stmt.bindString(33, _raw_languages_ids);
        }
        stmt.bindLong(34, entity.getOrder());
    }

    @Override
    protected final void attachEntity(BlogItem entity) {
        // The base class registers the entity first; the entity is then given this DAO's session,
        // which is null if the one-argument constructor was used.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the _id column at the row's offset; a NULL _id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public BlogItem readEntity(Cursor cursor, int offset) {
        // Arguments must follow the BlogItem constructor's parameter order. Nullable columns are
        // checked with isNull first so they come back as null rather than a default. NOT NULL
        // columns are read directly with getInt.
        BlogItem entity = new BlogItem( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // userId
            cursor.getInt(offset + 2), // categoryId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // countryId
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // fishingTypeId
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // fishTypeId
            cursor.getInt(offset + 6), // fishSize
            cursor.getInt(offset + 7), // fishWeight
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // name
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // singleName
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // perex
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // city
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // city2
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // city3
            cursor.getInt(offset + 14), // state
            cursor.getInt(offset + 15), // approved
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // datetime
            cursor.getInt(offset + 17), // statusLike
            cursor.getInt(offset + 18), // statusDislike
            cursor.getInt(offset + 19), // favourite
            cursor.getInt(offset + 20), // likes
            cursor.getInt(offset + 21), // dislikes
            cursor.getInt(offset + 22), // comments
            cursor.getInt(offset + 23), // views
            cursor.getInt(offset + 24), // likesDay
            cursor.getInt(offset + 25), // unread
            cursor.getInt(offset + 26), // adv
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // _raw_texts
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // _raw_types
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // _raw_video_urls
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // _raw_video_ids
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // _raw_images
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // _raw_languages_ids
            cursor.getInt(offset + 33) // order
        );
        // A new instance on every call; readEntity with an existing entity below fills one in
        // place instead.
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, BlogItem entity, int offset) {
        // Overwrites every field of an existing instance from the same offsets as the constructing
        // overload; used to refresh an entity rather than allocate a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setCategoryId(cursor.getInt(offset + 2));
        entity.setCountryId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setFishingTypeId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setFishTypeId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setFishSize(cursor.getInt(offset + 6));
        entity.setFishWeight(cursor.getInt(offset + 7));
        entity.setName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSingleName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPerex(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCity(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setCity2(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setCity3(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setState(cursor.getInt(offset + 14));
        entity.setApproved(cursor.getInt(offset + 15));
        entity.setDatetime(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setStatusLike(cursor.getInt(offset + 17));
        entity.setStatusDislike(cursor.getInt(offset + 18));
        entity.setFavourite(cursor.getInt(offset + 19));
        entity.setLikes(cursor.getInt(offset + 20));
        entity.setDislikes(cursor.getInt(offset + 21));
        entity.setComments(cursor.getInt(offset + 22));
        entity.setViews(cursor.getInt(offset + 23));
        entity.setLikesDay(cursor.getInt(offset + 24));
        entity.setUnread(cursor.getInt(offset + 25));
        entity.setAdv(cursor.getInt(offset + 26));
        entity.set_raw_texts(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.set_raw_types(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.set_raw_video_urls(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.set_raw_video_ids(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.set_raw_images(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.set_raw_languages_ids(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setOrder(cursor.getInt(offset + 33));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(BlogItem entity, long rowId) {
        // SQLite's rowid is the _id value here, so inserting an item with a null id that is
        // assigned rowid 57 sets its id to 57 and returns 57.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(BlogItem entity) {
        // A null entity gives a null key here, while hasKey below dereferences its argument
        // without a check.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BlogItem entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao run updates for BlogItem rows.
        return true;
    }
    
    protected String getSelectDeep() {
        // The string depends only on the column lists of this DAO and the four related DAOs, so it
        // is built once and cached in selectDeep.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Column blocks come in the order T, T0, T1, T2, T3. loadCurrentDeep reads them at
            // offsets in that same order, so reordering or adding a join needs the same change
            // there.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getUserInfoDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getCountryDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T2", daoSession.getFishingDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T3", daoSession.getFishDao().getAllColumns());
            // LEFT JOIN keeps blog items whose foreign keys are null or point at no row; the
            // joined columns for such a row come back NULL.
            builder.append(" FROM BLOG_ITEM T");
            builder.append(" LEFT JOIN USER_INFO T0 ON T.\"USER_ID\"=T0.\"_id\"");
            builder.append(" LEFT JOIN COUNTRY T1 ON T.\"COUNTRY_ID\"=T1.\"_id\"");
            builder.append(" LEFT JOIN FISHING T2 ON T.\"FISHING_TYPE_ID\"=T2.\"_id\"");
            builder.append(" LEFT JOIN FISH T3 ON T.\"FISH_TYPE_ID\"=T3.\"_id\"");
            // Trailing space lets callers append "WHERE ..." directly, as loadDeep and queryDeep
            // do.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected BlogItem loadCurrentDeep(Cursor cursor, boolean lock) {
        // The BlogItem block starts at column 0 and spans getAllColumns().length columns (34), so
        // the UserInfo block starts at 34. If UserInfo had n columns, Country would start at 34 +
        // n, and so on.
        BlogItem entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        // Each related object is read from its own column block with that entity's DAO and
        // attached to the blog item.
        UserInfo userInfo = loadCurrentOther(daoSession.getUserInfoDao(), cursor, offset);
        entity.setUserInfo(userInfo);
        offset += daoSession.getUserInfoDao().getAllColumns().length;

        Country country = loadCurrentOther(daoSession.getCountryDao(), cursor, offset);
        entity.setCountry(country);
        offset += daoSession.getCountryDao().getAllColumns().length;

        Fishing fishing = loadCurrentOther(daoSession.getFishingDao(), cursor, offset);
        entity.setFishing(fishing);
        offset += daoSession.getFishingDao().getAllColumns().length;

        Fish fish = loadCurrentOther(daoSession.getFishDao(), cursor, offset);
        // The Fish block is last, so the offset is not advanced further.
        entity.setFish(fish);

        return entity;    
    }

    public BlogItem loadDeep(Long key) {
        // The WHERE clause below binds one key value, so the table must have exactly one
        // primary-key column.
        assertSinglePk();
        // A null key returns null without running a query.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends an equality with a ? placeholder on T's primary key (_id), filled by keyArray.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // rawQuery takes only string arguments, so the Long key is passed as its decimal text;
        // SQLite compares it against the integer _id.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No matching row returns null. More than one row is treated as an error and reported
            // with the row count.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true here because this single-row path has not locked the identity scope
            // itself, unlike loadAllDeepFromCursor.
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including the null return and the exception.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new BlogItem objects. */
    public List<BlogItem> loadAllDeepFromCursor(Cursor cursor) {
        // The row count is used both to size the list and to reserve identity-scope room before
        // loading.
        int count = cursor.getCount();
        List<BlogItem> list = new ArrayList<BlogItem>(count);
        
        // An empty cursor skips the loop and the locking and returns an empty list.
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole loop. That is why each row is loaded
            // with lock false; the finally block below releases it even if a row fails.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * Unlike loadAllDeepFromCursor, this takes ownership of the cursor and closes it after
     * reading, whether reading succeeds or throws.
     */
    protected List<BlogItem> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<BlogItem> queryDeep(String where, String... selectionArg) {
        // The where text is appended straight after the joined SELECT, so it must start with its
        // own keyword, such as WHERE or ORDER BY. It must refer to columns through the aliases T,
        // T0, T1, T2 and T3, and each ? in it takes one selectionArg in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
