/*
 * Binds each FileInfo to the adp_file row: its name, a hint line and a thumbnail from getPic with
 * a default file icon.
 */
package com.renvolio.classcourse.student.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;
import com.cn.belnotix.baselib.adapter.CommonAdapter;
import com.cn.belnotix.baselib.util.AvatarLoader;
import com.renvolio.classcourse.student.R;
import com.renvolio.classcourse.student.bean.FileInfo;

import java.util.List;

public class FileAdapter extends CommonAdapter<FileInfo> {
    private AvatarLoader imageLoader;

    public FileAdapter(Context context, List<FileInfo> dataList) {
        // No context is passed to the base class; the context here is used only for the image
        // loader.
        super(R.layout.adp_file, dataList);
        imageLoader = new AvatarLoader(context);
    }

    @Override
    protected void convert(BaseViewHolder helper, FileInfo item) {
        helper.setText(R.id.txtName, item.getName());
        // A null path selects the view-only hint, and any non-null path selects the view-or-edit
        // hint.
        if (item.getPath() == null) {
            helper.setText(R.id.txtDesc, "点击可查看文件");
        } else {
            helper.setText(R.id.txtDesc, "点击可查看或编辑文件");
        }
        imageLoader.loadImage(helper.getView(R.id.imgFile), item.getPic(), R.mipmap.ic_default_file_detail);
    }
}
