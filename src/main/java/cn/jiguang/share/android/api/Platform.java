/*
 * Contract for a share platform plus the integer codes used in its callbacks. The ACTION_ codes
 * tell listeners which request a result belongs to, and AbsPlatform routes its notifications by
 * them. The SHARE_ codes form a separate set of content types whose values overlap with the
 * ACTION_ codes.
 */
package cn.jiguang.share.android.api;

public interface Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_REMOVE_AUTHORIZING = 7;
    /**
     * Same value as ACTION_USER_INFO, so callbacks match either name.
     */
    @Deprecated
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_USER_INFO = 8;
    public static final int ACTION_SHARE = 9;
    public static final int ACTION_UNKOWN = -1;
    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 3;
    public static final int SHARE_MUSIC = 4;
    public static final int SHARE_VIDEO = 5;
    public static final int SHARE_APPS = 6;
    public static final int SHARE_FILE = 7;
    public static final int SHARE_EMOJI = 8;

    /**
     * The share overload that takes a listener sets it itself, so this is needed only with the
     * listener-less share.
     */
    @Deprecated
    void setPlatActionListener(PlatActionListener platActionListener);

    String getName();

    boolean isClientValid();

    boolean isSupportAuthorize();

    @Deprecated
    void share(ShareParams shareParams);

    void share(ShareParams shareParams, PlatActionListener platActionListener);

    void authorize(String[] strArr, AuthListener authListener);

    void removeAuthorize(AuthListener authListener);

    boolean isAuthorize();

    void getUserInfo(AuthListener authListener);
}
