// Stand-in for Google Mobile Ads' com.google.android.gms.ads.initialization.InitializationStatus.
package com.google.android.gms.ads.initialization;

import java.util.Map;

/** The state of each ad network adapter; the stand-in has none. */
public interface InitializationStatus {
    Map<String, ?> getAdapterStatusMap();
}
