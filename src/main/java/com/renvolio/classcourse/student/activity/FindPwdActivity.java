/*
 * Resets a password using a phone number and an SMS code. requestCode reads, stores and checks the
 * phone number, then asks for a code. submitNewPwd validates the code, the stored phone number and
 * both password fields, then sends the reset. For both requests, checkLogin(false) chooses between
 * a logged-in endpoint and a student endpoint. The countdown button starts counting only after the
 * code request succeeds, and it is reset to normal when the number is invalid or the request
 * fails.
 */
package com.renvolio.classcourse.student.activity;

import android.view.View;
import android.widget.Button;

import cn.yzl.countdown_library.CountDownButton;

import com.cn.belnotix.baselib.util.StringUtils;
import com.cn.belnotix.baselib.util.ToastUtil;
import com.cn.belnotix.baselib.view.ClearEditText;
import com.renvolio.classcourse.student.BaseActivity;
import com.renvolio.classcourse.student.R;
import com.renvolio.classcourse.student.common.request.ResponseListener;

/**
 * 找回密码界面
 */
public class FindPwdActivity extends BaseActivity implements View.OnClickListener {

    private ClearEditText phoneEdit;

    private ClearEditText codeEdit;

    private CountDownButton getCodeButton;

    private ClearEditText newPwdEdit;

    private ClearEditText rePwdEdit;

    private Button submitButton;

    /**
     * Phone number captured when a code was last requested. submitNewPwd checks and sends this
     * value, not the current text of the phone field, so editing the field afterwards does not
     * change which number the reset uses.
     */
    private String phone;

    @Override
    public boolean isNeedLogin() {
        // Also reached from the login screen, before any login (checkLogin(false) picks the endpoint).
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_find_pwd;
    }

    @Override
    protected void initViews() {
        phoneEdit = findViewById(R.id.edtPhone);
        codeEdit = findViewById(R.id.edtCode);
        getCodeButton = findViewById(R.id.btnGetCode);
        newPwdEdit = findViewById(R.id.edtPwd);
        rePwdEdit = findViewById(R.id.edtRePwd);
        submitButton = findViewById(R.id.btnSubmit);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {
        setWhiteBackIcon();
        setTitleText("找回密码");
    }

    @Override
    protected void loadData(boolean isRefreshLoad) {

    }

    private void requestCode() {
        // Trimmed before the phone check, so surrounding spaces do not fail validation.
        phone = phoneEdit.getText().toString().trim();
        if (!StringUtils.isPhone(phone)) {
            // Puts the button back into its normal state so it can be pressed again.
            getCodeButton.changeState(CountDownButton.STATE_NORMAL);
            ToastUtil.show("请输入有效手机号！");
        } else {
            // checkLogin(false) picks the endpoint: logged-in users get the find-password code,
            // others the student code.
            if (checkLogin(false)) {
                request(getCommonRequest().getFindPwdCode(phone),
                        new ResponseListener() {
                            @Override
                            public void onResponseSuccess(String result) {
                                // The countdown starts only after the server has accepted the
                                // request.
                                getCodeButton.start();
                                ToastUtil.show("验证码已发送到您的手机上，请注意查收！");
                            }

                            @Override
                            public void onResponseError(int statusCode, String error) {
                                getCodeButton.changeState(CountDownButton.STATE_NORMAL);
                            }
                        });
            } else {
                request(getCommonRequest().getCodeStudent(phone),
                        new ResponseListener() {
                            @Override
                            public void onResponseSuccess(String result) {
                                getCodeButton.start();
                                ToastUtil.show("验证码已发送到您的手机上，请注意查收！");
                            }

                            @Override
                            public void onResponseError(int statusCode, String error) {
                                getCodeButton.changeState(CountDownButton.STATE_NORMAL);
                            }
                        });
            }
        }
    }

    private void submitNewPwd() {
        String code = codeEdit.getText().toString().trim();
        String newPwd = newPwdEdit.getText().toString().trim();
        String rePwd = rePwdEdit.getText().toString().trim();

        // Checks run in order and only the first failure is shown: the code, then the stored
        // phone, then each password field, then whether the two passwords match. Example: an empty
        // code with mismatched passwords shows only the code message.
        if (!StringUtils.isNotEmpty(code)) {
            ToastUtil.show("请输入验证码！");
        } else if (!StringUtils.isPhone(phone)) {
            ToastUtil.show("请输入有效手机号！");
        } else if (!StringUtils.isNotEmpty(newPwd)) {
            ToastUtil.show("新密码不能为空！");
        } else if (!StringUtils.isNotEmpty(rePwd)) {
            ToastUtil.show("确认密码不能为空！");
        } else if (newPwd.equals(rePwd)) {
            showLoading();
            // The submit button is disabled while the request runs. It is re-enabled only on
            // error; on success the screen closes.
            submitButton.setEnabled(false);
            if (checkLogin(false)) {
                request(getCommonRequest().findPwdWithLoginStatus(phone, code, newPwd, rePwd),
                        new ResponseListener() {
                            @Override
                            public void onResponseSuccess(String result) {
                                ToastUtil.show("密码找回成功，可以用新密码登录了！");
                                hideLoading();
                                finish();
                            }

                            @Override
                            public void onResponseError(int statusCode, String error) {
                                hideLoading();
                                submitButton.setEnabled(true);
                            }
                        });
            } else {
                request(getCommonRequest().findPwdStudent(phone, code, newPwd, rePwd),
                        new ResponseListener() {
                            @Override
                            public void onResponseSuccess(String result) {
                                ToastUtil.show("密码找回成功，可以用新密码登录了！");
                                hideLoading();
                                finish();
                            }

                            @Override
                            public void onResponseError(int statusCode, String error) {
                                hideLoading();
                                submitButton.setEnabled(true);
                            }
                        });
            }
        } else {
            ToastUtil.show("两遍密码输入不一致！");
        }
    }

    @Override
    public void onClick(View v) {
        // Code requests and password submission are dispatched by view id; any other id is
        // ignored.
        switch (v.getId()) {
            case R.id.btnGetCode:
                requestCode();
                break;
            case R.id.btnSubmit:
                submitNewPwd();
                break;
        }
    }
}
