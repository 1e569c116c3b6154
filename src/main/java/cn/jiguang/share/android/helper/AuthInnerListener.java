/*
 * Wraps a caller's AuthListener so it hears at most one outcome. Whichever of onComplete, onError
 * or onCancel fires first is forwarded, and then the reference is cleared. Later callbacks do
 * nothing until setListener installs a listener again.
 */
package cn.jiguang.share.android.helper;

import cn.jiguang.share.android.api.AuthListener;
import cn.jiguang.share.android.api.Platform;
import cn.jiguang.share.android.model.BaseResponseInfo;

public class AuthInnerListener implements AuthListener {

    private AuthListener listener;

    /**
     * A null argument is ignored, so this cannot be used to detach the current listener.
     */
    public void setListener(AuthListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

    @Override
    public void onComplete(Platform platform, int i, BaseResponseInfo data) {
        if (listener != null) {
            listener.onComplete(platform, i, data);
            listener = null;
        }
    }

    @Override
    public void onError(Platform platform, int i, int errorCode, Throwable error) {
        if (listener != null) {
            listener.onError(platform, i, errorCode, error);
            listener = null;
        }
    }

    @Override
    public void onCancel(Platform platform, int i) {
        if (listener != null) {
            listener.onCancel(platform, i);
            listener = null;
        }
    }
}
