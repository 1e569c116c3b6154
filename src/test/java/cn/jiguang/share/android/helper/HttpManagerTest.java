/*
 * Runs HttpManager against a small HTTP server on a loopback socket, started before each test and
 * closed after it. The server reads the request line and headers, then a body sent either with
 * Content-Length or chunked. It answers by path: the logo path gives fixed bytes and counts
 * downloads, /echo returns the X-Token header and the body, /missing gives 404, and any other path
 * gives 500. The tests cover cached downloads, GET results, POST headers and bodies, error
 * statuses and the immediate callback for an empty URL.
 */
package cn.jiguang.share.android.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.jiguang.share.android.net.KVPair;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {

    /**
     * The tests compare downloaded bytes with this array byte for byte, so the content does not
     * need to be a real image.
     */
    private static final byte[] IMAGE = "not really a png, but bytes".getBytes(StandardCharsets.UTF_8);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ServerSocket server;
    /**
     * Counts only requests for the logo path, so the cache test can show that a second download
     * never reached the server.
     */
    private final AtomicInteger downloads = new AtomicInteger();
    private String base;

    /** A plain HTTP server on 127.0.0.1 that takes each header line as it comes, one request a connection. */
    @Before
    public void startServer() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        // Serves one connection at a time, and try-with-resources closes each socket after its
        // answer. Closing the server makes accept throw; the catch swallows that, and the loop
        // then sees isClosed and ends.
        Thread loop = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    serve(socket);
                } catch (IOException e) {
                    // closed
                }
            }
        });
        // As a daemon thread, a blocked accept cannot keep the JVM alive after the tests finish.
        loop.setDaemon(true);
        loop.start();
        base = "http://127.0.0.1:" + server.getLocalPort();
    }

    @After
    public void stopServer() throws IOException {
        // Closes the server so the accept loop ends and the port is freed before the next test
        // opens a new one.
        server.close();
    }

    private void serve(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        // A request line such as "POST /echo HTTP/1.1" splits on spaces, and element 1 is the
        // path.
        String path = readLine(in).split(" ")[1];
        String token = null;
        int length = 0;
        boolean chunked = false;
        // The header block ends at the first empty line. readLine strips the CR, so "\r\n" alone
        // reads as "".
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            // Lowercasing the name makes header matching case-insensitive, so "X-Token" and
            // "x-token" both match.
            String name = line.substring(0, line.indexOf(':')).trim().toLowerCase();
            String value = line.substring(line.indexOf(':') + 1).trim();
            if (name.equals("x-token")) {
                token = value;
            } else if (name.equals("content-length")) {
                length = Integer.parseInt(value);
            } else if (name.equals("transfer-encoding")) {
                chunked = value.equalsIgnoreCase("chunked");
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // In chunked mode, each pass reads a hex size line (e.g. "1a" is 26 bytes) and stops at a
        // size of 0. Otherwise the loop runs once with Content-Length, or not at all when it is 0,
        // then sets size to 0 to stop.
        for (int size = chunked ? Integer.parseInt(readLine(in), 16) : length; size > 0;
                size = chunked ? Integer.parseInt(readLine(in), 16) : 0) {
            byte[] part = new byte[size];
            in.readFully(part);
            body.write(part);
            if (chunked) {
                // Consumes the CRLF that follows each chunk's data, so the next read starts on the
                // next size line.
                readLine(in);
            }
        }

        int code = 200;
        byte[] answer;
        if (path.equals("/files/logo.png")) {
            downloads.incrementAndGet();
            answer = IMAGE;
        } else if (path.equals("/echo")) {
            // the X-Token header it got, then the body it got
            answer = ("token=" + token + "\n" + body.toString("UTF-8")).getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/missing")) {
            code = 404;
            answer = "not found".getBytes(StandardCharsets.UTF_8);
        } else {
            code = 500;
            answer = "server error".getBytes(StandardCharsets.UTF_8);
        }
        OutputStream out = socket.getOutputStream();
        // Content-Length and Connection: close tell the client where the body ends. The reason
        // phrase "X" is arbitrary; only the code matters.
        out.write(("HTTP/1.1 " + code + " X\r\nContent-Length: " + answer.length + "\r\nConnection: close\r\n\r\n")
                .getBytes(StandardCharsets.US_ASCII));
        out.write(answer);
        out.flush();
    }

    /**
     * Reads one byte at a time up to LF or end of stream and drops every CR. Each byte is cast to
     * a char, so only ASCII lines read correctly. At end of stream it returns what it has,
     * possibly "".
     */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n' && c != -1; c = in.read()) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    @Test
    public void downloadCacheSavesTheFileAndServesItFromTheCache() throws Throwable {
        String dir = folder.newFolder("cache").getAbsolutePath();
        String url = base + "/files/logo.png";
        // The first call must download the file and place it directly inside the given directory.
        String path = HttpManager.downloadCache(RuntimeEnvironment.getApplication(), url, dir, true, null);
        File saved = new File(path);
        assertEquals(dir, saved.getParent());
        assertArrayEquals(IMAGE, Files.readAllBytes(saved.toPath()));

        // The second call for the same URL must return the same path while the download counter
        // stays at 1. This shows the file came from the cache, not the server.
        assertEquals(path, HttpManager.downloadCache(RuntimeEnvironment.getApplication(), url, dir, true, null));
        assertEquals(1, downloads.get());
    }

    @Test
    public void httpGetReturnsTheBodyOrNullForNotFound() {
        assertArrayEquals(IMAGE, HttpManager.httpGet(base + "/files/logo.png", 1, 200));
        // A 404 answer makes httpGet return null instead of throwing.
        assertNull(HttpManager.httpGet(base + "/missing", 1, 200));
    }

    @Test
    public void httpPostSendsHeadersAndBodyAndReturnsTheAnswer() throws Throwable {
        ArrayList<KVPair<String>> headers = new ArrayList<>();
        headers.add(new KVPair<>("X-Token", "token-1"));
        ArrayList<KVPair<String>> params = new ArrayList<>();
        params.add(new KVPair<>("note", "note-value"));
        // The echo path sends back "token=" plus the X-Token value, then the raw request body. So
        // the assertions show that the header was sent and that both the parameter and the file
        // bytes appear in the body.
        String answer = HttpManager.httpPost(base + "/echo", headers,
                new KVPair<>("file", "file-content".getBytes(StandardCharsets.UTF_8)), params, null);

        assertTrue(answer, answer.startsWith("token=token-1\n"));
        assertTrue(answer, answer.contains("note-value"));
        assertTrue(answer, answer.contains("file-content"));
    }

    @Test
    public void httpPostThrowsOnAnErrorStatus() {
        try {
            // /broken matches no route, so the server answers 500. The call must throw; reaching
            // fail means it returned a value instead.
            String answer = HttpManager.httpPost(base + "/broken", null,
                    new KVPair<>("file", "x".getBytes(StandardCharsets.UTF_8)), null, null);
            fail("answered " + answer);
        } catch (Throwable expected) {
            // the error status is thrown, not returned
        }
    }

    @Test
    public void downloadImageWithoutUrlAnswersAtOnce() {
        final Object[] result = new Object[2];
        // The array is read right after the call, so an empty URL must invoke the callback
        // synchronously with false and an empty path.
        HttpManager.downloadImage("", folder.getRoot().getAbsolutePath(), (success, path) -> {
            result[0] = success;
            result[1] = path;
        });
        assertArrayEquals(new Object[]{false, ""}, result);
    }
}
