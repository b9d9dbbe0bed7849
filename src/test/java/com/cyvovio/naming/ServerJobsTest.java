/*
 * Runs the app's server jobs (the usage report, the update check and the promotion check) through
 * the real activity against a local HTTP server that is created before each test and stopped after
 * it. The app's requests reach that server because creating it points the JVM's http.proxyHost and
 * http.proxyPort at it. The helpers find a showing AlertDialog by its title resource, poll until a
 * dialog or toast appears, and click a dialog button and then idle. Tests assert on the dialogs,
 * on the stored key-value data and on the query the server recorded.
 */
package com.cyvovio.naming;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Update check, promotion and usage report, against the stand-in app server in stubs/. */
public class ServerJobsTest extends AppTestBase {
    /**
     * Each test gets a new server. Its reportQuery stays null until the app sends a usage report.
     */
    AppServerStub server;

    @Before
    public void startServer() throws Exception {
        // This must run before start(), because the server sets the proxy properties that the
        // app's requests need.
        server = new AppServerStub();
    }

    @After
    public void stopServer() {
        // Clearing the proxy properties here lets the next test's server set its own port.
        server.stop();
    }

    /**
     * Returns the first dialog shown so far that is still showing and whose title equals the text
     * of the string resource, or null if there is none. Every shown dialog is cast to AlertDialog,
     * so another kind of Dialog would throw ClassCastException here.
     */
    AlertDialog shown(int title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && activity.getString(title).equals(shadowOf((AlertDialog) d).getTitle().toString())) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    AlertDialog waitForDialog(int title) throws Exception {
        // A lambda can't hand the dialog out, so the dialog is looked up again once the wait
        // succeeds.
        waitFor(() -> shown(title) != null);
        return shown(title);
    }

    void waitForToast(String text) throws Exception {
        // Only the latest toast is compared, so a matching toast that a later one has replaced
        // won't end the wait.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void agreeingToThePolicyStartsTheReportUpdateAndPromotionChecks() throws Exception {
        start(false);
        // Before agreeing, the test allows 300 ms for any job to run, and then requires that no
        // report was received and no update dialog is showing.
        Thread.sleep(300);
        idle();
        assertNull(server.reportQuery);
        assertNull(shown(R.string.soft_update_title));

        activity.findViewById(R.id.agreeButton).performClick();
        waitForDialog(R.string.soft_update_title);
        waitForDialog(R.string.promotion_title);
        waitFor(() -> server.reportQuery != null);
        String uid = MainActivity.getKeyValueData(MainActivity.UNIQUEID_KEY, app);
        assertFalse(uid.isEmpty());
        // Without channel meta-data or a share flag, the query is exactly uid, version 1.0 and
        // platform, in that order.
        assertEquals("uid=" + uid + "&version=1.0&platform=android", server.reportQuery);
    }

    @Test
    public void reportCarriesTheChannelAfterTheVersionAndTheWeixinShare() throws Exception {
        Bundle meta = new Bundle();
        meta.putString("channel", "huawei");
        // The channel is appended to the reported version, giving 1.0-huawei. The saved share flag
        // adds shareweixin=1 at the end, and the fixed uid makes the whole query predictable.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        MainActivity.saveKeyValueData(MainActivity.WX_SHARE_SUCCESS, "1", app);
        MainActivity.saveKeyValueData(MainActivity.UNIQUEID_KEY, "ABC123", app);
        start(true);
        waitFor(() -> server.reportQuery != null);
        assertEquals("uid=ABC123&version=1.0-huawei&platform=android&shareweixin=1", server.reportQuery);
    }

    @Test
    public void updateDownloadsTheApkAndStartsTheInstaller() throws Exception {
        start(true);
        // The test waits for the promotion dialog first so it can't appear after the click and
        // become the latest dialog read below.
        waitForDialog(R.string.promotion_title);
        click(waitForDialog(R.string.soft_update_title), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals("qinghe-naming-2.apk", apk.getName());
        // The file the installer receives must match, byte for byte, the APK the server sent from
        // stubs/app.
        assertTrue(Arrays.equals(Files.readAllBytes(Paths.get("stubs/app/qinghe-naming-2.apk")), Files.readAllBytes(apk.toPath())));
        AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("正在下载更新", shadowOf(progress).getTitle().toString());
        // After a complete download the progress bar reads 100, and the dialog closes afterwards.
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.update_progress)).getProgress());
        waitFor(() -> !progress.isShowing());
    }

    @Test
    public void anIgnoredVersionIsOfferedAgainOnlyByAForcedCheck() throws Exception {
        start(true);
        // Declining the update stores the offered version, "2", as the ignored version.
        click(waitForDialog(R.string.soft_update_title), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("2", MainActivity.getKeyValueData("Ignore_Update_Version", app));

        // A plain check skips the ignored version. The 500 ms sleep and idle let the check finish
        // before asserting that no dialog appears.
        new UpdateManager(activity).checkUpdate();
        Thread.sleep(500);
        idle();
        assertNull(shown(R.string.soft_update_title));
        click(R.id.titlebarOverflow);
        // Overflow item 4 starts a check that offers the ignored version again.
        shadowOf(dialog()).clickOnItem(4);
        waitForDialog(R.string.soft_update_title);
    }

    @Test
    public void forcedChecksWithNothingNewToast() throws Exception {
        // The update is version 1, which is no newer than the app, and the promotion XML is cut
        // off. Both forced checks therefore toast ("already the latest version" and "no new
        // promotions for now") instead of showing a dialog.
        server.serve("/app/update.xml", "<update><version>1</version><name>a.apk</name><url>x</url></update>");
        server.serve("/app/promotion.xml", "<promotion><version>5</version><desc>broken");
        start(true);
        menu(8);
        waitForToast("已经是最新版本");
        menu(9);
        waitForToast("暂时没有新的活动");
        assertNull(shown(R.string.soft_update_title));
        assertNull(shown(R.string.promotion_title));
    }

    @Test
    public void promotionOkLoadsItsUrlWhenItIsTheSites() throws Exception {
        start(true);
        // Pressing OK loads the coupon page and records promotion version 3 as ignored.
        click(waitForDialog(R.string.promotion_title), DialogInterface.BUTTON_POSITIVE);
        assertEquals(HOME + "m/youhuiquan.aspx", lastUrl());
        assertEquals("3", MainActivity.getKeyValueData("Ignore_Promotion_Version", app));

        // Version 4 points at a URL that is not the site's, so OK must leave the last loaded URL
        // as the coupon page.
        server.serve("/app/promotion.xml", "<promotion><version>4</version><desc>d</desc><url>https://m.qinghe.example.com/</url></promotion>");
        new PromotionManager(activity).checkPromotion(true);
        click(waitForDialog(R.string.promotion_title), DialogInterface.BUTTON_POSITIVE);
        assertEquals(HOME + "m/youhuiquan.aspx", lastUrl());
    }
}
