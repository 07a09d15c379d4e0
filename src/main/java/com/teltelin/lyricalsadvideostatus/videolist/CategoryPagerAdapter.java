package com.teltelin.lyricalsadvideostatus.videolist;

import androidx.e.a.i;
import androidx.e.a.m;

import java.util.ArrayList;
import java.util.List;

public class CategoryPagerAdapter extends m {
    /**
     * Fragments and titles are kept in parallel lists; every add appends to both so that index
     * positions line up.
     */
    private final List<androidx.e.a.d_2> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public CategoryPagerAdapter(i supportFragmentManager) {
        super(supportFragmentManager);
    }

    @Override
    public androidx.e.a.d_2 a(int position) {
        // Positions are used directly as list indexes, so they must be in the range 0 to b() minus
        // one.
        return fragments.get(position);
    }

    @Override
    public int b() {
        return fragments.size();
    }

    public void addFragment(androidx.e.a.d_2 fragment) {
        fragments.add(fragment);
        // A null title is stored so the lists stay the same length, and c returns null for this
        // page.
        titles.add(null);
    }

    public void addFragment(androidx.e.a.d_2 fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public CharSequence c(int position) {
        return titles.get(position);
    }
}
