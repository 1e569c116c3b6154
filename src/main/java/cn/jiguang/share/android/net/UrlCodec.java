/*
 * Percent-encodes form values and derives cache file names from URLs; checked encoding failures
 * are rethrown as unchecked exceptions.
 */
package cn.jiguang.share.android.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UrlCodec {

    public static String encode(String value, String charset) {
        try {
            // An unknown charset name surfaces as IllegalArgumentException.
            return URLEncoder.encode(value, charset);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * A stable, file-system-safe name for a URL: the hex MD5 of the URL.
     */
    public static String toFileName(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a signed byte such as -1 into 255, printed as ff, so the
                // 16-byte MD5 always gives 32 hex characters.
                name.append(String.format("%02x", b & 0xff));
            }
            return name.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
