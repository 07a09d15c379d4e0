/*
 * Shows an endlessly scrolling list of videos for one category, whose id comes from the fragment
 * arguments under "tag". onViewCreated wires a VideoAdapter over the shared items list and
 * attaches an EndlessScrollListener. When that listener asks for more, handleLoadPage either
 * appends a type 4 row and schedules loadPage after a delay, or appends a type 6 row at the last
 * page. Each response clears the list for page 1, or replaces the trailing row with a type 7 row,
 * then appends the videos with type 7 rows between them. Failures show the error panel on page 1
 * and a type 5 row later.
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
import com.teltelin.lyricalsadvideostatus.model.FixedTypeItem;
import com.teltelin.lyricalsadvideostatus.model.ListItem;
import com.teltelin.lyricalsadvideostatus.model.PageInfo;
import com.teltelin.lyricalsadvideostatus.model.Video;
import com.teltelin.lyricalsadvideostatus.model.VideoListResponse;
import com.teltelin.lyricalsadvideostatus.utility.ApiClient;
import com.teltelin.lyricalsadvideostatus.utility.AppPreferences;
import com.teltelin.lyricalsadvideostatus.utility.AppUtils;
import com.teltelin.lyricalsadvideostatus.videolist.VideoAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class VideoListFragment extends BaseLoaderFragment {

    /**
     * The adapter reads this list directly. It mixes ListItem rows with video objects added
     * through a raw cast, and each change is followed by an adapter notify call.
     */
    List<ListItem> items = new ArrayList<>();
    RecyclerView recyclerView;
    /**
     * Replaced by each successful response. handleLoadPage reads it to decide whether more pages
     * exist, so it relies on a response having arrived first.
     */
    PageInfo pageInfo;
    private VideoAdapter adapter;
    FloatingActionButton fab;
    Call<VideoListResponse> request;
    EndlessScrollListener scrollListener;
    /**
     * The page last set by the scroll listener or by a refresh. onFailure reads this field, not
     * the loadPage argument.
     */
    private int page = 1;

    public static VideoListFragment newInstance(String categoryId) {
        VideoListFragment videoListFragment = new VideoListFragment();
        Bundle args = new Bundle();
        args.putString("tag", categoryId);
        // loadPage reads this argument back on every request.
        videoListFragment.setArguments(args);
        return videoListFragment;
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
                // The current and total page values are objects compared with equals; once they
                // match, only a type 6 row is added and no request is made.
                if (!pageInfo.getCurrentPage().equals(pageInfo.getTotal())) {
                    // The fragment's field takes the listener's page so that retryPage requests it
                    // and onFailure checks it.
                    VideoListFragment.this.page = page;
                    if (!items.isEmpty()) {
                        items.add(new FixedTypeItem(4));
                        adapter.notifyItemInserted(items.size() - 1);
                    }
                    // The request for the new page starts AppUtils.clickDelayMillis after the type
                    // 4 row is inserted.
                    new Handler().postDelayed(this::retryPage, AppUtils.clickDelayMillis);
                } else if (!items.isEmpty()) {
                    items.add(new FixedTypeItem(6));
                    adapter.notifyItemInserted(items.size() - 1);
                }
            }

            private void retryPage() {
                VideoListFragment.this.loadPage(VideoListFragment.this.page);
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
        // The first request is for page 1, so its answer sets the listener's threshold.
        loadPage(page);
        errorContainer.setOnClickListener(this::onErrorRetry);
        refreshLayout.setOnRefreshListener(this::onRefresh);
        fab.setOnClickListener(this::onScrollToTop);
    }

    private void onItemClicked(Video video) {
        // Tapping an item and retrying reload the current page, not page 1, unless page is still 1.
        loadPage(page);
    }

    private void onErrorRetry(View view) {
        loadPage(page);
    }

    private void onRefresh() {
        // A refresh starts again from page 1, whose answer replaces the list.
        page = 1;
        loadPage(page);
    }

    private void onScrollToTop(View view) {
        if (recyclerView != null)
            recyclerView.scrollToPosition(0);
    }

    public void loadPage(int page) {
        // The category id comes from the arguments; the seed is always 0, and the last argument is
        // the literal text "null".
        request = ApiClient.getPrimaryApi().getEventVideos(getArguments().getString("tag"), String.valueOf(page), String.valueOf(0), "null");
        request.enqueue(new Callback<VideoListResponse>() {
            @Override
            public void onResponse(Call<VideoListResponse> call, Response<VideoListResponse> response) {
                // A non-success response is handled like a failed request.
                if (!response.isSuccessful()) {
                    // onFailure ignores its Throwable, so null is passed.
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
                    // The threshold becomes the per-page item count from the response, and reset
                    // restarts the listener's page counting for the fresh list.
                    scrollListener.setVisibleThreshold(pageInfo.getItemCount().intValue());
                    scrollListener.reset();
                } else if (!items.isEmpty()) {
                    // The trailing row, normally the type 4 row from handleLoadPage, is replaced
                    // by a type 7 row ahead of the new videos.
                    items.remove(items.size() - 1);
                    items.add(new FixedTypeItem(7));
                }
                // A raw List lets video objects be added to the ListItem list.
                List videoList = result.getVideos();
                for (int i = 0; i < videoList.size(); i++) {
                    // A type 7 row goes in before every adsInterval-th video of this page; for
                    // example, with an interval of 3 and 7 videos, rows go in before videos 3 and
                    // 6. An interval of 0 would throw ArithmeticException.
                    if (i != 0 && (i % AppPreferences.getInstance().getAdsInterval() == 0))
                        items.add(new FixedTypeItem(7));
                    ((List) items).add(videoList.get(i));
                }
                // setLoading runs after the adapter refresh so the listener does not ask for
                // another page before these rows are in place.
                recyclerView.post(() -> {
                    adapter.notifyDataSetChanged();
                    scrollListener.setLoading(true);
                });
            }

            @Override
            public void onFailure(Call<VideoListResponse> call, Throwable t) {
                // getView() is null once the view is gone, so nothing should be touched.
                if (VideoListFragment.this.getView() == null)
                    return;
                refreshLayout.setRefreshing(false);
                if (VideoListFragment.this.page != 1) {
                    // On later pages the loading flag is cleared, and the trailing row is swapped
                    // for a type 5 row.
                    scrollListener.setLoading(false);
                    if (!items.isEmpty()) {
                        items.remove(items.size() - 1);
                        // After the removal, the new size equals the index the removed row had.
                        adapter.notifyItemRemoved(items.size());
                        items.add(new FixedTypeItem(5));
                        adapter.notifyItemInserted(items.size() - 1);
                    }
                } else {
                    // On page 1 nothing is listed yet, so the full error panel appears; tapping it
                    // calls onErrorRetry.
                    errorContainer.setVisibility(View.VISIBLE);
                    loader.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancelling the latest call makes Retrofit deliver onFailure, which returns early because
        // the view is gone.
        if (request != null)
            request.cancel();
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        // Shares its layout with RandomVideoListFragment, which uses the same ids.
        return R.layout.activity_videolist;
    }
}
