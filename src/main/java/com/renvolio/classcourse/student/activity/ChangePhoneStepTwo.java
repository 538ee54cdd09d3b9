/*
 * Second step of changing the phone number: validates a new number, requests an SMS code for it,
 * then submits the old number, new number and code together. On success it writes the new mobile
 * into the app's user info, posts EVENT_PHONE_CHANGED on EventBus and closes. The newPhone field
 * links the two actions: the code request sets it and the submit reads it.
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
import com.renvolio.classcourse.student.common.CommonEvent;
import com.renvolio.classcourse.student.common.request.ResponseListener;

import org.greenrobot.eventbus.EventBus;

/**
 * 更换手机号-设置手机号
 */
public class ChangePhoneStepTwo extends BaseActivity implements View.OnClickListener {

    private TextView oldPhoneView;
    private ClearEditText phoneEdit;
    private ClearEditText codeEdit;
    private CountDownButton getCodeButton;
    private Button submitButton;
    /**
     * Submit sends this value, not the field's current text, so editing the field after requesting
     * a code does not change the submitted number; it is null if no code was requested.
     */
    private String newPhone;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_phone_step_two;
    }

    @Override
    protected void initViews() {
        oldPhoneView = findViewById(R.id.txtOldPhone);
        phoneEdit = findViewById(R.id.edtPhone);
        codeEdit = findViewById(R.id.edtCode);
        getCodeButton = findViewById(R.id.btnGetCode);
        submitButton = findViewById(R.id.btnSubmit);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {
        setWhiteBackIcon();
        setTitleText(R.string.txt_change_phone);
        oldPhoneView.setText(MyApp.getInstance().getUserInfo().getMobile());
    }

    @Override
    protected void loadData(boolean pulldown) {

    }

    /**
     * 获取验证码
     */
    private void requestNewPhoneCode() {
        String phone = phoneEdit.getText().toString().trim();
        // isPhone rejects bad input before any request, and the button is reset to normal so it
        // stays usable.
        if (!StringUtils.isPhone(phone)) {
            getCodeButton.changeState(CountDownButton.STATE_NORMAL);
            ToastUtil.show("请输入有效的手机号！");
            return;
        }
        // Stored before the request, so it stays set even if the request then fails.
        this.newPhone = phone;
        request(getCommonRequest().getNewPhoneCode(phone), new ResponseListener() {
            @Override
            public void onResponseSuccess(String data) {
                // The countdown starts only after the server accepts the request.
                getCodeButton.start();
                ToastUtil.show("验证码已发送到您的手机上，请注意查收！");
            }

            @Override
            public void onResponseError(int code, String message) {
                getCodeButton.changeState(CountDownButton.STATE_NORMAL);
            }
        });
    }

    /**
     * 提交校验
     */
    private void submitPhoneChange() {
        String code = codeEdit.getText().toString().trim();
        // Only the code is checked here; newPhone is not validated again.
        if (!StringUtils.isNotEmpty(code)) {
            ToastUtil.show("请输入验证码！");
        } else {
            showLoading();
            // Disabled during the request to stop duplicate submits; the error handler enables it
            // again.
            submitButton.setEnabled(false);
            request(getCommonRequest().changePhone(MyApp.getInstance().getUserInfo().getMobile(), newPhone, code), new ResponseListener() {
                @Override
                public void onResponseSuccess(String data) {
                    hideLoading();
                    ToastUtil.show("手机更换成功！");
                    // Updates the cached user object in place, then passes it to setUserInfo so
                    // the change also goes through the app's setter.
                    MyApp.getInstance().getUserInfo().setMobile(newPhone); // 更新当前最新手机号
                    MyApp.getInstance().setUserInfo(MyApp.getInstance().getUserInfo());
                    // Subscribers listening for EVENT_PHONE_CHANGED react to the change, so this value
                    // must match what they check.
                    EventBus.getDefault().post(new CommonEvent(CommonEvent.EVENT_PHONE_CHANGED));
                    // Closes this screen after the event is posted.
                    finish();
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
        switch (v.getId()) {
            case R.id.btnGetCode:
                requestNewPhoneCode();
                break;
            case R.id.btnSubmit:
                submitPhoneChange();
                break;
        }
    }
}
