/*
 * Stand-in for a share platform's plug-in (platform plug-ins are the vendor's; none can be had).
 * It stands in for the platform's client app, which is whatever installed app answers ACTION_SEND
 * with text, and for the platform's sign-in service and user API, which are not rebuilt: a sign-in
 * issues a new random token and user id, kept in the platform's PlatformDb.
 */
package cn.jiguang.share.standin;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jiguang.share.android.api.AbsPlatform;
import cn.jiguang.share.android.api.ErrorCodeEnum;
import cn.jiguang.share.android.api.ShareParams;
import cn.jiguang.share.android.helper.HashHelper;
import cn.jiguang.share.android.model.AccessTokenInfo;
import cn.jiguang.share.android.model.BaseResponseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class StandInPlatform extends AbsPlatform {

    public static final String NAME = "StandIn";
    /** seconds a stand-in token stays valid */
    private static final long EXPIRES_IN = 7200;

    private final List<String> followedIds = new ArrayList<>();

    public StandInPlatform(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void init(String appkey) {
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public int getVcode() {
        return 1;
    }

    private static Intent sendIntent() {
        return new Intent(Intent.ACTION_SEND).setType("text/plain");
    }

    @Override
    public boolean isClientValid() {
        return !context.getPackageManager().queryIntentActivities(sendIntent(), 0).isEmpty();
    }

    @Override
    public boolean isSupportAuthorize() {
        return true;
    }

    @Override
    public void setNetworkDevinfo() {
    }

    @Override
    protected boolean checkShareParams(ShareParams shareParams) {
        if (TextUtils.isEmpty(shareParams.getText())) {
            notifyError(9, ErrorCodeEnum.MISS_SHARE_PARAMS);
            return false;
        }
        return true;
    }

    @Override
    protected void doShare(ShareParams shareParams) {
        String text = shareParams.getText();
        context.startActivity(sendIntent().putExtra(Intent.EXTRA_TEXT, text).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        HashMap<String, Object> sent = new HashMap<>();
        sent.put("text", text);
        notifyComplete(9, sent);
    }

    @Override
    protected void doAuthorize(String[] permission) {
        String userId = UUID.randomUUID().toString();
        String token = UUID.randomUUID().toString();
        String refreshToken = UUID.randomUUID().toString();
        platformDb.setUserId(userId);
        platformDb.setToken(token);
        platformDb.setRefreshToken(refreshToken);
        platformDb.setExpiresIn(EXPIRES_IN);
        AccessTokenInfo info = new AccessTokenInfo(userId);
        info.setToken(token);
        info.setExpiresIn(EXPIRES_IN);
        info.setRefeshToken(refreshToken);
        info.setOpenid(userId);
        notifyComplete(1, info);
    }

    @Override
    public boolean checkAuthorize(int action, Object reqID) {
        return isAuthValid();
    }

    @Override
    protected void doGetUserInfo() {
        if (!platformDb.isValid()) {
            notifyError(8, ErrorCodeEnum.NOT_AUTHORIZED);
            return;
        }
        HashMap<String, Object> user = new HashMap<>();
        user.put("openid", platformDb.getUserId());
        notifyComplete(8, new BaseResponseInfo(new HashHelper().fromHashMap(user)));
    }

    @Override
    public void follow(String uid) {
        followedIds.add(uid);
    }

    public List<String> getFollowedIds() {
        return followedIds;
    }

    @Override
    public boolean hasShareCallback() {
        return false;
    }
}
