/*
 * Shows a two-tab pager of video lists, one page for each key in titles, with the visible tab
 * captions set separately in setupAdapter. onViewCreated binds the tab strip and pager, fills the
 * pager with VideoListFragment pages and then links the tabs to it.
 */
package com.teltelin.lyricalsadvideostatus.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.teltelin.lyricalsadvideostatus.R;
import com.teltelin.lyricalsadvideostatus.videolist.CategoryPagerAdapter;

public class TopChartFragment extends BaseLoaderFragment {

    TabLayout tabLayout;
    ViewPager viewPager;

    /**
     * These keys go to VideoListFragment.newInstance, index 0 for the first tab and 1 for the
     * second; the captions differ from them, for example trending is shown as Most Loved.
     */
    private String[] titles = {"popular", "trending"};

    public static androidx.fragment.app.Fragment newInstance() {
        return new TopChartFragment();
    }

    @Override
    public void bindViews(View layout) {
        super.bindViews(layout);
        tabLayout = layout.findViewById(R.id.tab_event);
        viewPager = layout.findViewById(R.id.viewpager);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews is called here so that both fields are set before setupAdapter and
        // setupWithViewPager use them.
        bindViews(view);

        setupAdapter(viewPager);
        // This runs after the adapter is attached, so the tabs are built from the adapter's pages.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupAdapter(ViewPager viewPager) {
        // getChildFragmentManager keeps the page fragments nested under this fragment rather than
        // under the activity.
        CategoryPagerAdapter adapter = new CategoryPagerAdapter(getChildFragmentManager());
        adapter.addFragment(VideoListFragment.newInstance(titles[0]), "Popular");
        adapter.addFragment(VideoListFragment.newInstance(titles[1]), "Most Loved");
        viewPager.setAdapter(adapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_topchart;
    }
}
