/*
 * Checks the 云课程 tab of a class opened from the home list: listing, paging, refresh, deleting with
 * confirmation and binding by scanning a code. change() alters the class's cloud courses on the
 * server the way another device would, so the tests can check how the screen follows server state
 * it did not cause. shown() reads course names in the adapter's order, and row positions start at
 * 2 after the list's header rows.
 */
package com.renvolio.classcourse.student;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.renvolio.classcourse.student.activity.ClassCourseDetailActivity;
import com.renvolio.classcourse.student.activity.CloudCourseWebActivity;
import com.renvolio.classcourse.student.activity.MainActivity;
import com.renvolio.classcourse.student.activity.ScanActivity;
import com.renvolio.classcourse.student.adapter.CloudCourseAdapter;
import com.renvolio.classcourse.student.bean.CloudCourseInfo;
import com.renvolio.classcourse.student.fragment.CloudCourseFragment;
import com.renvolio.classcourse.student.fragment.HomeFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cloud courses: the 云课程 tab of the class 软件工程1班 (classCourseId cc1001, seeded with one course). */
public class CloudCourseTest extends AppTest {
    private static final String JAVA = "Java 面向对象云课";
    private static final String ENGLISH = "大学英语听说";

    private ClassCourseDetailActivity detail;
    private View tab;
    private IRecyclerView list;

    @Test
    public void tabListsTheClassCoursesAndATapOpensTheCoursePage() {
        login();
        openCloudTab();
        // The class screen has two tabs and the second one is the cloud course list.
        assertEquals(Arrays.asList("资源", "云课程"), ResourceTest.texts(detail.findViewById(R.id.tabBar)));
        assertEquals(Arrays.asList(JAVA), shown());

        row(2).performClick();
        CloudCourseWebActivity page = start(CloudCourseWebActivity.class, nextStarted(detail));
        WebView web = page.findViewById(R.id.webView);
        // The course page loads an HTML page named after the course's unique id from the server's
        // base URL; the wait ends once the WebView has been asked for it.
        waitFor(() -> (server.baseUrl() + "pages/cloud/CLOUD-JAVA-01.html").equals(shadowOf(web).getLastLoadedUrl()));

        // A course the server has no page for: the empty URL closes the screen.
        Intent unknown = new Intent(page.getIntent()).putExtra(page.getExtraKey(), "CLOUD-NONE");
        CloudCourseWebActivity none = start(CloudCourseWebActivity.class, unknown);
        waitFor(none::isFinishing);
    }

    @Test
    public void pagesComeTenAtATimeAndRefreshStartsAgainFromTheFirst() {
        login();
        // Eleven more bindings make twelve courses: ten on the first page and two on the second.
        for (String id : "ENG DS MATH PY DB OS NET WEB AI PHY HIST".split(" ")) {
            change("v1/cloudcourse/course/bind", "uniqueId", "CLOUD-" + id + "-01", "classId", "cc1001");
        }
        openCloudTab();
        assertEquals(10, shown().size());
        assertTrue(list.isLoadMoreEnabled());

        list.loadMore();
        waitFor(() -> shown().size() == 12);
        assertFalse(list.isLoadMoreEnabled());

        // Deleting the seeded course cc4001, the Java one the delete test also relies on, leaves
        // eleven, so a refresh shows a full first page of ten starting with the English course.
        change("v1/cloudcourse/course/delete", "courseId", "cc4001");
        list.setRefreshing(true);
        waitFor(() -> shown().size() == 10);
        assertEquals(ENGLISH, shown().get(0));
        assertTrue(list.isLoadMoreEnabled());
    }

