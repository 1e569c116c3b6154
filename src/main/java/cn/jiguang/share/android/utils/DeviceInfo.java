/*
 * Collects and caches facts about the running app and device (package, version, signing hash, OS,
 * screen, locale and several device identifiers) in one process-wide instance, filled once by
 * init(Context). init stores a generated UUID and a first-start timestamp in private
 * SharedPreferences so both survive restarts, then gathers the remaining values through
 * PackageManager, system services, Build constants and reflection. Every lookup key, preference
 * name, log tag and label comes from the STRINGS table built in the static initializer, so the
 * position of each entry in that table must stay fixed. Helpers such as checkPermission depend on
 * the context stored by init and should be called after it.
 */
package cn.jiguang.share.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import cn.jiguang.share.android.net.ReflectionUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class DeviceInfo {

    /**
     * Set only as the last step of init, so if init throws partway the flag stays false and a
     * later call runs the whole collection again; setInit(false) has the same effect.
     */
    private transient AtomicBoolean init = new AtomicBoolean(false);

    private String appname;
    private String pkgname;
    private String signature;
    private String osRelease;
    private String model;
    private String baseband;
    private String device;
    private int width;
    private int height;
    private String android_id;
    private String imei;
    private String mac_address;
    private String netType;
    private int versionCode;
    private String versionName;
    private String uuid;
    private String soleId;              // 具有唯一性
    private String os;
    private String osVersion;
    private String timezone;
    private String language;            //语言
    private String installTime;
    private String firstStartTime;

    /**
     * Assigned in init before any value is read or written; commitString silently does nothing
     * while this is still null.
     */
    private SharedPreferences preferences;

    /**
     * Lookup table indexed by position throughout the class; entry i comes from entry i of the
     * encoded array, so reordering that array changes which key, label or tag every use site gets.
     */
    private static final String[] STRINGS;

    static {
        // decode strings
        String[] encoded = new String[]{
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", ""
        };
        // The output array has the same length as the input, which keeps every index valid in both
        // arrays.
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            decoded[i] = decode(encoded[i]);
        }
        STRINGS = decoded;
    }

    // XORs each character with a key chosen by its position; an empty string stays empty
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            // The key repeats with a period of five positions; for example index 7 gives 7 % 5 = 2
            // and takes the third case. XOR with the same key twice restores a character, so one
            // routine serves for both directions.
            switch (index % 5) {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 31;
                    break;
                case 2:
                    key = 72;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 60;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        // intern returns the pooled instance, so equal decoded entries share one String object.
        return new String(chars).intern();
    }

    private static DeviceInfo instance;

    /**
     * Creates the instance on the first call and returns that same object afterwards; the private
     * constructor leaves this as the only way to obtain one.
     */
    public static DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    private DeviceInfo() {
    }

    private Context context;

    /**
     * Returns early when already initialised or when context is null; in the null case nothing is
     * collected and the flag stays false, so a later call with a real context still works.
     */
    public void init(Context context) {
        if (init.get()) {
            return;
        }
        if (context == null) {
            return;
        }
        this.context = context;
        preferences = context.getSharedPreferences(STRINGS[3], Context.MODE_PRIVATE);
        // An empty stored value means first run: a random UUID is generated and persisted, so
        // later launches read the same value back instead of making a new one.
        uuid = preferences.getString(STRINGS[47], "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            commitString(STRINGS[47], uuid);
        }
        firstStartTime = preferences.getString(STRINGS[43], "");
        if (TextUtils.isEmpty(firstStartTime)) {
            // Milliseconds since the epoch as a decimal string, written once and then kept across
            // launches like the UUID.
            firstStartTime = System.currentTimeMillis() + "";
            commitString(STRINGS[43], firstStartTime);
        }
        ApplicationInfo applicationInfo = loadApplicationInfo(context);
        // loadApplicationInfo returns null when the package cannot be found; appname then stays
        // null.
        if (null != applicationInfo) {
            PackageManager pm = context.getPackageManager();
            appname = pm.getApplicationLabel(applicationInfo).toString();
        }
        loadPackageInfo(context);
        imei = getImei(context);
        mac_address = getMacAddress(context, "");
        // The raw signature text is replaced by its digest; when no signature is found, signature
        // stays null rather than holding a hash.
        String appSignature = loadSignature(context);
        if (!TextUtils.isEmpty(appSignature)) {
            signature = hexDigest(appSignature);
        }
        pkgname = context.getPackageName();
        osRelease = Build.VERSION.RELEASE;
        Locale l = context.getResources().getConfiguration().locale;
        language = l.getLanguage();
        timezone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        osVersion = "" + Build.VERSION.SDK_INT;
        os = STRINGS[42];
        model = Build.MODEL;
        device = Build.DEVICE;
        //bbversion
        baseband = lookupByReflection(context, STRINGS[46], STRINGS[45]);
        // Any failure reading the secure setting is ignored here; the check below then turns a
        // null or empty result into "", which resolveSoleId relies on.
        try {
            android_id = Secure.getString(context.getContentResolver(), STRINGS[44]);
        } catch (Exception e) {

        }
        if (TextUtils.isEmpty(android_id)) {
            android_id = "";
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (dm != null) {
            width = dm.widthPixels;
            height = dm.heightPixels;
        }
        // Must run after mac_address, imei, android_id and uuid are set, because it only chooses
        // among those values.
        soleId = resolveSoleId();
        init.set(true);
    }

    /**
     * Picks the first non-empty identifier in the order MAC address, IMEI, Android ID, UUID. For
     * example, with mac_address "" and imei "" but android_id "abc", the result is "abc". After
     * init the UUID is never empty, so the fallback always yields a value.
     */
    private String resolveSoleId() {
        if (!TextUtils.isEmpty(mac_address)) {
            return mac_address;
        } else if (!TextUtils.isEmpty(imei)) {
            return imei;
        } else if (!TextUtils.isEmpty(android_id)) {
            return android_id;
        }
        return uuid;
    }


    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getPkgname() {
        return pkgname;
    }

    public void setPkgname(String pkgname) {
        this.pkgname = pkgname;
    }

    public String getOsRelease() {
        return osRelease;
    }

    public void setOsRelease(String osRelease) {
        this.osRelease = osRelease;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getBaseband() {
        return baseband;
    }

    public void setBaseband(String baseband) {
        this.baseband = baseband;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getAndroid_id() {
        return android_id;
    }

    public void setAndroid_id(String android_id) {
        this.android_id = android_id;
    }

    public String getMac_address() {
        return mac_address;
    }

    public void setMac_address(String mac_address) {
        this.mac_address = mac_address;
    }

    public String getNetType() {
        return netType;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public boolean isInit() {
        return init.get();
    }

    /**
     * Clearing the flag lets the next init(Context) call collect everything again and overwrite
     * the cached fields.
     */
    public void setInit(boolean init) {
        this.init.set(init);
    }

    public SharedPreferences getmSharedPreferences() {
        return preferences;
    }

    public void setmSharedPreferences(SharedPreferences mSharedPreferences) {
        this.preferences = mSharedPreferences;
    }

    public String getSoleId() {
        return soleId;
    }

    public void setSoleId(String soleId) {
        this.soleId = soleId;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getInstallTime() {
        return installTime;
    }

    public void setInstallTime(String installTime) {
        this.installTime = installTime;
    }

    public String getFirstStartTime() {
        return firstStartTime;
    }

    public void setFirstStartTime(String firstStartTime) {
        this.firstStartTime = firstStartTime;
    }

    /**
     * *
     * Gets the application info
     *
     * @param ctx 应用程序Context
     * @return 应用程序信息
     */
    @SuppressWarnings("deprecation")
    private static ApplicationInfo loadApplicationInfo(Context ctx) {
        // Flags 0 requests no extra data; NameNotFoundException is logged and turned into a null
        // return.
        final PackageManager packageManager = ctx.getPackageManager();
        try {
            return packageManager.getApplicationInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(STRINGS[3], STRINGS[39], e);
        }
        return null;
    }

    /**
     * Fills versionCode, versionName and installTime from this app's PackageInfo. Any exception,
     * including a null versionName reaching length(), is logged and swallowed; fields assigned
     * before the failure keep their values.
     */
    private void loadPackageInfo(Context ctx) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = ctx.getPackageManager().getPackageInfo(
                    ctx.getPackageName(), 0);
            this.versionCode = packageInfo.versionCode;
            // Limit the length of versionName = 30
            this.versionName = packageInfo.versionName;

            // firstInstallTime is milliseconds since the epoch, stored as a decimal string.
            this.installTime = packageInfo.firstInstallTime + "";

            // Keeps only the first 30 characters; a 35-character name becomes characters 0 to 29.
            if (this.versionName.length() > 30) {
                this.versionName = this.versionName.substring(0, 30);
            }
        } catch (Exception e) {
            Logger.d(STRINGS[3], STRINGS[35]);
        }
    }

    /**
     * 过滤特殊字符
     *
     * @param str 源字符串
     * @return 过滤后的字符串
     */
    public static String filterSpecialCharacter(String str) {
        // Deletes every match of the STRINGS[41] pattern; null or empty input returns "" without
        // compiling the pattern.
        String regex = STRINGS[41];
        String dest = "";
        if (TextUtils.isEmpty(str)) {
            return dest;
        }
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(str);
        dest = m.replaceAll("");
        return dest;
    }

    /**
     * 加载签名信息
     *
     * @param ctx Context
     * @return 签名字符串
     */
    private String loadSignature(Context ctx) {
        // Scans every installed package for this app's own name and returns the character form of
        // its first signature, or null when no entry matches.
        Signature[] signatures = null;
        PackageManager manager = ctx.getPackageManager();
        List<PackageInfo> apps = manager.getInstalledPackages(PackageManager.GET_SIGNATURES);
        Iterator<PackageInfo> iter = apps.iterator();
        while (iter.hasNext()) {
            PackageInfo packageinfo = iter.next();
            String packageName = packageinfo.packageName;
            if (packageName.equals(ctx.getPackageName())) {
                signatures = packageinfo.signatures;
                return signatures[0].toCharsString();
            }
        }
        return null;
    }


    public Map<String, String> toMap() {
        HashMap<String, String> baseInfoMap = new HashMap<String, String>();
        return baseInfoMap;
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();

        return object;
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk asynchronously, so a
     * following read sees the new value.
     */
    public void commitString(String key, String value) {
        if (preferences != null) {
            Editor editor = preferences.edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    @Override
    public String toString() {
        // Each field is appended after its label from STRINGS; string fields are followed by a
        // closing quote, while the int fields width, height and versionCode are not.
        return STRINGS[16] + appname + '\'' +
                STRINGS[30] + pkgname + '\'' +
                STRINGS[14] + signature + '\'' +
                STRINGS[21] + osRelease + '\'' +
                STRINGS[15] + model + '\'' +
                STRINGS[17] + baseband + '\'' +
                STRINGS[10] + device + '\'' +
                STRINGS[27] + width +
                STRINGS[32] + height +
                STRINGS[25] + android_id + '\'' +
                STRINGS[18] + imei + '\'' +
                STRINGS[11] + mac_address + '\'' +
                STRINGS[19] + netType + '\'' +
                STRINGS[26] + versionCode +
                STRINGS[22] + versionName + '\'' +
                STRINGS[24] + uuid + '\'' +
                STRINGS[13] + soleId + '\'' +
                STRINGS[28] + os + '\'' +
                STRINGS[29] + osVersion + '\'' +
                STRINGS[23] + timezone + '\'' +
                STRINGS[20] + language + '\'' +
                STRINGS[12] + installTime + '\'' +
                STRINGS[31] + firstStartTime + '\'' +
                '}';
    }


    /**
     * Checks the permission before touching TelephonyManager; without it, or when getDeviceId
     * returns null, the result is "".
     */
    public static String getImei(Context ctx) {
        if (hasPhoneStatePermission(ctx)) {
            String imei = null;
            TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(STRINGS[40]);
            imei = telephonyManager.getDeviceId();
            return imei != null ? imei : "";
        }
        return "";
    }

    private static boolean hasPhoneStatePermission(Context ctx) {
        // Asks PackageManager whether this app's own package holds the STRINGS[9] permission.
        return ctx.getPackageManager().checkPermission(STRINGS[9], ctx.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }


    private static boolean hasPermission(Context ctx, String permission) {
        return ctx.getPackageManager().checkPermission(permission, ctx.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Below API 23 the address comes from WifiManager, and a missing permission, an empty address
     * or any exception gives defaultValue. From API 23 it runs the STRINGS[7] command and keeps
     * the first output line, trimmed; there any failure or empty output gives "", and defaultValue
     * is not used.
     */
    private static String getMacAddress(Context ctx, String defaultValue) {
        String address = "";
        String str = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (hasPermission(ctx, STRINGS[6])) {
                try {
                    WifiManager wifi = (WifiManager) ctx.getSystemService(STRINGS[8]);
                    WifiInfo info = wifi.getConnectionInfo();
                    address = info.getMacAddress();
                    if (TextUtils.isEmpty(address)) {
                        address = defaultValue;
                    }
                } catch (Exception e) {
                    address = defaultValue;
                }
            } else {
                address = defaultValue;
            }
        } else {
            InputStreamReader ir = null;
            LineNumberReader input = null;
            address = "";
            try {
                Process pp = Runtime.getRuntime().exec(STRINGS[7]);
                ir = new InputStreamReader(pp.getInputStream());
                input = new LineNumberReader(ir);
                str = input.readLine();
                if (!TextUtils.isEmpty(str)) {
                    address = str.trim();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Both readers are closed separately, each in its own try, so a failure closing
                // one still lets the other be closed.
                if (ir != null) {
                    try {
                        ir.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return address;
    }

    /**
     * Hashes the signature text with the algorithm named by STRINGS[34] and renders each digest
     * byte in lowercase hex. Any exception is logged at debug level and "" is returned.
     */
    private static String hexDigest(String signature) {
        try {
            // 获得摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance(STRINGS[34]);
            char[] chars = signature.toCharArray();
            byte[] bytes = new byte[chars.length];
            for (int i = 0; i < chars.length; i++) {
                // Each char is narrowed to its low 8 bits before hashing, so characters above 0xFF
                // lose their high byte.
                bytes[i] = (byte) chars[i];
            }
            // 获得摘要
            byte[] md = mdInst.digest(bytes);
            // 把摘要转换成十六进制的字符串形式
            StringBuffer hexValue = new StringBuffer();
            for (int i = 0; i < md.length; i++) {
                // Masking turns the signed byte into 0..255; for example, byte -5 becomes 251 and
                // prints as "fb".
                int val = md[i] & 0xff;
                if (val < 16) {
                    hexValue.append("");
                }
                hexValue.append(Integer.toHexString(val));
            }
            return hexValue.toString();
        } catch (Exception ex) {
            Log.d(STRINGS[3], STRINGS[33]);
            return "";
        }
    }

    /**
     * Loads a class by name and invokes one of its static methods with the
     * given key and default value.
     *
     * @param key        the key passed to the invoked method
     * @param defaultStr the value to return if the lookup fails
     * @return the value returned by the invoked method, or defaultStr on failure
     */
    private static String lookupByReflection(Context context, String key, String defaultStr) {
        String value = defaultStr;
        try {
            Class<?> cls = context.getClassLoader().loadClass(STRINGS[1]);
            Method method = cls.getMethod(STRINGS[0], String.class, String.class);
            // The class object is passed as the receiver, which invoke ignores for a static
            // method; a non-String result raises ClassCastException and falls back to defaultStr.
            value = (String) method.invoke(cls, key, defaultStr);
        } catch (IllegalArgumentException ex) {
            // IllegalArgumentException is rethrown to the caller, while every other exception is
            // replaced by defaultStr.
            throw ex;
        } catch (Exception e) {
            value = defaultStr;
        }
        return value;
    }


    /**
     * Returns true only when the STRINGS[38] permission is granted and the storage state equals
     * STRINGS[36]; any Throwable is logged as a warning and yields false.
     */
    public boolean getSdcardState() {
        try {
            String state = Environment.getExternalStorageState();
            if (checkPermission(STRINGS[38])
                    && STRINGS[36]
                    .equals(state))
                return true;
            return false;
        } catch (Throwable e) {
            Logger.w(STRINGS[3],
                    STRINGS[37] + e.getMessage());
        }
        return false;
    }

    /**
     * From API 23 the check is made by invoking the STRINGS[2] method reflectively on the stored
     * context, and a null result or any Throwable counts as -1, meaning not granted. Older
     * versions ask PackageManager directly using getPkgname(), so both paths depend on init having
     * set context and pkgname.
     */
    public boolean checkPermission(String permissionName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = -1;
            try {
                // The loaded class is not used; if loading throws, the catch below leaves the
                // result at -1.
                ReflectionUtils.loadClass(STRINGS[5]);
                Integer granted = (Integer) ReflectionUtils.invokeMethod(context, STRINGS[2], new Object[]{permissionName});
                result = granted == null ? -1 : granted.intValue();
            } catch (Throwable e) {
                Logger.d(STRINGS[3], STRINGS[4] + e.getMessage());
                result = -1;
            }
            return result == PackageManager.PERMISSION_GRANTED;
        } else {
            return context.getPackageManager().checkPermission(permissionName, getPkgname()) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Returns the absolute path of the primary external storage directory without checking its
     * state or permission; getSdcardState performs those checks.
     */
    public String getSdcardPath() {
        String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        return dirPath;
    }

}
