/*
 * Walks the two-step phone change end to end and checks each step's local and server-side
 * refusals. The verification codes come from the server's record of the last code it sent to a
 * number, so the tests type exactly what a real SMS would contain. The first test follows the
 * change to the server side: the settings screen shows the new number, and only the new number can
 * still log in.
 */
package com.renvolio.classcourse.student;

import com.renvolio.classcourse.student.activity.ChangePhoneStepOne;
import com.renvolio.classcourse.student.activity.ChangePhoneStepTwo;
import com.renvolio.classcourse.student.activity.SettingActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Changing the phone: a code to the current phone (step one), then a code to the new one (step two). */
public class ChangePhoneTest extends AppTest {
    private static final String NEW_MOBILE = "13500000000";

    @Test
    public void phoneIsChangedOnServerAndShownInSettings() {
        login();
        SettingActivity setting = start(SettingActivity.class);
        click(setting, R.id.rltPhone);
        // The intent the settings tap started is replayed into a real step-one activity.
        ChangePhoneStepOne one = start(ChangePhoneStepOne.class, nextStarted(setting));
        assertEquals(MOBILE, text(one.getWindow().getDecorView(), R.id.txtOldPhone));
        assertEquals("验证码已发送到您的手机上，请注意查收！", toastAfter(() -> click(one, R.id.btnGetCode)));
        type(one, R.id.edtCode, server.lastCode(MOBILE));
        click(one, R.id.btnSubmit);
        // Step one must finish, which happens only after the server accepts the code, before its
        // next intent is read.
        waitFor(one::isFinishing);
        ChangePhoneStepTwo two = start(ChangePhoneStepTwo.class, nextStarted(one));

        type(two, R.id.edtPhone, NEW_MOBILE);
        toastAfter(() -> click(two, R.id.btnGetCode));
        type(two, R.id.edtCode, server.lastCode(NEW_MOBILE));
        assertEquals("手机更换成功！", toastAfter(() -> click(two, R.id.btnSubmit)));
        assertTrue(two.isFinishing());
        // The stored user is updated as well as the server record.
        assertEquals(NEW_MOBILE, SettingTest.storedUser().getMobile());
        // The settings screen opened at the start shows the new number without being restarted.
        assertEquals(NEW_MOBILE, text(setting.getWindow().getDecorView(), R.id.txtPhone));
        // With the number changed on the server, the old number no longer logs in.
        assertNull(loginAs(MOBILE, PASSWORD));
        assertNotNull(loginAs(NEW_MOBILE, PASSWORD));
    }

    @Test
    public void stepOneRefusesAnEmptyCodeLocallyAndAWrongOneOnTheServer() {
        login();
        ChangePhoneStepOne one = start(ChangePhoneStepOne.class);
        assertEquals("请输入验证码！", toastAfter(() -> click(one, R.id.btnSubmit)));
        // An empty code is refused without moving on to step two.
        assertNull(nextStarted(one));
        toastAfter(() -> click(one, R.id.btnGetCode));
        // Picks a code certain to differ from the one sent: "111111" if the server's code happens
        // to be "000000", otherwise "000000".
        type(one, R.id.edtCode, "000000".equals(server.lastCode(MOBILE)) ? "111111" : "000000");
        assertEquals("验证码错误", toastAfter(() -> click(one, R.id.btnSubmit)));
        assertNull(nextStarted(one));
        assertFalse(one.isFinishing());
        // After the server refuses, the submit button is enabled again, so the user can retry.
        assertTrue(one.findViewById(R.id.btnSubmit).isEnabled());
    }

    @Test
    public void stepTwoRefusesAnInvalidPhoneLocallyAndStaysReadyForAValidOne() {
        login();
        ChangePhoneStepTwo two = start(ChangePhoneStepTwo.class);
        type(two, R.id.edtPhone, "1370000");
        // toastNow fits here because the number is checked before any request, so the tap produces
        // exactly one toast.
        assertEquals("请输入有效的手机号！", toastNow(() -> click(two, R.id.btnGetCode)));
        type(two, R.id.edtPhone, NEW_MOBILE);
        toastAfter(() -> click(two, R.id.btnGetCode));
        // The valid number got through to the server, which recorded a code for it.
        assertNotNull(server.lastCode(NEW_MOBILE));
    }
}
