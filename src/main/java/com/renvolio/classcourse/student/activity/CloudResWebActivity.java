/*
 * Shows a cloud resource in a WebView. A caller goes through start, which puts the course id and
 * resource id into the intent. initData reads both back and closes the page if either is empty;
 * otherwise loadData asks the server for the resource's page address. Only when that address comes
 * back non-empty is the WebView configured and pointed at it: an empty result closes the page, and
 * a request error shows the error view. Page progress drives the progress bar and the loading
 * state, and back navigation walks the WebView's history before leaving the screen.
 */
package com.renvolio.classcourse.student.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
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
 * 云资源页面
 */
public class CloudResWebActivity extends BaseActivity {

    private WebView webView;

    private ProgressBar progressBar;

    private WebSettings webSettings;

    private String courseId;

    private String resUniqueId;

    private String url;

    /**
     * Stores the two ids under the keys "courseId" and "resUniqueId", which initData reads with
     * the same strings. Renaming a key on one side only would make initData see null and finish at
     * once.
     */
    public static void start(Activity activity, String courseId, String resUniqueId) {
        Bundle bundle = new Bundle();
        bundle.putString("courseId", courseId);
        bundle.putString("resUniqueId", resUniqueId);

        Intent intent = new Intent(activity, CloudResWebActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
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
        // The right button closes the screen outright.
        getRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The left button goes through onBackPressed, so it first steps back through the WebView's
        // page history.
        getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloudResWebActivity.this.onBackPressed();
            }
        });
    }

    @Override
    protected void initData() {
        setLeftIcon(R.mipmap.ic_back_white);
        setRightText(R.string.txt_close);

        courseId = getIntent().getStringExtra("courseId");
        resUniqueId = getIntent().getStringExtra("resUniqueId");

        AppUtils.log("courseId:" + courseId);
        AppUtils.log("resUniqueId:" + resUniqueId);

        // Both ids are needed by the address request, so a null or empty value for either ends the
        // screen without any network call.
        if (!StringUtils.isNotEmpty(courseId) || !StringUtils.isNotEmpty(resUniqueId)) {
            finish();
        } else {
            loadData(false);
        }
    }

    @Override
    protected void loadData(boolean isRefreshLoad) {
        // This loading state is cleared by the chrome client once page progress reaches 100, not
        // by the success callback, so it stays up until the page itself has loaded.
        showLoading();
        request(getCommonRequest().getCloudResUrl(courseId, resUniqueId), new ResponseListener() {

            @Override
            public void onResponseSuccess(String result) {
                // Keeps the server's result string as the page address. The WebView is configured
                // only here, after a usable address arrives.
                url = result;
                if (StringUtils.isNotEmpty(url)) {
                    initWebView();
                    webView.loadUrl(url);
                } else {
                    finish();
                }
            }

            @Override
            public void onResponseError(int statusCode, String error) {
                showError(true);
            }
        });
    }

    /**
     * Sets up the clients and settings. It runs before loadUrl, so the first load already reports
     * progress and updates the title.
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
                // Progress runs from 0 to 100 (setMax above). The bar is shown on every update and
                // hidden, together with the loading state, once the value reaches 100.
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
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The screen's title follows the title of each page that finishes loading.
                setTitleText(view.getTitle());
            }
        });

        webSettings = webView.getSettings();
        configWebSettings();

        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Turns on JavaScript, DOM storage and database storage so pages can run. It turns off file
     * access, cross access from file URLs, and mixed HTTP content on HTTPS pages. The file-URL and
     * mixed-content setters are guarded by the API level that introduced them.
     */
    private void configWebSettings() {
        webSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setAllowFileAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAllowFileAccess(false);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pausing the WebView with the activity stops its page work while the screen is hidden.
        // The null check skips this when no view was assigned.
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
        // Goes back one page while the WebView has history, and leaves the activity only from the
        // first page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
