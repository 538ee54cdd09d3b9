/*
 * Walks a student from a class's detail screen through its resource groups and a group's paged
 * list to one resource's detail. It then checks what looking up a resource does for each kind: a
 * document is marked viewed, downloaded once and handed to a viewer, a video goes to the preview
 * screen, and a cloud resource goes to a web page. Screens are started with intents built as the
 * app builds them, carrying beans under KEY, and helpers wait for server data before asserting.
 * page and texts are package-visible for other tests.
 */
package com.renvolio.classcourse.student;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.cn.belnotix.baselib.CNBaseFragment;
import com.google.gson.Gson;
import com.renvolio.classcourse.student.activity.ClassCourseDetailActivity;
import com.renvolio.classcourse.student.activity.ResDetailActivity;
import com.renvolio.classcourse.student.activity.ResListActivity;
import com.renvolio.classcourse.student.activity.VideoPreviewActivity;
import com.renvolio.classcourse.student.activity.WebActivity;
import com.renvolio.classcourse.student.bean.ClassCourseInfo;
import com.renvolio.classcourse.student.bean.GroupInfo;
import com.renvolio.classcourse.student.bean.ResInfo;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A class's detail (ClassCourseDetailActivity: the 资源 and 云课程 tabs), its resource groups, a
 * group's resources (paged) and a resource's detail, marked viewed and opened.
 */
public class ResourceTest extends AppTest {

    /**
     * Extra name under which every intent here carries its bean or URL, both when the test builds
     * it and when the app passes it on.
     */
    private static final String KEY = "cn_extra_data";

    @Test
    public void withoutAClassTheScreenCloses() {
        login();
        // With no class bean in the intent, the detail screen finishes as soon as it starts.
        assertTrue(start(ClassCourseDetailActivity.class).isFinishing());
    }

    @Test
    public void groupsWithTheirCountsLeadToTheirPagedResourcesAndOnToADetail() {
        login();
        ClassCourseDetailActivity detail = open();
        IRecyclerView groups = list(detail, 0);
        // Waits until the group list has an adapter; before that no rows can be read.
        waitFor(() -> groups.getIAdapter() != null);
        assertEquals("Java程序设计", text(page(detail, 0).getView(), R.id.txtTitle)); // that class's
        // Row 2 shows a group's title and its resource count as two separate texts, in layout
        // order.
        assertEquals(Arrays.asList("第一章 基础知识", "共12个资源"), texts(row(groups, 2)));
        row(groups, 2).performClick();
        Intent next = nextStarted(detail);
        // The tapped group is passed on with the class id of the class it belongs to.
        assertEquals("c1001", ((GroupInfo) next.getSerializableExtra(KEY)).getClassId());

        ResListActivity resources = start(ResListActivity.class, next);
        IRecyclerView list = resources.findViewById(R.id.recyclerView);
        waitFor(() -> list.getIAdapter() != null);
        // The first page holds 10 rows, and loading more brings the total to the 12 the group
        // counted. Load-more is then switched off because nothing is left.
        assertEquals(10, list.getIAdapter().getItemCount());
        list.loadMore();
        waitFor(() -> list.getIAdapter().getItemCount() == 12);
        assertFalse(list.isLoadMoreEnabled());

        row(list, 3).performClick();
        next = nextStarted(resources);
        assertEquals(ResDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("r3002", ((ResInfo) next.getSerializableExtra(KEY)).getKeyId());
    }

    @Test
    public void lookUpMarksViewedThenDownloadsAndOpensTheFileOnceDownloaded() throws Exception {
        login();
        ResDetailActivity detail = detail("r3004");
        assertTrue(texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("1.4 运算符", "第一章 基础知识",
                "算术与逻辑运算")));
        // Before the first look-up, the server reports this resource as not viewed; after it, the
        // flag is set.
        assertFalse(checked("r3004"));

        click(detail, R.id.btnLookUp);
        Intent view = opened(detail);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertTrue(checked("r3004"));
        File file = new File(view.getData().getPath());
        // The file handed to the viewer must hold exactly the bytes of the server's copy.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/guide.pdf")), Files.readAllBytes(file.toPath()));

        // Setting the modification time to 0 marks the file: a second download would overwrite it
        // and change that time.
        assertTrue(file.setLastModified(0));
        click(detail, R.id.btnLookUp);
        assertEquals(view.getData(), opened(detail).getData());
        assertEquals(0, file.lastModified()); // opened where it was, not downloaded again
    }

    @Test
    public void videosPlayAndCloudResourcesOpenAsWebPages() {
        login();
        ResDetailActivity video = detail("r3013");
        click(video, R.id.btnLookUp);
        Intent play = opened(video);
        assertEquals(VideoPreviewActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(((ResInfo) play.getSerializableExtra(KEY)).getUrl().endsWith("files/lesson.mp4"));

        ResDetailActivity cloud = detail("r3015");
        click(cloud, R.id.btnLookUp);
        Intent web = opened(cloud);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The cloud resource opens the server's page for its course and resource ids, passed as a
        // string extra under KEY.
        assertEquals(server.baseUrl() + "pages/cloud/CLOUD-JAVA-01/R02.html", web.getStringExtra(KEY));
    }

    /** The detail screen given only the ids, once it shows the server's copy. */
    private ResDetailActivity detail(String keyId) {
        // Only keyId and classId are set, so the screen must fetch the rest. A non-empty name
        // therefore means the server's copy has arrived.
        ResInfo ids = new Gson().fromJson("{\"keyId\":\"" + keyId + "\",\"classId\":\"c1001\"}", ResInfo.class);
        ResDetailActivity detail = start(ResDetailActivity.class,
                new Intent(MyApp.getInstance(), ResDetailActivity.class).putExtra(KEY, ids));
        waitFor(() -> text(detail.getWindow().getDecorView(), R.id.txtName).length() > 0);
        return detail;
    }

    private Intent opened(ResDetailActivity detail) {
        // A one-element array lets the lambda keep the intent it found, since a local variable
        // cannot be assigned inside a lambda.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted(detail)) != null);
        return started[0];
    }

    private static boolean checked(String keyId) {
        // Asks the server directly, so the result is what was stored, not what a screen shows. It
        // is a plain substring test on the JSON text.
        return MyApp.getInstance().getCommonRequest().getResDetail(keyId, "c1001", null).blockingFirst()
                .contains("\"isChecked\":true");
    }

    /** The detail of class c1001 as the home list hands it on. */
    private ClassCourseDetailActivity open() {
        ClassCourseInfo java = new Gson().fromJson(
                "{\"keyId\":\"c1001\",\"classCourseId\":\"cc1001\",\"courseName\":\"Java程序设计\"}", ClassCourseInfo.class);
        return start(ClassCourseDetailActivity.class,
                new Intent(MyApp.getInstance(), ClassCourseDetailActivity.class).putExtra(KEY, java));
    }

    /** The fragment of a pager page in MainActivity or here. */
    static CNBaseFragment page(Activity host, int position) {
        ViewPager pager = host.findViewById(R.id.viewPager);
        // Reads the fragment from the pager's adapter; the cast assumes the pager's adapter is a
        // FragmentPagerAdapter and every page is a CNBaseFragment.
        return (CNBaseFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
    }

    private static IRecyclerView list(ClassCourseDetailActivity detail, int position) {
        return page(detail, position).getView().findViewById(R.id.recyclerView);
    }

    /** The non-empty texts shown in a view, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE contributes nothing, nor do its children, so GONE and
        // INVISIBLE subtrees are skipped. An empty TextView matches neither branch below and adds
        // nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
