/*
 * Checks a remote XML description for a promotion and offers it in a dialog. checkPromotion starts
 * a background thread that downloads and parses the XML into mHashMap, then reports through
 * mHandler. On the handler's thread a found promotion shows the dialog. Either dialog button
 * stores the shown version as ignored, and accepting also broadcasts its url. Once the boolean
 * overload sets the force flag, it stays set for later plain calls, which then skip the
 * ignored-version check and show a toast when nothing is found.
 */
package com.cyvovio.naming;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class PromotionManager {
	
    private Context mContext;

    /**
     * Message codes sent from the checking thread to mHandler.
     */
    private static final int HAS_NEW_VERSION = 3;
    private static final int NO_NEW_VERSION  = 4;
    
    // 强制检查升级
    private boolean mForceCheck = false;
    
    /**
     * Keys into MainActivity's key-value store; the ignore key holds the version string the user
     * last answered in the dialog.
     */
    private static final String Promotion_Version        = "Promotion_Version";
    private static final String Ignore_Promotion_Version = "Ignore_Promotion_Version";
    
    // Promotion 保存描述信息的hashMap
    HashMap<String, String> mHashMap;
 
    // 构造方法 
    public PromotionManager(Context context) {
        this.mContext = context;
    }
    
    // 检测是否有新版本
    public void checkPromotion() {
        checkPromotionThread promotionThread = new checkPromotionThread();
        promotionThread.start();
        }

    // 检测是否有新版本
    public void checkPromotion(boolean forceCheck) {
        // This stays set after the call, so a later checkPromotion() without arguments also runs
        // forced.
        mForceCheck = forceCheck;
        checkPromotionThread promotionThread = new checkPromotionThread();
        promotionThread.start();
    }

    // 获取promotion XML 的输入流
    public InputStream getInputStreamFromUrl(String url) throws MalformedURLException, IOException {
        // Returns the response body stream; the caller must close it, as isUpdate does in its
        // finally block.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        InputStream inputStream = conn.getInputStream();
        return inputStream;
    }

    // -1:exception, 0: no newer promotion, 1: has newer version, 2: ignore version
    private int isUpdate() {
        int  versionCode = -1;
        InputStream inputStream = null;
        try {
            inputStream = getInputStreamFromUrl(this.mContext.getResources().getString(R.string.promotion_xml_url));
        } catch (Exception e) {
            e.printStackTrace();
            // A failed download returns -1, which the thread reports the same way as finding no
            // promotion.
            return -1;
        }
        ParseXmlService service = new ParseXmlService();
        try {
            mHashMap = service.parsePromotionXml(inputStream);
        } catch (Exception e) {
            // On a parse failure no earlier promotion is offered again: this check finds none.
            mHashMap = null;
            e.printStackTrace();
        } finally {
            // The stream is closed whether parsing succeeded or failed.
            if (inputStream != null){
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (null != mHashMap) {
            versionCode = Integer.valueOf(mHashMap.get("version"));
            // 非强制检查时，跳过用户已处理过的版本
            if (mForceCheck == false) {
                // The stored value is compared as text against the parsed number, so a stored "05"
                // would not match version 5, whose text form is "5".
                String  ignoreUpdateVersion = MainActivity.getKeyValueData(Ignore_Promotion_Version, mContext);
                if ((ignoreUpdateVersion != null) &&
                    (ignoreUpdateVersion.compareTo(versionCode + "") == 0)) {
                    // 需要忽略的版本信息
                    return 2;
                }
            }
            
            // 版本比较
            if (versionCode > 0) {
                return 1;
            }
        }
        return 0;
    }

    // 读取保存的promotion版本号
    private int getVersionCode(Context context) {
        // Returns 0 when no value is stored or the stored value is not a number.
        int versionCode = 0;
        try {
            String versionStr = MainActivity.getKeyValueData(Promotion_Version, mContext);
            if (versionStr != null) {
                versionCode = Integer.parseInt(versionStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }
    // 显示promotion对话框
    private void showNoticeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.promotion_title);
        String promotionDesc =  mContext.getResources().getString(R.string.promotion_default_desc);
        // The default description is used only when no XML was parsed.
        if (mHashMap != null) {
            promotionDesc = mHashMap.get("desc");
        }
        builder.setMessage(promotionDesc);
        // 更新
        builder.setPositiveButton(R.string.promotion_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 记录此版本，之后不再提示
                        if (mHashMap != null) {
                            // Accepting also records the version as ignored, so later unforced
                            // checks skip it just as if it had been declined.
                            MainActivity.saveKeyValueData(Ignore_Promotion_Version,
                                                          "" + Integer.valueOf(mHashMap.get("version")), mContext);
                        }
                        dialog.dismiss();
                        // 发送消息给他人，加载web内容，显示！
                        if (mHashMap != null) {
                            // The url is sent in the promotion_url extra of a broadcast whose
                            // action is MainActivity.PROMOTION_URL_MESSAGE.
                            Intent    intent = new Intent();
                            intent.setAction(MainActivity.PROMOTION_URL_MESSAGE);
                            intent.putExtra("promotion_url", mHashMap.get("url"));
                            mContext.sendBroadcast(intent);
                            Log.d("TAG","sendBroadcast to PROMOTION_URL_MESSAGE");
                        }
                    }
                });
        // 忽略此版本
        builder.setNegativeButton(R.string.promotion_ignore, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mHashMap != null) {
                            MainActivity.saveKeyValueData(Ignore_Promotion_Version,
                                                          "" + Integer.valueOf(mHashMap.get("version")), mContext);
                        }
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    // 检测是否有新的promotion版本
    private class checkPromotionThread extends Thread {
        @Override
        public void run() {
            try {
                // Any exception is reported as no promotion. A result of 2 sends nothing, so an
                // ignored version gives neither a dialog nor a toast.
                int ret = isUpdate();

                // 发送消息给主线程
                if (ret == 1) {
                    mHandler.sendEmptyMessage(HAS_NEW_VERSION);
                } else if (ret == 0 || ret == -1) {
                    mHandler.sendEmptyMessage(NO_NEW_VERSION);
                } else {
                    // ret == 2, do nothing.
                }
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(NO_NEW_VERSION);
            }
        }
    }

    /**
     * The no-argument Handler constructor binds this handler to the looper of the thread that
     * constructs the manager. handleMessage, the dialog and the toast all run on that thread.
     */
    private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case HAS_NEW_VERSION:
                    showNoticeDialog();
                    break;
                case NO_NEW_VERSION:
                    // Unforced checks stay silent when nothing is found.
                    if (mForceCheck) {
                        Toast.makeText(mContext, R.string.promotion_no_new, Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    break;
                }
            }
    };
}
