/*
 * Sends HTTP requests and downloads files over HttpURLConnection. Both download and send get their
 * connection from openConnection, which applies HTTPS settings and timeouts taken from a
 * NetworkTimeOut or, when none is passed, from the two static defaults. download streams a 200
 * response into a file under a given directory and can return an existing file instead. The post
 * overloads funnel into send, which builds a multipart body when file or byte items exist and a
 * form-encoded body otherwise, then hands the connection to a ResponseHandler. Non-200 statuses
 * become a Throwable built by errorStatus, and every log tag, header name and map key comes from
 * the STRINGS table filled once when the class loads.
 */
package cn.jiguang.share.android.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.jiguang.share.android.helper.HashHelper;
import cn.jiguang.share.android.utils.AndroidUtils;
import cn.jiguang.share.android.utils.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;

public class HttpClient {

    /**
     * Connect timeout in milliseconds that openConnection uses when no NetworkTimeOut is passed;
     * zero or less leaves the connection's own default in place.
     */
    public static int defaultConnectTimeout;
    /**
     * Read timeout in milliseconds used the same way as defaultConnectTimeout when no
     * NetworkTimeOut is passed.
     */
    public static int defaultReadTimeout;
    /**
     * Text table read by fixed index throughout the class, shared by every instance and by the
     * static helpers.
     */
    private static final String[] STRINGS;

