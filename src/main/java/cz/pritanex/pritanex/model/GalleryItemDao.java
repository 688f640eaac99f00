/*
 * Maps GalleryItem objects to rows of the GALLERY_ITEM SQLite table and back, filling in the hooks
 * that greenDAO's AbstractDao calls during inserts, updates and loads. Column positions are fixed:
 * property ordinal n is read from cursor column offset+n and bound to statement parameter n+1.
 * Properties, createTable, both bindValues overloads and both readEntity methods must therefore
 * list the columns in the same order. Deep loading builds one cached SELECT that left-joins seven
 * related rows, and loadCurrentDeep walks each result row by advancing an offset through the
 * joined DAOs' column counts in join order. The deep methods fetch those DAOs from the shared
 * DaoSession, so they need an instance built with the session constructor.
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
 * DAO for table "GALLERY_ITEM".
*/
public class GalleryItemDao extends AbstractDao<GalleryItem, Long> {

    /**
     * Table name used by the greenDAO configuration; createTable, dropTable and the deep SELECT
     * spell the same name out literally, so a rename must touch all of them.
     */
    public static final String TABLENAME = "GALLERY_ITEM";

    /**
     * Properties of entity GalleryItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property takes, in order, the ordinal, the Java type, the entity property name, a
         * primary-key flag and the column name. The ordinal is the cursor column relative to the
         * read offset, and the ordinal plus one is the bind parameter. Only Id is flagged as
         * primary key, and it maps to the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property UserId = new Property(2, Long.class, "userId", false, "USER_ID");
        public final static Property FishingTypeId = new Property(3, Long.class, "fishingTypeId", false, "FISHING_TYPE_ID");
        public final static Property FishTypeId = new Property(4, Long.class, "fishTypeId", false, "FISH_TYPE_ID");
        /**
         * Primitive-typed properties such as this int have no null state, and createTable declares
         * their columns NOT NULL. The bind and read code treats them unconditionally, with no null
         * checks.
         */
        public final static Property FishSize = new Property(5, int.class, "fishSize", false, "FISH_SIZE");
        public final static Property FishWeight = new Property(6, int.class, "fishWeight", false, "FISH_WEIGHT");
        public final static Property CountryId = new Property(7, Long.class, "countryId", false, "COUNTRY_ID");
        public final static Property City = new Property(8, String.class, "city", false, "CITY");
        public final static Property City2 = new Property(9, String.class, "city2", false, "CITY2");
        public final static Property City3 = new Property(10, String.class, "city3", false, "CITY3");
        public final static Property VideoUrl = new Property(11, String.class, "videoUrl", false, "VIDEO_URL");
        public final static Property VideoId = new Property(12, String.class, "videoId", false, "VIDEO_ID");
        public final static Property Image = new Property(13, String.class, "image", false, "IMAGE");
        public final static Property ImageThumb = new Property(14, String.class, "imageThumb", false, "IMAGE_THUMB");
        public final static Property Width = new Property(15, int.class, "width", false, "WIDTH");
        public final static Property Height = new Property(16, int.class, "height", false, "HEIGHT");
        public final static Property Type = new Property(17, int.class, "type", false, "TYPE");
        public final static Property DateTime = new Property(18, String.class, "dateTime", false, "DATE_TIME");
        public final static Property Likes = new Property(19, int.class, "likes", false, "LIKES");
        public final static Property Dislikes = new Property(20, int.class, "dislikes", false, "DISLIKES");
        public final static Property Comments = new Property(21, int.class, "comments", false, "COMMENTS");
        public final static Property Views = new Property(22, int.class, "views", false, "VIEWS");
        public final static Property LikesDay = new Property(23, int.class, "likesDay", false, "LIKES_DAY");
        public final static Property Reaction1 = new Property(24, int.class, "reaction1", false, "REACTION1");
        public final static Property Reaction2 = new Property(25, int.class, "reaction2", false, "REACTION2");
        public final static Property Reaction3 = new Property(26, int.class, "reaction3", false, "REACTION3");
        public final static Property Reaction4 = new Property(27, int.class, "reaction4", false, "REACTION4");
        public final static Property Reaction5 = new Property(28, int.class, "reaction5", false, "REACTION5");
        public final static Property Reaction6 = new Property(29, int.class, "reaction6", false, "REACTION6");
        /**
         * State, Approved, Unread and the four Status* properties are plain ints at this layer;
         * nothing in this DAO restricts their range.
         */
        public final static Property State = new Property(30, int.class, "state", false, "STATE");
        public final static Property Approved = new Property(31, int.class, "approved", false, "APPROVED");
        public final static Property Unread = new Property(32, int.class, "unread", false, "UNREAD");
        public final static Property StatusReaction = new Property(33, int.class, "statusReaction", false, "STATUS_REACTION");
        public final static Property StatusLike = new Property(34, int.class, "statusLike", false, "STATUS_LIKE");
        public final static Property StatusDislike = new Property(35, int.class, "statusDislike", false, "STATUS_DISLIKE");
        public final static Property StatusFav = new Property(36, int.class, "statusFav", false, "STATUS_FAV");
        /**
         * The column is named ORDER, an SQL keyword, so every SQL string that refers to it has to
         * quote it, as createTable and the QueryBuilder column references do.
         */
        public final static Property Order = new Property(37, int.class, "order", false, "ORDER");
        public final static Property CategoryId = new Property(38, int.class, "categoryId", false, "CATEGORY_ID");
        /**
         * The only boolean property. It is stored in an INTEGER column as 1 or 0, and any nonzero
         * value is read back as true.
         */
        public final static Property Recommended = new Property(39, boolean.class, "recommended", false, "RECOMMENDED");
        public final static Property TagUser1Id = new Property(40, Long.class, "tagUser1Id", false, "TAG_USER1_ID");
        public final static Property TagUser2Id = new Property(41, Long.class, "tagUser2Id", false, "TAG_USER2_ID");
        public final static Property TagUser3Id = new Property(42, Long.class, "tagUser3Id", false, "TAG_USER3_ID");
        public final static Property TagCategory = new Property(43, String.class, "tagCategory", false, "TAG_CATEGORY");
        public final static Property TagCity = new Property(44, String.class, "tagCity", false, "TAG_CITY");
        public final static Property TagId = new Property(45, Long.class, "tagId", false, "TAG_ID");
        public final static Property TagCountryId = new Property(46, Long.class, "tagCountryId", false, "TAG_COUNTRY_ID");
        public final static Property TagCountryCode = new Property(47, String.class, "tagCountryCode", false, "TAG_COUNTRY_CODE");
        public final static Property TagName = new Property(48, String.class, "tagName", false, "TAG_NAME");
        public final static Property TagPhoto = new Property(49, String.class, "tagPhoto", false, "TAG_PHOTO");
        /**
         * The name is used exactly as it stands, and so are its getter and setter. The value is
         * stored and returned as an opaque TEXT column; this DAO never parses it.
         */
        public final static Property _raw_languages_ids = new Property(50, String.class, "_raw_languages_ids", false, "_RAW_LANGUAGES_IDS");
        public final static Property Gear1 = new Property(51, String.class, "gear1", false, "GEAR1");
        public final static Property Gear2 = new Property(52, String.class, "gear2", false, "GEAR2");
        public final static Property Gear3 = new Property(53, String.class, "gear3", false, "GEAR3");
    }

    /**
     * Stays null when the single-argument constructor is used. attachEntity passes it on to
     * entities, and every deep-loading method dereferences it to reach the related DAOs.
     */
    private DaoSession daoSession;

    /**
     * Holds the deep SELECT text once it is built. The text depends only on column lists, so it is
     * built once per DAO instance and then reused.
     */
    private String selectDeep;

    /**
     * Builds a DAO without a session. daoSession remains null, so getSelectDeep, loadCurrentDeep
     * and the deep queries built on them cannot be used from this instance.
     */
    public GalleryItemDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session is stored twice: the base class keeps it for its own use, and this class keeps a
     * copy for attaching entities and for reaching the other DAOs during deep loads.
     */
    public GalleryItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on a
        // database that already has the table is a no-op instead of an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns are declared in ordinal order 0 to 53, matching Properties. Nullable Java types
        // (Long, String) get plain INTEGER or TEXT columns, while primitives get NOT NULL. "_id"
        // is INTEGER PRIMARY KEY, so SQLite makes it an alias of the rowid and assigns one when an
        // insert leaves it NULL. Every name is double-quoted, which is what lets the keyword ORDER
        // serve as a column name.
        db.execSQL("CREATE TABLE " + constraint + "\"GALLERY_ITEM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"USER_ID\" INTEGER," + // 2: userId
                "\"FISHING_TYPE_ID\" INTEGER," + // 3: fishingTypeId
                "\"FISH_TYPE_ID\" INTEGER," + // 4: fishTypeId
                "\"FISH_SIZE\" INTEGER NOT NULL ," + // 5: fishSize
                "\"FISH_WEIGHT\" INTEGER NOT NULL ," + // 6: fishWeight
                "\"COUNTRY_ID\" INTEGER," + // 7: countryId
                "\"CITY\" TEXT," + // 8: city
                "\"CITY2\" TEXT," + // 9: city2
                "\"CITY3\" TEXT," + // 10: city3
                "\"VIDEO_URL\" TEXT," + // 11: videoUrl
                "\"VIDEO_ID\" TEXT," + // 12: videoId
                "\"IMAGE\" TEXT," + // 13: image
                "\"IMAGE_THUMB\" TEXT," + // 14: imageThumb
                "\"WIDTH\" INTEGER NOT NULL ," + // 15: width
                "\"HEIGHT\" INTEGER NOT NULL ," + // 16: height
                "\"TYPE\" INTEGER NOT NULL ," + // 17: type
                "\"DATE_TIME\" TEXT," + // 18: dateTime
                "\"LIKES\" INTEGER NOT NULL ," + // 19: likes
                "\"DISLIKES\" INTEGER NOT NULL ," + // 20: dislikes
                "\"COMMENTS\" INTEGER NOT NULL ," + // 21: comments
                "\"VIEWS\" INTEGER NOT NULL ," + // 22: views
                "\"LIKES_DAY\" INTEGER NOT NULL ," + // 23: likesDay
                "\"REACTION1\" INTEGER NOT NULL ," + // 24: reaction1
                "\"REACTION2\" INTEGER NOT NULL ," + // 25: reaction2
                "\"REACTION3\" INTEGER NOT NULL ," + // 26: reaction3
                "\"REACTION4\" INTEGER NOT NULL ," + // 27: reaction4
                "\"REACTION5\" INTEGER NOT NULL ," + // 28: reaction5
                "\"REACTION6\" INTEGER NOT NULL ," + // 29: reaction6
                "\"STATE\" INTEGER NOT NULL ," + // 30: state
                "\"APPROVED\" INTEGER NOT NULL ," + // 31: approved
                "\"UNREAD\" INTEGER NOT NULL ," + // 32: unread
                "\"STATUS_REACTION\" INTEGER NOT NULL ," + // 33: statusReaction
                "\"STATUS_LIKE\" INTEGER NOT NULL ," + // 34: statusLike
                "\"STATUS_DISLIKE\" INTEGER NOT NULL ," + // 35: statusDislike
                "\"STATUS_FAV\" INTEGER NOT NULL ," + // 36: statusFav
                "\"ORDER\" INTEGER NOT NULL ," + // 37: order
                "\"CATEGORY_ID\" INTEGER NOT NULL ," + // 38: categoryId
                "\"RECOMMENDED\" INTEGER NOT NULL ," + // 39: recommended
                "\"TAG_USER1_ID\" INTEGER," + // 40: tagUser1Id
                "\"TAG_USER2_ID\" INTEGER," + // 41: tagUser2Id
                "\"TAG_USER3_ID\" INTEGER," + // 42: tagUser3Id
                "\"TAG_CATEGORY\" TEXT," + // 43: tagCategory
                "\"TAG_CITY\" TEXT," + // 44: tagCity
                "\"TAG_ID\" INTEGER," + // 45: tagId
                "\"TAG_COUNTRY_ID\" INTEGER," + // 46: tagCountryId
                "\"TAG_COUNTRY_CODE\" TEXT," + // 47: tagCountryCode
                "\"TAG_NAME\" TEXT," + // 48: tagName
                "\"TAG_PHOTO\" TEXT," + // 49: tagPhoto
                "\"_RAW_LANGUAGES_IDS\" TEXT," + // 50: _raw_languages_ids
                "\"GEAR1\" TEXT," + // 51: gear1
                "\"GEAR2\" TEXT," + // 52: gear2
                "\"GEAR3\" TEXT);"); // 53: gear3
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists the statement becomes DROP TABLE IF EXISTS, so dropping a table that is
        // not there does not throw. All rows are lost either way.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GALLERY_ITEM\"";
        db.execSQL(sql);
    }

    /**
     * Fills a prepared insert or update statement from the entity through greenDAO's Database
     * abstraction. Parameter indexes are 1-based and equal the property ordinal plus one, so id
     * goes to 1 and gear3 (ordinal 53) goes to 54.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, GalleryItem entity) {
        // The statement object is reused across rows. Clearing first matters because nullable
        // fields are skipped rather than bound: without the clear, a null name would silently
        // reuse the previous row's name instead of becoming NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id is left unbound and so goes in as NULL, which lets SQLite choose the rowid on
        // insert; updateKeyAfterInsert then copies that rowid back into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        // Null strings, like null Longs, are skipped and stored as NULL; empty strings are bound
        // as-is and stay distinct from NULL.
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(3, userId);
        }
 
        Long fishingTypeId = entity.getFishingTypeId();
        if (fishingTypeId != null) {
            stmt.bindLong(4, fishingTypeId);
        }
 
        Long fishTypeId = entity.getFishTypeId();
        if (fishTypeId != null) {
            stmt.bindLong(5, fishTypeId);
        }
        // Primitive ints are always bound, widened to long, because their columns are NOT NULL and
        // the getters cannot return null.
        stmt.bindLong(6, entity.getFishSize());
        stmt.bindLong(7, entity.getFishWeight());
 
        Long countryId = entity.getCountryId();
        if (countryId != null) {
            stmt.bindLong(8, countryId);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(9, city);
        }
 
        String city2 = entity.getCity2();
        if (city2 != null) {
            stmt.bindString(10, city2);
        }
 
        String city3 = entity.getCity3();
        if (city3 != null) {
            stmt.bindString(11, city3);
        }
 
        String videoUrl = entity.getVideoUrl();
        if (videoUrl != null) {
            stmt.bindString(12, videoUrl);
        }
 
        String videoId = entity.getVideoId();
        if (videoId != null) {
            stmt.bindString(13, videoId);
        }
 
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(14, image);
        }
 
        String imageThumb = entity.getImageThumb();
        if (imageThumb != null) {
            stmt.bindString(15, imageThumb);
        }
        // Width, height and type follow the same pattern. Their parameters 16 to 18 correspond to
        // ordinals 15 to 17.
        stmt.bindLong(16, entity.getWidth());
        stmt.bindLong(17, entity.getHeight());
        stmt.bindLong(18, entity.getType());
 
        String dateTime = entity.getDateTime();
        if (dateTime != null) {
            stmt.bindString(19, dateTime);
        }
        // Parameters 20 to 39 bind the twenty int counters and flags from likes through
        // categoryId, in Properties order, with no gaps.
        stmt.bindLong(20, entity.getLikes());
        stmt.bindLong(21, entity.getDislikes());
        stmt.bindLong(22, entity.getComments());
        stmt.bindLong(23, entity.getViews());
        stmt.bindLong(24, entity.getLikesDay());
        stmt.bindLong(25, entity.getReaction1());
        stmt.bindLong(26, entity.getReaction2());
        stmt.bindLong(27, entity.getReaction3());
        stmt.bindLong(28, entity.getReaction4());
        stmt.bindLong(29, entity.getReaction5());
        stmt.bindLong(30, entity.getReaction6());
        stmt.bindLong(31, entity.getState());
        stmt.bindLong(32, entity.getApproved());
        stmt.bindLong(33, entity.getUnread());
        stmt.bindLong(34, entity.getStatusReaction());
        stmt.bindLong(35, entity.getStatusLike());
        stmt.bindLong(36, entity.getStatusDislike());
        stmt.bindLong(37, entity.getStatusFav());
        stmt.bindLong(38, entity.getOrder());
        stmt.bindLong(39, entity.getCategoryId());
        // Encodes the boolean as 1 for true and 0 for false. readEntity turns any nonzero value
        // back into true.
        stmt.bindLong(40, entity.getRecommended() ? 1L: 0L);
 
        // The three tagged-user ids are optional, and a null leaves the parameter NULL. The deep
        // query's LEFT JOINs then produce an all-null related row for that slot.
        Long tagUser1Id = entity.getTagUser1Id();
        if (tagUser1Id != null) {
            stmt.bindLong(41, tagUser1Id);
        }
 
        Long tagUser2Id = entity.getTagUser2Id();
        if (tagUser2Id != null) {
            stmt.bindLong(42, tagUser2Id);
        }
 
        Long tagUser3Id = entity.getTagUser3Id();
        if (tagUser3Id != null) {
            stmt.bindLong(43, tagUser3Id);
        }
 
        String tagCategory = entity.getTagCategory();
        if (tagCategory != null) {
            stmt.bindString(44, tagCategory);
        }
 
        String tagCity = entity.getTagCity();
        if (tagCity != null) {
            stmt.bindString(45, tagCity);
        }
 
        Long tagId = entity.getTagId();
        if (tagId != null) {
            stmt.bindLong(46, tagId);
        }
 
        Long tagCountryId = entity.getTagCountryId();
        if (tagCountryId != null) {
            stmt.bindLong(47, tagCountryId);
        }
 
        String tagCountryCode = entity.getTagCountryCode();
        if (tagCountryCode != null) {
            stmt.bindString(48, tagCountryCode);
        }
 
        String tagName = entity.getTagName();
        if (tagName != null) {
            stmt.bindString(49, tagName);
        }
 
        String tagPhoto = entity.getTagPhoto();
        if (tagPhoto != null) {
            stmt.bindString(50, tagPhoto);
        }
 
        // Bound verbatim as text at parameter 51, which matches ordinal 50.
        String _raw_languages_ids = entity.get_raw_languages_ids();
        if (_raw_languages_ids != null) {
            stmt.bindString(51, _raw_languages_ids);
        }
 
        String gear1 = entity.getGear1();
        if (gear1 != null) {
            stmt.bindString(52, gear1);
        }
 
        String gear2 = entity.getGear2();
        if (gear2 != null) {
            stmt.bindString(53, gear2);
        }
 
        // gear3 is the last property (ordinal 53), so 54 is the highest parameter index the
        // statement has to declare.
        String gear3 = entity.getGear3();
        if (gear3 != null) {
            stmt.bindString(54, gear3);
        }
    }

    /**
     * The same binding as the Database overload, written against Android's SQLiteStatement
     * directly. The two overloads must stay identical, or rows written through the two paths will
     * differ.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, GalleryItem entity) {
        // Cleared for the same reason as in the other overload: skipped null fields must not
        // inherit a previous row's values.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(3, userId);
        }
 
        Long fishingTypeId = entity.getFishingTypeId();
        if (fishingTypeId != null) {
            stmt.bindLong(4, fishingTypeId);
        }
 
        Long fishTypeId = entity.getFishTypeId();
        if (fishTypeId != null) {
            stmt.bindLong(5, fishTypeId);
        }
        // Fish size and weight are always bound because their columns are NOT NULL.
        stmt.bindLong(6, entity.getFishSize());
        stmt.bindLong(7, entity.getFishWeight());
 
        Long countryId = entity.getCountryId();
        if (countryId != null) {
            stmt.bindLong(8, countryId);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(9, city);
        }
 
        String city2 = entity.getCity2();
        if (city2 != null) {
            stmt.bindString(10, city2);
        }
 
        String city3 = entity.getCity3();
        if (city3 != null) {
            stmt.bindString(11, city3);
        }
 
        String videoUrl = entity.getVideoUrl();
        if (videoUrl != null) {
            stmt.bindString(12, videoUrl);
        }
 
        String videoId = entity.getVideoId();
        if (videoId != null) {
            stmt.bindString(13, videoId);
        }
 
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(14, image);
        }
 
        String imageThumb = entity.getImageThumb();
        if (imageThumb != null) {
            stmt.bindString(15, imageThumb);
        }
        stmt.bindLong(16, entity.getWidth());
        stmt.bindLong(17, entity.getHeight());
        stmt.bindLong(18, entity.getType());
 
        String dateTime = entity.getDateTime();
        if (dateTime != null) {
            stmt.bindString(19, dateTime);
        }
        stmt.bindLong(20, entity.getLikes());
        stmt.bindLong(21, entity.getDislikes());
        stmt.bindLong(22, entity.getComments());
        stmt.bindLong(23, entity.getViews());
        stmt.bindLong(24, entity.getLikesDay());
        stmt.bindLong(25, entity.getReaction1());
        stmt.bindLong(26, entity.getReaction2());
        stmt.bindLong(27, entity.getReaction3());
        stmt.bindLong(28, entity.getReaction4());
        stmt.bindLong(29, entity.getReaction5());
        stmt.bindLong(30, entity.getReaction6());
        stmt.bindLong(31, entity.getState());
        stmt.bindLong(32, entity.getApproved());
        stmt.bindLong(33, entity.getUnread());
        stmt.bindLong(34, entity.getStatusReaction());
        stmt.bindLong(35, entity.getStatusLike());
        stmt.bindLong(36, entity.getStatusDislike());
        stmt.bindLong(37, entity.getStatusFav());
        stmt.bindLong(38, entity.getOrder());
        stmt.bindLong(39, entity.getCategoryId());
        // Same 1/0 boolean encoding as the other overload, so readEntity decodes both paths alike.
        stmt.bindLong(40, entity.getRecommended() ? 1L: 0L);
 
        Long tagUser1Id = entity.getTagUser1Id();
        if (tagUser1Id != null) {
            stmt.bindLong(41, tagUser1Id);
        }
 
        Long tagUser2Id = entity.getTagUser2Id();
        if (tagUser2Id != null) {
            stmt.bindLong(42, tagUser2Id);
        }
 
        Long tagUser3Id = entity.getTagUser3Id();
        if (tagUser3Id != null) {
            stmt.bindLong(43, tagUser3Id);
        }
 
        String tagCategory = entity.getTagCategory();
        if (tagCategory != null) {
            stmt.bindString(44, tagCategory);
        }
 
        String tagCity = entity.getTagCity();
        if (tagCity != null) {
            stmt.bindString(45, tagCity);
        }
 
        Long tagId = entity.getTagId();
        if (tagId != null) {
            stmt.bindLong(46, tagId);
        }
 
        Long tagCountryId = entity.getTagCountryId();
        if (tagCountryId != null) {
            stmt.bindLong(47, tagCountryId);
        }
 
        String tagCountryCode = entity.getTagCountryCode();
        if (tagCountryCode != null) {
            stmt.bindString(48, tagCountryCode);
        }
 
        String tagName = entity.getTagName();
        if (tagName != null) {
            stmt.bindString(49, tagName);
        }
 
        String tagPhoto = entity.getTagPhoto();
        if (tagPhoto != null) {
            stmt.bindString(50, tagPhoto);
        }
 
        // Same verbatim text binding at parameter 51 as the other overload.
        String _raw_languages_ids = entity.get_raw_languages_ids();
        if (_raw_languages_ids != null) {
            stmt.bindString(51, _raw_languages_ids);
        }
 
        String gear1 = entity.getGear1();
        if (gear1 != null) {
            stmt.bindString(52, gear1);
        }
 
        String gear2 = entity.getGear2();
        if (gear2 != null) {
            stmt.bindString(53, gear2);
        }
 
        String gear3 = entity.getGear3();
        if (gear3 != null) {
            stmt.bindString(54, gear3);
        }
    }

    /**
     * After the base class has registered the entity, this hands it the DAO's session. When the
     * single-argument constructor was used, that session is null.
     */
    @Override
    protected final void attachEntity(GalleryItem entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /**
     * The primary key lives in the first column of this DAO's block, so it is read at offset + 0.
     * A NULL column yields a null key instead of 0, which getLong would have returned.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new entity from the 54 columns starting at offset. The offset is 0 for plain
     * queries and nonzero when this table's columns follow other tables in a joined row. Nullable
     * columns are checked with isNull first, because getLong and getString would otherwise turn
     * NULL into 0 or a null/empty value depending on type. Primitive columns are read directly.
     */
    @Override
    public GalleryItem readEntity(Cursor cursor, int offset) {
        GalleryItem entity = new GalleryItem( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // userId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // fishingTypeId
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // fishTypeId
            cursor.getInt(offset + 5), // fishSize
            cursor.getInt(offset + 6), // fishWeight
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // countryId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // city
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // city2
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // city3
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // videoUrl
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // videoId
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // image
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // imageThumb
            cursor.getInt(offset + 15), // width
            cursor.getInt(offset + 16), // height
            cursor.getInt(offset + 17), // type
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // dateTime
            cursor.getInt(offset + 19), // likes
            cursor.getInt(offset + 20), // dislikes
            cursor.getInt(offset + 21), // comments
            cursor.getInt(offset + 22), // views
            cursor.getInt(offset + 23), // likesDay
            cursor.getInt(offset + 24), // reaction1
            cursor.getInt(offset + 25), // reaction2
            cursor.getInt(offset + 26), // reaction3
            cursor.getInt(offset + 27), // reaction4
            cursor.getInt(offset + 28), // reaction5
            cursor.getInt(offset + 29), // reaction6
            cursor.getInt(offset + 30), // state
            cursor.getInt(offset + 31), // approved
            cursor.getInt(offset + 32), // unread
            cursor.getInt(offset + 33), // statusReaction
            cursor.getInt(offset + 34), // statusLike
            cursor.getInt(offset + 35), // statusDislike
            cursor.getInt(offset + 36), // statusFav
            cursor.getInt(offset + 37), // order
            cursor.getInt(offset + 38), // categoryId
            cursor.getShort(offset + 39) != 0, // recommended
            cursor.isNull(offset + 40) ? null : cursor.getLong(offset + 40), // tagUser1Id
            cursor.isNull(offset + 41) ? null : cursor.getLong(offset + 41), // tagUser2Id
            cursor.isNull(offset + 42) ? null : cursor.getLong(offset + 42), // tagUser3Id
            cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43), // tagCategory
            cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44), // tagCity
            cursor.isNull(offset + 45) ? null : cursor.getLong(offset + 45), // tagId
            cursor.isNull(offset + 46) ? null : cursor.getLong(offset + 46), // tagCountryId
            cursor.isNull(offset + 47) ? null : cursor.getString(offset + 47), // tagCountryCode
            cursor.isNull(offset + 48) ? null : cursor.getString(offset + 48), // tagName
            cursor.isNull(offset + 49) ? null : cursor.getString(offset + 49), // tagPhoto
            cursor.isNull(offset + 50) ? null : cursor.getString(offset + 50), // _raw_languages_ids
            cursor.isNull(offset + 51) ? null : cursor.getString(offset + 51), // gear1
            cursor.isNull(offset + 52) ? null : cursor.getString(offset + 52), // gear2
            cursor.isNull(offset + 53) ? null : cursor.getString(offset + 53) // gear3
        );
        // Arguments are passed positionally, so the GalleryItem constructor's parameter order must
        // match ordinals 0 to 53 exactly; a swap between two same-typed parameters would compile
        // and misassign data.
        return entity;
    }
     
    /**
     * Refreshes an existing entity in place from the same column layout as the constructor-based
     * readEntity. Every property is overwritten, including fields that come back NULL, which are
     * set to null.
     */
    @Override
    public void readEntity(Cursor cursor, GalleryItem entity, int offset) {
        // Nullable properties are set to null when their column is NULL, so a refresh clears
        // values that were removed from the row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setFishingTypeId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setFishTypeId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setFishSize(cursor.getInt(offset + 5));
        entity.setFishWeight(cursor.getInt(offset + 6));
        entity.setCountryId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setCity(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCity2(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCity3(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setVideoUrl(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setVideoId(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setImage(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setImageThumb(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setWidth(cursor.getInt(offset + 15));
        entity.setHeight(cursor.getInt(offset + 16));
        entity.setType(cursor.getInt(offset + 17));
        entity.setDateTime(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setLikes(cursor.getInt(offset + 19));
        entity.setDislikes(cursor.getInt(offset + 20));
        entity.setComments(cursor.getInt(offset + 21));
        entity.setViews(cursor.getInt(offset + 22));
        entity.setLikesDay(cursor.getInt(offset + 23));
        entity.setReaction1(cursor.getInt(offset + 24));
        entity.setReaction2(cursor.getInt(offset + 25));
        entity.setReaction3(cursor.getInt(offset + 26));
        entity.setReaction4(cursor.getInt(offset + 27));
        entity.setReaction5(cursor.getInt(offset + 28));
        entity.setReaction6(cursor.getInt(offset + 29));
        entity.setState(cursor.getInt(offset + 30));
        entity.setApproved(cursor.getInt(offset + 31));
        entity.setUnread(cursor.getInt(offset + 32));
        entity.setStatusReaction(cursor.getInt(offset + 33));
        entity.setStatusLike(cursor.getInt(offset + 34));
        entity.setStatusDislike(cursor.getInt(offset + 35));
        entity.setStatusFav(cursor.getInt(offset + 36));
        entity.setOrder(cursor.getInt(offset + 37));
        entity.setCategoryId(cursor.getInt(offset + 38));
        // Reads the stored 1/0 as a short and maps any nonzero value to true, mirroring the
        // encoding in bindValues.
        entity.setRecommended(cursor.getShort(offset + 39) != 0);
        entity.setTagUser1Id(cursor.isNull(offset + 40) ? null : cursor.getLong(offset + 40));
        entity.setTagUser2Id(cursor.isNull(offset + 41) ? null : cursor.getLong(offset + 41));
        entity.setTagUser3Id(cursor.isNull(offset + 42) ? null : cursor.getLong(offset + 42));
        entity.setTagCategory(cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43));
        entity.setTagCity(cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44));
        entity.setTagId(cursor.isNull(offset + 45) ? null : cursor.getLong(offset + 45));
        entity.setTagCountryId(cursor.isNull(offset + 46) ? null : cursor.getLong(offset + 46));
        entity.setTagCountryCode(cursor.isNull(offset + 47) ? null : cursor.getString(offset + 47));
        entity.setTagName(cursor.isNull(offset + 48) ? null : cursor.getString(offset + 48));
        entity.setTagPhoto(cursor.isNull(offset + 49) ? null : cursor.getString(offset + 49));
        entity.set_raw_languages_ids(cursor.isNull(offset + 50) ? null : cursor.getString(offset + 50));
        entity.setGear1(cursor.isNull(offset + 51) ? null : cursor.getString(offset + 51));
        entity.setGear2(cursor.isNull(offset + 52) ? null : cursor.getString(offset + 52));
        entity.setGear3(cursor.isNull(offset + 53) ? null : cursor.getString(offset + 53));
     }
    
    /**
     * Called after an insert. Because "_id" is the rowid alias, the generated rowId is the new
     * primary key; storing it in the entity lets later updates and deletes find the row.
     */
    @Override
    protected final Long updateKeyAfterInsert(GalleryItem entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * Null-tolerant: a null entity gives a null key instead of an exception.
     */
    @Override
    public Long getKey(GalleryItem entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Reports whether the entity already carries a primary key. A null id means it has none. The
     * entity itself is dereferenced without a null check.
     */
    @Override
    public boolean hasKey(GalleryItem entity) {
        return entity.getId() != null;
    }

    /**
     * Tells the base class that entities of this type may be updated.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * Lazily builds the SELECT used by all deep loads. The column lists are emitted in a fixed
     * order: this table as T, then USER_INFO (T0), FISHING (T1), FISH (T2) and COUNTRY (T3), then
     * USER_INFO three more times as T4 to T6 for the tagged users. The string ends with a space so
     * callers can append a WHERE clause directly.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // This table's own columns come first, so loadCurrentDeep can read the GalleryItem at
            // offset 0.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getUserInfoDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getFishingDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T2", daoSession.getFishDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T3", daoSession.getCountryDao().getAllColumns());
            builder.append(',');
            // USER_INFO is joined four times under different aliases: once for the owning user and
            // once for each of the three tagged-user ids. Each copy adds a full set of user
            // columns to the row.
            SqlUtils.appendColumns(builder, "T4", daoSession.getUserInfoDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T5", daoSession.getUserInfoDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T6", daoSession.getUserInfoDao().getAllColumns());
            // LEFT JOINs keep every gallery row even when a foreign key is NULL or matches
            // nothing; in that case the joined table's columns are all NULL in the result.
            builder.append(" FROM GALLERY_ITEM T");
            builder.append(" LEFT JOIN USER_INFO T0 ON T.\"USER_ID\"=T0.\"_id\"");
            builder.append(" LEFT JOIN FISHING T1 ON T.\"FISHING_TYPE_ID\"=T1.\"_id\"");
            builder.append(" LEFT JOIN FISH T2 ON T.\"FISH_TYPE_ID\"=T2.\"_id\"");
            builder.append(" LEFT JOIN COUNTRY T3 ON T.\"COUNTRY_ID\"=T3.\"_id\"");
            builder.append(" LEFT JOIN USER_INFO T4 ON T.\"TAG_USER1_ID\"=T4.\"_id\"");
            builder.append(" LEFT JOIN USER_INFO T5 ON T.\"TAG_USER2_ID\"=T5.\"_id\"");
            builder.append(" LEFT JOIN USER_INFO T6 ON T.\"TAG_USER3_ID\"=T6.\"_id\"");
            // The trailing space keeps an appended "WHERE ..." from fusing with the last ON
            // condition.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    /**
     * Reads one joined row, the counterpart of getSelectDeep. After this table's columns, each
     * related entity starts where the previous block ended. For example, with 54 gallery columns
     * the owning user is read from offset 54; if UserInfo had 10 columns, the fishing row would
     * start at 64. The steps must stay in the same order as the joins in getSelectDeep.
     */
    protected GalleryItem loadCurrentDeep(Cursor cursor, boolean lock) {
        // The main entity goes through the base loadCurrent, which applies the identity scope. The
        // lock flag tells it whether it must take the scope's lock itself.
        GalleryItem entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        UserInfo user = loadCurrentOther(daoSession.getUserInfoDao(), cursor, offset);
        entity.setUser(user);
        // Advancing by the user DAO's column count moves the offset past the T0 block to the start
        // of T1.
        offset += daoSession.getUserInfoDao().getAllColumns().length;

        Fishing fishing = loadCurrentOther(daoSession.getFishingDao(), cursor, offset);
        entity.setFishing(fishing);
        offset += daoSession.getFishingDao().getAllColumns().length;

        Fish fish = loadCurrentOther(daoSession.getFishDao(), cursor, offset);
        entity.setFish(fish);
        offset += daoSession.getFishDao().getAllColumns().length;

        Country country = loadCurrentOther(daoSession.getCountryDao(), cursor, offset);
        entity.setCountry(country);
        offset += daoSession.getCountryDao().getAllColumns().length;

        // The three tagged users reuse the user DAO, so each step advances by the same UserInfo
        // column count, matching aliases T4, T5 and T6.
        UserInfo tagUser1 = loadCurrentOther(daoSession.getUserInfoDao(), cursor, offset);
        entity.setTagUser1(tagUser1);
        offset += daoSession.getUserInfoDao().getAllColumns().length;

        UserInfo tagUser2 = loadCurrentOther(daoSession.getUserInfoDao(), cursor, offset);
        entity.setTagUser2(tagUser2);
        offset += daoSession.getUserInfoDao().getAllColumns().length;

        // No offset update follows the last block, because nothing is read after it.
        UserInfo tagUser3 = loadCurrentOther(daoSession.getUserInfoDao(), cursor, offset);
        entity.setTagUser3(tagUser3);

        return entity;    
    }

    /**
     * Loads one entity and all its joined relations by primary key. It returns null for a null key
     * or when no row matches, and throws IllegalStateException when more than one row matches.
     */
    public GalleryItem loadDeep(Long key) {
        // The WHERE clause built below compares the primary-key columns, so this requires that the
        // entity has exactly one primary-key column.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends the primary-key comparison against alias T with a "?" placeholder, which the key
        // string fills in.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // rawQuery takes only string arguments, so the key is passed as its decimal text; for
        // example, 42 becomes "42".
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Passes lock=true because only one entity is loaded here, so loadCurrent takes the
            // identity-scope lock itself.
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including the null return and the exception.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new GalleryItem objects. */
    public List<GalleryItem> loadAllDeepFromCursor(Cursor cursor) {
        // The count is taken up front so the list is created at its final size and the identity
        // scope can reserve room for all the rows.
        int count = cursor.getCount();
        List<GalleryItem> list = new ArrayList<GalleryItem>(count);
        
        // An empty cursor skips the loop and the locking and returns an empty list. This method
        // never closes the cursor; that is left to the caller.
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole loop, which is why each row is
            // loaded with lock=false.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // The unlock sits in a finally block, so a failure on any row still releases the
                // identity scope.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * Wraps loadAllDeepFromCursor and closes the cursor afterwards, whether loading succeeds or
     * throws.
     */
    protected List<GalleryItem> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<GalleryItem> queryDeep(String where, String... selectionArg) {
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        // The cursor is consumed and closed before returning, so callers get a plain list and no
        // open cursor.
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
