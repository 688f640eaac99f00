/*
 * Declares the Room database whose single DAO accessor yields a MapItemDao.
 */
package cz.pritanex.pritanex.maps.data;

import androidx.room.RoomDatabase;

import dao.MapItemDao;

public abstract class MapDatabase extends RoomDatabase {
    public abstract MapItemDao mapItemDao();
}
