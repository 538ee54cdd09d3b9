/*
 * Fetches a web address from the server and shows it in a WebView with a progress bar, titling the
 * screen from each loaded page. loadData requests the URL, and only on a non-empty reply does
 * initWebView set up the clients and settings before loading it; an empty reply closes the screen.
 * The back icon finishes directly, while the right-hand close text goes through onBackPressed,
 * which walks back through page history first. The loading overlay is shown on each request or
 * in-page navigation and hidden when progress reaches 100.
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
import com.renvolio.classcourse.student.util.AppUtils;
import com.renvolio.classcourse.student.common.request.ResponseListener;

/**
 * 班级体系网页
 */
public class ClassSystemWebActivity extends BaseActivity {

    private WebView webView;
    private ProgressBar progressBar;
    private WebSettings webSettings;
    private String url;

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
        // The left icon closes the screen at once, skipping web history.
        getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackPressed, so it steps back in the WebView when it can before
                // closing.
                onBackPressed();
            }
        });
    }

    @Override
    protected void initData() {
        setLeftIcon(R.mipmap.ic_back_white);
        setRightText(R.string.txt_close);
        // The first load starts here; loadData ignores pulldown.
        loadData(false);
    }

    @Override
    protected void loadData(boolean pulldown) {
        showLoading();
        request(getCommonRequest().getResUrl(), new ResponseListener() {
            @Override
            public void onResponseSuccess(String data) {
                url = data;
                // A null or empty address leaves nothing to display, so the screen closes.
                if (!StringUtils.isNotEmpty(url)) {
                    finish();
                } else {
                    // Clients and settings are applied only once a URL has arrived, just before
                    // the first load.
                    initWebView();
                    webView.loadUrl(url);
                }
            }

            @Override
            public void onResponseError(int code, String message) {
                // The error state is shown and no page is loaded.
                showError(true);
            }
        });
    }

    /**
     * 初始化WebView
     */
    private void initWebView() {
        progressBar.setMax(100);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                AppUtils.log("newProgress:" + newProgress);
                super.onProgressChanged(view, newProgress);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
                // Example: at 40 the bar shows 40 of 100; at 100 the bar is removed and the
                // loading overlay hidden.
                if (newProgress >= 100) {
                    hideLoading();
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                showLoading();
                AppUtils.log("url:" + url);
                // Every link opens in this same WebView; returning true tells the WebView the app
                // has handled the URL, and the overlay shown above stays until progress hits 100.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The screen title follows the page's HTML title after each page finishes.
                setTitleText(view.getTitle());
            }
        });

        webSettings = webView.getSettings();
        initWebSettings();
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * 初始化WebSettings
     */
    private void initWebSettings() {
        webSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // From API 16, scripts in file URLs may not read other file or web origins.
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setAllowFileAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21, HTTPS pages here may not load HTTP resources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // DOM storage and databases are turned on for the loaded page's scripts.
        webSettings.setDomStorageEnabled(true); // 启用或禁用DOM缓存,默认是禁用的
        webSettings.setDatabaseEnabled(true); // 启用或禁用数据库
        webSettings.setAllowFileAccess(true); // 允许访问文件
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps the WebView's pause state in step with the activity; onResume undoes it.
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
        // Back first walks the WebView's history; only when there is no earlier page does the
        // activity handle it and close.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
