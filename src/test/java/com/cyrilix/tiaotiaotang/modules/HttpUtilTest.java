/*
 * Tests the HttpUtil native module against a MockWebServer: binary command requests, cached JSON
 * tables, uploads, downloads with progress events and the sensitive-word filter. Routes are
 * registered per path in a map that the dispatcher reads on each request, answering 404 for
 * anything unregistered. Every hit is counted per path, so tests can show when a cached file was
 * used instead of the network. Calls go through value(), which awaits the promise and turns bridge
 * maps and arrays into plain Java collections for comparison with Map.of and List.of. JUnit builds
 * a new instance per test, so routes, counts and server are never shared.
 */
package com.cyrilix.tiaotiaotang.modules;

import android.os.Environment;

import com.cyrilix.tiaotiaotang.JsSide;
import com.cyrilix.tiaotiaotang.MainApplication;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {
    private static final String PROGRESS = "HTTP_UTIL_DOWNLOAD_FILE_PROGRESS";
    /**
     * Columns are replace, key and level; the last row has no level, and the row with an empty
     * replace is level 1.
     */
    private static final String WORDS = "{\"keys\":[\"replace\",\"key\",\"level\"],\"values\":[[\"**\",\"ab\",2],"
            + "[\"##\",\"abcd\",2],[\"?\",\"x\",2],[\"\",\"bad\",1],[\"!!\",\"cd\"]]}";

    private final JsSide js = new JsSide();
    private final File files = RuntimeEnvironment.getApplication().getFilesDir();
    /**
     * A route may be replaced mid-test to change what the next request to that path gets.
     */
    private final Map<String, MockResponse> routes = new ConcurrentHashMap<>();
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();
    private final MockWebServer server = new MockWebServer();

    {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                hits.merge(request.getPath(), 1, Integer::sum);
                MockResponse r = routes.get(request.getPath());
                return r != null ? r : new MockResponse().setResponseCode(404);
            }
        });
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /**
     * Registers the answer for a path and returns the full URL the module should call.
     */
    private String route(String path, MockResponse response) {
        routes.put(path, response);
        return server.url(path).toString();
    }

    private String route(String path, String body) {
        return route(path, new MockResponse().setBody(body));
    }

    /**
     * The body holds the low byte of each int, so 0xFF and 0x80 can be written as plain ints.
     */
    private static MockResponse bytes(int... b) {
        Buffer buffer = new Buffer();
        for (int x : b) buffer.writeByte(x);
        return new MockResponse().setBody(buffer);
    }

    /**
     * Takes recorded requests in order, skipping other paths, until one for path; blocks if that
     * path is never requested.
     */
    private byte[] body(String path) throws InterruptedException {
        RecordedRequest r;
        do r = server.takeRequest(); while (!path.equals(r.getPath()));
        return r.getBody().readByteArray();
    }

    /**
     * The module names cached tables and downloaded files with this lowercase hex of the UTF-8
     * bytes, for example "ab" gives "6162".
     */
    private static String hex(String s) {
        StringBuilder b = new StringBuilder();
        for (byte x : s.getBytes(StandardCharsets.UTF_8)) b.append(String.format("%02x", x));
        return b.toString();
    }

    private static WritableArray ints(int... v) {
        WritableArray a = Arguments.createArray();
        for (int x : v) a.pushInt(x);
        return a;
    }

    /**
     * Fails with the reject code and error if the promise rejects; bridge maps and arrays become
     * HashMap and ArrayList so equals works against Map.of and List.of.
     */
    private Object value(String method, Object... args) {
        JsSide.Answer a = js.call("HttpUtil", method, args);
        assertTrue(method + " rejected " + a.code + " " + a.error, a.await());
        Object v = a.value;
        return v instanceof ReadableMap ? ((ReadableMap) v).toHashMap()
                : v instanceof ReadableArray ? ((ReadableArray) v).toArrayList() : v;
    }

    /**
     * Answers "level:replace", for example "2:**" for a level-2 word replaced by **.
     */
    private String words(String url, String text) {
        Map<?, ?> r = (Map<?, ?>) value("checkSensitiveWord", url, text);
        return r.get("level") + ":" + r.get("replace");
    }

    @Test
    public void httpUtilJobs() throws Exception {
        // Directory constants the module exports for JS.
        Map<String, Object> c = ((ReactContextBaseJavaModule) js.instance.getNativeModule("HttpUtil")).getConstants();
        assertEquals(files.getAbsolutePath(), c.get("RNFSDocumentDirectoryPath"));
        assertEquals(RuntimeEnvironment.getApplication().getCacheDir().getAbsolutePath(), c.get("RNFSCachesDirectoryPath"));
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), c.get("RNFSExternalStorageDirectoryPath"));

        // The answer is a 2-byte cmdId of 3 and a 2-byte state of 0, then data bytes read as
        // signed, so 0xFF becomes -1.
        String pb = route("/pb", bytes(0, 3, 0, 0, 0xFF));
        assertEquals(Map.of("cmdId", 3, "state", 0, "data", List.of(-1)),
                value("requestByProtobuf", pb, 5.0, 258.0, ints(7, 300, -1)));
        // After the first four bytes come 5 and 258 as four big-endian bytes each, the array
        // length 3, then one byte per element from its low bits: 300 (0x12C) becomes 0x2C and -1
        // becomes 0xFF.
        assertArrayEquals(new byte[]{0, 0, 0, (byte) 0xC8, 0, 0, 0, 5, 0, 0, 1, 2, 0, 0, 0, 3, 7, 0x2C, (byte) 0xFF},
                body("/pb"));

        String tableUrl = route("/job-table", "{\"keys\":[\"id\",\"name\"],\"values\":[[1,\"a\"],[2,\"b\"]]}");
        List<?> rows = List.of(Map.of("id", 1, "name", "a"), Map.of("id", 2, "name", "b"));
        assertEquals(rows, value("getStaticDataTable", tableUrl));
        // The table is saved under static_table, named by the hex of its URL, and the second call
        // is served from that file, so the route is hit once.
        File cached = new File(files, "static_table/" + hex(tableUrl));
        assertTrue(cached.exists());
        assertEquals(rows, value("getStaticDataTable", tableUrl));
        assertEquals(1, (int) hits.get("/job-table"));

        File upload = new File(files, "up.bin");
        Files.write(upload.toPath(), new byte[]{1, 2, 3});
        String up = route("/up", "ok");
        // uploadFile resolves 1 and sends the file's bytes as the request body.
        assertEquals(1, value("uploadFile", up, upload.getAbsolutePath()));
        assertArrayEquals(new byte[]{1, 2, 3}, body("/up"));

        // Large enough for several progress events; the set last byte shows the file is written to
        // its end.
        byte[] big = new byte[20000];
        big[19999] = 9;
        String dl = route("/dl", new MockResponse().setBody(new Buffer().write(big)));
        String folder = new File(files, "dl").getAbsolutePath();
        File target = new File(folder, hex(dl));
        assertEquals(Map.of("file", target.getAbsolutePath(), "state", 1), value("downloadFile", dl, folder));
        assertArrayEquals(big, Files.readAllBytes(target.toPath()));
        List<JsSide.Event> progress = js.named(PROGRESS);
        // Each progress event carries url, folder and total size, and downloadBytes grows strictly
        // until it reaches 20000.
        assertTrue(progress.size() >= 3);
        int last = 0;
        for (JsSide.Event e : progress) {
            ReadableMap p = (ReadableMap) e.body;
            assertEquals(dl, p.getString("url"));
            assertEquals(folder, p.getString("saveFolder"));
            assertEquals(20000, p.getInt("fileSize"));
            assertTrue(p.getInt("downloadBytes") > last);
            last = p.getInt("downloadBytes");
        }
        assertEquals(20000, last);

        WritableArray urls = Arguments.createArray();
        urls.pushString(dl);
        // Only URLs already downloaded into the folder appear in the map; the unknown one is left
        // out.
        urls.pushString(dl + "x");
        assertEquals(Map.of(dl, target.getAbsolutePath()), value("getFilesDownloadedPath", urls, folder));
        assertEquals(true, value("deleteDownloadFile", dl, folder));
        assertFalse(target.exists());

        // The cd row lacks a level and never matches, so only ab is replaced.
        assertEquals("2:** cd", words(route("/job-words", WORDS), "ab cd"));
    }

    @Test
    public void protobufAnswerRules() throws Exception {
        // cmdId and state are read as unsigned 16-bit values: 0x80,0x01 gives 32769 and 0x01,0x02
        // gives 258. Data bytes stay signed: 0xFF, 0x80 and 0x7F give -1, -128 and 127.
        assertEquals(Map.of("cmdId", 32769, "state", 258, "data", List.of(-1, -128, 127)),
                value("requestByProtobuf", route("/p1", bytes(0x80, 1, 1, 2, 0xFF, 0x80, 0x7F)), 1, 1, ints()));
        // With a nonzero state no data key is returned, even though a byte follows.
        assertEquals(Map.of("cmdId", 0, "state", 1), value("requestByProtobuf", route("/p2", bytes(0, 0, 0, 1, 5)), 1, 1, ints()));
        // With state 0 and nothing after the four header bytes, data is left out.
        assertEquals(Map.of("cmdId", 2, "state", 0), value("requestByProtobuf", route("/p3", bytes(0, 2, 0, 0)), 1, 1, ints()));
        // Three bytes are shorter than the header, so the promise rejects with "data error".
        JsSide.Answer shortAnswer = js.call("HttpUtil", "requestByProtobuf", route("/p4", bytes(0, 2, 0)), 1, 1, ints());
        assertFalse(shortAnswer.await());
        assertEquals("data error", shortAnswer.error.getMessage());
        // A URL on a server that is already shut down, so the connection fails.
        MockWebServer closed = new MockWebServer();
        String down = closed.url("/").toString();
        closed.shutdown();
        JsSide.Answer failed = js.call("HttpUtil", "requestByProtobuf", down, 1, 1, ints());
        assertFalse(failed.await());
        // A network failure rejects with code "0".
        assertEquals("0", failed.code);
    }

    @Test
    public void tableParsing() {
        // One row with every JSON type, and one row with fewer values than keys.
        String typed = route("/types", "{\"keys\":[\"i\",\"d\",\"l\",\"b\",\"n\",\"o\",\"s\"],\"values\":["
                + "[1,2.5,3000000000,true,null,{\"a\":[1,\"b\",null]},\"7\"],[1,2]]}");
        // 3000000000 is beyond int and comes back as the double 3.0E9, null is kept, nested
        // objects and arrays are converted, and "7" stays a string; the short row is dropped.
        Map<String, Object> row = new HashMap<>(Map.of("i", 1, "d", 2.5, "l", 3.0E9, "b", true,
                "o", Map.of("a", Arrays.asList(1, "b", null)), "s", "7"));
        row.put("n", null);
        assertEquals(List.of(row), value("getStaticDataTable", typed));

        // No keys gives an empty list, and no values gives null.
        assertEquals(List.of(), value("getStaticDataTable", route("/nokeys", "{\"values\":[[1]]}")));
        assertNull(value("getStaticDataTable", route("/novalues", "{\"keys\":[\"a\"]}")));

        // A 500 rejects and is not cached, so after the route is fixed the next call fetches again
        // and resolves.
        String flaky = route("/flaky", new MockResponse().setResponseCode(500).setBody("{\"keys\":[\"e\"],\"values\":[[1]]}"));
        assertFalse(js.call("HttpUtil", "getStaticDataTable", flaky).await());
        route("/flaky", "{\"keys\":[\"a\"],\"values\":[[1]]}");
        assertEquals(List.of(Map.of("a", 1)), value("getStaticDataTable", flaky));

        String a = route("/words-t", WORDS);
        assertEquals("2:**", words(a, "ab"));
        // A level that is not a number rejects with code "0" on both passes.
        String badLevel = route("/badlevel", "{\"keys\":[\"key\",\"level\"],\"values\":[[\"ab\",\"high\"]]}");
        for (int i = 0; i < 2; i++) { // then from the cached file
            JsSide.Answer bad = js.call("HttpUtil", "checkSensitiveWord", badLevel, "ab");
            assertFalse(bad.await());
            assertEquals("0", bad.code);
        }
        // A bad table at another URL leaves this one usable.
        assertEquals("2:**", words(a, "ab"));
    }

    @Test
    public void sensitiveWordRules() {
        String a = route("/words-a", WORDS);
        // "ab" is found before a walked "c" and replaced everywhere; "x" and the short row never match
        assertEquals("2:**c** x cd", words(a, "abcab x cd"));
        // Where keys overlap, the longer key abcd wins over ab.
        assertEquals("2:##", words(a, "abcd"));
        // abc does not complete abcd, so ab alone is replaced and cx stays.
        assertEquals("2:**cx", words(a, "abcx"));
        // A level-1 word makes the answer level 1 with an empty replace, even with ab at level 2
        // also present.
        assertEquals("1:", words(a, "ab bad"));
        // Columns are found by their names in keys, so a different column order reads the same.
        assertEquals("2:yy", words(route("/words-b", "{\"keys\":[\"key\",\"level\",\"replace\"],\"values\":[[\"zz\",2,\"yy\"]]}"), "zz"));
        assertEquals("2:**", words(a, "ab"));
        // Table a was fetched once; every later call used the cached file.
        assertEquals(1, (int) hits.get("/words-a"));
    }

    @Test
    public void downloadRules() throws Exception {
        String folder = new File(files, "dr").getAbsolutePath();
        String there = route("/there", "new");
        File existing = new File(folder, hex(there));
        existing.getParentFile().mkdirs();
        Files.write(existing.toPath(), new byte[]{1});
        // A file already at folder/hex(url) answers at once with no request, so done is true
        // without await.
        JsSide.Answer at = js.call("HttpUtil", "downloadFile", there, folder);
        assertTrue(at.done);
        assertEquals(Map.of("file", existing.getAbsolutePath(), "state", 1), ((ReadableMap) at.value).toHashMap());
        assertNull(hits.get("/there"));

        String slow = route("/slow", new MockResponse().setBody("slow").setBodyDelay(300, TimeUnit.MILLISECONDS));
        // Two downloads of the same URL while the first still runs share one request, and both
        // resolve with the same file.
        JsSide.Answer first = js.call("HttpUtil", "downloadFile", slow, folder);
        JsSide.Answer second = js.call("HttpUtil", "downloadFile", slow, folder);
        Map<?, ?> ok = Map.of("file", new File(folder, hex(slow)).getAbsolutePath(), "state", 1);
        assertTrue(first.await() && second.await());
        assertEquals(ok, ((ReadableMap) first.value).toHashMap());
        assertEquals(ok, ((ReadableMap) second.value).toHashMap());
        assertEquals(1, (int) hits.get("/slow"));

        String missing = server.url("/missing").toString();
        // A 404 resolves with state 0 and leaves no file behind.
        assertEquals(Map.of("file", new File(folder, hex(missing)).getAbsolutePath(), "state", 0),
                value("downloadFile", missing, folder));
        assertFalse(new File(folder, hex(missing)).exists());

        // An empty URL resolves false; an empty URL list resolves null.
        assertEquals(false, value("deleteDownloadFile", "", folder));
        assertNull(value("getFilesDownloadedPath", Arguments.createArray(), folder));

        // The instance is destroyed while a download runs: its promise is dropped, the file still lands.
        ExecutorService io = Executors.newSingleThreadExecutor();
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.from(io));
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            String late = route("/late", new MockResponse().setBody("late").setBodyDelay(300, TimeUnit.MILLISECONDS));
            js.call("HttpUtil", "downloadFile", late, folder);
            ((MainApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().clear();
            io.shutdown();
            // Waiting for the io thread lets the download finish: the file is written, and the
            // dropped promise raises no error.
            assertTrue(io.awaitTermination(10, TimeUnit.SECONDS));
            assertTrue(new File(folder, hex(late)).exists());
            assertEquals(List.of(), errors);
        } finally {
            RxJavaPlugins.reset();
        }
    }
}
