/*
 * Stand-in for the vendor's core SDK (can't be had here): the hooks that an SDK registered with
 * JCoreInterface.initAction answers.
 */
package cn.jiguang.api;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;

import java.nio.ByteBuffer;

public interface JAction {

    void onEvent(Context context, long l, int i);

    void onActionRun(Context context, long l, Bundle bundle, Object o);

    boolean isSupportedCMD(int i);

    long dispatchMessage(Context context, long l, int i, Object o, ByteBuffer byteBuffer);

    void handleMessage(Context context, long l, Object obj);

    void dispatchTimeOutMessage(Context context, long l, long l2, int i);

    IBinder getBinderByType(String type);

    String getSdkVersion();
}
