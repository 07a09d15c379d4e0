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

import f.l;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-page list of categories; there is no paging, and each load replaces the whole list.
 */
public class StatusListFragment extends BaseLoaderFragment {

    List<ListItem> items = new ArrayList<>();
    RecyclerView recyclerView;
    VideoAdapter adapter;
    f.b_2<List<Category>> request;

    public static StatusListFragment newInstance() {
        StatusListFragment fragment = new StatusListFragment();
        return fragment;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        // Views were bound during inflation already; binding again only repeats the same lookups.
        bindViews(view);
        adapter = new VideoAdapter(p(),items);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(p()));
        recyclerView.setAdapter(adapter);
        loadVideos();
        // Tapping the error panel repeats the whole request, which shows the loader again.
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
        showLoading();
        // The field keeps the latest call so D() can cancel it; a retry overwrites it without
        // cancelling the older call.
        request = ApiClient.getPrimaryApi().getCategories();
        request.a(new f.d_2<List<Category>>() {
            @Override
            public void a(f.b_2<List<Category>> call, l<List<Category>> response) {
                Logger.log(response.a()+"       "+StatusListFragment.this.A());
                // A() being null means the view is gone, so updating views here would fail. A
                // failed response leaves the loader showing.
                if (response.a() && StatusListFragment.this.A() != null) {
                    hideLoading();
                    items.clear();
                    // Replaces the list in place, because the adapter holds this same list object.
                    items.addAll(response.b());
                    adapter.c();
                }
            }

            @Override
            public void a(f.b_2<List<Category>> call, Throwable t) {
                if (StatusListFragment.this.A() == null)
                    return;
                hideLoading();
                errorContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void D(){
        super.D();
        // Cancelling the pending call keeps its callback from touching views after they are torn
        // down.
        if(request!=null)
            request.a();
    }

    @Override
    public int getLayoutId() {
        return R.layout.row_list;
    }
}
