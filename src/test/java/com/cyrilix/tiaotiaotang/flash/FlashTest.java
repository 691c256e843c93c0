/*
 * Checks the flash animation module end to end against a local HTTP server. FlashDownloader
 * fetches a zip and unpacks it into the app's files folder. The RCTFlashView manager creates views
 * that download, unpack and play animations and report START, ONELOOPEND and STOP events to JS.
 * setUp builds one small zip in memory and a dispatcher that serves it for paths ending in ok.zip,
 * answers 404 otherwise, and holds paths under /slow until the release latch opens. Views are made
 * through createView and updateProperties, as the bridge would make them, and the host context's
 * lifecycle calls are driven by hand.
 */
package com.cyrilix.tiaotiaotang.flash;

import com.cyrilix.tiaotiaotang.JsSide;
import com.cyrilix.tiaotiaotang.flash.component.RCTFlashTextureView;
import com.cyrilix.tiaotiaotang.flash.component.RCTFlashView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FlashTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Opened in tearDown or by a test to let held /slow requests answer; until then each waits up
     * to 10 seconds.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Root under which downloads are unpacked; file paths in the assertions are relative to it.
     */
    private final File files = RuntimeEnvironment.getApplication().getFilesDir();
    private JsSide js;
    /**
     * Manager registered as RCTFlashView; its views are RCTFlashTextureView.
     */
    private ViewManager<RCTFlashTextureView> vm;
    private ThemedReactContext ctx;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        // Zip with one nested image and a data.json of "{}", so tests can check both a nested path
        // and file contents after unpacking.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("img/a.png"));
            zip.write(new byte[]{1, 2});
            zip.putNextEntry(new ZipEntry("data.json"));
            zip.write("{}".getBytes());
        }
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) throws InterruptedException {
                // Blocks the server thread, so the download stays pending while the test changes
                // props or destroys the host.
                if (r.getPath().startsWith("/slow"))
                    release.await(10, TimeUnit.SECONDS);
                return r.getPath().endsWith("ok.zip") ? new MockResponse().setBody(new Buffer().write(bytes.toByteArray()))
                        : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        js = new JsSide();
        vm = js.instance.getViewManager("RCTFlashView");
        // Views get a themed context on the same host context, so host lifecycle calls reach them.
        ctx = new ThemedReactContext(host(), RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        // Opens the latch before shutdown, so a request still held under /slow does not keep the
        // server thread waiting.
        release.countDown();
        server.shutdown();
    }

    @Test
    public void downloadAnimFileResolvesTrueForServedZipAndFalseForMissing() throws Exception {
        // Resolves true once the zip is fetched and unpacked into files/gift, keeping its entry
        // paths.
        JsSide.Answer ok = js.call("FlashDownloader", "downloadAnimFile", server.url("/dl/ok.zip").toString(), "gift", false);
        assertTrue(ok.await());
        assertEquals(true, ok.value);
        assertEquals("{}", read("gift/data.json"));
        assertTrue(new File(files, "gift/img/a.png").isFile());

        // A 404 resolves false rather than rejecting.
        JsSide.Answer missing = js.call("FlashDownloader", "downloadAnimFile", server.url("/dl/none.zip").toString(), "gone", false);
        assertTrue(missing.await());
        assertEquals(false, missing.value);
    }

    @Test
    public void viewDownloadsUnpacksAndPlaysThenReloadAndPlayUseLocalFiles() throws Exception {
        // With loopTimes 2 one play sends START, one ONELOOPEND per loop, then STOP; the zip is
        // unpacked under the flashDir in a folder named after the flash file, here animsB/heart.
        RCTFlashTextureView view = view(7, "/v/ok.zip", "animsB");
        assertEquals(Integer.valueOf(7), js.await("START").viewId);
        assertEquals("{}", read("animsB/heart/data.json"));
        js.await("STOP");
        assertEquals(Arrays.asList("START", "ONELOOPEND", "ONELOOPEND", "STOP"), names());
        // Each event reaches JS under the registration name the manager exports for it.
        assertEquals("onStarted", jsProp("START"));
        assertEquals("onLoopEnded", jsProp("ONELOOPEND"));
        assertEquals("onEnded", jsProp("STOP"));

        // Files now lie in the folder: reload plays them with no second download.
        js.events.clear();
        // reload finds the files already unpacked and plays them; the request count stays 1.
        vm.receiveCommand(view, vm.getCommandsMap().get("reload"), null);
        js.await("STOP");
        assertEquals(Arrays.asList("START", "ONELOOPEND", "ONELOOPEND", "STOP"), names());
        assertEquals(1, server.getRequestCount());

        js.events.clear();
        // play starts again from the local files.
        vm.receiveCommand(view, vm.getCommandsMap().get("play"), null);
        assertEquals(Integer.valueOf(7), js.await("START").viewId);
    }

    @Test
    public void failedDownloadSendsStopAndReloadDownloadsAgain() {
        // On a 404 the view sends only STOP, so JS still learns that playing ended.
        RCTFlashTextureView view = view(8, "/v/none.zip", "animsC");
        JsSide.Event stop = js.await("STOP");
        assertEquals(Integer.valueOf(8), stop.viewId);
        assertEquals("onEnded", jsProp(stop.name));
        assertEquals(Arrays.asList("STOP"), names());

        // reload retries the download since nothing was unpacked, giving a second request and a
        // second STOP.
        vm.receiveCommand(view, vm.getCommandsMap().get("reload"), null);
        JsSide.waitFor(() -> js.named("STOP").size() == 2);
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void hostLifecycleReachesLiveViewsOnly() {
        RCTFlashTextureView kept = view(9, "/v/ok.zip", "animsD");
        // Dropped before any host event, so pause must not reach this view.
        RCTFlashTextureView dropped = vm.createView(10, ctx);
        js.await("STOP");
        vm.onDropViewInstance(dropped);

        // Pause removes the playing child from a live view; the dropped view keeps its child,
        // showing it no longer listens.
        host().onHostPause();
        assertEquals(0, kept.getChildCount());
        assertEquals(1, dropped.getChildCount());
        host().onHostResume(null);
        assertEquals(1, kept.getChildCount());

        // Destroy stops what is playing and detaches the views from the host.
        ctx.addLifecycleEventListener(new RCTFlashView(ctx) { });
        js.events.clear();
        vm.receiveCommand(kept, vm.getCommandsMap().get("play"), null);
        // The play just started sends no START once the host is destroyed.
        host().onHostDestroy();
        JsSide.waitFor(() -> true);
        assertTrue(js.events.isEmpty());
        host().onHostPause();
        assertEquals(1, kept.getChildCount());
    }

    @Test
    public void pendingDownloadIsDroppedWhenUrlChangesOrHostIsDestroyed() throws Exception {
        // Both views request /slow paths, so both downloads stay open at the server.
        RCTFlashTextureView changed = view(11, "/slow/ok.zip", "animsE1");
        view(12, "/slow/ok.zip", "animsE2");
        // Waits until both requests reach the dispatcher, so both downloads are in flight before
        // the props change.
        server.takeRequest();
        server.takeRequest();
        WritableMap props = Arguments.createMap();
        props.putString("url", server.url("/e/none.zip").toString());
        // The new url fails at once with STOP for view 11; its held first download must then be
        // ignored.
        vm.updateProperties(changed, props);
        assertEquals(Integer.valueOf(11), js.await("STOP").viewId);
        // Destroying the host leaves view 12's held download with no one to report to.
        host().onHostDestroy();

        // Both held responses now finish and their files are still unpacked, but no START or
        // further STOP reaches JS.
        release.countDown();
        JsSide.waitFor(() -> new File(files, "animsE1/heart/data.json").isFile() && new File(files, "animsE2/heart/data.json").isFile());
        // Gives late callbacks time to post events before the list is checked.
        Thread.sleep(300);
        JsSide.waitFor(() -> true);
        assertEquals(Arrays.asList("STOP"), names());
    }

    /**
     * Builds a view that plays flash file heart with one anim, loopTimes 2, unpacked into dir,
     * from the given server path.
     */
    private RCTFlashTextureView view(int tag, String path, String dir) {
        RCTFlashTextureView view = vm.createView(tag, ctx);
        WritableArray flashFiles = Arguments.createArray();
        flashFiles.pushString("heart");
        WritableArray anims = Arguments.createArray();
        anims.pushString("jump");
        WritableMap props = Arguments.createMap();
        props.putArray("flashFiles", flashFiles);
        props.putArray("allAnims", anims);
        props.putString("flashDir", dir);
        props.putString("url", server.url(path).toString());
        props.putInt("loopTimes", 2);
        vm.updateProperties(view, props);
        return view;
    }

    private ReactApplicationContext host() {
        return js.instance.getReactApplicationContext();
    }

    private Object jsProp(String eventName) {
        return ((Map<?, ?>) vm.getExportedCustomDirectEventTypeConstants().get(eventName)).get("registrationName");
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (JsSide.Event e : js.events)
            names.add(e.name);
        return names;
    }

    private String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(files, path).toPath()));
    }
}
