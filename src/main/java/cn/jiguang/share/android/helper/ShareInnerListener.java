package cn.jiguang.share.android.helper;

import cn.jiguang.share.android.api.AbsPlatform;
import cn.jiguang.share.android.api.PlatActionListener;
import cn.jiguang.share.android.api.Platform;
import cn.jiguang.share.android.utils.ReportUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ShareInnerListener implements PlatActionListener {

    private WeakReference<PlatActionListener> listenerRef;

    public void setListener(PlatActionListener listener) {
        if (listener != null) {
            listenerRef = new WeakReference<>(listener);
        }
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onComplete(platform, action, data);
            listenerRef.clear();
            listenerRef = null;
        }

        if(platform instanceof AbsPlatform){
            ReportUtils.reportShareData(((AbsPlatform) platform).getContext(),(AbsPlatform)platform,ReportUtils.ShareResultEnum.SUCCESS,((AbsPlatform) platform).getShareParams());
        }
    }

    @Override
    public void onError(Platform platform, int action, int errorCode, Throwable error) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onError(platform, action, errorCode, error);
            listenerRef.clear();
            listenerRef = null;
        }
        if(platform instanceof AbsPlatform){
            ReportUtils.reportShareData(((AbsPlatform) platform).getContext(),(AbsPlatform)platform,ReportUtils.ShareResultEnum.FAILED,((AbsPlatform) platform).getShareParams());
        }
    }

    @Override
    public void onCancel(Platform platform, int action) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onCancel(platform, action);
            listenerRef.clear();
            listenerRef = null;
        }
        if(platform instanceof AbsPlatform){
            ReportUtils.reportShareData(((AbsPlatform) platform).getContext(),(AbsPlatform)platform,ReportUtils.ShareResultEnum.CANCEL,((AbsPlatform) platform).getShareParams());
        }
    }
}
