/*
 * Creates an account in two steps. sendCode checks the agreement checkbox and the phone number,
 * remembers the number in the phone field, and asks the server to text a code; the countdown
 * starts only once the server accepts. register checks the agreement and that username, code,
 * password and confirmation are non-empty, then sends them with the remembered phone. The submit
 * button stays disabled until the request fails or the screen closes. onClick routes the code
 * button, the submit button and the two policy links.
 */
package com.renvolio.classcourse.student.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import cn.yzl.countdown_library.CountDownButton;

import com.cn.belnotix.baselib.util.ToastUtil;
import com.cn.belnotix.baselib.util.StringUtils;
import com.cn.belnotix.baselib.view.ClearEditText;
import com.renvolio.classcourse.student.BaseActivity;
import com.renvolio.classcourse.student.R;
import com.renvolio.classcourse.student.common.request.ResponseListener;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private ClearEditText usernameInput;
    private ClearEditText phoneInput;
    private ClearEditText codeInput;
    private CountDownButton codeButton;
    private ClearEditText pwdInput;
    private ClearEditText rePwdInput;
    private Button submitButton;

    /**
     * Set by sendCode before the phone format check, and read by register instead of the current
     * field text, so registration uses the number entered at the latest code request.
     */
    private String phone;

    @Override
    public boolean isNeedLogin() {
        // Registering comes before any login.
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initViews() {
        usernameInput = findViewById(R.id.edtUsername);
        phoneInput = findViewById(R.id.edtPhone);
        codeInput = findViewById(R.id.edtCode);
        codeButton = findViewById(R.id.btnGetCode);
        pwdInput = findViewById(R.id.edtPwd);
        rePwdInput = findViewById(R.id.edtRePwd);
        submitButton = findViewById(R.id.btnSubmit);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {
        setWhiteBackIcon();
        setTitleText("注册新用户");
    }

    @Override
    protected void loadData(boolean refresh) {

    }

    /**
     * Every path that does not send a code resets the button to STATE_NORMAL. Only a
     * server-accepted request calls start().
     */
    private void sendCode() {
        if (!((CheckBox) findViewById(R.id.chkBoxAgree)).isChecked()) {
            ToastUtil.show("请阅读并同意相关隐私协议！");
            codeButton.changeState(CountDownButton.STATE_NORMAL);
            return;
        }

        String phone = phoneInput.getText().toString().trim();
        // Stored even when the format check below fails, so this field can hold a number that no
        // code was sent to.
        this.phone = phone;
        if (!StringUtils.isPhone(phone)) {
            codeButton.changeState(CountDownButton.STATE_NORMAL);
            ToastUtil.show("请输入有效手机号！");
            return;
        }

        request(getCommonRequest().getCodeRegister(phone), new ResponseListener() {

            @Override
            public void onResponseSuccess(String data) {
                ToastUtil.show("验证码已发送到您的手机上，请注意查收！");
                // The countdown begins only after the server accepts the request, so a failed
                // request never leaves the button counting down.
                codeButton.start();
            }

            @Override
            public void onResponseError(int code, String message) {
                codeButton.changeState(CountDownButton.STATE_NORMAL);
            }
        });

    }

    /**
     * Unlike sendCode, validation failures here leave the code button alone; only the submit
     * button and the loading view are touched.
     */
    private void register() {

        if (!((CheckBox) findViewById(R.id.chkBoxAgree)).isChecked()) {
            ToastUtil.show("请阅读并同意相关隐私协议！");
            return;
        }

        String username = usernameInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        String pwd = pwdInput.getText().toString().trim();
        String rePwd = rePwdInput.getText().toString().trim();
        // Checks run in order, and each stops at the first empty field with its own toast.
        if (!StringUtils.isNotEmpty(username)) {
            ToastUtil.show(R.string.error_empty_personal_name);
            return;
        }
        if (!StringUtils.isNotEmpty(code)) {
            ToastUtil.show("请输入验证码！");
            return;
        }
        if (!StringUtils.isNotEmpty(pwd)) {
            ToastUtil.show("新密码不能为空！");
            return;
        }

        if (!StringUtils.isNotEmpty(rePwd)) {
            ToastUtil.show("确认密码不能为空！");
            return;
        }



        // Disabling the button before the request blocks a second submit while one is in flight.
        // Only onResponseError turns it back on, because success closes the screen.
        submitButton.setEnabled(false);
        showLoading();
        // If sendCode has never run, phone is still null here, because register does not read
        // phoneInput itself.
        request(getCommonRequest().register(username, phone, code, pwd, rePwd), new ResponseListener() {

            @Override
            public void onResponseSuccess(String data) {
                ToastUtil.show("注册成功，可以登录了！");
                hideLoading();
                finish();
            }

            @Override
            public void onResponseError(int code, String message) {
                hideLoading();
                submitButton.setEnabled(true);
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnGetCode:
                sendCode();
                break;
            case R.id.btnSubmit:
                register();
                break;

            case R.id.txtProtocol:
                openActivity("http://app.example/resourcemanage/privity3.html",WebActivity.class);
                break;
            case R.id.txtPrivacy:
                openActivity("http://app.example/resourcemanage/privity4.html",WebActivity.class);
                break;
        }
    }
}
