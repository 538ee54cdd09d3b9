/*
 * Gives each fragment the same frame and setup order as CNBaseActivity, and turns the host's two
 * visibility signals into single callbacks. onCreateView builds the frame, and onViewCreated runs
 * the init hooks and then dispatches if the fragment is already visible. setUserVisibleHint and
 * onHiddenChanged feed onBecomeVisible and onBecomeInvisible. Three flags share that state:
 * viewCreated holds back dispatch until a view exists, visibleDispatched allows one dispatch per
 * showing, and firstVisible limits lazyLoad to once per view. onDestroyView clears requests and
 * resets the flags.
 */
package com.cn.belnotix.baselib;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cn.belnotix.baselib.http.HttpCallback;

import java.io.Serializable;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Base of every fragment. Its view is the same frame as CNBaseActivity's (title bar, the page's
 * layout, loading and error views); once it exists, initView, initListener and initData run.
 * <p>
 * Visibility: a fragment is visible to the user when its user-visible hint is set (a ViewPager
 * sets it on the current page) and it is not hidden. Each time it becomes visible with its view
 * in place, onVisibleToUser runs; the first time, lazyLoad runs too.
 */
public abstract class CNBaseFragment extends Fragment {
    private final CompositeDisposable disposables = new CompositeDisposable();

    private BaseFrame frame;

    /**
     * Set only after the init hooks finish, so a visibility signal during them records
     * fragmentVisible and nothing more.
     */
    private boolean viewCreated;
    private boolean fragmentVisible;
    /**
     * Whether onVisibleToUser has run for the current showing.
     */
    private boolean visibleDispatched;
    /**
     * Whether lazyLoad has still to run for the current view.
     */
    private boolean firstVisible = true;
    private boolean refreshEnabled;
    /**
     * The base never reads this flag.
     */
    private boolean needLoad = true;

    /**
     * A new fragment of the class, made with its no-argument constructor.
     */
    public static <T extends Fragment> T newInstance(Class<T> clazz) {
        return newInstance(clazz, null);
    }

