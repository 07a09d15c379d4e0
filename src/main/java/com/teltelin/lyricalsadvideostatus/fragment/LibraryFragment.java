/*
 * Shows the library screen for the stored user: a profile header, social links, edit and logout
 * actions, a native ad slot, and entries for watched and downloaded videos. bindViews reads the
 * user once from the inherited settings and fills the header, and the social and edit handlers all
 * read that same currentUser snapshot. A user id of 0 hides the access section and leaves the
 * header fields unfilled. onViewCreated wires the watch and download rows, so it relies on
 * bindViews having already assigned those fields.
 */
package com.teltelin.lyricalsadvideostatus.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.teltelin.lyricalsadvideostatus.R;
import com.teltelin.lyricalsadvideostatus.activity.FeatureVideo;
import com.teltelin.lyricalsadvideostatus.model2.UserProfile;
import com.teltelin.lyricalsadvideostatus.utility.AdManager;
import com.teltelin.lyricalsadvideostatus.utility.AppPreferences;
import com.teltelin.lyricalsadvideostatus.utility.AppUtils;
import com.teltelin.lyricalsadvideostatus.utility.Logger;
import com.teltelin.lyricalsadvideostatus.video.ProfileEditDialog;

public class LibraryFragment extends BaseLoaderFragment {

    LinearLayout watchLayout;
    LinearLayout downloadLayout;
    LinearLayout accessLayout;
    LinearLayout editProfileLayout;
    LinearLayout logoutLayout;
    LinearLayout nativeContainer;

    private TextView nameView;
    private TextView bioView;
    private TextView viewsView;
    private TextView postView;
    private TextView likesView;
    private ImageView youtubeIcon;
    private ImageView instaIcon;
    private ImageView snapIcon;
    private ImageView profileImage;

    /**
     * Profile snapshot taken in bindViews; the social-link and edit handlers read this object, so
     * it must be set before any of those clicks can arrive.
     */
    private UserProfile currentUser;

    public static LibraryFragment newInstance() {
        return new LibraryFragment();
    }


    @Override
    public void bindViews(View layout) {
        super.bindViews(layout);
        // Read before any view work, because the header branch below and every social-link handler
        // depend on it.
        currentUser = settings.getUser();

        watchLayout = layout.findViewById(R.id.ll_watch);
        downloadLayout = layout.findViewById(R.id.ll_download);
        accessLayout = layout.findViewById(R.id.access);
        nameView = layout.findViewById(R.id.tv_user_name);
        bioView = layout.findViewById(R.id.tv_user_bio);
        postView = layout.findViewById(R.id.tv_user_post);
        viewsView = layout.findViewById(R.id.tv_user_views);
        likesView = layout.findViewById(R.id.tv_user_likes);
        youtubeIcon = layout.findViewById(R.id.iv_yt);
        instaIcon = layout.findViewById(R.id.iv_insta);
        snapIcon = layout.findViewById(R.id.iv_sc);
        profileImage = layout.findViewById(R.id.iv_user_profile);
        editProfileLayout = layout.findViewById(R.id.ll_edit_profile);
        logoutLayout = layout.findViewById(R.id.ll_logout);
        nativeContainer = layout.findViewById(R.id.native_container);

        // The tag is set before the container is handed to AdManager, so the value is already on
        // the view when loadNativeAd receives it.
        nativeContainer.setTag(7);

        AdManager.getInstance().loadNativeAd(nativeContainer);

        // An id of 0 means there is no signed-in account, so the profile section is hidden and
        // none of the header fields below are filled.
        if (currentUser.getUserId() == 0)
            accessLayout.setVisibility(View.GONE);
        else {
            // The stats row is revealed only for a real account; for id 0 its visibility stays as
            // the layout defines it.
            layout.findViewById(R.id.ll_user_views_container).setVisibility(View.VISIBLE);
            accessLayout.setVisibility(View.VISIBLE);
            // The same ic_user drawable is shown while the image loads and again if the load
            // fails.
            Glide.with(getActivity())
                    .load(currentUser.getProfile())
                    .apply(RequestOptions.placeholderOf(R.drawable.ic_user))
                    .apply(RequestOptions.errorOf(R.drawable.ic_user))
                    .into(profileImage);
            nameView.setText(currentUser.getName());
            // TextUtils.isEmpty treats null and empty the same way, so either kind of bio shows
            // the Join Now prompt.
            bioView.setText(TextUtils.isEmpty(currentUser.getBio()) ? "Join Now" : currentUser.getBio());
            postView.setText(AppUtils.formatCount(currentUser.getPostCount()));
            viewsView.setText(AppUtils.formatCount(currentUser.getViewCount()));
            likesView.setText(AppUtils.formatCount(currentUser.getLikeCount()));
        }

        // These listeners are attached for every user, including id 0; each social handler checks
        // its own link before opening anything.
        youtubeIcon.setOnClickListener(this::openYoutube);
        instaIcon.setOnClickListener(this::openInstagram);
        snapIcon.setOnClickListener(this::openSnapchat);
        editProfileLayout.setOnClickListener(this::showEditProfile);
        logoutLayout.setOnClickListener(this::confirmLogout);

    }

