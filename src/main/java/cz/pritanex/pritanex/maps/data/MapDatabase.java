package cz.pritanex.pritanex.maps.data;

import dao.MapItemDao;
import u0.p_2;

public abstract class MapDatabase extends p_2 {
    /**
     * MapDatabase_Impl creates this once, on the first call, and returns that same instance
     * afterwards.
     */
    public abstract MapItemDao mapItemDao();
}
