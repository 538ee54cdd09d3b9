package com.renvolio.classcourse.student;

import android.content.Intent;
import android.webkit.WebView;

import com.renvolio.classcourse.student.activity.AboutUsActivity;
import com.renvolio.classcourse.student.activity.WebActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** AboutUsActivity: the manifest's version and the two pages. */
public class AboutTest extends AppTest {

    @Test
    public void showsVersionAndOpensBothPagesInWebActivity() {
        login();
        AboutUsActivity about = start(AboutUsActivity.class);
        assertEquals("版本号 1.0.0", text(about.getWindow().getDecorView(), R.id.txtVersion));
        click(about, R.id.rltProtocol);
        assertEquals("https://course.example/resourcemanage/privity3.html", shownUrl(nextStarted(about)));
        click(about, R.id.rltPolicy);
        assertEquals("https://course.example/resourcemanage/privity4.html", shownUrl(nextStarted(about)));
    }

    /** Starts the WebActivity of that intent and returns the URL its WebView loaded. */
    private String shownUrl(Intent intent) {
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        WebActivity web = start(WebActivity.class, intent);
        return shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
    }
}
