/*
 * Shows one web page full screen under a title bar with a return button and a refresh button,
 * taking the page address and title from the launching intent's extras. onCreate binds the views,
 * reads the extras, sets up the WebView through configureWebView and then loads the address.
 * onNewIntent reloads or retitles only when a later intent carries a different address or title.
 * Links to http or https addresses are handed to another activity instead of loading here, while
 * other schemes load in place.
 */
package com.torvemex.padapp.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTouch;

import com.torvemex.padapp.R;
import com.torvemex.padapp.base.BaseFusActivity;
import com.torvemex.padapp.bridge.JavaJsBridge;
import com.torvemex.padapp.config.Constants;
import com.torvemex.padapp.utility.SystemUtility;

public class DetailActivity extends BaseFusActivity{

    @BindView(R.id.button_refresh) ImageButton _buttonRefresh;
    @BindView(R.id.button_return) ImageButton _buttonReturn;
    @BindView(R.id.textView_title) TextView _textViewTitle;
    @BindView(R.id.webview) WebView _webView;

    private String _url;
    private String _title;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the framework throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_detail);
        // Binding must follow setContentView because DetailActivity_ViewBinding searches the
        // window's decor view; until this line every bound field is null.
        ButterKnife.bind(this);

        _buttonRefresh.setVisibility(View.VISIBLE);
        _textViewTitle.setVisibility(View.VISIBLE);

        Intent intent = getIntent();
        // Home brings back a Detail that is no longer open with an intent that has no page.
        if (intent.getExtras() == null) {
            finish();
            return;
        }
        // Extras are cast to String, so a non-String value throws ClassCastException, and a
        // missing key leaves the field null.
        _url = (String)intent.getExtras().get("url");
        _title = (String)intent.getExtras().get("title");
        Log.e("-->", _title + "  " + _url);
        _textViewTitle.setText(_title);

        // Color.alpha(0) evaluates to 0, a fully transparent color, so the layout behind the
        // WebView shows until the page paints.
        _webView.setBackgroundColor(Color.alpha(0));
        configureWebView();
        _webView.loadUrl(_url);

        Log.i("-->", "DetailActivity onCreate");

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i("-->", "DetailActivity onNewIntent " + _title + "  " + _url);
        Bundle bundle = intent.getExtras();
        if(bundle != null) {
            if(!_url.equalsIgnoreCase((String)bundle.get("url"))) {
                _url = (String)bundle.get("url");
                _webView.loadUrl(_url);
            }
            if(!_title.equalsIgnoreCase((String)bundle.get("title"))) {
                _title = (String)bundle.get("title");
                _textViewTitle.setText(_title);
            }
        }
    }

    @OnTouch(R.id.button_return)
    void onButtonReturnTouch(View view, MotionEvent event) {
        // onReturnTouch is not defined in this class, so it comes from BaseFusActivity.
        onReturnTouch(_buttonReturn, event);
    }

    /**
     * The binding consumes every touch on this button, so its pressed look comes only from here:
     * DOWN shows the pressed image, UP restores the normal image and reloads, and MOVE or CANCEL
     * leave the image as it is.
     */
    @OnTouch({R.id.button_refresh})
    void onTouch(View view, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            // The drawable is looked up by name at run time in the mipmap resources of this
            // package; getIdentifier returns 0 when no such name exists.
            _buttonRefresh.setImageResource(getResources().getIdentifier("button_refresh_pressed", "mipmap", getBaseContext().getPackageName()));
        } else if(MotionEvent.ACTION_UP == event.getAction()) {
            _buttonRefresh.setImageResource(getResources().getIdentifier("button_refresh_normal", "mipmap", getBaseContext().getPackageName()));
            _webView.reload();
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
        // This replaces the default agent entirely: a fixed prefix, then the OS version, then the
        // app version name in parentheses.
        settings.setUserAgentString("kcode_student_apad"+SystemUtility.getOsVersion()+"("+SystemUtility.getAppVersionName(this)+")");

        if (Constants.DEBUG) {
            // This is a static, process-wide switch that lets desktop DevTools inspect every
            // WebView in the app.
            WebView.setWebContentsDebuggingEnabled(true);
        }

        {
            CookieManager.setAcceptFileSchemeCookies(true);
            CookieManager cookieManager = CookieManager.getInstance();
            // setAcceptThirdPartyCookies exists only from API 21; older systems take the
            // setAcceptCookie branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.setAcceptThirdPartyCookies(_webView, true);
            } else {
                cookieManager.setAcceptCookie(true);
            }
            // The sync manager must exist before onPageFinished calls
            // CookieSyncManager.getInstance(), which throws IllegalStateException otherwise.
            CookieSyncManager.createInstance(this);
            JavaJsBridge jsBridge = new JavaJsBridge(this);
            // Page scripts reach the bridge as window.javaJsBridge; it is registered before
            // onCreate calls loadUrl, so the first page already sees it.
            _webView.addJavascriptInterface(jsBridge, "javaJsBridge");
        }

        _webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e("-->", description);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    // Returning true cancels loading inside the WebView, so the address opens in
                    // whatever activity handles ACTION_VIEW; a null URL or any other scheme
                    // returns false and loads here.
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // sync flushes the in-memory cookies to persistent storage after each page.
                CookieSyncManager.getInstance().sync();

                String[] urls = url.split("/");
                String[] names = urls[urls.length - 1].split("\\?");
                String pageSpace = names[0];
            }
        });
        _webView.requestFocus(View.FOCUS_DOWN);

        //文件访问权限
        settings.setAllowFileAccess(true);
        // These flags let pages loaded from file: URLs read other local files and send requests to
        // any origin.
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setAllowContentAccess(true);

        Log.i("-->", "Configurating webChromeClient");
        _webView.setWebChromeClient(new WebChromeClient() {
            //for watch js output in logcat
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.e("-->", "JavaScript log, " + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + ", " + consoleMessage.message());
                // Returning true marks the message as handled, so the WebView's own console
                // logging is skipped and only this line is written.
                return true;
            }
        });
    }

}
