/*
 * Wraps a caller's PlatActionListener and forwards the first share outcome, then clears it so
 * later outcomes are not forwarded. Separately, every outcome on an AbsPlatform is reported
 * through ReportUtils as SUCCESS, FAILED or CANCEL together with that platform's share parameters.
 */
package cn.jiguang.share.android.helper;

import cn.jiguang.share.android.api.AbsPlatform;
import cn.jiguang.share.android.api.PlatActionListener;
import cn.jiguang.share.android.api.Platform;
import cn.jiguang.share.android.utils.ReportUtils;

import java.util.HashMap;

public class ShareInnerListener implements PlatActionListener {

    private PlatActionListener listener;

    /**
     * Null is ignored, so setListener cannot detach a listener.
     */
    public void setListener(PlatActionListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
        if (listener != null) {
            // The caller's callback runs before the report, so if it throws, the report for this
            // outcome is not sent.
            listener.onComplete(platform, action, data);
            listener = null;
        }

        // Reporting does not depend on the listener, so repeated callbacks each send a report even
        // after the listener was cleared.
        if(platform instanceof AbsPlatform){
            ReportUtils.reportShareData(((AbsPlatform) platform).getContext(),(AbsPlatform)platform,ReportUtils.ShareResultEnum.SUCCESS,((AbsPlatform) platform).getShareParams());
        }
    }

    @Override
    public void onError(Platform platform, int action, int errorCode, Throwable error) {
        if (listener != null) {
            listener.onError(platform, action, errorCode, error);
            listener = null;
        }
        if(platform instanceof AbsPlatform){
            ReportUtils.reportShareData(((AbsPlatform) platform).getContext(),(AbsPlatform)platform,ReportUtils.ShareResultEnum.FAILED,((AbsPlatform) platform).getShareParams());
        }
    }

    @Override
    public void onCancel(Platform platform, int action) {
        if (listener != null) {
            listener.onCancel(platform, action);
            listener = null;
        }
        if(platform instanceof AbsPlatform){
            ReportUtils.reportShareData(((AbsPlatform) platform).getContext(),(AbsPlatform)platform,ReportUtils.ShareResultEnum.CANCEL,((AbsPlatform) platform).getShareParams());
        }
    }
}
