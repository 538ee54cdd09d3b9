// Stand-in for JPTabBar's com.jpeng.jptabbar.JPTabBar bottom tab bar (not served by any registry here).
package com.jpeng.jptabbar;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jpeng.jptabbar.anno.NorIcons;
import com.jpeng.jptabbar.anno.SeleIcons;
import com.jpeng.jptabbar.anno.Titles;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * A row of tabs built from the host activity's static fields marked with {@link Titles},
 * {@link SeleIcons} and {@link NorIcons}. Each tab shows an icon over its title; the selected
 * tab shows its selected icon. Once linked to a ViewPager with {@link #setContainer(ViewPager)},
 * a tab click moves the pager and a page change moves the selection. Views are built in code.
 */
public class JPTabBar extends LinearLayout {

    /**
     * These colours are fixed because the stub reads none of the library's own XML attributes,
     * while the library takes the tab's normal and selected colours from them.
     */
    private static final int COLOR_NORMAL = Color.parseColor("#999999");
    private static final int COLOR_SELECTED = Color.parseColor("#1E88E5");

    private final List<View> tabs = new ArrayList<>();
    private final List<ImageView> iconViews = new ArrayList<>();
    private final List<TextView> titleViews = new ArrayList<>();

    private String[] titles;
    private int[] normalIcons;
    private int[] selectedIcons;

    private boolean tabsBuilt;
    private int selectedPosition;

    private ViewPager container;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            select(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public JPTabBar(Context context) {
        this(context, null);
    }

    public JPTabBar(Context context, AttributeSet attrs) {
        // Only LinearLayout sees attrs; the library's own attributes, such as icon size, text size
        // and badges, have no effect here.
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
    }

    /**
     * Links the bar to the pager: builds the tabs if needed, selects the pager's current item,
     * and from then on follows the pager's page changes.
     */
    public void setContainer(ViewPager pager) {
        if (container != null) {
            container.removeOnPageChangeListener(pageListener);
        }
        container = pager;
        buildTabs();
        if (pager != null) {
            pager.addOnPageChangeListener(pageListener);
            select(pager.getCurrentItem());
        }
    }

    /**
     * Page-change animation; the stand-in animates nothing, so it is ignored.
     */
    public void setPageAnimateEnable(boolean enable) {
    }

    /**
     * Gradient colours while swiping; the stand-in draws no gradient, so it is ignored.
     */
    public void setGradientEnable(boolean enable) {
    }

    /**
     * @return the position of the selected tab
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        buildTabs();
    }

    /**
     * Reads the annotated arrays of the host activity once and adds one tab per title.
     */
    private void buildTabs() {
        if (tabsBuilt) {
            return;
        }
        Activity host = findActivity(getContext());
        if (host == null) {
            return;
        }
        readFields(host.getClass());
        if (titles == null) {
            return;
        }
        tabsBuilt = true;
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            addTab(i);
        }
        select(container != null ? container.getCurrentItem() : 0);
    }

    private void addTab(final int position) {
        Context context = getContext();
        float density = getResources().getDisplayMetrics().density;

        LinearLayout tab = new LinearLayout(context);
        tab.setOrientation(VERTICAL);
        tab.setGravity(Gravity.CENTER);
        int padding = (int) (4 * density);
        tab.setPadding(0, padding, 0, padding);
        tab.setClickable(true);

        ImageView icon = new ImageView(context);
        int iconSize = (int) (24 * density);
        tab.addView(icon, new LayoutParams(iconSize, iconSize));

        TextView title = new TextView(context);
        title.setText(titles[position]);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        title.setGravity(Gravity.CENTER);
        tab.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (container != null) {
                    // The one-argument ViewPager.setCurrentItem smooth-scrolls once the pager has
                    // been laid out, so a tab click animates the page change whatever
                    // setPageAnimateEnable was given.
                    container.setCurrentItem(position);
                }
                select(position);
            }
        });

        addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        tabs.add(tab);
        iconViews.add(icon);
        titleViews.add(title);
    }

    private void select(int position) {
        if (position < 0 || position >= tabs.size()) {
            return;
        }
        selectedPosition = position;
        for (int i = 0; i < tabs.size(); i++) {
            boolean selected = i == position;
            tabs.get(i).setSelected(selected);
            titleViews.get(i).setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
            int[] icons = selected ? selectedIcons : normalIcons;
            if (icons != null && i < icons.length) {
                iconViews.get(i).setImageResource(icons[i]);
            }
        }
    }

    /**
     * Collects the static annotated fields of the activity class and its superclasses.
     */
    private void readFields(Class<?> type) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                try {
                    if (titles == null && field.isAnnotationPresent(Titles.class)) {
                        field.setAccessible(true);
                        titles = (String[]) field.get(null);
                    } else if (selectedIcons == null && field.isAnnotationPresent(SeleIcons.class)) {
                        field.setAccessible(true);
                        selectedIcons = (int[]) field.get(null);
                    } else if (normalIcons == null && field.isAnnotationPresent(NorIcons.class)) {
                        field.setAccessible(true);
                        normalIcons = (int[]) field.get(null);
                    }
                } catch (IllegalAccessException | ClassCastException e) {
                    throw new IllegalStateException("Unreadable tab field " + field, e);
                }
            }
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
