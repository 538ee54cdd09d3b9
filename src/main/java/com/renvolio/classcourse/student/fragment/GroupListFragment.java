/*
 * Lists the resource groups of the class course taken from the hosting ClassCourseDetailActivity,
 * and opens ResListActivity for a tapped group. initData starts the first load itself once the
 * course is known, and finishes the activity when there is none. loadData replaces the groups list
 * and the adapter using the page currently reported by the recycler view. onLoadMore appends
 * further pages to that list, and pull-to-refresh reruns loadData without the loading overlay.
 */
package com.renvolio.classcourse.student.fragment;

import android.view.View;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cn.belnotix.baselib.util.IRecyclerViewUtil;
import com.renvolio.classcourse.student.BaseFragment;
import com.renvolio.classcourse.student.R;
import com.renvolio.classcourse.student.activity.ClassCourseDetailActivity;
import com.renvolio.classcourse.student.activity.ResListActivity;
import com.renvolio.classcourse.student.adapter.GroupAdapter;
import com.renvolio.classcourse.student.bean.ClassCourseInfo;
import com.renvolio.classcourse.student.bean.GroupInfo;
import com.renvolio.classcourse.student.bean.PageInfo;
import com.renvolio.classcourse.student.common.request.ResponseListener;
import com.renvolio.classcourse.student.util.AppUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class GroupListFragment extends BaseFragment
        implements OnLoadMoreListener, OnRefreshListener {

    private IRecyclerView recyclerView;

    private ClassCourseInfo classCourse;
    /**
     * Shared with the adapter; the index is the adapter position minus two, as used in the click
     * handler.
     */
    private List<GroupInfo> groups;
    private GroupAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_res_group;
    }

    @Override
    protected void initView() {
        recyclerView = findView(R.id.recyclerView);
    }

    @Override
    protected void initListener() {
        recyclerView.setOnRefreshListener(this);
        recyclerView.setOnLoadMoreListener(this);
    }

    @Override
    protected void initData() {
        classCourse = ((ClassCourseDetailActivity) getActivity()).getCourseInfo();
        if (classCourse == null) {
            getActivity().finish();
        } else {
            setWhiteBackIcon();
            setTitle(classCourse.getCourseName());
            AppUtils.setupRecyclerView(getActivity(), recyclerView);
            loadData(false);
        }
    }

    @Override
    protected void loadData(final boolean refresh) {
        if (!refresh) {
            showLoading();
        }
        // Groups are requested by classCourse.getKeyId(), not by the class course id used for
        // cloud courses.
        request(getCommonRequest().getResGroupList(classCourse.getKeyId(), recyclerView.getCurrentPage()), new ResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
                showContent(true);
                PageInfo page = new Gson().fromJson(response, new TypeToken<PageInfo<GroupInfo>>(){}.getType());
                groups = page.getRows();
                adapter = new GroupAdapter(getActivity(), groups);
                adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // Adapter positions are two ahead of list indices: position 2 is
                        // groups.get(0).
                        GroupInfo group = groups.get(position - 2);
                        // Stamps the class key on the group itself before passing it on, so
                        // ResListActivity receives it inside the GroupInfo; the change stays on
                        // the element in groups.
                        group.setClassId(classCourse.getKeyId());
                        openActivity(group, ResListActivity.class);
                    }
                });
                recyclerView.setIAdapter(adapter);
                IRecyclerViewUtil.updateLoadMore(recyclerView, page.getPages());
            }

            @Override
            public void onResponseError(int code, String message) {
                // A failed first load shows the error view; a failed refresh keeps the list and
                // stops the indicator.
                if (!refresh) {
                    showError(true);
                } else {
                    recyclerView.setRefreshing(false);
                }
            }
        });
    }


    @Override
    public void onLoadMore() {
        // Needs a successful loadData first, since it appends to groups and notifies the existing
        // adapter.
        request(getCommonRequest().getResGroupList(classCourse.getKeyId(),
                recyclerView.getCurrentPage()), new ResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
                showContent(true);
                PageInfo page = new Gson().fromJson(response, new TypeToken<PageInfo<GroupInfo>>(){}.getType());
                groups.addAll(page.getRows());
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
    public void onRefresh() {
        loadData(true);
    }
}
