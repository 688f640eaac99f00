// Stand-in for DeepLinkDispatch's com.airbnb.deeplinkdispatch.BaseDeepLinkDelegate (5.x API): matches links on this device.
package com.airbnb.deeplinkdispatch;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Finds the first route of the registries that matches the data URI of an activity's intent
 * (scheme, host and path segments; a trailing slash does not count) and starts its activity as
 * the library does: the source intent's extras, action, data and flags, each {name} segment and
 * each query parameter as a string extra, "deep_link_uri" with the link and "is_deep_link_flag"
 * true. No match, or no URI, gives an unsuccessful result and starts nothing.
 */
public class BaseDeepLinkDelegate {
    public static final String IS_DEEP_LINK = "is_deep_link_flag";
    public static final String URI = "deep_link_uri";

    private final List<? extends BaseRegistry> registries;
    private final Map<String, String> configurablePathSegmentReplacements;

    public BaseDeepLinkDelegate(List<? extends BaseRegistry> registries) {
        this(registries, Collections.<String, String>emptyMap());
    }

    public BaseDeepLinkDelegate(List<? extends BaseRegistry> registries,
                                Map<String, String> configurablePathSegmentReplacements) {
        this.registries = registries;
        this.configurablePathSegmentReplacements = configurablePathSegmentReplacements;
    }

    public DeepLinkResult dispatchFrom(Activity activity) {
        if (activity == null) {
            throw new NullPointerException("activity == null");
        }
        Intent sourceIntent = activity.getIntent();
        Uri uri = sourceIntent != null ? sourceIntent.getData() : null;
        if (uri == null) {
            return new DeepLinkResult(false, null, "No Uri in given activity's intent.");
        }
        String uriString = uri.toString();
        for (BaseRegistry registry : registries) {
            for (DeepLinkEntry entry : registry.getEntries()) {
                Bundle parameters = match(entry, uri);
                if (parameters == null) {
                    continue;
                }
                Intent intent = new Intent(activity, entry.activityClass);
                Bundle extras = sourceIntent.getExtras() != null ? new Bundle(sourceIntent.getExtras()) : new Bundle();
                extras.putAll(parameters);
                for (String name : uri.getQueryParameterNames()) {
                    String value = uri.getQueryParameter(name);
                    if (value != null) {
                        extras.putString(name, value);
                    }
                }
                extras.putString(URI, uriString);
                intent.putExtras(extras);
                intent.putExtra(IS_DEEP_LINK, true);
                intent.setAction(sourceIntent.getAction());
                intent.setData(uri);
                intent.addFlags(sourceIntent.getFlags());
                if (activity.getCallingActivity() != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                }
                activity.startActivity(intent);
                return new DeepLinkResult(true, uriString, "");
            }
        }
        return new DeepLinkResult(false, uriString, "DeepLinkEntry cannot be found");
    }

    /** The {name} values of the entry's template for this URI, or null when it does not match. */
    private Bundle match(DeepLinkEntry entry, Uri uri) {
        Uri template = Uri.parse(entry.uriTemplate);
        Bundle values = new Bundle();
        if (template.getScheme() == null || !template.getScheme().equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        if (!segmentMatches(template.getHost(), uri.getHost(), values, true)) {
            return null;
        }
        List<String> wanted = new ArrayList<>();
        for (String segment : template.getPathSegments()) {
            if (segment.startsWith("<") && segment.endsWith(">")) {
                String replacement = configurablePathSegmentReplacements.get(segment.substring(1, segment.length() - 1));
                if (replacement == null) {
                    return null;
                }
                if (!replacement.isEmpty()) {
                    wanted.add(replacement);
                }
            } else {
                wanted.add(segment);
            }
        }
        List<String> given = uri.getPathSegments();
        if (wanted.size() != given.size()) {
            return null;
        }
        for (int i = 0; i < wanted.size(); i++) {
            if (!segmentMatches(wanted.get(i), given.get(i), values, false)) {
                return null;
            }
        }
        return values;
    }

    private static boolean segmentMatches(String wanted, String given, Bundle values, boolean ignoreCase) {
        if (wanted == null || given == null) {
            return wanted == null && given == null;
        }
        if (wanted.startsWith("{") && wanted.endsWith("}") && wanted.length() > 2) {
            values.putString(wanted.substring(1, wanted.length() - 1), given);
            return true;
        }
        return ignoreCase ? wanted.equalsIgnoreCase(given) : wanted.equals(given);
    }
}
