// Stand-in for Firebase Analytics' com.google.firebase.analytics.FirebaseAnalytics: events stay on this device.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance for the application, as the real one. Events, the user id and user properties are written
 * to the log (tag "FirebaseAnalytics") and kept in memory, where getLoggedEvents(), getUserId()
 * and getUserProperties() (the stand-in's own, for tests) read them back; nothing is sent.
 */
public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;
    private static Context instanceApplication;

    /** Event names the app's analytics helper logs under. */
    public static final class Event {
        public static final String SCREEN_VIEW = "screen_view";

        private Event() {
        }
    }

    /** Parameter names of those events. */
    public static final class Param {
        public static final String SCREEN_NAME = "screen_name";

        private Param() {
        }
    }

    /** An event as it was logged. */
    public static final class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            return name + " " + params;
        }
    }

    private final List<LoggedEvent> events = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> userProperties = Collections.synchronizedMap(new HashMap<>());
    private volatile String userId;

    private FirebaseAnalytics() {
    }

    /** One instance per application object (a test's new Application starts with no events). */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instanceApplication != application) {
            instance = new FirebaseAnalytics();
            instanceApplication = application;
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Bundle copy = params != null ? new Bundle(params) : new Bundle();
        events.add(new LoggedEvent(name, copy));
        Log.d(TAG, "logEvent " + name + " " + copy);
    }

    public void setUserId(String id) {
        this.userId = id;
        Log.d(TAG, "setUserId " + id);
    }

    public void setUserProperty(String name, String value) {
        if (value == null) {
            userProperties.remove(name);
        } else {
            userProperties.put(name, value);
        }
        Log.d(TAG, "setUserProperty " + name + "=" + value);
    }

    /** Stand-in's own: the events logged so far, oldest first. */
    public List<LoggedEvent> getLoggedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /** Stand-in's own: the user id last set, or null. */
    public String getUserId() {
        return userId;
    }

    /** Stand-in's own: the user properties now set. */
    public Map<String, String> getUserProperties() {
        synchronized (userProperties) {
            return new HashMap<>(userProperties);
        }
    }
}
