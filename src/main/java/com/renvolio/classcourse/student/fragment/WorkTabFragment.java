/*
 * Hosts two WorkListFragment pages, status "0" and "1", in a ViewPager and keeps a two-button
 * RadioGroup in step with it. Checking a button moves the pager, and selecting a page checks the
 * matching button. The two listeners trigger each other, but the loop stops because re-checking
 * the checked button or moving to the current page reports no change.
 */
package com.renvolio.classcourse.student.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.cn.belnotix.baselib.adapter.BaseFragmentPagerAdapter;
import com.renvolio.classcourse.student.BaseFragment;
import com.renvolio.classcourse.student.R;

import java.util.ArrayList;
import java.util.List;

/**
 * desc:作业
 */
public class WorkTabFragment extends BaseFragment {
    private RadioGroup radioGroup;
    private ViewPager viewPager;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_work;
    }

    @Override
    protected void initView() {
        radioGroup = findView(R.id.radioGroup);
        viewPager = findView(R.id.viewPager);
    }

    @Override
    protected void initListener() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Ids other than the two buttons leave the pager where it is.
                switch (checkedId) {
                    case R.id.radioBtnUnSubmit:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.radioBtnAlreadySubmit:
                        viewPager.setCurrentItem(1);
                        break;
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pages other than 0 and 1 leave the buttons unchanged.
                switch (position) {
                    case 0:
                        radioGroup.check(R.id.radioBtnUnSubmit);
                        break;
                    case 1:
                        radioGroup.check(R.id.radioBtnAlreadySubmit);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initData() {
        setTitle(R.string.txt_work);
        List<Fragment> fragmentList = new ArrayList<>();

        // Each page gets its own Bundle. WorkListFragment reads the status from its arguments and
        // sends it with the homework request, and the "0" list loads as soon as it is created.
        Bundle bundle = new Bundle();
        bundle.putString("status", "0");
        fragmentList.add(BaseFragment.newInstance(WorkListFragment.class, bundle));

        Bundle bundle2 = new Bundle();
        bundle2.putString("status", "1");
        fragmentList.add(BaseFragment.newInstance(WorkListFragment.class, bundle2));

        // The child fragment manager holds the pages because they are nested inside this fragment.
        BaseFragmentPagerAdapter adapter = new BaseFragmentPagerAdapter(getChildFragmentManager(), fragmentList);
        viewPager.setAdapter(adapter);
        // A limit of 3 exceeds the two pages, so both lists stay alive once created and keep their
        // data between switches.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setCurrentItem(0);

    }

    /**
     * Left empty: each child list loads its own data.
     */
    @Override
    protected void loadData(boolean isRefresh) {

    }


}
