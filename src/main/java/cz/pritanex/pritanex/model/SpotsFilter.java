package cz.pritanex.pritanex.model;

import java.util.ArrayList;
import java.util.List;

/**
 * What the spots map shows: the ids of the enabled spot categories and the map type
 * (a GoogleMap.MAP_TYPE_* value). Kept and saved by dialog/SpotsFilterDialogFragment.
 */
public class SpotsFilter {

    public final List<Long> categories = new ArrayList<>();

    public int mapType;
}
