package com.renvolio.classcourse.student.adapter;

import android.content.Context;

import com.b.a.a.a.b_2;
import com.cn.belnotix.baselib.adapter.CommonAdapter;
import com.renvolio.classcourse.student.MyApp;
import com.renvolio.classcourse.student.R;
import com.renvolio.classcourse.student.bean.GroupInfo;

import java.util.List;

public class GroupAdapter extends CommonAdapter<GroupInfo> {

    public GroupAdapter(Context context, List<GroupInfo> dataList) {
        super(context, R.layout.adp_group, dataList, R.string.txt_empty_res);
    }

    @Override
    protected void a(b_2 helper, GroupInfo item) {
        helper.a(R.id.txtName, item.getName());
        // The count is inserted into the txt_res_count format string. The app instance supplies
        // the resources, so the adapter keeps no Context.
        helper.a(R.id.txtResCount, MyApp.getInstance().getString(R.string.txt_res_count, item.getResourceCount()));
    }
}
