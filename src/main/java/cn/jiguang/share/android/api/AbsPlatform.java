/*
 * Base class for share platforms: it routes share, authorize, user-info and remove-authorize
 * requests through a PlatformHelper and its PlatformDb, and reports every outcome to the caller's
 * listener. Caller listeners are wrapped in one ShareInnerListener and one AuthInnerListener,
 * created lazily and reused, and each request swaps in the newest caller listener. The
 * notifyError, notifyComplete and notifyCancel methods pick the wrapper by action code, so a
 * result raised before a listener was ever set is dropped. Subclasses supply the platform-specific
 * steps (doShare, doAuthorize, doGetUserInfo) and capability flags.
 */
package cn.jiguang.share.android.api;

import android.content.Context;

import cn.jiguang.share.android.helper.AuthInnerListener;
import cn.jiguang.share.android.helper.ShareInnerListener;
import cn.jiguang.share.android.model.AccessTokenInfo;
import cn.jiguang.share.android.model.BaseResponseInfo;
import cn.jiguang.share.android.utils.Logger;
import cn.jiguang.share.android.utils.ReportUtils;
import cn.jiguang.share.android.utils.ReportUtils.ShareResultEnum;

import java.util.HashMap;

public abstract class AbsPlatform implements Platform {
    private static final String TAG;
    private static final String[] strings = new String[2];

    // Strings are stored XOR-obfuscated and decoded when the class is loaded.
    static {
        TAG = decode("");
        strings[0] = decode("");
        strings[1] = decode("");
    }

    /**
     * XORs each character with one of five fixed values chosen by its index modulo 5 (for example,
     * index 7 gives 7 % 5 = 2, so the value 23), then interns the result. Since XOR undoes itself,
     * applying the function twice returns the input.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 126;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 33;
                    break;
                default:
                    key = 68;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Built in the constructor with this platform as its owner. Authorization and sharing are
     * delegated to it.
     */
    protected PlatformHelper platformHelper;
    /**
     * Taken from platformHelper at construction, so both refer to the same stored account data.
     */
    protected PlatformDb platformDb;
    protected Context context;
    private ShareInnerListener mShareInnerListener;
    private AuthInnerListener mAuthInnerListener;
    /**
     * Holds the parameters of the latest share() call and is overwritten by each new share. Null
     * until the first share.
     */
    private ShareParams shareParams;

    public AbsPlatform(Context context) {
        this.context = context;
        this.platformHelper = new PlatformHelper(context, this);
        this.platformDb = platformHelper.getPlatformDb();
    }

    public abstract void init(String appkey);

    public abstract int getType();

    public abstract int getVcode();

    public Context getContext() {
        return this.context;
    }

    @Override
    public void setPlatActionListener(PlatActionListener platActionListener) {
        if (this.mShareInnerListener == null) {
            this.mShareInnerListener = new ShareInnerListener();
        }
        this.mShareInnerListener.setListener(platActionListener);
    }

    public PlatActionListener getPlatActionListener() {
        return this.mShareInnerListener;
    }

    public ShareParams getShareParams() {
        return this.shareParams;
    }

    /**
     * Same reuse pattern as the share wrapper, shared by authorize, getUserInfo and
     * removeAuthorize, so whichever of them ran last owns the auth callbacks.
     */
    private void initAuthorizeInnerListener(AuthListener authorizeListener) {
        if (this.mAuthInnerListener == null) {
            this.mAuthInnerListener = new AuthInnerListener();
        }
        this.mAuthInnerListener.setListener(authorizeListener);
    }

    @Override
    public boolean isSupportAuthorize() {
        return false;
    }

    public boolean isAuthValid() {
        return this.platformHelper.isValid();
    }

    @Override
    public boolean isClientValid() {
        return false;
    }

    @Override
    public void authorize(String[] permission, AuthListener authListener) {
        if (isSupportAuthorize()) {
            initAuthorizeInnerListener(authListener);
            if (this.platformDb.isValid()) {
                // The openid is filled from getUserId, while the constructor argument comes from a
                // separately keyed stored value.
                String userId = this.platformDb.get(strings[1]);
                AccessTokenInfo atInfo = new AccessTokenInfo(userId);
                atInfo.setToken(this.platformDb.getToken());
                atInfo.setExpiresIn(this.platformDb.getExpiresIn());
                atInfo.setRefeshToken(this.platformDb.getRefreshToken());
                atInfo.setOpenid(this.platformDb.getUserId());
                notifyComplete(Platform.ACTION_AUTHORIZING, atInfo);
            } else if (isClientValid() || isSupportWebViewAuthorize()) {
                this.platformHelper.authorize(permission);
            } else {
                notifyError(Platform.ACTION_AUTHORIZING, ErrorCodeEnum.NOT_INSTALL_APP.getCode(), new Throwable(ErrorCodeEnum.NOT_INSTALL_APP.getDesc()));
            }
        } else {
            notifyError(Platform.ACTION_AUTHORIZING, ErrorCodeEnum.UNSUPPORT_AUTHORIZE.getCode(), new Throwable(ErrorCodeEnum.UNSUPPORT_AUTHORIZE.getDesc()));
        }
    }

    public boolean isWebViewEnable() {
        return false;
    }

