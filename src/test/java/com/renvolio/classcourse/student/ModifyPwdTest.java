/*
 * Changes the password from the settings screen and checks every effect: the token changes both in
 * MyApp and in the user_info preferences, the server accepts the renewed token, and only the new
 * password logs in afterwards. The second test walks the refusals in turn: blank old, blank new,
 * blank confirmation, a mismatch, and finally a wrong old password refused by the server. fill
 * types the old, new and confirm fields; it is static so ExpiredLoginTest can reuse it.
 */
package com.renvolio.classcourse.student;

import com.cn.belnotix.baselib.util.PrefsUtil;
import com.google.gson.Gson;
import com.renvolio.classcourse.student.activity.FindPwdActivity;
import com.renvolio.classcourse.student.activity.ModifyPwdActivity;
import com.renvolio.classcourse.student.activity.SettingActivity;
import com.renvolio.classcourse.student.bean.UserInfo;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** ModifyPwdActivity: the old password and the new one twice. */
public class ModifyPwdTest extends AppTest {

    @Test
    public void newPasswordIsSavedWithTheRenewedTokenSoTheNextLoginNeedsIt() {
        String oldToken = login().getToken();
        SettingActivity setting = start(SettingActivity.class);
        click(setting, R.id.rltPwd);
        // The activity is started from the intent the settings row launched, so this is the screen
        // that row actually opens.
        ModifyPwdActivity pwd = start(ModifyPwdActivity.class, nextStarted(setting));
        fill(pwd, PASSWORD, "654321", "654321");
        assertEquals("保存成功！", toastAfter(() -> click(pwd, R.id.btnSubmit)));
        assertTrue(pwd.isFinishing());

        String token = MyApp.getInstance().getUserInfo().getToken();
        assertNotEquals(oldToken, token);
        String stored = new PrefsUtil("user_info").getString("user_info");
        // The stored JSON is parsed back so that its token can be compared, which shows the
        // renewed token was also written to preferences.
        assertEquals(token, new Gson().fromJson(stored, UserInfo.class).getToken());
        // The server takes the renewed token: a wrong old password is refused, not the login.
        ModifyPwdActivity again = start(ModifyPwdActivity.class);
        fill(again, PASSWORD, "777777", "777777");
        assertEquals("原密码错误", toastAfter(() -> click(again, R.id.btnSubmit)));
        // The user is still stored, so this refusal did not end the session the way an expired
        // token does.
        assertNotNull(MyApp.getInstance().getUserInfo());

        assertNull(loginAs(MOBILE, PASSWORD));
        assertNotNull(loginAs(MOBILE, "654321"));
    }

    @Test
    public void emptyOrMismatchedFieldsAreRefusedLocallyAndAWrongOldPasswordByTheServer() {
        login();
        ModifyPwdActivity pwd = start(ModifyPwdActivity.class);
        fill(pwd, "", "654321", "654321");
        assertEquals("密码不能为空！", toastAfter(() -> click(pwd, R.id.btnSubmit)));
        // A new password of a single space counts as empty.
        fill(pwd, PASSWORD, " ", "654321");
        assertEquals("新密码不能为空！", toastAfter(() -> click(pwd, R.id.btnSubmit)));
        fill(pwd, PASSWORD, "654321", "");
        assertEquals("确认密码不能为空！", toastAfter(() -> click(pwd, R.id.btnSubmit)));
        fill(pwd, PASSWORD, "654321", "654322");
        assertEquals("两遍密码输入不一致！", toastAfter(() -> click(pwd, R.id.btnSubmit)));
        fill(pwd, "wrong1", "654321", "654321");
        // Only this case reaches the server; the message comes from its answer.
        assertEquals("原密码错误", toastAfter(() -> click(pwd, R.id.btnSubmit)));
        assertFalse(pwd.isFinishing());
        // None of the refused submits changed the password.
        assertNotNull(loginAs(MOBILE, PASSWORD));
    }

    @Test
    public void forgotPasswordOpensFindPwd() {
        login();
        ModifyPwdActivity pwd = start(ModifyPwdActivity.class);
        click(pwd, R.id.txtForgetPwd);
        assertEquals(FindPwdActivity.class.getName(), nextStarted(pwd).getComponent().getClassName());
    }

    static void fill(ModifyPwdActivity pwd, String old, String password, String again) {
        type(pwd, R.id.edtOldPwd, old);
        type(pwd, R.id.edtNewPwd, password);
        type(pwd, R.id.edtRePwd, again);
    }
}