    @Test
    public void deleteAsksFirstAndRemovesTheRowTheServerDeleted() {
        login();
        change("v1/cloudcourse/course/bind", "uniqueId", "CLOUD-ENG-01", "classId", "cc1001");
        openCloudTab();
        assertEquals(Arrays.asList(JAVA, ENGLISH), shown());

        // Cancelled: nothing is sent.
        row(3).findViewById(R.id.imgDel).performClick();
        assertNotNull(find(dialog(), ENGLISH));
        find(dialog(), "取消").performClick();
        // Both courses are still bound on the server, so cancelling sent nothing.
        assertEquals(2, cloudCourseCount());

        // Deleted meanwhile on another device: the server refuses and the row stays.
        change("v1/cloudcourse/course/delete", "courseId", "cc4001");
        row(2).findViewById(R.id.imgDel).performClick();
        // The server has already removed this course, so the confirmed delete is refused and the
        // list keeps both rows.
        assertEquals("删除失败！", toastAfter(() -> confirmLatest()));
        assertEquals(Arrays.asList(JAVA, ENGLISH), shown());

        row(3).findViewById(R.id.imgDel).performClick();
        assertEquals("删除成功！", toastAfter(() -> confirmLatest()));
        assertEquals(Arrays.asList(JAVA), shown());
        // The server now has neither course: one was deleted from the other device and one from
        // this screen.
        assertEquals(0, cloudCourseCount());

        list.setRefreshing(true);
        waitFor(() -> shown().isEmpty());
        // After a refresh with no courses, row 2 is the empty-state view.
        assertNotNull(find(row(2), "暂无云课程"));
    }

    @Test
    public void scanIconAsksForTheCameraAndABindReloadsTheList() {
        login();
        openCloudTab();
        // The tab's right icon is the scan button, which asks for the camera before anything else.
        tab.findViewById(R.id.imgRight).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(detail).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(MyApp.getInstance()).grantPermissions(asked.requestedPermissions);
        int granted = PackageManager.PERMISSION_GRANTED;
        // Reports the request as granted so the activity goes on to start the scanner.
        detail.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {granted, granted});
        ScanActivity scanner = start(ScanActivity.class, nextStarted(detail));
        // The decoded text carries the course's unique id; the scanner binds that course to the
        // class, shows a toast and then finishes.
        assertEquals("绑定成功！", toastAfter(() -> ((ZXingView) scanner.findViewById(R.id.zxingview)).deliverScan(
                "https://www.school-app.example:8081/wx/#/downLoadAppPage?type=1&uniqueId=CLOUD-ENG-01")));
        assertTrue(scanner.isFinishing());
        // Binding on the scan screen makes the list reload, so the English course appears after
        // the Java one.
        waitFor(() -> shown().size() == 2);
        assertEquals(Arrays.asList(JAVA, ENGLISH), shown());
    }

    /** Opens the class from the home list as a user would and shows its 云课程 tab. */
    private void openCloudTab() {
        MainActivity main = start(MainActivity.class);
        IRecyclerView classes = fragment(main, HomeFragment.class).getView().findViewById(R.id.recyclerView);
        waitFor(() -> classes.getIAdapter() != null);
        // Position 3 is the second class because of the two header rows.
        row(classes, 3).performClick(); // 软件工程1班, the second class on the home list
        detail = start(ClassCourseDetailActivity.class, nextStarted(main));
        ((ViewGroup) detail.findViewById(R.id.tabBar)).getChildAt(1).performClick();
        tab = fragment(detail, CloudCourseFragment.class).getView();
        list = tab.findViewById(R.id.recyclerView);
        waitFor(() -> list.getIAdapter() != null);
    }

    private List<String> shown() {
        List<String> names = new ArrayList<>();
        for (CloudCourseInfo c : ((CloudCourseAdapter) list.getIAdapter()).getData()) {
            names.add(c.getName());
        }
        return names;
    }

    private void confirmLatest() {
        find(dialog(), "确定").performClick();
    }

    /** Changes the class's cloud courses on the server, as another device of the user would. */
    private void change(String path, String... fields) {
        // Code "0" in the answer means the server accepted the change; anything else fails the
        // test at once.
        assertEquals("0", post(token(), path, fields).optString("code"));
    }

    private static String token() {
        return MyApp.getInstance().getUserInfo().getToken();
    }

    private View row(int position) {
        return row(list, position);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(FragmentActivity host, Class<T> type) {
        // Returns the first fragment of the type among the host's fragments and fails the test
        // when there is none.
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
