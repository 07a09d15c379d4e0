/*
 * Shows an endlessly scrolling list of videos, fetched page by page from the primary API together
 * with a seed. onViewCreated wires a VideoAdapter over the shared items list and attaches an
 * EndlessScrollListener. When that listener asks for more, handleLoadPage either appends a type 4
 * row and schedules loadPage after a delay, or appends a type 6 row once the current page equals
 * the total. loadPage's callback clears the list for page 1, or swaps the trailing row for a type
 * 7 row on later pages, then appends an optional banner and the videos. Pull-to-refresh draws a
 * new seed and starts again from page 1.
 */
package com.teltelin.lyricalsadvideostatus.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.teltelin.lyricalsadvideostatus.R;
import com.teltelin.lyricalsadvideostatus.api.EndlessScrollListener;
import com.teltelin.lyricalsadvideostatus.model.BannerItem;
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

public class RandomVideoListFragment extends BaseLoaderFragment {

    /**
     * Backs the adapter directly. It holds ListItem rows and, through raw casts, the video objects
     * from each response, so every change is followed by an adapter notify call.
     */
    List<ListItem> items = new ArrayList<>();
    RecyclerView recyclerView;
    /**
     * Replaced by each successful response. handleLoadPage reads it, so it relies on a response
     * having arrived first.
     */
    PageInfo pageInfo;
    private VideoAdapter adapter;
    FloatingActionButton fab;
    Call<VideoListResponse> request;
    EndlessScrollListener scrollListener;
    /**
     * The page last set by scrolling or by reload. onFailure compares it with 1 to choose between
     * the inline type 5 row and the full error panel.
     */
    private int page = 1;
    /**
     * Sent with every request. It starts at 0, and reload replaces it with a value from 0 to 9999.
     */
    int randomSeed = 0;


    public static RandomVideoListFragment newInstance() {
        return new RandomVideoListFragment();
    }

