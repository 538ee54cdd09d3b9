/*
 * Hosts the four main tabs. initData builds the fragments in the same order as the annotated title
 * and icon arrays, puts them in a ViewPager and binds the JPTabBar to it. The page listener keeps
 * currentPosition in step with the selected page, and onBackPressed uses it to offer the back
 * press to the visible fragment first. If that fragment does not consume it, the first press shows
 * a toast and arms exitPending for two seconds through exitTimer. Only a second press within that
 * window runs the default back handling.
 */
package com.renvolio.classcourse.student.activity;

import android.support.v4.view.ViewPager;

import com.cn.belnotix.baselib.adapter.BaseFragmentPagerAdapter;
import com.cn.belnotix.baselib.util.ToastUtil;
import com.renvolio.classcourse.student.BaseActivity;
import com.renvolio.classcourse.student.BaseFragment;
import com.renvolio.classcourse.student.R;
import com.renvolio.classcourse.student.fragment.HomeFragment;
import com.renvolio.classcourse.student.fragment.MyFragment;
import com.renvolio.classcourse.student.fragment.WebFragment;
import com.renvolio.classcourse.student.fragment.WorkTabFragment;
import com.jpeng.jptabbar.JPTabBar;
import com.jpeng.jptabbar.anno.NorIcons;
import com.jpeng.jptabbar.anno.SeleIcons;
import com.jpeng.jptabbar.anno.Titles;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity {

    /**
     * JPTabBar reads these three annotated arrays; index i of each must match fragment i added in
     * initData, so all four lists change together.
     */
    @Titles
    private static final String[] tabTitles = {"班课","作业","课程系统","我的"};

    @SeleIcons
    private static final int[] selectedIcons = {R.mipmap.ic_class_course_c, R.mipmap.ic_homework_c
            , R.mipmap.ic_course_system_c, R.mipmap.ic_member_c};

    @NorIcons
    private static final int[] unselectedIcons = {R.mipmap.ic_class_course_n, R.mipmap.ic_homework_n,
            R.mipmap.ic_course_system_n, R.mipmap.ic_member_n};

    private ViewPager viewPager;
    private JPTabBar tabBar;

    private List<BaseFragment> fragments;
    /**
     * Starts at 0, matching setCurrentItem(0), and only onPageSelected changes it.
     */
    private int currentPosition;

    /**
     * True during the two seconds after a first unconsumed back press; a TimerTask on exitTimer's
     * thread resets it.
     */
    private boolean exitPending;
    private Timer exitTimer = new Timer();


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling drops any pending reset task and ends the timer thread once the activity is
        // gone.
        exitTimer.cancel();
    }

    @Override
    public boolean isNeedLogin() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }


    @Override
    protected void initViews() {
        viewPager = findViewById(R.id.viewPager);
        tabBar = findViewById(R.id.tabBar);
    }

    @Override
    protected void initListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initData() {
        fragments = new ArrayList<>();
        fragments.add(BaseFragment.newInstance(HomeFragment.class));
        fragments.add(BaseFragment.newInstance(WorkTabFragment.class));
        fragments.add(BaseFragment.newInstance(WebFragment.class));
        fragments.add(BaseFragment.newInstance(MyFragment.class));

        BaseFragmentPagerAdapter adapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);

        tabBar.setContainer(viewPager);
        tabBar.setGradientEnable(true);
        // The limit equals the page count (4), so every tab stays built instead of being recreated
        // on swipes.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabBar.setPageAnimateEnable(true);

        viewPager.setCurrentItem(0);
    }

    @Override
    protected void loadData(boolean refresh) {

    }

    @Override
    public void onBackPressed() {

        // A fragment returning true has handled back itself, so neither the exit prompt nor the
        // default handling runs.
        if (!fragments.get(currentPosition).onBackPressed()) {
            if (!exitPending) {
                exitPending = true;
                ToastUtil.show("再按一次退出应用！");

                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                };
                // Example: a press at t=0 arms exitPending. A press at t=1.5 s then calls
                // super.onBackPressed, while a press at t=2.5 s starts the prompt again.
                exitTimer.schedule(task, 2000);
            } else {
                super.onBackPressed();
            }
        }
    }
}
