/*
 * Stand-in for the vendor's core SDK entry point, which can't be had here: it keeps what the share
 * SDK hands it (the application context, the registration, each SDK's action class, the debug
 * flag and the share reports) in memory; the push and statistics servers behind it are not rebuilt.
 */
package cn.jiguang.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class JCoreInterface {

    private static Context appContext;
    private static boolean registered;
    private static boolean debugMode;
    private static final HashMap<String, Class<?>> actions = new HashMap<>();
    private static final List<JSONObject> reports = new ArrayList<>();

    /**
     * Keeps the application context; answers whether this is the first init.
     */
    public static synchronized boolean init(Context context, boolean checkProcess) {
        if (appContext != null) {
            return false;
        }
        appContext = context.getApplicationContext();
        return true;
    }

    public static synchronized void register(Context context) {
        registered = true;
    }

    public static synchronized boolean isRegistered() {
        return registered;
    }

    public static synchronized void initAction(String sdkName, Class<?> actionClass) {
        actions.put(sdkName, actionClass);
    }

    public static synchronized Class<?> getAction(String sdkName) {
        return actions.get(sdkName);
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static boolean getDebugMode() {
        return debugMode;
    }

    /**
     * Takes one report record; the statistics server can't be had, so the record is kept.
     */
    public static synchronized void report(Context context, JSONObject record) {
        reports.add(record);
    }

    public static synchronized List<JSONObject> getReports() {
        return new ArrayList<>(reports);
    }
}
