/*
 * Shares a web page card through the WeChat Open SDK, either to a chat or to the timeline.
 * getInstance keeps one shared object bound to the application context; its constructor creates
 * the IWXAPI and registers the app id. shareByWeixin then builds a webpage message from a
 * ShareContentWebpage, adds a thumbnail decoded from a drawable, and sends the request through
 * that API.
 */
package com.cyvovio.naming;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 通过微信开放 SDK 分享网页给微信好友（scene 0）或朋友圈（scene 1）。
 * 微信的回应由 wxapi.WXEntryActivity 收到。
 */
public class WeixinShareManager {

    // 在微信开放平台登记的 AppID（真正的 AppID 这里不知道，见 README）
    public static final String WEIXIN_APP_ID = "wx0000000000000000";

    private static WeixinShareManager instance;
    private Context context;
    private IWXAPI wxApi;

    private WeixinShareManager(Context context) {
        this.context = context;
        // 不检查微信的签名
        wxApi = WXAPIFactory.createWXAPI(context, WEIXIN_APP_ID, false);
        wxApi.registerApp(WEIXIN_APP_ID);
    }

    public static WeixinShareManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Holding the application context lets the instance outlive the calling Activity. A
        // different application context replaces the instance and registers again.
        if (instance == null || instance.context != appContext) {
            instance = new WeixinShareManager(appContext);
        }
        return instance;
    }

    public boolean wxInstalled() {
        return wxApi.isWXAppInstalled();
    }

    // 分享网页：标题、描述、网址和缩略图
    public void shareByWeixin(ShareContentWebpage content, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = content.url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = content.title;
        msg.description = content.content;
        // The thumbnail is decoded at full size from the given resource id on every share.
        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), content.pictureResource);
        msg.setThumbImage(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Tags the request with a time-stamped id, which WeChat returns with the response.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // Scene 1 goes to the timeline; any other value, not only 0, goes to a chat.
        req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }

    /**
     * A non-static inner class, so callers create it through a manager instance, as in manager.new
     * ShareContentWebpage(...). shareByWeixin reads its private fields directly.
     */
    public class ShareContentWebpage {
        private String title;
        private String content;
        private String url;
        private int pictureResource;

        public ShareContentWebpage(String title, String content, String url, int pictureResource) {
            this.title = title;
            this.content = content;
            this.url = url;
            this.pictureResource = pictureResource;
        }
    }
}
