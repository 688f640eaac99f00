/*
 * Runs one REST request for a BaseEndpoint in the background and reports the outcome to a
 * RestCallback on the main thread. The builder-style setters choose query parameters, form body
 * data and whether body values are URL-encoded, and they must be called before execute because
 * doInBackground reads those fields. doInBackground checks connectivity, then makeOnlineRequest
 * builds the URL, writes a form body when the endpoint wants output, sends the request and passes
 * the response text and code to the endpoint's executor. The success field, set in the background,
 * tells onPostExecute whether to call onSuccess or onError with the returned object.
 */
package cz.pritanex.pritanex.rest;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

public class DownloadTask extends AsyncTask<BaseEndpoint, Void, Object> {

    /**
     * Receives the outcome on the main thread; when left null the request still runs but nobody is
     * notified.
     */
    private RestCallback callback = null;
    /**
     * Form fields for the request body; makeOnlineRequest merges the endpoint's own data into this
     * same Bundle, so a Bundle passed to setData is modified.
     */
    private Bundle data;
    /**
     * Query-string values; null means the endpoint URL is used unchanged.
     */
    private Bundle parameters;

    /**
     * Written in the background and read in onPostExecute to pick onSuccess or onError; any path
     * that does not set it leaves it false.
     */
    private boolean success = false;
    private Context context;
    /**
     * When true, body values are URL-encoded as UTF-8; query parameters are encoded whatever this
     * is set to.
     */
    private boolean encode = true;
    /**
     * Set by stop() and checked once, after the body is written and before connecting, so a
     * request that has already connected runs to the end.
     */
    private boolean cancelled = false;

    public DownloadTask(Context context) {
        this.context = context;
    }

    public DownloadTask setCallback(RestCallback callback) {
        this.callback = callback;
        return this;
    }

    public DownloadTask setData(Bundle data) {
        this.data = data;
        return this;
    }

    public DownloadTask setParameters(Bundle parameters) {
        this.parameters = parameters;
        return this;
    }

    public DownloadTask setEncode(boolean encode) {
        this.encode = encode;
        return this;
    }

    @Override
    protected Object doInBackground(BaseEndpoint... params) {
        // Only the first endpoint is used; any further arguments are ignored.
        BaseEndpoint endpoint = params[0];
        if (isNetworkAvailable()) {
            return makeOnlineRequest(endpoint);
        } else {
            // Offline, so onPostExecute will call onError with null.
            success = false;
            return null;
        }
    }

    private Object makeOnlineRequest(BaseEndpoint endpoint) {
        try {
            long time = System.currentTimeMillis();
            URL url = createUrl(endpoint);
            Log.d("URL", url.toString());
            // The cast requires an https URL; any other scheme throws here and ends in the catch
            // below with success false.
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestMethod(endpoint.getMethod());
            connection.setDoInput(true);
            connection.setDoOutput(endpoint.doOutput());
            // Endpoint data is merged over the task's data, so for a key present in both the
            // endpoint's value wins.
            if (endpoint.doOutput() && endpoint.getData() != null) {
                if (data == null) {
                    data = new Bundle();
                }
                data.putAll(endpoint.getData());
            }
            // The body is key=value pairs each followed by &; e.g. lang=cz and name=a b with
            // encoding on give lang=cz&name=a+b& (pairs follow the Bundle's key order).
            if (endpoint.doOutput() && data != null) {
                OutputStream outputStream = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                StringBuilder dataBuilder = new StringBuilder();
                try {
                    Set<String> keys = data.keySet();
                    for (String key : keys) {
                        dataBuilder.append(key);
                        dataBuilder.append("=");
                        if (encode) {
                            dataBuilder.append(URLEncoder.encode(String.valueOf(data.get(key)), "UTF-8"));
                        } else {
                            dataBuilder.append(String.valueOf(data.get(key)));
                        }
                        dataBuilder.append("&");
                    }
                    Log.d("Data", dataBuilder.toString());
                    writer.write(dataBuilder.toString());
                    writer.flush();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    writer.close();
                    outputStream.close();
                }
            }
            if (cancelled) {
                success = false;
                return null;
            }
            connection.connect();
            // Without an executor, the request counts as successful once it is sent; the response
            // code is read only so that the request goes out, and is not checked.
            if (endpoint.getExecutor() == null) {
                connection.getResponseCode();
                success = true;
            } else {
                // Only HTTP 200 reads the normal body; other codes reach the executor only if it
                // asks to catch errors.
                if (connection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                    InputStream stream = new BufferedInputStream(connection.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                    StringBuilder builder = new StringBuilder();
                    String temp;
                    try {
                        // Lines are joined without separators, so newlines in the response are
                        // dropped before the executor sees it.
                        while ((temp = reader.readLine()) != null) {
                            builder.append(temp);
                        }
                    } finally {
                        stream.close();
                    }
                    // The second getResponseCode call returns the code already read, so the
                    // executor gets 200 here.
                    BaseExecutor.ExecuteResult result = endpoint.getExecutor().execute(builder.toString(), connection.getResponseCode());
                    Log.d("END", endpoint.getApiPath() + " " + (System.currentTimeMillis() - time) + "ms");
                    // A null result counts as failure and leads to onError(null).
                    if (result == null) {
                        success = false;
                        return null;
                    } else {
                        success = result.isSuccess();
                        return result.getResult();
                    }
                } else if (endpoint.getExecutor().catchError()) {
                    // The error body is read the same way as a normal one so the executor can turn
                    // the server's error text into a result.
                    InputStream stream = new BufferedInputStream(connection.getErrorStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                    StringBuilder builder = new StringBuilder();
                    String temp;
                    try {
                        while ((temp = reader.readLine()) != null) {
                            builder.append(temp);
                        }
                    } finally {
                        stream.close();
                    }
                    BaseExecutor.ExecuteResult result = endpoint.getExecutor().execute(builder.toString(), connection.getResponseCode());
                    Log.d("END", endpoint.getApiPath() + " " + (System.currentTimeMillis() - time) + "ms");
                    if (result == null) {
                        success = false;
                        return null;
                    } else {
                        success = result.isSuccess();
                        return result.getResult();
                    }
                } else {
                    // A non-200 code without catchError is a failure with a null result.
                    success = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return null;
    }

    private URL createUrl(BaseEndpoint endpoint) throws MalformedURLException {
        // Query values are UTF-8 encoded; e.g. id_user=5 gives the endpoint URL followed by
        // ?id_user=5&.
        if (parameters == null) {
            return new URL(endpoint.getUrl());
        } else {
            StringBuilder builder = new StringBuilder(endpoint.getUrl() + "?");
            Set<String> keys = parameters.keySet();
            for (String key : keys) {
                builder.append(key);
                builder.append("=");
                try {
                    builder.append(URLEncoder.encode(String.valueOf(parameters.get(key)), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    builder.append(String.valueOf(parameters.get(key)));
                }
                builder.append("&");
            }
            return new URL(builder.toString());
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        try {
            if (success) {
                if (callback != null) {
                    callback.onSuccess(o);
                }
            } else {
                if (callback != null) {
                    // The failure value is cast to String, which holds for null and for a message
                    // such as "Error"; any exception from the cast or the callback is caught below
                    // and only printed.
                    callback.onError((String) o);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the active network is checked; one that exists but is not connected counts as
     * unavailable, and doInBackground then skips the request.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Has an effect only if called before the request connects.
     */
    public void stop() {
        cancelled = true;
    }

    /**
     * Uses the shared thread pool so several tasks can run at once instead of queuing on
     * AsyncTask's default serial executor.
     */
    public void executeParallel(BaseEndpoint... params) {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
