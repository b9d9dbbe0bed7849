/*
 * Exposes methods that page JavaScript calls through a WebView bridge. Most calls are reposted
 * through the supplied Handler, so the WebView and the MainActivity helpers run on that handler's
 * thread instead of the bridge thread. goBackButtonClicked sets a static flag directly.
 */
package com.cyvovio.naming;

import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class JavaScriptHelper {
    
	private Handler  handler = null;
	private WebView  webView = null;
	
	public JavaScriptHelper(Handler  handler, WebView  webView)
	{
	    this.handler = handler;
	    this.webView = webView;
	}
	/** Javascript::  loadUrl();  加载指定页面
	 */
    @JavascriptInterface
    public void  loadUrl()
    {
        if (handler == null) {return;}
        // The URL is read inside the Runnable, so the page loads whatever
        // MainActivity.curTryToLoadUrl holds when the post runs, not its value at call time; a
        // null or empty value loads nothing.
        handler.post( new  Runnable() {
            public void run() {
                String  url = MainActivity.curTryToLoadUrl;
                if(webView != null && url != null && !url.isEmpty()) {
                    webView.loadUrl(url);
                }
            }
        });
    }
    /** Javascript::  goToAppMarket();  跳转到应用市场
     */
    @JavascriptInterface
    public void  goToAppMarket()
    {
        if (handler == null) {return;}
        handler.post( new  Runnable() {
            public void run() {
                MainActivity.launchAppDetail(null, "", "");
            }
        });
    }
    
    /** Javascript::  goBackButtonClicked();  设置后退返回，还是直接退出本地系统
     */
    @JavascriptInterface
    public void  goBackButtonClicked(boolean isGoBack)
    {
        // Written directly on the JavaScript bridge thread, without going through the handler.
        MainActivity.isGoBack = isGoBack;
    }
    
    /** Javascript::  clearWebviewAllData();  清理webview的所有缓存和 cookie
     */
    @JavascriptInterface
    public void  clearWebviewAllData()
    {
        if (handler == null) {return;}
        handler.post( new  Runnable() {
            public void run() {
                // Cookies, cache (with disk files, because of the true argument) and form data are
                // cleared only when a WebView is attached.
                if (webView != null) {
                    MainActivity.clearWebViewCookies();
                    webView.clearCache(true);
                    webView.clearFormData();
                }
            }
        });
    }

}
