/*
 * Each subclass reports its byte count and opens a new stream of those bytes on every call.
 */
package cn.jiguang.share.android.net;

import java.io.IOException;
import java.io.InputStream;

/**
 * A request body: its length in bytes and a stream of its bytes.
 */
public abstract class RequestBody {

    public abstract long length();

    public abstract InputStream openStream() throws IOException;
}
