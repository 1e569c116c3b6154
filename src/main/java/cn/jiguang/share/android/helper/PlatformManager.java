/*
 * Loads the settings asset once, in the constructor, and turns it into two maps: the raw string
 * fields of every platform entry, and a live Platform for each entry that is not switched off. The
 * two maps let a caller tell an unknown name, which is absent from both, from a disabled or
 * unloadable one, which appears only in platformData.
 */
package cn.jiguang.share.android.helper;

import android.content.Context;

import cn.jiguang.share.android.api.Platform;
import cn.jiguang.share.android.utils.AndroidUtils;
import cn.jiguang.share.android.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the app's platform settings (the asset share_platforms.json) and creates each enabled platform.
 */
public class PlatformManager {
    private static final String TAG = "PlatformManager";
    private static final String SETTINGS_FILE = "share_platforms.json";
    private static final String FIELD_CLASS = "Class";
    private static final String FIELD_ENABLE = "Enable";

    private final HashMap<String, HashMap<String, String>> platformData = new HashMap<>();
    private final HashMap<String, Platform> platforms = new HashMap<>();

    public PlatformManager(Context context, String path) {
        HashMap<String, Object> settings;
        try {
            // path is prepended as given, so it must be empty or end in a separator; for example,
            // conf/ gives conf/share_platforms.json. Any read or parse failure is logged and
            // leaves both maps empty.
            String json = new String(AndroidUtils.readInputStream(context.getAssets().open(path + SETTINGS_FILE)), "UTF-8");
            settings = new HashHelper().fromJson(json);
        } catch (Exception e) {
            Logger.ee(TAG, "cannot read " + path + SETTINGS_FILE + ": " + e);
            return;
        }
        for (Map.Entry<String, Object> entry : settings.entrySet()) {
            // Only object-valued entries count as platforms; other top-level values are ignored.
            if (!(entry.getValue() instanceof HashMap)) {
                continue;
            }
            HashMap<String, String> fields = new HashMap<>();
            for (Map.Entry<?, ?> field : ((HashMap<?, ?>) entry.getValue()).entrySet()) {
                // Values are stringified, so a boolean false and the text false both become the
                // string false that is checked below.
                fields.put(String.valueOf(field.getKey()), String.valueOf(field.getValue()));
            }
            // Recorded before the Enable check, so a disabled entry remains a known name with
            // readable fields but gets no Platform.
            platformData.put(entry.getKey(), fields);
            if ("false".equals(fields.get(FIELD_ENABLE))) {
                continue;
            }
            try {
                // The Class field must name a Platform subclass with a public constructor taking a
                // Context, and it receives the application context. A missing or failing class is
                // logged, and only that platform is skipped.
                Class<?> cls = Class.forName(fields.get(FIELD_CLASS));
                platforms.put(entry.getKey(), (Platform) cls.getConstructor(Context.class).newInstance(context.getApplicationContext()));
            } catch (Throwable e) {
                Logger.ee(TAG, "cannot create platform " + entry.getKey() + ": " + e);
            }
        }
    }

    public boolean isValidPlatform(String name) {
        return platformData.containsKey(name);
    }

    public Platform getPlatform(String name) {
        return platforms.get(name);
    }

    public List<Platform> getPlatforms() {
        return new ArrayList<>(platforms.values());
    }

    public HashMap<String, String> getPlatformData(String name) {
        return platformData.get(name);
    }

    public String getField(String name, String field) {
        HashMap<String, String> fields = platformData.get(name);
        return fields == null ? null : fields.get(field);
    }
}
