/*
 * Main screen: four tabbed pages in a ViewPager, a toolbar whose title follows the selected tab, a
 * search action and an upload button. onCreate finds the views, loads ads, builds the pager and
 * wires the tabs. The tab titles and icons rely on the fragments being added in the same order. A
 * search opens VideoListActivity with the query, and back returns to the first page before
 * leaving, possibly through an interstitial ad.
 */
package com.teltelin.lyricalsadvideostatus.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SearchEvent;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.teltelin.lyricalsadvideostatus.R;
import com.teltelin.lyricalsadvideostatus.fragment.LibraryFragment;
import com.teltelin.lyricalsadvideostatus.fragment.RandomVideoListFragment;
import com.teltelin.lyricalsadvideostatus.fragment.StatusListFragment;
import com.teltelin.lyricalsadvideostatus.fragment.TopChartFragment;
import com.teltelin.lyricalsadvideostatus.model.AppConfig;
import com.teltelin.lyricalsadvideostatus.utility.AdManager;
import com.teltelin.lyricalsadvideostatus.videolist.CategoryPagerAdapter;

public class AppActivity extends AdBaseActivity {

    Toolbar toolbar;
    TabLayout tabLayout;
    ViewPager viewPager;
    FloatingActionButton fabUpload;
    /**
     * Index of the page shown at start; it indexes both tabTitles and getTabAt, so it must stay
     * within 0 to 3.
     */
    private int defaultTab = 0;

    /**
     * Indexed by tab position, so its order must match the order of the addFragment calls in
     * onCreate.
     */
    String tabTitles[] = {"Home", "Top Charts", "List of Categories", "Library"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views must be found before setSupportActionBar, which otherwise would receive a null
        // toolbar.
        initViews();
        setSupportActionBar(toolbar);

        loadAds();
        // The interstitial is preloaded only when both the app config and the static AdManager
        // flag allow ads; onBackPressed shows it later.
        if (AppConfig.showAds() && AdManager.adsEnabled) {
            AdManager.getInstance().loadInterstitial();
        }

        // Four fragments are added, so setupWithViewPager creates four tabs and getTabAt(0) to
        // getTabAt(3) below return tabs.
        CategoryPagerAdapter myPagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager());
        myPagerAdapter.addFragment(RandomVideoListFragment.newInstance());
        myPagerAdapter.addFragment(TopChartFragment.newInstance());
        myPagerAdapter.addFragment(StatusListFragment.newInstance());
        myPagerAdapter.addFragment(LibraryFragment.newInstance());
        viewPager.setAdapter(myPagerAdapter);
        // Tabs are built from the adapter, so the adapter must be set before this call.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_home);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_insert_chart_black_24dp);
        tabLayout.getTabAt(2).setIcon(R.drawable.ic_dashboard_black_24dp);
        tabLayout.getTabAt(3).setIcon(R.drawable.ic_file_download_black_24dp);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                toolbar.setTitle(tabTitles[tab.getPosition()]);
                // SRC_IN recolours the icon while keeping its shape: cyan when selected, white
                // otherwise.
                tab.getIcon().setColorFilter(Color.parseColor("#18ffff"), PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // With defaultTab 0 the first tab is already selected before the listener is added, so it
        // gets no onTabSelected call; its title and tint are applied here by hand.
        toolbar.setTitle(tabTitles[defaultTab]);
        tabLayout.getTabAt(defaultTab).getIcon()
                .setColorFilter(Color.parseColor("#18ffff"), PorterDuff.Mode.SRC_IN);
        viewPager.setCurrentItem(defaultTab);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The floating button does the same as the upload menu item.
        fabUpload.setOnClickListener(this::onFabClick);
    }

    private void onFabClick(View view) {
        showVideoOptions();
    }

    @Override
    void initViews() {
        super.initViews();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        fabUpload = (FloatingActionButton) findViewById(R.id.fab_upload);
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_app;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.search, menu);
        final MenuItem searchItem = menu.findItem(R.id.search);
        // The themed context gives the SearchView the action bar's styling.
        Context context = getSupportActionBar().getThemedContext();
        SearchView searchView = new SearchView(context);
        searchView.setQueryHint("Search");
        // COLLAPSE_ACTION_VIEW shows the item as an icon that expands into the search field when
        // tapped.
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchItem.setActionView(searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The query is logged, then VideoListActivity opens with the fixed name "Punjabi"
                // and category "punjabi" plus the query under "search"; the field is then
                // collapsed back to its icon.
                Answers.getInstance().logSearch(new SearchEvent().putQuery(query));
                Intent intent = new Intent(AppActivity.this, VideoListActivity.class);
                intent.putExtra("name", "Punjabi");
                intent.putExtra("search", query);
                intent.putExtra("category", "Punjabi".toLowerCase());
                startActivity(intent);
                searchItem.collapseActionView();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves keystrokes to the default handling, so searching happens
                // only on submit.
                return false;
            }
        });
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Returning true from both callbacks lets the search view expand and collapse.
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Upload goes through showVideoOptions, and every item still reaches super.
        if (item.getItemId() == R.id.upload) {
            showVideoOptions();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back from any page but the first returns to the first page instead of leaving.
        if (viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0);
        } else {
            if (AppConfig.showAds()) {
                // With ads on, finish is passed as the callback, so the activity closes through
                // the interstitial call rather than super.onBackPressed; adsEnabled is set to true
                // right after.
                AdManager
                        .getInstance()
                        .showInterstitial(false, true, this::finish);
                AdManager.adsEnabled = true;
            } else {
                super.onBackPressed();
            }
        }
    }
}
