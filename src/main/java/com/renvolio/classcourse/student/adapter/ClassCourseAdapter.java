/*
 * Binds each ClassCourseInfo to the adp_class_course row: a cover image with a default icon, the
 * course name and the class grade.
 */
package com.renvolio.classcourse.student.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;
import com.cn.belnotix.baselib.adapter.CommonAdapter;
import com.cn.belnotix.baselib.util.AvatarLoader;
import com.renvolio.classcourse.student.R;
import com.renvolio.classcourse.student.bean.ClassCourseInfo;

import java.util.List;

public class ClassCourseAdapter extends CommonAdapter<ClassCourseInfo> {
    private AvatarLoader imageLoader;

    public ClassCourseAdapter(Context context, List<ClassCourseInfo> dataList) {
        // The layout and data list go to CommonAdapter together with a flag, two strings and an
        // icon; the base class decides how these are used.
        super(context, R.layout.adp_class_course, dataList, true, R.string.empty_class_course, R.string.empty_class_course_extra, R.mipmap.ic_empty);
        imageLoader = new AvatarLoader(context);
    }

    @Override
    protected void convert(BaseViewHolder helper, ClassCourseInfo item) {
        imageLoader.loadImage(helper.getView(R.id.imgCover),
                item.getCover(),
                R.mipmap.ic_default_class_course);
        helper.setText(R.id.txtCourse, item.getCourse());
        helper.setText(R.id.txtClass, item.getClassGrade());
    }
}
