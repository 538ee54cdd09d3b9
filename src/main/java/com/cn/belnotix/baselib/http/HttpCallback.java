package com.cn.belnotix.baselib.http;

/**
 * Result of a request run by CNBaseActivity.request or CNBaseFragment.request. Both methods are
 * called on the main thread.
 */
public interface HttpCallback {
    /**
     * @param body the raw response body
     */
    void onSuccess(String body);

    /**
     * @param code the HTTP status, or -1 when no HTTP response arrived
     * @param msg  the HTTP status message, or a "network error" text
     */
    void onNetError(int code, String msg);
}
