/*
 * Shows the cloud courses bound to one class course in a paged list with pull-to-refresh. The
 * class course is read from the hosting ClassCourseDetailActivity. initData must run first: it
 * fills classCourse (or finishes the activity when there is none), registers for EventBus and sets
 * up the toolbar. After that, lazyLoad, pull-to-refresh and a bind event all go through loadData,
 * which fetches the first page and builds a new adapter. onLoadMore appends later pages to the
 * same cloudCourses list, a delete confirmed in the dialog removes one entry locally once the
 * server reports success, and the scan icon opens the scanner in bind mode after camera
 * permission.
 */
package com.renvolio.classcourse.student.fragment;

import android.content.DialogInterface;
import android.view.View;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cn.belnotix.baselib.permission.PermissionCallback;
import com.cn.belnotix.baselib.util.IRecyclerViewUtil;
import com.cn.belnotix.baselib.util.ToastUtil;
import com.cn.belnotix.baselib.view.ConfirmDialog;
import com.renvolio.classcourse.student.BaseFragment;
import com.renvolio.classcourse.student.R;
import com.renvolio.classcourse.student.activity.ClassCourseDetailActivity;
import com.renvolio.classcourse.student.activity.CloudCourseWebActivity;
import com.renvolio.classcourse.student.activity.ScanActivity;
import com.renvolio.classcourse.student.adapter.CloudCourseAdapter;
import com.renvolio.classcourse.student.bean.ClassCourseInfo;
import com.renvolio.classcourse.student.bean.CloudCourseInfo;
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

