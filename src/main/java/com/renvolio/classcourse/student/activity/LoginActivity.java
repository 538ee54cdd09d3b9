/*
 * Signs a user in. initData fills the phone field from the "user_info" preferences. login checks
 * the agreement checkbox and that both trimmed inputs are non-empty, then sends the credentials. A
 * successful response is parsed into UserInfo and stored on the MyApp singleton, the username is
 * written back to preferences, and MainActivity opens. onClick routes the screen's buttons and
 * links to login, password recovery, registration or the two policy pages shown in WebActivity.
 */
package com.renvolio.classcourse.student.activity;

import android.view.View;
import android.widget.CheckBox;

import com.cn.belnotix.baselib.util.PrefsUtil;
import com.cn.belnotix.baselib.util.ToastUtil;
import com.cn.belnotix.baselib.util.StringUtils;
import com.cn.belnotix.baselib.view.ClearEditText;
import com.renvolio.classcourse.student.BaseActivity;
import com.renvolio.classcourse.student.MyApp;
import com.renvolio.classcourse.student.R;
import com.renvolio.classcourse.student.bean.UserInfo;
import com.renvolio.classcourse.student.util.AppUtils;
import com.renvolio.classcourse.student.common.request.ResponseListener;
import com.google.gson.Gson;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private ClearEditText phoneInput;
    private ClearEditText pwdInput;
    /**
     * Created in initData, so login's success callback relies on initData having run first.
     */
    private PrefsUtil prefs;


    @Override
    public boolean isNeedLogin() {
        // Returning false lets this screen open without a signed-in user, which it must, since
        // this is where sign-in happens.
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initViews() {
        phoneInput = findViewById(R.id.edtPhone);
        pwdInput = findViewById(R.id.edtPwd);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {
        setTitleText(R.string.txt_login);
        setStatusBarColor(R.color.windowColor);
        setLightStatusBar(true);
        prefs = new PrefsUtil("user_info");
        // Fills in the last username that logged in successfully; it is saved only in
        // onResponseSuccess below, so failed attempts never change it.
        phoneInput.setText(prefs.getString("username"));

    }

    @Override
    protected void loadData(boolean refresh) {

    }

    private void login() {
        if (!((CheckBox) findViewById(R.id.chkBoxAgree)).isChecked()) {
            ToastUtil.show("请阅读并同意相关隐私协议！");
            return;
        }
        // Both fields are trimmed, so input of only spaces counts as empty and is rejected by the
        // next check.
        String username = phoneInput.getText().toString().trim();
        String password = pwdInput.getText().toString().trim();
        if (!StringUtils.isNotEmpty(username) || !StringUtils.isNotEmpty(password)) {
            ToastUtil.show("账号或密码不能为空！");
            return;
        }
        showLoading();
        request(getCommonRequest().login(username, password), new ResponseListener() {

            @Override
            public void onResponseSuccess(String data) {
                hideLoading();
                // The success payload must be UserInfo JSON; whatever Gson builds becomes the
                // app-wide user before MainActivity opens.
                UserInfo userInfo = new Gson().fromJson(data, UserInfo.class);
                AppUtils.log("userInfo:" + userInfo);
                MyApp.getInstance().setUserInfo(userInfo);
                prefs.putString("username", username);
                openActivity(MainActivity.class, true);
            }

            @Override
            public void onResponseError(int code, String message) {
                // Only the loading view is cleared; the entered fields stay so the user can retry.
                hideLoading();
            }
        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                login();
                break;
            case R.id.txtForgetPwd:
                openActivity(FindPwdActivity.class,false);
                break;
            case R.id.txtProtocol:
                openActivity("http://app.example/resourcemanage/privity3.html",WebActivity.class);
                break;
            case R.id.txtPrivacy:
                openActivity("http://app.example/resourcemanage/privity4.html",WebActivity.class);
                break;
            case R.id.txtRegister:
                openActivity(RegisterActivity.class,false);
                break;
        }
    }
}
