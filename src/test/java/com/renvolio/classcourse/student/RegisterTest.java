/*
 * Drives the registration screen against the test server through the base class's helpers. A fresh
 * number gets an SMS code, the form is filled and submitted, and the new account is then used to
 * log in. The other tests check the order in which the code button and the submit button refuse
 * bad input. They also check that a wrong code keeps the screen open with submit enabled and
 * creates no account. agree and fill are the shared steps.
 */
package com.renvolio.classcourse.student;

import android.widget.CheckBox;

import com.renvolio.classcourse.student.activity.LoginActivity;
import com.renvolio.classcourse.student.activity.MainActivity;
import com.renvolio.classcourse.student.activity.RegisterActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Register: an SMS code for a new phone, then the form; the new user can log in. */
public class RegisterTest extends AppTest {
    /**
     * A number the tests rely on being unregistered when they start, unlike MOBILE, which the
     * server already knows.
     */
    private static final String NEW_MOBILE = "13700000001";

    @Test
    public void newUserRegistersWithTheCodeAndCanLogIn() {
        RegisterActivity register = start(RegisterActivity.class);
        assertNull(nextStarted(register)); // no login asked for on the way to an account
        agree(register, true);
        type(register, R.id.edtPhone, NEW_MOBILE);
        // Tapping the code button with consent and a valid number sends the code, and the button
        // turns into a countdown from 60s. Advancing the clock by 1000 ms must show 59s, one step
        // per second.
        assertEquals("验证码已发送到您的手机上，请注意查收！", toastAfter(() -> click(register, R.id.btnGetCode)));
        assertEquals("60s", text(register.getWindow().getDecorView(), R.id.btnGetCode));
        later(1000);
        assertEquals("59s", text(register.getWindow().getDecorView(), R.id.btnGetCode));

        // The number the code went to is registered, whatever the field holds now.
        type(register, R.id.edtPhone, "13700000002");
        // The code comes from the test server's record for NEW_MOBILE, so the test does not depend
        // on which six digits the server generated.
        fill(register, "王五", server.lastCode(NEW_MOBILE), "abc123", "abc123");
        assertEquals("注册成功，可以登录了！", toastAfter(() -> click(register, R.id.btnSubmit)));
        // A successful submit finishes the screen, so the login below uses a freshly started
        // LoginActivity.
        assertTrue(register.isFinishing());

        LoginActivity login = start(LoginActivity.class);
        ((CheckBox) login.findViewById(R.id.chkBoxAgree)).setChecked(true);
        type(login, R.id.edtPhone, NEW_MOBILE);
        type(login, R.id.edtPwd, "abc123");
        click(login, R.id.btnLogin);
        waitFor(login::isFinishing);
        // Reaching MainActivity with the password chosen here proves the account exists under
        // NEW_MOBILE and not under the number typed last.
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void codeButtonChecksAgreementAndPhoneThenServer() {
        RegisterActivity register = start(RegisterActivity.class);
        type(register, R.id.edtPhone, NEW_MOBILE);
        // Consent is checked first: a valid number with the box unticked still gives the agreement
        // toast.
        assertEquals("请阅读并同意相关隐私协议！", toastNow(() -> click(register, R.id.btnGetCode)));
        agree(register, true);
        // Ten digits, one short, trips the phone check. lastCode still being null afterwards shows
        // that neither refusal reached the server.
        type(register, R.id.edtPhone, "1370000000");
        assertEquals("请输入有效手机号！", toastNow(() -> click(register, R.id.btnGetCode)));
        assertNull(server.lastCode(NEW_MOBILE));

        type(register, R.id.edtPhone, MOBILE);
        // MOBILE is already registered, so the server itself refuses to send a code.
        assertEquals("该手机号已注册", toastAfter(() -> click(register, R.id.btnGetCode)));
        // Each refusal leaves the button ready for another tap.
        type(register, R.id.edtPhone, NEW_MOBILE);
        toastAfter(() -> click(register, R.id.btnGetCode));
        assertNotNull(server.lastCode(NEW_MOBILE));
    }

    @Test
    public void submitChecksEachFieldInOrderAndWrongCodeReenablesIt() {
        RegisterActivity register = start(RegisterActivity.class);
        // All four fields are valid but consent is missing, so the agreement refusal must come
        // before any field check.
        fill(register, "王五", "123456", "abc123", "abc123");
        assertEquals("请阅读并同意相关隐私协议！", toastNow(() -> click(register, R.id.btnSubmit)));
        agree(register, true);
        String[] toasts = {register.getString(R.string.error_empty_personal_name), "请输入验证码！",
                "新密码不能为空！", "确认密码不能为空！"};
        String[] filled = {"", "", "", ""};
        String[] values = {"王五", "123456", "abc123", "abc123"};
        // Pass i leaves the fields before i valid and the rest empty, so it expects toast i. For
        // example, at i = 2 the name and code are set and the empty new password gives the third
        // toast.
        for (int i = 0; i < 4; i++) {
            fill(register, filled[0], filled[1], filled[2], filled[3]);
            assertEquals(toasts[i], toastNow(() -> click(register, R.id.btnSubmit)));
            filled[i] = values[i];
        }

        type(register, R.id.edtPhone, NEW_MOBILE);
        toastAfter(() -> click(register, R.id.btnGetCode));
        // Chooses a code that cannot match whatever was sent: if the server happened to send
        // 000000, 111111 is used instead.
        String wrong = server.lastCode(NEW_MOBILE).equals("000000") ? "111111" : "000000";
        fill(register, "王五", wrong, "abc123", "abc123");
        assertEquals("验证码错误", toastAfter(() -> click(register, R.id.btnSubmit)));
        // After the server rejects the code, submit is enabled again and the screen stays open.
        // Logging in as NEW_MOBILE returns null, so no account was made.
        assertTrue(register.findViewById(R.id.btnSubmit).isEnabled());
        assertFalse(register.isFinishing());
        assertNull(loginAs(NEW_MOBILE, "abc123"));
    }

    private static void agree(RegisterActivity register, boolean agree) {
        ((CheckBox) register.findViewById(R.id.chkBoxAgree)).setChecked(agree);
    }

    /**
     * Overwrites all four fields in form order on every call, so passing an empty string clears a
     * field rather than leaving its old value.
     */
    private static void fill(RegisterActivity register, String name, String code, String pwd, String rePwd) {
        type(register, R.id.edtUsername, name);
        type(register, R.id.edtCode, code);
        type(register, R.id.edtPwd, pwd);
        type(register, R.id.edtRePwd, rePwd);
    }
}
