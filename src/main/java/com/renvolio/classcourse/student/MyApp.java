/*
 * Application object that owns the shared network interface and the logged-in user. The
 * CommonRequest is built once, on first use, from a Retrofit client whose base URL comes from the
 * course.server system property or a built-in default. UserInfo is kept both in memory and as JSON
 * in the user_info preferences file: getUserInfo reads the cache lazily, and setUserInfo writes or
 * clears both copies. finishAllExceptLogin closes every tracked activity that is not a
 * LoginActivity.
 */
package com.renvolio.classcourse.student;

import android.app.Activity;
import android.os.StrictMode;

import com.cn.belnotix.baselib.CNApp;
import com.cn.belnotix.baselib.net.RetrofitManager;
import com.cn.belnotix.baselib.util.StringUtils;
import com.cn.belnotix.baselib.util.PrefsUtil;
import com.renvolio.classcourse.student.activity.LoginActivity;
import com.renvolio.classcourse.student.bean.UserInfo;
import com.renvolio.classcourse.student.common.request.CommonRequest;
import com.renvolio.classcourse.student.common.request.RequestInterceptor;
import com.google.gson.Gson;

import retrofit2.Retrofit;

import java.util.ArrayList;
import java.util.List;

public class MyApp extends CNApp {
    private CommonRequest request;
    private UserInfo userInfo;
    private PrefsUtil userCache;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must exist before getUserInfo or setUserInfo runs, since both use it without a null
        // check.
        userCache = new PrefsUtil("user_info");
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        RetrofitManager.setTimeout(60 * 1000);
    }

    private Retrofit createRetrofit() {
        return RetrofitManager.getInstance()
                .build(System.getProperty("course.server", "https://course.example/"), new RequestInterceptor());
    }

    public CommonRequest getCommonRequest() {
        if (request == null)
            request = createRetrofit()
                    .create(CommonRequest.class);
        return request;
    }

    public static MyApp getInstance() {
        return (MyApp) CNApp.getApp();
    }

    public UserInfo getUserInfo() {
        // Only a null in-memory user triggers a read; an empty or missing cached string leaves the
        // result null, which checkLogin treats as logged out.
        if (userInfo == null) {
            String info = userCache.getString("user_info");
            if (StringUtils.isNotEmpty(info)) {
                userInfo = new Gson().fromJson(info, UserInfo.class);
            }
        }
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        if (userInfo != null) {
            // The JSON copy outlives the process, so getUserInfo restores the same user after a
            // restart.
            userCache.putString("user_info", new Gson().toJson(userInfo));
        } else {
            userCache.remove("user_info");
        }
        this.userInfo = userInfo;
    }

    public void finishAllExceptLogin() {
        // Activities are gathered first and finished in a second loop, so the loop over
        // getActivities() never runs while finish() is being called.
        List<Activity> activities = new ArrayList<>();
        if (StringUtils.isNotEmpty(getActivities())) {
            for (Activity activity : getActivities()) {
                try {
                    if (!(activity instanceof LoginActivity)) {
                        activities.add(activity);
                    }
                } catch (Exception e) {
                    activities.add(activity);
                }
            }
        }

        if (StringUtils.isNotEmpty(activities)) {
            for (Activity activity : activities) {
                activity.finish();
            }
            activities.clear();
        }
    }
}
