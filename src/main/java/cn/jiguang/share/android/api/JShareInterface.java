/*
 * Static entry point of the SDK: it keeps one PlatformManager and turns platform-name requests
 * into calls on the matching Platform. Loading the class registers JShareAction with the core SDK,
 * and init must then run before any lookup, because every other entry point except the debug
 * switch checks for the manager first. Each action request goes through checkArgs, which either
 * returns a usable Platform or reports the reason to the caller's listener with a null platform
 * and returns null. The manager is static, so it is shared by all callers for the life of the
 * process.
 */
package cn.jiguang.share.android.api;

import android.content.Context;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.api.SdkType;
import cn.jiguang.share.android.helper.JShareAction;
import cn.jiguang.share.android.helper.PlatformManager;
import cn.jiguang.share.android.utils.DeviceInfo;
import cn.jiguang.share.android.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JShareInterface {
    private static final String TAG;
    private static final String[] strings = new String[7];
    /**
     * Set once by the first init and never replaced, so later init calls with another Context keep
     * the first manager.
     */
    private static PlatformManager platformManager;

    // Strings are stored XOR-obfuscated and decoded when the class is loaded.
    static {
        TAG = decode("");
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
        strings[4] = decode("");
        strings[5] = decode("");
        strings[6] = decode("");
        // Runs on first use of the class, before init, so the core SDK already knows this action
        // class when init registers.
        JCoreInterface.initAction(SdkType.JSHARE.name(), JShareAction.class);
    }

    /**
     * Same character-wise XOR scheme as in AbsPlatform, but with its own set of five values cycled
     * by index modulo 5.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 61;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 59;
                    break;
                default:
                    key = 67;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Gate for every lookup: logs and returns false until init has created the manager.
     */
    private static boolean checkManager() {
        if (platformManager == null) {
            Logger.e(TAG, strings[3]);
            return false;
        }
        return true;
    }

    public static void init(Context context) {
        // Registration happens only when the core init call reports success. Device info is
        // initialised on every call either way.
        if (JCoreInterface.init(context, true)) {
            JCoreInterface.register(context);
        }
        DeviceInfo.getInstance().init(context);
        if (platformManager == null) {
            platformManager = new PlatformManager(context, "");
        }
    }

    @Deprecated
    public static void setDebugModel(boolean isDebug) {
        JCoreInterface.setDebugMode(isDebug);
    }

    public static void setDebugMode(boolean isDebug) {
        JCoreInterface.setDebugMode(isDebug);
    }

    private static Platform getPlatform(String name) {
        if (checkManager()) {
            return platformManager.getPlatform(name);
        }
        return null;
    }

    /**
     * Always returns a list, never null: it is empty before init or when no platforms exist, and
     * null entries are skipped.
     */
    public static List<String> getPlatformList() {
        List<String> platformList = new ArrayList<>();
        if (checkManager()) {
            List<Platform> tempPlatforms = platformManager.getPlatforms();
            if (tempPlatforms != null && !tempPlatforms.isEmpty()) {
                for (Platform platform : tempPlatforms) {
                    if (platform != null) {
                        platformList.add(platform.getName());
                    }
                }
            }
        }
        return platformList;
    }

    /**
     * Returns null rather than an empty map when init has not run.
     */
    private static HashMap<String, String> getDataByName(String name) {
        if (checkManager()) {
            return platformManager.getPlatformData(name);
        }
        return null;
    }

    public static String getFieldByName(String name, String field) {
        if (checkManager()) {
            return platformManager.getField(name, field);
        }
        return null;
    }

    /**
     * Returns false, after logging, for an empty name, a missing manager or an unknown platform,
     * so false does not necessarily mean the client app is absent.
     */
    public static boolean isClientValid(String platformName) {
        if (TextUtils.isEmpty(platformName)) {
            Logger.e(TAG, strings[0]);
            return false;
        }
        Platform platform = getPlatform(platformName);
        if (platform == null) {
            Logger.e(TAG, strings[1] + platformName + strings[2]);
            return false;
        }
        return platform.isClientValid();
    }

    public static boolean isSupportAuthorize(String platformName) {
        if (TextUtils.isEmpty(platformName)) {
            Logger.e(TAG, strings[0]);
            return false;
        }
        Platform platform = getPlatform(platformName);
        if (platform == null) {
            Logger.e(TAG, strings[1] + platformName + strings[2]);
            return false;
        }
        return platform.isSupportAuthorize();
    }

    /**
     * Checks run in a fixed order: manager present, name non-empty, name known to the manager,
     * then a Platform actually obtainable. For example, a known name whose getPlatform returns
     * null yields DISABLED_PLATFORM, while an unknown name yields INVALID_PLATFORM. The listener
     * is typed Object so that share and auth listeners both fit, and a null listener only gets the
     * log line.
     */
    private static Platform checkArgs(int action, String platformName, Object listener) {
        if (!checkManager()) {
            // Without a manager there is nothing to log through the usual path, so only the
            // listener hears about it. The platform argument is null because none was resolved.
            if (listener instanceof PlatActionListener) {
                ((PlatActionListener) listener).onError(null, action, ErrorCodeEnum.UNFINISHED_INIT.getCode(), new Throwable(ErrorCodeEnum.UNFINISHED_INIT.getDesc()));
            } else if (listener instanceof AuthListener) {
                ((AuthListener) listener).onError(null, action, ErrorCodeEnum.UNFINISHED_INIT.getCode(), new Throwable(ErrorCodeEnum.UNFINISHED_INIT.getDesc()));
            }
            return null;
        } else if (TextUtils.isEmpty(platformName)) {
            Logger.ee(TAG, strings[6]);
            if (listener instanceof PlatActionListener) {
                ((PlatActionListener) listener).onError(null, action, ErrorCodeEnum.MISS_PLATFORM.getCode(), new Throwable(ErrorCodeEnum.MISS_PLATFORM.getDesc()));
            } else if (listener instanceof AuthListener) {
                ((AuthListener) listener).onError(null, action, ErrorCodeEnum.MISS_PLATFORM.getCode(), new Throwable(ErrorCodeEnum.MISS_PLATFORM.getDesc()));
            }
            return null;
        } else if (platformManager.isValidPlatform(platformName)) {
            Platform platform = getPlatform(platformName);
            if (platform != null) {
                return platform;
            }
            Logger.ee(TAG, strings[4] + platformName + strings[2]);
            if (listener instanceof PlatActionListener) {
                ((PlatActionListener) listener).onError(null, action, ErrorCodeEnum.DISABLED_PLATFORM.getCode(), new Throwable(ErrorCodeEnum.DISABLED_PLATFORM.getDesc()));
            } else if (listener instanceof AuthListener) {
                ((AuthListener) listener).onError(null, action, ErrorCodeEnum.DISABLED_PLATFORM.getCode(), new Throwable(ErrorCodeEnum.DISABLED_PLATFORM.getDesc()));
            }
            return null;
        } else {
            Logger.ee(TAG, strings[5]);
            if (listener instanceof PlatActionListener) {
                ((PlatActionListener) listener).onError(null, action, ErrorCodeEnum.INVALID_PLATFORM.getCode(), new Throwable(ErrorCodeEnum.INVALID_PLATFORM.getDesc()));
            } else if (listener instanceof AuthListener) {
                ((AuthListener) listener).onError(null, action, ErrorCodeEnum.INVALID_PLATFORM.getCode(), new Throwable(ErrorCodeEnum.INVALID_PLATFORM.getDesc()));
            }
            return null;
        }
    }

    /**
     * The listener is passed again to the platform, which installs it before sharing so later
     * results reach the same object.
     */
    public static void share(String platformName, ShareParams shareParams, PlatActionListener listener) {
        Platform platform = checkArgs(Platform.ACTION_SHARE, platformName, listener);
        if (platform != null) {
            platform.share(shareParams, listener);
        }
    }

    public static void authorize(String platformName, String[] permission, AuthListener listener) {
        Platform platform = checkArgs(Platform.ACTION_AUTHORIZING, platformName, listener);
        if (platform != null) {
            platform.authorize(permission, listener);
        }
    }

    /**
     * A null permission array is handed on to the platform's authorize unchanged.
     */
    public static void authorize(String platformName, AuthListener listener) {
        authorize(platformName, null, listener);
    }

    public static boolean isAuthorize(String platformName) {
        // Reuses the authorize action code only for the checks. With no listener, failures are
        // just logged and reported as false.
        Platform platform = checkArgs(Platform.ACTION_AUTHORIZING, platformName, null);
        if (platform != null) {
            return platform.isAuthorize();
        }
        return false;
    }

    public static void removeAuthorize(String platformName, AuthListener listener) {
        Platform platform = checkArgs(Platform.ACTION_REMOVE_AUTHORIZING, platformName, listener);
        if (platform != null) {
            platform.removeAuthorize(listener);
        }
    }

    public static void getUserInfo(String platformName, AuthListener listener) {
        Platform platform = checkArgs(Platform.ACTION_USER_INFO, platformName, listener);
        if (platform != null) {
            platform.getUserInfo(listener);
        }
    }
}
