/*
 * Shows the ScratchJr editor page from the app's assets in a WebView and forwards touches on the
 * return button to the inherited onReturnTouch. The steps must run in order: first set the layout,
 * then bind the button with ButterKnife, then set up the WebView and load the page.
 */
package com.torvemex.padapp.scratchjr;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTouch;

import com.torvemex.padapp.R;
import com.torvemex.padapp.base.BaseFusActivity;

/**
 * The ScratchJr screen: the editor page from the app's assets, with a return button that leaves
 * as DetailActivity's does.
 */
public class ScratchJrActivity extends BaseFusActivity {

    @BindView(R.id.button_return) ImageButton _buttonReturn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scratchjr);
        // Binding has to follow setContentView, because ButterKnife looks up _buttonReturn in the
        // inflated layout.
        ButterKnife.bind(this);

        WebView webView = findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        // The bundled editor page needs JavaScript and DOM storage turned on.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        webView.loadUrl("file:///android_asset/scratchjr/index.html");
    }

    @OnTouch(R.id.button_return)
    void onButtonReturnTouch(View view, MotionEvent event) {
        // The bound button and the whole event go to the base handler, so it sees both the down
        // and the up. ScratchJrActivityTest shows that a release opens a confirm dialog, and that
        // its OK starts HomeActivity.
        onReturnTouch(_buttonReturn, event);
    }
}
