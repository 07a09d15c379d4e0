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

import f.l;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Like VideoListFragment, but the feed is not tied to a category and is shuffled by randomSeed. It
 * can also start with a banner row.
 */
public class RandomVideoListFragment extends BaseLoaderFragment {

    List<ListItem> items = new ArrayList<>();
    RecyclerView recyclerView;
    PageInfo pageInfo;
    private VideoAdapter adapter;
    FloatingActionButton fab;
    f.b_2<VideoListResponse> request;
    EndlessScrollListener scrollListener;
    private int page = 1;
    /**
     * Sent with every page request so all pages of one session share the same order; only a
     * pull-to-refresh changes it.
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
    public void a(View view, Bundle bundle) {
        super.a(view, bundle);
        bindViews(view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(n());
        adapter = new VideoAdapter(p(), items, this::onItemClicked);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        scrollListener = new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadNextPage(int page, int totalItemsCount, RecyclerView view) {
                recyclerView.post(() -> handleLoadPage(page));
            }

            private void handleLoadPage(int page) {
                // pageInfo comes from the latest response; before the first one arrives it is null
                // and this line would throw.
                if (!pageInfo.getCurrentPage().equals(pageInfo.getTotal())) {
                    RandomVideoListFragment.this.page = page;
                    if (!items.isEmpty()) {
                        // Type 4 row is a temporary loading row that the next successful load or
                        // failure replaces.
                        items.add(new FixedTypeItem(4));
                        adapter.c(items.size() - 1);
                    }
                    // Delaying the fetch by clickDelayMillis lets the loading row show first.
                    new Handler().postDelayed(this::retryPage, AppUtils.clickDelayMillis);
                } else if (!items.isEmpty()) {
                    // Type 6 row marks that no pages are left.
                    items.add(new FixedTypeItem(6));
                    adapter.c(items.size() - 1);
                }
            }

            private void retryPage() {
                RandomVideoListFragment.this.loadPage(RandomVideoListFragment.this.page);
            }

            @Override
            public void onBelowThreshold() {
                fab.c();
            }

            @Override
            public void onLoadMore() {
                fab.b();
            }
        };
        recyclerView.a(scrollListener);
        loader.setVisibility(View.VISIBLE);
        loadPage(page);
        errorContainer.setOnClickListener(this::onErrorRetry);
        refreshLayout.setOnRefreshListener(this::reload);
        fab.setOnClickListener(this::onScrollToTop);
    }

    private void onItemClicked(Video video) {
        // Item taps and error retries repeat the current page with the current seed.
        loadPage(page);
    }

    private void onErrorRetry(View view) {
        loadPage(page);
    }

    private void reload() {
        // A new seed in 0..9999 and a reset to page 1 give a fresh order; keeping the old seed
        // would bring back the same list.
        randomSeed = new Random().nextInt(10000);
        page = 1;
        loadPage(page);
    }

    private void onScrollToTop(View view) {
        if (recyclerView != null)
            recyclerView.d(0);
    }

    public void loadPage(int page) {
        request = ApiClient.getPrimaryApi().getVideos(String.valueOf(page), String.valueOf(randomSeed), "null");
        request.a(new f.d_2<VideoListResponse>() {
            @Override
            public void a(f.b_2<VideoListResponse> call, l<VideoListResponse> response) {
                // A non-success response leaves the loader and refresh spinner as they are.
                if (!response.a())
                    return;
                loader.setVisibility(View.GONE);
                if (refreshLayout.b())
                    refreshLayout.setRefreshing(false);
                errorContainer.setVisibility(View.GONE);
                VideoListResponse result = response.b();
                pageInfo = result.getPageInfo();
                // The first page clears the list and resets paging state, using the page size from
                // the server.
                if (page == 1) {
                    items.clear();
                    adapter.c();
                    scrollListener.setPageSize(pageInfo.getPageSize().intValue());
                    scrollListener.resetState();
                } else if (!items.isEmpty()) {
                    // Drops the trailing loading row and adds a type 7 separator row in its place.
                    items.remove(items.size() - 1);
                    items.add(new FixedTypeItem(7));
                }
                // A banner row (type 9) is added whenever the response includes a banner image,
                // even on later pages, where it follows the separator.
                if (result.getBannerImage() != null) {
                    BannerItem banner = new BannerItem(result.getBannerTitle(), result.getBannerUrl(), result.getBannerImage());
                    banner.setViewType(9);
                    items.add(banner);
                }
                List videoList = result.getVideos();
                for (int i = 0; i < videoList.size(); i++) {
                    // Adds a type 7 row before every insertInterval-th video; an interval of 0
                    // would divide by zero.
                    if (i != 0 && (i % settings.getInsertInterval() == 0))
                        items.add(new FixedTypeItem(7));
                    ((List) items).add(videoList.get(i));
                }
                // setLoaded comes after the adapter refresh so no new page is requested too early.
                recyclerView.post(() -> {
                    adapter.c();
                    scrollListener.setLoaded(true);
                });
            }

            @Override
            public void a(f.b_2<VideoListResponse> call, Throwable t) {
                if (RandomVideoListFragment.this.A() == null)
                    return;
                refreshLayout.setRefreshing(false);
                // Failing on a later page keeps the list and shows a type 5 row in place of the
                // loading row.
                if (RandomVideoListFragment.this.page != 1) {
                    scrollListener.setLoaded(false);
                    if (!items.isEmpty()) {
                        items.remove(items.size() - 1);
                        adapter.d(items.size());
                        items.add(new FixedTypeItem(5));
                        adapter.c(items.size() - 1);
                    }
                } else {
                    // A failed first page shows the full-screen error panel instead.
                    errorContainer.setVisibility(View.VISIBLE);
                    loader.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void h() {
        // Cancels the in-flight request so its callback cannot touch destroyed views.
        if (request != null)
            request.a();
        super.h();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_videolist;
    }
}
