/*
 * Bridges React Native to the WeChat SDK for two jobs: OAuth login and sharing a webpage link into
 * a chat. login stores the appId and a promise, registers a broadcast receiver, then sends an auth
 * request; the result arrives later as a broadcast that the receiver turns into a resolve or a
 * reject. The static api object is built lazily from the appId held by the live module instance,
 * so sharing only gets a usable api after login has stored an appId. shareWXFriend sends at once
 * with a bundled logo, or first fetches a remote icon through Fresco and sends from that callback.
 */
package com.cyrilix.tiaotiaotang.modules;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.cyrilix.device.BitmapUtil;
import com.xstuido.libwechat.R;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@ReactModule(name = WeChatModule.NAME)
public class WeChatModule extends ReactContextBaseJavaModule {

    /**
     * logoType values for shareWXFriend: only DEFAULT_LOGO picks R.mipmap.logo; any other int,
     * VOICE_LOGO included, picks R.mipmap.logo_voice.
     */
    public static final int VOICE_LOGO = 1;
    public static final int DEFAULT_LOGO = 2;

    /**
     * Broadcast action the receiver listens for, plus the two intent extra keys it reads for the
     * auth code and the SDK error code.
     */
    public static final String WXT_GET_WX_CDOE = "get_wx_code_handler";
    public static final String WX_AUTH_CODE = "wx_auth_code";
    public static final String WX_RESP_ERR_CODE = "WX_RESP_ERR_CODE";

    static final String  NAME = "WeChat";
    /**
     * One background thread shared by every share, so remote-icon callbacks run one after another.
     */
    private static final Executor SHARE_EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Set by each constructor, so it holds the most recently built module; the static getApi reads
     * appId and context through it.
     */
    @Nullable private static WeChatModule sm_instance;
    /**
     * Created once and reused until onCatalystInstanceDestroy clears it, so a later login with a
     * different appId keeps the earlier api.
     */
    @Nullable private static IWXAPI api;
    /**
     * Non-null only while a login waits for its broadcast; resolve and reject both clear it.
     */
    @Nullable private Promise m_loginPromise;
    /**
     * Non-null exactly while registered, which lets add and remove be called repeatedly without
     * double registration.
     */
    @Nullable private AuthResultReceiver receiver;
    private String appId;

    WeChatModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
        //跟随模块初始化正确
        sm_instance = this;
    }

    /**
     * Clears the cached api and unregisters the receiver before the superclass teardown; a pending
     * login promise is left unsettled.
     */
    @Override
    public void onCatalystInstanceDestroy() {
        // dereference when the instance is destroyed
        // 应该不可用
        api = null;
        removeWechatReceiver();
        super.onCatalystInstanceDestroy();
        // Only clears the singleton if it still points here, so a newer module built meanwhile is
        // not wiped.
        if (this == sm_instance) {
            //noinspection AssignmentToNull
            sm_instance = null;
        }
    }

    /**
     * Resolves with the auth code string, or rejects with code "0" and a message, once the
     * receiver gets the SDK broadcast.
     */
    @ReactMethod
    public void login(String appId,@Nonnull Promise promise){
        // sm_instance is set in the constructor, so this runs and rejects any promise still
        // pending from an earlier login before the new one replaces it.
        if(sm_instance != null) {
            rejectLoginPromise("0", "用户取消");
        }
        //登录的appid,promise非空
        this.appId = appId;
        this.m_loginPromise = promise;
        // The promise is stored first so this early exit can reject it through the normal path.
        if(!isWeixinAvilible(getReactApplicationContext())) {
            rejectLoginPromise("0", "请先安装微信客户端！");
            return;
        }

        // Registered before sendReq so the response broadcast cannot arrive while nothing is
        // listening.
        addWechatReceiver();

        try {
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_login";
            // If getApi returns null here the resulting NullPointerException is not a
            // SecurityException and escapes this method uncaught.
            getApi().sendReq(req);
        } catch (@Nonnull final SecurityException ex) {
            ex.printStackTrace();
            rejectLoginPromise("0", "权限不足,无法授权！");
        }
    }



    /**
     * Removing the receiver and clearing the promise first means a repeated broadcast, or a later
     * reject, finds null and returns.
     */
    private void resolveLoginPromise(final String code) {
        if (this.m_loginPromise == null) {
            return;
        }

        removeWechatReceiver();

        // Promise dereferenced first so that the instance can be re-used in the resolve call.
        final Promise promise = this.m_loginPromise;
        //noinspection AssignmentToNull
        this.m_loginPromise = null;
        promise.resolve(code);
    }

    private void rejectLoginPromise(String code, String message) {
        if (this.m_loginPromise == null) {
            return;
        }

        removeWechatReceiver();

        // Promise dereferenced first so that the instance can be re-used in the reject call.
        final Promise promise = this.m_loginPromise;
        //noinspection AssignmentToNull
        this.m_loginPromise = null;
        promise.reject(code, message);
    }

    private void addWechatReceiver() {
        if (receiver != null) {
            return;
        }

        final IntentFilter filter = new IntentFilter();
        filter.addAction(WeChatModule.WXT_GET_WX_CDOE);
        receiver = new AuthResultReceiver();
        // From API 33 (TIRAMISU) a dynamically registered receiver must state its export flag;
        // NOT_EXPORTED limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getReactApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getReactApplicationContext().registerReceiver(receiver, filter);
        }
    }

    private void removeWechatReceiver() {
        if (receiver != null) {
            getReactApplicationContext().unregisterReceiver(receiver);
            //noinspection AssignmentToNull
            receiver = null;
        }
    }

    /**
     * Resolves with the boolean from sendReq, meaning the request was handed to WeChat, not that
     * the user finished sharing.
     */
    @ReactMethod
    public void shareWXFriend(final String url, String title, String summary, String icon, final int logoType, final Promise promise){
        if(!isWeixinAvilible(getReactApplicationContext())) {
            promise.reject("0", "请先安装微信客户端！");
            return;
        }
        try {
            final WXWebpageObject webpageObject = new WXWebpageObject();
            webpageObject.webpageUrl = url;
            final WXMediaMessage msg = new WXMediaMessage(webpageObject);
            msg.title = title;
            msg.description = summary;
            if(TextUtils.isEmpty(icon) || !icon.startsWith("http")) {
                msg.thumbData = BitmapUtil.bitmapToBytes(BitmapFactory.decodeResource(
                        getReactApplicationContext().getResources()
                        ,logoType == DEFAULT_LOGO ? R.mipmap.logo : R.mipmap.logo_voice));
                final SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("webpage");

                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneSession;
                // Without a stored appId getApi returns null, and the exception lands in the outer
                // catch, which rejects.
                promise.resolve(getApi().sendReq(req));
                return;
            }

            final Uri uri = Uri.parse(icon);
            ImageRequest request = ImageRequest.fromUri(uri);

            DataSource<CloseableReference<CloseableImage>> fetchDecodedImage = Fresco.getImagePipeline().fetchDecodedImage(
                    request, null);
            // The share is sent only after the remote icon decodes. Callbacks run on one
            // single-thread executor shared by all shares, not on the calling thread.
            fetchDecodedImage.subscribe(new DataSubscriber<CloseableReference<CloseableImage>>() {
                @Override
                public void onNewResult(final DataSource<CloseableReference<CloseableImage>> dataSource) {

                    CloseableBitmap closeableBitmap = null;
                    try {
                        closeableBitmap = (CloseableBitmap) dataSource.getResult().get();
                        // The decoded icon is scaled to 120x150 with filtering before being
                        // encoded as thumbData; a non-bitmap image fails the cast and is rejected
                        // below.
                        final Bitmap imageB = Bitmap.createScaledBitmap(closeableBitmap.getUnderlyingBitmap(), 120,
                                150, true);
                        msg.thumbData = BitmapUtil.bitmapToBytes(imageB);
                        //图片准备好
                        final SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = buildTransaction("webpage");

                        req.message = msg;
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                        promise.resolve(getApi().sendReq(req));
                    } catch (final Throwable e) {
                        e.printStackTrace();
                        promise.reject("0", "请先安装微信客户端！");
                    } finally {
                        try {
                            // The bitmap is closed whether sending succeeded or not; errors while
                            // closing are swallowed so they cannot override the promise outcome.
                            if (closeableBitmap != null) {
                                closeableBitmap.close();
                            }
                        } catch (final Throwable ignore) {
                        }
                    }
                }
                @Override
                public void onProgressUpdate(DataSource<CloseableReference<CloseableImage>> dataSource) {

                }
                @Override
                public void onFailure(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    promise.reject("0", "分享失败");

                }
                @Override
                public void onCancellation(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    promise.reject("0", "分享失败");

                }
            }, SHARE_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject("0", "请先安装微信客户端！");
        }
    }

    /**
     * Produces name followed by the current time in milliseconds, or the millis alone for null, so
     * two shares in the same millisecond get equal ids.
     */
    private static String buildTransaction(@Nullable final String name) {
        if (name == null) {
            return String.valueOf(System.currentTimeMillis());
        } else {
            return name + System.currentTimeMillis();
        }
    }

    /**
     * 判断微信是否安装
     */
    @ReactMethod
    public void isWeixinAvilible(Promise promise) {
        promise.resolve(isWeixinAvilible(getReactApplicationContext()));
    }

    /**
     * Scans every installed package linearly for the WeChat package name; a null list counts as
     * not installed.
     */
    public static boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        final List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                if (pinfo.get(i).packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns null, without caching, while no module exists or its appId is empty, so a later call
     * can still build the api.
     */
    public static IWXAPI getApi() {
        if (api != null) {
            return api;
        }

        if (sm_instance == null) {
            return null;
        }

        if (TextUtils.isEmpty(sm_instance.appId)) {
            return null;
        }

        api = WXAPIFactory.createWXAPI(sm_instance.getReactApplicationContext(), sm_instance.appId);
        return api;
    }

    @Override
    @Nonnull
    public String getName() {
        return NAME;
    }

    final class AuthResultReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, @Nonnull Intent intent) {
            // An intent without the error extra reads as 0.
            final int errorCode = intent.getIntExtra(WX_RESP_ERR_CODE, 0);
            switch (errorCode) {
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                    rejectLoginPromise("0", "微信不支持");
                    return;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    rejectLoginPromise("0", "用户取消");
                    return;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    rejectLoginPromise("0", "用户拒绝授权");
                    return;
                case BaseResp.ErrCode.ERR_SENT_FAILED:
                    rejectLoginPromise("0", "发送失败");
                    return;
                case BaseResp.ErrCode.ERR_OK:
                    final String code = intent.getStringExtra(WX_AUTH_CODE);
                    resolveLoginPromise(code);
                    return;
                // Any code not listed, including SDK codes not handled above, rejects as unknown.
                default:
                    rejectLoginPromise("0", "未知错误");
            }
        }
    }
}
