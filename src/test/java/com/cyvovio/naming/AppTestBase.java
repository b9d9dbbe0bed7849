/*
 * Shared Robolectric harness for the app tests. start() optionally stores policy consent, builds
 * and resumes MainActivity, and caches the activity and its WebView. The other helpers read the
 * WebView's shadow, click views, open the menu and dialogs, and drain the main looper. Tests call
 * start first, since most helpers use activity or webView.
 */
package com.cyvovio.naming;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** Starts MainActivity as Android would and reaches the parts that the app registered. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Prefixes that tests append page paths to when they compare loaded URLs.
     */
    static final String HOME = "https://m.qinghe.example/";
    static final String LOCAL = "file:///android_asset/html/";

    Application app = RuntimeEnvironment.getApplication();
    ActivityController<MainActivity> controller;
    MainActivity activity;
    WebView webView;

    MainActivity start(boolean policyAgreed) {
        if (policyAgreed) {
            // Saving consent before setup() makes MainActivity skip the first-start policy
            // overlay. With false, nothing is written.
            MainActivity.saveKeyValueData("HasShownPolicy", "true", app);
        }
        // setup() drives the activity through create, start, resume and visible, so the layout and
        // WebView exist afterwards.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webView1);
        return activity;
    }

    ShadowWebView web() {
        return shadowOf(webView);
    }

    WebViewClient client() {
        return web().getWebViewClient();
    }

    String lastUrl() {
        return web().getLastLoadedUrl();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        // Runs whatever the click posted to the main looper before the test checks the result.
        idle();
    }

    boolean highlighted(int id) {
        // A tab counts as highlighted only when its current text color equals this exact ARGB
        // value.
        return ((Button) activity.findViewById(id)).getCurrentTextColor() == 0xfffd0136;
    }

    /** Selects an item of the options menu that the activity made. */
    RoboMenu menu(int item) {
        // A fresh menu on each call, so the activity fills it again and the returned menu holds
        // only what onCreateOptionsMenu added.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(item));
        idle();
        return menu;
    }

    static AlertDialog dialog() {
        // The latest AlertDialog shown anywhere in the test, so callers read it right after the
        // action that opens it.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    void offline() {
        // Marks the default network inactive so the app's connectivity checks see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until a background thread of the app has done its part. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Gives up after ten seconds. Each round sleeps 20 ms and drains the main looper, so
        // messages posted by the worker thread are delivered.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }
}
