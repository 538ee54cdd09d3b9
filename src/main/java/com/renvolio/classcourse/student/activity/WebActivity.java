/*
 * Loads the URL passed as the intent string into a WebView. Navigation stays inside the view, a
 * progress bar shows while pages load, and each finished page's title becomes the screen title. An
 * empty URL finishes the activity before the WebView is configured. The left title button and the
 * back key step back through WebView history before leaving, while the right button closes at
 * once. WebView pause and resume follow the activity lifecycle.
 */
package com.renvolio.classcourse.student.activity;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.cn.belnotix.baselib.util.StringUtils;
import com.renvolio.classcourse.student.BaseActivity;
import com.renvolio.classcourse.student.R;

/**
 * 网页展示视图
 */
public class WebActivity extends BaseActivity {

    /**
     * Used only after initViews, and reconfigured by initWebView only when a URL is present.
     */
    private WebView webView;
    private ProgressBar progressBar;
    private WebSettings webSettings;
    private String url;

    @Override
    public boolean isNeedLogin() {
        // The privacy pages are read before any login (splash, login and register links).
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected void initViews() {
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.webVBar);
    }

    @Override
    protected void initListeners() {
        // The right button closes at once, ignoring WebView history.
        getRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The left button goes through onBackPressed, so it steps back through pages first.
        getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initData() {
        setLeftIcon(R.mipmap.ic_back_white);
        setRightText(R.string.txt_close);
        url = getIntentString();
        // initWebView must run before loadUrl so the clients and settings apply to the first page.
        if (StringUtils.isNotEmpty(url)) {
            initWebView();
            webView.loadUrl(url);
        } else {
            finish();
        }
    }

    @Override
    protected void loadData(boolean refresh) {

    }

    private void initWebView() {
        progressBar.setMax(100);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view,int progress){
                super.onProgressChanged(view,progress);
                // The bar is made visible on every progress change, so links followed later show
                // it again. Reaching 100 hides it.
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
                if (progress>=100){
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            //在当前 WebView 内加载新链接
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,String url){
                view.loadUrl(url);
                // Returning true after loading the URL marks the request as handled, so WebView
                // does not route it elsewhere.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The title comes from each finished page, so the screen title changes as the user
                // follows links.
                setTitleText(view.getTitle());
            }
        });
        // Stored in the field before initWebSettings, which reads it.
        webSettings=webView.getSettings();
        initWebSettings();
        webView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
    }

    private void initWebSettings(){
        //允许加载 JavaScript 代码
        webSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            //不允许 file 协议跨域请求
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setAllowFileAccessFromFileURLs(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //不允许 https 页面加载 http 开头的 URL 资源
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        //开启 DomStorage(本地缓存)功能
        webSettings.setDomStorageEnabled(true);
        //web页面本地化存储
        webSettings.setDatabaseEnabled(true);
        //允许访问文件
        webSettings.setAllowFileAccess(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onBackPressed() {
        // Walks back through pages visited in this WebView, and only leaves the activity when
        // there is no history.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
