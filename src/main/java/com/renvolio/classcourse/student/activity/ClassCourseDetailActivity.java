/*
 * Class-detail screen that pairs a two-tab JPTabBar with a ViewPager holding a group-list fragment
 * and a cloud-course fragment. The course comes from the launching intent, and without one the
 * activity finishes at once. getCourseInfo exposes that course to code holding this activity.
 */
package com.renvolio.classcourse.student.activity;

import android.support.v4.view.ViewPager;

import com.cn.belnotix.baselib.adapter.BaseFragmentPagerAdapter;
import com.renvolio.classcourse.student.BaseActivity;
import com.renvolio.classcourse.student.BaseFragment;
import com.renvolio.classcourse.student.R;
import com.renvolio.classcourse.student.bean.ClassCourseInfo;
import com.renvolio.classcourse.student.fragment.CloudCourseFragment;
import com.renvolio.classcourse.student.fragment.GroupListFragment;
import com.jpeng.jptabbar.JPTabBar;
import com.jpeng.jptabbar.anno.NorIcons;
import com.jpeng.jptabbar.anno.SeleIcons;
import com.jpeng.jptabbar.anno.Titles;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级详情
 */
public class ClassCourseDetailActivity extends BaseActivity {

    private ViewPager viewPager;

    /**
     * JPTabBar reads these annotated arrays; entry i of the titles and both icon arrays describes
     * tab i and must match the fragment at position i (0 group list, 1 cloud course).
     */
    @Titles
    private static final String[] titles = {"资源", "云课程"};

    @SeleIcons
    private static final int[] selectedIcons = {R.mipmap.ic_res_c, R.mipmap.ic_cloud_course_c};

    @NorIcons
    private static final int[] normalIcons = {R.mipmap.ic_res_n, R.mipmap.ic_cloud_course_n};
    private JPTabBar tabBar;
    private List<BaseFragment> fragments;
    private ClassCourseInfo courseInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_class_course;
    }

    @Override
    protected void initViews() {
        viewPager = findViewById(R.id.viewPager);
        tabBar = findViewById(R.id.tabBar);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {
        courseInfo = getIntentData(ClassCourseInfo.class);
        // With no course data there is nothing to show, so the screen closes before any page is
        // built.
        if (courseInfo == null) {
            finish();
        } else {
            fragments = new ArrayList<>();
            fragments.add(BaseFragment.newInstance(GroupListFragment.class));
            fragments.add(BaseFragment.newInstance(CloudCourseFragment.class));
            BaseFragmentPagerAdapter adapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), fragments);
            viewPager.setAdapter(adapter);
            // The tab bar follows the pager, so tab taps and swipes stay in step.
            tabBar.setContainer(viewPager);
            tabBar.setGradientEnable(true);
            // A limit of 2 covers both pages, so the hidden fragment is kept rather than destroyed
            // when the other is shown.
            viewPager.setOffscreenPageLimit(2);
            tabBar.setPageAnimateEnable(true);
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * Null if initData found no course in the intent.
     */
    public ClassCourseInfo getCourseInfo() {
        return courseInfo;
    }

    @Override
    protected void loadData(boolean pulldown) {

    }

    /**
     * Reports that this screen needs no login.
     */
    @Override
    public boolean isNeedLogin() {
        return false;
    }
}
