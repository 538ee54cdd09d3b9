package com.renvolio.classcourse.student.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.b.a.a.a.b_2;
import com.cn.belnotix.baselib.adapter.CommonAdapter;
import com.cn.belnotix.baselib.util.AvatarLoader;
import com.renvolio.classcourse.student.R;
import com.renvolio.classcourse.student.bean.ResInfo;

import java.util.List;

public class ResAdapter extends CommonAdapter<ResInfo> {
    private AvatarLoader imageLoader;

    public ResAdapter(Context context, List<ResInfo> dataList) {
        super(context, R.layout.adp_res_content, dataList, R.string.txt_empty_res);
        imageLoader = new AvatarLoader(context);
    }

    @Override
    protected void a(b_2 helper, ResInfo item) {
        // Size text is shown exactly as the item provides it.
        helper.a(R.id.txtSize, item.getFriendlysize());
        helper.a(R.id.txtName, item.getName());
        // The type icon loads from getPic, with ic_default_file_list as the default image.
        imageLoader.loadImage((ImageView) helper.d(R.id.imgType),
                item.getPic(),
                R.mipmap.ic_default_file_list);

    }
}
