// Stand-in for DeepLinkDispatch's com.airbnb.deeplinkdispatch.DeepLinkEntry (5.x): one route of a registry.
package com.airbnb.deeplinkdispatch;

/**
 * A route: a URI template and the activity it opens. In the template a path segment (or the
 * host) written {name} matches any one value, which reaches the activity as the string extra
 * "name"; a segment written &lt;key&gt; is replaced by the delegate's configurable path segment
 * of that key before matching. The query part of a template is ignored; the query parameters of
 * a link always become extras.
 */
public final class DeepLinkEntry {
    final String uriTemplate;
    final Class<?> activityClass;

    public DeepLinkEntry(String uriTemplate, Class<?> activityClass) {
        this.uriTemplate = uriTemplate;
        this.activityClass = activityClass;
    }

    @Override
    public String toString() {
        return uriTemplate + " -> " + activityClass.getName();
    }
}
