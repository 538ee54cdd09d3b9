/*
 * Base callback that turns a raw server reply into success or error calls for subclasses.
 * onSuccess reads the code/mess/token envelope and saves any new token into the stored user info.
 * On code "0" it passes the data field's text to onResponseSuccess; other codes go through
 * onWebServiceError, which may toast the message, and then to onResponseError. HTTP failures go
 * straight to onResponseError, and a 401 or 403 also clears the stored user and shows a login
 * prompt on the current activity.
 */
package com.renvolio.classcourse.student.common.request;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.cn.belnotix.baselib.http.HttpCallback;
import com.cn.belnotix.baselib.util.StringUtils;
import com.cn.belnotix.baselib.util.ToastUtil;
import com.cn.belnotix.baselib.view.ConfirmDialog;
import com.renvolio.classcourse.student.MyApp;
import com.renvolio.classcourse.student.activity.LoginActivity;
import com.renvolio.classcourse.student.bean.UserInfo;
import com.renvolio.classcourse.student.util.AppUtils;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求回调
 */

public abstract class ResponseListener implements HttpCallback {
    private int JSON_ERROR_CODE = 20001;
    private String JSON_ERROR_MSG = "数据异常！";
    /**
     * Whether server error messages are shown as a toast; the no-argument constructor turns it on.
     */
    private boolean isToast;

    public ResponseListener() {
        isToast = true;
    }

    public ResponseListener(boolean isToast) {
        this.isToast = isToast;
    }

    @Override
    public void onSuccess(String result) {
        ResponseInfo info = new Gson().fromJson(result, ResponseInfo.class);
        // A non-empty token in any reply replaces the stored one, and setUserInfo is called again
        // so the change is saved.
        if (StringUtils.isNotEmpty(info.getToken())) {
            MyApp.getInstance().getUserInfo().setToken(info.getToken());
            MyApp.getInstance().setUserInfo(MyApp.getInstance().getUserInfo());
        }
        if ("0".equals(info.getCode())) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // getString returns data as text, so an object arrives as its JSON string for the
                // subclass to parse; a missing data key throws and is reported as code 20001.
                onResponseSuccess(jsonObject.getString("data"));
            } catch (JSONException e) {
                e.printStackTrace();
                onResponseError(JSON_ERROR_CODE, JSON_ERROR_MSG);
            }
        } else {
            // The code is parsed as an int, so a reply with code "1001" reaches onWebServiceError
            // as 1001, with mess as the message.
            onWebServiceError(Integer.parseInt(info.getCode()), info.getMess());
        }
    }

    @Override
    public void onNetError(int code, String msg) {
        // Subclasses get the error before the session is cleared and the dialog is built.
        onResponseError(code, msg);
        if (code == 403 || code == 401) {
            MyApp.getInstance().setUserInfo(null);
            final Activity activity = MyApp.getInstance().getCurrentActivity();
            AppUtils.log("activity:" + activity);
            if (activity != null) {
                AppUtils.log("登录失效提示！");
                ConfirmDialog confirmDialog = new ConfirmDialog(activity);
                confirmDialog.setTitle("温馨提示");
                confirmDialog.setMessage("登录失效，请重新登录！");
                // Back presses and outside taps cannot dismiss the dialog, so the only way out is
                // its confirm button, which opens LoginActivity.
                confirmDialog.setCancelable(false);
                confirmDialog.setCanceledOnTouchOutside(false);
                confirmDialog.setOnConfirmListener("去登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(activity, LoginActivity.class));
                        // LoginActivity is started before the other screens are finished.
                        MyApp.getInstance().finishAllExceptLogin();
                    }
                });
                confirmDialog.show();
            }
        }
    }

    public abstract void onResponseSuccess(String t);

    public void onWebServiceError(int code, String msg) {
        if (isToast) {
            ToastUtil.show(msg);
        }
        onResponseError(code, msg);
    }

    public abstract void onResponseError(int code, String msg);

}
