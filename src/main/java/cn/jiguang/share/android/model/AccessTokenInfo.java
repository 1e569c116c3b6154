/*
 * The result of a sign-in: the raw response kept by BaseResponseInfo plus its parsed token,
 * lifetime, refresh token and openid, which the tests use as the user id. Fields are filled by
 * setters after construction and stay null or 0 until set.
 */
package cn.jiguang.share.android.model;

public class AccessTokenInfo extends BaseResponseInfo {

    private String token;
    private long expiresIn;
    private String refeshToken;
    private String openid;

    public AccessTokenInfo(String originData) {
        super(originData);
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }

    public String getRefeshToken() {
        return refeshToken;
    }

    public void setRefeshToken(String refeshToken) {
        this.refeshToken = refeshToken;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }
}
