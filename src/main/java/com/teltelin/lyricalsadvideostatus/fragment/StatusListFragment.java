/*
 * Loads the category list from the primary API once the view exists and shows it in a VideoAdapter
 * built without a click callback. loadVideos shows the spinner and enqueues the request. On
 * success it replaces the whole items list; a non-success response or a failed request hides the
 * spinner and shows the error panel, which retries when tapped. The latest call is cancelled when
 * the view is destroyed.
 */
package com.teltelin.lyricalsadvideostatus.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltelin.lyricalsadvideostatus.R;
import com.teltelin.lyricalsadvideostatus.model.Category;
import com.teltelin.lyricalsadvideostatus.model.ListItem;
import com.teltelin.lyricalsadvideostatus.utility.ApiClient;
import com.teltelin.lyricalsadvideostatus.utility.Logger;
import com.teltelin.lyricalsadvideostatus.videolist.VideoAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class StatusListFragment extends BaseLoaderFragment {

    /**
     * Holds the Category objects from the last successful response; it is cleared and refilled
     * each time.
     */
    List<ListItem> items = new ArrayList<>();
    RecyclerView recyclerView;
    VideoAdapter adapter;
    /**
     * Only the most recent call is kept, for cancelling.
     */
    Call<List<Category>> request;

    public static StatusListFragment newInstance() {
        StatusListFragment fragment = new StatusListFragment();
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        adapter = new VideoAdapter(getActivity(),items);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        loadVideos();
        errorContainer.setOnClickListener(this::onRetry);
    }

    private void onRetry(View view) {
        loadVideos();
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_list);
        view.findViewById(R.id.above).setVisibility(View.GONE);
    }


    private void loadVideos() {
        // showLoading also hides the error panel, so a retry swaps the panel for the spinner.
        showLoading();
        // The field keeps the latest call so onDestroyView() can cancel it; a retry overwrites it without
        // cancelling the older call.
        request = ApiClient.getPrimaryApi().getCategories();
        request.enqueue(new Callback<List<Category>>() {
            @Override
            public void onResponse(Call<List<Category>> call, Response<List<Category>> response) {
                Logger.log(response.isSuccessful()+"       "+StatusListFragment.this.getView());
                // getView() being null means the view is gone, so updating views here would fail. A
                // failed response shows the error panel, as a failed request does.
                if (response.isSuccessful() && StatusListFragment.this.getView() != null) {
                    hideLoading();
                    items.clear();
                    items.addAll(response.body());
                    adapter.notifyDataSetChanged();
                } else if (!response.isSuccessful()) {
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<List<Category>> call, Throwable t) {
                if (StatusListFragment.this.getView() == null)
                    return;
                // hideLoading hides the error panel as well, so the panel is made visible only
                // after it.
                hideLoading();
                errorContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Cancelling in onDestroyView, rather than onDestroy, stops the request whenever the view
        // goes, even if the fragment instance stays.
        if(request!=null)
            request.cancel();
    }

    @Override
    public int getLayoutId() {
        // This layout must hold rv_list and above in addition to the ids that the base class looks
        // up.
        return R.layout.row_list;
    }
}
