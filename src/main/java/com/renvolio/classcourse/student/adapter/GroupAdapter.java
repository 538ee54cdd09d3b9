/*
 * Binds each GroupInfo to the adp_group row, showing its name and a resource count line.
 */
package com.renvolio.classcourse.student.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;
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
    protected void convert(BaseViewHolder helper, GroupInfo item) {
        helper.setText(R.id.txtName, item.getName());
        // The count is the format argument of the txt_res_count string, resolved through the MyApp
        // singleton; a count of 5 fills that string's placeholder with 5.
        helper.setText(R.id.txtResCount, MyApp.getInstance().getString(R.string.txt_res_count, item.getResourceCount()));
    }
}
