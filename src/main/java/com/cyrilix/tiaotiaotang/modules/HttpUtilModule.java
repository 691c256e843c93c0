/*
 * Exposes HTTP and file helpers to JavaScript as the HttpUtil native module. A shared client with
 * short timeouts serves the binary command request, the cached static-table fetch and the
 * sensitive-word check, while uploads build their own client. Downloads run on an RxJava IO thread
 * and are keyed by the target file's absolute path, so concurrent requests for one URL and folder
 * share one transfer and its result. Each download promise resolves with the file path and a state
 * code, progress goes to JavaScript as device events, and bytes land in a temporary file that is
 * renamed into place only when complete.
 */
package com.cyrilix.tiaotiaotang.modules;

import android.os.Environment;
import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.network.OkHttpClientProvider;
import com.cyrilix.device.FileUtil;
import com.cyrilix.device.Logger;
import com.cyrilix.tiaotiaotang.modules.staticdata.StaticDataLoader;
import com.cyrilix.tiaotiaotang.modules.staticfile.StaticTableStore;

import io.reactivex.Completable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

@ReactModule(name = HttpUtilModule.NAME)
public class HttpUtilModule extends ReactContextBaseJavaModule {

    /**
     * Outcome codes for the "state" field of each download result; failures still resolve the
     * promise, so JavaScript must check this value.
     */
    private static final int DL_ST_ERR = 0;
    private static final int DL_ST_SUC = 1;

    static final String NAME = "HttpUtil";

    /**
     * Client for requestByProtobuf, getStaticDataTable and checkSensitiveWord: 2 s to connect, 20
     * s to read.
     */
    private OkHttpClient client;
    /**
     * Promises waiting on an in-flight download, keyed by the target file's absolute path; created
     * lazily by downloadOnIOThread, and each entry is removed when its download settles.
     */
    private Map<String,List<Promise>> m_downloadMap;
    private static HttpUtilModule sm_instance;
    public HttpUtilModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
        sm_instance = this;

