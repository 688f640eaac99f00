/*
 * Single callback passing the clicked UserInfo to its implementer.
 */
package cz.pritanex.pritanex.listener;

import cz.pritanex.pritanex.model.UserInfo;

public interface UserClickListener {
    void onUserClick(UserInfo userInfo);
}
