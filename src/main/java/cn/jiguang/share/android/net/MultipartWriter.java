/*
 * Concatenates parts in append order: length is the sum of the parts' lengths, and the stream
 * reads each part's stream to its end before moving to the next.
 */
package cn.jiguang.share.android.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A multipart body: its parts' streams in order.
 */
public class MultipartWriter extends RequestBody {

    private final List<RequestBody> parts = new ArrayList<>();

    public MultipartWriter append(RequestBody part) {
        parts.add(part);
        return this;
    }

    @Override
    public long length() {
        long length = 0;
        for (RequestBody part : parts) {
            length += part.length();
        }
        return length;
    }

    @Override
    public InputStream openStream() throws IOException {
        // Opens every part's stream up front. Closing the sequence closes them all, and with no
        // parts the stream is empty and length is 0.
        List<InputStream> streams = new ArrayList<>();
        for (RequestBody part : parts) {
            streams.add(part.openStream());
        }
        return new SequenceInputStream(Collections.enumeration(streams));
    }
}
