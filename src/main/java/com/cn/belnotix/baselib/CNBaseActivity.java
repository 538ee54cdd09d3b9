/*
 * Gives each screen a fixed setup order, a shared frame, network requests tied to its lifetime,
 * one-key navigation payloads and forwarding of permission answers. onCreate builds a BaseFrame
 * from the page's layout, installs its root and wires the left title icon to back. It then calls
 * the three init hooks before the optional login gate. Requests are collected in one
 * CompositeDisposable that onDestroy clears. Every visibility and title call goes to the frame, so
 * these calls work from initViews on.
 */
package com.cn.belnotix.baselib;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.cn.belnotix.baselib.http.HttpCallback;
import com.cn.belnotix.baselib.permission.PermissionHandler;

import java.io.Serializable;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Base of every screen. onCreate puts the page's layout (getLayoutId) into a frame with a title
 * bar, a loading view and an error view, then runs initViews, initListeners and initData, then
 * the login gate. loadData is left to the page, which calls it when it has what it needs.
 */
public abstract class CNBaseActivity extends AppCompatActivity {
    /**
     * The one intent extra that openActivity writes and getIntentData / getIntentString read.
     */
    static final String EXTRA_KEY = "cn_extra_data";

    /**
     * Holds every request started through request; it is cleared in onDestroy so that no callback
     * arrives after the screen is gone.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private BaseFrame frame;

    private PermissionHandler permissionHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No parent is passed, so the frame gets no layout params from a container; setContentView
        // then gives it the whole window.
        frame = new BaseFrame(getLayoutInflater(), null, getLayoutId());
        setContentView(frame.rootView);
        // Set before initListeners, so a page's own listener on the left view replaces it.
        frame.imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The order is fixed: views are found before listeners are set on them, and data is set up
        // last, once both exist.
        initViews();
        initListeners();
        initData();
        // A screen that closed itself in initData (e.g. for want of its payload) asks for no login.
        if (isNeedLogin() && !isFinishing()) {
            // The base never reads the return value; the gate acts only through what an override
            // does when showAlert is true.
            checkLogin(true);
        }
    }

    @Override
    protected void onDestroy() {
        // clear disposes every pending request and leaves the container usable, so no callback
        // reaches a destroyed screen.
        disposables.clear();
        super.onDestroy();
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void initListeners();

    protected abstract void initData();

    /**
     * Loads the page's data; never called by the base.
     *
     * @param refresh true for a reload the user asked for (no loading view)
     */
    protected abstract void loadData(boolean refresh);

    /**
     * Whether the login gate runs after initData.
     */
    public boolean isNeedLogin() {
        // A page that anyone may see overrides this to return false.
        return true;
    }

    /**
     * @param showAlert whether to send the user to log in when not logged in
     * @return whether the user is logged in; the base knows no login, so true
     */
    public boolean checkLogin(boolean showAlert) {
        return true;
    }

    public Activity getActivity() {
        return this;
    }

    /**
     * Runs the request on the io scheduler and calls back on the main thread. An HTTP error status
     * goes to onNetError with its code; any other failure with -1. The request is dropped when the
     * screen is destroyed.
     */
    public void request(Observable<String> observable, HttpCallback callback) {
        // The error text is resolved now, on the calling thread, and handed to BaseFrame for
        // failures that are not HTTP errors.
        disposables.add(BaseFrame.request(observable, callback, getString(R.string.error_net_work)));
    }

    // ---- loading / content / error ----

    /**
     * Shows the loading view over the content (and drops an error view).
     */
    public void showLoading() {
        // The frame changes the views through runOnMain, so this and hideLoading may be called
        // from a background thread.
        frame.showLoading();
    }

    public void hideLoading() {
        frame.hideLoading();
    }

    /**
     * @param show true: the content is shown and loading ends; false: the content is hidden
     */
    public void showContent(boolean show) {
        // This changes views directly, so call it on the main thread, for example from an
        // HttpCallback.
        frame.showContent(show);
    }

    /**
     * @param show true: the error view replaces the content and loading ends;
     *             false: the error view gives way to the content
     */
    public void showError(boolean show) {
        frame.showError(show);
    }

    // ---- title bar (gone until something is put on it) ----

    /**
     * Makes the title bar show, as it is before any text or icon is put on it. The left icon
     * already goes back unless a page set its own listener on getLeftView.
     */
    public void showTitleBar() {
        frame.titleBar.setVisibility(View.VISIBLE);
    }