    private void openYoutube(View view) {
        // The link is opened only when it is set; a null or empty link shows a toast and never
        // reaches AppUtils.
        if (!TextUtils.isEmpty(currentUser.getYtLink()))
            AppUtils.openInSocialApp(getContext(), currentUser.getYtLink(), view, "youtube");
        else
            Toast.makeText(getContext(), "User haven't set youtube Profile.", Toast.LENGTH_SHORT).show();
    }

    private void openInstagram(View view) {
        if (!TextUtils.isEmpty(currentUser.getInstaLink()))
            AppUtils.openInSocialApp(getContext(), currentUser.getInstaLink(), view, "insta");
        else
            Toast.makeText(getContext(), "User haven't set Instagram Profile.", Toast.LENGTH_SHORT).show();
    }

    private void openSnapchat(View view) {
        if (!TextUtils.isEmpty(currentUser.getScLink()))
            AppUtils.openInSocialApp(getContext(), currentUser.getScLink(), view, "snap");
        else
            Toast.makeText(getContext(), "User haven't set Snapchat Profile.", Toast.LENGTH_SHORT).show();
    }

    private void showEditProfile(View view) {
        // The dialog receives the same currentUser object that filled the header.
        ProfileEditDialog dialog = new ProfileEditDialog(getActivity());
        dialog.bindProfile(currentUser);
        dialog.show();
    }

    private void confirmLogout(View view) {
        // The null negative listener makes Cancel just close the dialog, so only the positive
        // button reaches logout.
        new AlertDialog.Builder(getContext())
                .setTitle("Alert!")
                .setMessage("You want to logout?")
                .setPositiveButton("Logout", this::logout)
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void logout(DialogInterface dialog, int which) {
        // The stored user is cleared first and then the profile section is hidden; the header text
        // and currentUser are not refreshed here.
        AppPreferences.getInstance().clearUser();
        accessLayout.setVisibility(View.GONE);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // downloadLayout and watchLayout are assigned in bindViews, which must have run before
        // this point or these calls throw NullPointerException.
        downloadLayout.setOnClickListener(this::openDownloads);
        watchLayout.setOnClickListener(this::openWatch);
    }

    private void openDownloads(View view) {
        // The activity launch is passed to AdManager as a callback instead of being started here,
        // so showInterstitial decides whether and when it runs.
        AdManager.getInstance().showInterstitial(true, false, this::startDownloadActivity);
    }

    private void startDownloadActivity() {
        // The watch and download entries both open FeatureVideo and differ only in their title and
        // event extras.
        Intent intent = new Intent(getActivity(), FeatureVideo.class);
        intent.putExtra("title", "Download Videos");
        intent.putExtra("event", "download");
        startActivity(intent);
    }

    private void openWatch(View view) {
        AdManager.getInstance().showInterstitial(true, false, this::startWatchActivity);
    }

    private void startWatchActivity() {
        Intent intent = new Intent(getActivity(), FeatureVideo.class);
        intent.putExtra("title", "Watch Videos");
        intent.putExtra("event", "watch");
        startActivity(intent);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Logs an empty message on each resume.
        Logger.log("");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Concatenating with an empty string turns the boolean into the text true or false for the
        // log call.
        Logger.log("" + isVisibleToUser);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_library;
    }
}
