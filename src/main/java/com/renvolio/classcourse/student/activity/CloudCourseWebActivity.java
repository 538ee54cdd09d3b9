/*
 * Shows a cloud course page: the course id from the launching intent is sent to the server, which
 * replies with a web address that is loaded into a WebView with a progress bar. A missing id or an
 * empty reply closes the screen, and the WebView is only configured once a URL has arrived. The
 * back icon finishes directly, while the close text calls onBackPressed, which steps back through
 * page history first. Each page's HTML title becomes the screen title, and the loading overlay is
 * hidden once progress reaches 100.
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
 * 云课程网页
 */
public class CloudCourseWebActivity extends BaseActivity {

    private WebView webView;
    private ProgressBar progressBar;
    private WebSettings webSettings;
    private String url;
    /**
     * Read once from the intent in initData; loadData sends it with every request.
     */
    private String courseId;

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
        // The left icon finishes immediately, whatever the WebView history holds.
        getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed, so pages in the WebView history are left one by one
                // before the screen closes.
                onBackPressed();
            }
        });
    }

    @Override
    protected void initData() {
        setLeftIcon(R.mipmap.ic_back_white);
        setRightText(R.string.txt_close);
        courseId = getIntentString();
        // Without a course id there is nothing to request, so the screen closes before any network
        // call.
        if (!StringUtils.isNotEmpty(courseId)) {
            finish();
        } else {
            // loadData ignores the pulldown flag.
            loadData(false);
        }
    }

    @Override
    protected void loadData(boolean pulldown) {
        showLoading();
        request(getCommonRequest().getCloudCourseUrl(courseId), new ResponseListener() {
            @Override
            public void onResponseSuccess(String data) {
                url = data;
                // An empty address from the server means no page to show, so the screen closes.
                if (!StringUtils.isNotEmpty(url)) {
                    finish();
                } else {
                    // The WebView is configured here rather than in initViews, so nothing is set
                    // up unless a URL arrived.
                    initWebView();
                    webView.loadUrl(url);
                }
            }

            @Override
            public void onResponseError(int code, String message) {
                // The error state is shown and the WebView stays unloaded.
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
                // Example: a report of 65 sets the bar to 65 of 100; at 100 the bar is hidden and
                // the loading overlay removed.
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
                // Links load in this WebView instead of leaving the app; true marks the URL as
                // handled here, and the loading overlay stays up until progress reaches 100.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After each page finishes, its HTML title replaces the screen title.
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
            // From API 16, file-URL scripts may not reach other files or web origins.
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setAllowFileAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21, HTTPS pages may not load HTTP content.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // DOM storage and databases are enabled for the page's scripts.
        webSettings.setDomStorageEnabled(true); // 启用或禁用DOM缓存,默认是禁用的
        webSettings.setDatabaseEnabled(true); // 启用或禁用数据库
        webSettings.setAllowFileAccess(true); // 允许访问文件
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the WebView with the activity; the matching onResume restarts it.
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
        // Back walks the WebView history first, and the activity closes only when no earlier page
        // remains.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
