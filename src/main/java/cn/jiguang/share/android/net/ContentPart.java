/*
 * A body part backed by a file or by an in-memory array. One of setFile or setBytes must be called
 * first, and a set file takes precedence over bytes.
 */
package cn.jiguang.share.android.net;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A body part whose content is a file or a byte array.
 */
public class ContentPart extends RequestBody {

    private File file;
    private byte[] bytes;

    public void setFile(String path) {
        this.file = new File(path);
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public long length() {
        // The file's length is read from disk on each call, not when the path is set.
        return file != null ? file.length() : bytes.length;
    }

    @Override
    public InputStream openStream() throws IOException {
        return file != null ? new FileInputStream(file) : new ByteArrayInputStream(bytes);
    }
}
