/*
 * Receives the callback intent from WeChat, lets the SDK dispatch it to onReq or onResp, and
 * closes at once in either case. For a response, the result code travels in a broadcast under the
 * "wxcode" extra.
 */
package com.cyvovio.naming.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cyvovio.naming.MainActivity;
import com.cyvovio.naming.WeixinShareManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享后回到这里：把结果（errCode）用 WX_SHARE_MESSAGE 广播给 MainActivity。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same app id and signature-check flag as WeixinShareManager's API object.
        IWXAPI api = WXAPIFactory.createWXAPI(this, WeixinShareManager.WEIXIN_APP_ID, false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Intent intent = new Intent(MainActivity.WX_SHARE_MESSAGE);
        // Receivers read the result under the "wxcode" extra key, as an int.
        intent.putExtra("wxcode", resp.errCode);
        sendBroadcast(intent);
        finish();
    }
}
