/*
 * Lists the resources of one group one page at a time, using the class id and key id carried by
 * the GroupInfo in the launching intent, and opens ResDetailActivity with the tapped ResInfo.
 * initData validates the intent and calls loadData(false). A refresh calls loadData(true), which
 * rebuilds the list and adapter, while onLoadMore appends to resList and notifies the adapter. The
 * click listener reads resList, so appended rows are tappable with the same header offset.
 */
package com.renvolio.classcourse.student.activity;

import android.view.View;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cn.belnotix.baselib.util.IRecyclerViewUtil;
import com.renvolio.classcourse.student.BaseActivity;
import com.renvolio.classcourse.student.R;
import com.renvolio.classcourse.student.adapter.ResAdapter;
import com.renvolio.classcourse.student.bean.GroupInfo;
import com.renvolio.classcourse.student.bean.PageInfo;
import com.renvolio.classcourse.student.bean.ResInfo;
import com.renvolio.classcourse.student.util.AppUtils;
import com.renvolio.classcourse.student.common.request.ResponseListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Description : 资源列表
 */
public class ResListActivity extends BaseActivity implements OnLoadMoreListener, OnRefreshListener {
    private IRecyclerView recyclerView;
    private ResAdapter adapter;
    private List<ResInfo> resList;

    private GroupInfo groupInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_res_list;
    }

    @Override
    protected void initViews() {
        recyclerView = findViewById(R.id.recyclerView);
    }

    @Override
    protected void initListeners() {
        recyclerView.setOnRefreshListener(this);
        recyclerView.setOnLoadMoreListener(this);
    }

    @Override
    protected void initData() {
        groupInfo = getIntentData(GroupInfo.class);
        // A missing GroupInfo closes the screen. The return keeps the title and the request code
        // off the null field.
        if (null==groupInfo) {
            finish();
            return;
        }

        setWhiteBackIcon();
        setTitleText(groupInfo.getName());
        AppUtils.setupRecyclerView(this, recyclerView);

        loadData(false);
    }

    @Override
    protected void loadData(final boolean isRefresh) {
        if (!isRefresh) showLoading();
        // Resets the view's page counter before requesting, so a first load or a refresh asks for
        // the first page. The rows replace resList, so fetching the page that load-more had
        // reached would drop the earlier pages.
        recyclerView.resetPage();

        request(getCommonRequest().getResList(groupInfo.getClassId(),
                groupInfo.getKeyId(),
                recyclerView.getCurrentPage()),
                new ResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
                showContent(true);

                PageInfo<ResInfo> pageInfo = new Gson().fromJson(response,
                        new TypeToken<PageInfo<ResInfo>>() {
                        }.getType());
                // resList and adapter stay null until this first success, and onLoadMore depends
                // on both.
                resList = pageInfo.getRows();
                adapter = new ResAdapter(ResListActivity.this, resList);
                adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // 列表位置含 IRecyclerView 的两个头部位置
                        openActivity(resList.get(position - 2), ResDetailActivity.class);
                    }
                });
                recyclerView.setIAdapter(adapter);

                IRecyclerViewUtil.updateLoadMore(recyclerView, pageInfo.getPages());
            }

            @Override
            public void onResponseError(int code, String message) {
                // On a refresh the rows already shown are kept and only the pull indicator stops.
                if (!isRefresh) {
                    showError(true);
                } else {
                    recyclerView.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        loadData(true);
    }

    @Override
    public void onLoadMore() {
        // Requests the page the view currently reports for the same class and group. With 10 rows
        // per page and two pages loaded, position 12 maps to resList.get(10).
        request(getCommonRequest().getResList(groupInfo.getClassId(),
                groupInfo.getKeyId(),
                recyclerView.getCurrentPage()),
                new ResponseListener() {
                    @Override
                    public void onResponseSuccess(String response) {
                        showContent(true);

                        PageInfo<ResInfo> pageInfo = new Gson().fromJson(response,
                                new TypeToken<PageInfo<ResInfo>>() {
                                }.getType());
                        resList.addAll(pageInfo.getRows());
                        adapter.notifyDataSetChanged();

                        IRecyclerViewUtil.updateLoadMore(recyclerView, pageInfo.getPages());
                    }

                    @Override
                    public void onResponseError(int code, String message) {
                        // Only the indicator stops. Rows already loaded stay.
                        recyclerView.setRefreshing(false);
                    }
                });
    }
}
