/*
 * Each test gets a freshly started CourseServer, and system properties send both the app's
 * course.server setting and all plain HTTP through it. Helpers then drive Robolectric activities:
 * start, idle and waitFor run main-looper work and wait for background HTTP, toastAfter and
 * toastNow capture the toast a tap produces, and post and loginAs talk to the server directly, the
 * way another device would. Tests must log in before starting screens that need a user, because
 * loginAs stores the user in MyApp.
 */
package com.renvolio.classcourse.student;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renvolio.classcourse.server.CourseServer;
import com.renvolio.classcourse.student.bean.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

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
        // Port 0 is passed in and the port actually used is read back through getPort below.
        server = new CourseServer(0);
        server.start();
        // Set before any activity starts, so every screen in the test builds its requests from
        // this server's address.
        System.setProperty("course.server", server.baseUrl());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void stopServer() {
        // Stopped after every test, so no data a test changes carries over into the next one.
        server.stop();
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(MyApp.getInstance(), type));
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start and resume; idle() then runs whatever
        // those steps posted to the main looper.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    /** Idles the main looper until `done` holds, giving background work (HTTP) up to 10 s. */
    protected void waitFor(Condition done) {
        // The main looper only advances when idled, so the loop alternates running posted work,
        // checking the condition and sleeping 20 ms so background threads can progress; after 10
        // 000 ms it fails instead of hanging.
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
        // Cleared first, so a toast shown before the action cannot satisfy the wait.
        ShadowToast.reset();
        action.run();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The tap's only toast; requests run within the tap, so one it sent has been answered. */
    protected String toastNow(Runnable tap) {
        // The trampoline scheduler makes io work run on the calling thread, so the request
        // finishes inside tap.run() and idle() delivers its result.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        ShadowToast.reset();
        try {
            tap.run();
            idle();
        } finally {
            // Reset in finally so later code, and later tests, get the real io scheduler back even
            // if the tap throws.
            RxJavaPlugins.reset();
        }
        // Exactly one toast is required; a second one, or none, fails the test here.
        assertEquals(1, ShadowToast.shownToastCount());
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs the seed user in through the server and stores it as the app would after login (null if refused). */
    protected UserInfo loginAs(String mobile, String password) {
        try {
            // The user parsed from the data field is stored through setUserInfo whatever it is, so
            // a refused login also replaces the stored user.
            String data = post(null, "v1/student/login", "mobile", mobile, "password", password).getString("data");
            UserInfo user = new Gson().fromJson(data, UserInfo.class);
            MyApp.getInstance().setUserInfo(user);
            return user;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /** Posts the form fields to the server stand-in with that jtoken (none if null); returns its answer's envelope. */
    protected JSONObject post(String token, String path, String... fields) {
        FormBody.Builder form = new FormBody.Builder();
        // Arguments alternate name and value: "mobile", "1", "password", "2" become two form
        // fields; an odd count throws on the missing value.
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        Request.Builder request = new Request.Builder().url(server.baseUrl() + path).post(form.build());
        if (token != null) {
            request.header("jtoken", token);
        }
        // try-with-resources closes the response, and any network or JSON error becomes an
        // unchecked exception that fails the test.
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return new JSONObject(response.body().string());
        } catch (IOException | JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /** How many cloud courses the server has bound to the class cc1001 (on the list's first page), asked as the stored user. */
    protected int cloudCourseCount() {
        // Counts occurrences of the key in the answer's text: split on "uniqueId" gives one more
        // piece than occurrences, so two courses give three pieces and a count of 2.
        return post(MyApp.getInstance().getUserInfo().getToken(), "v1/cloudcourse/course/list", "classId", "cc1001", "page", "1")
                .toString().split("uniqueId").length - 1;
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

    /** The row at a list position (IRecyclerView's rows start at 2), once the main looper has laid it out. */
    protected View row(RecyclerView list, int position) {
        // Idled first so a change just made is laid out; findViewHolderForAdapterPosition returns
        // null for a row that has no view yet, which fails here.
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The view of that type showing exactly that text (any text if null) in the tree, or null. */
    protected static <T extends View> T find(View view, Class<T> type, String text) {
        // With a non-null text the view is cast to TextView, so the type must be TextView or a
        // subclass of it.
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        T found = null;
        // Depth-first in child order; the loop stops at the first match, so the earliest matching
        // view in the tree wins.
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), type, text);
        }
        return found;
    }

    /** The view showing exactly that text (a menu row, a dialog's button or field), or null. */
    protected static TextView find(View view, String text) {
        return find(view, TextView.class, text);
    }

    /** The latest dialog's views. */
    protected static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The activity the given one started last, or null. */
    protected static Intent nextStarted(Activity activity) {
        // Robolectric removes the intent from the queue it returns, so each call yields the next
        // started activity only once.
        return shadowOf(activity).getNextStartedActivity();
    }

    protected interface Condition {
        boolean holds();
    }
}
