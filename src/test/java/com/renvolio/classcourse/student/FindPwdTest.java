/*
 * Runs the SMS-code password reset in both session states. Logged out, requesting a code and
 * submitting resets the password, after which only the new one logs in. Logged in, the same screen
 * sends codes only to the account's own phone, and the reset issues a new token that later
 * logged-in calls still accept. The last test shows that a bad phone format, an empty code and
 * mismatched passwords are refused before anything changes, because the old password still works
 * afterwards. fill types the code and the two password fields in that order.
 */
package com.renvolio.classcourse.student;

import com.renvolio.classcourse.student.activity.FindPwdActivity;

import org.junit.Test;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Password recovery with an SMS code, logged out (from login) and logged in (from modify password). */
public class FindPwdTest extends AppTest {
    private static final String SENT = "验证码已发送到您的手机上，请注意查收！";
    private static final String DONE = "密码找回成功，可以用新密码登录了！";

    @Test
    public void loggedOutUserSetsNewPasswordWithCode() {
        FindPwdActivity find = start(FindPwdActivity.class);
        assertNull(nextStarted(find)); // no login asked for on the way to a new password
        type(find, R.id.edtPhone, MOBILE);
        assertEquals(SENT, toastAfter(() -> click(find, R.id.btnGetCode)));
        // The button label turns into the countdown as soon as a code is sent.
        assertEquals("60s", text(find.getWindow().getDecorView(), R.id.btnGetCode));

        // server.lastCode returns the code issued for this number, so the test never has to know
        // its value.
        fill(find, server.lastCode(MOBILE), "654321", "654321");
        assertEquals(DONE, toastAfter(() -> click(find, R.id.btnSubmit)));
        assertTrue(find.isFinishing());
        assertNull(loginAs(MOBILE, PASSWORD));
        assertNotNull(loginAs(MOBILE, "654321"));
    }

    @Test
    public void loggedInUserResetsThroughTheUserEndpointsAndStaysLoggedIn() {
        String oldToken = login().getToken();
        FindPwdActivity find = start(FindPwdActivity.class);
        // The logged-in endpoint sends codes to the user's own phone only.
        type(find, R.id.edtPhone, "13900000000");
        assertEquals("手机号与当前账号不符", toastAfter(() -> click(find, R.id.btnGetCode)));
        // No code is stored for the other number, so the refusal came before any code was sent.
        assertNull(server.lastCode("13900000000"));
        type(find, R.id.edtPhone, MOBILE);
        assertEquals(SENT, toastAfter(() -> click(find, R.id.btnGetCode)));

        fill(find, server.lastCode(MOBILE), "654321", "654321");
        assertEquals(DONE, toastAfter(() -> click(find, R.id.btnSubmit)));
        // The renewed token is already in MyApp; the logged-in request made below depends on it.
        assertNotEquals(oldToken, MyApp.getInstance().getUserInfo().getToken());

        // Still logged in with the renewed token: the next logged-in call is answered.
        FindPwdActivity next = start(FindPwdActivity.class);
        type(next, R.id.edtPhone, MOBILE);
        assertEquals(SENT, toastAfter(() -> click(next, R.id.btnGetCode)));
        assertNotNull(loginAs(MOBILE, "654321"));
    }

    @Test
    public void invalidPhoneAndMismatchedPasswordsAreRefusedLocally() {
        FindPwdActivity find = start(FindPwdActivity.class);
        type(find, R.id.edtPhone, "138000000");
        assertEquals("请输入有效手机号！", toastNow(() -> click(find, R.id.btnGetCode)));
        assertEquals("请输入有效手机号！", toastNow(() -> click(find, R.id.btnGetCode)));

        type(find, R.id.edtPhone, MOBILE);
        // A code is requested first so that server.lastCode has one to return further down.
        toastAfter(() -> click(find, R.id.btnGetCode));
        fill(find, "", "654321", "654321");
        assertEquals("请输入验证码！", toastNow(() -> click(find, R.id.btnSubmit)));
        fill(find, server.lastCode(MOBILE), "654321", "654322");
        assertEquals("两遍密码输入不一致！", toastNow(() -> click(find, R.id.btnSubmit)));
        assertFalse(find.isFinishing());
        // The old password still logs in, so none of the refused submits changed it.
        assertNotNull(loginAs(MOBILE, PASSWORD));
    }

    private static void fill(FindPwdActivity find, String code, String pwd, String rePwd) {
        type(find, R.id.edtCode, code);
        type(find, R.id.edtPwd, pwd);
        type(find, R.id.edtRePwd, rePwd);
    }
}
