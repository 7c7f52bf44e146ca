// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent). No Umeng server here: page
// resumes/pauses, events and error reports are recorded in memory, in order (getRecords is this
// stand-in's own reader).
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    private static final List<String> records = new ArrayList<>();
    private static volatile boolean catchUncaughtExceptions = true;

    private MobclickAgent() {
    }

    private static void record(String entry) {
        synchronized (records) {
            records.add(entry);
        }
    }

    private static String name(Context context) {
        return context == null ? "null" : context.getClass().getName();
    }

    public static void onResume(Context context) {
        record("onResume " + name(context));
    }

    public static void onPause(Context context) {
        record("onPause " + name(context));
    }

    public static void onEvent(Context context, String eventId) {
        record("onEvent " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        record("onEvent " + eventId + " " + label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        record("onEvent " + eventId + " " + map);
    }

    public static void reportError(Context context, String error) {
        record("reportError " + error);
    }

    public static void reportError(Context context, Throwable error) {
        record("reportError " + Log.getStackTraceString(error));
    }

    public static void setCatchUncaughtExceptions(boolean enabled) {
        catchUncaughtExceptions = enabled;
    }

    /** Stand-in only: the calls recorded so far, e.g. "onEvent first_screen_view {page=...}". */
    public static List<String> getRecords() {
        synchronized (records) {
            return new ArrayList<>(records);
        }
    }
}
