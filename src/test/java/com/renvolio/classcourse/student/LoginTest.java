/*
 * Checks the login screen. fill sets the agreement box and the two fields; a click then either
 * logs in, stores the user in MyApp and opens MainActivity, or is refused. After a good login, a
 * second LoginActivity sends a request that needs a login through its own request helper, which
 * shows the stored token is sent, and it also shows the remembered phone. The refusal test covers
 * the unchecked box, blank fields and a wrong password whose message comes from the server. The
 * last test follows each link to its screen or page.
 */
package com.renvolio.classcourse.student;

import android.content.Intent;
import android.widget.CheckBox;

import com.renvolio.classcourse.student.activity.FindPwdActivity;
import com.renvolio.classcourse.student.activity.LoginActivity;
import com.renvolio.classcourse.student.activity.MainActivity;
import com.renvolio.classcourse.student.activity.RegisterActivity;
import com.renvolio.classcourse.student.activity.WebActivity;
import com.renvolio.classcourse.student.common.request.ResponseListener;

import org.junit.Test;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Login: checks, the server's answer, the stored user and the links of the login screen. */
public class LoginTest extends AppTest {

    @Test
    public void rightPasswordStoresUserSendsItsTokenAndRemembersPhone() {
        LoginActivity login = start(LoginActivity.class);
        fill(login, true, MOBILE, PASSWORD);
        click(login, R.id.btnLogin);
        // The screen finishes only once the server has answered, so the checks wait for that.
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals(MOBILE, MyApp.getInstance().getUserInfo().getMobile());

        // The stored token now goes out as jtoken: a call that needs login is answered.
        LoginActivity again = start(LoginActivity.class);
        // A one-slot array lets the anonymous listener hand back its result; it stays null until
        // either callback runs.
        final String[] page = new String[1];
        again.request(again.getCommonRequest().getJoinClassCourseList(1), new ResponseListener() {
            @Override
            public void onResponseSuccess(String data) {
                page[0] = data;
            }

            @Override
            public void onResponseError(int code, String msg) {
                // Errors are recorded as well, so waitFor also ends on failure and the assertion
                // message shows the code.
                page[0] = "error " + code;
            }
        });
        waitFor(() -> page[0] != null);
        assertTrue(page[0], page[0].contains("\"rows\""));
        // The new screen fills the phone field with the number used at the last login.
        assertEquals(MOBILE, text(again.getWindow().getDecorView(), R.id.edtPhone));
    }

    @Test
    public void refusalsSendNothingAndWrongPasswordShowsServersMessage() {
        LoginActivity login = start(LoginActivity.class);
        fill(login, false, MOBILE, PASSWORD);
        assertEquals("请阅读并同意相关隐私协议！", toastNow(() -> click(login, R.id.btnLogin)));
        // With the box unchecked, no user is stored.
        assertNull(MyApp.getInstance().getUserInfo());
        fill(login, true, "", PASSWORD);
        assertEquals("账号或密码不能为空！", toastNow(() -> click(login, R.id.btnLogin)));
        // A password of only spaces is refused like a blank phone.
        fill(login, true, MOBILE, "   ");
        assertEquals("账号或密码不能为空！", toastNow(() -> click(login, R.id.btnLogin)));

        fill(login, true, MOBILE, "wrong");
        assertEquals("手机号或密码错误", toastAfter(() -> click(login, R.id.btnLogin)));
        // A refused login stores no user, starts nothing and leaves the screen open.
        assertNull(MyApp.getInstance().getUserInfo());
        assertNull(nextStarted(login));
        assertFalse(login.isFinishing());
    }

    @Test
    public void linksOpenTheirScreens() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.txtForgetPwd);
        assertEquals(FindPwdActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        click(login, R.id.txtRegister);
        assertEquals(RegisterActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        click(login, R.id.txtProtocol);
        Intent protocol = nextStarted(login);
        assertEquals(WebActivity.class.getName(), protocol.getComponent().getClassName());
        // The page address comes under the activity's extra key; only the file name is checked,
        // not the host.
        assertTrue(protocol.getStringExtra(login.getExtraKey()).endsWith("privity3.html"));
        click(login, R.id.txtPrivacy);
        assertTrue(nextStarted(login).getStringExtra(login.getExtraKey()).endsWith("privity4.html"));
        assertFalse(login.isFinishing());
    }

    /**
     * Static and package-private, so other tests in the package can call it; the box is set first,
     * then phone and password.
     */
    static void fill(LoginActivity login, boolean agree, String phone, String password) {
        ((CheckBox) login.findViewById(R.id.chkBoxAgree)).setChecked(agree);
        type(login, R.id.edtPhone, phone);
        type(login, R.id.edtPwd, password);
    }
}
