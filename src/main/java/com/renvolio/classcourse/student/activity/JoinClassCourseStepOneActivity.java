/*
 * First step of joining a class course. The user types a class code and the server is asked for
 * the course with that code. On success the parsed ClassCourseInfo is passed to the second step
 * and this screen closes, while an empty code only shows a prompt.
 */
package com.renvolio.classcourse.student.activity;

import android.view.View;
import android.widget.EditText;

import com.cn.belnotix.baselib.util.StringUtils;
import com.cn.belnotix.baselib.util.ToastUtil;
import com.renvolio.classcourse.student.BaseActivity;
import com.renvolio.classcourse.student.R;
import com.renvolio.classcourse.student.bean.ClassCourseInfo;
import com.renvolio.classcourse.student.common.request.ResponseListener;
import com.google.gson.Gson;

/**
 * 加入班课界面，第一步
 */
public class JoinClassCourseStepOneActivity extends BaseActivity implements View.OnClickListener {

    private EditText classCourseIdEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_join_class_course_step_one;
    }

    @Override
    protected void initViews() {
        classCourseIdEdit = findViewById(R.id.edtClassCourseId);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initData() {
        setWhiteBackIcon();
        setTitleText(R.string.txt_join_class_course);
    }

    @Override
    protected void loadData(boolean isRefreshLoad) {

    }

    private void queryClassCourse() {
        // Trimmed, so a code made only of spaces counts as empty and sends no request.
        String classCode = classCourseIdEdit.getText().toString().trim();
        if (StringUtils.isNotEmpty(classCode)) {
            showLoading();
            request(getCommonRequest().getClassByCode(classCode), new ResponseListener() {

                @Override
                public void onResponseSuccess(String result) {
                    hideLoading();
                    ClassCourseInfo classCourse = new Gson().fromJson(result, ClassCourseInfo.class);
                    openActivity(classCourse, JoinClassCourseStepTwoActivity.class);
                    // Closing here means Back from step two does not return to this screen.
                    finish();
                }

                @Override
                public void onResponseError(int statusCode, String error) {
                    // On error only the loading state is cleared, and the typed code stays in
                    // place for another try.
                    hideLoading();
                }
            });
        } else {
            ToastUtil.show("请输入班课ID！");
        }
    }

    @Override
    public void onClick(View v) {
        // Only the submit button is handled.
        switch (v.getId()) {
            case R.id.btnSubmit:
                queryClassCourse();
                break;
        }
    }
}
