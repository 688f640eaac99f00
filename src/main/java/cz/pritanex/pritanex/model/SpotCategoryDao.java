/*
 * Maps SpotCategory objects to the SPOT_CATEGORY table through greenDAO's AbstractDao. Fields bind
 * at their Property ordinal plus one and are read back at a cursor offset equal to the ordinal, in
 * the column order createTable lays out. attachEntity gives each entity the session that its
 * parent and children relations use. _querySpotCategory_Children serves getChildren with a query
 * that is built once, kept in a field and reused for every parent id.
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
 * DAO for table "SPOT_CATEGORY".
*/
public class SpotCategoryDao extends AbstractDao<SpotCategory, Long> {

    public static final String TABLENAME = "SPOT_CATEGORY";

    /**
     * Properties of entity SpotCategory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        /**
         * Long rather than long, so PARENT_ID can be NULL.
         */
        public final static Property ParentId = new Property(2, Long.class, "parentId", false, "PARENT_ID");
        public final static Property Position = new Property(3, int.class, "position", false, "POSITION");
        public final static Property Count = new Property(4, int.class, "count", false, "COUNT");
    }

    private DaoSession daoSession;
    /**
     * Built on the first children lookup and then reused for every later one.
     */
    private Query<SpotCategory> spotCategory_ChildrenQuery;

    public SpotCategoryDao(DaoConfig config) {
        super(config);
    }
    
    public SpotCategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // PARENT_ID is the only integer column besides the key without NOT NULL, matching the
        // boxed parentId field.
        db.execSQL("CREATE TABLE " + constraint + "\"SPOT_CATEGORY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"PARENT_ID\" INTEGER," + // 2: parentId
                "\"POSITION\" INTEGER NOT NULL ," + // 3: position
                "\"COUNT\" INTEGER NOT NULL );"); // 4: count
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SPOT_CATEGORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SpotCategory entity) {
        // Clearing first leaves a null id, name or parentId unbound, so it is saved as NULL
        // instead of carrying a value bound for an earlier entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // An unbound id lets SQLite assign the row id on insert, and updateKeyAfterInsert then
            // writes it back.
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Long parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(3, parentId);
        }
        // position binds at 4 because its ordinal is 3 and SQL parameters count from 1.
        stmt.bindLong(4, entity.getPosition());
        stmt.bindLong(5, entity.getCount());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SpotCategory entity) {
        // Binds the same values as the DatabaseStatement overload above; the two must stay in
        // step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Long parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(3, parentId);
        }
        stmt.bindLong(4, entity.getPosition());
        stmt.bindLong(5, entity.getCount());
    }

    @Override
    protected final void attachEntity(SpotCategory entity) {
        super.attachEntity(entity);
        // Without the session, getParent and getChildren on a loaded category would never reach
        // the database.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public SpotCategory readEntity(Cursor cursor, int offset) {
        // parentId goes through the isNull check, so a NULL column stays null instead of becoming
        // 0.
        SpotCategory entity = new SpotCategory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // parentId
            cursor.getInt(offset + 3), // position
            cursor.getInt(offset + 4) // count
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, SpotCategory entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setParentId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setPosition(cursor.getInt(offset + 3));
        entity.setCount(cursor.getInt(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(SpotCategory entity, long rowId) {
        // After insert the entity carries its new row id, which getChildren passes as the parent
        // id to query.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(SpotCategory entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SpotCategory entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "children" to-many relationship of SpotCategory. */
    public List<SpotCategory> _querySpotCategory_Children(Long parentId) {
        // The lock covers only building the shared query, so two first callers cannot both build
        // and store one.
        synchronized (this) {
            if (spotCategory_ChildrenQuery == null) {
                QueryBuilder<SpotCategory> queryBuilder = queryBuilder();
                // Filters on PARENT_ID and sorts by POSITION ascending; the value compared is set
                // on each call by setParameter below.
                queryBuilder.where(Properties.ParentId.eq(null));
                queryBuilder.orderRaw("T.\"POSITION\" ASC");
                spotCategory_ChildrenQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives a query instance for this thread, so setting its parameter here
        // does not affect another thread using the same cached query.
        Query<SpotCategory> query = spotCategory_ChildrenQuery.forCurrentThread();
        // Parameter 0 is the PARENT_ID condition; e.g. parentId 3 lists the categories whose
        // PARENT_ID is 3, in position order.
        query.setParameter(0, parentId);
        return query.list();
    }

}
