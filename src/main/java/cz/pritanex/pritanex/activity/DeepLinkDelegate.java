package cz.pritanex.pritanex.activity;

import com.airbnb.deeplinkdispatch.BaseDeepLinkDelegate;

import cz.pritanex.pritanex.util.AppDeepLinkModuleRegistry;

import java.util.Arrays;
import java.util.Map;

/**
 * Binds DeepLinkDispatch's base delegate to the app's single module registry, with an optional
 * parameter map passed to the base class; DeepLinkActivity uses the one-argument form.
 */
public final class DeepLinkDelegate extends BaseDeepLinkDelegate {

    public DeepLinkDelegate(AppDeepLinkModuleRegistry registry) {
        super(Arrays.asList(registry));
    }

    public DeepLinkDelegate(AppDeepLinkModuleRegistry registry, Map<String, String> parameterInjector) {
        super(Arrays.asList(registry), parameterInjector);
    }
}