        client = new OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
    }

    @Override
    public void onCatalystInstanceDestroy() {
        // Once the map is dropped, a download finishing after teardown finds nothing to settle,
        // because doDownloadCallback treats a null map as a no-op.
        if(null != m_downloadMap){
            m_downloadMap.clear();
            m_downloadMap = null;
        }

        super.onCatalystInstanceDestroy();

        // Cleared only while it still points at this instance, so tearing down an older instance
        // never clears a newer one.
        if(this == sm_instance){
            sm_instance = null;
        }
    }

    /**
     * Keys of the constants reported by getConstants; the RNFSExternal* path keys are present even
     * when their directory is unavailable, with a null value.
     */
    private static final String RNFSDocumentDirectory = "RNFSDocumentDirectory";
    private static final String RNFSDocumentDirectoryPath = "RNFSDocumentDirectoryPath";
    private static final String RNFSExternalDirectoryPath = "RNFSExternalDirectoryPath";
    private static final String RNFSExternalStorageDirectoryPath = "RNFSExternalStorageDirectoryPath";
    private static final String RNFSTemporaryDirectoryPath = "RNFSTemporaryDirectoryPath";
    private static final String RNFSCachesDirectoryPath = "RNFSCachesDirectoryPath";
    private static final String RNFSExternalCachesDirectoryPath = "RNFSExternalCachesDirectoryPath";
    private static final String RNFSPicturesDirectoryPath = "RNFSPicturesDirectoryPath";
    private static final String RNFSDownloadDirectoryPath = "RNFSDownloadDirectoryPath";

    private static final String RNFSFileTypeRegular = "RNFSFileTypeRegular";
    private static final String RNFSFileTypeDirectory = "RNFSFileTypeDirectory";

    @Override
    public Map<String, Object> getConstants() {
        // Built each time the bridge reads the module's constants; the temporary and caches keys
        // both point at the same app cache directory, while pictures and downloads are the shared
        // public directories.
        Map<String, Object> constants = new HashMap<>();
        constants.put(RNFSDocumentDirectory, 0);
        constants.put(RNFSDocumentDirectoryPath, this.getReactApplicationContext().getFilesDir().getAbsolutePath());
        constants.put(RNFSTemporaryDirectoryPath, this.getReactApplicationContext().getCacheDir().getAbsolutePath());
        constants.put(RNFSPicturesDirectoryPath, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath());
        constants.put(RNFSCachesDirectoryPath, this.getReactApplicationContext().getCacheDir().getAbsolutePath());
        constants.put(RNFSDownloadDirectoryPath, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());

        constants.put(RNFSFileTypeRegular, 0);
        constants.put(RNFSFileTypeDirectory, 1);

        // Each of these external directories can come back null when storage is unavailable, so
        // the key is still put but its value is null.
        File mExternalDirectory = Environment.getExternalStorageDirectory();
        if (mExternalDirectory != null) {
            constants.put(RNFSExternalStorageDirectoryPath, mExternalDirectory.getAbsolutePath());
        } else {
            constants.put(RNFSExternalStorageDirectoryPath, null);
        }

        File mExternalFilesDirectory = this.getReactApplicationContext().getExternalFilesDir(null);
        if (mExternalFilesDirectory != null) {
            constants.put(RNFSExternalDirectoryPath, mExternalFilesDirectory.getAbsolutePath());
        } else {
            constants.put(RNFSExternalDirectoryPath, null);
        }

        File mExternalCachesDirectory = this.getReactApplicationContext().getExternalCacheDir();
        if (mExternalCachesDirectory != null) {
            constants.put(RNFSExternalCachesDirectoryPath, mExternalCachesDirectory.getAbsolutePath());
        } else {
            constants.put(RNFSExternalCachesDirectoryPath, null);
        }

        return constants;
    }

    @ReactMethod
    public void requestByProtobuf(String url, int sequent, int cmdId, ReadableArray data, final Promise promise){
        // The call is asynchronous and the promise is settled on OkHttp's callback thread; any
        // response, whatever its HTTP status, goes to doResponseData.
        RequestBody requestBody = getRequestBody(cmdId,sequent, data);


        Request request = new Request.Builder().url(url)
                .post(requestBody).build();

        try {
            // Rejection codes: "0" transport failure, "1" the body could not be read or decoded,
            // "2" the call could not be queued; getStaticDataTable uses the same codes.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public final void onFailure(Call call, IOException e) {
                    promise.reject("0","onFailure");
                }

                @Override
                public final void onResponse(Call call, Response response) {
                    try {
                        doResponseData(response.body().bytes(), promise);

                    }catch (Exception e){
                        promise.reject("1","parseFail");
                    }
                }
            });
        }catch (Exception e){
            promise.reject("2","reqFail");
        }
    }

    /**
     * Builds a big-endian frame: four fixed marker bytes, then sequent, cmdId and payload length
     * as four bytes each, then one byte per array element. For example, sequent 258 becomes bytes
     * 0,0,1,2, and a three-element payload makes a 19-byte body with length field 0,0,0,3.
     */
    private RequestBody getRequestBody(int cmdId, int sequent, ReadableArray data){

        int len = data.size();
        int totalLen = 16 + len; // 4个字 + 数据长度
        byte[] result = new byte[totalLen];

        // 头部 0x000000C8, 共 4 + 4 + 4 + 4 + len 字节
        result[0] = 0;
        result[1] = 0;
        result[2] = 0;
        result[3] = (byte) 0xC8;

        // 4位序列号
        result[4] = (byte) ((sequent >> 24) & 0xFF);
        result[5] = (byte) ((sequent >> 16) & 0xFF);
        result[6] = (byte) ((sequent >> 8) & 0xFF);
        result[7] = (byte) (sequent & 0xFF);

        // 4位cmdId
        result[8] = (byte) ((cmdId >> 24) & 0xFF);
        result[9] = (byte) ((cmdId >> 16) & 0xFF);
        result[10] = (byte) ((cmdId >> 8) &0xFF);
        result[11] = (byte) (cmdId &0xFF);

        // 4位数据长度
        result[12] = (byte) ((len >> 24) & 0xFF);
        result[13] = (byte) ((len >> 16) & 0xFF);
        result[14] = (byte) ((len >> 8) &0xFF);
        result[15] = (byte) (len &0xFF);

        // 数据流
        for (int i = 0; i < len; i++) {
            // Only the low eight bits of each element are kept: 300 becomes 44 and -1 becomes
            // 0xFF.
            result[i + 16] = (byte)(data.getInt(i) & 0xFF);
        }

        return RequestBody.create(MediaType.parse("application/octet-stream"), result);
    }

    /**
     * The reply's first four bytes hold two big-endian 16-bit values, cmdId then state; bytes
     * 0x01,0x02 give 258. A reply shorter than four bytes is rejected.
     */
    private void doResponseData(byte[] data, final Promise promise){
        if (null == data || data.length < 4){
            promise.reject(new Exception("data error"));
        }else {
            int cmdId = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
            int state = ((data[2] & 0xFF) << 8) | (data[3] & 0xFF);

            WritableMap result = Arguments.createMap();
            result.putInt("cmdId", cmdId);
            result.putInt("state", state);

            // Payload bytes are added only when cmdId is positive and bytes remain after the
            // header; Java bytes are signed, so 0xFF reaches JavaScript as -1.
            if (cmdId > 0 && data.length > 4){
                WritableArray array = Arguments.createArray();
                for (int i = 4; i < data.length; i++) {
                    array.pushInt(data[i]);
                }
                result.putArray("data", array);
            }
            promise.resolve(result);
        }
    }

    @ReactMethod
    public void getStaticDataTable(String url, final Promise promise){
        // The cache file is derived from the URL, so once it exists later calls read and parse it
        // synchronously without touching the network.
        final File file = StaticTableStore.cacheFile(getReactApplicationContext(), url);
        if(file.exists()){
            Logger.d("ReactNative", "[static_data] local read url:%s, save:%s", url, file.getName());
            promise.resolve(StaticTableStore.parseTableArray(FileUtil.readString(file, "UTF-8")));
            return;
        }
        Logger.d("ReactNative", "[static_data] download url:%s, save:%s", url, file.getName());

        Request request = new Request.Builder().url(url)
                .addHeader("Content-Type", "application/json; charset=utf-8")
                .get().build();

        try {
            client.newCall(request).enqueue(new Callback() {
                @Override
                public final void onFailure(Call call, IOException e) {
                    Logger.w("ReactNative", "[static_data] onFailure url:%s, save:%s, e:%s", url, file.getName(),
                            e.toString());
                    promise.reject("0","onFailure");
                }

                @Override
                public final void onResponse(Call call, Response response) {
                    // An error status is answered like a failed request and nothing is cached, so
                    // the next call asks again.
                    if (!response.isSuccessful()) {
                        response.close();
                        promise.reject("0","onFailure");
                        return;
                    }
                    try {
                        String rspStr = response.body().string();
                        // The raw text is written before parsing, so the cached copy holds exactly
                        // what the server sent.
                        FileUtil.writeString(file, rspStr, "UTF-8");

                        WritableArray table = StaticTableStore.parseTableArray(rspStr);
                        Logger.i("ReactNative", "[static_data] onResponse success url:%s, save:%s", url, file.getName());
                        promise.resolve(table);

                    }catch (Exception e){
                        Logger.w("ReactNative", "[static_data] onResponse parse fail url:%s, save:%s, e:%s", url, file.getName(),
                                e.toString());
                        promise.reject("1","parseFail");
                    }
                }
            });
        }catch (Exception e){
            Logger.w("ReactNative", "[static_data] request fail url:%s, save:%s, e:%s", url, file.getName(),
                    e.toString());
            promise.reject("2","reqFail");
        }
    }

    @ReactMethod
    public void uploadFile(final String url, final String file, final Promise promise) {
        // Everything runs on an RxJava IO thread with a blocking call; the Completable only moves
        // the work off the bridge thread, so every path settles the promise itself and then
        // completes the emitter.
        Completable.create(emitter -> {
            try {
                File uploadFile = new File(file);
                if (!uploadFile.exists() || !uploadFile.isFile()) {
                    promise.reject("0", "file not exists");
                    emitter.onComplete();
                    return;
                }
                // The whole file is read into memory and sent as one body.
                byte[] byteArray = FileUtil.readBytes(uploadFile);
                if (null == byteArray) {
                    promise.reject("0", "read file error");
                    emitter.onComplete();
                    return;
                }
                // A separate client with a 10 s connect timeout and 120 s read and write timeouts,
                // far longer than the shared client's 20 s read limit.
                OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
                builder.readTimeout(120, TimeUnit.SECONDS);
                builder.connectTimeout(10, TimeUnit.SECONDS);
                builder.writeTimeout(120, TimeUnit.SECONDS);

                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), byteArray);
                Request request = new Request.Builder().url(url)
                        .post(requestBody).build();
                Response response = builder.build().newCall(request).execute();
                // The body is not needed, so it is closed at once; isSuccessful only reads the
                // stored status code, with 200 to 299 counting as success.
                response.close();

                if (response.isSuccessful()) {
                    promise.resolve(1);
                } else {
                    promise.reject("0", "upload error");
                }
            } catch (Exception e) {
                Logger.logException("ReactNative", e);
                promise.reject("0", "upload error");
            }
            emitter.onComplete();
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe();
    }

    /**
     * Resolves one promise directly; used when the file is already on disk and no transfer is
     * shared.
     */
    private static void doDownloadCallback(Promise promise, File file, int state){
        WritableMap result = Arguments.createMap();
        result.putString("file", file.getAbsolutePath());
        result.putInt("state", state);
        promise.resolve(result);
    }

    private synchronized void doDownloadCallback(File file, int state){
        // The entry is removed before resolving, so a later download of the same path starts
        // fresh. A missing entry, or a map dropped on destroy, is a no-op.
        Map<String,List<Promise>> downloadMap = m_downloadMap;
        List<Promise> promiseList = null == downloadMap ? null : downloadMap.remove(file.getAbsolutePath());
        if (null == promiseList) return;
        for (Promise pm : promiseList){
            WritableMap result = Arguments.createMap();
            result.putString("file", file.getAbsolutePath());
            result.putInt("state", state);
            pm.resolve(result);
        }
    }

    @ReactMethod
    public void downloadFile(String url, String saveFolder, Promise promise){
        // The file name is encodeKey of the URL; getFilesDownloadedPath and deleteDownloadFile use
        // the same mapping, so all three agree on where a URL's file lives. Any file already there
        // counts as complete, since partial data only ever sits under a temporary name.
        String fileName = StaticTableStore.encodeKey(url);
        final File file = new File(saveFolder, fileName);
        if(file.exists()){
            Logger.d("ReactNative", "[downloadFile] local exists url:%s, save:%s", url, file.getAbsolutePath());
            doDownloadCallback(promise, file, DL_ST_SUC);
            return;
        }

        downloadOnIOThread(url, saveFolder, file, promise);
    }

    @ReactMethod
    public void getFilesDownloadedPath(ReadableArray files, String saveFolder, Promise promise){
        // Null or empty input resolves null, not an empty map.
        if(null == files || 0 == files.size()){
            promise.resolve(null);
            return;
        }
        WritableMap result = Arguments.createMap();
        // 从尾部反向遍历
        int size = files.size();
        for(int i = size - 1; i >= 0; --i){
            String url = files.getString(i);
            String fileName = StaticTableStore.encodeKey(url);
            File file = new File(saveFolder, fileName);
            // URLs whose file is absent are left out of the result, so JavaScript can test for a
            // key to learn whether a file exists.
            if(file.exists()){
                result.putString(url, file.getAbsolutePath());
            }
        }
        promise.resolve(result);
    }

    @ReactMethod
    public void deleteDownloadFile(String url, String saveFolder, Promise promise){
        // An empty URL resolves false without touching the disk; otherwise the boolean from
        // FileUtil.deleteFile is passed through.
        if(TextUtils.isEmpty(url)){
            promise.resolve(Boolean.FALSE);
            return;
        }
        String fileName = StaticTableStore.encodeKey(url);
        File file = new File(saveFolder, fileName);
        boolean res = FileUtil.deleteFile(file);
        promise.resolve(res);
    }

    private synchronized void downloadOnIOThread(String url, String saveFolder, File file, Promise promise){
        // The first caller for a path registers and starts the download. Later callers for that
        // path only join its promise list and return. Joining and settling hold the same lock, so
        // a joined promise is always settled.
        if(null == m_downloadMap){
            m_downloadMap = new ConcurrentHashMap<>();
            List<Promise> promiseList = new ArrayList<>();
            promiseList.add(promise);
            m_downloadMap.put(file.getAbsolutePath(), promiseList);
        }else{
            List<Promise> promiseList = m_downloadMap.get(file.getAbsolutePath());
            if(null != promiseList){
                promiseList.add(promise);
                return;
            }else{
                promiseList = new ArrayList<>();
                promiseList.add(promise);
                m_downloadMap.put(file.getAbsolutePath(), promiseList);
            }
        }

        // No other caller can have joined yet because the lock is still held, so this settles just
        // the promise registered above, with the error state.
        if(!FileUtil.ensureParentDir(file)){
            Logger.w("ReactNative", "[downloadFile] cant create parent folder url:%s, save:%s", url, file.getAbsolutePath());
            doDownloadCallback(file, DL_ST_ERR);
            return;
        }
        // The transfer runs on an RxJava IO thread outside this lock; later callers for the same
        // path join the list until doDownloadCallback removes it.
        Completable.create(emitter -> {
            doDownload(url, saveFolder, file);
            emitter.onComplete();
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe();
    }

    // 在线程中执行文件下载操作，同时将下载进度发送到JS层
    private void doDownload(String url, String saveFolder, File file){
        // The temporary name is <name>__downloading_<millis>; the final name appears only after a
        // complete body, so the existence check in downloadFile never sees partial data.
        File out = new File(file.getParentFile(), file.getName() + "__downloading_" + System.currentTimeMillis());

        Logger.d("ReactNative", "[downloadFile] download url:%s, save:%s, out:%s", url, file.getAbsolutePath(), out.getAbsolutePath());
        // An existing temporary file with the same name is reported as a failure instead of being
        // overwritten.
        if(out.exists()){
            doDownloadCallback(file, DL_ST_ERR);
            return;
        }
        // 准备尝试下载。
        Request request = new Request.Builder().url(url).build();
        InputStream input = null;
        FileOutputStream output = null;
        try {
            // Uses React Native's shared OkHttp client, not this module's, so its timeouts apply;
            // execute blocks this IO thread.
            Response response = OkHttpClientProvider.getOkHttpClient().newCall(request).execute();
            if (!response.isSuccessful()) {
                response.close();
                Logger.w("ReactNative", "[downloadFile] request fail url:%s, save:%s, out:%s", url, file.getAbsolutePath(), out.getAbsolutePath());
                doDownloadCallback(file, DL_ST_ERR);
                return;
            }

            final ResponseBody body = response.body();
            if (null == body) {
                Logger.w("ReactNative", "[downloadFile] request fail url:%s, save:%s, out:%s", url, file.getAbsolutePath(), out.getAbsolutePath());
                doDownloadCallback(file, DL_ST_ERR);
                return;
            }
            input = body.byteStream();
            // 获取文件大小。
            int fileSize = (int) body.contentLength();

            // 准备写入临时文件
            output = new FileOutputStream(out);

            byte data[] = new byte[8192];
            int cnt = 0;
            int processCount = 0;

            // One progress event is emitted per read of up to 8192 bytes, so a large file produces
            // many events; processCount is the running total written so far.
            while((cnt = input.read(data)) != -1)
            {
                output.write(data, 0, cnt);
                processCount += cnt;

                // 开始将下载的节点信息发送到JS层
                WritableMap downLoadProgress = Arguments.createMap();
                downLoadProgress.putString("url", url);
                downLoadProgress.putString("saveFolder", saveFolder);
                downLoadProgress.putInt("downloadBytes", processCount);
                downLoadProgress.putInt("fileSize", fileSize);

                noifyJs("HTTP_UTIL_DOWNLOAD_FILE_PROGRESS", downLoadProgress);
            }
            // Both streams are closed before the rename so the data is flushed; the finally block
            // closes them again, which has no effect on streams already closed.
            output.close();
            input.close();

            // 下载完成之后，将out转成最终的保存文件
            boolean res = false;
            if(null != file){
                // renameTo can fail, for example across file systems; then the data is copied, and
                // the temporary file is deleted only if the copy succeeded.
                res = out.renameTo(file);
                if(!res){
                    res = FileUtil.copyFile(out, file);
                    if(res){
                        FileUtil.deleteFile(out.getAbsolutePath());
                    }
                }
            }

            if(!res){
                Logger.w("ReactNative", "[downloadFile] move file fail url:%s, save:%s, out:%s", url, file.getAbsolutePath(), out.getAbsolutePath());
                doDownloadCallback(file, DL_ST_ERR);
                return;
            }

            doDownloadCallback(file, DL_ST_SUC);
        } catch (Exception ex) {
            Logger.w("ReactNative", "[downloadFile] request fail url:%s, save:%s, out:%s, e:%s", url, file.getAbsolutePath(), out.getAbsolutePath(), ex.getMessage());
            doDownloadCallback(file, DL_ST_ERR);
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Emits through the device event emitter, which JavaScript listens to by event name; the only
     * event sent from this module is HTTP_UTIL_DOWNLOAD_FILE_PROGRESS.
     */
    private void noifyJs(String eventName, Object params){
        getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    @ReactMethod
    public void checkSensitiveWord(String url, String words, final Promise promise) {
        // Hands the promise to StaticDataLoader.replaceWords together with the shared client and
        // context; this method never settles the promise itself.
        StaticDataLoader.replaceWords(url, words, promise, getReactApplicationContext(), client);
    }

    @Override
    @Nonnull
    public String getName() {
        // JavaScript reaches the module under this name, as NativeModules.HttpUtil.
        return NAME;
    }
}
