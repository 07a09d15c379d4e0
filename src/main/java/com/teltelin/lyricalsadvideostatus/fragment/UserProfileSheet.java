/*
 * Presents one user's profile in a bottom sheet, with a paged, endlessly scrolling list of that
 * user's posts. newInstance stores the profile as a serialized argument; onViewCreated reads it
 * back, fills the header, builds the list and requests page 1. Each request goes through loadPage,
 * whose callbacks rewrite the shared items list and notify the adapter. The scroll listener stores
 * the next page number in page and appends loading or end marker rows, and the failure path swaps
 * in an error row. Header actions cover social links, editing, logout, reporting the user, and an
 * upload or login prompt from the empty state.
 */
package com.teltelin.lyricalsadvideostatus.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.teltelin.lyricalsadvideostatus.R;
import com.teltelin.lyricalsadvideostatus.api.EndlessScrollListener;
import com.teltelin.lyricalsadvideostatus.model.FixedTypeItem;
import com.teltelin.lyricalsadvideostatus.model.ListItem;
import com.teltelin.lyricalsadvideostatus.model.PageInfo;
import com.teltelin.lyricalsadvideostatus.model.Video;
import com.teltelin.lyricalsadvideostatus.model.VideoListResponse;
import com.teltelin.lyricalsadvideostatus.model2.UserProfile;
import com.teltelin.lyricalsadvideostatus.utility.ApiClient;
import com.teltelin.lyricalsadvideostatus.utility.AppPreferences;
import com.teltelin.lyricalsadvideostatus.utility.AppUtils;
import com.teltelin.lyricalsadvideostatus.videolist.VideoAdapter;
import com.teltelin.lyricalsadvideostatus.video.LoginDialog;
import com.teltelin.lyricalsadvideostatus.video.ProfileEditDialog;
import com.teltelin.lyricalsadvideostatus.video.UploadVideoDialog;
import com.wang.avi.AVLoadingIndicatorView;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserProfileSheet extends com.google.android.material.bottomsheet.BottomSheetDialogFragment {

    private TextView nameView;
    private TextView bioView;
    private TextView viewsView;
    private TextView postView;
    private TextView likesView;
    private ImageView youtubeIcon;
    private ImageView instaIcon;
    private ImageView snapIcon;
    private ImageView profileImage;
    private RecyclerView recyclerView;
    private LinearLayout noDataLayout;
    private LinearLayout accessLayout;
    private LinearLayout editContainer;
    private LinearLayout editProfileLayout;
    private LinearLayout viewsContainer;
    private LinearLayout logoutLayout;
    private UserProfile user;
    private VideoAdapter adapter;
    private ImageView reportIcon;

    /**
     * The profile travels as a Serializable under the key data, which onViewCreated reads back; a
     * sheet created without this method has no arguments and fails there.
     */
    public static UserProfileSheet newInstance(UserProfile data) {
        UserProfileSheet fragment = new UserProfileSheet();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", data);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.row_user_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        user = (UserProfile) getArguments().getSerializable("data");

        // initViews must run first, because it assigns every field used below.
        initViews(view);
        view.findViewById(R.id.above).setVisibility(View.GONE);

        // An unsubscribed profile hides both the edit controls and the stats row.
        editContainer.setVisibility(user.isSubscribed() ? View.VISIBLE : View.GONE);
        // The report icon is hidden only when the shown user is the current account and is
        // subscribed; another user's profile, or one's own while unsubscribed, keeps it visible.
        reportIcon.setVisibility(user.getUserId() == AppPreferences.getInstance().getUserId()
                && user.isSubscribed() ? View.GONE : View.VISIBLE);
        viewsContainer.setVisibility(user.isSubscribed() ? View.VISIBLE : View.GONE);

        Glide.with(getActivity())
                .load(user.getProfile())
                .apply(RequestOptions.placeholderOf(R.drawable.ic_user))
                .apply(RequestOptions.errorOf(R.drawable.ic_user))
                .into(profileImage);
        nameView.setText(user.getName());
        bioView.setText(TextUtils.isEmpty(user.getBio()) ? "Join Now" : user.getBio());
        postView.setText(AppUtils.formatCount(user.getPostCount()));
        viewsView.setText(AppUtils.formatCount(user.getViewCount()));
        likesView.setText(AppUtils.formatCount(user.getLikeCount()));

        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        // items is handed to the adapter, so each change to items below is followed by a notify
        // call.
        adapter = new VideoAdapter(getActivity(), items, this::onItemRefresh);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);

        scrollListener = new EndlessScrollListener(llm) {
            @Override
            public void onLoadMore() {
            }

            @Override
            public void onBelowThreshold() {
            }

            @Override
            public void onLoadNextPage(int page, int totalItemsCount, RecyclerView view) {
                // Posting moves the insert until after the scroll callback returns, because
                // RecyclerView rejects adapter change notifications made during a scroll callback.
                recyclerView.post(() -> requestPage(page));
            }

            private void requestPage(int page) {
                // This needs pageInfo from a successful response and compares the values with
                // equals; once the current page equals the total, no request is made and a
                // non-empty list gets an end row.
                if (pageInfo.getCurrentPage().equals(pageInfo.getTotal())) {
                    if (!items.isEmpty()) {
                        // end-of-list row
                        items.add(new FixedTypeItem(6));
                        adapter.notifyItemInserted(items.size() - 1);
                    }
                } else {
                    // The page is stored in the outer field so that loadCurrentPage, both refresh
                    // handlers and the failure branch use the page now being fetched.
                    UserProfileSheet.this.page = page;
                    if (!items.isEmpty()) {
                        // loading row
                        items.add(new FixedTypeItem(4));
                        // The row is reported at the new last index; for example, 12 rows become
                        // 13 and position 12 is notified.
                        adapter.notifyItemInserted(items.size() - 1);
                    }
                    // The request waits AppUtils.clickDelayMillis on a Handler for the current
                    // thread, which is the UI thread because requestPage runs from
                    // recyclerView.post.
                    new Handler().postDelayed(this::loadCurrentPage, AppUtils.clickDelayMillis);
                }
            }

            private void loadCurrentPage() {
                loadPage(UserProfileSheet.this.page);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        // The loader stays visible until the first response or failure hides it.
        loader.setVisibility(View.VISIBLE);

        // page starts at 1, so this first call takes the page-1 branch, which clears items and
        // resets the listener.
        loadPage(page);

        errorContainer.setOnClickListener(this::onRefreshClick);
        youtubeIcon.setOnClickListener(this::openYoutube);
        instaIcon.setOnClickListener(this::openInstagram);
        snapIcon.setOnClickListener(this::openSnapchat);
        editProfileLayout.setOnClickListener(this::openEditProfile);
        logoutLayout.setOnClickListener(this::confirmLogout);
        noDataLayout.setOnClickListener(this::showVideoDialog);
        reportIcon.setOnClickListener(this::reportUser);
    }

    /**
     * The adapter passes a Video, but the argument is ignored and the current page is requested
     * again.
     */
    private void onItemRefresh(Video video) {
        loadPage(page);
    }


    private void onRefreshClick(View view) {
        loadPage(page);
    }

    private void openYoutube(View view) {
        if (!TextUtils.isEmpty(user.getYtLink()))
            AppUtils.openInSocialApp(getContext(), user.getYtLink(), view, "youtube");
        else
            Toast.makeText(getContext(), "User haven't set youtube Profile.", Toast.LENGTH_SHORT).show();
    }

    private void openInstagram(View view) {
        if (!TextUtils.isEmpty(user.getInstaLink()))
            AppUtils.openInSocialApp(getContext(), user.getInstaLink(), view, "insta");
        else
            Toast.makeText(getContext(), "User haven't set Instagram Profile.", Toast.LENGTH_SHORT).show();
    }

    private void openSnapchat(View view) {
        if (!TextUtils.isEmpty(user.getScLink()))
            AppUtils.openInSocialApp(getContext(), user.getScLink(), view, "snap");
        else
            Toast.makeText(getContext(), "User haven't set Snapchat Profile.", Toast.LENGTH_SHORT).show();
    }

    private void openEditProfile(View view) {
        ProfileEditDialog dialog = new ProfileEditDialog(getActivity());
        dialog.bindProfile(user);
        dialog.show();
        // The sheet is dismissed right after the edit dialog is shown.
        dismiss();
    }

    private void confirmLogout(View view) {
        new AlertDialog.Builder(getContext())
                .setTitle("Alert!")
                .setMessage("You want to logout?")
                .setPositiveButton("Logout", this::logout)
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void logout(DialogInterface dialog, int which) {
        AppPreferences.getInstance().clearUser();
        // Unlike the library screen, logout here closes the whole sheet after clearing the stored
        // user.
        dismiss();
    }

    private void showVideoDialog(View view) {
        // A stored id of 0 means there is no account, so the login dialog is shown instead of the
        // upload dialog.
        if (AppPreferences.getInstance().getUserId() == 0)
            new LoginDialog(getActivity()).show();
        else
            new UploadVideoDialog(getActivity()).show();
    }

    private void reportUser(View view) {
        Map<String, RequestBody> map = new HashMap<>();
        // The only field sent is report, carrying the text 10 as a text/plain part; the user id is
        // turned into a String by concatenation.
        map.put("report", RequestBody.create(MediaType.parse("text/plain"), "10"));
        ApiClient.getPrimaryApi().updateUser(user.getUserId() + "", map).enqueue(new Callback<UserProfile>() {
            @Override
            public void onResponse(Call<UserProfile> call, Response<UserProfile> response) {
                // The tapped view keeps its context after the sheet is closed, unlike getContext().
                if (response.isSuccessful()) {
                    Toast.makeText(view.getContext(), "Report Successfully", Toast.LENGTH_SHORT).show();
                    UserProfileSheet.this.dismiss();
                } else
                    onFailure(call, (Throwable) null);
            }

            @Override
            public void onFailure(Call<UserProfile> call, Throwable t) {
                Toast.makeText(view.getContext(), "failed due to some problem.", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Paging data from the latest successful response; it stays null until the first one arrives.
     */
    PageInfo pageInfo;

    public void loadPage(int page) {
        // The empty-state view is hidden at the start of every request, and only the page-1
        // failure path shows it again.
        noDataLayout.setVisibility(View.GONE);
        // Each request replaces pendingCall; its arguments are the user id, the page number, a
        // constant 0 and the literal text null, all passed as strings.
        pendingCall = ApiClient.getPrimaryApi().getUserPosts(
                user.getUserId() + "",
                String.valueOf(page),
                String.valueOf(0),
                "null"
        );
        pendingCall.enqueue(new Callback<VideoListResponse>() {
            @Override
            public void onResponse(Call<VideoListResponse> call, Response<VideoListResponse> response) {
                if (response.isSuccessful()) {
                    UserProfileSheet.this.loader.setVisibility(View.GONE);
                    UserProfileSheet.this.errorContainer.setVisibility(View.GONE);
                    VideoListResponse body = response.body();
                    pageInfo = body.getPage();
                    // page here is the loadPage argument captured by the callback, not the field.
                    if (page == 1) {
                        items.clear();
                        adapter.notifyDataSetChanged();
                        // The visible threshold comes from the server's item count, and reset
                        // restarts the listener's own paging state for the fresh list.
                        scrollListener.setVisibleThreshold(pageInfo.getItemCount());
                        scrollListener.reset();
                    } else if (!items.isEmpty()) {
                        // Drops the trailing marker row, normally the loading row added by
                        // requestPage, and puts an ad row in its place so the new page begins
                        // after an ad.
                        items.remove(items.size() - 1);
                        // ad row
                        items.add(new FixedTypeItem(7));
                    }
                    List<Video> list = body.getVideos();
                    for (int pos = 0; pos < list.size(); pos++) {
                        // An ad row goes before each video whose index in this page is a non-zero
                        // multiple of the interval; with interval 3 and 7 videos the order is v0
                        // v1 v2 ad v3 v4 v5 ad v6. The interval must be non-zero, because pos % 0
                        // throws ArithmeticException.
                        if (pos != 0 && pos % AppPreferences.getInstance().getAdsInterval() == 0) {
                            items.add(new FixedTypeItem(7));
                        }
                        items.add(list.get(pos));
                    }
                    // Posted so that the full refresh runs after this callback returns;
                    // setLoading(true) follows the notify in the same runnable.
                    recyclerView.post(this::refreshAdapter);
                } else {
                    onFailure(call, (Throwable) null);
                }
            }

            private void refreshAdapter() {
                adapter.notifyDataSetChanged();
                scrollListener.setLoading(true);
            }

            @Override
            public void onFailure(Call<VideoListResponse> call, Throwable t) {
                // Skipped once the sheet's view is gone, so a late failure after dismissal touches
                // no views.
                if (getView() != null) {
                    // This reads the field set by requestPage, not the loadPage argument; for any
                    // later page the trailing row is swapped for an error row, and the full-screen
                    // states are left alone.
                    if (UserProfileSheet.this.page != 1) {
                        scrollListener.setLoading(false);
                        if (!items.isEmpty()) {
                            items.remove(items.size() - 1);
                            // The removal is reported at the old last index: with 10 rows, index 9
                            // is removed, the size becomes 9 and position 9 is notified.
                            adapter.notifyItemRemoved(items.size());
                            // error row
                            items.add(new FixedTypeItem(5));
                            adapter.notifyItemInserted(items.size() - 1);
                        }
                    } else {
                        // A null throwable comes from an unsuccessful status and shows the no-data
                        // view; a real throwable, such as a network error, shows the tappable
                        // error container.
                        if (t == null) {
                            noDataLayout.setVisibility(View.VISIBLE);
                            UserProfileSheet.this.loader.setVisibility(View.GONE);
                        } else {
                            UserProfileSheet.this.errorContainer.setVisibility(View.VISIBLE);
                            UserProfileSheet.this.loader.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }


    /**
     * One-based page counter shared by the scroll listener, both refresh handlers and the failure
     * branch.
     */
    private int page = 1;
    public LinearLayout errorContainer;
    Call<VideoListResponse> pendingCall;
    AVLoadingIndicatorView loader;
    EndlessScrollListener scrollListener;
    /**
     * Rows shown by the adapter: Video entries mixed with FixedTypeItem marker rows for the
     * loading, error, end and ad states.
     */
    List<ListItem> items = new ArrayList<>();

    /**
     * Looks up every view field once; onViewCreated calls it before any of these fields is used.
     */
    private void initViews(View view) {
        accessLayout = view.findViewById(R.id.access);
        nameView = view.findViewById(R.id.tv_user_name);
        bioView = view.findViewById(R.id.tv_user_bio);
        postView = view.findViewById(R.id.tv_user_post);
        viewsView = view.findViewById(R.id.tv_user_views);
        likesView = view.findViewById(R.id.tv_user_likes);
        youtubeIcon = view.findViewById(R.id.iv_yt);
        instaIcon = view.findViewById(R.id.iv_insta);
        snapIcon = view.findViewById(R.id.iv_sc);
        profileImage = view.findViewById(R.id.iv_user_profile);
        reportIcon = view.findViewById(R.id.iv_report);
        recyclerView = view.findViewById(R.id.rv_list);
        noDataLayout = view.findViewById(R.id.rl_noData);
        loader = view.findViewById(R.id.loader);
        errorContainer = view.findViewById(R.id.ll_error_container);
        editContainer = view.findViewById(R.id.ll_edit_containner);
        editProfileLayout = view.findViewById(R.id.ll_edit_profile);
        logoutLayout = view.findViewById(R.id.ll_logout);
        viewsContainer = view.findViewById(R.id.ll_user_views_container);
    }

}
