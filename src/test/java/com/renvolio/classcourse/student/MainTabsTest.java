/*
 * Checks that MainActivity's tab bar and ViewPager stay in step both ways: clicking a tab moves
 * the pager, and moving the pager selects the tab. It also checks that only the current page
 * reports itself visible. The back-press test loads the course-system page in tab 2's WebView and
 * gives it history, so the first press goes back inside the page. It then shows the exit rule: a
 * press shows a toast, a second press within two seconds finishes the activity, and a press after
 * that window shows the toast again.
 */
package com.renvolio.classcourse.student;

import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.jpeng.jptabbar.JPTabBar;
import com.renvolio.classcourse.student.activity.MainActivity;
import com.renvolio.classcourse.student.fragment.MyFragment;
import com.renvolio.classcourse.student.fragment.WorkTabFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.renvolio.classcourse.student.ResourceTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity: four tabs kept in step with their pages, and the back-press rules. */
public class MainTabsTest extends AppTest {

    @Test
    public void fourTabsEachShowTheirFragmentInStepWithThePager() {
        login();
        MainActivity main = start(MainActivity.class);
        ViewPager pager = main.findViewById(R.id.viewPager);
        JPTabBar tabBar = main.findViewById(R.id.tabBar);

        assertEquals(Arrays.asList("班课", "作业", "课程系统", "我的"), ResourceTest.texts(tabBar));

        tabBar.getChildAt(3).performClick();
        // idle is called before the pager is read, so the change caused by the click has settled.
        idle();
        assertEquals(3, pager.getCurrentItem());
        assertTrue(page(main, 3) instanceof MyFragment && page(main, 3).isFragmentVisible());
        // The first page, no longer current, reports itself hidden.
        assertFalse(page(main, 0).isFragmentVisible());

        pager.setCurrentItem(1);
        idle();
        assertEquals(1, tabBar.getSelectedPosition());
        assertTrue(page(main, 1) instanceof WorkTabFragment && page(main, 1).isFragmentVisible());
    }

    @Test
    public void backGoesToTheVisiblePageThenToastsThenExitsWithinTwoSeconds() {
        login();
        MainActivity main = start(MainActivity.class);
        ((JPTabBar) main.findViewById(R.id.tabBar)).getChildAt(2).performClick();
        WebView web = page(main, 2).getView().findViewById(R.id.webView);
        // The page's URL is loaded after the tab opens, so the test waits for it before reading
        // it.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        String systemPage = shadowOf(web).getLastLoadedUrl();
        assertTrue(systemPage, systemPage.endsWith("pages/course-system.html"));
        shadowOf(web).pushEntryToHistory(systemPage); // a link followed inside the page
        // With two history entries the WebView can go back, so the next press is used inside the
        // page instead of for the exit check.
        shadowOf(web).pushEntryToHistory(server.baseUrl() + "pages/cloud/CLOUD-JAVA-01.html");

        ShadowToast.reset();
        main.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // Going back inside the page shows no toast.
        assertNull(ShadowToast.getLatestToast());

        main.onBackPressed();
        assertEquals("再按一次退出应用！", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        sleep(2300); // the exit window has closed: the next press toasts again
        ShadowToast.reset();
        main.onBackPressed();
        assertEquals("再按一次退出应用！", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        // A second press within the two-second window finishes the activity.
        assertTrue(main.isFinishing());
    }
}
