/*
 * A text request body whose length is its UTF-8 byte count, not its character count: é is one
 * character but two bytes.
 */
package cn.jiguang.share.android.net;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * A text body, built by appending.
 */
public class BodyBuilder extends RequestBody {

    private final StringBuilder text = new StringBuilder();

    public BodyBuilder append(String value) {
        text.append(value);
        return this;
    }

    /**
     * Encodes afresh on every call, so text appended after length or openStream shows up in later
     * calls.
     */
    private byte[] bytes() {
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public long length() {
        return bytes().length;
    }

    @Override
    public InputStream openStream() {
        return new ByteArrayInputStream(bytes());
    }
}
