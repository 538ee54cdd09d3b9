/*
 * Walks the join-class flow across three activities. stepTwo starts step one, types a code, waits
 * for step one to finish and then starts step two from the intent step one launched, so step two
 * receives the class that was found. The tests check three cases: a class without a password hides
 * the password row and joins at once, a class with a password refuses an empty or wrong one, and
 * the success screen leads to the class's resource groups. joined reads the class list straight
 * from CommonRequest, so membership is checked against the server and not the UI.
 */
package com.renvolio.classcourse.student;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.aspsine.irecyclerview.IRecyclerView;
import com.renvolio.classcourse.student.activity.JoinClassCourseStepOneActivity;
import com.renvolio.classcourse.student.activity.JoinClassCourseStepTwoActivity;
import com.renvolio.classcourse.student.activity.JoinClassCourseSuccessActivity;
import com.renvolio.classcourse.student.activity.ResGroupListActivity;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Joining a class: the code (step one), the password if any (step two), the success screen. */
public class JoinClassTest extends AppTest {

    @Test
    public void aPublicClassJoinsDirectlyAndTheSuccessScreenOpensItsGroups() {
        login();
        JoinClassCourseStepTwoActivity two = stepTwo("100003");
        // Code 100003 is a class without a password, so the password row is gone.
        assertEquals(View.GONE, two.findViewById(R.id.lltPwd).getVisibility());

        click(two, R.id.btnSubmit);
        waitFor(two::isFinishing);
        // The list must hold keyId c1003 before the success screen is looked at.
        assertTrue(joined().contains("\"keyId\":\"c1003\""));
        // The success screen is built from the intent step two launched, so the class name it
        // shows comes only from what step two passed on.
        JoinClassCourseSuccessActivity success = start(JoinClassCourseSuccessActivity.class, next(two,
                JoinClassCourseSuccessActivity.class));
        assertEquals("数学公开班 高等数学", text(success.getWindow().getDecorView(), R.id.txtClassName));

        click(success, R.id.btnSubmit);
        assertTrue(success.isFinishing());
        ResGroupListActivity groups = start(ResGroupListActivity.class, next(success, ResGroupListActivity.class));
        IRecyclerView list = groups.findViewById(R.id.recyclerView);
        // The group list loads after the screen opens, so rows are read only once the adapter is
        // set.
        waitFor(() -> list.getIAdapter() != null);
        assertEquals(Arrays.asList("函数与极限", "共1个资源"), ResourceTest.texts(row(list, 2)));
    }

    @Test
    public void anEmptyCodeIsRefusedHereAndAnUnknownOneByTheServer() {
        login();
        JoinClassCourseStepOneActivity one = start(JoinClassCourseStepOneActivity.class);
        // A code of only spaces counts as empty, so it is refused before any request.
        type(one, R.id.edtClassCourseId, "   ");
        assertEquals("请输入班课ID！", toastAfter(() -> click(one, R.id.btnSubmit)));

        type(one, R.id.edtClassCourseId, "999999");
        assertEquals("班课不存在", toastAfter(() -> click(one, R.id.btnSubmit)));
        // An unknown code starts no screen and keeps step one open.
        assertNull(nextStarted(one));
        assertFalse(one.isFinishing());
    }

    @Test
    public void aClassWithAPasswordJoinsOnlyWithTheRightOne() {
        login();
        JoinClassCourseStepTwoActivity two = stepTwo("100002");
        assertEquals(View.VISIBLE, two.findViewById(R.id.lltPwd).getVisibility());
        // Code 100002 needs a password, and submitting with the field empty is refused.
        assertEquals("请输入密码！", toastAfter(() -> click(two, R.id.btnSubmit)));

        type(two, R.id.edtClassCoursePwd, "1234");
        assertEquals("密码错误", toastAfter(() -> click(two, R.id.btnSubmit)));
        assertFalse(two.isFinishing());
        // After the wrong password the server's list still lacks c1002.
        assertFalse(joined().contains("c1002"));

        type(two, R.id.edtClassCoursePwd, "8888");
        click(two, R.id.btnSubmit);
        waitFor(two::isFinishing);
        next(two, JoinClassCourseSuccessActivity.class);
        assertTrue(joined().contains("\"keyId\":\"c1002\""));
    }

    /** Step one with the code typed and sent; it hands the class found to step two and closes. */
    private JoinClassCourseStepTwoActivity stepTwo(String code) {
        JoinClassCourseStepOneActivity one = start(JoinClassCourseStepOneActivity.class);
        type(one, R.id.edtClassCourseId, code);
        click(one, R.id.btnSubmit);
        waitFor(one::isFinishing);
        return start(JoinClassCourseStepTwoActivity.class, next(one, JoinClassCourseStepTwoActivity.class));
    }

    /**
     * Takes the intent that from started last, fails the test if it targets any screen but
     * expected, and returns it for start.
     */
    private static Intent next(Activity from, Class<?> expected) {
        Intent intent = nextStarted(from);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The user's class list as the server now holds it. */
    private static String joined() {
        // Fetches page 1 with blockingFirst, so the test reads the raw answer synchronously and
        // without any screen.
        return MyApp.getInstance().getCommonRequest().getJoinClassCourseList(1).blockingFirst();
    }
}
