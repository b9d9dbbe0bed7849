/*
 * Tests sharing to WeChat from the title bar's overflow menu and the app's handling of WeChat's
 * answer. installWeixin makes the package manager report a package named com.tencent.mm, and
 * without it the share only shows a "WeChat not installed" dialog. answer delivers a response with
 * a given error code to WXEntryActivity, checks that the activity finishes, and idles so the app
 * can react before the test asserts on toasts and stored data.
 */
package com.cyvovio.naming;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.cyvovio.naming.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** WeChat is a host app: a package named com.tencent.mm, installed through Robolectric, stands in for it. */
public class WeixinShareTest extends AppTestBase {

    void installWeixin() {
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        // A package name alone is enough for the app to treat WeChat as installed.
        shadowOf(app.getPackageManager()).installPackage(weixin);
    }

    void share(int overflowItem) {
        click(R.id.titlebarOverflow);
        shadowOf(dialog()).clickOnItem(overflowItem);
        idle();
    }

    @Test
    public void withoutWeixinTheShareSaysSo() {
        start(true);
        share(2);
        assertEquals("未安装微信", shadowOf(dialog()).getTitle().toString());
    }

    @Test
    public void timelineShareSendsTheWebpageToWeixin() {
        installWeixin();
        start(true);
        share(3);
        Intent sent = nextStarted();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        // The request is rebuilt from the sent intent's extras so its scene, title, link and
        // thumbnail can be checked.
        SendMessageToWX.Req req = new SendMessageToWX.Req(sent.getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertTrue(req.message.title.startsWith("青禾智能起名网：最专业"));
        assertEquals(HOME, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertTrue(req.message.thumbData.length > 0);
    }

    void answer(int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        entry.onResp(resp);
        // WXEntryActivity must finish itself after any answer, success or failure.
        assertTrue(entry.isFinishing());
        idle();
    }

    @Test
    public void weixinsAnswerEarnsTheCouponOrToasts() throws Exception {
        start(true);
        // another app's broadcast earns no coupon
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(app.getPackageManager()).installPackage(other);
        app.createPackageContext(other.packageName, 0).sendBroadcast(new Intent(MainActivity.WX_SHARE_MESSAGE).putExtra("wxcode", 0));
        idle();
        // Code -2 toasts "share cancelled" and -4 toasts "share denied". Neither of them, nor the
        // other app's broadcast, stores the share flag, which is still empty afterwards.
        answer(-2);
        assertEquals("分享已取消", ShadowToast.getTextOfLatestToast());
        answer(-4);
        assertEquals("分享被拒绝", ShadowToast.getTextOfLatestToast());
        assertEquals("", MainActivity.getKeyValueData(MainActivity.WX_SHARE_SUCCESS, app));

        // Only code 0 stores "1" as the share flag.
        answer(0);
        assertEquals("1", MainActivity.getKeyValueData(MainActivity.WX_SHARE_SUCCESS, app));
        client().shouldOverrideUrlLoading(webView, HOME + "m/youhuiquan.aspx");
        // Once the flag is stored, loading the coupon page sends it as the WX_SHARE_SUCCESS
        // header.
        assertEquals("1", web().getLastAdditionalHttpHeaders().get("WX_SHARE_SUCCESS"));
    }
}
