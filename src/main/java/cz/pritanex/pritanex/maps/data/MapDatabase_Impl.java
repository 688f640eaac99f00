/*
 * Backs MapDatabase with a Room open helper for a single map_items table at schema version 3.
 * createOpenHelper builds a delegate that creates, drops and validates that table and passes
 * lifecycle events on to any registered RoomDatabase callbacks, then hands it to the configured
 * SQLite helper factory. On open, the database handle is stored and the invalidation tracker
 * started before callbacks run. mapItemDao lazily builds one DAO for this database and shares it
 * across threads. No auto-migrations are declared, and invalidation tracking watches only
 * map_items.
 */
package cz.pritanex.pritanex.maps.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import dao.MapItemDao;
import dao.MapItemDao_Impl;
import androidx.room.DatabaseConfiguration;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import androidx.room.InvalidationTracker;

public final class MapDatabase_Impl extends MapDatabase {
    /**
     * Volatile so that a DAO published inside the lock is fully visible to threads that take the
     * unlocked fast path in mapItemDao.
     */
    private volatile MapItemDao _mapItemDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 3 is the schema version Room compares against the stored database to decide whether
        // migrations must run.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Rows are keyed by id, category, country_id and area_id together, so one id can
                // repeat under another category, country or area. Keep this in step with the
                // column list checked in onValidateSchema.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `map_items` (`id` INTEGER NOT NULL, `area_id` INTEGER NOT NULL, `category` TEXT NOT NULL, `spot_category` INTEGER, `country_id` INTEGER NOT NULL, `country_code` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `name` TEXT, `address` TEXT, `image` TEXT, `trout` TEXT, `water_nature` TEXT, `is_region` INTEGER NOT NULL, `districts_count` INTEGER NOT NULL, PRIMARY KEY(`id`, `category`, `country_id`, `area_id`))");
                // Room keeps the schema identity hash in row 42 of this table and compares it on
                // later opens to detect a schema that no longer matches this class.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ba6652ec0cd1e17f06d20518c33a2586')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Drops every stored map item, so the callbacks in mCallbacks then see the
                // emptied database.
                _db.execSQL("DROP TABLE IF EXISTS `map_items`");
                // mCallbacks is null when no callbacks were registered, so each of these loops is
                // skipped in that case.
                if (MapDatabase_Impl.this.mCallbacks != null) {
                    Iterator it = MapDatabase_Impl.this.mCallbacks.iterator();
                    while (it.hasNext()) {
                        ((RoomDatabase.Callback) it.next()).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                // Only forwards creation to callbacks; the tables themselves come from
                // createAllTables, which Room runs before this.
                if (MapDatabase_Impl.this.mCallbacks != null) {
                    Iterator it = MapDatabase_Impl.this.mCallbacks.iterator();
                    while (it.hasNext()) {
                        ((RoomDatabase.Callback) it.next()).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Stored before internalInitInvalidationTracker and the callbacks run, so they can
                // reach the open database.
                MapDatabase_Impl.this.mDatabase = _db;
                // Starts watching map_items so observers of DAO queries are told when its rows
                // change.
                MapDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (MapDatabase_Impl.this.mCallbacks != null) {
                    Iterator it = MapDatabase_Impl.this.mCallbacks.iterator();
                    while (it.hasNext()) {
                        ((RoomDatabase.Callback) it.next()).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
                // Removes full-text-search sync triggers left in the file after a migration;
                // map_items has no FTS table, so this finds nothing to drop for it.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Column arguments are name, type, not-null, primary-key position, default and
                // origin; position 0 means the column is not in the key, and 1 to 4 follow the
                // PRIMARY KEY order, so category is 2 and area_id is 4 even though area_id is
                // declared second in the table.
                HashMap hashMap = new HashMap(15);
                hashMap.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                hashMap.put("area_id", new TableInfo.Column("area_id", "INTEGER", true, 4, null, 1));
                hashMap.put("category", new TableInfo.Column("category", "TEXT", true, 2, null, 1));
                hashMap.put("spot_category", new TableInfo.Column("spot_category", "INTEGER", false, 0, null, 1));
                hashMap.put("country_id", new TableInfo.Column("country_id", "INTEGER", true, 3, null, 1));
                hashMap.put("country_code", new TableInfo.Column("country_code", "TEXT", false, 0, null, 1));
                hashMap.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, 1));
                hashMap.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, 1));
                hashMap.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
                hashMap.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, 1));
                hashMap.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, 1));
                hashMap.put("trout", new TableInfo.Column("trout", "TEXT", false, 0, null, 1));
                hashMap.put("water_nature", new TableInfo.Column("water_nature", "TEXT", false, 0, null, 1));
                hashMap.put("is_region", new TableInfo.Column("is_region", "INTEGER", true, 0, null, 1));
                hashMap.put("districts_count", new TableInfo.Column("districts_count", "INTEGER", true, 0, null, 1));
                // The two empty sets mean the expected table has no foreign keys and no indices;
                // an index added to the real table would make validation fail.
                TableInfo tableInfo = new TableInfo("map_items", hashMap, new HashSet(0), new HashSet(0));
                TableInfo foundTableInfo = TableInfo.read(_db, "map_items");
                // Any difference in a column's type, nullability or key position counts as a
                // mismatch, such as latitude stored as nullable REAL.
                if (tableInfo.equals(foundTableInfo)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                // The message shows the expected and found table side by side, and Room reports it
                // when the open fails.
                return new RoomOpenHelper.ValidationResult(false, "map_items(cz.pritanex.pritanex.maps.data.MapItem).\n Expected:\n" + tableInfo + "\n Found:\n" + foundTableInfo);
            }
        }, "ba6652ec0cd1e17f06d20518c33a2586", "45abd55c2cf4c9a93fcf54bdec56af1e");
        // Registering openHelper as the callback sends the SQLite create, upgrade and open events
        // to the delegate above; the factory from the configuration builds the actual helper for
        // the named database file.
        SupportSQLiteOpenHelper.Configuration helperConfiguration = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(openHelper).build();
        return configuration.sqliteOpenHelperFactory.create(helperConfiguration);
    }

    @Override
    public MapItemDao mapItemDao() {
        MapItemDao mapItemDao;
        // Fast path without locking once the DAO exists; the check is repeated under the lock so
        // two racing threads still create only one MapItemDao_Impl.
        if (this._mapItemDao != null) {
            return this._mapItemDao;
        }
        synchronized (this) {
            if (this._mapItemDao == null) {
                this._mapItemDao = new MapItemDao_Impl(this);
            }
            mapItemDao = this._mapItemDao;
        }
        return mapItemDao;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The two empty maps mean there are no shadow tables and no views, so only changes to
        // map_items are reported.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "map_items");
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // Returns a new empty list on each call because the database declares no auto-migrations.
        return new ArrayList();
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Maps the DAO class to the type converters it needs, so Room can check that each one is
        // supplied when the database is built.
        HashMap map = new HashMap();
        map.put(MapItemDao.class, MapItemDao_Impl.getRequiredConverters());
        return map;
    }
}
