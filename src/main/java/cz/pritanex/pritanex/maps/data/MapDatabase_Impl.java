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
import u0.f_2;
import u0.p_2;
import u0.r_2;

import z0.i_2;
import z0.j_2;

import androidx.room.InvalidationTracker;

public final class MapDatabase_Impl extends MapDatabase {
    private volatile MapItemDao _mapItemDao;

    @Override
    protected j_2 h(f_2 configuration) {
        r_2 openHelper = new r_2(configuration, new r_2.b_2(3) {
            @Override
            public void a(i_2 _db) {
                // Rows are keyed by id, category, country_id and area_id together, so one id can
                // repeat under another category, country or area. Keep this in step with the
                // column list checked in g.
                _db.o("CREATE TABLE IF NOT EXISTS `map_items` (`id` INTEGER NOT NULL, `area_id` INTEGER NOT NULL, `category` TEXT NOT NULL, `spot_category` INTEGER, `country_id` INTEGER NOT NULL, `country_code` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `name` TEXT, `address` TEXT, `image` TEXT, `trout` TEXT, `water_nature` TEXT, `is_region` INTEGER NOT NULL, `districts_count` INTEGER NOT NULL, PRIMARY KEY(`id`, `category`, `country_id`, `area_id`))");
                _db.o("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This hash must equal the first string passed after the callback below. Changing
                // only one of them makes the two disagree.
                _db.o("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ba6652ec0cd1e17f06d20518c33a2586')");
            }

            @Override
            public void b(i_2 _db) {
                // Drops every stored map item, so the callbacks in h then see the emptied
                // database.
                _db.o("DROP TABLE IF EXISTS `map_items`");
                if (MapDatabase_Impl.this.h != null) {
                    Iterator it = MapDatabase_Impl.this.h.iterator();
                    while (it.hasNext()) {
                        ((p_2.b_2) it.next()).b(_db);
                    }
                }
            }

            @Override
            public void c(i_2 _db) {
                if (MapDatabase_Impl.this.h != null) {
                    Iterator it = MapDatabase_Impl.this.h.iterator();
                    while (it.hasNext()) {
                        ((p_2.b_2) it.next()).a(_db);
                    }
                }
            }

            @Override
            public void d(i_2 _db) {
                // Stored before u and the callbacks run, so they can reach the open database.
                MapDatabase_Impl.this.a = _db;
                MapDatabase_Impl.this.u(_db);
                if (MapDatabase_Impl.this.h != null) {
                    Iterator it = MapDatabase_Impl.this.h.iterator();
                    while (it.hasNext()) {
                        ((p_2.b_2) it.next()).c(_db);
                    }
                }
            }

            @Override
            public void e(i_2 _db) {
            }

            @Override
            public void f(i_2 _db) {
                x0.b_2.a(_db);
            }

            @Override
            public r_2.c_2 g(i_2 _db) {
                // Must describe the same columns as the CREATE TABLE above. The fourth argument is
                // the column's place in the primary key: 1 to 4 for id, category, country_id and
                // area_id, and 0 otherwise.
                HashMap hashMap = new HashMap(15);
                hashMap.put("id", new x0.d_2.a_2("id", "INTEGER", true, 1, null, 1));
                hashMap.put("area_id", new x0.d_2.a_2("area_id", "INTEGER", true, 4, null, 1));
                hashMap.put("category", new x0.d_2.a_2("category", "TEXT", true, 2, null, 1));
                hashMap.put("spot_category", new x0.d_2.a_2("spot_category", "INTEGER", false, 0, null, 1));
                hashMap.put("country_id", new x0.d_2.a_2("country_id", "INTEGER", true, 3, null, 1));
                hashMap.put("country_code", new x0.d_2.a_2("country_code", "TEXT", false, 0, null, 1));
                hashMap.put("latitude", new x0.d_2.a_2("latitude", "REAL", true, 0, null, 1));
                hashMap.put("longitude", new x0.d_2.a_2("longitude", "REAL", true, 0, null, 1));
                hashMap.put("name", new x0.d_2.a_2("name", "TEXT", false, 0, null, 1));
                hashMap.put("address", new x0.d_2.a_2("address", "TEXT", false, 0, null, 1));
                hashMap.put("image", new x0.d_2.a_2("image", "TEXT", false, 0, null, 1));
                hashMap.put("trout", new x0.d_2.a_2("trout", "TEXT", false, 0, null, 1));
                hashMap.put("water_nature", new x0.d_2.a_2("water_nature", "TEXT", false, 0, null, 1));
                hashMap.put("is_region", new x0.d_2.a_2("is_region", "INTEGER", true, 0, null, 1));
                hashMap.put("districts_count", new x0.d_2.a_2("districts_count", "INTEGER", true, 0, null, 1));
                x0.d_2 tableInfo = new x0.d_2("map_items", hashMap, new HashSet(0), new HashSet(0));
                x0.d_2 foundTableInfo = x0.d_2.a(_db, "map_items");
                // Any difference between the expected and found layouts fails the check, and the
                // message lists both so the mismatch can be seen.
                if (tableInfo.equals(foundTableInfo)) {
                    return new r_2.c_2(true, null);
                }
                return new r_2.c_2(false, "map_items(cz.pritanex.pritanex.maps.data.MapItem).\n Expected:\n" + tableInfo + "\n Found:\n" + foundTableInfo);
            }
        }, "ba6652ec0cd1e17f06d20518c33a2586", "45abd55c2cf4c9a93fcf54bdec56af1e");
        j_2.b_2 helperConfiguration = j_2.b_2.a(configuration.a).c(configuration.b).b(openHelper).a();
        return configuration.c.a(helperConfiguration);
    }

    @Override
    public MapItemDao mapItemDao() {
        MapItemDao mapItemDao;
        // Volatile read without the lock. The second null check inside the lock stops two threads
        // from each creating a DAO.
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
    protected InvalidationTracker g() {
        // Only map_items is listed, so just that table is tracked.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "map_items");
    }

    @Override
    public List<v0.a_2> j(Map<Class<Object>, Object> autoMigrationSpecs) {
        return new ArrayList();
    }

    @Override
    public Set<Class<Object>> o() {
        return new HashSet();
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> p() {
        HashMap map = new HashMap();
        // MapItemDao_Impl's required converters are registered under MapItemDao.
        map.put(MapItemDao.class, MapItemDao_Impl.getRequiredConverters());
        return map;
    }
}
