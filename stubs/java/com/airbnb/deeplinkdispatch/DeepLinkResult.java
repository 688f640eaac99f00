// Stand-in for DeepLinkDispatch's com.airbnb.deeplinkdispatch.DeepLinkResult (5.x).
package com.airbnb.deeplinkdispatch;

/** Whether a link was dispatched, the link, and why not when it was not. */
public final class DeepLinkResult {
    private final boolean successful;
    private final String uriString;
    private final String error;

    DeepLinkResult(boolean successful, String uriString, String error) {
        this.successful = successful;
        this.uriString = uriString;
        this.error = error;
    }

    public boolean isSuccessful() {
        return successful;
    }

    @Override
    public String toString() {
        return "DeepLinkResult{successful=" + successful + ", uriString=" + uriString + ", error='" + error + "'}";
    }
}
