/*
 * Called with an open connection to read its response; any throwable may escape to the caller.
 */
package cn.jiguang.share.android.net;

import java.net.HttpURLConnection;

public interface ResponseHandler {

    void onResponse(HttpURLConnection conn) throws Throwable;
}
