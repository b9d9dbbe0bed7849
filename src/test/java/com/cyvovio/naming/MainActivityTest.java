/*
 * Robolectric tests of the app's visible behaviour: launch screen, first-start policy and
 * shortcut, tabs and their highlighting, URL bar and link routing, offline fallback pages, title
 * bar, overflow and options menus, Back handling, the JavaScript bridge, JS dialogs, image
 * long-press actions and the page slide-in. Each test starts MainActivity through AppTestBase. It
 * then drives views or WebView client callbacks directly and checks loaded URLs, started intents,
 * toasts, dialogs, broadcasts and stored preferences.
 */
package com.cyvovio.naming;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class MainActivityTest extends AppTestBase {

    @Test
    public void launcherShowsWelcomeThenOpensMainActivity() {
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        assertNotNull(shadowOf(load).getContentView());
        // Nothing has been started yet, because the welcome delay is still pending.
        assertNull(shadowOf(load).getNextStartedActivity());
        // Two seconds passes the 1500 ms delay, so the posted Runnable runs, starts MainActivity
        // and finishes LoadActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(), shadowOf(load).getNextStartedActivity().getComponent().getClassName());
        assertTrue(load.isFinishing());
    }

    @Test
    public void firstStartShowsPolicyAndAgreeHidesIt() {
        start(false);
        View overlay = activity.findViewById(R.id.layoutPolicy);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals("感谢下载青禾智能起名", ((TextView) activity.findViewById(R.id.textView)).getText().toString());
        WebView policy = activity.findViewById(R.id.wvPolicy);
        // Even offline, a page start of the bundled policy page must not be swapped for an error
        // page. After it finishes, the app injects its name into the page's appName element by
        // script.
        offline();
        shadowOf(policy).getWebViewClient().onPageStarted(policy, shadowOf(policy).getLastLoadedUrl(), null);
        assertEquals(LOCAL + "policy.htm", shadowOf(policy).getLastLoadedUrl());
        shadowOf(policy).getWebViewClient().onPageFinished(policy, LOCAL + "policy.htm");
        assertTrue(shadowOf(policy).getLastEvaluatedJavascript().contains("getElementById('appName')"));
        assertTrue(shadowOf(policy).getLastEvaluatedJavascript().contains("'青禾智能起名'"));

        // Agreeing stores "true" and hides the overlay as INVISIBLE. A later start hides it as
        // GONE without ever showing it.
        activity.findViewById(R.id.agreeButton).performClick();
        assertEquals("true", MainActivity.getKeyValueData("HasShownPolicy", app));
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        // a later start skips the overlay
        assertEquals(View.GONE, Robolectric.buildActivity(MainActivity.class).setup().get()
                .findViewById(R.id.layoutPolicy).getVisibility());
    }

    @Test
    public void disagreeGoesToTheHomeScreen() {
        start(false);
        // Disagreeing sends the user to the home screen and stores no consent, which reads back as
        // an empty string.
        activity.findViewById(R.id.disagreeButton).performClick();
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
        assertEquals("", MainActivity.getKeyValueData("HasShownPolicy", app));
    }

    @Test
    public void firstStartAddsTheDesktopShortcutOnce() {
        start(true);
        // The first start broadcasts an uninstall request and then an install request, in that
        // order, for a shortcut named after the app that launches LoadActivity with the mmt500
        // icon.
        Intent[] sent = shadowOf(app).getBroadcastIntents().toArray(new Intent[0]);
        assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", sent[0].getAction());
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", sent[1].getAction());
        assertEquals("青禾智能起名", sent[1].getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent target = sent[1].getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(LoadActivity.class.getName(), target.getComponent().getClassName());
        Intent.ShortcutIconResource icon = sent[1].getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertTrue(icon.resourceName.endsWith("drawable/mmt500"));

        shadowOf(app).clearBroadcastIntents();
        // The second start in the same test broadcasts nothing, so the shortcut is added only
        // once.
        start(true);
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void startsOnHomeAndTabsLoadTheirPages() {
        start(true);
        assertEquals(HOME, lastUrl());
        // The app appends its own suffix to the WebView's default user agent.
        assertTrue(webView.getSettings().getUserAgentString().endsWith(" MQQBrowser Qinghe/1.0"));
        int[] tabs = {R.id.btQiming, R.id.btCeming, R.id.btOrder, R.id.btExpert, R.id.btHome};
        String[] pages = {"m/qiming.aspx", "m/ceming.aspx", "m/orders.aspx", "m/expert.aspx", ""};
        // Each tab loads its page under HOME (the home tab loads HOME itself) and becomes the only
        // highlighted tab.
        for (int i = 0; i < tabs.length; i++) {
            click(tabs[i]);
            assertEquals(HOME + pages[i], lastUrl());
            for (int tab : tabs) {
                assertEquals(tab == tabs[i], highlighted(tab));
            }
        }
    }

    @Test
    public void partnerMetaDataGoesOnTheHomeUrl() {
        Bundle meta = new Bundle();
        meta.putString("partner", "oppo");
        // A partner value in the application meta-data is added to the home URL as the query
        // parameter p.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        start(true);
        assertEquals(HOME + "?p=oppo", lastUrl());
    }

    @Test
    public void pageStartHighlightsTheTabOfItsUrl() {
        start(true);
        // One URL per tab, each of which must still select that tab and mark a tab default page:
        // extra query text, plain http, the login page for orders, the local expert page, and
        // default.aspx for home. An unlisted page then clears every highlight and the flag.
        String[] urls = {HOME + "m/qiming.aspx?name=li", "http://m.qinghe.example/m/ceming.aspx", HOME + "m/login.aspx",
                LOCAL + "expert.html", HOME + "m/default.aspx"};
        int[] tabs = {R.id.btQiming, R.id.btCeming, R.id.btOrder, R.id.btExpert, R.id.btHome};
        for (int i = 0; i < urls.length; i++) {
            client().onPageStarted(webView, urls[i], null);
            assertTrue(urls[i], highlighted(tabs[i]));
            assertTrue(activity.isTabDefaultPage);
        }
        client().onPageStarted(webView, HOME + "m/bazi.aspx", null);
        for (int tab : tabs) {
            assertFalse(highlighted(tab));
        }
        assertFalse(activity.isTabDefaultPage);
    }

    @Test
    public void urlBarLoadsTheAddressWithHttps() {
        start(true);
        EditText bar = activity.findViewById(R.id.editText1);
        bar.setText("qq.com");
        click(R.id.loadUrl);
        assertEquals("https://qq.com", lastUrl());
        bar.setText("m.qinghe.example/m/bazi.aspx");
        bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(HOME + "m/bazi.aspx", lastUrl());
        bar.setText("HTTPS://m.qinghe.example/m/app.aspx");
        click(R.id.loadUrl);
        assertEquals("HTTPS://m.qinghe.example/m/app.aspx", lastUrl());
    }

    @Test
    public void innerLinksLoadInTheAppAndOthersOpenOutside() {
        start(true);
        // Site pages return true and load inside the WebView itself.
        assertTrue(client().shouldOverrideUrlLoading(webView, HOME + "m/bazi.aspx"));
        assertEquals(HOME + "m/bazi.aspx", lastUrl());

        String coupon = HOME + "m/youhuiquan.aspx";
        // The coupon page loads without extra headers until WX_SHARE_SUCCESS is stored. After that
        // it carries the value both as an HTTP header and as a cookie.
        client().shouldOverrideUrlLoading(webView, coupon);
        assertEquals(coupon, lastUrl());
        assertTrue(web().getLastAdditionalHttpHeaders().isEmpty());
        MainActivity.saveKeyValueData(MainActivity.WX_SHARE_SUCCESS, "1", app);
        client().shouldOverrideUrlLoading(webView, coupon);
        assertEquals("1", web().getLastAdditionalHttpHeaders().get("WX_SHARE_SUCCESS"));
        assertTrue(CookieManager.getInstance().getCookie(coupon).contains("WX_SHARE_SUCCESS=1"));

        // Bundled asset pages also load in the app.
        assertTrue(client().shouldOverrideUrlLoading(webView, LOCAL + "about.html"));
        assertEquals(LOCAL + "about.html", lastUrl());

        // a foreign site whose address only mentions the site's domain
        assertTrue(client().shouldOverrideUrlLoading(webView, "https://www.example.com/a.html?from=m.qinghe.example"));
        // The foreign page is not loaded in the WebView, since the last URL is unchanged; it is
        // opened through an ACTION_VIEW intent instead. Mentioning the site's domain elsewhere in
        // the address does not make a link internal.
        assertEquals(LOCAL + "about.html", lastUrl());
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.example.com/a.html?from=m.qinghe.example", view.getDataString());

        // With activity checking on, an intent that no activity handles throws, so the weixin:
        // link exercises the app's failure toast.
        shadowOf(app).checkActivities(true);
        client().shouldOverrideUrlLoading(webView, "weixin://dl/chat");
        assertEquals("抱歉，打开页面失败，请试试其他功能吧。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineOrFailingPagesShowTheSectionsLocalPage() throws Exception {
        start(true);
        // Each failing site page maps to the bundled page of its section. Orders and unknown paths
        // fall back to error.html. Every such page must load offline.js and have a retry button,
        // and offline.js must call control.loadUrl and define CheckNet.
        String[][] pages = {{"", "mmt"}, {"m/qiming.aspx", "qiming"}, {"m/ceming.aspx", "ceming"}, {"m/bazi.aspx", "bazi"},
                {"m/gongsi.aspx", "gongsiqiming"}, {"m/gongsicm.aspx", "gongsiceming"}, {"m/expert.aspx", "expert"},
                {"m/zidian.aspx", "zidian"}, {"m/engname.aspx", "engname"}, {"m/intro.aspx", "about"},
                {"m/xiaoming.aspx", "xiaoming"}, {"m/app.aspx", "app"}, {"m/wannianli.aspx", "wannianli"},
                {"m/orders.aspx", "error"}};
        for (String[] page : pages) {
            client().onReceivedError(webView, -2, "net::ERR", "http://m.qinghe.example/" + page[0]);
            assertEquals(LOCAL + page[1] + ".html", lastUrl());
            String html = new String(Files.readAllBytes(Paths.get("src/main/assets/html/" + page[1] + ".html")), "UTF-8");
            assertTrue(page[1], html.contains("<script src=\"offline.js\">") && html.contains("onclick=\"retry()\""));
        }
        String js = new String(Files.readAllBytes(Paths.get("src/main/assets/html/offline.js")), "UTF-8");
        assertTrue(js.contains("control.loadUrl()") && js.contains("function CheckNet(flag)"));

        client().onReceivedError(webView, -2, "net::ERR", HOME + "images/logo.png");
        assertEquals(LOCAL + "error.html", lastUrl());
        // a certificate error lets no plain-http content into https pages
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        client().onReceivedSslError(webView, new SslErrorHandler(), null);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());

        offline();
        // Offline, starting a site page swaps in its local page. The bridge's loadUrl from that
        // page then reloads the original site URL, so the app has to remember it.
        client().onPageStarted(webView, HOME + "m/qiming.aspx", null);
        assertEquals(LOCAL + "qiming.html", lastUrl());
        // the offline page's retry
        ((JavaScriptHelper) web().getJavascriptInterface("control")).loadUrl();
        idle();
        assertEquals(HOME + "m/qiming.aspx", lastUrl());
    }

    @Test
    public void titleBarGoesHomeAndShowsTheNetwork() {
        start(true);
        TextView title = activity.findViewById(R.id.titlebarTxt);
        assertEquals("青禾起名", title.getText().toString());
        click(R.id.btQiming);
        // The title bar icon returns to HOME from any tab.
        click(R.id.titlebarIcon);
        assertEquals(HOME, lastUrl());

        offline();
        // A connectivity broadcast while offline adds the not-connected mark to the title and
        // calls the page's CheckNet(0) through a javascript: URL.
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        idle();
        assertEquals("青禾起名(未连接)", title.getText().toString());
        assertEquals("javascript:if(CheckNet){CheckNet(0);}", lastUrl());
    }

    @Test
    public void overflowListsItsActions() {
        start(true);
        // Indexes follow the ItemArray order. Null entries are items whose action is not a page
        // load under HOME, so they are skipped here.
        String[] urls = {"m/expert.aspx", "m/intro.aspx", null, null, null, null, "m/app.aspx"};
        for (int i = 0; i < urls.length; i++) {
            if (urls[i] == null) {
                continue;
            }
            click(R.id.titlebarOverflow);
            // Each click opens a list dialog whose items are exactly the ItemArray strings.
            assertEquals(Arrays.asList(activity.getResources().getStringArray(R.array.ItemArray)),
                    Arrays.asList(shadowOf(dialog()).getItems()));
            shadowOf(dialog()).clickOnItem(i);
            assertEquals(HOME + urls[i], lastUrl());
        }
    }

    @Test
    public void rateInTheMarketEarnsTheCoupon() {
        start(true);
        click(R.id.titlebarOverflow);
        // Item 7 opens the app's market page. Leaving the activity afterwards (pause, then stop)
        // stores WX_SHARE_SUCCESS and sets the coupon cookie, so rating counts the same as a
        // share.
        shadowOf(dialog()).clickOnItem(7);
        assertEquals("market://details?id=com.cyvovio.naming", nextStarted().getDataString());
        controller.pause().stop();
        assertEquals("1", MainActivity.getKeyValueData(MainActivity.WX_SHARE_SUCCESS, app));
        assertTrue(CookieManager.getInstance().getCookie(HOME + "m/youhuiquan.aspx").contains("WX_SHARE_SUCCESS=1"));
    }

    @Test
    public void optionsMenuHasElevenItems() {
        start(true);
        assertEquals(11, menu(6).size());
        assertEquals(HOME + "m/bazi.aspx", lastUrl());
        menu(11);
        assertEquals("本客户端版本号：1.0。青禾版权所有。", shadowOf(dialog()).getMessage().toString());
    }

    @Test
    public void backOnATabPageNeedsASecondPressWithinTwoSeconds() throws Exception {
        start(true);
        web().setCanGoBack(true);
        client().onPageStarted(webView, HOME + "m/qiming.aspx", null);
        // On a tab page Back is consumed and the first press only shows a toast.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出APP", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        // After more than two seconds the next press only warns again, and an immediate further
        // press opens the home screen.
        Thread.sleep(2300);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(nextStarted());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void backOnAnInnerPageRunsThePagesGoBack() {
        start(true);
        web().setCanGoBack(true);
        client().onPageStarted(webView, HOME + "m/bazi.aspx", null);
        // On a non-tab page Back is consumed by evaluating script that calls the page's GoBack
        // with history.go(-1) also present, and isGoBack is set.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(web().getLastEvaluatedJavascript().contains("window.GoBack();"));
        assertTrue(web().getLastEvaluatedJavascript().contains("history.go(-1);"));
        assertTrue(MainActivity.isGoBack);
        assertNull(nextStarted());
    }

    @Test
    public void javaScriptBridge() {
        start(true);
        JavaScriptHelper control = (JavaScriptHelper) web().getJavascriptInterface("control");
        // The bridge is registered under the name control. The steps that start an intent or show
        // a toast are followed by idle() so any work they posted to the main looper has run.
        control.goBackButtonClicked(false);
        assertFalse(MainActivity.isGoBack);
        control.goToAppMarket();
        idle();
        assertEquals("market://details?id=com.cyvovio.naming", nextStarted().getDataString());

        MainActivity.synCookies(app, HOME, "a=1");
        // Clearing removes cookies, clears the cache and form data, and confirms with a toast.
        control.clearWebviewAllData();
        idle();
        assertNull(CookieManager.getInstance().getCookie(HOME));
        assertTrue(web().wasClearCacheCalled() && web().wasClearFormDataCalled());
        assertEquals("缓存清除成功。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alertAndConfirmShowAsDialogs() {
        start(true);
        final Boolean[] answer = new Boolean[1];
        // Alerts and confirms show the page's message in an AlertDialog. The confirm's positive
        // button reports true through its JsResult.
        web().getWebChromeClient().onJsAlert(webView, HOME, "请先登录", new JsResult(r -> answer[0] = r.getResult()));
        assertEquals("请先登录", shadowOf(dialog()).getMessage().toString());
        web().getWebChromeClient().onJsConfirm(webView, HOME, "删除订单？", new JsResult(r -> answer[0] = r.getResult()));
        assertEquals("删除订单？", shadowOf(dialog()).getMessage().toString());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(answer[0]);
    }

    private void longPress() {
        // Calls the long-click listener the activity set on the WebView. What it offers depends on
        // the hit-test result set beforehand.
        shadowOf(webView).getOnLongClickListener().onLongClick(webView);
    }

    /** Robolectric 4.18.1's own WallpaperManager shadow needs SDK 36 classes, so this one records the wallpaper. */
    @Implements(WallpaperManager.class)
    public static class WallpaperShadow {
        /**
         * Records the bitmap and the thread that set it, so the test can check that the fetch ran
         * off the main thread.
         */
        static Bitmap wallpaper;
        static Thread thread;

        @Implementation
        protected void setBitmap(Bitmap bitmap) {
            thread = Thread.currentThread();
            wallpaper = bitmap;
        }
    }

    @Test
    @Config(shadows = WallpaperShadow.class)
    public void imageLongPressSavesOpensOrSetsWallpaper() throws Exception {
        start(true);
        String image = HOME + "m/img/name.aspx?id=3";
        web().setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
        longPress();
        // An image hit offers three actions: save, open and set as wallpaper.
        assertEquals(3, shadowOf(dialog()).getItems().length);
        shadowOf(dialog()).clickOnItem(0);
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Save enqueues a download of the image URL into DCIM, with the name taken from the last
        // path segment without its query: name.aspx?id=3 becomes name.png. The download-complete
        // broadcast then shows the saved toast.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(0));
        assertEquals(image, request.getUri().toString());
        assertTrue(request.getDestination().getPath().endsWith("DCIM/name.png"));
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        idle();
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());

        longPress();
        shadowOf(dialog()).clickOnItem(1);
        // Open loads the image URL in the WebView.
        assertEquals(image, lastUrl());

        // named .bmp: the JVM's URL.getContent() turns a .png into an ImageProducer, where Android gives a stream
        File wall = File.createTempFile("wall", ".bmp");
        Files.copy(Paths.get("src/main/res/drawable/mmt100.png"), wall.toPath(), StandardCopyOption.REPLACE_EXISTING);
        web().setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, wall.toURI().toString()));
        longPress();
        shadowOf(dialog()).clickOnItem(2);
        // The wallpaper is set from a worker thread, so the test polls until the shadow records
        // the bitmap.
        waitFor(() -> WallpaperShadow.wallpaper != null);
        // fetched away from the main thread, where Android forbids the network
        assertNotEquals(Looper.getMainLooper().getThread(), WallpaperShadow.thread);
    }

    @Test
    public void progressSlidesThePageIn() {
        start(true);
        client().shouldOverrideUrlLoading(webView, HOME + "m/bazi.aspx");
        web().pushEntryToHistory(HOME + "m/bazi.aspx");
        // While the page loads, the WebView is hidden (GONE at 50%). At 100% it is shown again and
        // slides in with a TranslateAnimation.
        web().getWebChromeClient().onProgressChanged(webView, 50);
        assertEquals(View.GONE, webView.getVisibility());
        web().getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertTrue(webView.getAnimation() instanceof TranslateAnimation);
    }
}
