/*
 * Defines what every endpoint supplies: a path joined to the base URL, an HTTP method, an output
 * flag, optional data and an executor that parses the reply.
 */
package cz.pritanex.pritanex.rest;

import android.os.Bundle;

public abstract class BaseEndpoint {

    protected static final String METHOD_GET = "GET";
    protected static final String METHOD_POST = "POST";

    /**
     * Read once when the class loads; the system property overrides the default base.
     */
    private static final String API_URL = System.getProperty("pritanex.api.url", "https://api.app.example/v1");

    private static final String PREVIEW_API_URL = "https://preview.app.example/api/v1";

    public String getUrl() {
        return API_URL + getApiPath();
    }

    protected abstract String getApiPath();

    public abstract String getMethod();

    public abstract boolean doOutput();

    public Bundle getData() {
        return null;
    }

    public abstract BaseExecutor getExecutor();
}