    public void setTitleText(int resId) {
        // Resolves the resource first and then takes the String path, which also reveals the bar.
        setTitleText(getString(resId));
    }

    public void setTitleText(String title) {
        frame.setTitle(title);
    }

    /**
     * Shows the left icon; tapping it calls onBackPressed unless a page set its own listener.
     */
    public void setLeftIcon(int resId) {
        frame.setIcon(frame.imgLeft, resId);
    }

    public void setRightIcon(int resId) {
        frame.setIcon(frame.imgRight, resId);
    }

    public void setRightText(int resId) {
        setRightText(getString(resId));
    }

    public void setRightText(String text) {
        // Sets the text, then its visibility, then the bar, so after one call the right text shows
        // even on a fresh frame.
        frame.txtTitleRight.setText(text);
        frame.txtTitleRight.setVisibility(View.VISIBLE);
        showTitleBar();
    }

    /**
     * Shows or hides the right text.
     */
    public void setRightVisible(boolean visible) {
        // The bar itself stays visible, even when this hides its only content.
        frame.txtTitleRight.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The left icon (imgLeft).
     */
    public View getLeftView() {
        return frame.imgLeft;
    }

    /**
     * The right text (txtTitleRight).
     */
    public View getRightView() {
        // Returns the right text, unlike CNBaseFragment.getRightView, which returns the right
        // icon.
        return frame.txtTitleRight;
    }

    /**
     * The root of the screen's frame (title bar and content).
     */
    public View getRootView() {
        return frame.rootView;
    }

    /**
     * @param colorRes a colour resource
     */
    public void setStatusBarColor(int colorRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The window colour API needs Lollipop, so on older devices the call does nothing and
            // the colour stays as it was.
            getWindow().setStatusBarColor(ContextCompat.getColor(this, colorRes));
        }
    }

    // ---- navigation ----

    public void openActivity(Class<?> cls) {
        openActivity(cls, null, false);
    }

    public void openActivity(Class<?> cls, boolean finishSelf) {
        openActivity(cls, null, finishSelf);
    }

    /**
     * @param data put under getExtraKey(); null for none
     */
    public void openActivity(Class<?> cls, Serializable data, boolean finishSelf) {
        Intent intent = new Intent(this, cls);
        putExtraData(intent, data);
        startActivity(intent);
        // finish runs after startActivity, so the new screen has already been requested when this
        // one closes.
        if (finishSelf) {
            finish();
        }
    }

    public void openActivity(Serializable data, Class<?> cls) {
        // Same as openActivity(cls, data, false); only the argument order differs.
        openActivity(cls, data, false);
    }

    /**
     * The intent extra that holds the payload of openActivity.
     */
    public String getExtraKey() {
        return EXTRA_KEY;
    }

    /**
     * @return the payload if it is a clazz (or a subclass of it), else null
     */
    public <T> T getIntentData(Class<T> clazz) {
        Serializable data = getIntent().getSerializableExtra(EXTRA_KEY);
        // A payload of another type, or no payload, gives null rather than a ClassCastException.
        // For example, getIntentData(Integer.class) on a screen opened with a Long payload returns
        // null.
        return clazz.isInstance(data) ? clazz.cast(data) : null;
    }

    /**
     * @return the payload if it is a String, else null
     */
    public String getIntentString() {
        return getIntent().getStringExtra(EXTRA_KEY);
    }

    /**
     * A String goes in as a string extra, anything else as a Serializable.
     */
    static void putExtraData(Intent intent, Serializable data) {
        // String is tested first so it is stored as a string extra, which getIntentString can
        // read. A null payload matches neither branch and adds no extra.
        if (data instanceof String) {
            intent.putExtra(EXTRA_KEY, (String) data);
        } else if (data != null) {
            intent.putExtra(EXTRA_KEY, data);
        }
    }

    // ---- permissions ----

    /**
     * The handler that receives the answers to permission requests from now on.
     */
    public void setPermissionHandler(PermissionHandler handler) {
        // Replaces any earlier handler; passing null stops the forwarding.
        this.permissionHandler = handler;
    }

    /**
     * Whether the registered handler's permissions are all held now (also when they were held
     * before the screen asked, so that no answer came).
     */
    public boolean isPermissionGranted() {
        // Returns false while no handler is registered.
        return permissionHandler != null && permissionHandler.isGranted();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The system's result goes to super first, then to the registered handler if there is one.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHandler != null) {
            permissionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
