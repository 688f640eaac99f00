/*
 * Maps Fish objects to rows of the FISH table for greenDAO. It owns the table's DDL, binds an
 * entity's fields to prepared statement parameters on insert and update, and rebuilds entities
 * from cursor columns on load. Column positions are fixed as id, name, lat, type, order, and the
 * DDL, the Properties indexes, bindValues and readEntity all depend on that order.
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
 * DAO for table "FISH".
*/
public class FishDao extends AbstractDao<Fish, Long> {

    public static final String TABLENAME = "FISH";

    /**
     * Properties of entity Fish.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position that readEntity adds to its offset; the last
         * is the real column name, so Id maps to _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Lat = new Property(2, String.class, "lat", false, "LAT");
        public final static Property Type = new Property(3, int.class, "type", false, "TYPE");
        public final static Property Order = new Property(4, int.class, "order", false, "ORDER");
    }

    public FishDao(DaoConfig config) {
        super(config);
    }
    
    public FishDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Names are double-quoted because ORDER is an SQL keyword; _id is INTEGER PRIMARY KEY, so
        // it aliases the SQLite rowid and an insert with no id gets a new one assigned.
        db.execSQL("CREATE TABLE " + constraint + "\"FISH\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"LAT\" TEXT," + // 2: lat
                "\"TYPE\" INTEGER NOT NULL ," + // 3: type
                "\"ORDER\" INTEGER NOT NULL );"); // 4: order
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FISH\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Fish entity) {
        // Clearing first matters because statements are reused: a null field is skipped below, and
        // without clearing it would keep the previous entity's value instead of binding NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String lat = entity.getLat();
        if (lat != null) {
            stmt.bindString(3, lat);
        }
        // Positions here are 1-based, one above the property index; type and order are primitives
        // and are always bound.
        stmt.bindLong(4, entity.getType());
        stmt.bindLong(5, entity.getOrder());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Fish entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String lat = entity.getLat();
        if (lat != null) {
            stmt.bindString(3, lat);
        }
        stmt.bindLong(4, entity.getType());
        stmt.bindLong(5, entity.getOrder());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Fish readEntity(Cursor cursor, int offset) {
        // Columns are read at offset plus the property index, so the entity can start mid-row:
        // with offset 5, name comes from column 6. Type and order use getInt with no null check
        // since the table declares them NOT NULL.
        Fish entity = new Fish( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // lat
            cursor.getInt(offset + 3), // type
            cursor.getInt(offset + 4) // order
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Fish entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLat(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.getInt(offset + 3));
        entity.setOrder(cursor.getInt(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Fish entity, long rowId) {
        // Copies the row id SQLite assigned into the entity, so after insert the object holds its
        // key; a new row 12 sets id to 12.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Fish entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Fish entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
