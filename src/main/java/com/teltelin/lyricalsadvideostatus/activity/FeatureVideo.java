/*
 * Shows one stored video list picked by the "event" extra: likes, watched, downloads or favorites.
 * Each list is read from FavoriteStore by a numeric type. An empty list shows noFoundContainer
 * instead of an adapter. onResume reloads the favorites and likes lists so entries changed on
 * other screens appear on return.
 */
package com.teltelin.lyricalsadvideostatus.activity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltelin.lyricalsadvideostatus.R;
import com.teltelin.lyricalsadvideostatus.videolist.FavoriteStore;
import com.teltelin.lyricalsadvideostatus.videolist.VideoListAdapter;

public class FeatureVideo extends AdBaseActivity {

    RecyclerView recyclerView;
    /**
     * title is the toolbar text and event picks the list; both come from the launching intent.
     */
    String title, event;
    FavoriteStore videoRepository;
    private VideoListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        title = getIntent().getStringExtra("title");
        event = getIntent().getStringExtra("event");

        getSupportActionBar().setTitle(title);
        videoRepository = new FavoriteStore(this);

        loadAds();

        // list types: 0 favorites, 1 watched, 2 downloads, 3 likes
        switch (event) {
            case "like":
                // An empty list shows the placeholder and leaves the RecyclerView without an
                // adapter; otherwise the list is read a second time for the adapter.
                if (videoRepository.getFavorites(3).size() == 0) {
                    noFoundContainer.setVisibility(View.VISIBLE);
                } else {
                    noFoundContainer.setVisibility(View.GONE);
                    adapter = new VideoListAdapter(this, videoRepository.getFavorites(3));
                    recyclerView.setAdapter(adapter);
                }
                break;
            case "watch":
                if (videoRepository.getFavorites(1).size() == 0) {
                    noFoundContainer.setVisibility(View.VISIBLE);
                } else {
                    noFoundContainer.setVisibility(View.GONE);
                    adapter = new VideoListAdapter(this, videoRepository.getFavorites(1));
                    recyclerView.setAdapter(adapter);
                }
                break;
            case "download":
                if (videoRepository.getFavorites(2).size() == 0) {
                    noFoundContainer.setVisibility(View.VISIBLE);
                } else {
                    noFoundContainer.setVisibility(View.GONE);
                    adapter = new VideoListAdapter(this, videoRepository.getFavorites(2));
                    recyclerView.setAdapter(adapter);
                }
                break;
            // Any event other than these four cases sets no adapter.
            case "favorite":
                if (videoRepository.getFavorites(0).size() == 0) {
                    noFoundContainer.setVisibility(View.VISIBLE);
                } else {
                    noFoundContainer.setVisibility(View.GONE);
                    adapter = new VideoListAdapter(this, videoRepository.getFavorites(0));
                    recyclerView.setAdapter(adapter);
                }
        }
    }

    @Override
    void initViews() {
        super.initViews();
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        // Fixed size tells RecyclerView that changes to the items do not change the list's own
        // size, so its bounds are not laid out again.
        recyclerView.setHasFixedSize(true);
        // Rows are stacked in a single vertical column.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    int getLayoutId() {
        return R.layout.row_list;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so on first display the favorites or likes list
        // is read and bound a second time here.
        if (event.contains("favorite")) {
            if (videoRepository.getFavorites(0).size() == 0) {
                noFoundContainer.setVisibility(View.VISIBLE);
            } else {
                noFoundContainer.setVisibility(View.GONE);
                // The adapter is replaced with one built from the freshly read list, then
                // notified.
                adapter = new VideoListAdapter(this, videoRepository.getFavorites(0));
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
        // For the four known events at most one of these blocks runs; the watched and downloads
        // lists are not reloaded on resume.
        if (event.contains("like")) {
            if (videoRepository.getFavorites(3).size() == 0) {
                noFoundContainer.setVisibility(View.VISIBLE);
            } else {
                noFoundContainer.setVisibility(View.GONE);
                adapter = new VideoListAdapter(this, videoRepository.getFavorites(3));
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
