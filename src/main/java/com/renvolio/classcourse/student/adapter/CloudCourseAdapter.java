/*
 * Binds each CloudCourseInfo to the adp_cloud_course row, showing its name and its picture, with a
 * default course icon.
 */
package com.renvolio.classcourse.student.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;
import com.cn.belnotix.baselib.adapter.CommonAdapter;
import com.cn.belnotix.baselib.util.AvatarLoader;
import com.renvolio.classcourse.student.R;
import com.renvolio.classcourse.student.bean.CloudCourseInfo;

import java.util.List;

public class CloudCourseAdapter extends CommonAdapter<CloudCourseInfo> {
    private AvatarLoader imageLoader;

    public CloudCourseAdapter(Context context, List<CloudCourseInfo> dataList) {
        super(context, R.layout.adp_cloud_course, dataList, R.string.txt_empty_class_cloud);
        imageLoader = new AvatarLoader(context);
    }

    @Override
    protected void convert(BaseViewHolder helper, CloudCourseInfo item) {
        helper.setText(R.id.txtName, item.getName());
        // setGone with true makes the delete icon visible on every row, and addOnClickListener
        // sends its clicks to the adapter's child-click listener rather than to the row click.
        helper.setGone(R.id.imgDel, true);
        helper.addOnClickListener(R.id.imgDel);
        imageLoader.loadImage(helper.getView(R.id.imgCourse), item.getPic(), R.mipmap.ic_default_class_course);
    }
}
