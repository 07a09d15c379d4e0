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

    private String[] titles = {"popular", "trending"};

    public static androidx.e.a.d_2 newInstance() {
        return new TopChartFragment();
    }

    @Override
    public void bindViews(View layout) {
        super.bindViews(layout);
        tabLayout = layout.findViewById(R.id.tab_event);
        viewPager = layout.findViewById(R.id.viewpager);
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        bindViews(view);

        setupAdapter(viewPager);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupAdapter(ViewPager viewPager) {
        CategoryPagerAdapter adapter = new CategoryPagerAdapter(s());
        adapter.addFragment(VideoListFragment.newInstance(titles[0]), "Popular");
        adapter.addFragment(VideoListFragment.newInstance(titles[1]), "Most Loved");
        viewPager.setAdapter(adapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_topchart;
    }
}
