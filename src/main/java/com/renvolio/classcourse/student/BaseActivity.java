/*
 * Gives the app's screens shared helpers on top of CNBaseActivity: the network request interface
 * and the logged-in user, both taken from the MyApp singleton, a login check that can send the
 * user to LoginActivity, a white back icon and a status bar text toggle. Both onSaveInstanceState
 * overrides are empty and skip super, so no instance state is written to the bundle.
 */
package com.renvolio.classcourse.student;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;

import com.cn.belnotix.baselib.CNBaseActivity;
import com.renvolio.classcourse.student.activity.LoginActivity;
import com.renvolio.classcourse.student.bean.UserInfo;
import com.renvolio.classcourse.student.common.request.CommonRequest;

public abstract class BaseActivity extends CNBaseActivity {
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    public CommonRequest getCommonRequest() {
        return MyApp.getInstance().getCommonRequest();
    }

    public void setWhiteBackIcon() {
        setLeftIcon(R.mipmap.ic_back_white);
    }

    public UserInfo getUserInfo() {
        return MyApp.getInstance().getUserInfo();
    }

    /**
     * 检查登录
     *
     * @param showAlert 未登录时是否跳转登录页
     * @return 是否登录
     */
    public boolean checkLogin(boolean showAlert) {
        boolean isOk = false;
        // Login is judged only by whether MyApp returns a UserInfo, from memory or from its
        // preferences cache.
        if (getUserInfo() == null) {
            if (showAlert) {
                openActivity(LoginActivity.class, false);
            }
        } else {
            isOk = true;
        }
        return isOk;
    }

    /**
     * 设置状态栏字体颜色
     *
     * @param light true为浅色状态栏(深色字体)
     */
    public void setLightStatusBar(boolean light) {
        View decorView = getWindow().getDecorView();
        // setSystemUiVisibility replaces the whole flag set, so the false branch also clears the
        // light status bar flag that the true branch sets.
        if (light) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }
}