    /**
     * A new fragment of the class with the arguments set (when not null).
     */
    public static <T extends Fragment> T newInstance(Class<T> clazz, Bundle args) {
        try {
            // The class needs a no-argument constructor that the caller can access. Otherwise the
            // reflective call throws, and the failure is rethrown unchecked with the class name.
            T fragment = clazz.getDeclaredConstructor().newInstance();
            if (args != null) {
                fragment.setArguments(args);
            }
            return fragment;
        } catch (Exception e) {
            throw new RuntimeException("Cannot create " + clazz.getName(), e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // container supplies layout params only; attachToRoot is false because the fragment
        // manager attaches the returned view.
        frame = new BaseFrame(inflater, container, getLayoutId());
        // Set before initListener, so a page's own listener on the left view replaces it.
        frame.imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment may be detached when the tap arrives; then there is no host and
                // nothing happens.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        return frame.rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initListener();
        initData();
        // Set after initData, then dispatched. For example, if a ViewPager set the hint before the
        // view existed, onBecomeVisible returned early then, and this call now runs
        // onVisibleToUser and the first lazyLoad.
        viewCreated = true;
        if (getUserVisibleHint() && !isHidden()) {
            onBecomeVisible();
        }
    }

    @Override
    public void onDestroyView() {
        // Drops requests whose callbacks would touch this view's widgets.
        disposables.clear();
        viewCreated = false;
        visibleDispatched = false;
        // A new view starts empty, so it gets its own lazyLoad.
        firstVisible = true;
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A hidden fragment stays invisible even when its page becomes the current one.
        if (isVisibleToUser && !isHidden()) {
            onBecomeVisible();
        } else {
            onBecomeInvisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Being shown counts only if the hint is also set, so a shown fragment on another pager
        // page stays invisible.
        if (!hidden && getUserVisibleHint()) {
            onBecomeVisible();
        } else {
            onBecomeInvisible();
        }
    }

    /**
     * Marks the fragment visible. With the view in place, and once per showing, runs
     * onVisibleToUser and, the first time (or every time while refresh is enabled), lazyLoad.
     * Without a view it waits for onViewCreated.
     */
    private void onBecomeVisible() {
        fragmentVisible = true;
        // Without a view, only fragmentVisible is recorded and onViewCreated dispatches later. If
        // this showing was already dispatched, a repeated signal is ignored.
        if (!viewCreated || visibleDispatched) {
            return;
        }
        // Set before the callbacks, so a visibility signal raised inside them cannot dispatch
        // twice.
        visibleDispatched = true;
        onVisibleToUser();
        // With refresh disabled, the sequence show, hide, show runs onVisibleToUser twice and
        // lazyLoad once. With refresh enabled, lazyLoad runs both times.
        if (firstVisible || refreshEnabled) {
            firstVisible = false;
            lazyLoad();
        }
    }

    private void onBecomeInvisible() {
        fragmentVisible = false;
        // Resets the per-showing guard so that the next showing dispatches again.
        visibleDispatched = false;
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initListener();

    protected abstract void initData();

    /**
     * Loads the page's data; never called by the base.
     *
     * @param refresh true for a reload the user asked for (no loading view)
     */
    protected abstract void loadData(boolean refresh);

    /**
     * Runs when the fragment first becomes visible to the user with its view in place (and again
     * on each later showing while refresh is enabled).
     */
    public void lazyLoad() {
    }

    /**
     * Runs each time the fragment becomes visible to the user with its view in place.
     */
    public void onVisibleToUser() {
    }

    public boolean isFragmentVisible() {
        return fragmentVisible;
    }

    /**
     * @param enabled whether lazyLoad runs again on every later showing, not only the first
     *                (default false)
     */
    public void setRefreshEnabled(boolean enabled) {
        this.refreshEnabled = enabled;
    }

    /**
     * A flag for the page's own use (default true), e.g. "not loaded yet".
     */
    public boolean isNeedLoad() {
        return needLoad;
    }

    public void setNeedLoad(boolean needLoad) {
        this.needLoad = needLoad;
    }

    /**
     * A back press offered to the fragment by its host.
     *
     * @return true if the fragment handled it
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * A view of the page's layout (or of the frame).
     */
    public <T extends View> T findView(int id) {
        // Works only after onCreateView has set frame; it searches the frame and the page's layout
        // alike.
        return frame.rootView.findViewById(id);
    }

    /**
     * As CNBaseActivity.request; the request is dropped when the view is destroyed.
     */
    public void request(Observable<String> observable, HttpCallback callback) {
        // getString needs an attached fragment. When the fragment is detached, null is passed, and
        // onNetError receives it as the message for failures that are not HTTP errors.
        disposables.add(BaseFrame.request(observable, callback,
                isAdded() ? getString(R.string.error_net_work) : null));
    }

    // ---- loading / content / error (as in CNBaseActivity) ----

    public void showLoading() {
        frame.showLoading();
    }

    public void hideLoading() {
        frame.hideLoading();
    }

    public void showContent(boolean show) {
        // This and showError change views directly, so call them on the main thread; showLoading
        // and hideLoading may be called from any thread.
        frame.showContent(show);
    }

    public void showError(boolean show) {
        frame.showError(show);
    }

    // ---- title bar (gone until something is put on it) ----

    public void setTitle(String title) {
        frame.setTitle(title);
    }

    public void setTitle(int resId) {
        setTitle(getString(resId));
    }

    /**
     * Shows the left icon; tapping it goes back in the host unless a page set its own listener.
     */
    public void setLeftIcon(int resId) {
        frame.setIcon(frame.imgLeft, resId);
    }

    public void setRightIcon(int resId) {
        frame.setIcon(frame.imgRight, resId);
    }

    /**
     * The left icon (imgLeft).
     */
    public View getLeftView() {
        return frame.imgLeft;
    }

    /**
     * The right icon (imgRight).
     */
    public View getRightView() {
        // Returns the right icon, unlike CNBaseActivity.getRightView, which returns the right
        // text.
        return frame.imgRight;
    }

    // ---- navigation ----

    public void openActivity(Class<?> cls) {
        // getActivity serves as the context, so the fragment must be attached.
        startActivity(new Intent(getActivity(), cls));
    }

    /**
     * Opens the activity with the payload under the same extra as CNBaseActivity.openActivity.
     */
    public void openActivity(Serializable data, Class<?> cls) {
        Intent intent = new Intent(getActivity(), cls);
        // Uses CNBaseActivity's encoding, so the opened screen reads the payload with
        // getIntentData or getIntentString.
        CNBaseActivity.putExtraData(intent, data);
        startActivity(intent);
    }
}
