/*
 * Hosts a mobile website in one WebView screen with a bottom tab bar, a custom title bar and an
 * overflow menu. Only a set of allowed hosts is opened in the app, and other links go to the
 * system. onCreate wires everything: a first-run policy overlay, the WebViewClient and
 * WebChromeClient callbacks, the tab buttons, one broadcast receiver and the startup tasks
 * (UpdateManager, the usage report thread, PromotionManager and the launcher shortcut). Page loads
 * run onPageStarted, then onProgressChanged, then onPageFinished; these share flags (isFirst,
 * isInAnimation, animationShown, mIsPageLoading, mIsRedirect, isGoBack) that drive a
 * snapshot-and-slide transition through pageTransitionAnimation and animationHandler. When offline
 * or when a page fails, showErrorPage loads a bundled asset copy instead, and small state lives in
 * the "Data" preferences, mirrored into WebView cookies for the coupon page.
 */
package com.cyvovio.naming;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends Activity {
	/**
	 * Tracks a trip to an app market for the coupon reward. launchAppDetail sets 1 after starting
	 * the market, onPause moves 1 to 2, and onStop moves 2 to 3 and stores WX_SHARE_SUCCESS with
	 * its cookie. onResume turns 2 back to 0 and onStart/onRestart reset it to 0, so the reward
	 * lands only when the activity is paused and then stopped after the market launch.
	 */
	private static int goToAppMarketStatus=0;
	/**
	 * Set to this activity in onCreate; launchAppDetail (when passed null), synCookies and
	 * clearWebViewCookies fall back on it, so they need onCreate to have run first.
	 */
	private static Context context;

	private WebView webView;
	private RelativeLayout root;
	private BroadcastReceiver systemReceiver;
	/**
	 * True for the initial load and after a tab button press; shouldOverrideUrlLoading clears it,
	 * and while it is true onProgressChanged and pageTransitionAnimation skip the slide
	 * transition.
	 */
	private boolean isFirst = true;
	/**
	 * True from the start of a slide until the outgoing snapshot's animation ends; onPageStarted
	 * resets it.
	 */
	private boolean isInAnimation = false;
	/**
	 * Last progress value taken into account for the transition; onProgressChanged uses it to
	 * ignore a 100 that follows a 100 or a value of 10 or less.
	 */
	private int lastWebViewProgressValue = 0;
	/**
	 * Only the WebResourceRequest overload updates it, and onPageFinished injects the GoBack
	 * wrapper only while it is true.
	 */
	private boolean isForMainFrame = true; //最近一次shouldOverrideUrlLoading请求是否是主框架
	/**
	 * Marks that the current page's transition has already run, so pageTransitionAnimation does
	 * nothing more until onPageStarted clears it.
	 */
	private boolean animationShown = false;
	/**
	 * Pending timeout that reveals the WebView if the transition has not finished within 2000 ms;
	 * it is replaced on every onPageStarted and cancelled in onDestroy.
	 */
	private TimerTask animationTask = null;
	private Bitmap webViewBitmap = null;
    /**
     * One Timer serves both the transition timeout and the double-Back exit window. Its tasks run
     * on the timer thread, so UI work goes through animationHandler, and once onDestroy cancels it
     * no new task can be scheduled.
     */
    private Timer closeAppTimer = new Timer();
    private Handler handler = new Handler();
	/**
	 * Snapshot overlay of the previous page that pageTransitionAnimation adds to root and slides
	 * out; null when no transition is in progress.
	 */
	private ImageView imageView;
	/**
	 * Set when Back navigates inside the page, or when the destination is the home page, so the
	 * slide uses the back-direction animations; cleared once the overlay is removed.
	 */
	public static boolean  isGoBack=false;
	/**
	 * Used to build the http: form of each https URL, so URL comparisons accept both schemes.
	 */
	private String httpPro="http:";
	private String httpsPro="https:";
	/**
	 * Remote page addresses. showErrorPage pairs most of them with a bundled asset, and
	 * SetMainButtonsStatus maps some of them to tabs.
	 */
	private String homeUrl = "https://m.qinghe.example/";
	private String homeUrlDefault = "https://m.qinghe.example/m/default.aspx";
	private String orderUrl = "https://m.qinghe.example/m/orders.aspx";
	private String cemingUrl = "https://m.qinghe.example/m/ceming.aspx";
	private String qimingUrl = "https://m.qinghe.example/m/qiming.aspx";
	private String introUrl = "https://m.qinghe.example/m/intro.aspx";
	private String loginUrl = "https://m.qinghe.example/m/login.aspx";
	private String registerUrl = "https://m.qinghe.example/m/register.aspx";
	private String baziUrl = "https://m.qinghe.example/m/bazi.aspx";
	private String gongsiUrl = "https://m.qinghe.example/m/gongsi.aspx";
	private String gongsicmUrl = "https://m.qinghe.example/m/gongsicm.aspx";
	private String expertUrl = "https://m.qinghe.example/m/expert.aspx";
	private String youhuiquanUrl = "https://m.qinghe.example/m/youhuiquan.aspx";
	private String zidianUrl = "https://m.qinghe.example/m/zidian.aspx";
	private String engUrl = "https://m.qinghe.example/m/engname.aspx";
	private String xiaomingUrl = "https://m.qinghe.example/m/xiaoming.aspx";
	private String appUrl = "https://m.qinghe.example/m/app.aspx";
	private String wnlUrl = "https://m.qinghe.example/m/wannianli.aspx";
	/**
	 * Local asset pages loaded in place of the matching remote page; localErrorUrl is the fallback
	 * for any other page.
	 */
	private String aboutUrl = "file:///android_asset/html/about.html";
	private String localHomeUrl = "file:///android_asset/html/mmt.html";
	private String localErrorUrl = "file:///android_asset/html/error.html";
	private String localQimingUrl = "file:///android_asset/html/qiming.html";
	private String localCemingUrl = "file:///android_asset/html/ceming.html";	
	private String localBaziUrl = "file:///android_asset/html/bazi.html";
	private String localGongSi = "file:///android_asset/html/gongsiqiming.html";
	private String localGongSiCM = "file:///android_asset/html/gongsiceming.html";
	private String localExpert = "file:///android_asset/html/expert.html";
	private String localZidian = "file:///android_asset/html/zidian.html";
	private String localEng = "file:///android_asset/html/engname.html";
	private String localXM = "file:///android_asset/html/xiaoming.html";
	private String localApp = "file:///android_asset/html/app.html";
	private String localWanNianLi = "file:///android_asset/html/wannianli.html";
	private String localPolicyUrl = "file:///android_asset/html/policy.htm";
	/**
	 * Updated in onPageStarted for every non-file URL, so it keeps the last remote address even
	 * after a local fallback replaces the page.
	 */
	public static String curTryToLoadUrl = "https://m.qinghe.example/";//记录正在尝试加载的URL，默认值是主页。
	/**
	 * SetMainButtonsStatus sets it from the URL, and the showNames check in onPageFinished can
	 * clear it.
	 */
	protected boolean isTabDefaultPage = true;//是否是tab默认界面，如果是则按回退键有两次返回机会，否则只有一次。
	/**
	 * Keys in the "Data" preferences and broadcast action names; WX_SHARE_SUCCESS also serves as a
	 * cookie name and a request header for the coupon page.
	 */
	public static String UNIQUEID_KEY="UNIQUEID_KEY";
	public static String WX_SHARE_MESSAGE="WX_SHARE_MESSAGE";
	public static String WX_SHARE_SUCCESS="WX_SHARE_SUCCESS";
	public static String PROMOTION_URL_MESSAGE="PROMOTION_URL_MESSAGE";
	public static String SHORTCUT_ADDED_KEY = "SHORTCUT_ADDED_KEY";
	private boolean isFirstLoad = true;//是否是应用的第一次加载。
	private Pattern OpenInnerDomains = null;//在应用内打开的域名
	/**
	 * True between onPageStarted and onPageFinished; a shouldOverrideUrlLoading call in that
	 * window sets mIsRedirect, and onProgressChanged then skips the slide at 100.
	 */
	private boolean mIsPageLoading = false; // 用于监控新页面加载事件
	private boolean mIsRedirect = false; //是否是重定向页面，不用动画

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		context = this;

		//打开底部的其他动态消息接收广播！
		systemReceiver = new MMTBroadcastReceiver();
	    // The same receiver instance is registered again further down with the permission-guarded
	    // filter. Here it gets only download-complete events, and the single unregisterReceiver in
	    // onDestroy removes both registrations.
	    IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
	    registerReceiver(systemReceiver, filter);
		// requestWindowFeature must come before setContentView, because the framework throws once
		// content exists; the title layout is set with setFeatureInt after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		try {
			// Status-bar colouring exists only from Lollipop on; any failure is printed and
			// startup continues.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				//设置状态栏颜色
				getWindow().setStatusBarColor(Color.parseColor("#04adfb"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		setContentView(R.layout.activity_main);
		
        getWindow().setFeatureInt(   
                Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);   
        OpenInnerDomains = Pattern.compile("^(javascript:|file:///)|(^|\\.)(qinghe\\.example|alipay\\.com|tenpay\\.com|yeepay\\.com|qq\\.com|renren\\.com|192\\.168\\.1\\.75)$"
				, Pattern.CASE_INSENSITIVE);

		// getKeyValueData gives "" for a missing key and null only if reading fails.
		String hasShownPolicy = getKeyValueData("HasShownPolicy", this);
		// This branch shows the policy overlay. Agreeing stores "true" under HasShownPolicy and
		// starts the same startup tasks that the end of onCreate runs on later launches.
		if(hasShownPolicy == "") {
			//显示使用协议，加载等待的View
			final LinearLayout LayoutPolicy = (LinearLayout) findViewById(R.id.layoutPolicy);
			LayoutPolicy.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.textView)).setText("感谢下载" + getString(R.string.app_name));
			final WebView wvPolicy = (WebView) findViewById(R.id.wvPolicy);
			final Button agreeButton = (Button) findViewById(R.id.agreeButton);
			final Button disagreeButton = (Button) findViewById(R.id.disagreeButton);
			WebSettings wvPolicySetting = wvPolicy.getSettings();
			wvPolicySetting.setSupportZoom(true);
			wvPolicySetting.setBuiltInZoomControls(true);
			wvPolicySetting.setJavaScriptEnabled(true);
			wvPolicySetting.setTextSize(WebSettings.TextSize.NORMAL);
			wvPolicySetting.setAppCacheEnabled(true);
			wvPolicySetting.setCacheMode(WebSettings.LOAD_DEFAULT);
			// Keeps the overlay usable offline: when not connected, any non-file page is cleared
			// and replaced by the bundled policy asset.
			wvPolicy.setWebViewClient(new WebViewClient() {
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					if (!MainActivity.isConnected(MainActivity.this)
							&& !url.toLowerCase().startsWith("file:///")) {
						wvPolicy.loadUrl("javascript:document.body.innerHTML='';");
						wvPolicy.loadUrl(localPolicyUrl);
						return;
					}
				}

				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);

					// Writes the app name into an element with id appName if the page has one; the
					// script result is not used.
					view.evaluateJavascript("var spAppName = document.getElementById('appName');if(spAppName){spAppName.innerHTML= '" + getString(R.string.app_name) + "';}", new ValueCallback<String>() {
						@Override
						public void onReceiveValue(String s) {
						}
					});
				}

				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					// Only failures of page-like URLs (containing .htm, .aspx or .asp, or equal to
					// the home URL in either scheme) switch to the local copy, so a failing
					// logo.png leaves the page as it is. The .htm test already covers .html.
					if(failingUrl.indexOf(".htm") != -1 || failingUrl.indexOf(".aspx") != -1 || failingUrl.indexOf(".asp") != -1 || failingUrl.indexOf(".html") != -1
							|| failingUrl.compareToIgnoreCase(homeUrl) == 0 || failingUrl.compareToIgnoreCase(homeUrl.replace(httpsPro,httpPro)) == 0) {

						try {
							view.stopLoading();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						view.loadUrl("javascript:document.body.innerHTML=\"" + "" + "\"");
						wvPolicy.loadUrl("javascript:document.body.innerHTML='';");
						wvPolicy.loadUrl(localPolicyUrl);
					}
				}

				@TargetApi(Build.VERSION_CODES.M)
				@Override
				public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
					onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
				}
			});

			// Remote policy page; the client above swaps in the local asset if it cannot load.
			wvPolicy.loadUrl("https://m.qinghe.example/m/policy-qm-oppo.htm");
			agreeButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Records consent, hides the overlay and starts the update check, usage report
					// and promotion check that were held back until now.
					MainActivity.saveKeyValueData("HasShownPolicy", "true", MainActivity.this);
					LayoutPolicy.setVisibility(View.INVISIBLE);

					UpdateManager updateManager = new UpdateManager(MainActivity.this);
					updateManager.checkUpdate();
					new reportAppUsingThread().start();
					new PromotionManager(MainActivity.this).checkPromotion();
				}
			});
			disagreeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Declining only sends the user to the home screen; the activity is not
					// finished, and the overlay is still visible if the user comes back.
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addCategory(Intent.CATEGORY_HOME);
					startActivity(intent);
				}
			});
		}
		webView = (WebView)findViewById(R.id.webView1);
		root =(RelativeLayout) findViewById(R.id.relativeLayout1);

		Button btHome = (Button)findViewById(R.id.btHome);
		Button btOrder = (Button)findViewById(R.id.btOrder);
		Button btCeming = (Button)findViewById(R.id.btCeming);
		Button btQiming = (Button)findViewById(R.id.btQiming);
		Button btExpert = (Button)findViewById(R.id.btExpert);
		Drawable drawable = this.getResources().getDrawable(R.drawable.mmt100);
		// 这一步必须要做,否则不会显示.
		int width = drawable.getIntrinsicWidth()/2;
		int high = drawable.getIntrinsicHeight()/2;
		drawable.setBounds(0, 0, width, high);
		btHome.setCompoundDrawables(null, drawable, null, null);

		Drawable drawable2 = this.getResources().getDrawable(R.drawable.mmtming100);
		int width2 = drawable2.getIntrinsicWidth()/2;
		int high2 = drawable2.getIntrinsicHeight()/2;
		drawable2.setBounds(0, 0, width2, high2);
		btQiming.setCompoundDrawables(null, drawable2, null, null);
		
		Drawable drawable3 = this.getResources().getDrawable(R.drawable.mmtorder100);
		int width3 = drawable3.getIntrinsicWidth()/2;
		int high3 = drawable3.getIntrinsicHeight()/2;
		drawable3.setBounds(0, 0, width3, high3);
		btOrder.setCompoundDrawables(null, drawable3, null, null);
		
		Drawable drawable4 = this.getResources().getDrawable(R.drawable.mmtceming100);
		int width4 = drawable4.getIntrinsicWidth()/2;
		int high4 = drawable4.getIntrinsicHeight()/2;
		drawable4.setBounds(0, 0, width4, high4);
		btCeming.setCompoundDrawables(null, drawable4, null, null);

		Drawable drawable5 = this.getResources().getDrawable(R.drawable.zj100);
		int width5 = drawable5.getIntrinsicWidth()/2;
		int high5 = drawable5.getIntrinsicHeight()/2;
		drawable5.setBounds(0, 0, width5, high5);
		btExpert.setCompoundDrawables(null, drawable5, null, null);

        WebSettings webSettings = webView.getSettings();   
        webSettings.setSupportZoom(true);  
        webSettings.setBuiltInZoomControls(true);  
        webSettings.setJavaScriptEnabled(true);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
		webSettings.setAppCacheEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		String userAgent = webSettings.getUserAgentString();
		// Appends a marker and the versionName to the default user agent, so with version 2.3 it
		// ends in "/2.3".
		userAgent = userAgent + " MQQBrowser Qinghe/" + getVersion();
		webSettings.setUserAgentString(userAgent);
        Log.i("UA", userAgent);
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar2);
		progressBar.setMax(100);
		progressBar.setProgress(0);
		
		// Exposes JavaScriptHelper to page scripts as window.control; the injected GoBack wrapper
		// and the Back-key script call control.goBackButtonClicked.
		webView.addJavascriptInterface(new JavaScriptHelper(handler, webView), "control");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
					String url) {
				// Only logs each request; returning the super result lets the WebView load it
				// normally.
				Log.i("shouldInterceptRequest URL",url);
				return super.shouldInterceptRequest(view, url);
			}

			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
			{
				// Every certificate error cancels the load; on Lollipop and later, mixed content
				// is also set to never allowed for later loads.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
					webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
				}

				handler.cancel();
            }
			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
													WebResourceRequest request) {
				// Records whether the navigation is in the main frame, then hands off to the
				// String overload; an empty URL is consumed without loading.
				isForMainFrame = request.isForMainFrame();
				String url = request.getUrl().toString();
				if(url == null || url == ""){
					return true;
				}
				return shouldOverrideUrlLoading(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 页面加载过程中再次进入此方法说明是重定向
				if (mIsPageLoading) {
					mIsRedirect = true;
					Log.i("WebViewManger","进行了重定向操作");
				}else {
					mIsRedirect = false;
				}
				// Any link navigation turns on the slide transition for the coming load.
				isFirst = false;

				String host = Uri.parse(url).getHost();
				// Matches the host, or the whole URL when there is no host; for example "tel:123"
				// has no host, fails both alternatives and goes to the system.
				Matcher matcher = OpenInnerDomains.matcher(TextUtils.isEmpty(host) ? url : host);
				Log.i("shouldOverrideUrlLoading URL",url);
				// Allowed hosts over http, https or file load in this WebView, and everything else
				// goes to the system below. Returning true in both branches means this code, not
				// the WebView, carries out the load.
				if(matcher.find() && (url.toLowerCase().startsWith("http://")
						|| url.toLowerCase().startsWith("https://")
						|| url.toLowerCase().startsWith("file://"))){
					// Coupon page: when a share or market reward has been stored, the flag travels
					// both as a cookie and as a request header.
					if(url.compareToIgnoreCase(youhuiquanUrl) == 0){
						Map<String, String> extraHeaders = new HashMap<String, String>();
						String weixinstatus = MainActivity.getKeyValueData(MainActivity.WX_SHARE_SUCCESS, MainActivity.this);
						if(weixinstatus != null && weixinstatus.compareToIgnoreCase("1") == 0){
							MainActivity.synCookies(webView.getContext(), url, MainActivity.WX_SHARE_SUCCESS + "=1");

							extraHeaders.put(MainActivity.WX_SHARE_SUCCESS, "1");
						}
						view.loadUrl(url, extraHeaders);

					}else {
						view.loadUrl(url);
					}

					// The tab highlight follows the new URL, and isTabDefaultPage is worked out
					// again for the Back key.
					SetMainButtonsStatus(url);

					return true;
				}else{
					try {
						// Hands the URL to whatever app handles it; if none does, the exception
						// becomes a toast.
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						MainActivity.this.startActivity(intent);
					} catch(Exception ex) {
						Toast.makeText(MainActivity.this, "抱歉，打开页面失败，请试试其他功能吧。", 4).show();
					}

					return true;
				}

			}

			@Override
			public void onPageStarted(WebView view,
					String url, Bitmap favicon) {
				// A new load resets the transition state and cancels the previous timeout before
				// arming a new one; purge drops cancelled tasks from the shared timer.
				animationShown = false;
				isInAnimation = false;
				if(animationTask != null){
					try {
						animationTask.cancel();
						closeAppTimer.purge();
					} catch (Exception e) {
					}
				}
						
				Log.i("animationShown",""+animationShown);
				// Remote URLs only, so curTryToLoadUrl survives a local fallback load.
				if(url != null && !url.startsWith("file:///")){
					curTryToLoadUrl = url;
				}
				// Offline and remote: the load is replaced by a bundled copy, and the progress bar
				// and timeout are skipped.
				if(!isConnected(MainActivity.this)
				 && !url.toLowerCase().startsWith("file:///")){
					showErrorPage(url);
					return;
				}
				progressBar.setVisibility(View.VISIBLE);
				SetMainButtonsStatus(url);
				
				
		        // If the transition has not finished 2000 ms after the page starts, the handler
		        // gets what=1 and reveals the WebView, provided progress is still below 100.
		        animationTask = new TimerTask() {
					@Override
					public void run() {//2秒内动画还没结束那就甭要了。
						Log.i("onProgressChanged manual invoke", "处理页面切换动画。倒计时开始");
						Message msg = new Message();
						msg.what = 1;
						animationHandler.sendMessage(msg);
					}
				};
			   closeAppTimer.schedule(animationTask, 2000);
				super.onPageStarted(view, url, favicon);
				// Set last, so shouldOverrideUrlLoading calls from now until onPageFinished count
				// as redirects.
				mIsPageLoading = true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.INVISIBLE);
				hideWelcomeView();
				SetTitleWithNetStatus();

				try {
					Log.i("CALL JS", "Start call");

					// Evaluates the page's global showNames and receives its JSON form. A
					// one-character value other than "0", such as "1", marks this as a non-tab
					// page, so Back navigates inside the page; "null" or "0" leaves
					// isTabDefaultPage unchanged.
					webView.evaluateJavascript("showNames", new ValueCallback<String>() {
						@Override
						public void onReceiveValue(String s) {
							Log.i("CALL JS VALUE IS ", s);

							if(s != null && s.length() == 1 && !s.equals("0")) {
								isTabDefaultPage = false;
							}
						}
					});
				}catch(Exception ex){
					Log.e("CALL JS", ex.getMessage());
				}

				try{
					if(isForMainFrame) {
						Log.i("GO Back inject", "Start call " + url);
						// Main-frame pages only, once per page through window.goBackChanged. Any
						// existing window.GoBack is wrapped so that it first calls
						// control.goBackButtonClicked(true) when showNames is absent and then runs
						// the original. Without a GoBack, a '.nav_back a' link gets its onclick
						// set to the wrapper.
						webView.evaluateJavascript("if(!window.goBackChanged) { var oldGoBack = window.GoBack;" +
								"if(!window.goBackChanged) { window.GoBack = function() {" +
								"if(window.control && window.control.goBackButtonClicked){" +
								"if(!window.showNames){window.control.goBackButtonClicked(true);} " +
								"} if(oldGoBack){oldGoBack();}};" +
								"var tempA = document.querySelector('.nav_back a'); if(!oldGoBack && tempA && tempA.href){tempA.setAttribute('onclick', 'window.GoBack()');} " +
								"window.goBackChanged = 1;}" +
								"}", new ValueCallback<String>() {
							@Override
							public void onReceiveValue(String s) {
							}
						});
					}
				}catch(Exception ex){
					Log.e("GO Back inject", ex.getMessage());
				}

				super.onPageFinished(view, url);
				//初始化。
				mIsPageLoading = false;
			}

			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Log.i("onReceivedError",failingUrl);
				// Same page-like filter as the policy view. Matching failures stop the load, blank
				// the page, hide the welcome image and call showErrorPage, while sub-resource
				// failures are ignored.
				if(failingUrl.indexOf(".htm") != -1 || failingUrl.indexOf(".aspx") != -1 || failingUrl.indexOf(".asp") != -1 || failingUrl.indexOf(".html") != -1
				 || failingUrl.compareToIgnoreCase(homeUrl) == 0 || failingUrl.compareToIgnoreCase(homeUrl.replace(httpsPro,httpPro)) == 0) {

					Log.i("ERRORCODE",""+errorCode);
					try {
						view.stopLoading();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					view.loadUrl("javascript:document.body.innerHTML=\"" + "" + "\"");
					hideWelcomeView();
					showErrorPage(failingUrl);
				}
			}
			
			 @TargetApi(Build.VERSION_CODES.M)
			 @Override
			 public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				 onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
			 }
		});

		webView.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only Back with WebView history is handled here; otherwise false lets the
				// activity handle the key. onKeyDown repeats the same logic at activity level.
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
					Log.i("isTabDefaultPage", "" + isTabDefaultPage + " " + showCloseAppToast);
					// On a tab page, the first Back shows a toast and opens a 2000 ms window, and
					// a second Back inside it goes to the home screen instead of walking history.
					if (isTabDefaultPage) {
						if (showCloseAppToast) {
							Intent intent = new Intent(Intent.ACTION_MAIN);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.addCategory(Intent.CATEGORY_HOME);
							startActivity(intent);
						} else {
							Log.i("isTabDefaultPage", "" + isTabDefaultPage + " " + showCloseAppToast);
							Toast.makeText(MainActivity.this, "再按一次退出APP", Toast.LENGTH_SHORT).show();
							showCloseAppToast = true;
							closeAppTimer.schedule(new TimerTask() {
								public void run() {
									showCloseAppToast = false;
								}
							}, 2000);
						}

						return true;

					} else {
						isGoBack = true;
						// Off a tab page, Back runs the page's GoBack if there is one (and tells
						// control false when showNames exists), or else history.go(-1); isGoBack
						// selects the back-direction slide.
						webView.evaluateJavascript("if(typeof(window.GoBack) == 'function') { window.GoBack();if(window.control&&typeof(window.showNames) != 'undefined'){window.control.goBackButtonClicked(false);}} else { history.go(-1); }", new ValueCallback<String>() {
							@Override
							public void onReceiveValue(String s) {
								Log.i("history.go(-1); ", s);
							}
						});

						return true;

					}
				}
				return false;

			}
		});

        // Forwards every touch to webView.onTouchEvent and returns its result, after logging the
        // action code.
        webView.setOnTouchListener(webviewListener);

		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				Log.i("newProgress",newProgress+" "+isFirst+" "+isInAnimation);
				String url = view.getUrl();
				if(url != null) {
					Log.i("onProgressChanged url", url);
				}
				// Fragment navigation (a "#" in the URL while not going back) and local file pages
				// skip the slide, so qimingUrl plus "#step2" shows at once.
				if(url != null && ((url.indexOf("#") != -1 && !isGoBack) || url.startsWith("file:///"))){
					cancelAnimationAndShowWebview();
					return;
				}

				// A 100 that comes right after a 100, or after 10 or less, counts as a fast or
				// cached load and is ignored. The last value is not updated, so 5 followed by 100
				// leaves it at 5.
				if ((lastWebViewProgressValue == 100 || lastWebViewProgressValue <= 10) && newProgress == 100) {
					Log.i("newProgress2",newProgress+" "+isFirst+" "+isInAnimation);
					return;
				}

				lastWebViewProgressValue = newProgress;
				// Tab loads (isFirst) and slides already running never start another transition.
				if(isFirst||isInAnimation){
					Log.i("newProgress3",newProgress+" "+isFirst+" "+isInAnimation);
					return;
				}

				// A redirect that reaches 100 just shows the WebView. Otherwise the first call
				// below 100 captures the snapshot and the call at 100 plays the slide.
				if (mIsRedirect && newProgress == 100){
					mIsRedirect=false;
					cancelAnimationAndShowWebview();
				}else {
					pageTransitionAnimation(view,newProgress == 100);
				}
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				// Shows the message in a native dialog and cancels the JsResult at once, so page
				// script goes on without waiting for the dialog.
				AlertDialog.Builder b2 = new AlertDialog.Builder(view.getContext())
						.setTitle("提示").setMessage(message).setPositiveButton("知道了", null);
				b2.show();
				result.cancel();
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
				// The positive button confirms, while the neutral button or a cancel cancels, so
				// the JsResult is completed whichever way the dialog closes.
				AlertDialog.Builder b =new AlertDialog.Builder(view.getContext()).setTitle("请确认")
						.setMessage(message)
						.setPositiveButton("确定",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						})
						.setNeutralButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								result.cancel();
							}
						});

				b.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				});

				// Returns true for every key, Back included, so keys never reach the dialog's
				// default handling.
				b.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						Log.v("onJsConfirm","keyCode=="+keyCode+"event="+event);
						return true;
					}
				});
				AlertDialog ad = b.create();
				ad.show();

				return true;

			}
		});

        webView.setOnLongClickListener(new OnLongClickListener(){

			@Override
			public boolean onLongClick(View v) {
				// Only long presses on images open the menu. Item 0 downloads, 1 opens the image
				// in this WebView and 2 sets it as wallpaper, in the order of
				// image_long_click_event; returning false leaves the long press unconsumed.
				final WebView.HitTestResult htr = webView.getHitTestResult();
				if(htr.getType() == WebView.HitTestResult.IMAGE_TYPE) {
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
					builder.setTitle("请选择您想要的操作").setItems(R.array.image_long_click_event, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(which == 0){
                                downloadImage(htr.getExtra());
							}else if(which == 1){
								webView.loadUrl(htr.getExtra());
							}else if(which == 2){
                                setWallpaper(htr.getExtra());
                            }
						}
					}).show();
				}
				return false;
			}
        });
        
        final EditText editText = (EditText) this.findViewById(R.id.editText1);
		final Button btnLoadUrl = (Button) this.findViewById(R.id.loadUrl);

		//分享到朋友圈。
		final ImageView imageViewWeixin = (ImageView)findViewById(R.id.imageViewWeixin);
		final ImageView imageViewWeixinFriend = (ImageView)findViewById(R.id.imageViewWeixinFriend);
		imageViewWeixin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				shareMMTToWeixin(0);
			}
		});

		imageViewWeixinFriend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				shareMMTToWeixin(1);
			}
		});
		
        btnLoadUrl.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String url = editText.getText().toString();
				if (url.length() >= "https://".length()) {
					String startText = url.substring(0, "https://".length());
					if (startText.compareToIgnoreCase("https://") != 0) {
						url = "https://" + url;
					}
				} else {
					url = "https://" + url;
				}
				webView.loadUrl(url);
				webView.requestFocus();
				InputMethodManager im = (InputMethodManager) v.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (im.isActive()) {
					im.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}
			}
		});
        
		btHome.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Tab buttons load without the slide: isFirst suppresses it, any leftover snapshot
				// is removed first, and the tapped button is highlighted before the load starts.
				isFirst = true;
				cancelAnimationAndShowWebview();
				Button bt = (Button) v;
				SetButtonColors(bt, true);
				webView.loadUrl(homeUrl);
			}
		});
		
		btQiming.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				isFirst = true;
				cancelAnimationAndShowWebview();
				Button bt = (Button) v;
				SetButtonColors(bt, true);
				webView.loadUrl(qimingUrl);
			}
		});
        
		btOrder.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				isFirst = true;
				cancelAnimationAndShowWebview();
				Button bt = (Button) v;
				SetButtonColors(bt, true);
				webView.loadUrl(orderUrl);
			}
		});

		btCeming.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {	
				isFirst = true;
				cancelAnimationAndShowWebview();
				Button bt = (Button) v;
				SetButtonColors(bt, true);
				webView.loadUrl(cemingUrl);
			}
		});
		
		btExpert.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {	
				isFirst = true;
				cancelAnimationAndShowWebview();
				Button bt = (Button) v;
				SetButtonColors(bt, true);
				webView.loadUrl(expertUrl);
			}
		});
		
		final ImageView titlebarIconView = (ImageView)findViewById(R.id.titlebarIcon);
		// Title bar logo from assets; tapping it loads the home URL.
		Bitmap bmp = getImageFromAssetsFile(webView.getContext(),"images/meimingtenglogo.png");
		titlebarIconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		titlebarIconView.setImageBitmap(bmp);
		
		if(titlebarIconView != null){
			titlebarIconView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					webView.loadUrl(homeUrl);
				}
			});
		}

		final ImageView titlebarOverflow = (ImageView)findViewById(R.id.titlebarOverflow);
		if(titlebarOverflow != null){
			titlebarOverflow.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
                    //在菜单中列举所有的子菜单并响应点击事件。
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    // Item order follows the ItemArray resource: 0 expert, 1 intro, 2 and 3 share
                    // with scene 0 and 1, 4 a forced update check, 5 a forced promotion check, 6
                    // the app page and 7 this app's market page.
                    String[] items = getResources().getStringArray(R.array.ItemArray);
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            System.out.println(which);
                            if (which == 0) {
                                webView.loadUrl(expertUrl);
                            } else if (which == 1) {
                                webView.loadUrl(introUrl);
                            } else if (which == 2) {
                                shareMMTToWeixin(0);
                            } else if (which == 3) {
                                shareMMTToWeixin(1);
                            } else if (which == 4) {
                                UpdateManager updateManager = new UpdateManager(MainActivity.this);
                                updateManager.checkUpdate(true);
                            } else if(which == 5){
								new PromotionManager(MainActivity.this).checkPromotion(true);
							} else if (which == 6) {
								webView.loadUrl(appUrl);
							}else if (which == 7) {
                                // Empty package arguments mean this app's own listing in any
                                // market; launchAppDetail then sets goToAppMarketStatus for the
                                // coupon reward.
                                launchAppDetail(context, "", "");
                            }
                            dialog.dismiss();
                        }
                    });
                    builder.show();
				}
			});
		}

		editText.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter in the address box acts as the load button.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
   
					btnLoadUrl.performClick();
					Log.e("log", "enter key is pressed");
					return true;
				}
				return false;
			}

		});
		editText.setImeOptions(EditorInfo.IME_ACTION_GO);
		String url = "";
		// A non-empty partner value in the manifest meta-data is appended as a query: partner
		// "abc" loads homeUrl plus "?p=abc". Without it, the plain home URL loads.
		final PackageManager pm = getPackageManager();
		boolean hasPartner = false;
		if (pm != null) {
			try {
				ApplicationInfo appInfo = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
				if (appInfo != null && appInfo.metaData != null) {
					String p = appInfo.metaData.getString("partner");
					if (p != null && !p.isEmpty()) {
						hasPartner = true;
						url = p;
						Log.d("appendPartner", p);
					}
				}
			} catch (Exception ex) {
				Log.d("get meta data", ex.getMessage());
			}
		}

		url = url.isEmpty() ? "" : ("?p=" + url);
		webView.loadUrl(hasPartner ? homeUrl + url : homeUrl);

		final IntentFilter intentFilter = new IntentFilter(); // 创建IntentFilter对象
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction(WX_SHARE_MESSAGE);
		intentFilter.addAction(PROMOTION_URL_MESSAGE);
		// The same receiver now also gets connectivity, share and promotion broadcasts; the
		// permission argument limits senders to apps holding it.
		this.registerReceiver(systemReceiver, intentFilter, "com.cyvovio.naming.permission.MESSAGE", null);// 注册Broadcast

		// Startup tasks for users who have already agreed to the policy; first-run users get them
		// from the agree button instead.
		if("true".equals(hasShownPolicy)){
			UpdateManager updateManager = new UpdateManager(this);
			updateManager.checkUpdate();

			new reportAppUsingThread().start();
			new PromotionManager(this).checkPromotion();
		}

		//添加快捷方式。
		Intent addshortCutIntent = getShortcutToDesktopIntent(this);
		if(addshortCutIntent != null) {
			MainActivity.deleteShortCut(this);
			MainActivity.this.sendBroadcast(addshortCutIntent);

			MainActivity.saveKeyValueData(MainActivity.SHORTCUT_ADDED_KEY, "1", this);
		}
    }

	// 记录回退按钮是否已经按过一次了，再按一次才用程序退出。
	protected boolean showCloseAppToast = false;
	boolean mIsErrorPage = false;
	View mErrorView = null;
	RelativeLayout webParentView = null;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Activity-level copy of the WebView Back handling; keys with no WebView history fall
    	// through to the default behaviour.
    	if ((keyCode == KeyEvent.KEYCODE_BACK) && webView!=null && webView.canGoBack()) {
			if(isTabDefaultPage){
				if(showCloseAppToast){
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addCategory(Intent.CATEGORY_HOME);
					startActivity(intent);
				}else{
					Toast.makeText(MainActivity.this, "再按一次退出APP", Toast.LENGTH_SHORT).show();
					showCloseAppToast = true;
					closeAppTimer.schedule(new TimerTask() {
						public void run() {
							showCloseAppToast = false;
						}
					}, 2000);
				}
				return true;

			}else{					        
				isGoBack = true;
				webView.evaluateJavascript("if(typeof(window.GoBack) == 'function') { window.GoBack();if(window.control&&typeof(window.showNames) != 'undefined'){window.control.goBackButtonClicked(false);}} else { history.go(-1); }", new ValueCallback<String>() {
					@Override
					public void onReceiveValue(String s) {
						Log.i("history.go(-1); ", s);
					}
				});

				return true;	
				
			}
    		   	            
        }
		return super.onKeyDown(keyCode, event);

    }
    
	@SuppressWarnings("deprecation")
	public boolean onCreateOptionsMenu(Menu menu) {

		// Item ids 1 to 11 are the cases handled in onOptionsItemSelected; the order argument
		// fixes the display order.
		menu.add(0, 1, 0, "首页").setIcon(R.drawable.mmt100);
		menu.add(0, 2, 1, "智能起名").setIcon(R.drawable.mmtming100);
		menu.add(0, 3, 2, "姓名测试").setIcon(R.drawable.mmtceming100);
		menu.add(0, 4, 3, "我的订单").setIcon(R.drawable.mmtorder100);
		menu.add(0, 5, 4, "关于青禾").setIcon(R.drawable.mmtabout);
		menu.add(0, 6, 5, "八字查询");
		menu.add(0, 7, 6, "专家起名");
        menu.add(0, 8, 7, "检查更新");
		menu.add(0, 9, 8, "最新活动");
		menu.add(0, 10, 9, "朋  友  圈");
		menu.add(0, 11, 10, "版  本  号");
        return true;
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Uses reflection to call the hidden setOptionalIconsVisible on the framework MenuBuilder,
		// so overflow items show their icons; other menu classes, or a failure, leave the menu
		// unchanged.
		if (featureId == Window.FEATURE_ACTION_BAR
				&& menu != null
				&& menu.getClass().getSimpleName().equals("MenuBuilder")) {
			try {
				Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
				m.setAccessible(true);
				m.invoke(menu, true);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return super.onMenuOpened(featureId, menu);
	}
	public boolean onOptionsItemSelected(MenuItem item) {

		// Returns false after every item, the same as for unknown ids.
		switch (item.getItemId()) {
			case 1:
				webView.loadUrl(homeUrl);
				break;
			case 2:
				webView.loadUrl(qimingUrl);
				break;
			case 3:
				webView.loadUrl(cemingUrl);
				break;
			case 4:
				webView.loadUrl(orderUrl);
				break;
			case 5:
				webView.loadUrl(introUrl);
				break;
			case 6:
				webView.loadUrl(baziUrl);
				break;
			case 7:
				webView.loadUrl(expertUrl);
				break;
			case 8:
				UpdateManager updateManager = new UpdateManager(this);
                updateManager.checkUpdate(true);
				break;
			case 9:
				new PromotionManager(MainActivity.this).checkPromotion(true);
				break;
			case 10:
				shareMMTToWeixin(1);
				break;
			case 11:			
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("版本号");
				builder.setMessage("本客户端版本号："+ this.getVersion() + "。" + "青禾版权所有。");
				builder.setPositiveButton("OK", null);
				builder.show();
				break;
		}
		return false;
	}

	//显示错误页面，一般是在onReceivedError里调用的。
	protected void showErrorPage(String failingUrl){
		// Blanks the page, then loads the asset matching the failing URL exactly (in https or http
		// form), or else the generic error asset. The http form of baziUrl loads localBaziUrl,
		// while baziUrl plus "?x=1" gets localErrorUrl.
		try {
			if (webView != null) {
				webView.loadUrl("javascript:document.body.innerHTML='';");
				if (failingUrl.compareToIgnoreCase(homeUrl) == 0
						|| failingUrl.compareToIgnoreCase(homeUrl.replace(httpsPro,httpPro)) == 0) {
					webView.loadUrl(localHomeUrl);
				} else if (failingUrl.compareToIgnoreCase(qimingUrl) == 0
						|| failingUrl.compareToIgnoreCase(qimingUrl.replace(httpsPro,httpPro)) == 0) {
					webView.loadUrl(localQimingUrl);
				} else if (failingUrl.compareToIgnoreCase(cemingUrl) == 0
						|| failingUrl.compareToIgnoreCase(cemingUrl.replace(httpsPro,httpPro)) == 0) {
					webView.loadUrl(localCemingUrl);
				} else if (failingUrl.compareToIgnoreCase(baziUrl) == 0
						|| failingUrl.compareToIgnoreCase(baziUrl.replace(httpsPro,httpPro)) == 0) {
					webView.loadUrl(localBaziUrl);
				}else if (failingUrl.compareToIgnoreCase(gongsiUrl) == 0
						|| failingUrl.compareToIgnoreCase(gongsiUrl.replace(httpsPro,httpPro)) == 0) {
					webView.loadUrl(localGongSi);
				}else if (failingUrl.compareToIgnoreCase(gongsicmUrl) == 0
						|| failingUrl.compareToIgnoreCase(gongsicmUrl.replace(httpsPro,httpPro)) == 0) {
					webView.loadUrl(localGongSiCM);
				}else if (failingUrl.compareToIgnoreCase(expertUrl) == 0
						|| failingUrl.compareToIgnoreCase(expertUrl.replace(httpsPro,httpPro)) == 0) {
					webView.loadUrl(localExpert);
				}else if (failingUrl.compareToIgnoreCase(zidianUrl) == 0
						|| failingUrl.compareToIgnoreCase(zidianUrl.replace(httpsPro,httpPro)) == 0) {
					webView.loadUrl(localZidian);
				}else if (failingUrl.compareToIgnoreCase(engUrl) == 0
						|| failingUrl.compareToIgnoreCase(engUrl.replace(httpsPro,httpPro)) == 0) {
					webView.loadUrl(localEng);
				} else if (failingUrl.compareToIgnoreCase(introUrl) == 0
						|| failingUrl.compareToIgnoreCase(introUrl.replace(httpsPro,httpPro)) == 0) {
					webView.loadUrl(aboutUrl);
				}else if (failingUrl.compareToIgnoreCase(xiaomingUrl) == 0
						|| failingUrl.compareToIgnoreCase(xiaomingUrl.replace(httpsPro,httpPro)) == 0) {
					webView.loadUrl(localXM);
				}else if (failingUrl.compareToIgnoreCase(appUrl) == 0
						|| failingUrl.compareToIgnoreCase(appUrl.replace(httpsPro,httpPro)) == 0) {
					webView.loadUrl(localApp);
				}else if (failingUrl.compareToIgnoreCase(wnlUrl) == 0
						|| failingUrl.compareToIgnoreCase(wnlUrl.replace(httpsPro,httpPro)) == 0) {
					webView.loadUrl(localWanNianLi);
				}else {
					webView.loadUrl(localErrorUrl);
				}

			}

			// Set after any replacement load; a failure is shown as text in the address box.
			mIsErrorPage = true;
		}catch(Exception ex){
			((EditText) findViewById(R.id.editText1)).setText(ex.getMessage());
		}
	}

	//初始化错误页面的View。
	protected void initErrorPage(){
		// Built once: inflates R.layout.error and inserts it at index 0 of the WebView's parent,
		// the first to be drawn. Retry reloads, and Home loads homeUrl.
		if (mErrorView == null) {
			if(webParentView == null) {
				webParentView = (RelativeLayout) webView.getParent();
			}
			mErrorView = View.inflate(this,R.layout.error, null);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			webParentView.addView(mErrorView, 0, params);
			Button btnRetry = (Button) mErrorView.findViewById(R.id.go2);
			Button btnGoToHome = (Button) mErrorView.findViewById(R.id.gohome);

			btnRetry.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (webView != null) {
						webView.reload();
						hideErrorPage();
					}
				}
			});

			btnGoToHome.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (webView != null) {
						webView.loadUrl(homeUrl);
						hideErrorPage();
					}
				}
			});

			mErrorView.setOnClickListener(null);

			final ImageView imageViewWeixinFriend = (ImageView)mErrorView.findViewById(R.id.imageViewWeixinFriend);
			Bitmap bmpWeixinLogo = getImageFromAssetsFile(webView.getContext(), "images/mmt200.png");
			imageViewWeixinFriend.setImageBitmap(bmpWeixinLogo);
		}
	}

	//隐藏错误页面，在用户点了重试或者主页之后会进入此。
	protected  void hideErrorPage(){
	}


	//显示欢迎页面屏幕。使用自定义的欢迎页面。
	private boolean welcomeShown = false;
	protected void showWelcomeView(){
		//显示等待的View
		if(welcomeShown){
			return;
		}

		final ImageView imageViewWelcome = (ImageView)findViewById(R.id.imageWelcome);
		Bitmap bmpWelcome = getImageFromAssetsFile(webView.getContext(),"images/welcome.png");
		imageViewWelcome.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageViewWelcome.setImageBitmap(bmpWelcome);
		imageViewWelcome.setVisibility(View.VISIBLE);
		welcomeShown = true;
    }

	//隐藏欢迎页面屏幕。
	protected void hideWelcomeView() {
		((ImageView) findViewById(R.id.imageWelcome)).setVisibility(View.INVISIBLE);
	}

    protected void SetMainButtonsStatus(String url){
		// Lowercases the URL and drops the query, then picks the tab whose URL matches; any tab
		// match sets isTabDefaultPage, so Back offers the exit prompt. qimingUrl plus "?id=3"
		// selects btQiming, while an unlisted page clears every highlight and the flag.
		url = url.toLowerCase();
		Button btHome = (Button)findViewById(R.id.btHome);
		Button btOrder = (Button)findViewById(R.id.btOrder);
		Button btCeming = (Button)findViewById(R.id.btCeming);
		Button btQiming = (Button)findViewById(R.id.btQiming);
		Button btExpert = (Button)findViewById(R.id.btExpert);
		int firstQuestionMark = url.indexOf("?");
		if(firstQuestionMark != -1){
			url = url.substring(0, firstQuestionMark);
		}
		// Home must match exactly (either scheme, the default page or the local copy); the other
		// tabs also match by prefix, so the login and register pages highlight the order tab.
		if (url.compareToIgnoreCase(homeUrl) == 0
            ||url.compareToIgnoreCase(localHomeUrl) == 0
			|| url.compareToIgnoreCase(homeUrlDefault) == 0
            ||url.compareToIgnoreCase(homeUrl.replace(httpsPro,httpPro)) == 0) {
    		isTabDefaultPage = true;
			SetButtonColors(btHome, true);

		} else if (url.startsWith(orderUrl) || url.startsWith(loginUrl) || url.startsWith(registerUrl) || url.startsWith(orderUrl.replace(httpsPro,httpPro))) {
    		isTabDefaultPage = true;
			SetButtonColors(btOrder, true);

		} else if (url.startsWith(cemingUrl) || url.compareToIgnoreCase(localCemingUrl) == 0 || url.startsWith(cemingUrl.replace(httpsPro,httpPro))) {
    		isTabDefaultPage = true;
			SetButtonColors(btCeming, true);
			
		} else if (url.startsWith(qimingUrl) || url.compareToIgnoreCase(localQimingUrl) == 0 || url.startsWith(qimingUrl.replace(httpsPro,httpPro))) {
    		isTabDefaultPage = true;
			SetButtonColors(btQiming, true);
			
		}else if (url.startsWith(expertUrl) || url.compareToIgnoreCase(localExpert) == 0 || url.startsWith(expertUrl.replace(httpsPro,httpPro))) {
    		isTabDefaultPage = true;
			SetButtonColors(btExpert, true);
			
		} else {
			isTabDefaultPage = false;
			SetButtonColors(null, true);
		}
		
		
		Log.i("SetMainButtonsStatus isTabDefaultPage",""+this.isTabDefaultPage);
		
    }
    
    protected void SetButtonColors(Button targetButton,Boolean hideError){
    	// Colour strings for Color.parseColor. The selected style goes to targetButton and all
    	// others get the unselected one, so null clears every tab.
    	String selectedRGBA = "#fd0136";
    	String unSelectedRGBA = "#000000";
    	String selectedRGBABack = "#bbffffff";
    	String unSelectedRGBABack = "#00ffffff";
    	
		Button btHome = (Button)findViewById(R.id.btHome);
		Button btOrder = (Button)findViewById(R.id.btOrder);
		Button btCeming = (Button)findViewById(R.id.btCeming);
		Button btQiming = (Button)findViewById(R.id.btQiming);
		Button btExpert = (Button)findViewById(R.id.btExpert);
		btHome.setTextColor(Color.parseColor(btHome==targetButton?selectedRGBA:unSelectedRGBA));
		btOrder.setTextColor(Color.parseColor(btOrder==targetButton?selectedRGBA:unSelectedRGBA));
		btCeming.setTextColor(Color.parseColor(btCeming==targetButton?selectedRGBA:unSelectedRGBA));
		btQiming.setTextColor(Color.parseColor(btQiming==targetButton?selectedRGBA:unSelectedRGBA));
		btExpert.setTextColor(Color.parseColor(btExpert==targetButton?selectedRGBA:unSelectedRGBA));
		
		btHome.setBackgroundColor(Color.parseColor(btHome==targetButton?selectedRGBABack:unSelectedRGBABack));
		btOrder.setBackgroundColor(Color.parseColor(btOrder==targetButton?selectedRGBABack:unSelectedRGBABack));
		btCeming.setBackgroundColor(Color.parseColor(btCeming==targetButton?selectedRGBABack:unSelectedRGBABack));
		btQiming.setBackgroundColor(Color.parseColor(btQiming==targetButton?selectedRGBABack:unSelectedRGBABack));
		btExpert.setBackgroundColor(Color.parseColor(btExpert==targetButton?selectedRGBABack:unSelectedRGBABack));
		
		if(hideError){hideErrorPage();}
    }
	
	public static int dip2px(Context context,float dpValue){  
	    // Rounds to the nearest pixel: at density 2.0, 10.3 dp gives 20.6 + 0.5 = 21.1, truncated
	    // to 21.
	    final float scale = context.getResources().getDisplayMetrics().density;  
	    return (int)(dpValue*scale+0.5f);  
	}  
	
	public static int px2dip(Context context,float pxValue){  
	    // Same rounding in the other direction: 25 px at density 2.0 is 12.5 + 0.5, truncated to
	    // 13.
	    final float scale = context.getResources().getDisplayMetrics().density;  
	    return (int)(pxValue/scale+0.5f);  
	}
	public static Bitmap getLocalBitmap(String url) {
	     // try-with-resources closes the stream; an unreadable file gives null.
	     try (FileInputStream fis = new FileInputStream(url)) {
	          return BitmapFactory.decodeStream(fis); 

	     } catch (IOException e) {
	          e.printStackTrace();
	          return null;
	     }
	}
	


	public static Bitmap getHttpBitmap(String url) {
        URL myFileUrl = null;

        try {
            Log.d("log", url);
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        Bitmap bitmap = null;
        
        // A connect timeout of 0 waits indefinitely, and the call blocks on the network, so it
        // must not run on the main thread; an IOException leaves the result null.
        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            conn.setConnectTimeout(0);
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;

    }
	
    public static Bitmap getImageFromAssetsFile(Context context,String fileName){   
        // Reads a bundled asset; a missing file prints the error and returns null.
        Bitmap image = null;  
        AssetManager am = context.getResources().getAssets();   
        try{   
            InputStream is = am.open(fileName);   
            image = BitmapFactory.decodeStream(is);   
            is.close();   
        }catch (IOException e){   
            e.printStackTrace();   
        }    
    return image;   
    } 
    
    public static boolean isConnected(Context context)
    { 
        // True when any network reported by getAllNetworkInfo is CONNECTED; no service or no list
        // counts as offline.
        ConnectivityManager connectivity = (ConnectivityManager) context 
                .getSystemService(Context.CONNECTIVITY_SERVICE); 
        if (connectivity == null) 
        { 
            return false; 
        } 
        else 
        { 
            NetworkInfo[] info = connectivity.getAllNetworkInfo(); 
            if (info == null) 
            { 
                return false; 
            } 
            for (int i = 0; i < info.length; i++)
            { 
                if (info[i].getState() == NetworkInfo.State.CONNECTED) 
                {
                    return true; 
                } 
            } 
        } 
        return false; 
    }
    
    private void shareToFriend(Bitmap bmp){
		Intent wechatIntent = new Intent();
		// Explicit component intents need the com.tencent.mm app to be installed; if it is absent,
		// startActivity throws.
		ComponentName comp = new ComponentName("com.tencent.mm",
				"com.tencent.mm.ui.tools.ShareImgUI");
		wechatIntent.setComponent(comp);
		wechatIntent.setAction(Intent.ACTION_SEND);
		wechatIntent.setType("text/plain");
		wechatIntent.putExtra(Intent.EXTRA_SUBJECT, "青禾智能起名网");
		wechatIntent.putExtra(Intent.EXTRA_TEXT, "青禾智能起名网是最专业的起名工具！网址：https://m.qinghe.example/");
		startActivity(wechatIntent);
    }
    
    private void shareToTimeLine(File file){
		Intent intent = new Intent();
		ComponentName comp = new ComponentName("com.tencent.mm",
				"com.tencent.mm.ui.tools.ShareToTimeLineUI");
		intent.setComponent(comp);
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		intent.putExtra(Intent.EXTRA_SUBJECT, "青禾智能起名网");
		intent.putExtra(Intent.EXTRA_TEXT, "青禾智能起名网是最专业的起名工具！网址：https://m.qinghe.example/");
		startActivity(intent);
    }
    
	public String getUniqueID(){
		try {
	        // Base of 15 characters: "35" followed by one digit per Build field, each being its
	        // length mod 10, so a 7-character BOARD adds "7". The concatenation runs left to right
	        // as strings because "35" comes first.
	        String DeviceId =
	        "35" + //we make this look like a valid IMEI
	        Build.BOARD.length()%10+ Build.BRAND.length()%10 +
	        Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10 +
	        Build.DISPLAY.length()%10 + Build.HOST.length()%10 +
	        Build.ID.length()%10 + Build.MANUFACTURER.length()%10 +
	        Build.MODEL.length()%10 + Build.PRODUCT.length()%10 +
	        Build.TAGS.length()%10 + Build.TYPE.length()%10 +
	        Build.USER.length()%10 ; //13 digits

			String AndroidId = Settings.Secure.getString(MainActivity.this.getContentResolver(),
			                Settings.Secure.ANDROID_ID);
			WifiManager wm = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			String mac = wm.getConnectionInfo().getMacAddress();
			String bt = BluetoothAdapter.getDefaultAdapter().getAddress();

	        // The base, Android ID, Wi-Fi MAC and Bluetooth address are joined and MD5-hashed.
	        // Each byte becomes two hex digits (0x0a is padded to "0a"), giving 32 characters
	        // before uppercasing.
	        String m_szLongID = DeviceId + AndroidId+ mac+bt;
	        MessageDigest m = null;
			try {
				m = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
	        m.update(m_szLongID.getBytes(), 0, m_szLongID.length());
	        byte p_md5Data[] = m.digest();
	        String m_szUniqueID = new String();
	        for (int i=0;i<p_md5Data.length;i++) {
	        	int b =  (0x000000FF & p_md5Data[i]);
	        	if (b<=0xF) {
	        		m_szUniqueID+="0";
	        	}
	        	m_szUniqueID+=Integer.toHexString(b);
	        } 
	        
	        return m_szUniqueID.toUpperCase(Locale.CHINESE);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, for example no Bluetooth adapter, yields a random fallback, which
			// reportAppUsingThread then stores as the lasting id.
			return "NO-UNIQUE-ID" + new Random().nextInt(10000000);
		}
    }

    @Override
	protected void onPause() {
		System.out.println("FirstAcvity --->onPause");

		// First pause after launchAppDetail: 1 becomes 2.
		if(goToAppMarketStatus == 1){
			goToAppMarketStatus = 2;
		}

		super.onPause();
	}

	@Override
	protected void onRestart() {
		System.out.println("FirstAcvity --->onRestart");

		// Coming back through restart resets the reward state, and onStart does the same.
		goToAppMarketStatus = 0;
		super.onRestart();
	}

	@Override
	protected void onResume() {	
		System.out.println("FirstAcvity --->onResume");
		
		SetTitleWithNetStatus();

		// A pause that ends in resume rather than stop returns the state to 0, so there is no
		// reward.
		if(goToAppMarketStatus == 2){
			goToAppMarketStatus = 0;
		}

		super.onResume();
	}

	@Override
	protected void onStart() {
		System.out.println("FirstAcvity --->onStart");
		
		goToAppMarketStatus = 0;
		super.onStart();
	}

	@Override
	protected void onStop() {
		System.out.println("FirstAcvity --->onStop");

		//添加好评后的优惠券
		if(goToAppMarketStatus == 2){
			// Paused and then stopped after the market launch: stores the reward flag and sets the
			// coupon cookie. State 3 stops it from repeating until onStart resets it.
			goToAppMarketStatus = 3;

			saveKeyValueData(MainActivity.WX_SHARE_SUCCESS, "1", this);
			MainActivity.synCookies(this, youhuiquanUrl, MainActivity.WX_SHARE_SUCCESS + "=1");
		}

		super.onStop();
	}

	protected void SetTitleWithNetStatus(){
		TextView tv = (TextView) findViewById(R.id.titlebarTxt);
		// Returns early when the custom title view is absent.
		if(tv == null) return;
		boolean isConnected = MainActivity.isConnected(MainActivity.this);
		String appNameShort = getResources().getString(R.string.app_name_short);
		if(isConnected){
			((TextView) findViewById(R.id.titlebarTxt)).setText(appNameShort);
		}else{
			((TextView) findViewById(R.id.titlebarTxt)).setText(appNameShort+"(未连接)");
		}
	}
	
	protected static boolean saveKeyValueData(String key, String value, Context context) {
		try {
			// All key/value state lives in the private "Data" preferences; commit writes
			// synchronously and returns whether it succeeded, and the method returns false on an
			// exception too.
			SharedPreferences settings = context.getSharedPreferences("Data", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();

			editor.putString(key, value);

			return editor.commit();
		}catch (Exception e){
			e.printStackTrace();
		}

		return false;
	}

	protected static String getKeyValueData(String key, Context context) {
		try {
			SharedPreferences settings = context.getSharedPreferences("Data", MODE_PRIVATE);
			// Missing keys read as ""; null comes back only when an exception was caught.
			return settings.getString(key, "");
		}catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}


	protected void shareMMTToWeixin(int scene){
		WeixinShareManager wx = WeixinShareManager.getInstance(this);
		// A missing app only brings up a warning dialog; the share call below is still made.
		if(!wx.wxInstalled()){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("未安装微信").setMessage("您的设备没有安装微信，可能没法分享到微信哦！请安装微信后再试吧。").setPositiveButton("知道了", null).show();
		}

		// Scene 1 uses the long title and scene 0 the short one; both share one description, link
		// and icon.
		String wxTitle = scene == 1 ? "青禾智能起名网：最专业、最智能的起名和姓名测试打分网站 www.qinghe.example" : "青禾智能起名网";
		WeixinShareManager.ShareContentWebpage webShare = wx.new ShareContentWebpage(wxTitle,"青禾起名网（qinghe.example）是一个全新理念的智能起名系统，是最专业的在线起名网站。它根据用户的起名意愿，可以迅速完成宝宝起名，宝宝起名大全，起名字大全，姓名测试，姓名测试打分，起名字测试打分，查八字喜用神，公司起名，公司测名，专家起名，起名字 男孩，起名字 女孩，免费起网名/小名，免费起英文名等功能和服务。通过高品质的服务，给名字赋予深厚的文化内涵和时代意义。", "https://m.qinghe.example/", R.drawable.mmt100);
		wx.shareByWeixin(webShare, scene);
	}

	public String getVersion() {
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
			String version = packInfo.versionName;
			return version;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Falls back to "1.0" if the package info cannot be read.
		return "1.0";
	}

	/*
	 * 将InputStream转换成String
	 */
	public String convertStreamToString(InputStream is) {

		// Reads line by line and appends "\n" after each line, so non-empty output always ends
		// with a newline; the stream is closed even on read errors.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();

    }

	private boolean isRunningForeground(Context context) {
		try{
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// The app counts as foreground when the top task's package equals its own; any
			// failure, including an empty task list, reports false.
			String currentPackageName = am.getRunningTasks(1).get(0).topActivity.getPackageName();
			if(currentPackageName != null && currentPackageName.equals(this.getPackageName())){
				return true;
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		return false;
	}

	//系统动态广播的接收器。
	private class MMTBroadcastReceiver extends BroadcastReceiver {

		@Override
        public void onReceive(Context context, Intent intent) {
			Log.e("MainActivity","接收系统动态注册广播消息");
            // Connectivity change: tells the page through its CheckNet function (1 online, 0
            // offline) and updates the title suffix.
            if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				boolean isConnected = MainActivity.isConnected(context);
				int OnlineFlag = isConnected?1:0;
				if (webView != null) {
					webView.loadUrl("javascript:if(CheckNet){CheckNet(" + OnlineFlag + ");}");
				}

				String appNameShort = context.getResources().getString(R.string.app_name_short);
				if (findViewById(R.id.titlebarTxt) != null) {
					if (isConnected) {
						((TextView) findViewById(R.id.titlebarTxt)).setText(appNameShort);
					} else {
						((TextView) findViewById(R.id.titlebarTxt)).setText(appNameShort + "(未连接)");
					}
				}
				isFirstLoad = false;
            }
			else if(intent.getAction().equals(PROMOTION_URL_MESSAGE)){
				Log.e("MainActivity", PROMOTION_URL_MESSAGE);
				Bundle bundle = intent.getExtras();
				if (null != bundle) {
					String promotionUrl = bundle.getString("promotion_url");
					Log.e("MainActivity promtion url", "" + promotionUrl);
					// Promotion URLs load only if isInnerWebUrl accepts them.
					if (isInnerWebUrl(promotionUrl)) {
						webView.loadUrl(promotionUrl);
					}
				}
			}
			else if(intent.getAction().equals(WX_SHARE_MESSAGE)){
				Log.e("MainActivity", WX_SHARE_MESSAGE);
				Bundle bundle = intent.getExtras();
				if (null != bundle) {
					Log.e("MainActivity wxcode", bundle.getInt("wxcode") + "");
					// Share result codes from the SDK. Success stores the reward flag and coupon
					// cookie, cancel and deny only show a toast, and other codes are ignored.
					switch (bundle.getInt("wxcode")){
						case BaseResp.ErrCode.ERR_OK:
							saveKeyValueData(WX_SHARE_SUCCESS, "1", MainActivity.this);
							MainActivity.synCookies(MainActivity.this, youhuiquanUrl, WX_SHARE_SUCCESS + "=1");
							//分享成功
							break;
						case BaseResp.ErrCode.ERR_USER_CANCEL:
							Toast.makeText(MainActivity.this, R.string.weixin_share_cancel,Toast.LENGTH_LONG).show();
							//分享取消
							break;
						case BaseResp.ErrCode.ERR_AUTH_DENIED:
							Toast.makeText(MainActivity.this, R.string.weixin_share_reject,Toast.LENGTH_LONG).show();
							//分享被拒绝
							break;
					}
				}
			}
            else if(intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)){
				// Any DownloadManager completion broadcast, such as the one for downloadImage,
				// shows the saved-image toast.
				Toast.makeText(MainActivity.this, R.string.save_image_done, Toast.LENGTH_LONG).show();
			}

        }
    }

	private boolean isInnerWebUrl(String url) {
		// Stricter than the check in shouldOverrideUrlLoading: it needs an http or https scheme
		// and a host matching OpenInnerDomains. A file URL has no host and is rejected, while an
		// https URL on a subdomain of a listed domain is accepted.
		if (url == null || OpenInnerDomains == null) {
			return false;
		}
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String host = uri.getHost();
		if (scheme == null || host == null) {
			return false;
		}
		if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
			return false;
		}
		return OpenInnerDomains.matcher(host).find();
	}

	View.OnTouchListener webviewListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
				Log.i("WEBVIEWT TOUCH",""+event.getAction());

            return webView.onTouchEvent(event);
        }
    };

	    @Override
		protected void onDestroy() {
	    	// The timer and any pending task are cancelled, and the receiver is unregistered
	    	// together with both its filters.
	    	if(closeAppTimer != null){
	    		closeAppTimer.cancel();
	    	}
	    	if(animationTask != null){
	    		animationTask.cancel();
	    	}
	    	this.unregisterReceiver(systemReceiver);//注销广播
			super.onDestroy();
		}


		/**
		 * Created on the main thread during construction, so messages posted from the timer thread
		 * are handled on the UI thread. what=2 always reveals the WebView and removes the
		 * snapshot, while what=1 (the timeout) does so only while progress is below 100.
		 */
		private Handler animationHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	            case 1:
	            case 2:
	            	if(msg.what == 2 || (msg.what == 1 && webView.getProgress() < 100)){
	            		Log.i("animationHandler",""+webView.getProgress());
	            		webView.setVisibility(View.VISIBLE);
	            		if(imageView != null){
		            		imageView.setVisibility(View.GONE);
		            		root.removeView(imageView);
		            		imageView = null;
		            		webViewBitmap = null;
		            		isGoBack = false;
		            		animationShown = true;
	            		}
	            	}
	                break;
	            }
	            super.handleMessage(msg);
	        }
	    };
	    
	    public void cancelAnimationAndShowWebview(){
	    	// Posts a message instead of acting directly, so callers on any thread get the UI work
	    	// done on the main thread after the messages already queued.
	    	Message msg = new Message();
        	msg.what = 2;
        	animationHandler.sendMessage(msg);
	    }
	    
	    public void pageTransitionAnimation(WebView webView,boolean after){
	    	// Runs at most once per page load and never for tab loads; onPageStarted clears
	    	// animationShown for the next page.
	    	if(isFirst||isInAnimation||animationShown){
				return;
			}

	    	Log.i("pageTransitionAnimation",after+" "+imageView+" "+animationShown);
	    	webView.setVisibility(View.GONE);

			// With after true, the loaded page slides in and the snapshot slides out; with after
			// false, the snapshot is captured.
			if(after){
						
				String url = webView.getUrl();
				if(url != null) {
					int firstQuestionMark = url.indexOf("?");
					if (firstQuestionMark != -1) {
						url = url.substring(0, firstQuestionMark);
					}

					// Landing on the home page always uses the back-direction animations.
					if (url.compareToIgnoreCase(homeUrl) == 0 || url.compareToIgnoreCase(homeUrlDefault) == 0
							|| url.compareToIgnoreCase(homeUrl.replace(httpsPro, httpPro)) == 0) {
						isGoBack = true;
					}
				}

				// Without a snapshot, animationOut never starts and its end listener never fires,
				// so isInAnimation stays true until the next onPageStarted resets it.
				animationShown = true;
				isInAnimation = true;
				webView.setVisibility(View.VISIBLE);
				if (imageView != null) {
					imageView.setVisibility(View.GONE);
				}

				final Animation animationIn = AnimationUtils.loadAnimation(this, isGoBack ? R.anim.translate_in_back : R.anim.translate_in_go);
				final Animation animationOut = AnimationUtils.loadAnimation(this, isGoBack ? R.anim.translate_out_back : R.anim.translate_out_go);

				// fillAfter keeps each view at its end position after its animation.
				animationIn.setFillAfter(true);
				animationIn.setDetachWallpaper(true);
				animationOut.setFillAfter(true);
				animationOut.setDetachWallpaper(true);

				if (imageView != null) {
					imageView.startAnimation(animationOut);
				}
				webView.startAnimation(animationIn);

				animationOut.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Removes the overlay and clears the transition state once the outgoing
						// snapshot finishes.
						if(imageView != null) {
							Log.i("onAnimationEnd", "onAnimationEnd");
							root.removeView(imageView);
							webViewBitmap = null;
							imageView = null;
							isGoBack = false;

							isInAnimation = false;
							animationShown = false;
						}
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});

			}else{
				// Copies the drawing cache into a new bitmap, shown by an ImageView on top in root
				// while the WebView stays hidden, so the old page stays visible during loading.
				// Only one snapshot is taken per transition.
				if(imageView == null){
					imageView = new ImageView(this);
					Log.i("webViewBitmap2","webViewBitmap2");
					webView.setDrawingCacheEnabled(true);
					Bitmap bitmap = webView.getDrawingCache();
					if(bitmap != null){
						webViewBitmap = Bitmap.createBitmap(bitmap);
						imageView.setImageBitmap(webViewBitmap);
					}
					Log.i("addView(imageView)","addView(imageView)");
					webViewBitmap = null;
					root.addView(imageView);
				}
			}
		}

	private class reportAppUsingThread extends Thread {
		/**
		 * Runs on its own thread because it does blocking network I/O.
		 */
		public void run() {
			InputStream is = null;
			try {
				String report_using_url= MainActivity.this.getResources().getString(R.string.report_app_using_url);
				String URL_android = null;

				// The unique id is worked out once and stored under UNIQUEID_KEY.
				String UNIQUE_ID= MainActivity.getKeyValueData(MainActivity.UNIQUEID_KEY, MainActivity.this);
				if(UNIQUE_ID == null || UNIQUE_ID.isEmpty()) {
					UNIQUE_ID= MainActivity.this.getUniqueID();
					Log.d("UID", UNIQUE_ID);

					MainActivity.saveKeyValueData(MainActivity.UNIQUEID_KEY, UNIQUE_ID, MainActivity.this);
				}

				// The query carries uid, the version with an optional "-channel" suffix, the
				// platform and an optional shareweixin flag; version 2.3 with channel xm gives
				// "&version=2.3-xm".
				URL_android=report_using_url+"?uid="+UNIQUE_ID+"&version="+MainActivity.this.getVersion();

				//从meta-data中读取渠道号并附加到版本号后。
                final PackageManager pm = getPackageManager();
                if (pm != null) {
                    ApplicationInfo appInfo = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                    if (appInfo != null && appInfo.metaData != null) {
                        String p = appInfo.metaData.getString("channel");
                        if(p != null && !p.isEmpty()) {
							URL_android += "-" + p;
							Log.d("Report Using chan", p);
						}
                    }
                }
				URL_android += "&platform=android";

				final String wxShareSuccess = MainActivity.getKeyValueData(MainActivity.WX_SHARE_SUCCESS, MainActivity.this);
				if (wxShareSuccess != null && wxShareSuccess.compareToIgnoreCase("1") == 0) {
					URL_android += "&shareweixin=1";
				}

				URL url = new URL(URL_android);

				// 获得HttpURLConnection对象
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				is = conn.getInputStream();
				// The response body is read only to be logged; any failure is printed, and the
				// stream is closed in finally.
				String content = MainActivity.this.convertStreamToString(is);
				Log.d("Report Using", content);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(is != null) {
					try {
						is.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return;
		}
	}

	public static void clearWebViewCookies(){
		// Pre-Lollipop WebViews need a CookieSyncManager instance before CookieManager is used,
		// and creating it here relies on the static context set by onCreate.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.createInstance(context);
		}
		CookieManager.getInstance().removeAllCookies(null);
		CookieManager.getInstance().flush();

		Toast.makeText(context, "缓存清除成功。", Toast.LENGTH_LONG).show();
	}

	protected void downloadImage(String url) {
		try{
            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            request.setVisibleInDownloadsUi(true);
            request.setDescription(url);

            // 设置下载文件名
            String fileName = "";
            // The file name is the last path segment without its query, with .aspx turned into
            // .png: "img/pic.aspx?id=9" gives pic.png, and a URL ending in "/" falls back to the
            // default name.
            if(url.indexOf("/") != -1){
                fileName=url.substring(url.lastIndexOf("/")+1);
            }
            if(fileName == null || "".equals(fileName)){
                fileName = "青禾.png";
            }

			if(fileName.indexOf("?") != -1){
				fileName = fileName.substring(0, fileName.indexOf("?"));
			}
			fileName = fileName.replace(".aspx",".png");
            // Saved under the public DCIM directory; completion is announced by the receiver's
            // download-complete branch.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DCIM, fileName);

            downloadManager.enqueue(request);
		}catch(Exception ex){
			ex.printStackTrace();
			// Any failure, such as missing storage permission, shows a toast instead.
			Toast.makeText(this, "保存图片失败，请先允许APP的写入权限。也可以通过截屏保存图片。同时按住【开关键】和【音量减小键】即可截屏。", Toast.LENGTH_LONG).show();
		}
	}

	protected void setWallpaper(final String url) {
		// Downloads and applies the image on a background thread. setWallpaper(Bitmap) here is the
		// Context method, not this overload, and errors, including the RuntimeException from
		// loadImageFromUrl, are printed.
		new Thread() {
			public void run() {
				try{
					Bitmap bitmap = loadImageFromUrl(url);
					setWallpaper(bitmap);
				}catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}.start();
	}

    public static Bitmap loadImageFromUrl(String url) {  
		URL imageUrl;  
		InputStream is = null;  
		try {
			imageUrl = new URL(url);  
			is = (InputStream) imageUrl.getContent();
			BitmapFactory.Options options=new BitmapFactory.Options();    
		    // inSampleSize 2 halves width and height, so a 2000x1000 image decodes to 1000x500; IO
		    // errors come back as a RuntimeException.
		    options.inSampleSize = 2;  
		    return BitmapFactory.decodeStream(is,null,options); 
		} catch (IOException e) {  
			throw new RuntimeException(e);  
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
    }

	public static ArrayList<String> queryInstalledMarketPkgs(Context context) {
		ArrayList<String> pkgs = new ArrayList<String>();

		if (context == null) {
			return pkgs;
		}

		// Activities in the APP_MARKET category mark installed app stores. Empty package names are
		// skipped, and a null context or no match gives an empty list.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory("android.intent.category.APP_MARKET");

		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
		if (infos == null || infos.size() == 0) {
			return pkgs;
		}

		for (int i = 0, size = infos.size(); i < size; i++) {
			String pkg = "";
			try {
				pkg = infos.get(i).activityInfo.packageName;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (!TextUtils.isEmpty(pkg)) {
				pkgs.add(pkg);
			}
		}
		return pkgs;

	}

	public static ArrayList<String> filterInstalledPkgs(Context context, ArrayList<String> pkgs2Filter) {
		final ArrayList<String> filterPkgs = new ArrayList<String>();
		if (context == null || pkgs2Filter == null || pkgs2Filter.size() == 0) {
			return filterPkgs;
		}

		List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(0);
		int installedPackageSize = installedPackages.size();
		int filterPkgSize = pkgs2Filter.size();
		// Keeps the order of pkgs2Filter and adds each installed name once per entry, so
		// duplicates in the input stay duplicated; the cost is entries times installed packages.
		for (int i = 0; i < filterPkgSize; i++) {
			for (int j = 0; j < installedPackageSize; j++) {
				String pkg = "";
				String pkg2Filter = pkgs2Filter.get(i);
				try {
					pkg = installedPackages.get(j).applicationInfo.packageName;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				if (!TextUtils.isEmpty(pkg) && pkg.equals(pkg2Filter)) {
					filterPkgs.add(pkg);
					break;
				}
			}
		}
		return filterPkgs;

	}

	public static void launchAppDetail(Context context, String appPkg, String marketPkg) {
		try {
			// A null context falls back to the static one from onCreate; without either, nothing
			// happens.
			if (context == null) {
				context = MainActivity.context;
				if (context == null) {
					return;
				}
			}
			Toast.makeText(context, "任意选择一个应用市场给我们APP点个赞，可以免费领取优惠券！", Toast.LENGTH_SHORT).show();

			Uri uri = Uri.parse("market://details?id=" + (TextUtils.isEmpty(appPkg) ? context.getPackageName() : appPkg));
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			if (!TextUtils.isEmpty(marketPkg)) {
				intent.setPackage(marketPkg);
			}

			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);

			// Set only after the market has started; this begins the pause/stop reward sequence in
			// the lifecycle methods.
			goToAppMarketStatus = 1;
		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(context, "启动应用市场失败，请确认是否安装了该市场。", Toast.LENGTH_SHORT).show();
		}
	}

	public static void synCookies(Context context, String url, String cookieStr) {
		try {
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				CookieSyncManager.createInstance(MainActivity.context);
			}

			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			Uri uri = Uri.parse(url);
			// Makes sure of a trailing ";", then adds the domain from the URL host and a
			// far-future expiry: "WX_SHARE_SUCCESS=1" becomes
			// "WX_SHARE_SUCCESS=1;domain=<host>;expires=...;".
			cookieStr = ((cookieStr.endsWith(";")) ? cookieStr : (cookieStr+";"))+ "domain=" + uri.getHost() + ";expires=Thu, 30 Dec 2100 16:00:00 GMT;";
			cookieManager.setCookie(url, cookieStr);

			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				CookieSyncManager.getInstance().sync();
			}
			// flush stores the cookie now; older platforms also need the sync call above.
			CookieManager.getInstance().flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Intent getShortcutToDesktopIntent(Context context) {
		try{
			//已经添加过快捷方式则不再创建
			String hasShownShortcut = MainActivity.getKeyValueData(MainActivity.SHORTCUT_ADDED_KEY, context);
			// Flag "1" means the shortcut was already created, so no intent is built.
			if(hasShownShortcut != null && hasShownShortcut.equalsIgnoreCase("1")){
				return null;
			}
			//创建快捷方式的Intent
			Intent shortcutIntent = new Intent();
			//指定当前的Activity为快捷方式启动的对象: 如LoadActivity
			shortcutIntent.setClass(context, LoadActivity.class);
			//指定Action
			shortcutIntent.setAction(Intent.ACTION_MAIN);
			shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			// Launcher broadcast carrying the name, the icon and the LoadActivity launch intent;
			// duplicate=false asks the launcher not to add a second copy.
			Intent addIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			addIntent.putExtra("duplicate", false);
			//快捷方式名称
			addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
			addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, R.drawable.mmt500));
			addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			return addIntent;
		}catch (Exception e){
			e.printStackTrace();
		}

		return null;

	}

	public static void deleteShortCut(Context context){
		try{
			// Uses the same name and launch intent as the install broadcast, so the launcher can
			// match the shortcut it removes.
			Intent addIntent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
			addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
			Intent shortcutIntent = new Intent();
			shortcutIntent.setClass(context, LoadActivity.class);
			shortcutIntent.setAction(Intent.ACTION_MAIN);
			shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			context.sendBroadcast(addIntent);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
