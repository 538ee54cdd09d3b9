/*
 * Shows a paged homework list for one status, fetched with getHomeworkList and parsed by Gson into
 * PageInfo<WorkInfo>. loadData fetches page 1 and rebuilds the adapter, onLoadMore appends the
 * page the recyclerView reports, and submit-answer events from EventBus edit the list in place.
 * workList and adapter are shared by all three paths: events act only after a successful load, and
 * load-more needs one.
 */
package com.renvolio.classcourse.student.fragment;

import android.view.View;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnAllListener;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cn.belnotix.baselib.util.IRecyclerViewUtil;
import com.renvolio.classcourse.student.BaseFragment;
import com.renvolio.classcourse.student.R;
import com.renvolio.classcourse.student.activity.WorkDetailActivity;
import com.renvolio.classcourse.student.adapter.WorkAdapter;
import com.renvolio.classcourse.student.bean.PageInfo;
import com.renvolio.classcourse.student.bean.WorkInfo;
import com.renvolio.classcourse.student.common.CommonEvent;
import com.renvolio.classcourse.student.common.request.ResponseListener;
import com.renvolio.classcourse.student.util.AppUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Homework list for the status in the "status" argument. Only the "0" list loads as soon as it is
 * created; the others load on first becoming visible. Refresh arrives through onRefresh() and
 * load-more through onLoadMore().
 */
public class WorkListFragment extends BaseFragment implements OnAllListener {
    private IRecyclerView recyclerView;
    /**
     * Rows backing the adapter; replaced on each full load, grown by onLoadMore and edited by
     * events.
     */
    private List<WorkInfo> workList;
    private WorkAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sub_work;
    }

    @Override
    protected void initView() {
        recyclerView = findView(R.id.recyclerView);
    }

    @Override
    protected void initListener() {
        recyclerView.setOnAllListener(this);
    }

    @Override
    protected void initData() {
        AppUtils.setupRecyclerView(getActivity(), recyclerView);
        if ("0".equals(getStatus())) {
            // Clearing the flag first stops onVisibleToUser from sending a second request for this
            // list.
            setNeedLoad(false);
            loadData(false);
        }
        // Registration here pairs with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onVisibleToUser() {
        super.onVisibleToUser();
        // Fetches on first visibility only; the flag is cleared before the call so later
        // visibility changes do not reload.
        if (isNeedLoad()) {
            setNeedLoad(false);
            loadData(false);
        }
    }

    @Override
    protected void loadData(boolean isRefresh) {
        // Refresh calls skip showLoading; only a first load shows it.
        if (!isRefresh) {
            showLoading();
        }
        // The page counter that onLoadMore reads is reset before page 1 is requested.
        recyclerView.resetPage();
        request(getCommonRequest().getHomeworkList(getStatus(), 1), new ResponseListener() {
            @Override
            public void onResponseSuccess(String result) {
                showContent(true);
                PageInfo<WorkInfo> pageInfo = new Gson().fromJson(result, new TypeToken<PageInfo<WorkInfo>>() {
                }.getType());
                // The list and adapter are both replaced, so the click listener reads the new
                // workList field when it is clicked.
                workList = pageInfo.getRows();
                adapter = new WorkAdapter(getActivity(), workList);
                adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // Adapter positions sit 2 above workList indices here: position 2 opens
                        // workList.get(0), whose keyId goes to WorkDetailActivity.
                        openActivity(workList.get(position - 2).getKeyId(), WorkDetailActivity.class);
                    }
                });
                // Load-more state is updated from the response's pages count.
                IRecyclerViewUtil.updateLoadMore(recyclerView, pageInfo.getPages());
                recyclerView.setIAdapter(adapter);

            }

            @Override
            public void onResponseError(int code, String msg) {
                // On failure the error view shows and any running refresh stops; workList keeps
                // its previous contents.
                showError(true);
                recyclerView.setRefreshing(false);
            }
        });
    }

    private String getStatus() {
        // Null when the fragment has no arguments; then no "0" branch runs and requests carry a
        // null status.
        return getArguments() != null ? getArguments().getString("status") : null;
    }

    /**
     * EVENT_SUBMIT_ANSWER carries a WorkInfo. The "0" list drops the item with the same keyId; other lists
     * replace it in place or append it.
     */
    @Subscribe
    public void onCommonEvent(CommonEvent event) {
        switch (event.getEvent()) {
            case CommonEvent.EVENT_SUBMIT_ANSWER:
                WorkInfo workInfo = (WorkInfo) event.getData();
                if ("0".equals(getStatus())) {//未提交
                    if (workList != null) {
                        // Only the first item with a matching keyId is removed; breaking right
                        // after remove also keeps the for-each loop from throwing
                        // ConcurrentModificationException.
                        for (WorkInfo info : workList) {
                            if (info.getKeyId().equals(workInfo.getKeyId())) {
                                workList.remove(info);
                                break;
                            }
                        }
                        // adapter is non-null whenever workList is, because both are always
                        // assigned together.
                        adapter.notifyDataSetChanged();
                    }
                } else {//已提交
                    AppUtils.log("已提交：" + workList);
                    // Integer instead of int so that null can mean no match.
                    Integer positionIn = null;
                    if (workList != null) {
                        for (int i = 0; i < workList.size(); i++) {
                            if (workList.get(i).getKeyId().equals(workInfo.getKeyId())) {
                                positionIn = i;
                                break;
                            }
                        }
                        // No match: the submitted item is appended at the end.
                        if (positionIn == null) {
                            if (workList == null) {
                                workList = new ArrayList<>();
                                adapter = new WorkAdapter(getActivity(), workList);
                                recyclerView.setIAdapter(adapter);
                            }
                            AppUtils.log("加入");
                            workList.add(workInfo);
                        } else {
                            AppUtils.log("删除");
                            // Match: removing and inserting at the same index replaces the item,
                            // so for positionIn 3 the new WorkInfo sits at index 3.
                            workList.remove(positionIn.intValue());
                            workList.add(positionIn.intValue(), workInfo);
                            AppUtils.log("加入");
                        }
                        AppUtils.log("positionIn:" + positionIn);
                        adapter.notifyDataSetChanged();
                    }

                }
                break;
        }
    }

    @Override
    public boolean isAutoLoadMore() {
        // Load-more is reported as not automatic to the IRecyclerView listener.
        return false;
    }

    @Override
    public void onRefresh() {
        loadData(true);
    }

    @Override
    public void onLoadMore() {
        // Requests the page the recyclerView currently reports and appends its rows; workList must
        // exist from loadData, or addAll throws NullPointerException.
        request(getCommonRequest().getHomeworkList(getStatus(), recyclerView.getCurrentPage()), new ResponseListener() {
            @Override
            public void onResponseSuccess(String result) {
                PageInfo<WorkInfo> pageInfo = new Gson().fromJson(result, new TypeToken<PageInfo<WorkInfo>>() {
                }.getType());
                workList.addAll(pageInfo.getRows());
                adapter.notifyDataSetChanged();
                IRecyclerViewUtil.updateLoadMore(recyclerView, pageInfo.getPages());

            }

            @Override
            public void onResponseError(int code, String msg) {
                // On failure only the refresh indicator stops; no rows are added.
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
