/*
 * Confirms a successful join. It shows the joined course's name and cover and announces the join
 * on the event bus. Its submit button opens the course's resource group list with the same course,
 * then closes this screen. Without course data in the intent it closes at once.
 */
package com.renvolio.classcourse.student.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.belnotix.baselib.util.AvatarLoader;
import com.renvolio.classcourse.student.BaseActivity;
import com.renvolio.classcourse.student.R;
import com.renvolio.classcourse.student.bean.ClassCourseInfo;
import com.renvolio.classcourse.student.common.CommonEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 加入班课成功界面
 */
public class JoinClassCourseSuccessActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 数据
     */
    private ClassCourseInfo classCourse;

    /**
     * 封面
     */
    private ImageView coverView;

    /**
     * 班课名字
     */
    private TextView nameView;

    /**
     * 图片加载器
     */
    private AvatarLoader imageLoader;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_join_class_course_success;
    }

    @Override
    protected void initViews() {
        coverView = findViewById(R.id.imgClassCourse);
        nameView = findViewById(R.id.txtClassName);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initData() {
        setWhiteBackIcon();
        classCourse = getIntentData(ClassCourseInfo.class);

        setTitleText("提示");

        if (classCourse == null) {
            finish();
        } else {
            // Same grade-plus-name format as the step-two screen.
            nameView.setText(classCourse.getClassGrade() + " " + classCourse.getCourseName());
            imageLoader = new AvatarLoader(this);
            imageLoader.loadImage(coverView, classCourse.getCover(), R.mipmap.ic_default_class_course);

            // EVENT_JOIN_CLASS_SUCCESS is posted only when valid course data arrived. If data is missing,
            // the page closes without posting.
            EventBus.getDefault().post(new CommonEvent(CommonEvent.EVENT_JOIN_CLASS_SUCCESS));
        }
    }

    @Override
    protected void loadData(boolean isRefreshLoad) {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnSubmit:
                // Passes the course on so the resource list has the course it belongs to.
                // Finishing here means Back from that list does not return to this screen.
                openActivity(classCourse, ResGroupListActivity.class);
                finish();
                break;
        }
    }
}
