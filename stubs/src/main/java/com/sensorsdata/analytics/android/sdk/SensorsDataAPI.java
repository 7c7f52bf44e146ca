// Stand-in for the SensorsData Android SDK (com.sensorsdata.analytics.android:SensorsAnalyticsSDK 3.x/4.x
// API; the served 6.0.0 has no sharedInstance(Context, String, DebugMode)). No SensorsData server
// here: tracked events, with the registered super properties and the identified id merged in, are
// kept in memory (getTrackedEvents is this stand-in's own reader).
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;

import com.sensorsdata.analytics.android.sdk.exceptions.InvalidDataException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class SensorsDataAPI {
    public enum DebugMode {
        DEBUG_OFF, DEBUG_ONLY, DEBUG_AND_TRACK
    }

    private static final Pattern NAME = Pattern.compile("^[a-zA-Z_$][a-zA-Z\\d_$]{0,99}$");
    private static SensorsDataAPI instance;

    private final String serverUrl;
    private final DebugMode debugMode;
    private final JSONObject superProperties = new JSONObject();
    private final List<JSONObject> events = new ArrayList<>();
    private String distinctId;
    private boolean logEnabled;

    private SensorsDataAPI(String serverUrl, DebugMode debugMode) {
        this.serverUrl = serverUrl;
        this.debugMode = debugMode;
    }

    public static synchronized SensorsDataAPI sharedInstance(Context context, String serverUrl, DebugMode debugMode) {
        if (instance == null) {
            instance = new SensorsDataAPI(serverUrl, debugMode);
        }
        return instance;
    }

    /** Before the three-argument call this answers an instance that records nothing. */
    public static synchronized SensorsDataAPI sharedInstance(Context context) {
        if (instance == null) {
            return new SensorsDataAPI(null, DebugMode.DEBUG_OFF);
        }
        return instance;
    }

    /**
     * The flag is stored, but nothing reads it, so this stub prints no SDK log output, unlike the
     * real SDK.
     */
    public void enableLog(boolean enable) {
        logEnabled = enable;
    }

    public synchronized void identify(String distinctId) throws InvalidDataException {
        if (distinctId == null || distinctId.length() == 0 || distinctId.length() > 255) {
            throw new InvalidDataException("The distinct id is empty or too long: " + distinctId);
        }
        this.distinctId = distinctId;
    }

    public synchronized void registerSuperProperties(JSONObject properties) {
        if (properties == null) {
            return;
        }
        try {
            for (Iterator<String> it = properties.keys(); it.hasNext(); ) {
                String key = it.next();
                superProperties.put(key, properties.get(key));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void track(String eventName, JSONObject properties) throws InvalidDataException {
        if (eventName == null || !NAME.matcher(eventName).matches()) {
            throw new InvalidDataException("The event name is invalid: " + eventName);
        }
        if (serverUrl == null) {
            return;
        }
        // Events are recorded in every debug mode, whereas in the real SDK DEBUG_ONLY only checks
        // events and does not store them.
        try {
            JSONObject event = new JSONObject();
            event.put("event", eventName);
            event.put("distinct_id", distinctId);
            event.put("time", System.currentTimeMillis());
            JSONObject props = new JSONObject(superProperties.toString());
            if (properties != null) {
                for (Iterator<String> it = properties.keys(); it.hasNext(); ) {
                    String key = it.next();
                    props.put(key, properties.get(key));
                }
            }
            event.put("properties", props);
            events.add(event);
        } catch (JSONException e) {
            throw new InvalidDataException(e.getMessage());
        }
    }

    /** Stand-in only: the events tracked so far. */
    public synchronized List<JSONObject> getTrackedEvents() {
        return new ArrayList<>(events);
    }
}
