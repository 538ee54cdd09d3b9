/*
 * Tab that asks the server for a page address and shows that page in an embedded WebView. lazyLoad
 * triggers loadData only while the tab is visible. The response body itself is the URL;
 * setupWebView then installs the clients and settings, and the page is loaded. Load progress
 * drives a progress bar and hides the loading overlay at 100, links open in the same WebView, the
 * toolbar title follows the page title, and back first walks the WebView history. The left scan
 * icon opens the scanner after camera permission.
 */
package com.renvolio.classcourse.student.fragment;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.cn.belnotix.baselib.permission.PermissionCallback;
import com.renvolio.classcourse.student.BaseFragment;
import com.renvolio.classcourse.student.R;
import com.renvolio.classcourse.student.activity.ScanActivity;
import com.renvolio.classcourse.student.common.RequestCameraPermissionHelper;
import com.renvolio.classcourse.student.common.request.ResponseListener;

public class WebFragment extends BaseFragment {

    private WebView webView;
    private ProgressBar progressBar;

    /**
     * The raw response of getResUrl, used as the address to load.
     */
    private String url;

    private WebSettings webSettings;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected void initView() {
        webView = findView(R.id.webView);
        progressBar = findView(R.id.webVBar);
    }

    @Override
    protected void initListener() {
        getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermission(new RequestCameraPermissionHelper(getActivity(),
                        new PermissionCallback() {

                            @Override
                            public void onGranted(String[] permissions) {
                                ScanActivity.start(getActivity(), "all", "look");
                            }

                            @Override
                            public void onDenied(String deniedPermission) {

                            }
                        }));
            }
        });
    }

    @Override
    protected void initData() {
        setLeftIcon(R.mipmap.ic_scan);
    }

    @Override
    public void lazyLoad() {
        if (isFragmentVisible()) {
            setRefreshEnabled(false);
            loadData(false);
        }
    }

    @Override
    protected void loadData(boolean refresh) {
        // The overlay is shown whatever refresh says. It is hidden when page progress
        // reaches 100.
        showLoading();
        request(getCommonRequest().getResUrl(), new ResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
                // The whole response string is taken as the address, with no parsing.
                url = response;
                // Runs on every successful load, so the clients and settings are installed again
                // before each loadUrl.
                setupWebView();
                webView.loadUrl(url);
            }

            @Override
            public void onResponseError(int code, String message) {
                showError(true);
            }
        });

    }

    private void setupWebView() {
        // WebChromeClient reports progress from 0 to 100, which matches this maximum.
        progressBar.setMax(100);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
                // The bar stays visible below 100. At 100, both the bar and the overlay go away,
                // which ends the overlay shown by loadData or by a followed link.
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
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Copies the loaded page's title into the toolbar.
                setTitle(view.getTitle());
            }
        });
        webSettings = webView.getSettings();
        configSettings();
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * WebView 设置.
     */
    private void configSettings() {
        webSettings.setJavaScriptEnabled(true);
        // The two file-URL setters exist only from API 16 and setMixedContentMode only from API
        // 21, hence the version checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setAllowFileAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSettings.setDomStorageEnabled(true); // 打开本地缓存提供JS调用
        webSettings.setDatabaseEnabled(true);
        webSettings.setAllowFileAccess(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // webView is assigned only in initView, so the null check covers lifecycle calls that come
        // before it; otherwise the fragment's pause is forwarded to the WebView.
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Consumes the back press while the WebView has history; on the first page it returns
        // false so the host handles it.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
