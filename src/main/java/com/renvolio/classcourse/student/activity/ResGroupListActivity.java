/*
 * Lists the resource groups of the course passed in the launching intent, one page at a time, and
 * opens ResListActivity for a tapped group. initData reads the ClassCourseInfo, closes the screen
 * if it is missing, and then calls loadData(false) for the first page. A pull refresh calls
 * loadData(true), which builds a new list and adapter. onLoadMore instead appends the next page to
 * the same list and only notifies the adapter. groupList and adapter are shared by both loaders
 * and by the item click listener.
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
import com.renvolio.classcourse.student.adapter.GroupAdapter;
import com.renvolio.classcourse.student.bean.ClassCourseInfo;
import com.renvolio.classcourse.student.bean.GroupInfo;
import com.renvolio.classcourse.student.bean.PageInfo;
import com.renvolio.classcourse.student.util.AppUtils;
import com.renvolio.classcourse.student.common.request.ResponseListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Description : 资源分组列表
 */
public class ResGroupListActivity extends BaseActivity implements OnLoadMoreListener, OnRefreshListener {
    private IRecyclerView recyclerView;
    private GroupAdapter adapter;
    /**
     * Null until the first successful loadData. onLoadMore dereferences both this and adapter, so
     * it relies on a first page having arrived.
     */
    private List<GroupInfo> groupList;

    private ClassCourseInfo classCourseInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_res_group;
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
        classCourseInfo = getIntentData(ClassCourseInfo.class);
        // Without a course there is no key id for the request, so the screen closes. The return
        // keeps the title and loadData from reading the null field.
        if (null==classCourseInfo) {
            finish();
            return;
        }

        setWhiteBackIcon();
        setTitleText(classCourseInfo.getCourse());
        AppUtils.setupRecyclerView(this, recyclerView);

        loadData(false);
    }

    /**
     * Fetches the page at recyclerView.getCurrentPage() and replaces both the list and the
     * adapter. A refresh therefore drops any rows added by onLoadMore(). The blocking dialog is skipped on
     * refresh because the pull indicator is already showing.
     */
    @Override
    protected void loadData(final boolean isRefresh) {
        if (!isRefresh) showLoading();
        request(getCommonRequest().getResGroupList(classCourseInfo.getKeyId(),
                recyclerView.getCurrentPage()),
                new ResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
                showContent(true);

                PageInfo<GroupInfo> pageInfo = new Gson().fromJson(response,
                        new TypeToken<PageInfo<GroupInfo>>() {
                        }.getType());
                // Replacing the field rather than appending is what makes a refresh start over.
                // The click listener reads this field, so rows appended later by onLoadMore can be
                // tapped too.
                groupList = pageInfo.getRows();
                adapter = new GroupAdapter(getActivity(), groupList);
                adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // 列表位置含 IRecyclerView 的两个头部位置
                        GroupInfo groupInfo = groupList.get(position - 2);
                        // ResListActivity builds its request from the group's class id and key id,
                        // so the course key id is copied onto the group before it is passed on.
                        groupInfo.setClassId(classCourseInfo.getKeyId());

                        openActivity(groupInfo, ResListActivity.class);
                    }
                });
                recyclerView.setIAdapter(adapter);

                IRecyclerViewUtil.updateLoadMore(recyclerView, pageInfo.getPages());
            }

            @Override
            public void onResponseError(int code, String message) {
                // A failed first load shows the error view. A failed refresh only stops the pull
                // indicator, so the rows already shown remain.
                if (!isRefresh) {
                    showError(true);
                } else {
                    recyclerView.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void onLoadMore() {
        // Appended rows share the click offset of 2. For example, after two pages of 10 rows,
        // tapping position 13 reads groupList.get(11), the second row of page two.
        request(getCommonRequest().getResGroupList(classCourseInfo.getKeyId(),
                recyclerView.getCurrentPage()),
                new ResponseListener() {
                    @Override
                    public void onResponseSuccess(String response) {
                        showContent(true);

                        PageInfo<GroupInfo> pageInfo = new Gson().fromJson(response,
                                new TypeToken<PageInfo<GroupInfo>>() {
                                }.getType());
                        groupList.addAll(pageInfo.getRows());
                        adapter.notifyDataSetChanged();

                        IRecyclerViewUtil.updateLoadMore(recyclerView, pageInfo.getPages());
                    }

                    @Override
                    public void onResponseError(int code, String message) {
                        // A failed page only stops the indicator. groupList and the adapter keep
                        // their rows.
                        recyclerView.setRefreshing(false);
                    }
                });
    }

    @Override
    public void onRefresh() {
        loadData(true);
    }
}
