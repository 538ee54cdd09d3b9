package com.renvolio.classcourse.student;

import com.cn.belnotix.baselib.http.HttpCallback;
import com.renvolio.classcourse.student.activity.LoginActivity;
import com.renvolio.classcourse.student.bean.UserInfo;

import org.junit.Test;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The base library's request(): a screen's call reaches the server and comes back on the main thread. */
public class RequestTest extends AppTest {

    private Thread thread;
    private String body;
    private int errorCode;

    private final HttpCallback callback = new HttpCallback() {
        @Override
        public void onSuccess(String result) {
            thread = Thread.currentThread();
            body = result;
        }

        @Override
        public void onNetError(int code, String msg) {
            thread = Thread.currentThread();
            errorCode = code;
        }
    };

    @Test
    public void answerReachesTheListenerOnTheMainThread() {
        LoginActivity activity = start(LoginActivity.class);
        activity.request(activity.getCommonRequest().login(MOBILE, PASSWORD), callback);
        waitFor(() -> thread != null);
        assertSame(getMainLooper().getThread(), thread);
        assertTrue(body, body.contains("\"code\":\"0\"") && body.contains("\"token\""));
    }

    @Test
    public void unauthorizedAnswerReachesOnNetErrorWithItsStatus() {
        UserInfo user = login();
        user.setToken("expired");
        MyApp.getInstance().setUserInfo(user);
        LoginActivity activity = start(LoginActivity.class);
        activity.request(activity.getCommonRequest().getJoinClassCourseList(1), callback);
        waitFor(() -> thread != null);
        assertEquals(401, errorCode);
    }

    @Test
    public void unreachableServerReachesOnNetError() {
        LoginActivity activity = start(LoginActivity.class);
        server.stop();
        activity.request(activity.getCommonRequest().login(MOBILE, PASSWORD), callback);
        waitFor(() -> thread != null);
        assertEquals(-1, errorCode);
    }
}
