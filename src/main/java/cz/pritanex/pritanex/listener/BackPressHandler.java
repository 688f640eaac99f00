/*
 * Registry contract for BaseFragment subscribers, each added with an int level and removable one
 * at a time or all at once.
 */
package cz.pritanex.pritanex.listener;

import cz.pritanex.pritanex.fragment.BaseFragment;

public interface BackPressHandler {
    void addSubscriber(BaseFragment fragment, int level);

    void removeSubscriber(BaseFragment fragment);

    void clearSubscribers();
}