public class CloudCourseFragment extends BaseFragment
        implements View.OnClickListener, OnLoadMoreListener, OnRefreshListener {

    private IRecyclerView recyclerView;

    /**
     * Backs the adapter: loadData replaces it wholesale, onLoadMore extends it and deleteCourse
     * shrinks it. Adapter positions run two ahead of its indices, so a tap on position 2 reads
     * cloudCourses.get(0).
     */
    private List<CloudCourseInfo> cloudCourses;
    private ClassCourseInfo classCourse;
    /**
     * Rebuilt on every loadData; onLoadMore and deleteCourse only notify it, so they need a
     * successful loadData before them.
     */
    private CloudCourseAdapter adapter;
    /**
     * Holds the latest delete confirmation so that the next one can dismiss it before opening.
     */
    private ConfirmDialog dialog;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_class_cloud;
    }

    @Override
    protected void initView() {
        recyclerView = findView(R.id.recyclerView);
    }

    @Override
    protected void initListener() {
        getRightView().setOnClickListener(this);
        recyclerView.setOnRefreshListener(this);
        recyclerView.setOnLoadMoreListener(this);
    }

    @Override
    protected void initData() {
        // The cast requires the fragment to be hosted by ClassCourseDetailActivity. Without a
        // course no request here can be built, so the activity is closed instead.
        classCourse = ((ClassCourseDetailActivity) getActivity()).getCourseInfo();
        if (classCourse == null) {
            getActivity().finish();
        } else {
            // Registered so that EVENT_BIND_CLOUD_CLASS_COURSE reloads the list; onDestroy unregisters it.
            EventBus.getDefault().register(this);
            AppUtils.setupRecyclerView(getActivity(), recyclerView);
            setWhiteBackIcon();
            setTitle(classCourse.getCourseName());
            setRightIcon(R.mipmap.ic_scan);
        }
    }

    @Override
    public void lazyLoad() {
        // Loads only while visible, calling setRefreshEnabled(false) first and showing the loading
        // overlay, since refresh is false.
        if (isFragmentVisible()) {
            setRefreshEnabled(false);
            loadData(false);
        }
    }

    @Subscribe
    public void onCommonEvent(CommonEvent event) {
        switch (event.getEvent()) {
            case CommonEvent.EVENT_BIND_CLOUD_CLASS_COURSE:
                loadData(false);
                break;
            default:
                break;
        }
    }

    @Override
    protected void loadData(final boolean refresh) {
        // Resets paging so getCurrentPage() yields the first page; without it, a reload after
        // load-more would fetch a later page and show it as the whole list.
        recyclerView.resetPage();
        // refresh is true only from onRefresh, where the list's own refresh indicator is active,
        // so the full overlay is skipped.
        if (!refresh) {
            showLoading();
        }
        request(getCommonRequest().getCloudCourseList(classCourse.getClassCourseId(),
                recyclerView.getCurrentPage()), new ResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
                showContent(true);
                // The anonymous TypeToken keeps the generic argument, so Gson builds
                // CloudCourseInfo rows instead of plain maps.
                PageInfo page = new Gson().fromJson(response, new TypeToken<PageInfo<CloudCourseInfo>>(){}.getType());
                cloudCourses = page.getRows();
                adapter = new CloudCourseAdapter(getActivity(), cloudCourses);
                recyclerView.setIAdapter(adapter);
                if (adapter != null) {
                    // A click on a child view of a row asks for delete confirmation; a click on
                    // the row itself opens the course web page by its unique id.
                    adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                        @Override
                        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                            showDeleteDialog(position);
                        }
                    });
                    adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                            openActivity(cloudCourses.get(position - 2).getUniqueId(),
                                    CloudCourseWebActivity.class);
                        }
                    });
                }
                // Hands the total page count from the response to IRecyclerViewUtil so the list's
                // load-more state can follow it.
                IRecyclerViewUtil.updateLoadMore(recyclerView, page.getPages());
            }

            @Override
            public void onResponseError(int code, String message) {
                // A failed pull-to-refresh keeps the current list and only stops the indicator; a
                // failed first load replaces the content with the error view.
                if (refresh) {
                    recyclerView.setRefreshing(false);
                } else {
                    showError(true);
                }
            }
        });
    }

    private void showDeleteDialog(final int position) {
        // Keeps one confirmation open at a time: a dialog still showing from an earlier tap is
        // dismissed first.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new ConfirmDialog(getActivity());
        dialog.setTitle("确认删除？");
        dialog.setMessage(cloudCourses.get(position - 2).getName());
        dialog.setOnConfirmListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // position is the adapter position captured at tap time; deleteCourse converts it
                // with the same minus-two offset.
                deleteCourse(position);
            }
        });
        dialog.show();
    }

    private void deleteCourse(final int position) {
        showLoading();
        // The server deletes by course id. The local list changes only in the success callback, so
        // a failure leaves it as it was.
        request(getCommonRequest().deleteCloudCourse(cloudCourses.get(position - 2).getCourseId()),
                new ResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
                hideLoading();
                ToastUtil.show("删除成功！");
                // Removes the row locally instead of reloading; for example, position 3 drops
                // cloudCourses.get(1).
                cloudCourses.remove(position - 2);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onResponseError(int code, String message) {
                hideLoading();
                ToastUtil.show("删除失败！");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgRight:
                requestPermission(new RequestCameraPermissionHelper(getActivity(),
                        new PermissionCallback() {

                            @Override
                            public void onGranted(String[] permissions) {
                                ClassCourseDetailActivity activity =  (ClassCourseDetailActivity) getActivity();
                                // Reads the course from the activity again rather than using the
                                // classCourse field; denying the permission does nothing.
                                ScanActivity.startForClass(activity, "1",
                                        activity.getCourseInfo().getClassCourseId(), "bind");
                            }

                            @Override
                            public void onDenied(String deniedPermission) {

                            }
                        }));
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        loadData(true);
    }

    @Override
    public void onLoadMore() {
        // Requests whatever page the recycler view currently reports and appends its rows; a
        // failure only stops the refresh indicator.
        request(getCommonRequest().getCloudCourseList(classCourse.getClassCourseId(),
                recyclerView.getCurrentPage()), new ResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
                PageInfo page = new Gson().fromJson(response, new TypeToken<PageInfo<CloudCourseInfo>>(){}.getType());
                cloudCourses.addAll(page.getRows());
                adapter.notifyDataSetChanged();
                IRecyclerViewUtil.updateLoadMore(recyclerView, page.getPages());
            }

            @Override
            public void onResponseError(int code, String message) {
                recyclerView.setRefreshing(false);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
