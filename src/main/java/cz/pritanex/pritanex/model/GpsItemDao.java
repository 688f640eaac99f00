/*
 * Maps GpsItem entities to and from the GPS_ITEM SQLite table through the greenDAO AbstractDao
 * base class. Writes bind each entity field into a prepared statement by 1-based position, and
 * reads rebuild entities from a cursor by 0-based column offset, so the column order in
 * Properties, createTable, both bindValues overloads and both readEntity methods must stay in
 * step. Deep loading builds one SELECT that LEFT JOINs four related tables and cuts each joined
 * row into consecutive column ranges, one per entity. The cached selectDeep string and the
 * daoSession field are shared by the deep-loading methods, which need the two-argument constructor
 * so that the session is set.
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
 * DAO for table "GPS_ITEM".
*/
public class GpsItemDao extends AbstractDao<GpsItem, Long> {

    /**
     * The SQL in createTable, dropTable and getSelectDeep spells the table name out literally, so
     * renaming the table means changing those strings as well as this constant.
     */
    public static final String TABLENAME = "GPS_ITEM";

    /**
     * Properties of entity GpsItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column ordinal, which readEntity uses as its cursor offset and
         * bindValues uses as its bind index minus one (Id is ordinal 0 and bind index 1). Id is
         * the only property flagged as primary key, and it maps to the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property _raw_position = new Property(1, String.class, "_raw_position", false, "_RAW_POSITION");
        /**
         * Primitive int type: createTable declares this column NOT NULL, bindValues always binds
         * it, and readEntity reads it without a null check. Every int or boolean property below
         * follows the same pattern.
         */
        public final static Property SectionId = new Property(2, int.class, "sectionId", false, "SECTION_ID");
        public final static Property UserId = new Property(3, Long.class, "userId", false, "USER_ID");
        public final static Property CountryId = new Property(4, Long.class, "countryId", false, "COUNTRY_ID");
        public final static Property FishingTypeId = new Property(5, Long.class, "fishingTypeId", false, "FISHING_TYPE_ID");
        public final static Property SpotCategoryId = new Property(6, Long.class, "spotCategoryId", false, "SPOT_CATEGORY_ID");
        public final static Property SpotCategoryParentId = new Property(7, Long.class, "spotCategoryParentId", false, "SPOT_CATEGORY_PARENT_ID");
        /**
         * Plain text column. The entity keeps these ids as one string, and nothing in this DAO
         * splits or parses them.
         */
        public final static Property FishesIds = new Property(8, String.class, "fishesIds", false, "FISHES_IDS");
        public final static Property FishingsIds = new Property(9, String.class, "fishingsIds", false, "FISHINGS_IDS");
        public final static Property State = new Property(10, int.class, "state", false, "STATE");
        public final static Property Approved = new Property(11, int.class, "approved", false, "APPROVED");
        public final static Property Datetime = new Property(12, String.class, "datetime", false, "DATETIME");
        public final static Property Name = new Property(13, String.class, "name", false, "NAME");
        public final static Property Perex = new Property(14, String.class, "perex", false, "PEREX");
        public final static Property City = new Property(15, String.class, "city", false, "CITY");
        public final static Property Address = new Property(16, String.class, "address", false, "ADDRESS");
        public final static Property Email = new Property(17, String.class, "email", false, "EMAIL");
        public final static Property Phone = new Property(18, String.class, "phone", false, "PHONE");
        public final static Property Url = new Property(19, String.class, "url", false, "URL");
        public final static Property Price = new Property(20, String.class, "price", false, "PRICE");
        public final static Property Eat = new Property(21, int.class, "eat", false, "EAT");
        public final static Property DateStart = new Property(22, String.class, "dateStart", false, "DATE_START");
        public final static Property DateEnd = new Property(23, String.class, "dateEnd", false, "DATE_END");
        public final static Property StatusLike = new Property(24, int.class, "statusLike", false, "STATUS_LIKE");
        public final static Property StatusDislike = new Property(25, int.class, "statusDislike", false, "STATUS_DISLIKE");
        public final static Property Likes = new Property(26, int.class, "likes", false, "LIKES");
        public final static Property Dislikes = new Property(27, int.class, "dislikes", false, "DISLIKES");
        public final static Property Views = new Property(28, int.class, "views", false, "VIEWS");
        public final static Property StatusFav = new Property(29, int.class, "statusFav", false, "STATUS_FAV");
        public final static Property TWaterFrom = new Property(30, String.class, "tWaterFrom", false, "T_WATER_FROM");
        public final static Property TWaterTo = new Property(31, String.class, "tWaterTo", false, "T_WATER_TO");
        public final static Property TWaterUrl = new Property(32, String.class, "tWaterUrl", false, "T_WATER_URL");
        public final static Property NWaterFrom = new Property(33, String.class, "nWaterFrom", false, "N_WATER_FROM");
        public final static Property NWaterTo = new Property(34, String.class, "nWaterTo", false, "N_WATER_TO");
        public final static Property NWaterUrl = new Property(35, String.class, "nWaterUrl", false, "N_WATER_URL");
        public final static Property Regulations = new Property(36, String.class, "regulations", false, "REGULATIONS");
        public final static Property Allowances = new Property(37, String.class, "allowances", false, "ALLOWANCES");
        public final static Property Association = new Property(38, String.class, "association", false, "ASSOCIATION");
        /**
         * Boolean properties are stored as INTEGER NOT NULL holding 1 or 0, and are read back as
         * true for any nonzero value.
         */
        public final static Property Accommodation = new Property(39, boolean.class, "accommodation", false, "ACCOMMODATION");
        public final static Property FishingEquipment = new Property(40, boolean.class, "fishingEquipment", false, "FISHING_EQUIPMENT");
        public final static Property Boat = new Property(41, boolean.class, "boat", false, "BOAT");
        public final static Property MotorBoat = new Property(42, boolean.class, "motorBoat", false, "MOTOR_BOAT");
        public final static Property License = new Property(43, boolean.class, "license", false, "LICENSE");
        public final static Property Number = new Property(44, String.class, "number", false, "NUMBER");
        public final static Property Trout = new Property(45, boolean.class, "trout", false, "TROUT");
        public final static Property Length = new Property(46, String.class, "length", false, "LENGTH");
        public final static Property Area = new Property(47, String.class, "area", false, "AREA");
        public final static Property AdmLv1 = new Property(48, String.class, "admLv1", false, "ADM_LV1");
        public final static Property AdmLv2 = new Property(49, String.class, "admLv2", false, "ADM_LV2");
        public final static Property AdmLv3 = new Property(50, String.class, "admLv3", false, "ADM_LV3");
        public final static Property _raw_texts = new Property(51, String.class, "_raw_texts", false, "_RAW_TEXTS");
        public final static Property _raw_types = new Property(52, String.class, "_raw_types", false, "_RAW_TYPES");
        public final static Property _raw_video_urls = new Property(53, String.class, "_raw_video_urls", false, "_RAW_VIDEO_URLS");
        public final static Property _raw_video_ids = new Property(54, String.class, "_raw_video_ids", false, "_RAW_VIDEO_IDS");
        public final static Property _raw_images = new Property(55, String.class, "_raw_images", false, "_RAW_IMAGES");
        public final static Property _raw_languages_ids = new Property(56, String.class, "_raw_languages_ids", false, "_RAW_LANGUAGES_IDS");
        /**
         * Last of the 58 properties (ordinals 0 to 57). Bind indices therefore run from 1 to 58,
         * and one entity takes 58 cursor columns.
         */
        public final static Property TaggedCount = new Property(57, int.class, "taggedCount", false, "TAGGED_COUNT");
    }

    /**
     * Deep SELECT prefix, built lazily by the first getSelectDeep call and then reused for the
     * life of this DAO instance.
     */
    private String selectDeep;
    /**
     * Set only by the two-argument constructor. getSelectDeep and loadCurrentDeep look up the
     * related DAOs through it, and attachEntity passes it to every attached entity.
     */
    private DaoSession daoSession;

    /**
     * Lists every GPS_ITEM column under alias T, followed by every column of the user, country,
     * fishing and spot-category tables under aliases T0 to T3, in that order. loadCurrentDeep
     * depends on exactly this order to find where each entity's columns begin.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getUserInfoDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getCountryDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T2", daoSession.getFishingDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T3", daoSession.getSpotCategoryDao().getAllColumns());
            // LEFT JOINs keep a GPS_ITEM row even when its foreign key is NULL or matches no row,
            // in which case that table's columns come back as NULL.
            builder.append(" FROM GPS_ITEM T");
            builder.append(" LEFT JOIN USER_INFO T0 ON T.\"USER_ID\"=T0.\"_id\"");
            builder.append(" LEFT JOIN COUNTRY T1 ON T.\"COUNTRY_ID\"=T1.\"_id\"");
            builder.append(" LEFT JOIN FISHING T2 ON T.\"FISHING_TYPE_ID\"=T2.\"_id\"");
            builder.append(" LEFT JOIN SPOT_CATEGORY T3 ON T.\"SPOT_CATEGORY_ID\"=T3.\"_id\"");
            // The trailing space lets loadDeep and queryDeep append their clause directly, for
            // example "WHERE ...".
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    /**
     * Reads one joined row. The GpsItem comes from columns starting at 0, and each related entity
     * comes from the range that follows the previous one. The lock flag is passed only to the main
     * entity's load.
     */
    protected GpsItem loadCurrentDeep(Cursor cursor, boolean lock) {
        GpsItem entity = loadCurrent(cursor, 0, lock);
        // The 58 GPS_ITEM columns come first, so the user columns start at offset 58.
        int offset = getAllColumns().length;

        entity.setUser(loadCurrentOther(daoSession.getUserInfoDao(), cursor, offset));
        // Skips past the user columns. If UserInfo had u columns, the country columns would start
        // at 58 + u.
        offset += daoSession.getUserInfoDao().getAllColumns().length;

        entity.setCountry(loadCurrentOther(daoSession.getCountryDao(), cursor, offset));
        offset += daoSession.getCountryDao().getAllColumns().length;

        entity.setFishing(loadCurrentOther(daoSession.getFishingDao(), cursor, offset));
        offset += daoSession.getFishingDao().getAllColumns().length;

        // The spot category is the last range in the SELECT, so there is nothing after it and no
        // offset advance is needed.
        entity.setCategory(loadCurrentOther(daoSession.getSpotCategoryDao(), cursor, offset));

        return entity;    
    }

    /**
     * Loads one GpsItem by id together with its four related entities in a single query. A null
     * key returns null without touching the database.
     */
    public GpsItem loadDeep(Long key) {
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends T."_id"=? for the primary-key columns. The alias matters because every joined
        // table also has an "_id" column.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key goes in as a bound argument rather than being concatenated into the SQL text.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No matching row gives null. The finally block below closes the cursor on every path,
            // including the exception path.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Passes true because this single load does not run inside the identity-scope lock
            // that the bulk loader holds.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new GpsItem objects. */
    public List<GpsItem> loadAllDeepFromCursor(Cursor cursor) {
        // The row count is taken up front to pre-size the list and to reserve room in the identity
        // scope.
        int count = cursor.getCount();
        List<GpsItem> list = new ArrayList<GpsItem>(count);
        
        // An empty cursor returns an empty list and never locks the identity scope.
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole loop, which is why each row is
            // loaded with lock set to false. The finally block unlocks it even if reading a row
            // throws.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    // Rows are read in cursor order, so the list keeps the order of the query.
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
     * Owns the cursor: it is closed after reading, and also when reading throws.
     */
    protected List<GpsItem> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<GpsItem> queryDeep(String where, String... selectionArg) {
        // The caller's clause is appended right after the SELECT prefix's trailing space, so it
        // must start with a keyword such as WHERE or ORDER BY. Column names need the T alias, for
        // example queryDeep("WHERE T.\"SECTION_ID\"=?", "3").
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 

    /**
     * Leaves daoSession null, so this instance does not support the deep-loading methods.
     */
    public GpsItemDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps the session for the deep-loading methods and for attachEntity.
     */
    public GpsItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix goes on both the CREATE TABLE and the CREATE UNIQUE INDEX statement, so
        // calling this with true on an existing schema is a no-op.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // In SQLite, "_id INTEGER PRIMARY KEY" is an alias for the rowid, so an insert with no id
        // gets a generated one that updateKeyAfterInsert copies back. Primitive fields are
        // declared NOT NULL, and nullable objects are declared without that constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"GPS_ITEM\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"_RAW_POSITION\" TEXT," + // 1: _raw_position
                "\"SECTION_ID\" INTEGER NOT NULL ," + // 2: sectionId
                "\"USER_ID\" INTEGER," + // 3: userId
                "\"COUNTRY_ID\" INTEGER," + // 4: countryId
                "\"FISHING_TYPE_ID\" INTEGER," + // 5: fishingTypeId
                "\"SPOT_CATEGORY_ID\" INTEGER," + // 6: spotCategoryId
                "\"SPOT_CATEGORY_PARENT_ID\" INTEGER," + // 7: spotCategoryParentId
                "\"FISHES_IDS\" TEXT," + // 8: fishesIds
                "\"FISHINGS_IDS\" TEXT," + // 9: fishingsIds
                "\"STATE\" INTEGER NOT NULL ," + // 10: state
                "\"APPROVED\" INTEGER NOT NULL ," + // 11: approved
                "\"DATETIME\" TEXT," + // 12: datetime
                "\"NAME\" TEXT," + // 13: name
                "\"PEREX\" TEXT," + // 14: perex
                "\"CITY\" TEXT," + // 15: city
                "\"ADDRESS\" TEXT," + // 16: address
                "\"EMAIL\" TEXT," + // 17: email
                "\"PHONE\" TEXT," + // 18: phone
                "\"URL\" TEXT," + // 19: url
                "\"PRICE\" TEXT," + // 20: price
                "\"EAT\" INTEGER NOT NULL ," + // 21: eat
                "\"DATE_START\" TEXT," + // 22: dateStart
                "\"DATE_END\" TEXT," + // 23: dateEnd
                "\"STATUS_LIKE\" INTEGER NOT NULL ," + // 24: statusLike
                "\"STATUS_DISLIKE\" INTEGER NOT NULL ," + // 25: statusDislike
                "\"LIKES\" INTEGER NOT NULL ," + // 26: likes
                "\"DISLIKES\" INTEGER NOT NULL ," + // 27: dislikes
                "\"VIEWS\" INTEGER NOT NULL ," + // 28: views
                "\"STATUS_FAV\" INTEGER NOT NULL ," + // 29: statusFav
                "\"T_WATER_FROM\" TEXT," + // 30: tWaterFrom
                "\"T_WATER_TO\" TEXT," + // 31: tWaterTo
                "\"T_WATER_URL\" TEXT," + // 32: tWaterUrl
                "\"N_WATER_FROM\" TEXT," + // 33: nWaterFrom
                "\"N_WATER_TO\" TEXT," + // 34: nWaterTo
                "\"N_WATER_URL\" TEXT," + // 35: nWaterUrl
                "\"REGULATIONS\" TEXT," + // 36: regulations
                "\"ALLOWANCES\" TEXT," + // 37: allowances
                "\"ASSOCIATION\" TEXT," + // 38: association
                "\"ACCOMMODATION\" INTEGER NOT NULL ," + // 39: accommodation
                "\"FISHING_EQUIPMENT\" INTEGER NOT NULL ," + // 40: fishingEquipment
                "\"BOAT\" INTEGER NOT NULL ," + // 41: boat
                "\"MOTOR_BOAT\" INTEGER NOT NULL ," + // 42: motorBoat
                "\"LICENSE\" INTEGER NOT NULL ," + // 43: license
                "\"NUMBER\" TEXT," + // 44: number
                "\"TROUT\" INTEGER NOT NULL ," + // 45: trout
                "\"LENGTH\" TEXT," + // 46: length
                "\"AREA\" TEXT," + // 47: area
                "\"ADM_LV1\" TEXT," + // 48: admLv1
                "\"ADM_LV2\" TEXT," + // 49: admLv2
                "\"ADM_LV3\" TEXT," + // 50: admLv3
                "\"_RAW_TEXTS\" TEXT," + // 51: _raw_texts
                "\"_RAW_TYPES\" TEXT," + // 52: _raw_types
                "\"_RAW_VIDEO_URLS\" TEXT," + // 53: _raw_video_urls
                "\"_RAW_VIDEO_IDS\" TEXT," + // 54: _raw_video_ids
                "\"_RAW_IMAGES\" TEXT," + // 55: _raw_images
                "\"_RAW_LANGUAGES_IDS\" TEXT," + // 56: _raw_languages_ids
                "\"TAGGED_COUNT\" INTEGER NOT NULL );"); // 57: taggedCount
        // Unique index over the pair (_id, SECTION_ID) in ascending order, created right after the
        // table.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_GPS_ITEM__id_SECTION_ID ON \"GPS_ITEM\"" +
                " (\"_id\" ASC,\"SECTION_ID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist raises an error from the
        // database.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GPS_ITEM\"";
        db.execSQL(sql);
    }

    /**
     * Fills an insert or update statement from the entity. The bind index is always the property
     * ordinal plus one. Null object fields are left unbound, so they are stored as NULL, and
     * primitive fields are always bound.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, GpsItem entity) {
        // Clearing first matters when a statement is reused: without it, a field that is null on
        // this entity would keep the value bound for the previous one.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Leaving the id unbound when it is null lets SQLite assign the rowid on insert.
            stmt.bindLong(1, id);
        }
 
        String _raw_position = entity.get_raw_position();
        if (_raw_position != null) {
            stmt.bindString(2, _raw_position);
        }
        // sectionId is a primitive int and is always bound, which matches its NOT NULL column.
        stmt.bindLong(3, entity.getSectionId());
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(4, userId);
        }
 
        Long countryId = entity.getCountryId();
        if (countryId != null) {
            stmt.bindLong(5, countryId);
        }
 
        Long fishingTypeId = entity.getFishingTypeId();
        if (fishingTypeId != null) {
            stmt.bindLong(6, fishingTypeId);
        }
 
        Long spotCategoryId = entity.getSpotCategoryId();
        if (spotCategoryId != null) {
            stmt.bindLong(7, spotCategoryId);
        }
 
        Long spotCategoryParentId = entity.getSpotCategoryParentId();
        if (spotCategoryParentId != null) {
            stmt.bindLong(8, spotCategoryParentId);
        }
 
        String fishesIds = entity.getFishesIds();
        if (fishesIds != null) {
            stmt.bindString(9, fishesIds);
        }
 
        String fishingsIds = entity.getFishingsIds();
        if (fishingsIds != null) {
            stmt.bindString(10, fishingsIds);
        }
        // state and approved are primitive ints and are bound unconditionally to positions 11 and
        // 12.
        stmt.bindLong(11, entity.getState());
        stmt.bindLong(12, entity.getApproved());
 
        String datetime = entity.getDatetime();
        if (datetime != null) {
            stmt.bindString(13, datetime);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(14, name);
        }
 
        String perex = entity.getPerex();
        if (perex != null) {
            stmt.bindString(15, perex);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(16, city);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(17, address);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(18, email);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(19, phone);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(20, url);
        }
 
        String price = entity.getPrice();
        if (price != null) {
            stmt.bindString(21, price);
        }
        stmt.bindLong(22, entity.getEat());
 
        String dateStart = entity.getDateStart();
        if (dateStart != null) {
            stmt.bindString(23, dateStart);
        }
 
        String dateEnd = entity.getDateEnd();
        if (dateEnd != null) {
            stmt.bindString(24, dateEnd);
        }
        // The six counters and statuses fill positions 25 to 30 in the same order as ordinals 24
        // to 29.
        stmt.bindLong(25, entity.getStatusLike());
        stmt.bindLong(26, entity.getStatusDislike());
        stmt.bindLong(27, entity.getLikes());
        stmt.bindLong(28, entity.getDislikes());
        stmt.bindLong(29, entity.getViews());
        stmt.bindLong(30, entity.getStatusFav());
 
        String tWaterFrom = entity.getTWaterFrom();
        if (tWaterFrom != null) {
            stmt.bindString(31, tWaterFrom);
        }
 
        String tWaterTo = entity.getTWaterTo();
        if (tWaterTo != null) {
            stmt.bindString(32, tWaterTo);
        }
 
        String tWaterUrl = entity.getTWaterUrl();
        if (tWaterUrl != null) {
            stmt.bindString(33, tWaterUrl);
        }
 
        String nWaterFrom = entity.getNWaterFrom();
        if (nWaterFrom != null) {
            stmt.bindString(34, nWaterFrom);
        }
 
        String nWaterTo = entity.getNWaterTo();
        if (nWaterTo != null) {
            stmt.bindString(35, nWaterTo);
        }
 
        String nWaterUrl = entity.getNWaterUrl();
        if (nWaterUrl != null) {
            stmt.bindString(36, nWaterUrl);
        }
 
        String regulations = entity.getRegulations();
        if (regulations != null) {
            stmt.bindString(37, regulations);
        }
 
        String allowances = entity.getAllowances();
        if (allowances != null) {
            stmt.bindString(38, allowances);
        }
 
        String association = entity.getAssociation();
        if (association != null) {
            stmt.bindString(39, association);
        }
        // Booleans are written as 1L or 0L, and readEntity turns any nonzero value back into true.
        stmt.bindLong(40, entity.getAccommodation() ? 1L: 0L);
        stmt.bindLong(41, entity.getFishingEquipment() ? 1L: 0L);
        stmt.bindLong(42, entity.getBoat() ? 1L: 0L);
        stmt.bindLong(43, entity.getMotorBoat() ? 1L: 0L);
        stmt.bindLong(44, entity.getLicense() ? 1L: 0L);
 
        String number = entity.getNumber();
        if (number != null) {
            stmt.bindString(45, number);
        }
        stmt.bindLong(46, entity.getTrout() ? 1L: 0L);
 
        String length = entity.getLength();
        if (length != null) {
            stmt.bindString(47, length);
        }
 
        String area = entity.getArea();
        if (area != null) {
            stmt.bindString(48, area);
        }
 
        String admLv1 = entity.getAdmLv1();
        if (admLv1 != null) {
            stmt.bindString(49, admLv1);
        }
 
        String admLv2 = entity.getAdmLv2();
        if (admLv2 != null) {
            stmt.bindString(50, admLv2);
        }
 
        String admLv3 = entity.getAdmLv3();
        if (admLv3 != null) {
            stmt.bindString(51, admLv3);
        }
 
        String _raw_texts = entity.get_raw_texts();
        if (_raw_texts != null) {
            stmt.bindString(52, _raw_texts);
        }
 
        String _raw_types = entity.get_raw_types();
        if (_raw_types != null) {
            stmt.bindString(53, _raw_types);
        }
 
        String _raw_video_urls = entity.get_raw_video_urls();
        if (_raw_video_urls != null) {
            stmt.bindString(54, _raw_video_urls);
        }
 
        String _raw_video_ids = entity.get_raw_video_ids();
        if (_raw_video_ids != null) {
            stmt.bindString(55, _raw_video_ids);
        }
 
        String _raw_images = entity.get_raw_images();
        if (_raw_images != null) {
            stmt.bindString(56, _raw_images);
        }
 
        String _raw_languages_ids = entity.get_raw_languages_ids();
        if (_raw_languages_ids != null) {
            stmt.bindString(57, _raw_languages_ids);
        }
        // taggedCount is bound to position 58, the last column.
        stmt.bindLong(58, entity.getTaggedCount());
    }

    /**
     * Repeats the DatabaseStatement overload for Android's SQLiteStatement, position for position.
     * A column change has to be made in both overloads.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, GpsItem entity) {
        // Same reason as the other overload: leftover bindings from a reused statement must not
        // leak into null fields.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String _raw_position = entity.get_raw_position();
        if (_raw_position != null) {
            stmt.bindString(2, _raw_position);
        }
        stmt.bindLong(3, entity.getSectionId());
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(4, userId);
        }
 
        Long countryId = entity.getCountryId();
        if (countryId != null) {
            stmt.bindLong(5, countryId);
        }
 
        Long fishingTypeId = entity.getFishingTypeId();
        if (fishingTypeId != null) {
            stmt.bindLong(6, fishingTypeId);
        }
 
        Long spotCategoryId = entity.getSpotCategoryId();
        if (spotCategoryId != null) {
            stmt.bindLong(7, spotCategoryId);
        }
 
        Long spotCategoryParentId = entity.getSpotCategoryParentId();
        if (spotCategoryParentId != null) {
            stmt.bindLong(8, spotCategoryParentId);
        }
 
        String fishesIds = entity.getFishesIds();
        if (fishesIds != null) {
            stmt.bindString(9, fishesIds);
        }
 
        String fishingsIds = entity.getFishingsIds();
        if (fishingsIds != null) {
            stmt.bindString(10, fishingsIds);
        }
        stmt.bindLong(11, entity.getState());
        stmt.bindLong(12, entity.getApproved());
 
        String datetime = entity.getDatetime();
        if (datetime != null) {
            stmt.bindString(13, datetime);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(14, name);
        }
 
        String perex = entity.getPerex();
        if (perex != null) {
            stmt.bindString(15, perex);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(16, city);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(17, address);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(18, email);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(19, phone);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(20, url);
        }
 
        String price = entity.getPrice();
        if (price != null) {
            stmt.bindString(21, price);
        }
        stmt.bindLong(22, entity.getEat());
 
        String dateStart = entity.getDateStart();
        if (dateStart != null) {
            stmt.bindString(23, dateStart);
        }
 
        String dateEnd = entity.getDateEnd();
        if (dateEnd != null) {
            stmt.bindString(24, dateEnd);
        }
        stmt.bindLong(25, entity.getStatusLike());
        stmt.bindLong(26, entity.getStatusDislike());
        stmt.bindLong(27, entity.getLikes());
        stmt.bindLong(28, entity.getDislikes());
        stmt.bindLong(29, entity.getViews());
        stmt.bindLong(30, entity.getStatusFav());
 
        String tWaterFrom = entity.getTWaterFrom();
        if (tWaterFrom != null) {
            stmt.bindString(31, tWaterFrom);
        }
 
        String tWaterTo = entity.getTWaterTo();
        if (tWaterTo != null) {
            stmt.bindString(32, tWaterTo);
        }
 
        String tWaterUrl = entity.getTWaterUrl();
        if (tWaterUrl != null) {
            stmt.bindString(33, tWaterUrl);
        }
 
        String nWaterFrom = entity.getNWaterFrom();
        if (nWaterFrom != null) {
            stmt.bindString(34, nWaterFrom);
        }
 
        String nWaterTo = entity.getNWaterTo();
        if (nWaterTo != null) {
            stmt.bindString(35, nWaterTo);
        }
 
        String nWaterUrl = entity.getNWaterUrl();
        if (nWaterUrl != null) {
            stmt.bindString(36, nWaterUrl);
        }
 
        String regulations = entity.getRegulations();
        if (regulations != null) {
            stmt.bindString(37, regulations);
        }
 
        String allowances = entity.getAllowances();
        if (allowances != null) {
            stmt.bindString(38, allowances);
        }
 
        String association = entity.getAssociation();
        if (association != null) {
            stmt.bindString(39, association);
        }
        stmt.bindLong(40, entity.getAccommodation() ? 1L: 0L);
        stmt.bindLong(41, entity.getFishingEquipment() ? 1L: 0L);
        stmt.bindLong(42, entity.getBoat() ? 1L: 0L);
        stmt.bindLong(43, entity.getMotorBoat() ? 1L: 0L);
        stmt.bindLong(44, entity.getLicense() ? 1L: 0L);
 
        String number = entity.getNumber();
        if (number != null) {
            stmt.bindString(45, number);
        }
        stmt.bindLong(46, entity.getTrout() ? 1L: 0L);
 
        String length = entity.getLength();
        if (length != null) {
            stmt.bindString(47, length);
        }
 
        String area = entity.getArea();
        if (area != null) {
            stmt.bindString(48, area);
        }
 
        String admLv1 = entity.getAdmLv1();
        if (admLv1 != null) {
            stmt.bindString(49, admLv1);
        }
 
        String admLv2 = entity.getAdmLv2();
        if (admLv2 != null) {
            stmt.bindString(50, admLv2);
        }
 
        String admLv3 = entity.getAdmLv3();
        if (admLv3 != null) {
            stmt.bindString(51, admLv3);
        }
 
        String _raw_texts = entity.get_raw_texts();
        if (_raw_texts != null) {
            stmt.bindString(52, _raw_texts);
        }
 
        String _raw_types = entity.get_raw_types();
        if (_raw_types != null) {
            stmt.bindString(53, _raw_types);
        }
 
        String _raw_video_urls = entity.get_raw_video_urls();
        if (_raw_video_urls != null) {
            stmt.bindString(54, _raw_video_urls);
        }
 
        String _raw_video_ids = entity.get_raw_video_ids();
        if (_raw_video_ids != null) {
            stmt.bindString(55, _raw_video_ids);
        }
 
        String _raw_images = entity.get_raw_images();
        if (_raw_images != null) {
            stmt.bindString(56, _raw_images);
        }
 
        String _raw_languages_ids = entity.get_raw_languages_ids();
        if (_raw_languages_ids != null) {
            stmt.bindString(57, _raw_languages_ids);
        }
        stmt.bindLong(58, entity.getTaggedCount());
    }

    @Override
    protected final void attachEntity(GpsItem entity) {
        // The base class registration runs first, then the entity receives this DAO's session.
        // With the one-argument constructor that session is null.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of the entity's columns at the given offset. A NULL _id gives a
        // null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GpsItem readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the 58 columns starting at the offset, which is nonzero when
        // the entity is one range of a joined row. The arguments must follow the GpsItem
        // constructor's parameter order. Nullable columns are checked with isNull first, while
        // primitive columns are read directly.
        GpsItem entity = new GpsItem(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // _raw_position
            cursor.getInt(offset + 2), // sectionId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // userId
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // countryId
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // fishingTypeId
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // spotCategoryId
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // spotCategoryParentId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // fishesIds
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // fishingsIds
            cursor.getInt(offset + 10), // state
            cursor.getInt(offset + 11), // approved
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // datetime
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // name
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // perex
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // city
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // address
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // email
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // phone
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // url
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // price
            cursor.getInt(offset + 21), // eat
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // dateStart
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // dateEnd
            cursor.getInt(offset + 24), // statusLike
            cursor.getInt(offset + 25), // statusDislike
            cursor.getInt(offset + 26), // likes
            cursor.getInt(offset + 27), // dislikes
            cursor.getInt(offset + 28), // views
            cursor.getInt(offset + 29), // statusFav
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // tWaterFrom
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // tWaterTo
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // tWaterUrl
            cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33), // nWaterFrom
            cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34), // nWaterTo
            cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35), // nWaterUrl
            cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36), // regulations
            cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37), // allowances
            cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38), // association
            cursor.getShort(offset + 39) != 0, // accommodation
            cursor.getShort(offset + 40) != 0, // fishingEquipment
            cursor.getShort(offset + 41) != 0, // boat
            cursor.getShort(offset + 42) != 0, // motorBoat
            cursor.getShort(offset + 43) != 0, // license
            cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44), // number
            cursor.getShort(offset + 45) != 0, // trout
            cursor.isNull(offset + 46) ? null : cursor.getString(offset + 46), // length
            cursor.isNull(offset + 47) ? null : cursor.getString(offset + 47), // area
            cursor.isNull(offset + 48) ? null : cursor.getString(offset + 48), // admLv1
            cursor.isNull(offset + 49) ? null : cursor.getString(offset + 49), // admLv2
            cursor.isNull(offset + 50) ? null : cursor.getString(offset + 50), // admLv3
            cursor.isNull(offset + 51) ? null : cursor.getString(offset + 51), // _raw_texts
            cursor.isNull(offset + 52) ? null : cursor.getString(offset + 52), // _raw_types
            cursor.isNull(offset + 53) ? null : cursor.getString(offset + 53), // _raw_video_urls
            cursor.isNull(offset + 54) ? null : cursor.getString(offset + 54), // _raw_video_ids
            cursor.isNull(offset + 55) ? null : cursor.getString(offset + 55), // _raw_images
            cursor.isNull(offset + 56) ? null : cursor.getString(offset + 56), // _raw_languages_ids
            cursor.getInt(offset + 57) // taggedCount
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GpsItem entity, int offset) {
        // Overwrites every field of an existing entity from the row, using the same offsets as the
        // constructor-based readEntity. The two must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.set_raw_position(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSectionId(cursor.getInt(offset + 2));
        entity.setUserId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setCountryId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setFishingTypeId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setSpotCategoryId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setSpotCategoryParentId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setFishesIds(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setFishingsIds(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setState(cursor.getInt(offset + 10));
        entity.setApproved(cursor.getInt(offset + 11));
        entity.setDatetime(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setName(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setPerex(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setCity(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setAddress(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setEmail(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setPhone(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setUrl(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setPrice(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setEat(cursor.getInt(offset + 21));
        entity.setDateStart(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setDateEnd(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setStatusLike(cursor.getInt(offset + 24));
        entity.setStatusDislike(cursor.getInt(offset + 25));
        entity.setLikes(cursor.getInt(offset + 26));
        entity.setDislikes(cursor.getInt(offset + 27));
        entity.setViews(cursor.getInt(offset + 28));
        entity.setStatusFav(cursor.getInt(offset + 29));
        entity.setTWaterFrom(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setTWaterTo(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setTWaterUrl(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setNWaterFrom(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        entity.setNWaterTo(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        entity.setNWaterUrl(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
        entity.setRegulations(cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36));
        entity.setAllowances(cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37));
        entity.setAssociation(cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38));
        // Same nonzero-means-true rule as the constructor-based read.
        entity.setAccommodation(cursor.getShort(offset + 39) != 0);
        entity.setFishingEquipment(cursor.getShort(offset + 40) != 0);
        entity.setBoat(cursor.getShort(offset + 41) != 0);
        entity.setMotorBoat(cursor.getShort(offset + 42) != 0);
        entity.setLicense(cursor.getShort(offset + 43) != 0);
        entity.setNumber(cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44));
        entity.setTrout(cursor.getShort(offset + 45) != 0);
        entity.setLength(cursor.isNull(offset + 46) ? null : cursor.getString(offset + 46));
        entity.setArea(cursor.isNull(offset + 47) ? null : cursor.getString(offset + 47));
        entity.setAdmLv1(cursor.isNull(offset + 48) ? null : cursor.getString(offset + 48));
        entity.setAdmLv2(cursor.isNull(offset + 49) ? null : cursor.getString(offset + 49));
        entity.setAdmLv3(cursor.isNull(offset + 50) ? null : cursor.getString(offset + 50));
        entity.set_raw_texts(cursor.isNull(offset + 51) ? null : cursor.getString(offset + 51));
        entity.set_raw_types(cursor.isNull(offset + 52) ? null : cursor.getString(offset + 52));
        entity.set_raw_video_urls(cursor.isNull(offset + 53) ? null : cursor.getString(offset + 53));
        entity.set_raw_video_ids(cursor.isNull(offset + 54) ? null : cursor.getString(offset + 54));
        entity.set_raw_images(cursor.isNull(offset + 55) ? null : cursor.getString(offset + 55));
        entity.set_raw_languages_ids(cursor.isNull(offset + 56) ? null : cursor.getString(offset + 56));
        entity.setTaggedCount(cursor.getInt(offset + 57));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(GpsItem entity, long rowId) {
        // The rowId reported by the insert becomes the entity's id, because _id is the rowid
        // alias.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GpsItem entity) {
        // Tolerates a null entity by returning null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */    
    @Override
    public boolean hasKey(GpsItem entity) {
        // Unlike getKey, this calls getId on the entity directly, so callers pass a non-null
        // entity. It returns false for an entity whose id has not been set or assigned yet.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Tells the base class that entities of this type may be updated.
        return true;
    }

}
