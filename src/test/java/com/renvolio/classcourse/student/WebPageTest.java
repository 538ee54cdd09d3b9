/*
 * Robolectric tests that the app's web screens load the expected page, block mixed content, take
 * their title from the page and step back through pages. The BrowsingWebView shadow, registered
 * through @Config for every test here, adds each loadUrl to the WebView's history and reads the
 * title from the page's own <title>. loaded() waits for the shadow to record a requested URL, then
 * drives the two completion callbacks so each screen reacts as it would after a real load.
 * follow() simulates a tapped link by offering it to the WebView's client first. Each test logs in
 * first and uses the shared AppTest helpers to start screens and inspect them.
 */
package com.renvolio.classcourse.student;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.renvolio.classcourse.student.activity.AboutUsActivity;
import com.renvolio.classcourse.student.activity.ClassSystemWebActivity;
import com.renvolio.classcourse.student.activity.MainActivity;
import com.renvolio.classcourse.student.activity.WebActivity;
import com.renvolio.classcourse.student.fragment.WebFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Web pages: the 课程系统 tab, ClassSystemWebActivity, and WebActivity opened from AboutUsActivity. */
@Config(shadows = WebPageTest.BrowsingWebView.class)
public class WebPageTest extends AppTest {

    @Test
    public void courseSystemTabShowsTheServersPageAndBackStepsThroughIt() {
        login();
        MainActivity main = start(MainActivity.class);
        ((ViewGroup) main.findViewById(R.id.tabBar)).getChildAt(2).performClick();
        // Keeps the view of the last WebFragment found; if none exists, tab stays null and the
        // test fails at the next findViewById.
        View tab = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            tab = f instanceof WebFragment ? f.getView() : tab;
        }
        WebView web = tab.findViewById(R.id.webView);
        String system = server.baseUrl() + "pages/course-system.html";
        // loaded returns only after the completion callbacks have run, so the title checked two
        // lines below is the one set for the finished page.
        assertEquals(system, loaded(web));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        assertEquals("课程系统", text(tab, R.id.txtTitle));

        // The new title is read from the linked page's <title> by BrowsingWebView.getTitle.
        follow(web, server.baseUrl() + "pages/cloud/CLOUD-JAVA-01.html");
        assertEquals("Java 面向对象云课", text(tab, R.id.txtTitle));
        // Back returns to the earlier page only because BrowsingWebView pushed every loaded URL
        // into the history.
        main.onBackPressed();
        assertEquals(system, web.getUrl());
        // On the first page, back no longer steps through history; it asks for a second press
        // instead of leaving.
        assertEquals("再按一次退出应用！", toastAfter(main::onBackPressed));
    }

    @Test
    public void classSystemPageClosesByItsBackIconAndStepsBackByItsCloseText() {
        login();
        ClassSystemWebActivity page = start(ClassSystemWebActivity.class);
        WebView web = page.findViewById(R.id.webView);
        String system = server.baseUrl() + "pages/course-system.html";
        assertEquals(system, loaded(web));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        assertEquals("课程系统", text(page.getRootView(), R.id.txtTitle));

        follow(web, server.baseUrl() + "pages/cloud/CLOUD-JAVA-01.html");
        // On this screen txtTitleRight steps back one page, so the screen stays open.
        click(page, R.id.txtTitleRight);
        assertEquals(system, web.getUrl());
        assertFalse(page.isFinishing());
        // imgLeft closes the screen even though there is history left to step back through.
        click(page, R.id.imgLeft);
        assertTrue(page.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionAndItsPagesOpenInWebActivity() {
        login();
        AboutUsActivity about = start(AboutUsActivity.class);
        assertEquals("版本号 1.0.0", text(about.getWindow().getDecorView(), R.id.txtVersion));
        click(about, R.id.rltPolicy);
        // nextStarted gives the intent AboutUsActivity fired, and start launches WebActivity with
        // it, as the system would.
        WebActivity policy = start(WebActivity.class, nextStarted(about));
        assertEquals("https://course.example/resourcemanage/privity4.html", loaded(policy.findViewById(R.id.webView)));

        click(about, R.id.rltProtocol);
        Intent opened = nextStarted(about);
        assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
        WebActivity page = start(WebActivity.class, opened);
        WebView web = page.findViewById(R.id.webView);
        String protocol = "https://course.example/resourcemanage/privity3.html";
        assertEquals(protocol, loaded(web));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());

        follow(web, "https://course.example/resourcemanage/privity4.html");
        // WebActivity uses the opposite roles from ClassSystemWebActivity: imgLeft steps back a
        // page and txtTitleRight closes.
        click(page, R.id.imgLeft);
        assertEquals(protocol, web.getUrl());
        assertFalse(page.isFinishing());
        click(page, R.id.txtTitleRight);
        assertTrue(page.isFinishing());

        // A copy of the protocol intent whose page address, under the screen's own extra key, is
        // empty; the screen finishes at once instead of loading anything.
        WebActivity empty = start(WebActivity.class, new Intent(opened).putExtra(page.getExtraKey(), ""));
        assertTrue(empty.isFinishing());
    }

    /** Waits for the page the WebView is told to load, and lets it finish loading. */
    private String loaded(WebView web) {
        // Polls until the screen has asked the WebView to load a URL; loading may start after the
        // screen is created.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        // Reports full progress and then the finished page, the order a WebView uses, so the
        // screen's handling of both runs before the caller asserts.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        return url;
    }

    /** A link on the page tapped: the WebView offers it to its client, then it finishes loading. */
    private void follow(WebView web, String url) {
        // True means the client handles the link itself by loading it, which is what lets loaded
        // see the new URL.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        assertEquals(url, loaded(web));
    }

    /**
     * Robolectric's WebView with what a browser would add: each loaded page enters the history,
     * and the title is the page's own (read from the server stand-in; none for a page elsewhere or
     * one it can't serve).
     */
    @Implements(WebView.class)
    public static class BrowsingWebView extends ShadowWebView {
        @Implementation
        @Override
        protected void loadUrl(String url) {
            // The history entry is added after the shadow records the URL, so getUrl and back
            // navigation both see the page.
            super.loadUrl(url);
            pushEntryToHistory(url);
        }

        @Implementation
        @Override
        protected String getTitle() {
            // Only pages under the test server's base URL, taken from the course.server property,
            // get a title.
            if (!getUrl().startsWith(System.getProperty("course.server"))) {
                return null;
            }
            // Makes a blocking request on the calling thread; try-with-resources closes the
            // response on both return paths.
            try (Response page = new OkHttpClient().newCall(new Request.Builder().url(getUrl()).build()).execute()) {
                // The lazy group takes the first <title> only; a title split across lines does not
                // match and yields null.
                Matcher title = Pattern.compile("<title>(.*?)</title>").matcher(page.body().string());
                return title.find() ? title.group(1) : null;
            } catch (IOException e) {
                // A failed fetch gives no title instead of failing the test.
                return null;
            }
        }
    }
}
