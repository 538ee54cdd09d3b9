/*
 * Covers what happens when a session is lost. The first test logs in and replaces the token in
 * MyApp with one the server will not accept. It then submits a password change and checks for a
 * dialog that cannot be cancelled, that the user is cleared both in memory and in the user_info
 * preferences, and that the dialog's button opens LoginActivity and finishes the screens beneath
 * it. The second test calls ResponseListener.onNetError directly: code -1 leaves the user in place
 * and shows no dialog, while 403 clears the user and raises the same ConfirmDialog.
 */
package com.renvolio.classcourse.student;

import android.app.Dialog;

import com.cn.belnotix.baselib.util.PrefsUtil;
import com.cn.belnotix.baselib.view.ConfirmDialog;
import com.renvolio.classcourse.student.activity.LoginActivity;
import com.renvolio.classcourse.student.activity.MainActivity;
import com.renvolio.classcourse.student.activity.ModifyPwdActivity;
import com.renvolio.classcourse.student.bean.UserInfo;
import com.renvolio.classcourse.student.common.request.ResponseListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login session: an expired or forbidden login sends the user back to log in; a network failure does not. */
public class ExpiredLoginTest extends AppTest {

    @Test
    public void expiredTokenClearsUserAndLeadsToLoginClosingTheOtherScreens() {
        UserInfo user = login();
        // MainActivity is started before the token is spoiled, so its finishing can be checked at
        // the end.
        MainActivity main = start(MainActivity.class);
        // Only the in-memory copy is changed through setUserInfo, so the submit below goes out
        // with this token.
        user.setToken("expired");
        MyApp.getInstance().setUserInfo(user);
        ModifyPwdActivity modify = start(ModifyPwdActivity.class);
        ModifyPwdTest.fill(modify, PASSWORD, "654321", "654321");
        click(modify, R.id.btnSubmit);
        // The dialog appears only after the server answers the submit, so the test waits for it
        // instead of reading it right after the click.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertNotNull(find(dialog(), "登录失效，请重新登录！"));
        assertNull(MyApp.getInstance().getUserInfo());
        assertNull(new PrefsUtil("user_info").getString("user_info"));

        // The one button both starts LoginActivity and finishes every open screen, including the
        // MainActivity started first.
        find(dialog(), "去登录").performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(modify).getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertTrue(modify.isFinishing());
    }

    @Test
    public void forbiddenAlsoEndsTheLoginButANetworkFailureDoesNot() {
        login();
        start(ModifyPwdActivity.class);
        // The overrides are empty, so everything checked below comes from onNetError as
        // ResponseListener itself defines it.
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

}
