/*
 * Failure codes handed to onError of both listener types, as the int from getCode; desc is a
 * readable explanation. The tests tie each failed check to its code: for instance, an empty
 * platform name gives 40004, an unknown one 40006 and a disabled one 40005.
 */
package cn.jiguang.share.android.api;

public enum ErrorCodeEnum {
    NOT_INSTALL_APP(40001, "The platform's client app is not installed"),
    UNSUPPORT_AUTHORIZE(40002, "The platform does not support authorization"),
    UNFINISHED_INIT(40003, "JShareInterface.init has not been called"),
    MISS_PLATFORM(40004, "No platform name was given"),
    DISABLED_PLATFORM(40005, "The platform is disabled in the settings"),
    INVALID_PLATFORM(40006, "The platform is not in the settings"),
    MISS_SHARE_PARAMS(40007, "The share params are missing"),
    NOT_AUTHORIZED(40008, "The platform has no valid authorization");

    private final int code;
    private final String desc;

    ErrorCodeEnum(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
