/*
 * Maps Country entities to the COUNTRY SQLite table through greenDAO's AbstractDao. The Properties
 * ordinals, the CREATE TABLE column order, the 1-based bind indexes and the cursor offsets all
 * list the same ten columns. A new column must be added in each of them and in Country's full
 * constructor. Unlike ChatMessageDao, this DAO keeps no session, and the boolean active is stored
 * as the integer 1 or 0.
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
 * DAO for table "COUNTRY".
*/
public class CountryDao extends AbstractDao<Country, Long> {

    public static final String TABLENAME = "COUNTRY";

    /**
     * Properties of entity Country.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * _id is INTEGER PRIMARY KEY, so SQLite uses it as the row id and fills it when a row is
         * inserted with NULL there.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Iso = new Property(2, String.class, "iso", false, "ISO");
        public final static Property Currency = new Property(3, String.class, "currency", false, "CURRENCY");
        public final static Property North = new Property(4, double.class, "north", false, "NORTH");
        public final static Property South = new Property(5, double.class, "south", false, "SOUTH");
        public final static Property East = new Property(6, double.class, "east", false, "EAST");
        public final static Property West = new Property(7, double.class, "west", false, "WEST");
        public final static Property Active = new Property(8, boolean.class, "active", false, "ACTIVE");
        /**
         * createTable quotes every identifier, which lets the SQL keyword ORDER serve as a column
         * name.
         */
        public final static Property Order = new Property(9, int.class, "order", false, "ORDER");
    }

    public CountryDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session goes only to the base class; Country has no relation that would need it.
     */
    public CountryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, this does nothing when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The bounds, active and order are NOT NULL because their fields are primitives; name, iso
        // and currency may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"COUNTRY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"ISO\" TEXT," + // 2: iso
                "\"CURRENCY\" TEXT," + // 3: currency
                "\"NORTH\" REAL NOT NULL ," + // 4: north
                "\"SOUTH\" REAL NOT NULL ," + // 5: south
                "\"EAST\" REAL NOT NULL ," + // 6: east
                "\"WEST\" REAL NOT NULL ," + // 7: west
                "\"ACTIVE\" INTEGER NOT NULL ," + // 8: active
                "\"ORDER\" INTEGER NOT NULL );"); // 9: order
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COUNTRY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Country entity) {
        // Clearing first makes a null string leave its parameter unbound, storing NULL instead of
        // a value left from the previous bind.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, so SQLite assigns the row id on insert.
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
 
        String currency = entity.getCurrency();
        if (currency != null) {
            stmt.bindString(4, currency);
        }
        stmt.bindDouble(5, entity.getNorth());
        stmt.bindDouble(6, entity.getSouth());
        stmt.bindDouble(7, entity.getEast());
        stmt.bindDouble(8, entity.getWest());
        // active is written as 1 or 0; readEntity turns any nonzero value back into true.
        stmt.bindLong(9, entity.isActive() ? 1L: 0L);
        stmt.bindLong(10, entity.getOrder());
    }

    /**
     * Identical binding for a raw SQLiteStatement; keep it in step with the DatabaseStatement
     * variant.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Country entity) {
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
 
        String currency = entity.getCurrency();
        if (currency != null) {
            stmt.bindString(4, currency);
        }
        stmt.bindDouble(5, entity.getNorth());
        stmt.bindDouble(6, entity.getSouth());
        stmt.bindDouble(7, entity.getEast());
        stmt.bindDouble(8, entity.getWest());
        stmt.bindLong(9, entity.isActive() ? 1L: 0L);
        stmt.bindLong(10, entity.getOrder());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Country readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, and table column i is read at
        // offset + i; west, with ordinal 7, is read at offset + 7.
        Country entity = new Country( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // iso
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // currency
            cursor.getDouble(offset + 4), // north
            cursor.getDouble(offset + 5), // south
            cursor.getDouble(offset + 6), // east
            cursor.getDouble(offset + 7), // west
            cursor.getShort(offset + 8) != 0, // active
            cursor.getInt(offset + 9) // order
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Country entity, int offset) {
        // Overwrites every field of an existing instance in place with the values of the current
        // row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIso(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCurrency(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNorth(cursor.getDouble(offset + 4));
        entity.setSouth(cursor.getDouble(offset + 5));
        entity.setEast(cursor.getDouble(offset + 6));
        entity.setWest(cursor.getDouble(offset + 7));
        entity.setActive(cursor.getShort(offset + 8) != 0);
        entity.setOrder(cursor.getInt(offset + 9));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Country entity, long rowId) {
        // Stores the SQLite row id as the key after insert; from then on the entity's equals and
        // hashCode use it.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Country entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Country entity) {
        // Requires a non-null entity, unlike getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
