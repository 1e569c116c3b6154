package cn.jiguang.share.android.helper;

import cn.jiguang.share.android.api.AuthListener;
import cn.jiguang.share.android.api.Platform;
import cn.jiguang.share.android.model.BaseResponseInfo;

import java.lang.ref.WeakReference;

public class AuthInnerListener implements AuthListener {

    private WeakReference<AuthListener> listenerRef;

    public void setListener(AuthListener listener) {
        if (listener != null) {
            listenerRef = new WeakReference<>(listener);
        }
    }

    @Override
    public void onComplete(Platform platform, int i, BaseResponseInfo data) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onComplete(platform, i, data);
            listenerRef.clear();
            listenerRef = null;
        }
    }

    @Override
    public void onError(Platform platform, int i, int errorCode, Throwable error) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onError(platform, i, errorCode, error);
            listenerRef.clear();
            listenerRef = null;
        }
    }

    @Override
    public void onCancel(Platform platform, int i) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onCancel(platform, i);
            listenerRef.clear();
            listenerRef = null;
        }
    }
}
