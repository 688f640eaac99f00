/*
 * Maps UserInfo objects to and from rows of the USER_INFO SQLite table for the greenDAO framework,
 * which calls these overrides during inserts, updates, queries and refreshes. Each column has a
 * fixed position, and four places must agree: the Properties ordinal, the column order in
 * createTable, the 1-based parameter index in bindValues (ordinal plus one), and the cursor offset
 * in readEntity (the ordinal). Strings map to nullable TEXT, ints and longs to NOT NULL INTEGER,
 * and booleans to INTEGER 1 or 0. Entities attached through this class receive the session held
 * here.
 */
package cz.pritanex.pritanex.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "USER_INFO".
*/
public class UserInfoDao extends AbstractDao<UserInfo, Long> {

    /**
     * Table name for the framework; the CREATE and DROP statements below spell "USER_INFO" out
     * separately, so a rename must touch all three.
     */
    public static final String TABLENAME = "USER_INFO";

    /**
     * Properties of entity UserInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, entity field name, primary-key flag and column name;
         * only Id sets the flag, and its column "_id" sits at cursor position offset + 0.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property DisplayName = new Property(1, String.class, "displayName", false, "DISPLAY_NAME");
        public final static Property CompanyName = new Property(2, String.class, "companyName", false, "COMPANY_NAME");
        public final static Property CompanyId = new Property(3, String.class, "companyId", false, "COMPANY_ID");
        public final static Property FirstName = new Property(4, String.class, "firstName", false, "FIRST_NAME");
        public final static Property LastName = new Property(5, String.class, "lastName", false, "LAST_NAME");
        public final static Property City = new Property(6, String.class, "city", false, "CITY");
        public final static Property Street = new Property(7, String.class, "street", false, "STREET");
        public final static Property ZipCode = new Property(8, String.class, "zipCode", false, "ZIP_CODE");
        /**
         * Sex has ordinal 9, so bindValues binds it at parameter 10 and readEntity reads it from
         * offset + 9; every property follows this rule, which breaks if a column is added or
         * reordered in one place only.
         */
        public final static Property Sex = new Property(9, int.class, "sex", false, "SEX");
        public final static Property BirthDate = new Property(10, String.class, "birthDate", false, "BIRTH_DATE");
        public final static Property LangId = new Property(11, long.class, "langId", false, "LANG_ID");
        public final static Property Country = new Property(12, String.class, "country", false, "COUNTRY");
        public final static Property CountryName = new Property(13, String.class, "countryName", false, "COUNTRY_NAME");
        public final static Property AccountType = new Property(14, int.class, "accountType", false, "ACCOUNT_TYPE");
        public final static Property Registered = new Property(15, String.class, "registered", false, "REGISTERED");
        public final static Property PhotoURL = new Property(16, String.class, "photoURL", false, "PHOTO_URL");
        public final static Property BigPhotoURL = new Property(17, String.class, "bigPhotoURL", false, "BIG_PHOTO_URL");
        public final static Property Favourite = new Property(18, int.class, "favourite", false, "FAVOURITE");
        public final static Property Block = new Property(19, int.class, "block", false, "BLOCK");
        public final static Property Searched = new Property(20, long.class, "searched", false, "SEARCHED");
        public final static Property TotalGuide = new Property(21, int.class, "totalGuide", false, "TOTAL_GUIDE");
        public final static Property TotalGallery = new Property(22, int.class, "totalGallery", false, "TOTAL_GALLERY");
        public final static Property TotalBlog = new Property(23, int.class, "totalBlog", false, "TOTAL_BLOG");
        /**
         * These three booleans are stored as INTEGER, written as 1 or 0 and read back as true for
         * any nonzero value.
         */
        public final static Property IsAmbassador = new Property(24, boolean.class, "isAmbassador", false, "IS_AMBASSADOR");
        public final static Property HasStory = new Property(25, boolean.class, "hasStory", false, "HAS_STORY");
        public final static Property PlayedStory = new Property(26, boolean.class, "playedStory", false, "PLAYED_STORY");
        public final static Property LangsRaw = new Property(27, String.class, "langsRaw", false, "LANGS_RAW");
    }

    /**
     * Null when the single-argument constructor is used, in which case attachEntity hands null to
     * each entity.
     */
    private DaoSession daoSession;


    public UserInfoDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps its own reference to the session so attachEntity can pass it to entities; the
     * superclass receives it as well.
     */
    public UserInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "USER_INFO" (...),
        // so calling it on an existing table does nothing; with false, SQLite raises an error if
        // the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Primitive fields get NOT NULL columns because bindValues always binds them, while String
        // fields get plain TEXT that may hold NULL; an INTEGER PRIMARY KEY column is SQLite's
        // alias for the rowid.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"DISPLAY_NAME\" TEXT," + // 1: displayName
                "\"COMPANY_NAME\" TEXT," + // 2: companyName
                "\"COMPANY_ID\" TEXT," + // 3: companyId
                "\"FIRST_NAME\" TEXT," + // 4: firstName
                "\"LAST_NAME\" TEXT," + // 5: lastName
                "\"CITY\" TEXT," + // 6: city
                "\"STREET\" TEXT," + // 7: street
                "\"ZIP_CODE\" TEXT," + // 8: zipCode
                "\"SEX\" INTEGER NOT NULL ," + // 9: sex
                "\"BIRTH_DATE\" TEXT," + // 10: birthDate
                "\"LANG_ID\" INTEGER NOT NULL ," + // 11: langId
                "\"COUNTRY\" TEXT," + // 12: country
                "\"COUNTRY_NAME\" TEXT," + // 13: countryName
                "\"ACCOUNT_TYPE\" INTEGER NOT NULL ," + // 14: accountType
                "\"REGISTERED\" TEXT," + // 15: registered
                "\"PHOTO_URL\" TEXT," + // 16: photoURL
                "\"BIG_PHOTO_URL\" TEXT," + // 17: bigPhotoURL
                "\"FAVOURITE\" INTEGER NOT NULL ," + // 18: favourite
                "\"BLOCK\" INTEGER NOT NULL ," + // 19: block
                "\"SEARCHED\" INTEGER NOT NULL ," + // 20: searched
                "\"TOTAL_GUIDE\" INTEGER NOT NULL ," + // 21: totalGuide
                "\"TOTAL_GALLERY\" INTEGER NOT NULL ," + // 22: totalGallery
                "\"TOTAL_BLOG\" INTEGER NOT NULL ," + // 23: totalBlog
                "\"IS_AMBASSADOR\" INTEGER NOT NULL ," + // 24: isAmbassador
                "\"HAS_STORY\" INTEGER NOT NULL ," + // 25: hasStory
                "\"PLAYED_STORY\" INTEGER NOT NULL ," + // 26: playedStory
                "\"LANGS_RAW\" TEXT);"); // 27: langsRaw
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Same pattern as createTable: IF EXISTS turns dropping a missing table into a no-op
        // instead of an SQLite error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_INFO\"";
        db.execSQL(sql);
    }

    /**
     * Fills an insert or update statement from the entity, one parameter per column in ordinal
     * order; this overload takes greenDAO's statement wrapper, and the SQLiteStatement overload
     * below must stay identical to it.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, UserInfo entity) {
        // Null Strings are skipped rather than bound, so clearing first resets every parameter to
        // NULL; without it, a statement bound before would keep the previous entity's value in
        // each skipped column.
        stmt.clearBindings();
        // Parameter 1 always receives the entity's id, so whatever it holds, including 0, is
        // written as the key.
        stmt.bindLong(1, entity.getId());
 
        // Each String column follows this shape: bind only when non-null, otherwise leave the
        // cleared parameter so the column stores NULL; an empty string is stored as an empty
        // string, not as NULL.
        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(2, displayName);
        }
 
        String companyName = entity.getCompanyName();
        if (companyName != null) {
            stmt.bindString(3, companyName);
        }
 
        String companyId = entity.getCompanyId();
        if (companyId != null) {
            stmt.bindString(4, companyId);
        }
 
        String firstName = entity.getFirstName();
        if (firstName != null) {
            stmt.bindString(5, firstName);
        }
 
        String lastName = entity.getLastName();
        if (lastName != null) {
            stmt.bindString(6, lastName);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(7, city);
        }
 
        String street = entity.getStreet();
        if (street != null) {
            stmt.bindString(8, street);
        }
 
        String zipCode = entity.getZipCode();
        if (zipCode != null) {
            stmt.bindString(9, zipCode);
        }
        // Primitive columns need no null check; an int is widened to long for binding, so sex 2 is
        // bound as 2L at parameter 10.
        stmt.bindLong(10, entity.getSex());
 
        String birthDate = entity.getBirthDate();
        if (birthDate != null) {
            stmt.bindString(11, birthDate);
        }
        // langId, and searched further on, are long fields stored as full 64-bit values; the other
        // numeric fields are ints.
        stmt.bindLong(12, entity.getLangId());
 
        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(13, country);
        }
 
        String countryName = entity.getCountryName();
        if (countryName != null) {
            stmt.bindString(14, countryName);
        }
        stmt.bindLong(15, entity.getAccountType());
 
        String registered = entity.getRegistered();
        if (registered != null) {
            stmt.bindString(16, registered);
        }
 
        String photoURL = entity.getPhotoURL();
        if (photoURL != null) {
            stmt.bindString(17, photoURL);
        }
 
        String bigPhotoURL = entity.getBigPhotoURL();
        if (bigPhotoURL != null) {
            stmt.bindString(18, bigPhotoURL);
        }
        // favourite and block are plain ints, bound as their numeric value, unlike the three
        // booleans that follow.
        stmt.bindLong(19, entity.getFavourite());
        stmt.bindLong(20, entity.getBlock());
        stmt.bindLong(21, entity.getSearched());
        stmt.bindLong(22, entity.getTotalGuide());
        stmt.bindLong(23, entity.getTotalGallery());
        stmt.bindLong(24, entity.getTotalBlog());
        // Booleans are encoded as 1L for true and 0L for false; readEntity decodes them with != 0,
        // so the pair round-trips.
        stmt.bindLong(25, entity.getIsAmbassador() ? 1L: 0L);
        stmt.bindLong(26, entity.getHasStory() ? 1L: 0L);
        stmt.bindLong(27, entity.getPlayedStory() ? 1L: 0L);
 
        String langsRaw = entity.getLangsRaw();
        if (langsRaw != null) {
            stmt.bindString(28, langsRaw);
        }
    }

    /**
     * Same binding as the overload above, but on Android's own SQLiteStatement; any column change
     * must be made in both bodies.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, UserInfo entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(2, displayName);
        }
 
        String companyName = entity.getCompanyName();
        if (companyName != null) {
            stmt.bindString(3, companyName);
        }
 
        String companyId = entity.getCompanyId();
        if (companyId != null) {
            stmt.bindString(4, companyId);
        }
 
        String firstName = entity.getFirstName();
        if (firstName != null) {
            stmt.bindString(5, firstName);
        }
 
        String lastName = entity.getLastName();
        if (lastName != null) {
            stmt.bindString(6, lastName);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(7, city);
        }
 
        String street = entity.getStreet();
        if (street != null) {
            stmt.bindString(8, street);
        }
 
        String zipCode = entity.getZipCode();
        if (zipCode != null) {
            stmt.bindString(9, zipCode);
        }
        stmt.bindLong(10, entity.getSex());
 
        String birthDate = entity.getBirthDate();
        if (birthDate != null) {
            stmt.bindString(11, birthDate);
        }
        stmt.bindLong(12, entity.getLangId());
 
        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(13, country);
        }
 
        String countryName = entity.getCountryName();
        if (countryName != null) {
            stmt.bindString(14, countryName);
        }
        stmt.bindLong(15, entity.getAccountType());
 
        String registered = entity.getRegistered();
        if (registered != null) {
            stmt.bindString(16, registered);
        }
 
        String photoURL = entity.getPhotoURL();
        if (photoURL != null) {
            stmt.bindString(17, photoURL);
        }
 
        String bigPhotoURL = entity.getBigPhotoURL();
        if (bigPhotoURL != null) {
            stmt.bindString(18, bigPhotoURL);
        }
        stmt.bindLong(19, entity.getFavourite());
        stmt.bindLong(20, entity.getBlock());
        stmt.bindLong(21, entity.getSearched());
        stmt.bindLong(22, entity.getTotalGuide());
        stmt.bindLong(23, entity.getTotalGallery());
        stmt.bindLong(24, entity.getTotalBlog());
        stmt.bindLong(25, entity.getIsAmbassador() ? 1L: 0L);
        stmt.bindLong(26, entity.getHasStory() ? 1L: 0L);
        stmt.bindLong(27, entity.getPlayedStory() ? 1L: 0L);
 
        String langsRaw = entity.getLangsRaw();
        if (langsRaw != null) {
            stmt.bindString(28, langsRaw);
        }
    }

    /**
     * Runs the superclass bookkeeping first, then gives the entity this DAO's session, which may
     * be null.
     */
    @Override
    protected final void attachEntity(UserInfo entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /**
     * Reads the key from the first column of the entity's range, offset + 0, the same column
     * readEntity uses for the id.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new UserInfo from the current row with its columns starting at offset, so the
     * entity can sit after other columns in a wider result; with offset 5 the id comes from column
     * 5 and langsRaw from column 32. Nullable TEXT columns are checked with isNull so NULL becomes
     * a Java null; primitive columns are read directly.
     */
    @Override
    public UserInfo readEntity(Cursor cursor, int offset) {
        UserInfo entity = new UserInfo(
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // displayName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // companyName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // companyId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // firstName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // lastName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // city
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // street
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // zipCode
            cursor.getInt(offset + 9), // sex
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // birthDate
            cursor.getLong(offset + 11), // langId
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // country
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // countryName
            cursor.getInt(offset + 14), // accountType
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // registered
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // photoURL
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // bigPhotoURL
            cursor.getInt(offset + 18), // favourite
            cursor.getInt(offset + 19), // block
            cursor.getLong(offset + 20), // searched
            cursor.getInt(offset + 21), // totalGuide
            cursor.getInt(offset + 22), // totalGallery
            cursor.getInt(offset + 23), // totalBlog
            cursor.getShort(offset + 24) != 0, // isAmbassador
            cursor.getShort(offset + 25) != 0, // hasStory
            cursor.getShort(offset + 26) != 0, // playedStory
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27) // langsRaw
        );
        return entity;
    }
     
    /**
     * Overwrites every field of an existing entity from the row instead of allocating a new one,
     * using the same offsets and null handling as the constructing readEntity, so the two methods
     * must change together.
     */
    @Override
    public void readEntity(Cursor cursor, UserInfo entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        entity.setDisplayName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCompanyName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCompanyId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFirstName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLastName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCity(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setStreet(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setZipCode(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSex(cursor.getInt(offset + 9));
        entity.setBirthDate(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setLangId(cursor.getLong(offset + 11));
        entity.setCountry(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setCountryName(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setAccountType(cursor.getInt(offset + 14));
        entity.setRegistered(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setPhotoURL(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setBigPhotoURL(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setFavourite(cursor.getInt(offset + 18));
        entity.setBlock(cursor.getInt(offset + 19));
        entity.setSearched(cursor.getLong(offset + 20));
        entity.setTotalGuide(cursor.getInt(offset + 21));
        entity.setTotalGallery(cursor.getInt(offset + 22));
        entity.setTotalBlog(cursor.getInt(offset + 23));
        // Any nonzero stored value, not just 1, reads as true.
        entity.setIsAmbassador(cursor.getShort(offset + 24) != 0);
        entity.setHasStory(cursor.getShort(offset + 25) != 0);
        entity.setPlayedStory(cursor.getShort(offset + 26) != 0);
        entity.setLangsRaw(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
     }
    
    /**
     * Called after an insert with SQLite's rowid; because _id aliases the rowid, that value is the
     * key, so it is copied into the entity and returned, and rowId 42 leaves getId() returning 42.
     */
    @Override
    protected final Long updateKeyAfterInsert(UserInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * Returns null only for a null entity; for any other entity the primitive id is boxed, so an
     * id of 0 comes back as 0L, not null.
     */
    @Override
    public Long getKey(UserInfo entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Always throws UnsupportedOperationException, so callers cannot use hasKey with this entity
     * type.
     */
    @Override
    public boolean hasKey(UserInfo entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /**
     * True lets the framework write into existing instances, as updateKeyAfterInsert and the
     * in-place readEntity do.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
