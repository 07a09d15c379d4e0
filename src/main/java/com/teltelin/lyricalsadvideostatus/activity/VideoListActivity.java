/*
 * Shows a paged list of videos for one category, with sort controls, pull-to-refresh and a search
 * mode. Video rows and fixed-type items (footers and ad slots) share one items list, which the
 * adapter renders. The launching intent picks the mode: with no "search" extra the list pages
 * through getCategoryVideos using the page, offset and sortOrder fields, while a search extra or a
 * submitted query replaces the list with the result of a single loadSearch request. Paging is
 * driven by the scroll listener: it posts scheduleNextPage, which adds a loading footer and, after
 * a delay, calls loadPage. The response of loadPage swaps that footer for an ad slot and appends
 * the next videos. The pageInfo stored by each loadPage response decides whether another page
 * exists, and sort taps and refresh set page back to 1 so that loadPage clears the list and resets
 * the listener.
 */
package com.teltelin.lyricalsadvideostatus.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SearchEvent;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.teltelin.lyricalsadvideostatus.R;
import com.teltelin.lyricalsadvideostatus.api.EndlessScrollListener;
import com.teltelin.lyricalsadvideostatus.model.FixedTypeItem;
import com.teltelin.lyricalsadvideostatus.model.ListItem;
import com.teltelin.lyricalsadvideostatus.model.PageInfo;
import com.teltelin.lyricalsadvideostatus.model.Video;
import com.teltelin.lyricalsadvideostatus.model.VideoListResponse;
import com.teltelin.lyricalsadvideostatus.utility.ApiClient;
import com.teltelin.lyricalsadvideostatus.utility.AppUtils;
import com.teltelin.lyricalsadvideostatus.videolist.VideoAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class VideoListActivity extends AdBaseActivity {
    /**
     * Set by each successful loadPage response and read by scheduleNextPage, so it is null until
     * the first page has arrived.
     */
    PageInfo pageInfo;
    EndlessScrollListener scrollListener;
    List<ListItem> items = new ArrayList<>();
    /**
     * Page number of the latest browse request; the value 1 makes loadPage clear the list, and
     * makes both failure handlers show the full-screen error instead of a retry row.
     */
    private int page = 1;
    /**
     * Taken from the intent only; null means browse mode, while any non-null value makes onCreate
     * and onRetryClick use loadSearch.
     */
    String searchQuery = "";
    String category = "";
    VideoAdapter adapter;
    /**
     * Sent as the sort argument of every getCategoryVideos call; taps set newest, oldest,
     * popularnew or popularold, and pull-to-refresh sets a real null.
     */
    private String sortOrder = "null";
    private boolean popularAscending; // direction of the popularity sort
    LinearLayout sortContainer;
    TextView sortByPopular;
    TextView sortByNewToOld;
    RecyclerView videoList;
    FloatingActionButton scrollToTopButton;
    /**
     * Sent with every page request; sort taps reset it to 0, while pull-to-refresh sets a random
     * value from 0 to 9999 that stays in use for the following pages.
     */
    int offset = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs first so that videoList, the sort views and the button are bound before the
        // listener and adapter are set up below.
        initViews();
        bannerContainer.setVisibility(View.VISIBLE);
        loadAds();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String name = getIntent().getStringExtra("name");
        getSupportActionBar().setTitle(name);
        searchQuery = getIntent().getStringExtra("search");
        category = getIntent().getStringExtra("category");

        RecyclerView.LayoutManager layoutManager;

        // The "name" extra must be present because it is lowercased here; a title such as
        // "Portrait Songs" gets a two-column staggered grid, and any other title gets a single
        // column.
        if (name.toLowerCase().contains("portrait") || name.toLowerCase().contains("full")) {

            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        } else {
            layoutManager = new LinearLayoutManager(this);
        }

        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadNextPage(final int totalItemsCount, int lastVisibleItem, RecyclerView view) {

                // Posting defers scheduleNextPage, which inserts into the adapter, until the
                // current scroll callback has returned.
                videoList.post(() -> scheduleNextPage(totalItemsCount));
            }

            private void scheduleNextPage(int totalItemsCount) {

                // Paging happens only when no search query came with the intent; a submitted
                // search stops paging by removing this listener instead.
                if (TextUtils.isEmpty(searchQuery)) {
                    // Another page is requested only while the current page differs from the
                    // total; when they are equal, the end-of-list footer is added instead.
                    if (!pageInfo.getCurrentPage().equals(pageInfo.getTotal())) {
                        // The page number comes first from the scroll listener, which counts it up
                        // by one for each request.
                        page = totalItemsCount;
                        if (!items.isEmpty()) {
                            // loading footer
                            items.add(new FixedTypeItem(3));
                            adapter.notifyItemInserted(items.size() - 1);
                        }
                        // The request waits AppUtils.clickDelayMillis, so the loading footer
                        // inserted above is on screen before loadPage replaces it.
                        new Handler().postDelayed(
                                () -> loadPageDelayed(totalItemsCount),
                                AppUtils.clickDelayMillis);
                    } else {
                        if (!items.isEmpty()) {
                            // end-of-list footer
                            items.add(new FixedTypeItem(6));
                            adapter.notifyItemInserted(items.size() - 1);
                        }
                    }
                }
            }


            private void loadPageDelayed(int totalItemsCount) {
                loadPage(totalItemsCount);
            }

            @Override
            public void onBelowThreshold() {
                scrollToTopButton.hide();
            }

            @Override
            public void onLoadMore() {
                scrollToTopButton.show();
            }
        };

        // A tap on any video calls loadPage again with the current page number and the same sort
        // and offset.
        adapter = new VideoAdapter(this, items, video -> onItemClick(video));

        videoList.addOnScrollListener(scrollListener);
        videoList.setHasFixedSize(true);
        videoList.setLayoutManager(layoutManager);
        videoList.setAdapter(adapter);

        // Browse mode starts sorted newest first: Popular is grey with a down arrow and New to Old
        // is black, matching the sortOrder set below.
        if (searchQuery == null) {

            swipeRefreshLayout.setEnabled(true);
            sortContainer.setVisibility(View.VISIBLE);
            sortByPopular.setTextColor(Color.parseColor("#B6B6B6"));
            sortByPopular.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_arrow_drop_down_black_24dp,0);
            popularAscending = false;
            sortByNewToOld.setTextColor(Color.parseColor("#000000"));
            sortByNewToOld.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_arrow_drop_down_black_24dp,0);
            Toast.makeText(this, "New to Old", Toast.LENGTH_SHORT).show();
            sortOrder = "newest";

            loadPage(page);

        } else {
            swipeRefreshLayout.setEnabled(false);
            sortContainer.setVisibility(View.GONE);
            loadSearch(searchQuery);
        }
        sortByPopular.setOnClickListener(view -> onPopularClick(view));
        sortByNewToOld.setOnClickListener(view -> onSortByNewToOldClick(view));

        errorContainer.setOnClickListener(view -> onRetryClick(view));
        swipeRefreshLayout.setOnRefreshListener(() -> onSwipeRefresh());
        scrollToTopButton.setOnClickListener(view -> scrollToTop(view));
    }

    private void onItemClick(Video video) {
        loadPage(page);
    }

    /**
     * Each tap flips popularAscending: starting from false after onCreate, the first tap sends
     * popularnew with an up arrow and the second sends popularold with a down arrow. Both paths
     * restart at page 1 and offset 0.
     */
    private void onPopularClick(View view) {

        sortByNewToOld.setTextColor(Color.parseColor("#B6B6B6"));
        sortByPopular.setTextColor(Color.parseColor("#000000"));
        if (!popularAscending) {
            sortByPopular.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_arrow_drop_up_black_24dp,0);
            popularAscending = true;
            sortOrder = "popularnew";

        } else {
            sortByPopular.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_arrow_drop_down_black_24dp,0);
            popularAscending = false;
            sortOrder = "popularold";
        }
        offset = 0;
        page = 1;
        loadPage(page);
    }

    private void onSortByNewToOldClick(View view) {

        sortByNewToOld.setTextColor(Color.parseColor("#000000"));
        sortByPopular.setTextColor(Color.parseColor("#B6B6B6"));
        // The direction is read back from the label text rather than a field; a label that reads
        // "New to Old" switches to oldest, and any other text switches back to newest.
        if (sortByNewToOld.getText().equals("New to Old")) {
            sortByNewToOld.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_arrow_drop_up_black_24dp,0);
            sortByNewToOld.setText("Old to New");
            Toast.makeText(this, "Old to New", Toast.LENGTH_SHORT).show();
            sortOrder = "oldest";

        } else {
            sortByNewToOld.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_arrow_drop_down_black_24dp,0);
            sortByNewToOld.setText("New to Old");
            Toast.makeText(this, "New to Old", Toast.LENGTH_SHORT).show();
            sortOrder = "newest";
        }
        offset = 0;
        page = 1;
        loadPage(page);
    }

    /**
     * Always restarts at page 1, so a retry clears whatever partial list was shown.
     */
    private void onRetryClick(View view) {

        page = 1;
        if (searchQuery == null) {
            loadPage(page);
        } else {
            loadSearch(searchQuery);
        }
    }

    // Pull-to-refresh: drop the sort and reload from a random offset
    private void onSwipeRefresh() {

        // Both labels turn grey, but the New to Old text keeps its last value, so the next tap on
        // it toggles from that text.
        sortOrder = null;
        sortByPopular.setTextColor(Color.parseColor("#B6B6B6"));
        sortByPopular.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_arrow_drop_down_black_24dp,0);
        popularAscending = false;
        sortByNewToOld.setTextColor(Color.parseColor("#B6B6B6"));
        sortByNewToOld.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_arrow_drop_down_black_24dp,0);
        // The new offset is passed to loadPage and to every following page until a sort tap sets
        // it back to 0.
        offset = (new Random().nextInt(10000));
        page = 1;
        loadPage(page);
    }

    private void scrollToTop(View view) {
        if (videoList != null) {
            videoList.scrollToPosition(0);
        }
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_videolist;
    }

    @Override
    void initViews() {
        // The sort bar starts visible here; onCreate hides it again in search mode.
        super.initViews();

        sortContainer = findViewById(R.id.sort_container);
        sortByPopular = findViewById(R.id.sort_by_popular);
        sortByNewToOld = findViewById(R.id.sort_by_NTO);
        videoList = findViewById(R.id.rv_video);
        scrollToTopButton = findViewById(R.id.bottom_top);
        sortContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        MenuItem item = menu.findItem(R.id.search);

        SearchView searchView = (SearchView) item.getActionView();
        searchView.setQueryHint("Search");

        // When the intent carried a query, the search box opens pre-filled; clearFocus keeps focus
        // off the text field.
        if (!TextUtils.isEmpty(searchQuery)) {
            item.expandActionView();
            searchView.setQuery(searchQuery, false);
            searchView.clearFocus();
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                Answers.getInstance().logSearch(new SearchEvent().putQuery(s));
                // Removing the scroll listener stops paging while search results are shown,
                // because searchQuery itself is not updated by a submitted query.
                videoList.removeOnScrollListener(scrollListener);
                searchView.setEnabled(false);
                sortContainer.setVisibility(View.GONE);
                loadSearch(s);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Returning false leaves typing to the SearchView's default handling; a request is
                // sent only on submit.
                return false;
            }
        });

        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {

                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {

                // A list opened from a search finishes on collapse and returns false, so the view
                // stays expanded while closing; otherwise browse mode is restored with page 1 and
                // collapse is allowed.
                if (!TextUtils.isEmpty(searchQuery)) {
                    finish();
                } else {
                    page = 1;
                    videoList.addOnScrollListener(scrollListener);
                    swipeRefreshLayout.setEnabled(true);
                    sortContainer.setVisibility(View.VISIBLE);
                    loadPage(page);
                }

                return TextUtils.isEmpty(searchQuery);
            }
        });
        return true;
    }

    public void loadSearch(final String query) {
        loader.setVisibility(View.VISIBLE);
        // When category equals "punjabi" the query goes to searchVideos with no category; any
        // other category uses searchCategory. category must be non-null here.
        Call call = category.equals("Punjabi".toLowerCase()) ? ApiClient.getPrimaryApi().
                searchVideos(query) : ApiClient.getPrimaryApi().searchCategory(category, query);
        call.enqueue(new Callback<VideoListResponse>() {
            @Override
            public void onResponse(Call<VideoListResponse> call, Response<VideoListResponse>
                    response) {
                AppUtils.hideKeyboard(VideoListActivity.this);
                List<Video> videos;
                if (response.isSuccessful()) {
                    VideoListResponse videoListResponse = response.body();
                    videos = videoListResponse.getVideos();
                    noFoundContainer.setVisibility(View.GONE);
                    if (swipeRefreshLayout.isRefreshing())
                        swipeRefreshLayout.setRefreshing(false);
                    errorContainer.setVisibility(View.GONE);
                    loader.setVisibility(View.GONE);

                    // A search result always replaces the whole list and never appends.
                    items.clear();


                    // The ads interval must be positive because it is used as a modulus; with
                    // interval 3 and seven videos the list becomes v0 v1 v2 ad v3 v4 v5 ad v6.
                    int i = 0;
                    while (i < videos.size()) {
                        // an ad slot after every N videos
                        if (i != 0 && ((i % appPreferences.getAdsInterval()) == 0)) {
                            items.add(new FixedTypeItem(7));
                        }
                        items.add(videos.get(i));
                        i++;
                    }
                    // Attaching the adapter again makes the list redraw completely from the
                    // rebuilt items.
                    videoList.setAdapter(adapter);
                } else {
                    noFoundContainer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<VideoListResponse> call, Throwable t) {
                AppUtils.hideKeyboard(VideoListActivity.this);
                swipeRefreshLayout.setRefreshing(false);
                // This reads the activity's page field; only a later page gets the in-list retry
                // row, and page 1 gets the full-screen error.
                if (page != 1) {
                    scrollListener.setLoading(false);
                    if (!items.isEmpty()) {
                        // replace the footer with a retry item
                        items.remove(items.size() - 1);
                        // After the removal, items.size() equals the old last index; for example,
                        // 10 items become 9 and position 9 is reported as removed.
                        adapter.notifyItemRemoved(items.size());
                        items.add(new FixedTypeItem(5));
                        adapter.notifyItemInserted(items.size() - 1);
                    }
                } else {
                    errorContainer.setVisibility(View.VISIBLE);
                    loader.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The page parameter hides the field of the same name; the success path uses the parameter,
     * and the failure path reaches the field through VideoListActivity.this.
     */
    public void loadPage(final int page) {
        ApiClient.getPrimaryApi().getCategoryVideos(category, String.valueOf(page), String.valueOf(offset),sortOrder).enqueue(new Callback<VideoListResponse>() {
            @Override
            public void onResponse(Call<VideoListResponse> call, Response<VideoListResponse> response) {
                if (response.isSuccessful()) {
                    noFoundContainer.setVisibility(View.GONE);
                    if (swipeRefreshLayout.isRefreshing())
                        swipeRefreshLayout.setRefreshing(false);
                    errorContainer.setVisibility(View.GONE);
                    loader.setVisibility(View.GONE);
                    VideoListResponse videoListResponse = response.body();
                    // Stored for scheduleNextPage, which compares its current page and total
                    // before the next request.
                    pageInfo = videoListResponse.getPage();

                    // The first page clears the list and resets the scroll listener, with its
                    // visible threshold set to the server's item count.
                    if (page == 1) {
                        items.clear();
                        adapter.notifyDataSetChanged();
                        scrollListener.setVisibleThreshold(pageInfo.getItemCount());
                        scrollListener.reset();
                    } else if (!items.isEmpty()) {
                        items.remove(items.size() - 1);
                        items.add(new FixedTypeItem(7));
                    }
                    // The index restarts for each page, so ad slots are counted per page; with
                    // interval 3, a second page of four videos appends ad v0 v1 v2 ad v3.
                    for (int i = 0; i < videoListResponse.getVideos().size(); i++) {
                        // an ad slot after every N videos
                        if (i != 0 && ((i % appPreferences.getAdsInterval()) == 0)) {
                            items.add(new FixedTypeItem(7));
                        }
                        items.add(videoListResponse.getVideos().get(i));

                    }

                    // The notify is posted so that the adapter refresh runs after the current
                    // callback has returned.
                    videoList.post(() -> refreshAdapter());
                } else {
                    noFoundContainer.setVisibility(View.VISIBLE);
                }
            }

            private void refreshAdapter() {
                adapter.notifyDataSetChanged();
                // After the refresh, setLoading is given true, whereas both failure paths give it
                // false.
                scrollListener.setLoading(true);
            }

            @Override
            public void onFailure(Call<VideoListResponse> call, Throwable t) {
                swipeRefreshLayout.setRefreshing(false);
                if (VideoListActivity.this.page != 1) {
                    scrollListener.setLoading(false);
                    if (!items.isEmpty()) {
                        // replace the footer with a retry item
                        items.remove(items.size() - 1);
                        adapter.notifyItemRemoved(items.size());
                        items.add(new FixedTypeItem(5));
                        adapter.notifyItemInserted(items.size() - 1);
                    }
                } else {
                    errorContainer.setVisibility(View.VISIBLE);
                    loader.setVisibility(View.GONE);
                }
            }
        });
    }
}
