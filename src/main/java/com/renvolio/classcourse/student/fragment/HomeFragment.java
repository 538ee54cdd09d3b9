/*
 * Home tab listing the class courses the user has joined, with paging, pull-to-refresh and
 * load-more. initData sets the title, a scan icon on the left and an add icon on the right,
 * registers for EventBus and loads the first page at once; an EVENT_JOIN_CLASS_SUCCESS event
 * repeats that load. loadData resets paging, replaces classCourses and builds a fresh adapter
 * through setupAdapter, while onLoadMore appends to the same list. Tapping a course opens
 * ClassCourseDetailActivity with it, the scan icon opens the scanner after camera permission, and
 * the add icon starts the join flow.
 */
package com.renvolio.classcourse.student.fragment;

import android.view.View;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cn.belnotix.baselib.permission.PermissionCallback;
import com.cn.belnotix.baselib.util.IRecyclerViewUtil;
import com.renvolio.classcourse.student.BaseFragment;
import com.renvolio.classcourse.student.R;
import com.renvolio.classcourse.student.activity.ClassCourseDetailActivity;
import com.renvolio.classcourse.student.activity.JoinClassCourseStepOneActivity;
import com.renvolio.classcourse.student.activity.ScanActivity;
import com.renvolio.classcourse.student.adapter.ClassCourseAdapter;
import com.renvolio.classcourse.student.bean.ClassCourseInfo;
import com.renvolio.classcourse.student.bean.PageInfo;
import com.renvolio.classcourse.student.common.CommonEvent;
import com.renvolio.classcourse.student.common.RequestCameraPermissionHelper;
import com.renvolio.classcourse.student.common.request.ResponseListener;
import com.renvolio.classcourse.student.util.AppUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomeFragment extends BaseFragment
        implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener, OnLoadMoreListener,
        OnRefreshListener {

    private IRecyclerView recyclerView;

    private ClassCourseAdapter adapter;
    /**
     * Replaced by each loadData and appended to by onLoadMore; the adapter position minus two
     * gives the index here.
     */
    private List<ClassCourseInfo> classCourses;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initView() {
        recyclerView = findView(R.id.recyclerView);
    }

    @Override
    protected void initListener() {
        getRightView().setOnClickListener(this);
        getLeftView().setOnClickListener(this);
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setOnRefreshListener(this);
    }

    @Override
    protected void initData() {
        setTitle("班课");
        setLeftIcon(R.mipmap.ic_scan);
        setRightIcon(R.mipmap.ic_add_white);
        AppUtils.setupRecyclerView(getActivity(), recyclerView);
        // Registered here and unregistered in onDestroy, so join events reach the list between
        // those two calls.
        EventBus.getDefault().register(this);
        loadData(false);
    }

    @Override
    protected void loadData(final boolean refresh) {
        // Starts again from the first page, so a reload after paging does not fetch a later page
        // as the whole list.
        recyclerView.resetPage();
        if (!refresh) {
            showLoading();
        }
        // The joined-course list takes only a page number. A failed first load shows the error
        // view, while a failed refresh only stops the indicator.
        request(getCommonRequest().getJoinClassCourseList(recyclerView.getCurrentPage()), new ResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
                showContent(true);
                PageInfo page = new Gson().fromJson(response, new TypeToken<PageInfo<ClassCourseInfo>>(){}.getType());
                classCourses = page.getRows();
                setupAdapter();
                IRecyclerViewUtil.updateLoadMore(recyclerView, page.getPages());
            }

            @Override
            public void onResponseError(int code, String message) {
                if (!refresh) {
                    showError(true);
                } else {
                    recyclerView.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Each load creates a new adapter, with this fragment as its item-click listener, replacing
     * whatever the list showed before.
     */
    private void setupAdapter() {
        adapter = new ClassCourseAdapter(getActivity(), classCourses);
        adapter.setOnItemClickListener(this);
        recyclerView.setIAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgLeft:
                // scan
                requestPermission(new RequestCameraPermissionHelper(getActivity(),
                        new PermissionCallback() {

                            @Override
                            public void onGranted(String[] permissions) {
                                // Denial does nothing. On grant, the scanner opens through
                                // ScanActivity.start with "all" and "look", not the startForClass
                                // call used from a class course.
                                ScanActivity.start(getActivity(), "all", "look");
                            }

                            @Override
                            public void onDenied(String deniedPermission) {

                            }
                        }));
                break;
            case R.id.imgRight:
                // The add icon opens the first step of joining a class course.
                openActivity(JoinClassCourseStepOneActivity.class);
                break;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Position 2 maps to classCourses.get(0). The chosen ClassCourseInfo is passed to
        // ClassCourseDetailActivity, the host whose getCourseInfo() the class-course fragments
        // read.
        openActivity(classCourses.get(position - 2), ClassCourseDetailActivity.class);
    }

    @Override
    public void onLoadMore() {
        // Appends the next page to classCourses and notifies the existing adapter, so it depends
        // on a prior successful loadData.
        request(getCommonRequest().getJoinClassCourseList(recyclerView.getCurrentPage()), new ResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
                showContent(true);
                PageInfo page = new Gson().fromJson(response, new TypeToken<PageInfo<ClassCourseInfo>>(){}.getType());
                classCourses.addAll(page.getRows());
                IRecyclerViewUtil.updateLoadMore(recyclerView, page.getPages());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onResponseError(int code, String message) {
                recyclerView.setRefreshing(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        loadData(true);
    }

    @Override
    public boolean onBackPressed() {
        // Returns false, leaving the back press unhandled by this tab; WebFragment, by contrast,
        // consumes it to go back in page history.
        return false;
    }

    @Subscribe
    public void onCommonEvent(CommonEvent event) {
        switch (event.getEvent()) {
            // EVENT_JOIN_CLASS_SUCCESS reloads the list with the overlay shown.
            case CommonEvent.EVENT_JOIN_CLASS_SUCCESS:
                loadData(false);
                break;
            default:
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
