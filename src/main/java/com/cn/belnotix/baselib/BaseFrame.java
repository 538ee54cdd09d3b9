/*
 * Builds the frame that CNBaseActivity and CNBaseFragment both show, and runs their network
 * requests. The constructor inflates the frame once, finds every view it will later toggle, and
 * fills the content container with the page's layout. The owner keeps the instance and sends all
 * title, loading, content and error changes through it. The static request needs no frame: the
 * owner supplies the error text and keeps the returned Disposable so it can drop the request.
 */
package com.cn.belnotix.baselib;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.belnotix.baselib.http.HttpCallback;
import com.cn.belnotix.baselib.util.BaseUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import retrofit2.HttpException;

/**
 * The frame shared by CNBaseActivity and CNBaseFragment: the title bar (gone until something is
 * put on it), the page's layout in cnContent, and the loading and error views laid over it.
 */
class BaseFrame {
    /**
     * This is the view the owner installs: the activity passes it to setContentView, and the
     * fragment returns it from onCreateView.
     */
    final View rootView;
    final View titleBar;
    final ImageView imgLeft;
    final TextView txtTitle;
    final ImageView imgRight;
    final TextView txtTitleRight;
    private final View contentView;
    private final View loadingView;
    private final View errorView;

    BaseFrame(LayoutInflater inflater, ViewGroup parent, int layoutId) {
        // attachToRoot is false, so parent only supplies layout params and the owner attaches
        // rootView itself.
        rootView = inflater.inflate(R.layout.cn_activity_base, parent, false);
        titleBar = rootView.findViewById(R.id.cnTitleBar);
        // The four title views are looked up inside cnTitleBar, so their ids must sit in that bar.
        imgLeft = titleBar.findViewById(R.id.imgLeft);
        txtTitle = titleBar.findViewById(R.id.txtTitle);
        imgRight = titleBar.findViewById(R.id.imgRight);
        txtTitleRight = titleBar.findViewById(R.id.txtTitleRight);
        contentView = rootView.findViewById(R.id.cnContent);
        loadingView = rootView.findViewById(R.id.cnLoading);
        errorView = rootView.findViewById(R.id.cnError);
        // This runs after cnContent is found. The page's layout becomes a child of that container,
        // so its views can be reached from rootView.
        inflater.inflate(layoutId, (ViewGroup) contentView, true);
    }

    /**
     * Runs the request on the io scheduler and calls back on the main thread. An HTTP error status
     * goes to onNetError with its code; any other failure with -1 and netErrorText.
     */
    static Disposable request(Observable<String> observable, final HttpCallback callback,
                              final String netErrorText) {
        // subscribeOn moves the network call off the main thread, and observeOn brings both
        // callbacks back to it, so a callback may change views.
        return observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String body) {
                        callback.onSuccess(body);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        Log.w("CNBase", "request failed", e);
                        // Retrofit reports a non-2xx response as HttpException. For example, a 404
                        // gives onNetError(404, its status message), while a timeout or a lost
                        // connection takes the -1 branch.
                        if (e instanceof HttpException) {
                            HttpException http = (HttpException) e;
                            callback.onNetError(http.code(), http.message());
                        } else {
                            callback.onNetError(-1, netErrorText);
                        }
                    }
                });
    }

    /**
     * Shows the loading view over the content (and drops an error view); from any thread.
     */
    void showLoading() {
        // The change is posted through runOnMain, so a background thread may call this.
        BaseUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                errorView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Hides the loading view; from any thread.
     */
    void hideLoading() {
        BaseUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * @param show true: the content is shown and loading ends (an error view is dropped);
     *             false: the content is hidden
     */
    void showContent(boolean show) {
        // Unlike showLoading, this method and showError change the views directly, so they must
        // run on the main thread.
        if (show) {
            loadingView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
        } else {
            contentView.setVisibility(View.GONE);
        }
    }

    /**
     * @param show true: the error view replaces the content and loading ends;
     *             false: the error view gives way to the content
     */
    void showError(boolean show) {
        if (show) {
            loadingView.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        } else {
            errorView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
        }
    }

    void setTitle(String title) {
        txtTitle.setText(title);
        // Any title reveals the bar, even an empty string.
        titleBar.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the icon in the left or right image view of the title bar.
     */
    void setIcon(ImageView view, int resId) {
        view.setImageResource(resId);
        // Both the icon and the whole bar are made visible, so one call is enough on a fresh
        // frame.
        view.setVisibility(View.VISIBLE);
        titleBar.setVisibility(View.VISIBLE);
    }
}
