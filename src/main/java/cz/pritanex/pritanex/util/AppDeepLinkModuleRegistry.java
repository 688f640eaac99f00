package cz.pritanex.pritanex.util;

import com.airbnb.deeplinkdispatch.BaseRegistry;
import com.airbnb.deeplinkdispatch.DeepLinkEntry;

import java.util.Collections;

/**
 * Route registry of the app's deep-link module (AppDeepLinkModule), in the place of the one
 * DeepLinkDispatch's annotation processor generates from @DeepLink annotations. No activity of
 * the app declares such a route, so the registry is empty and no link matches; DeepLinkActivity
 * then routes the link itself (activation links to LoginActivity, everything else to
 * MainActivity).
 */
public final class AppDeepLinkModuleRegistry extends BaseRegistry {

    public AppDeepLinkModuleRegistry() {
        super(Collections.<DeepLinkEntry>emptyList());
    }
}
