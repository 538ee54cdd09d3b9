/*
 * First step of changing the phone number: shows the account's current mobile, requests an SMS
 * code for it and submits that code for verification. A successful check opens ChangePhoneStepTwo.
 * The countdown button starts only after the code request succeeds, and the submit button stays
 * disabled while a verification is in flight.
 */
package com.renvolio.classcourse.student.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.yzl.countdown_library.CountDownButton;

import com.cn.belnotix.baselib.util.StringUtils;
import com.cn.belnotix.baselib.util.ToastUtil;
import com.cn.belnotix.baselib.view.ClearEditText;
import com.renvolio.classcourse.student.BaseActivity;
import com.renvolio.classcourse.student.MyApp;
import com.renvolio.classcourse.student.R;
import com.renvolio.classcourse.student.common.request.ResponseListener;

/**
 * 更换手机号-验证手机号
 */
public class ChangePhoneStepOne extends BaseActivity implements View.OnClickListener {

    private TextView oldPhoneView;
    private ClearEditText codeEdit;
    private CountDownButton getCodeButton;
    private Button submitButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_phone_step_one;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {
        // Views are looked up here because initViews is empty in this class; initData uses
        // oldPhoneView, so it must run after this.
        oldPhoneView = findViewById(R.id.txtOldPhone);
        codeEdit = findViewById(R.id.edtCode);
        getCodeButton = findViewById(R.id.btnGetCode);
        submitButton = findViewById(R.id.btnSubmit);
    }

    @Override
    protected void initData() {
        setWhiteBackIcon();
        setTitleText(R.string.txt_change_phone);
        // Reads the mobile from the app's user info into the view found in initListeners.
        oldPhoneView.setText(MyApp.getInstance().getUserInfo().getMobile());
    }

    @Override
    protected void loadData(boolean pulldown) {

    }

    /**
     * 获取验证码
     */
    private void requestVerifyCode() {
        // The code goes to the mobile stored in the logged-in user's info, not to any typed
        // number.
        request(getCommonRequest().getCodeWithLoginStatus(MyApp.getInstance().getUserInfo().getMobile()), new ResponseListener() {
            @Override
            public void onResponseSuccess(String data) {
                // The countdown starts only after the server accepts, so a failed request does not
                // block a retry.
                getCodeButton.start();
                ToastUtil.show("验证码已发送到您的手机上，请注意查收！");
            }

            @Override
            public void onResponseError(int code, String message) {
                // Puts the button back to its normal state so the user can ask again.
                getCodeButton.changeState(CountDownButton.STATE_NORMAL);
            }
        });
    }

    /**
     * 提交校验
     */
    private void submitVerifyCode() {
        String code = codeEdit.getText().toString().trim();
        // Blank or whitespace-only input is rejected locally and no request is sent.
        if (!StringUtils.isNotEmpty(code)) {
            ToastUtil.show("请输入验证码！");
        } else {
            showLoading();
            // Disabled while waiting so repeated taps cannot send duplicate verifications; only
            // the error path enables it again.
            submitButton.setEnabled(false);
            request(getCommonRequest().verifyPhoneByChangePhone(MyApp.getInstance().getUserInfo().getMobile(), code), new ResponseListener() {
                @Override
                public void onResponseSuccess(String data) {
                    hideLoading();
                    // On success the button stays disabled because the flow moves on to step two.
                    openActivity(ChangePhoneStepTwo.class, true);
                }

                @Override
                public void onResponseError(int code, String message) {
                    hideLoading();
                    submitButton.setEnabled(true);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; any other id does nothing.
        switch (v.getId()) {
            case R.id.btnGetCode:
                requestVerifyCode();
                break;
            case R.id.btnSubmit:
                submitVerifyCode();
                break;
        }
    }
}