    public boolean isSupportWebViewAuthorize() {
        return false;
    }

    public abstract void setNetworkDevinfo();

    protected abstract void doAuthorize(String[] permission);

    public abstract boolean checkAuthorize(int action, Object reqID);

    @Override
    public void share(ShareParams shareParams) {
        this.shareParams = shareParams;
        ReportUtils.reportShareData(this.context, this, ShareResultEnum.START, shareParams);
        if (isClientValid() || isWebViewEnable()) {
            this.platformHelper.share(shareParams);
            return;
        }
        Logger.e(TAG, ErrorCodeEnum.NOT_INSTALL_APP.getDesc());
        notifyError(Platform.ACTION_SHARE, ErrorCodeEnum.NOT_INSTALL_APP.getCode(), new Throwable(ErrorCodeEnum.NOT_INSTALL_APP.getDesc()));
    }

    @Override
    public final void share(ShareParams shareParams, PlatActionListener listener) {
        setPlatActionListener(listener);
        share(shareParams);
    }

    protected abstract void doShare(ShareParams shareParams);

    protected abstract boolean checkShareParams(ShareParams shareParams);

    public void followFriend(String uid) {
        this.platformHelper.followFriend(uid);
    }

    public abstract void follow(String uid);

    @Override
    public void getUserInfo(AuthListener authListener) {
        if (isSupportAuthorize()) {
            initAuthorizeInnerListener(authListener);
            if (isClientValid() || isSupportWebViewAuthorize()) {
                this.platformHelper.getUserInfo();
            } else {
                notifyError(Platform.ACTION_USER_INFO, ErrorCodeEnum.NOT_INSTALL_APP.getCode(), new Throwable(ErrorCodeEnum.NOT_INSTALL_APP.getDesc()));
            }
        } else {
            notifyError(Platform.ACTION_USER_INFO, ErrorCodeEnum.UNSUPPORT_AUTHORIZE.getCode(), new Throwable(ErrorCodeEnum.UNSUPPORT_AUTHORIZE.getDesc()));
        }
    }

    protected abstract void doGetUserInfo();

    public PlatformDb getDb() {
        return this.platformDb;
    }

    @Override
    public void removeAuthorize(AuthListener removeListener) {
        initAuthorizeInnerListener(removeListener);
        this.platformDb.removeAccount();
        notifyComplete(Platform.ACTION_REMOVE_AUTHORIZING, null);
    }

    @Override
    public boolean isAuthorize() {
        return this.platformHelper.isValid();
    }

    public abstract boolean hasShareCallback();

    public void notifyError(int action, int errorCode, String errorMessage) {
        notifyError(action, errorCode, new Throwable(errorMessage));
    }

    /**
     * Actions 1, 7 and 8 go to the auth wrapper and 9 to the share wrapper. Any other code, or a
     * wrapper that was never created, makes this a silent no-op.
     */
    public void notifyError(int action, int errorCode, Throwable e) {
        switch (action) {
            case Platform.ACTION_AUTHORIZING:
            case Platform.ACTION_REMOVE_AUTHORIZING:
            case Platform.ACTION_USER_INFO:
                if (this.mAuthInnerListener != null) {
                    this.mAuthInnerListener.onError(this, action, errorCode, e);
                }
                break;
            case Platform.ACTION_SHARE:
                if (this.mShareInnerListener != null) {
                    this.mShareInnerListener.onError(this, action, errorCode, e);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A null error enum is ignored rather than reported.
     */
    public void notifyError(int action, ErrorCodeEnum error) {
        if (error != null) {
            notifyError(action, error.getCode(), error.getDesc());
        }
    }

    public void notifyError(int action, ErrorCodeEnum error, String errorMsg) {
        if (error != null) {
            notifyError(action, error.getCode(), errorMsg);
        }
    }

    /**
     * The result's type must match the action: a BaseResponseInfo (or null) for auth actions and a
     * HashMap for sharing, or the cast throws ClassCastException.
     */
    public void notifyComplete(int action, Object res) {
        switch (action) {
            case Platform.ACTION_AUTHORIZING:
            case Platform.ACTION_REMOVE_AUTHORIZING:
            case Platform.ACTION_USER_INFO:
                if (this.mAuthInnerListener != null) {
                    this.mAuthInnerListener.onComplete(this, action, (BaseResponseInfo) res);
                }
                break;
            case Platform.ACTION_SHARE:
                if (this.mShareInnerListener != null) {
                    this.mShareInnerListener.onComplete(this, action, (HashMap) res);
                }
                break;
            default:
                break;
        }
    }

    public void notifyCancel(int action) {
        switch (action) {
            case Platform.ACTION_AUTHORIZING:
            case Platform.ACTION_REMOVE_AUTHORIZING:
            case Platform.ACTION_USER_INFO:
                if (this.mAuthInnerListener != null) {
                    this.mAuthInnerListener.onCancel(this, action);
                }
                break;
            case Platform.ACTION_SHARE:
                if (this.mShareInnerListener != null) {
                    this.mShareInnerListener.onCancel(this, action);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public String toString() {
        // Wraps the platform name between a fixed prefix and a closing brace.
        return strings[0] + getName() + '}';
    }
}
