package com.renvolio.classcourse.student.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.b.a.a.a.b_2;
import com.cn.belnotix.baselib.adapter.CommonAdapter;
import com.cn.belnotix.baselib.util.AvatarLoader;
import com.renvolio.classcourse.student.R;
import com.renvolio.classcourse.student.bean.FileInfo;

import java.util.List;

public class FileAdapter extends CommonAdapter<FileInfo> {
    private AvatarLoader imageLoader;

    public FileAdapter(Context context, List<FileInfo> dataList) {
        // No context or empty-state text is passed up. Here the context only feeds AvatarLoader.
        super(R.layout.adp_file, dataList);
        imageLoader = new AvatarLoader(context);
    }

    @Override
    protected void a(b_2 helper, FileInfo item) {
        helper.a(R.id.txtName, item.getName());
        // The hint depends only on whether a path exists. A null path gets the view-only hint, and
        // any path gets the view-or-edit hint.
        if (item.getPath() == null) {
            helper.a(R.id.txtDesc, "点击可查看文件");
        } else {
            helper.a(R.id.txtDesc, "点击可查看或编辑文件");
        }
        imageLoader.loadImage((ImageView) helper.d(R.id.imgFile), item.getPic(), R.mipmap.ic_default_file_detail);
    }
}
