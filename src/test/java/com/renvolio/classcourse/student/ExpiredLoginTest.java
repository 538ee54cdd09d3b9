package com.renvolio.classcourse.student;

import android.app.Dialog;
import android.view.View;

import com.cn.belnotix.baselib.util.PrefsUtil;
import com.cn.belnotix.baselib.view.ConfirmDialog;
import com.google.gson.Gson;
import com.renvolio.classcourse.student.activity.LoginActivity;
import com.renvolio.classcourse.student.activity.MainActivity;
import com.renvolio.classcourse.student.activity.ModifyPwdActivity;
import com.renvolio.classcourse.student.bean.UserInfo;
import com.renvolio.classcourse.student.common.request.ResponseListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login session: an expired token sends the user back to log in; a renewed token is kept. */
public class ExpiredLoginTest extends AppTest {

    @Test
    public void expiredTokenClearsUserAndLeadsToLoginClosingTheOtherScreens() {
        UserInfo user = login();
        MainActivity main = start(MainActivity.class);
        user.setToken("expired");
        MyApp.getInstance().setUserInfo(user);
        ModifyPwdActivity modify = start(ModifyPwdActivity.class);
        changePassword(modify, PASSWORD, "654321");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertNotNull(find(dialog, "登录失效，请重新登录！"));
        assertNull(MyApp.getInstance().getUserInfo());
        assertNull(new PrefsUtil("user_info").getString("user_info"));

        find(dialog, "去登录").performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(modify).getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertTrue(modify.isFinishing());
    }

    @Test
    public void forbiddenAlsoEndsTheLoginButANetworkFailureDoesNot() {
        login();
        start(ModifyPwdActivity.class);
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onResponseSuccess(String data) {
            }

            @Override
            public void onResponseError(int code, String msg) {
            }
        };
        listener.onNetError(-1, "网络异常");
        assertNotNull(MyApp.getInstance().getUserInfo());
        assertNull(ShadowDialog.getLatestDialog());
        listener.onNetError(403, "Forbidden");
        assertNull(MyApp.getInstance().getUserInfo());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
    }

    @Test
    public void renewedTokenReplacesTheStoredOneAndIsKept() {
        String oldToken = login().getToken();
        ModifyPwdActivity modify = start(ModifyPwdActivity.class);
        assertEquals("保存成功！", toastAfter(() -> changePassword(modify, PASSWORD, "654321")));
        assertTrue(modify.isFinishing());

        String token = MyApp.getInstance().getUserInfo().getToken();
        assertNotEquals(oldToken, token);
        String stored = new PrefsUtil("user_info").getString("user_info");
        assertEquals(token, new Gson().fromJson(stored, UserInfo.class).getToken());

        // The server takes the renewed token: a wrong old password is refused, not the login.
        ModifyPwdActivity again = start(ModifyPwdActivity.class);
        assertEquals("原密码错误", toastAfter(() -> changePassword(again, PASSWORD, "777777")));
        assertNotNull(MyApp.getInstance().getUserInfo());
    }

    private static void changePassword(ModifyPwdActivity modify, String old, String pwd) {
        type(modify, R.id.edtOldPwd, old);
        type(modify, R.id.edtNewPwd, pwd);
        type(modify, R.id.edtRePwd, pwd);
        click(modify, R.id.btnSubmit);
    }

    private static View find(Dialog dialog, String text) {
        ArrayList<View> views = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return views.isEmpty() ? null : views.get(0);
    }
}
