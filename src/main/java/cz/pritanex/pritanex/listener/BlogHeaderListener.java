/*
 * Header callbacks for user clicks, following, changing country, switching to an int region and
 * opening filters.
 */
package cz.pritanex.pritanex.listener;

import cz.pritanex.pritanex.model.UserInfo;

public interface BlogHeaderListener {
    void onUserClick(UserInfo userInfo, boolean openStory);

    void follow(UserInfo userInfo);

    void changeCountry();

    void onRegionSwitch(int region);

    void onFilter();
}
