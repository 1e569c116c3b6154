/*
 * Wraps one platform with its stored PlatformDb; the constructor builds the db from the platform's
 * name and vcode, then inits the platform. Authorize, share and user-info requests each run on a
 * new PlatformActionThread, while follow calls the platform directly.
 */
package cn.jiguang.share.android.api;

import android.content.Context;

public class PlatformHelper {
   private  final static String TAG = "";
    AbsPlatform platform;
    private   PlatformDb platformDb;
    private Context context;


    public PlatformHelper(Context context, AbsPlatform platform) {
        this.context = context;
        this.platform = platform;
        // The platform must be non-null here, since its name and vcode are read before anything
        // else.
        this.platformDb = new PlatformDb(context, this.platform.getName(),this.platform.getVcode());
        this.init(this.platform.getName());
    }

    public PlatformDb getPlatformDb() {
        return this.platformDb;
    }

    public boolean isValid() {
        return this.platformDb.isValid();
    }

    private void init(String platformCode) {
        this.platform.init(platformCode);
    }

    public void authorize(String[] scopes) {
        this.doAction(Platform.ACTION_AUTHORIZING, scopes);
    }


    public void share(ShareParams shareParams) {
        // Null params are reported at once through notifyError on the caller's thread, and no
        // thread is started.
        if (shareParams == null) {
            this.platform.notifyError(Platform.ACTION_SHARE, ErrorCodeEnum.MISS_SHARE_PARAMS.getCode(),
                    new Throwable(ErrorCodeEnum.MISS_SHARE_PARAMS.getDesc()));
        } else {
            this.doAction(Platform.ACTION_SHARE, shareParams);
        }
    }

    public void followFriend(String platformId) {
        this.platform.follow(platformId);
    }

    public void getUserInfo() {
        this.doAction(Platform.ACTION_USER_INFO, null);
    }


    /**
     * Every call starts a fresh thread, so nothing here orders or serializes concurrent actions.
     */
    private void doAction(int actionType,  Object actionParams) {
        new PlatformActionThread(this, actionType,actionParams).start();
    }

}
