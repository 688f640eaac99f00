package cz.pritanex.pritanex.util;

import com.airbnb.deeplinkdispatch.BaseRegistry;
import com.airbnb.deeplinkdispatch.DeepLinkEntry;

import java.util.ArrayList;
import java.util.List;

import cz.pritanex.pritanex.activity.MainActivity;

/**
 * Route registry of the app's deep-link module (AppDeepLinkModule), in the place of the one
 * DeepLinkDispatch's annotation processor generates from @DeepLink annotations. No class of the
 * app carries such an annotation, so the routes are the web links MainActivity's deep-link table
 * reads (deep_link_uri, with the query's id and tag as extras), on the web host the share links
 * are built for. Links that match none (account activation among them) are left to
 * DeepLinkActivity's own fallback.
 */
public final class AppDeepLinkModuleRegistry extends BaseRegistry {

    private static final String WEB = "https://www.anglerhub.example/";

    private static final String[] MAIN_PATHS = {
            "saved/gallery", "saved/blog", "saved/gps", "saved/bazaar", "create-guide",
            "gallery", "blog", "bazzar", "bazaar", "gps", "guide", "my-spots", "ambassadors", "timeline",
            "community", "community/ambassadors", "community/users", "user", "marketplace",
    };

    public AppDeepLinkModuleRegistry() {
        super(entries());
    }

    private static List<DeepLinkEntry> entries() {
        List<DeepLinkEntry> entries = new ArrayList<>();
        for (String path : MAIN_PATHS) {
            entries.add(new DeepLinkEntry(WEB + path, MainActivity.class));
        }
        return entries;
    }
}
