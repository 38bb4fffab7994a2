/*
 * Runs the networking library's request, stream, upload and connectivity calls through the script
 * engine, against a local HTTP server that each test starts on a free port. The serve handler
 * echoes the method, raw query, a few headers and the body. Chosen paths add gzip, repeated
 * headers, redirects, error statuses, a delay, a 304 for a matching validator, line output or a
 * held stream. Results arrive on other threads through Callback, whose queue lets the test thread
 * block with a timeout. Two latches coordinate with server threads, and setConnected fakes losing
 * the network by clearing the active network and broadcasting the change.
 */
package app.image;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.http.HttpResponseCache;
import android.os.Looper;

import com.garsaza.SBISecure.OnlineOTP;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowHttpResponseCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.CacheResponse;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

/** The network jobs against a server on 127.0.0.1 that each test starts. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private HttpServer server;
    private String base;
    /**
     * Counted down by the server thread once /slow is entered, so a test can cut connectivity
     * while that request is in flight.
     */
    private final CountDownLatch slowRequestArrived = new CountDownLatch(1);
    /**
     * The /held handler waits on this before sending its remaining lines; tearDown also counts it
     * down so that handler thread is never left waiting its full 10 seconds.
     */
    private final CountDownLatch releaseHeldLines = new CountDownLatch(1);

    @Before
    public void setUp() throws IOException {
        // Brings the app up before any engine call is made.
        Robolectric.buildActivity(OnlineOTP.class).setup();
        // Port 0 picks a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        // A cached pool lets /slow and /held each block a thread while other requests are still
        // served.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        // The base has no trailing slash; tests append paths that begin with one.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        releaseHeldLines.countDown();
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    /** Answers with the request it got: method, query, the headers of interest and the body. */
    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // getRawQuery is null when there is no query, which is why a plain post echoes as "POST
        // null".
        StringBuilder echo = new StringBuilder(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + "\n");
        for (String name : new String[] {"X-Test", "Authorization", "Cookie"}) {
            if (exchange.getRequestHeaders().containsKey(name)) {
                echo.append(name).append(": ").append(exchange.getRequestHeaders().getFirst(name)).append("\n");
            }
        }
        // The request body is appended raw after the header lines, so a form post shows its
        // encoded fields, for example name=a+b.
        echo.append(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
        byte[] body = echo.toString().getBytes(UTF_8);
        int code = 200;
        // Compresses the whole echo and labels it with Content-Encoding, so the client has to
        // unpack it to see the text.
        if (path.equals("/gzip")) {
            ByteArrayOutputStream packed = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(packed)) {
                gzip.write(body);
            }
            body = packed.toByteArray();
            exchange.getResponseHeaders().add("Content-Encoding", "gzip");
        } else if (path.equals("/cookies")) {
            exchange.getResponseHeaders().add("Warning", "199 - one");
            exchange.getResponseHeaders().add("Warning", "199 - two");
            exchange.getResponseHeaders().add("Set-Cookie", "a=1");
            exchange.getResponseHeaders().add("Set-Cookie", "b=2");
        } else if (path.startsWith("/moved/")) {
            // "/moved/" has 7 characters, so /moved/302 answers 302; Location points at the echo
            // path with the query "moved".
            code = Integer.parseInt(path.substring(7));
            exchange.getResponseHeaders().add("Location", "/echo?moved");
        } else if (path.startsWith("/status/")) {
            // "/status/" has 8 characters, so /status/404 answers 404 with the body "error 404".
            code = Integer.parseInt(path.substring(8));
            body = ("error " + code).getBytes(UTF_8);
        } else if (path.equals("/slow")) {
            // Signals before sleeping, so the test knows the request has arrived; the 4 second
            // sleep is longer than the 1 second timeout and the bound checked in the connectivity
            // test.
            slowRequestArrived.countDown();
            try {
                Thread.sleep(4000);
            } catch (InterruptedException e) {
                return;
            }
        } else if (path.equals("/cached") && "\"v1\"".equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            exchange.sendResponseHeaders(304, -1);
            exchange.close();
            return;
        } else if (path.equals("/lines")) {
            // Three lines, the last one JSON, for the stream's line and parse modes.
            body = "one\ntwo\n{\"k\":\"v\"}\n".getBytes(UTF_8);
        } else if (path.equals("/held")) {
            // A length of 0 means chunked, so "one" can be flushed now while the rest waits at
            // most 10 seconds for the latch.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("one\n".getBytes(UTF_8));
            exchange.getResponseBody().flush();
            try {
                releaseHeldLines.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return;
            }
            exchange.getResponseBody().write("two\nthree\n".getBytes(UTF_8));
            exchange.close();
            return;
        }
        // Every other path, including the plain echo, answers here with a fixed length.
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /**
     * The platform's response cache holding an answer with an ETag. Like the platform, it leaves a
     * request that carries its own validators to the network.
     */
    @Implements(HttpResponseCache.class)
    public static class CacheWithAnAnswer extends ShadowHttpResponseCache {
        @Implementation
        protected CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
            // A request that already carries a validator gets null, so it goes to the server,
            // which answers 304 for the ETag "v1"; any other request gets the stored answer with
            // that ETag and the body "cached body".
            if (headers.containsKey("If-None-Match")) {
                return null;
            }
            return new CacheResponse() {
                @Override
                public Map<String, List<String>> getHeaders() {
                    return Collections.singletonMap("ETag", Collections.singletonList("\"v1\""));
                }

                @Override
                public InputStream getBody() {
                    return new ByteArrayInputStream("cached body".getBytes(UTF_8));
                }
            };
        }
    }

    /** A script callback that keeps each call's arguments. */
    private static final class Callback extends Function {
        /**
         * execute may run on a worker or main thread; the blocking queue hands each call's
         * arguments to the test thread.
         */
        final BlockingQueue<Object[]> calls = new LinkedBlockingQueue<>();

        @Override
        public Object[] execute(Object[] args) {
            calls.add(args);
            // Returns no values to the script.
            return null;
        }

        Object[] next() throws InterruptedException {
            // Waits up to 10 seconds and then fails with "no callback" rather than hanging the
            // test.
            Object[] args = calls.poll(10, TimeUnit.SECONDS);
            assertNotNull("no callback", args);
            return args;
        }
    }

    private static LuaTable table(Object... pairs) {
        LuaTable table = new LuaTable();
        // Arguments alternate key and value, so they must come in pairs; an odd count runs past
        // the end of the array.
        for (int i = 0; i < pairs.length; i += 2) {
            table.setTable(pairs[i], pairs[i + 1]);
        }
        return table;
    }

    /** kony.net.request as a script calls it; answers the table that its callback receives. */
    private LuaTable request(String url, LuaTable options) throws InterruptedException {
        Callback callback = new Callback();
        KonyJSVM.call("kony.net", "request", url, options, callback);
        // Blocks until the callback runs, then takes its first argument, the result table.
        return (LuaTable) callback.next()[0];
    }

    /** kony.net.requestStream as a script calls it; answers the request. */
    private static Object requestStream(LuaTable options, int responseFormat, Callback onError, Callback onData) {
        // The response format is passed as a double, the engine's number type; the first result is
        // the request object that cancel takes, or null when the call refuses to start.
        return KonyJSVM.call("kony.net", "requestStream", options, (double) responseFormat, onError, onData)[0];
    }

    private static void setConnected(boolean connected) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only disconnection is simulated: clearing the active network makes the manager report
        // none, while true merely rebroadcasts the current state.
        if (!connected) {
            shadowOf(manager).setActiveNetworkInfo(null);
        }
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the broadcast to the app's receivers before this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void requestPostsFormAndHeadersAndUnpacksGzip() throws Exception {
        LuaTable result = request(base + "/gzip", table("method", "post",
                "headers", table("X-Test", "yes"), "params", table("name", "a b")));

        assertEquals(0.0, result.getTable("opstatus"));
        // The echo shows POST, no query, the extra header and the form field, with its space
        // encoded as a plus sign.
        assertEquals("POST null\nX-Test: yes\nname=a+b", result.getTable("body"));
        assertEquals(200.0, result.getTable("responsecode"));
        assertEquals(base + "/gzip", result.getTable("url"));
        // Header names are reported with only their first letter upper-case, as
        // "Content-encoding".
        assertEquals("gzip", ((LuaTable) result.getTable("headers")).getTable("Content-encoding"));
    }

    @Test
    public void getSendsCredentialsOfTheUrlAndTheCookiesItWasGiven() throws Exception {
        // Puts user and password into the URL's user info.
        String withCredentials = base.replace("http://", "http://user:secret@");
        LuaTable first = request(withCredentials + "/cookies", table("method", "get"));
        // Every header is reported, also those after a repeated one (the server sends Warning first).
        LuaTable headers = (LuaTable) first.getTable("headers");
        // For a repeated header, the table keeps the last value received.
        assertEquals("199 - two", headers.getTable("Warning"));
        assertEquals("b=2", headers.getTable("Set-cookie"));

        // The second request must send the Basic Authorization header taken from the user info and
        // both cookies from the first answer.
        LuaTable second = request(withCredentials + "/echo", table("method", "get", "params", table("q", "1")));
        String body = (String) second.getTable("body");
        // GET params are added as the query, each followed by "&", hence "q=1&".
        assertTrue(body, body.startsWith("GET q=1&\n"));
        assertTrue(body, body.contains("Authorization: Basic dXNlcjpzZWNyZXQ=\n"));
        assertTrue(body, body.contains("Cookie: ") && body.contains("a=1") && body.contains("b=2"));
    }

    @Test
    public void getEncodesItsParamsAfterTheQueryOfTheUrl() throws Exception {
        LuaTable result = request(base + "/echo?page=2", table("method", "get", "params", table("q", "a b&c=d")));
        assertEquals(0.0, result.getTable("opstatus"));
        String body = (String) result.getTable("body");
        // Params follow the URL's own query after "&", with space, "&" and "=" percent-encoded,
        // and again end with "&".
        assertTrue(body, body.startsWith("GET page=2&q=a%20b%26c%3Dd&\n"));
    }

    @Test
    @Config(shadows = CacheWithAnAnswer.class)
    public void aCachedGetAnsweredNotModifiedGivesTheCachedBody() throws Exception {
        // The app installs the cache when its connection class loads; Robolectric uninstalls it after each test.
        HttpResponseCache.install(new File(RuntimeEnvironment.getApplication().getCacheDir(), "http"), 1024 * 1024);
        // The server gives 304 only to a request that carries the stored ETag, so a 304 with
        // "cached body" shows that the client revalidated and then served the stored body.
        LuaTable result = request(base + "/cached", table("method", "get", "cache", true));
        assertEquals(304.0, result.getTable("responsecode"));
        assertEquals("cached body", result.getTable("body"));
    }

    @Test
    public void postSendsAFilePartAsMultipart() throws Exception {
        File file = File.createTempFile("upload", ".txt");
        Files.write(file.toPath(), "file content".getBytes(UTF_8));
        // A key "filename=doc" marks a file part named doc whose value is a path, so the post goes
        // out as multipart; the plain key "note" becomes an ordinary field.
        LuaTable result = request(base + "/echo", table("method", "post",
                "params", table("filename=doc", file.getPath(), "note", "hi")));

        String body = (String) result.getTable("body");
        // The file part carries the file's own name and an application/octet-stream type, with
        // each part closed by CRLF.
        assertTrue(body, body.contains("name=\"doc\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\nfile content\r\n"));
        assertTrue(body, body.contains("name=\"note\"\r\n\r\nhi\r\n"));

        // A content Uri that the resolver has no row for falls back to the Uri's path.
        Robolectric.setupContentProvider(GalleryTest.MediaProvider.class, "media");
        body = (String) request(base + "/echo", table("method", "post",
                "params", table("filename=doc", "content://media" + file.getPath()))).getTable("body");
        assertTrue(body, body.contains("filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\nfile content\r\n"));
    }

    @Test
    public void statusCodesMapToTheAppsCodes() throws Exception {
        // Each pair holds an HTTP status and the opstatus expected for it; the message at the same
        // index is the expected errmsg.
        int[][] codes = {{404, 1012}, {405, 1007}, {408, 1014}, {500, 1000}, {503, 1001}};
        String[] messages = {"Request Failed", "Invalid method provided", "Request Timed out",
                "Unknown Error while connecting", "Service unavailable. Please try later"};
        for (int i = 0; i < codes.length; i++) {
            LuaTable result = request(base + "/status/" + codes[i][0], table("method", "get"));
            assertEquals((double) codes[i][1], result.getTable("opstatus"));
            assertEquals(messages[i], result.getTable("errmsg"));
            assertEquals((double) codes[i][0], result.getTable("responsecode"));
        }
        // 201 is a 2xx code but no success.
        assertEquals(201.0, request(base + "/status/201", table("method", "get")).getTable("opstatus"));
    }

    @Test
    public void redirectsAreFollowedBy302AndForPostOnlyWhenAsked() throws Exception {
        // A 302 is followed for GET, and the result's url is the final location, not the one
        // requested.
        LuaTable moved = request(base + "/moved/302", table("method", "get"));
        assertEquals(0.0, moved.getTable("opstatus"));
        assertEquals("GET moved\n", moved.getTable("body"));
        assertEquals(base + "/echo?moved", moved.getTable("url"));

        // A 307 answer to a POST is not followed by default and gives 1001; with redirectsForPost
        // set it is followed and stays a POST.
        assertEquals(1001.0, request(base + "/moved/307", table("method", "post")).getTable("opstatus"));
        LuaTable forPost = request(base + "/moved/307", table("method", "post", "redirectsForPost", true));
        assertEquals(0.0, forPost.getTable("opstatus"));
        assertEquals("POST moved\n", forPost.getTable("body"));
    }

    @Test
    public void aSlowAnswerTimesOut() throws Exception {
        // A timeout of 1.0 against the 4 second delay ends with opstatus 1015.
        LuaTable result = request(base + "/slow", table("method", "get", "timeout", 1.0));
        assertEquals(1015.0, result.getTable("opstatus"));
    }

    @Test
    public void withoutConnectivityRequestsAreRefused() throws Exception {
        // Under the default shadow state the network is reported available.
        assertEquals(Boolean.TRUE, KonyJSVM.call("kony.network", "isNetworkAvailable")[0]);
        setConnected(false);
        // After the disconnect both the Java call, taking 3, and the script call, taking 1.0,
        // report no network.
        assertFalse(com.solvavo.api.NetworkLibrary.isNetworkAvailable(3));
        assertEquals(Boolean.FALSE, KonyJSVM.call("kony.network", "isNetworkAvailable", 1.0)[0]);

        LuaTable result = request(base + "/echo", table("method", "get"));
        // A refused request still reports the url it was given, with opstatus 1011.
        assertEquals(1011.0, result.getTable("opstatus"));
        assertEquals(base + "/echo", result.getTable("url"));
    }

    @Test
    public void lostConnectivityAbortsARunningRequest() throws Exception {
        Callback callback = new Callback();
        // The start time proves the abort came before the server's 4 second sleep ended.
        long start = System.currentTimeMillis();
        KonyJSVM.call("kony.net", "request", base + "/slow", table("method", "get"), callback);
        // Waiting for the latch makes the disconnect hit a request already on the wire, not one
        // still queued.
        assertTrue(slowRequestArrived.await(10, TimeUnit.SECONDS));
        setConnected(false);

        LuaTable result = (LuaTable) callback.next()[0];
        assertTrue(System.currentTimeMillis() - start < 4000);
        assertEquals(1000.0, result.getTable("opstatus"));
    }

    @Test
    public void uploadObjectsKeepTheirEventListeners() {
        // Built with no constructor arguments.
        UploadRequest upload = (UploadRequest) KonyJSVM.createJSObject("kony.net.Upload", new Object[0]);
        Callback onLoad = new Callback();
        Callback onTimeout = new Callback();
        KonyJSVM.call("app.image.UploadLibrary", "addEventListener", upload, "load", onLoad);
        // Setting ontimeout or onerror as a property registers that function for the event named
        // without "on", as the getListeners calls below check.
        upload.setTable("ontimeout", onTimeout);
        upload.setTable("onerror", onLoad);

        assertSame(onLoad, upload.getListeners("load").get(0));
        assertSame(onTimeout, upload.getListeners("timeout").get(0));
        KonyJSVM.call("app.image.UploadLibrary", "removeEventListener", upload, "load", onLoad);
        assertTrue(upload.getListeners("load").isEmpty());
        // Removing the load listener leaves the same function registered for error.
        assertSame(onLoad, upload.getListeners("error").get(0));
    }

    @Test
    public void streamPassesEachLineOnParsedWhenAsked() throws Exception {
        Callback onError = new Callback();
        Callback onData = new Callback();
        // Format 0 hands each line over as text, and onData receives the format number and the
        // line.
        requestStream(table("url", base + "/lines", "method", "get"), 0, onError, onData);
        assertEquals(Arrays.asList(0.0, "one"), Arrays.asList(onData.next()));
        assertEquals("two", onData.next()[1]);
        assertEquals("{\"k\":\"v\"}", onData.next()[1]);

        requestStream(table("url", base + "/lines"), 1, onError, onData);
        // Format 1 parses each line as JSON: a line that does not parse yields a table with
        // opstatus 1013, and the second such line is skipped with next().
        assertEquals(1013.0, ((LuaTable) onData.next()[1]).getTable("opstatus"));
        onData.next();
        assertEquals("v", ((LuaTable) onData.next()[1]).getTable("k"));
        // Parse failures go to onData, never to onError.
        assertTrue(onError.calls.isEmpty());
    }

    @Test
    public void cancelStopsAStream() throws Exception {
        Callback onError = new Callback();
        Callback onData = new Callback();
        Object request = requestStream(table("url", base + "/held"), 0, onError, onData);
        assertEquals("one", onData.next()[1]);
        // Cancels before releasing the server, so the remaining lines are sent only after the
        // cancel.
        KonyJSVM.call("kony.net", "cancel", request);
        releaseHeldLines.countDown();

        // The line that the worker may already wait for can still come; none after it.
        Object[] data;
        // Stops once a second passes with no further call.
        while ((data = onData.calls.poll(1, TimeUnit.SECONDS)) != null) {
            assertEquals("two", data[1]);
        }
        assertTrue(onError.calls.isEmpty());
    }

    @Test
    public void streamFailuresReachTheErrorListener() throws Exception {
        Callback onError = new Callback();
        Callback onData = new Callback();
        requestStream(table("url", base + "/status/404", "method", "get"), 0, onError, onData);
        // An HTTP error gives onError three values: 1012, the response body and 1012.
        assertEquals(Arrays.asList(1012.0, "error 404", 1012.0), Arrays.asList(onError.next()));

        int closedPort;
        // Binding a socket and closing it again leaves a port with nothing listening, so
        // connecting to it is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        requestStream(table("url", "http://127.0.0.1:" + closedPort + "/"), 0, onError, onData);
        // A refused connection gives 1012, the connecting message and 1000.
        assertEquals(Arrays.asList(1012.0, "Unknown Error while connecting", 1000.0), Arrays.asList(onError.next()));
        // Without a url, no request is returned and no callback runs.
        assertNull(requestStream(table("method", "get"), 0, onError, onData));
        assertTrue(onData.calls.isEmpty());
    }

    @Test
    public void lostConnectivityStopsAStream() throws Exception {
        Callback onError = new Callback();
        Callback onData = new Callback();
        requestStream(table("url", base + "/held"), 0, onError, onData);
        assertEquals("one", onData.next()[1]);
        setConnected(false);

        // Losing connectivity while the stream is held open gives 1011, "Connection Failure" and
        // -1.
        assertEquals(Arrays.asList(1011.0, "Connection Failure", -1.0), Arrays.asList(onError.next()));
    }

    @Test
    public void axsSendsStreamsOverHttps() throws Exception {
        Callback onError = new Callback();
        try (ServerSocket plain = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // This static flag sends streams over HTTPS even for an http URL; it is reset in
            // finally because a static value outlives the test.
            com.solvavo.js.api.NetLibrary.useHttps = true;
            requestStream(table("url", "http://127.0.0.1:" + plain.getLocalPort() + "/lines"), 0, onError, new Callback());
            // The plain socket reads the client's first byte, and 0x16 shows that a TLS handshake
            // began; the plain socket then closes, which ends the stream with 1012.
            try (Socket socket = plain.accept()) {
                assertEquals("a TLS handshake", 0x16, socket.getInputStream().read());
            }
        } finally {
            com.solvavo.js.api.NetLibrary.useHttps = false;
        }
        assertEquals(1012.0, onError.next()[0]);
    }
}
