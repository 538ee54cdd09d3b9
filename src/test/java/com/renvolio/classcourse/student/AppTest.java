package com.renvolio.classcourse.student;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renvolio.classcourse.server.CourseServer;
import com.renvolio.classcourse.student.bean.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: a fresh server stand-in per test, the app's `course.server` setting and
 * the HTTP proxy (OSS) pointed at it, and helpers to drive screens until the server's answer has
 * come back to the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String MOBILE = "13800000000";
    protected static final String PASSWORD = "123456";

    protected CourseServer server;

    @Before
    public void startServer() {
        server = new CourseServer(0);
        server.start();
        System.setProperty("course.server", server.baseUrl());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(MyApp.getInstance(), type));
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    /** Idles the main looper until `done` holds, giving background work (HTTP) up to 10 s. */
    protected void waitFor(Condition done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (done.holds()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            sleep(20);
        }
    }

    protected void idle() {
        shadowOf(getMainLooper()).idle();
    }

    protected void later(long ms) {
        shadowOf(getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits for the next toast and returns its text. */
    protected String toastAfter(Runnable action) {
        ShadowToast.reset();
        action.run();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The tap's only toast; requests run within the tap, so one it sent has been answered. */
    protected String toastNow(Runnable tap) {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        ShadowToast.reset();
        try {
            tap.run();
            idle();
        } finally {
            RxJavaPlugins.reset();
        }
        assertEquals(1, ShadowToast.shownToastCount());
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs the seed user in through the server and stores it as the app would after login. */
    protected UserInfo loginAs(String mobile, String password) {
        try {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(server.baseUrl() + "v1/student/login")
                    .post(new FormBody.Builder().add("mobile", mobile).add("password", password).build())
                    .build();
            String body = client.newCall(request).execute().body().string();
            String data = new org.json.JSONObject(body).getString("data");
            UserInfo user = new Gson().fromJson(data, UserInfo.class);
            MyApp.getInstance().setUserInfo(user);
            return user;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected UserInfo login() {
        return loginAs(MOBILE, PASSWORD);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The activity the given one started last, or null. */
    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected interface Condition {
        boolean holds();
    }
}
