package com.h2m.together.view.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.h2m.together.MApp;
import com.h2m.together.R;
import com.h2m.together.manager.RecycleUtils;

/**
 * Shows the page of a link block, passed under WEBVIEW_URL. Back, from the button or the key,
 * goes back in the page history first and closes the screen once there is none.
 */
public class WebviewActivity extends BaseActivity {
    public static final String TAG = "WebviewActivity";

    public static final String WEBVIEW_URL = "Webview_URL";

    WebView webView;
    Button btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        initView();
        setBtnClickListener();

        webView.loadUrl(getIntent().getStringExtra(WEBVIEW_URL));
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    private void initView() {
        btnBack = findViewById(R.id.btnBack);
        webView = findViewById(R.id.webView);

        MApp.getMAppContext().setNormalFontToView(btnBack);

        // Links inside the page open in this view instead of leaving the app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
    }

    private void setBtnClickListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webviewBack();
            }
        });
    }

    public void webviewBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            webviewBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
