/*
 * Mutable holder whose fields both start at 0, the connection default.
 */
package cn.jiguang.share.android.net;

/**
 * Connection and read timeouts in milliseconds; 0 keeps the connection's default.
 */
public class NetworkTimeOut {

    public int connectionTimeout;
    public int readTimout;
}
