/*
 * Changes the password. submit trims the three fields and stops at the first empty one, or when
 * the new and repeated values differ. Otherwise it sends the old, new and repeated values to the
 * server. On success it shows a saved toast and closes; on error it only hides the loading view.
 * onClick maps the submit button to submit and the forgot-password link to FindPwdActivity.
 */
package com.renvolio.classcourse.student.activity;

import android.view.View;

import com.cn.belnotix.baselib.util.ToastUtil;
import com.cn.belnotix.baselib.util.StringUtils;
import com.cn.belnotix.baselib.view.ClearEditText;
import com.renvolio.classcourse.student.BaseActivity;
import com.renvolio.classcourse.student.R;
import com.renvolio.classcourse.student.common.request.ResponseListener;

public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener {

    private ClearEditText oldPwdInput;
    private ClearEditText newPwdInput;
    private ClearEditText rePwdInput;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_pwd;
    }

    @Override
    protected void initViews() {
        oldPwdInput = findViewById(R.id.edtOldPwd);
        newPwdInput = findViewById(R.id.edtNewPwd);
        rePwdInput = findViewById(R.id.edtRePwd);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {
        setWhiteBackIcon();
        setTitleText(R.string.txt_modify_pwd);
    }

    @Override
    protected void loadData(boolean refresh) {

    }

    private void submit() {
        String oldPwd = oldPwdInput.getText().toString().trim();
        String newPwd = newPwdInput.getText().toString().trim();
        String rePwd = rePwdInput.getText().toString().trim();

        // Checks run in order and each returns after its own toast, so the user sees one problem
        // at a time, starting with the old password.
        if (!StringUtils.isNotEmpty(oldPwd)) {
            ToastUtil.show("密码不能为空！");
            return;
        }
        if (!StringUtils.isNotEmpty(newPwd)) {
            ToastUtil.show("新密码不能为空！");
            return;
        }

        if (!StringUtils.isNotEmpty(rePwd)) {
            ToastUtil.show("确认密码不能为空！");
            return;
        }

        // Values are compared after trimming, so "abc " and "abc" count as equal.
        if (!newPwd.equals(rePwd)) {
            ToastUtil.show("两遍密码输入不一致！");
            return;
        }

        showLoading();
        // Both the new and repeated values go to the server, even though they were already
        // compared here.
        request(getCommonRequest().savePassword(oldPwd, newPwd, rePwd), new ResponseListener() {

            @Override
            public void onResponseSuccess(String data) {
                ToastUtil.show(R.string.success_save);
                hideLoading();
                finish();
            }

            @Override
            public void onResponseError(int code, String message) {
                // The screen stays open with its input so the user can correct it and resubmit.
                hideLoading();
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                submit();
                break;
            case R.id.txtForgetPwd:
                openActivity(FindPwdActivity.class,true);
                break;
        }
    }
}
