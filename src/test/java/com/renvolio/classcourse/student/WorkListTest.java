/*
 * Robolectric tests of the two homework lists in MainActivity's 作业 tab, with unsubmitted and
 * submitted homework held in separate WorkListFragment pages. list() finds a page by its "status"
 * argument, "0" for unsubmitted and "1" for submitted, and rows() reads the adapter, returning
 * null until a page has loaded. The tests check that the submitted page loads only when first
 * shown, that the radio buttons and the pager follow each other, what each row shows, and that
 * tapping a row opens that homework's detail. They also check paging at 20 homework a page with
 * refresh and load more. list and ids are package-visible so WorkDetailTest can watch the same
 * lists.
 */
package com.renvolio.classcourse.student;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.aspsine.irecyclerview.IRecyclerView;
import com.renvolio.classcourse.student.activity.MainActivity;
import com.renvolio.classcourse.student.activity.WorkDetailActivity;
import com.renvolio.classcourse.student.adapter.WorkAdapter;
import com.renvolio.classcourse.student.bean.WorkInfo;
import com.renvolio.classcourse.student.fragment.WorkListFragment;
import com.renvolio.classcourse.student.fragment.WorkTabFragment;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The 作业 tab of MainActivity: the 未提交 and 已提交 lists (WorkTabFragment, WorkListFragment, WorkAdapter). */
public class WorkListTest extends AppTest {
    private MainActivity main;

    @Before
    public void openTab() {
        login();
        // Each test gets a freshly started main screen after logging in.
        main = start(MainActivity.class);
    }

    @Test
    public void listsLoadInStepWithTheRadioButtonsAndATapOpensThatHomework() {
        WorkListFragment todo = list(main, "0");
        WorkListFragment done = list(main, "1");
        waitFor(() -> rows(todo) != null);
        assertEquals(Arrays.asList("hw5001", "hw5003"), ids(todo));
        assertNull(rows(done)); // loads when first shown
        View tab = todo.getParentFragment().getView();
        tab.findViewById(R.id.radioBtnAlreadySubmit).performClick();
        ViewPager pager = tab.findViewById(R.id.viewPager);
        // Checking 已提交 moves the pager to the second page.
        assertEquals(1, pager.getCurrentItem());
        waitFor(() -> rows(done) != null);
        assertEquals(Arrays.asList("hw5002", "hw5004", "hw5005"), ids(done));
        // Score line once submitted: the score, or 未评分; time line unless ended.
        assertEquals("得分：92", text(row(done, 2), R.id.txtStudentScore));
        // Row 2 is hw5002, the first submitted homework, behind the two header rows.
        assertEquals("于2026-11-20 08:00开始", text(row(done, 2), R.id.txtBeginTime));
        // hw5002 has not ended, so its ended mark is hidden.
        assertEquals(View.GONE, row(done, 2).findViewById(R.id.txtEnd).getVisibility());
        assertEquals(View.VISIBLE, row(done, 3).findViewById(R.id.txtEnd).getVisibility());
        // hw5004 has ended: the ended mark shows and the time line hides.
        assertEquals(View.GONE, row(done, 3).findViewById(R.id.lltTime).getVisibility());
        assertEquals("未评分", text(row(done, 4), R.id.txtStudentScore));
        pager.setCurrentItem(0);
        // Moving the pager back checks the matching radio button again.
        assertEquals(R.id.radioBtnUnSubmit, ((RadioGroup) tab.findViewById(R.id.radioGroup)).getCheckedRadioButtonId());
        // Unsubmitted rows never show a score line.
        assertEquals(View.GONE, row(todo, 2).findViewById(R.id.txtStudentScore).getVisibility());

        row(todo, 2).performClick(); // the first homework, behind IRecyclerView's two header rows
        Intent intent = nextStarted(main);
        assertEquals(WorkDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The detail gets only the homework's id as a string.
        assertEquals("hw5001", intent.getStringExtra(main.getExtraKey()));
    }

    @Test
    public void refreshReloadsPageOneAndLoadMoreAppendsTheNextPage() {
        WorkListFragment todo = list(main, "0");
        waitFor(() -> rows(todo) != null);
        IRecyclerView recyclerView = recyclerView(todo);
        for (int i = 1; i <= 20; i++) {
            // Adds 20 open homework to the existing 2, making 22.
            server.publishHomework("c1001", "练习" + i);
        }
        recyclerView.setRefreshing(true);
        // Refresh reloads from page one, which holds at most 20.
        waitFor(() -> rows(todo).size() == 20); // 22 open homework, 20 a page
        recyclerView.loadMore();
        waitFor(() -> rows(todo).size() == 22);
        // The second page brought back fewer than 20, so load more turns off.
        assertFalse(recyclerView.isLoadMoreEnabled());
        String added = server.publishHomework("c1001", "练习21");
        recyclerView.setRefreshing(true);
        waitFor(() -> rows(todo).size() == 20 && !recyclerView.isRefreshing());
        // A refresh that returns a full page turns load more back on.
        assertTrue(recyclerView.isLoadMoreEnabled());
        recyclerView.loadMore();
        waitFor(() -> rows(todo).size() == 23);
        // The newly published homework is the last of the 23 rows.
        assertEquals(added, rows(todo).get(22).getKeyId());
    }

    /** The 作业 tab's list with that status (also used by WorkDetailTest). */
    static WorkListFragment list(MainActivity main, String status) {
        // Only WorkTabFragment's child pages are searched; every other fragment contributes an
        // empty list.
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            for (Fragment f : tab instanceof WorkTabFragment ? tab.getChildFragmentManager().getFragments()
                    : Collections.<Fragment>emptyList()) {
                // Assumes each child page was created with arguments holding its status.
                if (status.equals(f.getArguments().getString("status"))) {
                    return (WorkListFragment) f;
                }
            }
        }
        // Fails the test with the status that has no page.
        throw new AssertionError(status);
    }

    private static IRecyclerView recyclerView(WorkListFragment list) {
        return list.getView().findViewById(R.id.recyclerView);
    }

    private static List<WorkInfo> rows(WorkListFragment list) {
        // The adapter is set only when the page first loads, so null here means not loaded, not
        // empty.
        WorkAdapter adapter = (WorkAdapter) recyclerView(list).getIAdapter();
        return adapter == null ? null : adapter.getData();
    }

    static List<String> ids(WorkListFragment list) {
        // Maps an unloaded page to an empty list, so callers can poll sizes before loading ends.
        return rows(list) == null ? Collections.<String>emptyList()
                : rows(list).stream().map(WorkInfo::getKeyId).collect(Collectors.toList());
    }

    private View row(WorkListFragment list, int position) {
        // Positions include IRecyclerView's two header rows, so the first homework is position 2.
        return row(recyclerView(list), position);
    }
}
