/*
 * Persists one platform's sign-in in its own private SharedPreferences file, named from the
 * platform name and the vcode, so each pair gets a separate store. Tokens and ids are plain string
 * keys. The expiry is saved both as the given lifetime and as an absolute time, and isValid
 * compares the clock against the latter.
 */
package cn.jiguang.share.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * One platform's saved sign-in.
 */
public class PlatformDb {

    private static final String KEY_TOKEN = "token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_EXPIRES_IN = "expires_in";
    private static final String KEY_EXPIRES_TIME = "expires_time";

    private final SharedPreferences preferences;

    public PlatformDb(Context context, String platformName, int vcode) {
        // For example, name StandIn with vcode 1 gives the file share_platform_StandIn_1.
        this.preferences = context.getSharedPreferences("share_platform_" + platformName + "_" + vcode, Context.MODE_PRIVATE);
    }

    public String get(String key) {
        return preferences.getString(key, null);
    }

    public String getToken() {
        return get(KEY_TOKEN);
    }

    public void setToken(String token) {
        preferences.edit().putString(KEY_TOKEN, token).apply();
    }

    public String getRefreshToken() {
        return get(KEY_REFRESH_TOKEN);
    }

    public void setRefreshToken(String refreshToken) {
        preferences.edit().putString(KEY_REFRESH_TOKEN, refreshToken).apply();
    }

    public String getUserId() {
        return get(KEY_USER_ID);
    }

    public void setUserId(String userId) {
        preferences.edit().putString(KEY_USER_ID, userId).apply();
    }

    public long getExpiresIn() {
        return preferences.getLong(KEY_EXPIRES_IN, 0);
    }

    /**
     * @param expiresIn seconds from now until the token expires
     */
    public void setExpiresIn(long expiresIn) {
        // Stores the absolute deadline in milliseconds: expiresIn 7200 at clock t gives t +
        // 7,200,000, and 0 gives t itself, which isValid already treats as expired.
        preferences.edit().putLong(KEY_EXPIRES_IN, expiresIn)
                .putLong(KEY_EXPIRES_TIME, System.currentTimeMillis() + expiresIn * 1000).apply();
    }

    public boolean isValid() {
        // A missing expiry reads as 0, so a token saved without setExpiresIn is never valid.
        return !TextUtils.isEmpty(getToken()) && System.currentTimeMillis() < preferences.getLong(KEY_EXPIRES_TIME, 0);
    }

    public void removeAccount() {
        // Clears every key in this platform's file, the expiry included, so isValid turns false.
        preferences.edit().clear().apply();
    }
}
