/*
 * Second step of joining: shows the course passed from step one and joins it. initData closes the
 * screen when no course arrived. Otherwise it shows the password row only for non-public courses
 * and fills in the name and cover. The submit button picks the join request by isPublic, sending
 * the course key alone or together with the typed password. A successful join opens the success
 * screen with the same course and closes this one.
 */
package com.renvolio.classcourse.student.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.belnotix.baselib.util.AvatarLoader;
import com.cn.belnotix.baselib.util.StringUtils;
import com.cn.belnotix.baselib.util.ToastUtil;
import com.cn.belnotix.baselib.view.ClearEditText;
import com.renvolio.classcourse.student.BaseActivity;
import com.renvolio.classcourse.student.R;
import com.renvolio.classcourse.student.bean.ClassCourseInfo;
import com.renvolio.classcourse.student.common.request.ResponseListener;

/**
 * 加入班课页面，第二步
 */
public class JoinClassCourseStepTwoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 班课信息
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

    private ClearEditText pwdEdit;

    /**
     * Row holding the password field, hidden for public courses and shown for all others.
     */
    private View pwdLayout;

    /**
     * 图片加载器
     */
    private AvatarLoader imageLoader;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_join_class_course_step_two;
    }

    @Override
    protected void initViews() {
        coverView = findViewById(R.id.imgClassCourse);
        nameView = findViewById(R.id.txtName);
        pwdEdit = findViewById(R.id.edtClassCoursePwd);
        pwdLayout = findViewById(R.id.lltPwd);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initData() {
        setWhiteBackIcon();
        setTitleText(R.string.txt_join_class_course);
        classCourse = getIntentData(ClassCourseInfo.class);
        if (classCourse == null) {
            finish();
        } else {
            // Visibility follows isPublic so the password row appears exactly when onClick will
            // take the password path.
            if (classCourse.isPublic()) {
                pwdLayout.setVisibility(View.GONE);
            } else {
                pwdLayout.setVisibility(View.VISIBLE);
            }

            // The name shows the grade, then the course name, separated by one space.
            nameView.setText(classCourse.getClassGrade() + " " + classCourse.getCourseName());
            imageLoader = new AvatarLoader(this);

            imageLoader.loadImage(coverView, classCourse.getCover(), R.mipmap.ic_placeholder);
        }
    }

    @Override
    protected void loadData(boolean isRefreshLoad) {

    }

    /**
     * 加入公开班课
     */
    private void joinPublic() {
        // No password is needed here; the course key alone is sent.
        request(getCommonRequest().joinClassCourse(classCourse.getKeyId()), new ResponseListener() {

            @Override
            public void onResponseSuccess(String result) {
                hideLoading();
                // The same course object is passed on so the success screen can show its name and
                // cover without another request.
                openActivity(classCourse, JoinClassCourseSuccessActivity.class);
                finish();
            }

            @Override
            public void onResponseError(int statusCode, String error) {
                hideLoading();
            }
        });
    }

    /**
     * 加入私有班课
     */
    private void joinWithPwd() {
        String pwd = pwdEdit.getText().toString().trim();
        // An empty trimmed password is refused locally with a prompt, and no request is sent.
        if (StringUtils.isNotEmpty(pwd)) {
            showLoading();
            request(getCommonRequest().joinClassCoursePwd(classCourse.getKeyId(), pwd), new ResponseListener() {

                @Override
                public void onResponseSuccess(String result) {
                    hideLoading();
                    openActivity(classCourse, JoinClassCourseSuccessActivity.class);
                    finish();
                }

                @Override
                public void onResponseError(int statusCode, String error) {
                    hideLoading();
                }
            });
        } else {
            ToastUtil.show("请输入密码！");
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnSubmit:
                // Public courses are joined directly and all others need the password, matching
                // the field visibility set in initData.
                if (classCourse.isPublic()) {
                    joinPublic();
                } else {
                    joinWithPwd();
                }
                break;
        }
    }
}
