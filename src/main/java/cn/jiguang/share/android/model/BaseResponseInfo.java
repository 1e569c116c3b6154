/*
 * Holds the response text unchanged; for user info, it contains the signed-in user's openid.
 */
package cn.jiguang.share.android.model;

/**
 * What an AuthListener is handed: the response's data.
 */
public class BaseResponseInfo {

    private final String originData;

    public BaseResponseInfo(String originData) {
        this.originData = originData;
    }

    public String getOriginData() {
        return originData;
    }
}
