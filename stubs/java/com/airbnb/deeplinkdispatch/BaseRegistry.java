// Stand-in for DeepLinkDispatch's com.airbnb.deeplinkdispatch.BaseRegistry (5.x): the routes of one module.
package com.airbnb.deeplinkdispatch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The routes of a deep link module, in the order given; the library's annotation processor would
 * generate a subclass from @DeepLink annotations, here a subclass hands its DeepLinkEntry list to
 * this constructor.
 */
public abstract class BaseRegistry {
    private final List<DeepLinkEntry> entries;

    protected BaseRegistry(List<DeepLinkEntry> entries) {
        this.entries = Collections.unmodifiableList(new ArrayList<>(entries));
    }

    final List<DeepLinkEntry> getEntries() {
        return entries;
    }
}
