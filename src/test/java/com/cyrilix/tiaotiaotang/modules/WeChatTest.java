/*
 * Exercises the WeChat module the way JS and the WeChat app would. JS calls go through JsSide, and
 * outgoing requests are read back as the intents the module starts. WeChat's answers are replayed
 * by launching WXEntryActivity with a response bundle. Whether WeChat is present depends on the
 * package manager, which installWeChat fills through Robolectric's shadow. A login stays pending
 * across unrelated answers until an auth answer, a newer login or a cancel settles it; share
 * thumbnails come from the app logo or from an icon served by MockWebServer.
 */
package com.cyrilix.tiaotiaotang.modules;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;

import com.cyrilix.haiwan2.wxapi.WXEntryActivity;
import com.cyrilix.tiaotiaotang.JsSide;
import com.cyrilix.tiaotiaotang.MainApplication;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.xstuido.libwechat.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void destroyInstance() {
        // RN destroys the instance on reload; the module drops its static api there.
        ((MainApplication) app).getReactNativeHost().clear();
    }

    /**
     * Registering a package named com.tencent.mm is enough for the module to treat WeChat as
     * installed; withoutWeChatLoginAndShareReject shows isWeixinAvilible turning true after this
     * call.
     */
    private void installWeChat() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Serialises the answer into a Bundle, as WeChat would deliver it, and runs WXEntryActivity
     * through its full setup with it. The activity is returned so callers can check that it
     * finishes after handling the answer.
     */
    private WXEntryActivity answer(BaseResp resp) {
        Bundle b = new Bundle();
        resp.toBundle(b);
        return Robolectric.buildActivity(WXEntryActivity.class, new Intent(app, WXEntryActivity.class).putExtras(b)).setup().get();
    }

    /**
     * An auth answer; errCode 0 together with a code is a successful login.
     */
    private static SendAuth.Resp auth(int errCode, String code) {
        SendAuth.Resp r = new SendAuth.Resp();
        r.errCode = errCode;
        r.code = code;
        return r;
    }

    @Test
    public void loginAnswerComesBackThroughWXEntryActivity() {
        installWeChat();
        JsSide js = new JsSide();
        JsSide.Answer login = js.call("WeChat", "login", "wx-app");
        // getNextStartedActivity removes the intent from Robolectric's queue, so each started
        // intent can be read only once.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        // wx_type is 1 for this auth request and 2 for the shares in the later test.
        assertEquals(1, sent.getIntExtra("wx_type", 0));
        assertEquals("snsapi_userinfo", sent.getStringExtra("wx_scope"));
        assertEquals("wx-app", sent.getStringExtra("wx_appId"));

        // A share answer closes the activity and leaves the login pending.
        assertTrue(answer(new SendMessageToWX.Resp()).isFinishing());
        // Idling the main looper runs anything posted while the share answer was handled, so the
        // pending check below cannot pass merely because work was still queued.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(login.done);

        assertTrue(answer(auth(0, "abc")).isFinishing());
        // await tells whether the call resolved; value then holds the resolved code, and message
        // holds the text of a rejection.
        assertTrue(login.await());
        assertEquals("abc", login.value);

        // A new login cancels one still pending; a cancel answer rejects the new one.
        JsSide.Answer second = js.call("WeChat", "login", "wx-app");
        JsSide.Answer third = js.call("WeChat", "login", "wx-app");
        // Starting the third login rejects the second at once with the cancel message. The third
        // waits until the ERR_USER_CANCEL answer rejects it with the same text.
        assertFalse(second.await());
        assertEquals("用户取消", second.message);
        assertFalse(third.done);
        answer(auth(BaseResp.ErrCode.ERR_USER_CANCEL, null));
        assertFalse(third.await());
        assertEquals("用户取消", third.message);
    }

    @Test
    public void withoutWeChatLoginAndShareReject() {
        JsSide js = new JsSide();
        JsSide.Answer login = js.call("WeChat", "login", "wx-app");
        assertFalse(login.await());
        // Without the package, login and share both reject with the same message, and no intent is
        // started for either.
        assertEquals("请先安装微信客户端！", login.message);
        JsSide.Answer share = js.call("WeChat", "shareWXFriend", "http://x", "t", "s", "", 2);
        assertFalse(share.await());
        assertEquals("请先安装微信客户端！", share.message);
        assertNull(shadowOf(app).getNextStartedActivity());
        JsSide.Answer available = js.call("WeChat", "isWeixinAvilible");
        available.await();
        assertEquals(false, available.value);
        installWeChat();
        // Asking again after installing gives true, so presence is checked on each call rather
        // than remembered from the first.
        available = js.call("WeChat", "isWeixinAvilible");
        available.await();
        assertEquals(true, available.value);
    }

    @Test
    public void shareWXFriendThumbIsLogoOrScaledRemoteIcon() throws Exception {
        installWeChat();
        JsSide js = new JsSide();
        // A login runs first and its intent is dropped, so the next started activity read below is
        // the share.
        js.call("WeChat", "login", "wx-app");
        shadowOf(app).getNextStartedActivity();

        // An empty icon url makes the thumbnail the decoded logo, so its size equals the logo
        // resource's size.
        assertTrue(js.call("WeChat", "shareWXFriend", "http://page", "title", "summary", "", 2).await());
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(2, sent.getIntExtra("wx_type", 0));
        assertEquals("http://page", sent.getStringExtra("wx_webpageUrl"));
        assertEquals("title", sent.getStringExtra("wx_title"));
        assertEquals("summary", sent.getStringExtra("wx_description"));
        Bitmap logo = BitmapFactory.decodeResource(app.getResources(), R.mipmap.logo);
        Bitmap thumb = decode(sent.getByteArrayExtra("wx_thumbData"));
        assertEquals(logo.getWidth(), thumb.getWidth());
        assertEquals(logo.getHeight(), thumb.getHeight());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40 by 40 PNG is served as the remote icon. The thumbnail read back is 120 wide and 150
        // high, so the icon is scaled to a fixed size rather than kept square.
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The share is awaited inside the block so that the download has finished before the
        // server shuts down.
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
            JsSide.Answer shared = js.call("WeChat", "shareWXFriend", "http://page2", "t", "s", server.url("/icon.png").toString(), 2);
            assertTrue(shared.await());
            assertEquals(true, shared.value);
        }
        sent = shadowOf(app).getNextStartedActivity();
        assertEquals("http://page2", sent.getStringExtra("wx_webpageUrl"));
        thumb = decode(sent.getByteArrayExtra("wx_thumbData"));
        assertEquals(120, thumb.getWidth());
        assertEquals(150, thumb.getHeight());
    }

    /**
     * Decodes thumbnail bytes; if the extra is missing, the null array makes this throw and the
     * test fails here.
     */
    private static Bitmap decode(byte[] bytes) {
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
