/*
 * Fragment counterpart of BaseActivity: it shares MyApp's request interface, the white back icon
 * and an empty onSaveInstanceState, and it forwards permission requests to the host activity.
 */
package com.renvolio.classcourse.student;

import android.os.Bundle;

import com.cn.belnotix.baselib.CNBaseFragment;
import com.cn.belnotix.baselib.permission.PermissionHandler;
import com.renvolio.classcourse.student.common.request.CommonRequest;

public abstract class BaseFragment extends CNBaseFragment {
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    public CommonRequest getCommonRequest() {
        return MyApp.getInstance().getCommonRequest();
    }

    public void setWhiteBackIcon() {
        setLeftIcon(R.mipmap.ic_back_white);
    }

    /**
     * The host must be a BaseActivity or the cast throws; the handler is set on the activity
     * before checkPermissions runs, so the activity already holds it when the check starts.
     */
    public void requestPermission(PermissionHandler handler) {
        ((BaseActivity) getActivity()).setPermissionHandler(handler);
        handler.checkPermissions();
    }
}
