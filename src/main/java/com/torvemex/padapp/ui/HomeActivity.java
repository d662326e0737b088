/*
 * Hosts the home web page, whose address comes from the "homeUrl" extra, below a spacer sized to
 * the status bar height. A page status of home, detail or Scratch Jr is kept in _pageStatus and
 * changed through the public updatePageStatus. When a new intent arrives whose "from" extra is
 * "SplashActivity", that status decides whether DetailActivity or ScratchJrActivity is started
 * again. A new intent with no extras resets the status to home. Every link navigation, whatever
 * its scheme, is loaded into this same WebView.
 */
package com.torvemex.padapp.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torvemex.padapp.R;
import com.torvemex.padapp.base.BaseStbActivity;
import com.torvemex.padapp.bridge.JavaJsBridge;
import com.torvemex.padapp.config.Constants;
import com.torvemex.padapp.scratchjr.ScratchJrActivity;
import com.torvemex.padapp.utility.SystemUtility;

public class HomeActivity extends BaseStbActivity {

    /**
     * The spacer reserves the status bar area above the web content.
     */
    @BindView(R.id.frame_layout_statusbar) LinearLayout _frameLayoutStatusbar;
    @BindView(R.id.webview) WebView _webView;

    /**
     * This field starts at PAGE_HOME and is read only by onNewIntent when deciding which screen to
     * restart.
     */
    public PAGE_STATUS _pageStatus = PAGE_STATUS.PAGE_HOME;

    public String _homeUrl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        // onCreate requires the launching intent to carry extras; a null bundle would throw here,
        // and a missing key gives a null address.
        _homeUrl = (String)intent.getExtras().get("homeUrl");
        Log.e("-->", _homeUrl);

        ViewGroup.LayoutParams layoutParams = _frameLayoutStatusbar.getLayoutParams();
        // The spacer's height is set in code to the measured status bar height, because that
        // height varies by device.
        layoutParams.height = SystemUtility.getStatusBarHeight(this);
        _frameLayoutStatusbar.setLayoutParams(layoutParams);

        _webView.setBackgroundColor(Color.alpha(0));
        configureWebView();
        _webView.loadUrl(_homeUrl);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i("-->", "HomeActivity onNewIntent");
        Bundle extras = intent.getExtras();
        if(extras == null) {
            updatePageStatus(PAGE_STATUS.PAGE_HOME);
        } else {
            String from = (String)extras.get("from");
            // equalsIgnoreCase also accepts "splashactivity"; any other sender, or a missing
            // "from", leaves the current screen and the status untouched.
            if(from != null && from.equalsIgnoreCase("SplashActivity")) {
                Log.i("-->", "from SplashActivity");
                if(PAGE_STATUS.PAGE_DETAIL == _pageStatus) {
                    // This intent has no extras, so a freshly created DetailActivity finishes at
                    // once, and one that receives it through onNewIntent finds a null bundle and
                    // keeps its page.
                    Intent detailIntent = new Intent();
                    detailIntent.setClass(this, DetailActivity.class);
                    startActivity(detailIntent);
                    Log.i("-->", " to detail");
                } else if(PAGE_STATUS.PAGE_JR == _pageStatus) {
                    Intent jrIntent = new Intent();
                    jrIntent.setClass(this, ScratchJrActivity.class);
                    startActivity(jrIntent);
                    Log.i("-->", " to jr");
                }
            }
        }
    }

    private void configureWebView() {
        WebSettings settings = _webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setLoadWithOverviewMode(false);//自适应屏幕
        settings.setUseWideViewPort(false);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // The agent string matches the one DetailActivity builds, so the server sees both screens
        // identically.
        settings.setUserAgentString("kcode_student_apad"+SystemUtility.getOsVersion()+"("+SystemUtility.getAppVersionName(this)+")");
        Log.i("-->", "kcode_student_apad"+SystemUtility.getOsVersion()+"("+SystemUtility.getAppVersionName(this)+")");

        if (Constants.DEBUG) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        {
            CookieManager.setAcceptFileSchemeCookies(true);
            CookieManager cookieManager = CookieManager.getInstance();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.setAcceptThirdPartyCookies(_webView, true);
            } else {
                cookieManager.setAcceptCookie(true);
            }
            CookieSyncManager.createInstance(this);
            JavaJsBridge jsBridge = new JavaJsBridge(this);
            _webView.addJavascriptInterface(jsBridge, "javaJsBridge");
        }

        _webView.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e("-->", description);
            }

            // for API < 24
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @SuppressWarnings("deprecation") // 意味着"Lint, please stop yelling at us"
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the address into the same view and returning true keeps every navigation
                // inside this WebView; this String overload is the one older systems call.
                Log.d("-->", "BEFORE VERSION_CODES.N " + url);
                view.loadUrl(url);
                return true;
            }

            // for API >= 24
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    WebResourceRequest request) {
                // From API 24 the system calls this overload, which takes the address from the
                // request and does the same in-place load.
                String url = request.getUrl().toString();
                Log.d("-->", "VERSION_CODES.N " + url);
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                CookieSyncManager.getInstance().sync();
                String[] urls = url.split("/");
                String[] names = urls[urls.length - 1].split("\\?");
                String pageSpace = names[0];
            }
        });
        _webView.requestFocus(View.FOCUS_DOWN);

        //文件访问权限
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        // These flags let file: pages read other local files and reach any origin.
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setAllowContentAccess(true);

        Log.i("-->", "Configurating webChromeClient");
        _webView.setWebChromeClient(new WebChromeClient() {
            //for watch js output in logcat
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.e("-->","JavaScript log, "+consoleMessage.sourceId()+":"+consoleMessage.lineNumber()+", "+consoleMessage.message());
                // Returning true suppresses the WebView's own console output, leaving only this
                // log line.
                return true;
            }
        });
    }

    /**
     * This only records the status; nothing is started until the next intent from SplashActivity
     * arrives.
     */
    public void updatePageStatus(PAGE_STATUS ps) {
        _pageStatus = ps;
    }

    public enum PAGE_STATUS {
        PAGE_HOME,
        PAGE_DETAIL,
        PAGE_JR
    }

}
