/*
 * Binds each ResInfo to the adp_res_content row: its friendly size text, its name and a type image
 * loaded from getPic, with ic_default_file_list as the default.
 */
package com.renvolio.classcourse.student.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;
import com.cn.belnotix.baselib.adapter.CommonAdapter;
import com.cn.belnotix.baselib.util.AvatarLoader;
import com.renvolio.classcourse.student.R;
import com.renvolio.classcourse.student.bean.ResInfo;

import java.util.List;

public class ResAdapter extends CommonAdapter<ResInfo> {
    private AvatarLoader imageLoader;

    public ResAdapter(Context context, List<ResInfo> dataList) {
        // Uses the same base constructor form as GroupAdapter and shares the txt_empty_res string
        // with it.
        super(context, R.layout.adp_res_content, dataList, R.string.txt_empty_res);
        imageLoader = new AvatarLoader(context);
    }

    @Override
    protected void convert(BaseViewHolder helper, ResInfo item) {
        helper.setText(R.id.txtSize, item.getFriendlysize());
        helper.setText(R.id.txtName, item.getName());
        imageLoader.loadImage(helper.getView(R.id.imgType),
                item.getPic(),
                R.mipmap.ic_default_file_list);

    }
}