    static {
        // Obfuscated string constants, decoded with a repeating five-value XOR key
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                // The key cycles every five characters, so position 7 uses key 21 because 7 % 5 ==
                // 2, and position 10 starts the cycle again at 120.
                switch (pos % 5) {
                    case 0:
                        key = 120;
                        break;
                    case 1:
                        key = 92;
                        break;
                    case 2:
                        key = 21;
                        break;
                    case 3:
                        key = 80;
                        break;
                    default:
                        key = 5;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            }
            // Interning lets each entry share storage with any equal string literal.
            decoded[index] = new String(chars).intern();
        }
        STRINGS = decoded;
    }

    /**
     * Returns the absolute path of the saved file. With useCache set, a file already named after
     * the URL is returned before any network work. Otherwise the name comes from a response
     * header, or else from the URL-derived name plus an extension, and the body is written there.
     * A status other than 200 throws the Throwable built by errorStatus.
     */
    public String download(Context context, String url, String saveDir, boolean useCache,
                           NetworkTimeOut networkTimeOut) throws Throwable {
        long st = System.currentTimeMillis();
        Logger.d(STRINGS[28], STRINGS[31] + url + STRINGS[26] + saveDir);
        if (useCache) {
            File file = new File(saveDir, UrlCodec.toFileName(url));
            if (file.exists()) {
                Logger.d(STRINGS[28], STRINGS[32] + (System.currentTimeMillis() - st));
                return file.getAbsolutePath();
            }
        }

        // The connection is opened only after the first cache check fails, so a cache hit costs no
        // round trip.
        HttpURLConnection conn = openConnection(url, networkTimeOut);
        conn.connect();
        int code = conn.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            throw errorStatus(conn, code);
        } else {

            String fileName = null;
            // The first value of one response header is scanned for a name part, and the last
            // match found wins.
            Map<String, List<String>> headMap = conn.getHeaderFields();
            if (headMap != null) {
                List<String> ls = headMap.get(STRINGS[35]);
                if (ls != null && ls.size() > 0) {
                    String[] items = ls.get(0).split("");
                    for (String item : items) {
                        if (item.trim().startsWith(STRINGS[34])) {
                            fileName = item.split("")[1];
                            if (fileName.startsWith("") && fileName.endsWith("")) {
                                fileName = fileName.substring(1, fileName.length() - 1);
                            }
                            // Directory parts are stripped, so a header value of a/b/c.png yields
                            // c.png. A name that reduces to nothing, '.' or '..' becomes null and
                            // triggers the fallback below.
                            fileName = toBaseName(fileName);
                        }
                    }
                }
            }

            // With no usable header name, the URL-derived name gets a suffix taken from the
            // content type header or, failing that, from the URL's last path segment.
            if (fileName == null) {
                fileName = UrlCodec.toFileName(url);
                if (headMap != null) {
                    List<String> ls = headMap.get(STRINGS[11]);
                    if (ls != null && ls.size() > 0) {
                        String item = ls.get(0);
                        if (item == null) {
                            item = "";
                        }
                        item = item.trim();
                        if (item.startsWith(STRINGS[27])) {
                            item = item.substring(STRINGS[27].length());
                            // One specific subtype maps to a fixed suffix; any other subtype
                            // contributes its own last path component.
                            fileName += "" + (STRINGS[9].equals(item) ? STRINGS[18] : new File(item).getName());
                        } else {
                            String ext = null;
                            int index = url.lastIndexOf('/');
                            if (index > 0) {
                                ext = url.substring(index + 1);
                            }
                            if (ext != null && ext.length() > 0) {
                                index = ext.lastIndexOf('.');
                                if (index > 0 && ext.length() - index < 10) {
                                    fileName += ext.substring(index);
                                }
                            }
                        }
                    }
                }
            }

            File file = new File(saveDir, fileName);

            // This second cache check covers a header-derived name, which can differ from the
            // URL-derived name checked at the start. The connection is dropped without reading the
            // body.
            if (useCache && file.exists()) {
                conn.disconnect();
                Logger.d(STRINGS[28], STRINGS[32] + (System.currentTimeMillis() - st));
                return file.getAbsolutePath();
            }

            // Creates the directory chain so that FileOutputStream does not fail on a missing
            // folder.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            // Any existing file is removed first, so with useCache false a stale copy is replaced
            // rather than returned.
            if (file.exists()) {
                file.delete();
            }

            InputStream is = null;
            FileOutputStream fos = null;
            // success becomes true only after both streams close normally. Otherwise the finally
            // block deletes the partial file, so later cache checks cannot return a truncated
            // download.
            boolean success = false;
            try {
                is = conn.getInputStream();
                fos = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int len = is.read(buffer);
                // Copying stops at the first read that returns zero or less; end of stream reads
                // as -1.
                while (len > 0) {
                    fos.write(buffer, 0, len);
                    len = is.read(buffer);
                }
                fos.flush();
                is.close();
                fos.close();
                success = true;
            } finally {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
                if (!success && file.exists()) {
                    file.delete();
                }
            }

            conn.disconnect();
            Logger.i(STRINGS[28], STRINGS[32] + (System.currentTimeMillis() - st));
            return file.getAbsolutePath();
        }
    }

    /**
     * Passes a chunk size of 0, which makes send use chunked streaming with the platform's default
     * chunk size whenever it builds a multipart body.
     */
    public <T> String post(String url, ArrayList<KVPair<String>> params, KVPair<T> value,
                           ArrayList<KVPair<String>> headers, NetworkTimeOut networkTimeOut) throws Throwable {
        return post(url, params, value, headers, 0, networkTimeOut);
    }

    /**
     * The single value becomes an item only when it is a String naming an existing file or a
     * non-empty byte array. Anything else, null included, produces a plain form-encoded request
     * with just the params. A negative defaultStreamSize turns chunked mode off for multipart
     * bodies.
     */
    public <T> String post(String url, ArrayList<KVPair<String>> params, KVPair<T> value,
                           ArrayList<KVPair<String>> headers, int defaultStreamSize,
                           NetworkTimeOut networkTimeOut) throws Throwable {

        ArrayList<KVPair<T>> bufferItem = new ArrayList<>();
        if (value != null && value.value != null) {
            if (value.value instanceof String && new File((String) value.value).exists()) {
                bufferItem.add(value);
            } else if (value.value instanceof byte[] && ((byte[]) value.value).length > 0) {
                bufferItem.add(value);
            }
        }
        return postForResult(url, params, bufferItem, headers, defaultStreamSize, networkTimeOut);
    }

    /**
     * ResultCollector fills the map inside send before the connection is disconnected, so the
     * value is in place when send returns. The result is null only if the handler never ran its
     * put, which cannot happen without an exception.
     */
    public <T> String postForResult(String url, ArrayList<KVPair<String>> kvParams,
                                    ArrayList<KVPair<T>> items, ArrayList<KVPair<String>> headParams,
                                    int defaultStreamSize, NetworkTimeOut networkTimeOut) throws Throwable {
        final HashMap<String, String> result = new HashMap<>();
        send(url, kvParams, items, headParams, defaultStreamSize, new ResultCollector(result), networkTimeOut);
        return result.get(STRINGS[36]);
    }

    /**
     * Steps run in a fixed order: open the connection, build the body, set the caller's headers,
     * connect, write the body, then pass the connection to responseHandler. The caller's headers
     * are set after the body builders, so a header with the same name replaces the content type
     * those builders set.
     */
    public <T> void send(String url, ArrayList<KVPair<String>> kvParams, ArrayList<KVPair<T>> items,
                         ArrayList<KVPair<String>> headParams, int defaultStreamSize, ResponseHandler responseHandler,
                         NetworkTimeOut networkTimeOut) throws Throwable {
        long start = System.currentTimeMillis();
        Logger.i(STRINGS[28], STRINGS[38] + url);
        HttpURLConnection conn = openConnection(url, networkTimeOut);
        conn.setDoOutput(true);

        RequestBody body;
        if (items != null && items.size() > 0) {
            body = buildMultipartBody(conn, url, kvParams, items);
            // With a negative size no streaming mode is set, and the connection may buffer the
            // whole multipart body in memory before sending.
            if (defaultStreamSize >= 0) {
                // If the length of a body is not known in advance, and you don't
                // want to buffer its contents in a byte array, you can use
                // chunked
                // streaming mode. In this mode, each write generates a chunk. If
                // 0 is supplied, a default chunk size is selected.
                conn.setChunkedStreamingMode(defaultStreamSize);
            }
        } else {
            body = buildFormBody(conn, url, kvParams);
            // A form body is held in memory, so its length is known up front and sent as a fixed
            // Content-Length.
            conn.setFixedLengthStreamingMode((int) body.length());
        }

        if (headParams != null) {
            for (KVPair<String> param : headParams) {
                conn.setRequestProperty(param.name, param.value);
            }
        }

        // Streaming mode and request headers must all be set before this call, because
        // HttpURLConnection rejects those changes once connected.
        conn.connect();
        OutputStream out = conn.getOutputStream();
        InputStream in = body.openStream();

        int len;
        // The body is copied in 64 KB blocks, and both streams are closed even when a write fails.
        byte[] buffer = new byte[64 * 1024];
        try {
            len = in.read(buffer);
            while (len > 0) {
                out.write(buffer, 0, len);
                len = in.read(buffer);
            }
            out.flush();
        } finally {
            in.close();
            out.close();
        }

        // The connection is disconnected even if the handler throws. Without a handler the
        // response is never read.
        if (responseHandler != null) {
            try {
                responseHandler.onResponse(conn);
            } finally {
                conn.disconnect();
            }
        } else {
            conn.disconnect();
        }
        Logger.i(STRINGS[28], STRINGS[32] + (System.currentTimeMillis() - start));
    }

    /**
     * Sets a multipart content type carrying a random UUID boundary. It then appends, in order,
     * one segment holding all form parameters, then for each item a header block, its content and
     * a line break, and finally the closing boundary. The returned MultipartWriter is the
     * RequestBody that send streams.
     */
    private <T> RequestBody buildMultipartBody(HttpURLConnection conn, String url,
                                               ArrayList<KVPair<String>> kvParams, ArrayList<KVPair<T>> items)
            throws Throwable {
        String boundary = UUID.randomUUID().toString();
        conn.setRequestProperty(STRINGS[11], STRINGS[7] + boundary);

        MultipartWriter multipartWriter = new MultipartWriter();

        BodyBuilder bodyBuilder = new BodyBuilder();
        // All form parameters share one BodyBuilder, appended as a single segment ahead of the
        // items.
        if (kvParams != null) {
            for (KVPair<String> kv : kvParams) {
                bodyBuilder.append(STRINGS[19]).append(boundary).append(STRINGS[25]);
                bodyBuilder.append(STRINGS[10]).append(kv.name).append(STRINGS[15]);
                bodyBuilder.append(kv.value).append(STRINGS[25]);
            }
        }

        multipartWriter.append(bodyBuilder);

        for (KVPair<T> kv : items) {
            bodyBuilder = new BodyBuilder();
            // A file item keeps its file's own name. A byte array is named with the current time
            // in milliseconds.
            String fileName = kv.value instanceof String ? new File((String) kv.value).getName()
                    : String.valueOf(System.currentTimeMillis());
            bodyBuilder.append(STRINGS[19]).append(boundary).append(STRINGS[25]);
            bodyBuilder.append(STRINGS[10]).append(kv.name).append(STRINGS[22]).append(fileName).append(STRINGS[8]);

            String cType = null;
            if (kv.value instanceof String) {
                // Content type for a path is resolved in stages: the platform file-name map first,
                // then fixed types for a few suffixes compared in lower case, then a sniff of the
                // file's first bytes, and finally a fixed fallback type.
                cType = URLConnection.getFileNameMap().getContentTypeFor((String) kv.value);

                if (cType == null || cType.length() <= 0) {
                    if (((String) kv.value).toLowerCase().endsWith(STRINGS[18])
                            || ((String) kv.value).toLowerCase().endsWith(STRINGS[9])) {
                        cType = STRINGS[13];
                    } else if (((String) kv.value).toLowerCase().endsWith(STRINGS[12])) {
                        cType = STRINGS[24];
                    } else if (((String) kv.value).toLowerCase().endsWith(STRINGS[14])) {
                        cType = STRINGS[23];
                    } else {
                        InputStream fi = new BufferedInputStream(new FileInputStream((String) kv.value));
                        cType = URLConnection.guessContentTypeFromStream(fi);
                        fi.close();
                        if (cType == null || cType.length() <= 0) {
                            cType = STRINGS[16];
                        }
                    }
                }
            } else if (kv.value instanceof byte[]) {
                // A byte array skips the name-based steps and goes straight to sniffing, with the
                // same fallback.
                ByteArrayInputStream bi = new ByteArrayInputStream((byte[]) kv.value);
                cType = URLConnection.guessContentTypeFromStream(bi);
                bi.close();
                if (cType == null || cType.length() <= 0) {
                    cType = STRINGS[16];
                }
            }

            // The content type line is written only when a type was found, so an item that is
            // neither a String nor a byte[] gets none.
            if (!TextUtils.isEmpty(cType)) {
                bodyBuilder.append(STRINGS[21]).append(cType).append(STRINGS[17]);
            }
            multipartWriter.append(bodyBuilder);

            // ContentPart holds the item's file path or bytes, kept apart from the text segments
            // around it.
            ContentPart partWriter = new ContentPart();
            if (kv.value instanceof String) {
                partWriter.setFile((String) kv.value);
            } else if (kv.value instanceof byte[]) {
                partWriter.setBytes((byte[]) kv.value);
            }

            multipartWriter.append(partWriter);
            bodyBuilder = new BodyBuilder();
            bodyBuilder.append(STRINGS[25]);
            multipartWriter.append(bodyBuilder);
        }

        // The closing boundary marker follows the last item's trailing line break.
        bodyBuilder = new BodyBuilder();
        bodyBuilder.append(STRINGS[19]).append(boundary).append(STRINGS[20]);
        multipartWriter.append(bodyBuilder);
        return multipartWriter;
    }

    /**
     * Sets the form content type and wraps the encoded parameters. With null params the body has
     * nothing appended.
     */
    private RequestBody buildFormBody(HttpURLConnection conn, String url,
                                      ArrayList<KVPair<String>> params) {
        conn.setRequestProperty(STRINGS[11], STRINGS[37]);
        BodyBuilder body = new BodyBuilder();

        if (params != null) {
            body.append(encodeParams(params));
        }

        return body;
    }

    /**
     * Joins name=value pairs with '&', encoding both sides, and a null value becomes an empty
     * string. For [(a,1),(b,null)] this gives a=1&b=, because encoding leaves those characters
     * unchanged.
     */
    private String encodeParams(ArrayList<KVPair<String>> params) {
        StringBuilder sb = new StringBuilder();
        for (KVPair<String> param : params) {
            String name = UrlCodec.encode(param.name, STRINGS[29]);
            String value = param.value == null ? "" : (UrlCodec.encode(param.value, STRINGS[29]));

            if (sb.length() > 0) {
                sb.append('&');
            }

            sb.append(name).append('=').append(value);
        }

        return sb.toString();
    }

    /**
     * The error status and the error stream's text, as the Throwable that download and post throw.
     */
    private static Throwable errorStatus(HttpURLConnection conn, int code) throws IOException {
        // Reads the whole error stream line by line, joining lines with '\n', and disconnects
        // before returning. The Throwable's message is the text and status code map as converted
        // by HashHelper.
        StringBuilder sbErr = new StringBuilder();
        InputStreamReader isr = new InputStreamReader(conn.getErrorStream(), Charset.forName(STRINGS[29]));
        BufferedReader br = new BufferedReader(isr);
        String str = br.readLine();
        while (str != null) {
            if (sbErr.length() > 0) {
                sbErr.append('\n');
            }

            sbErr.append(str);
            str = br.readLine();
        }
        br.close();
        conn.disconnect();
        HashMap<String, Object> map = new HashMap<>();
        map.put(STRINGS[33], sbErr.toString());
        map.put(STRINGS[30], code);
        return new Throwable(new HashHelper().fromHashMap(map));
    }

    /**
     * Puts the answer's text under the key that postForResult reads; an error status is thrown.
     */
    private static class ResultCollector implements ResponseHandler {
        /**
         * Map owned by postForResult; the response text is written under one fixed key from the
         * table.
         */
        private final HashMap<String, String> result;

        ResultCollector(HashMap<String, String> result) {
            this.result = result;
        }

        @Override
        public void onResponse(HttpURLConnection conn) throws Throwable {
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw errorStatus(conn, code);
            }
            // The body is read in full and decoded as UTF-8.
            result.put(STRINGS[36], new String(AndroidUtils.readInputStream(conn.getInputStream()), "UTF-8"));
        }
    }

    /**
     * Removes directory parts from a header-supplied name, so ../x.txt returns x.txt. An empty
     * name, '.' or '..' returns null, and download then falls back to the URL-derived name.
     */
    private static String toBaseName(String name) {
        String base = new File(name).getName();
        if (base.length() == 0 || ".".equals(base) || "..".equals(base)) {
            return null;
        }
        return base;
    }

    private HttpURLConnection openConnection(String urlString, NetworkTimeOut networkTimeOut)
            throws Throwable {
        URL url = new URL(urlString);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

        // Read a String[] field, first from the connection instance, else statically from a class,
        // and write it back with one extra entry appended
        boolean setAllowed = false;
        Object objAllow = null;

        // The instance field is tried first. Only if it cannot be read, or reads as null, does
        // setAllowed send the write to the named static field. Read failures are swallowed, but a
        // failure while writing propagates out of openConnection.
        try {
            objAllow = ReflectionUtils.getField(urlConnection, STRINGS[2]);
        } catch (Throwable t) { /*ignore**/ }

        if (objAllow == null) {
            setAllowed = true;
            try {
                objAllow = ReflectionUtils.getStaticField(STRINGS[4], STRINGS[0]);
            } catch (Throwable t) { /*ignore**/ }
        }

        if (objAllow != null) {
            String[] values = (String[]) objAllow;
            // The write-back is a copy one entry longer, so three entries become four with the
            // table value last.
            String[] temp = new String[values.length + 1];
            System.arraycopy(values, 0, temp, 0, values.length);
            temp[values.length] = STRINGS[5];

            if (setAllowed) {
                ReflectionUtils.setStaticField(STRINGS[4], STRINGS[0], temp);
            } else {
                ReflectionUtils.setField(urlConnection, STRINGS[2], temp);
            }
        }

        // Only on platform versions older than FROYO is this system property set. It applies to
        // the whole process, not just this connection.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty(STRINGS[6], STRINGS[3]);
        }

        // For HTTPS, a TLS context named from the table uses CertTrustManager as its only trust
        // manager, and the strict verifier from the Apache SSL package checks host names.
        if (urlConnection instanceof HttpsURLConnection) {
            X509HostnameVerifier hostnameVerifier = SSLSocketFactory.STRICT_HOSTNAME_VERIFIER;
            HttpsURLConnection httpsConn = (HttpsURLConnection) urlConnection;
            SSLContext ctx = SSLContext.getInstance(STRINGS[1]);
            ctx.init(null, new TrustManager[]{new CertTrustManager(null)}, new SecureRandom());
            httpsConn.setSSLSocketFactory(ctx.getSocketFactory());
            httpsConn.setHostnameVerifier(hostnameVerifier);
        }

        // Zero or negative values are skipped and leave the connection's default. With
        // networkTimeOut null the static defaults apply, so a defaultConnectTimeout of 15000 sets
        // a 15 s connect limit.
        int ct = (networkTimeOut == null ? defaultConnectTimeout : networkTimeOut.connectionTimeout);
        if (ct > 0) {
            urlConnection.setConnectTimeout(ct);
        }
        ct = (networkTimeOut == null ? defaultReadTimeout : networkTimeOut.readTimout);
        if (ct > 0) {
            urlConnection.setReadTimeout(ct);
        }
        return urlConnection;
    }

}
