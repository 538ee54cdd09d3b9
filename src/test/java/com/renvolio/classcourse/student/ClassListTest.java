/*
 * Tests the class list in MainActivity's HomeFragment against classes seeded on the test server
 * for different users. open() logs in as a given number and starts MainActivity, and rows() reads
 * the adapter's data, the classes as loaded from the server, while row() gives the laid-out view
 * at a position. List positions start at 2, after the list's two header rows.
 */
package com.renvolio.classcourse.student;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.aspsine.irecyclerview.IRecyclerView;
import com.cn.belnotix.baselib.adapter.CommonAdapter;
import com.google.gson.Gson;
import com.renvolio.classcourse.student.activity.ClassCourseDetailActivity;
import com.renvolio.classcourse.student.activity.JoinClassCourseStepOneActivity;
import com.renvolio.classcourse.student.activity.JoinClassCourseSuccessActivity;
import com.renvolio.classcourse.student.activity.MainActivity;
import com.renvolio.classcourse.student.activity.ScanActivity;
import com.renvolio.classcourse.student.bean.ClassCourseInfo;
import com.renvolio.classcourse.student.fragment.HomeFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.renvolio.classcourse.student.ResourceTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** HomeFragment in MainActivity: the user's classes from the server, paging, refresh, its taps. */
public class ClassListTest extends AppTest {

    /**
     * Set by open() at the start of every test and read by the helpers below.
     */
    private MainActivity main;
    private HomeFragment home;
    private IRecyclerView list;

    @Test
    public void listsTheJoinedClassesAndATapOpensThatClass() {
        open(MOBILE);
        waitFor(() -> rows().size() == 2);
        assertEquals(Arrays.asList("大学英语", "英语3班"), texts(row(2))); // the latest joined first
        assertEquals(Arrays.asList("Java程序设计", "软件工程1班"), texts(row(3)));

        row(3).performClick(); // the second class: its position counts the two header rows
        Intent next = nextStarted(main);
        assertEquals(ClassCourseDetailActivity.class.getName(), next.getComponent().getClassName());
        // The detail screen receives the tapped class itself, serialized under the activity's
        // extra key.
        assertEquals("c1001", ((ClassCourseInfo) next.getSerializableExtra(main.getExtraKey())).getKeyId());
    }

    @Test
    public void loadMoreAppendsTheNextPageUntilTheLastAndRefreshStartsAgainFromPageOne() {
        open("13700000000"); // 11 classes, 10 a page
        waitFor(() -> rows().size() == 10);
        assertTrue(list.isLoadMoreEnabled());

        // loadMore asks for page two; the one class left is appended after the ten already shown.
        list.loadMore();
        waitFor(() -> rows().size() == 11);
        assertEquals("c1001", rows().get(10).getKeyId());
        assertFalse(list.isLoadMoreEnabled()); // stopped at the last page

        // A refresh starts over from page one: the list drops back to ten rows and load-more is
        // enabled again.
        list.setRefreshing(true);
        waitFor(() -> !list.isRefreshing());
        assertEquals(10, rows().size());
        assertEquals(1, list.getCurrentPage());
        assertTrue(list.isLoadMoreEnabled());
    }

    @Test
    public void withoutClassesTheEmptyStateTellsHowToJoin() {
        open("13600000000");
        // An adapter is set even when the server returns no classes, so its presence marks the end
        // of loading.
        waitFor(() -> list.getIAdapter() != null);
        assertTrue(rows().isEmpty());
        // With no data, row 2 is the empty-state view with its two lines of text.
        assertEquals(Arrays.asList("您还没有加入班课", "点击右上角“+”加入班课"), texts(row(2)));
    }

    @Test
    public void aJoinOnAnotherScreenReloadsTheListFromTheServer() {
        open(MOBILE);
        waitFor(() -> rows().size() == 2);
        // Joins on the server through the app's own request object; blockingFirst waits for the
        // answer before the success screen starts.
        MyApp.getInstance().getCommonRequest().joinClassCoursePwd("c1002", "8888").blockingFirst();
        start(JoinClassCourseSuccessActivity.class, new Intent(main, JoinClassCourseSuccessActivity.class).putExtra(
                main.getExtraKey(), new Gson().fromJson("{\"keyId\":\"c1002\"}", ClassCourseInfo.class))); // posts 1006
        waitFor(() -> rows().size() == 3);
        // The newly joined class is placed first, matching the latest-joined-first order.
        assertEquals("c1002", rows().get(0).getKeyId());
    }

    @Test
    public void scanAsksForTheCameraFirstAndPlusOpensJoining() {
        open(MOBILE);
        // The left view starts the scanner, but only after the camera permission has been asked.
        home.getLeftView().performClick();
        PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.CAMERA));
        nextStarted(main); // the system's question, not the scanner

        // -1 is PackageManager.PERMISSION_DENIED; a refusal must not open the scanner.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1}); // denied
        assertNull(nextStarted(main));

        // With the permission granted, the same tap opens ScanActivity directly.
        shadowOf(main.getApplication()).grantPermissions(asked.requestedPermissions);
        home.getLeftView().performClick();
        Intent scan = nextStarted(main);
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner is started with type "all" and extra "look".
        assertEquals("all look", scan.getStringExtra("type") + " " + scan.getStringExtra("extra"));

        home.getRightView().performClick();
        assertEquals(JoinClassCourseStepOneActivity.class.getName(),
                nextStarted(main).getComponent().getClassName());
    }

    private void open(String mobile) {
        // The user is stored before MainActivity starts, so the home list loads that user's
        // classes.
        loginAs(mobile, PASSWORD);
        main = start(MainActivity.class);
        home = (HomeFragment) main.getSupportFragmentManager().getFragments().get(0);
        list = home.getView().findViewById(R.id.recyclerView);
    }

    @SuppressWarnings("unchecked")
    private List<ClassCourseInfo> rows() {
        // Before the adapter is set this returns an empty list rather than null, so waitFor
        // conditions can read it at any time.
        return list.getIAdapter() == null ? new ArrayList<>() : ((CommonAdapter<ClassCourseInfo>) list.getIAdapter()).getData();
    }

    private View row(int position) {
        return row(list, position);
    }
}
