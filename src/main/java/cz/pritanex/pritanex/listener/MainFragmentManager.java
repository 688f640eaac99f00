/*
 * Extends NewsManager with toolbar control: setToolsIconType and getMenuIcon take one of the
 * ICON_TYPE constants, and layouts are bound with a Bundle.
 */
package cz.pritanex.pritanex.listener;

import android.os.Bundle;
import android.widget.ImageButton;

public interface MainFragmentManager extends NewsManager {
    /**
     * Icon types run from 1 to 10 with no zero, so 0 is not a defined type here.
     */
    int ICON_TYPE_FILTER = 1;
    int ICON_TYPE_SHARE = 2;
    int ICON_TYPE_SETTINGS = 3;
    int ICON_TYPE_SEARCH = 4;
    int ICON_TYPE_CUSTOM = 5;
    int ICON_TYPE_FAV_USERS = 6;
    int ICON_TYPE_EDIT = 7;
    int ICON_TYPE_MORE = 8;
    int ICON_TYPE_COMMUNITY = 9;
    int ICON_TYPE_COMMUNITY_ACTIVE = 10;

    void setToolsIconType(int type);

    ImageButton getMenuIcon(int type);

    void showBackArrow(boolean visible);

    void setSelectedIcon(int id);

    void bindItem(int layout, Bundle bundle);

    void removeFromPositionLogger();

    void removeFromPositionLogger(int position);

    void invalidateMenus();
}
