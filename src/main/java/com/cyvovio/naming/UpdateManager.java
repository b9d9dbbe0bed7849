/*
 * Checks a server XML for a newer version code and, if the user agrees, downloads and installs the
 * new APK. checkUpdate starts checkUpdateThread, which compares versions through isUpdate and
 * posts a message code to mHandler. The handler runs on the thread that built this object and
 * shows the notice dialog or a toast. Choosing update opens the download dialog and starts
 * downloadApkThread, which writes the file and posts progress and finish messages. The finish
 * message launches the installer. mHashMap, mSavePath, progress and cancelUpdate are shared
 * between the worker threads and the handler.
 */
package com.cyvovio.naming;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class UpdateManager {

    /**
     * Used for resources, preferences, the dialogs and starting the installer. The dialogs need a
     * context that can show windows, such as an Activity.
     */
    private Context mContext;

    /**
     * Message codes, sent as msg.what from the worker threads to mHandler.
     */
    private static final int DOWNLOAD        = 1;
    private static final int DOWNLOAD_FINISH = 2;
    private static final int HAS_NEW_VERSION = 3;
    private static final int NO_NEW_VERSION  = 4;

    // 强制检查升级
    private boolean mForceCheck = false;

    /**
     * Preference key, read and written through MainActivity's key-value helpers, under which the
     * ignored server version code is stored as a decimal string.
     */
    private static final String Ignore_Update_Version = "Ignore_Update_Version";

    // 升级 XML 的信息：version, name, url
    HashMap<String, String> mHashMap;
    // 下载保存路径
    private String mSavePath;
    // 下载进度
    private int progress;
    // 是否取消下载
    private volatile boolean cancelUpdate = false;

    /**
     * Both are set by showDownloadDialog before downloadApkThread starts, so DOWNLOAD messages and
     * the final dismiss find them already assigned.
     */
    private ProgressBar mProgress;
    private Dialog mDownloadDialog;

    // 构造方法
    public UpdateManager(Context context) {
        this.mContext = context;
    }

    // 检测软件更新
    public void checkUpdate() {
        // The network check runs off the calling thread, and its result comes back only through
        // mHandler.
        checkUpdateThread updateThread = new checkUpdateThread();
        updateThread.start();
    }

    // 检测软件更新，forceCheck 时也提示已忽略的版本，没有新版本时提示用户
    public void checkUpdate(boolean forceCheck) {
        // The flag stays set for later calls to checkUpdate() without an argument, because only
        // this overload changes it.
        mForceCheck = forceCheck;
        checkUpdate();
    }

    // -1:exception, 0: no newer version, 1: has newer version, 2: ignore version
    private int isUpdate() throws Exception {
        // Any failure to connect, read or parse the server XML returns -1, and checkUpdateThread
        // treats that the same as no newer version.
        InputStream inputStream = null;
        try {
            String url = mContext.getResources().getString(R.string.soft_update_xml_url);
            inputStream = ((HttpURLConnection) new URL(url).openConnection()).getInputStream();
            mHashMap = new ParseXmlService().parseXml(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
        // The version element must be a decimal integer. A missing or non-numeric value throws
        // here, outside the catch above, and reaches checkUpdateThread's own catch. For example,
        // server 12 against installed 11 goes on to the ignore check, while server 11 returns 0.
        int serviceCode = Integer.valueOf(mHashMap.get("version"));
        if (serviceCode <= getVersionCode(mContext)) {
            return 0;
        }
        // 非强制检查时，跳过用户忽略的版本
        if (!mForceCheck && (serviceCode + "").equals(MainActivity.getKeyValueData(Ignore_Update_Version, mContext))) {
            return 2;
        }
        return 1;
    }

    // 获取软件版本号
    private int getVersionCode(Context context) throws Exception {
        // The integer build number from the package info, not the display version name.
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }

    // 显示软件更新对话框
    private void showNoticeDialog() {
        // Update dismisses this dialog and opens the download dialog. Later only closes it. Ignore
        // saves this server version, so non-forced checks return 2 for it.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.soft_update_title);
        builder.setMessage(R.string.soft_update_info);
        // 更新
        builder.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showDownloadDialog();
                    }
                });
        // 稍后更新
        builder.setNeutralButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // 忽略此版本
        builder.setNegativeButton(R.string.soft_update_ignore, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Going through Integer.valueOf normalises the text, so "012" is saved as
                        // "12", which is the form isUpdate builds with serviceCode + "".
                        MainActivity.saveKeyValueData(Ignore_Update_Version,
                                                      "" + Integer.valueOf(mHashMap.get("version")), mContext);
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    // 显示软件下载对话框
    private void showDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.soft_updating);
        // Inflated with a null parent because the AlertDialog hosts the view through setView.
        View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
        mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
        builder.setView(v);
        // 取消更新
        builder.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Cancel only sets the volatile flag. downloadApkThread sees it before its
                        // next read and leaves the loop without DOWNLOAD_FINISH, so no install
                        // starts and the partly written file stays on disk.
                        cancelUpdate = true;
                    }
                });
        mDownloadDialog = builder.create();
        mDownloadDialog.show();
        // The thread starts only after the dialog and mProgress exist, which the handler's
        // DOWNLOAD case relies on.
        new downloadApkThread().start();
    }

    // 安装下载的 APK
    private void installApk() {
        // The same directory and name that downloadApkThread wrote to; that thread sets mSavePath
        // before it posts the finish message.
        File apkfile = new File(mSavePath, mHashMap.get("name"));
        Intent i = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the start succeed even when mContext is not an Activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
        mContext.startActivity(i);
    }

    // 检测是否有新版本
    private class checkUpdateThread extends Thread {
        @Override
        public void run() {
            try {
                // A return of 2 (an ignored version) sends no message at all, so even a forced
                // check shows nothing for it.
                int ret = isUpdate();
                // 发送消息给主线程
                if (ret == 1) {
                    mHandler.sendEmptyMessage(HAS_NEW_VERSION);
                } else if (ret == 0 || ret == -1) {
                    mHandler.sendEmptyMessage(NO_NEW_VERSION);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Exceptions raised outside isUpdate's catch, such as a bad version value or a
                // failed package lookup, also end as NO_NEW_VERSION.
                mHandler.sendEmptyMessage(NO_NEW_VERSION);
            }
        }
    }

    // 下载 APK 到应用的外部文件目录
    private class downloadApkThread extends Thread {
        @Override
        public void run() {
            try {
                // The app's own external files directory. If it is unavailable, the exception
                // falls into the catch below.
                mSavePath = mContext.getExternalFilesDir(null).getPath();
                HttpURLConnection conn = (HttpURLConnection) new URL(mHashMap.get("url")).openConnection();
                int length = conn.getContentLength();
                InputStream is = conn.getInputStream();
                FileOutputStream fos = new FileOutputStream(new File(mSavePath, mHashMap.get("name")));
                int count = 0;
                byte buf[] = new byte[1024];
                // The flag is checked before every read. A non-positive read, such as -1 at end of
                // stream, posts DOWNLOAD_FINISH.
                while (!cancelUpdate) {
                    int numread = is.read(buf);
                    if (numread <= 0) {
                        // 下载完成
                        mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                        break;
                    }
                    fos.write(buf, 0, numread);
                    count += numread;
                    // Percentage of the reported content length. For example, 1024 bytes read of
                    // 2048 gives (1024 / 2048) * 100 = 50.
                    progress = (int) (((float) count / length) * 100);
                    // One message per chunk of up to 1 KB. The handler reads the shared progress
                    // field when the message is delivered, so it shows the latest value, not the
                    // value at sending time.
                    mHandler.sendEmptyMessage(DOWNLOAD);
                }
                fos.close();
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after success, cancel or failure alike, so the dialog closes in every case. On
            // failure no finish message is sent.
            mDownloadDialog.dismiss();
        }
    }

    /**
     * A no-argument Handler binds to the constructing thread's Looper, so this object must be
     * built on a Looper thread (the UI thread, for the dialogs).
     */
    private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case DOWNLOAD:
                    mProgress.setProgress(progress);
                    break;
                case DOWNLOAD_FINISH:
                    installApk();
                    break;
                case HAS_NEW_VERSION:
                    showNoticeDialog();
                    break;
                case NO_NEW_VERSION:
                    // Non-forced checks stay silent when no update is available. Only a forced
                    // check tells the user.
                    if (mForceCheck) {
                        Toast.makeText(mContext, R.string.soft_update_no, Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    break;
                }
            }
    };
}