    public void bindViews(View view) {
        super.bindViews(view);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_video);
        fab = (FloatingActionButton) view.findViewById(R.id.bottom_top);
        view.findViewById(R.id.tv_placeholder).setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        bindViews(view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        adapter = new VideoAdapter(getActivity(), items, this::onItemClicked);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        scrollListener = new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadNextPage(int page, int totalItemsCount, RecyclerView view) {
                // The list change is posted because RecyclerView refuses adapter changes made
                // inside a scroll callback.
                recyclerView.post(() -> handleLoadPage(page));
            }

            private void handleLoadPage(int page) {
                // The current and total page values are compared with equals, so they are objects,
                // not ints; while they differ, another page is fetched.
                if (!pageInfo.getCurrentPage().equals(pageInfo.getTotal())) {
                    // The listener's page number is copied into the fragment's field so that
                    // retryPage and onFailure see it.
                    RandomVideoListFragment.this.page = page;
                    if (!items.isEmpty()) {
                        items.add(new FixedTypeItem(4));
                        adapter.notifyItemInserted(items.size() - 1);
                    }
                    // The request starts AppUtils.clickDelayMillis after the type 4 row is
                    // inserted.
                    new Handler().postDelayed(this::retryPage, AppUtils.clickDelayMillis);
                } else if (!items.isEmpty()) {
                    items.add(new FixedTypeItem(6));
                    adapter.notifyItemInserted(items.size() - 1);
                }
            }

            private void retryPage() {
                RandomVideoListFragment.this.loadPage(RandomVideoListFragment.this.page);
            }

            @Override
            public void onBelowThreshold() {
                fab.hide();
            }

            @Override
            public void onLoadMore() {
                fab.show();
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        loader.setVisibility(View.VISIBLE);
        // The first request uses page 1 with seed 0.
        loadPage(page);
        errorContainer.setOnClickListener(this::onErrorRetry);
        refreshLayout.setOnRefreshListener(this::reload);
        fab.setOnClickListener(this::onScrollToTop);
    }

    /**
     * Clicking any video requests the current page again with the same seed; while page is 1, the
     * answer replaces the whole list.
     */
    private void onItemClicked(Video video) {
        loadPage(page);
    }

    private void onErrorRetry(View view) {
        loadPage(page);
    }

    /**
     * Resetting page to 1 makes onResponse clear the list and reset the scroll listener for the
     * new seed.
     */
    private void reload() {
        randomSeed = new Random().nextInt(10000);
        page = 1;
        loadPage(page);
    }

    private void onScrollToTop(View view) {
        if (recyclerView != null)
            recyclerView.scrollToPosition(0);
    }

    public void loadPage(int page) {
        // Page and seed travel as strings, and the third argument is the literal text "null", not
        // a null reference.
        request = ApiClient.getPrimaryApi().getVideos(String.valueOf(page), String.valueOf(randomSeed), "null");
        request.enqueue(new Callback<VideoListResponse>() {
            @Override
            public void onResponse(Call<VideoListResponse> call, Response<VideoListResponse> response) {
                // A non-success response is handled like a failed request.
                if (!response.isSuccessful()) {
                    // Passing a null Throwable is harmless here because onFailure never reads it.
                    onFailure(call, null);
                    return;
                }
                loader.setVisibility(View.GONE);
                if (refreshLayout.isRefreshing())
                    refreshLayout.setRefreshing(false);
                errorContainer.setVisibility(View.GONE);
                VideoListResponse result = response.body();
                pageInfo = result.getPage();
                if (page == 1) {
                    items.clear();
                    adapter.notifyDataSetChanged();
                    // The listener's threshold becomes the per-page item count reported by the
                    // server, and reset restarts its page counting for the new list.
                    scrollListener.setVisibleThreshold(pageInfo.getItemCount().intValue());
                    scrollListener.reset();
                } else if (!items.isEmpty()) {
                    // The last row is normally the type 4 row that handleLoadPage added; it
                    // becomes a type 7 row ahead of the new page.
                    items.remove(items.size() - 1);
                    items.add(new FixedTypeItem(7));
                }
                // A banner row (type 9) is added whenever the response includes a portrait list,
                // even on later pages, where it follows the separator.
                if (result.getPortraitVideos() != null) {
                    BannerItem banner = new BannerItem(result.getResponseName(), result.getResponseId(), result.getPortraitVideos());
                    banner.setViewType(9);
                    items.add(banner);
                }
                // A raw List lets video objects go into the ListItem list, and the raw cast below
                // bypasses the generic check.
                List videoList = result.getVideos();
                for (int i = 0; i < videoList.size(); i++) {
                    // Adds a type 7 row before every adsInterval-th video; an interval of 0
                    // would divide by zero.
                    if (i != 0 && (i % settings.getAdsInterval() == 0))
                        items.add(new FixedTypeItem(7));
                    ((List) items).add(videoList.get(i));
                }
                // setLoading comes after the adapter refresh so no new page is requested too early.
                recyclerView.post(() -> {
                    adapter.notifyDataSetChanged();
                    scrollListener.setLoading(true);
                });
            }

            @Override
            public void onFailure(Call<VideoListResponse> call, Throwable t) {
                // Once the view is gone, the callback returns without touching any view.
                if (RandomVideoListFragment.this.getView() == null)
                    return;
                refreshLayout.setRefreshing(false);
                // This checks the field, not the loadPage argument. On later pages the listener's
                // loading flag is cleared, and the trailing row becomes a type 5 row.
                if (RandomVideoListFragment.this.page != 1) {
                    scrollListener.setLoading(false);
                    if (!items.isEmpty()) {
                        items.remove(items.size() - 1);
                        // After the removal, the old index equals the new size, so that value is
                        // the removed position.
                        adapter.notifyItemRemoved(items.size());
                        items.add(new FixedTypeItem(5));
                        adapter.notifyItemInserted(items.size() - 1);
                    }
                } else {
                    // On page 1 there is no list to annotate, so the full error panel is shown;
                    // tapping it calls onErrorRetry.
                    errorContainer.setVisibility(View.VISIBLE);
                    loader.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancelling the latest call makes Retrofit report it to onFailure, which returns early
        // once the view is gone.
        if (request != null)
            request.cancel();
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        // Uses the same layout as VideoListFragment, so the same view ids are expected.
        return R.layout.activity_videolist;
    }
}
