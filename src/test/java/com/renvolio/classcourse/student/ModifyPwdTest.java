package com.renvolio.classcourse.student;

import com.renvolio.classcourse.student.activity.FindPwdActivity;
import com.renvolio.classcourse.student.activity.ModifyPwdActivity;
import com.renvolio.classcourse.student.activity.SettingActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** ModifyPwdActivity: the old password and the new one twice. */
public class ModifyPwdTest extends AppTest {

    @Test
    public void newPasswordIsSavedSoTheNextLoginNeedsIt() {
        login();
        SettingActivity setting = start(SettingActivity.class);
        click(setting, R.id.rltPwd);
        ModifyPwdActivity pwd = start(ModifyPwdActivity.class, nextStarted(setting));
        fill(pwd, PASSWORD, "654321", "654321");
        assertEquals("保存成功！", toastAfter(() -> click(pwd, R.id.btnSubmit)));
        assertTrue(pwd.isFinishing());
        assertNull(loginAs(MOBILE, PASSWORD));
        assertNotNull(loginAs(MOBILE, "654321"));
    }

    @Test
    public void emptyOrMismatchedFieldsAreRefusedLocallyAndAWrongOldPasswordByTheServer() {
        login();
        ModifyPwdActivity pwd = start(ModifyPwdActivity.class);
        fill(pwd, "", "654321", "654321");
        assertEquals("密码不能为空！", toastAfter(() -> click(pwd, R.id.btnSubmit)));
        fill(pwd, PASSWORD, " ", "654321");
        assertEquals("新密码不能为空！", toastAfter(() -> click(pwd, R.id.btnSubmit)));
        fill(pwd, PASSWORD, "654321", "");
        assertEquals("确认密码不能为空！", toastAfter(() -> click(pwd, R.id.btnSubmit)));
        fill(pwd, PASSWORD, "654321", "654322");
        assertEquals("两遍密码输入不一致！", toastAfter(() -> click(pwd, R.id.btnSubmit)));
        fill(pwd, "wrong1", "654321", "654321");
        assertEquals("原密码错误", toastAfter(() -> click(pwd, R.id.btnSubmit)));
        assertFalse(pwd.isFinishing());
        assertNotNull(loginAs(MOBILE, PASSWORD));
    }

    @Test
    public void forgotPasswordOpensFindPwd() {
        login();
        ModifyPwdActivity pwd = start(ModifyPwdActivity.class);
        click(pwd, R.id.txtForgetPwd);
        assertEquals(FindPwdActivity.class.getName(), nextStarted(pwd).getComponent().getClassName());
    }

    private static void fill(ModifyPwdActivity pwd, String old, String password, String again) {
        type(pwd, R.id.edtOldPwd, old);
        type(pwd, R.id.edtNewPwd, password);
        type(pwd, R.id.edtRePwd, again);
    }
}
