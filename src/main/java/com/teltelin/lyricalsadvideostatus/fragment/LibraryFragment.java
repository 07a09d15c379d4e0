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

    private UserProfile currentUser;

    public static LibraryFragment newInstance() {
        return new LibraryFragment();
    }


    @Override
    public void bindViews(View layout) {
        super.bindViews(layout);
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

        nativeContainer.setTag(7);

        AdManager.getInstance().loadNativeAd(nativeContainer);

        if (currentUser.getUserId() == 0)
            accessLayout.setVisibility(View.GONE);
        else {
            layout.findViewById(R.id.ll_user_views_container).setVisibility(View.VISIBLE);
            accessLayout.setVisibility(View.VISIBLE);
            com.a.a.c_2.a(p())
                    .a(currentUser.getProfile())
                    .a(com.a.a.g.e_2.a(R.drawable.ic_user))
                    .a(com.a.a.g.e_2.b(R.drawable.ic_user))
                    .a(profileImage);
            nameView.setText(currentUser.getName());
            bioView.setText(TextUtils.isEmpty(currentUser.getBio()) ? "Join Now" : currentUser.getBio());
            postView.setText(AppUtils.formatCount(currentUser.getPostCount()));
            viewsView.setText(AppUtils.formatCount(currentUser.getViewCount()));
            likesView.setText(AppUtils.formatCount(currentUser.getLikeCount()));
        }

        youtubeIcon.setOnClickListener(this::openYoutube);
        instaIcon.setOnClickListener(this::openInstagram);
        snapIcon.setOnClickListener(this::openSnapchat);
        editProfileLayout.setOnClickListener(this::showEditProfile);
        logoutLayout.setOnClickListener(this::confirmLogout);

    }

    private void openYoutube(View view) {
        if (!TextUtils.isEmpty(currentUser.getYtLink()))
            AppUtils.openInSocialApp(n(), currentUser.getYtLink(), view, "youtube");
        else
            Toast.makeText(n(), "User haven't set youtube Profile.", Toast.LENGTH_SHORT).show();
    }

    private void openInstagram(View view) {
        if (!TextUtils.isEmpty(currentUser.getInstaLink()))
            AppUtils.openInSocialApp(n(), currentUser.getInstaLink(), view, "insta");
        else
            Toast.makeText(n(), "User haven't set Instagram Profile.", Toast.LENGTH_SHORT).show();
    }

    private void openSnapchat(View view) {
        if (!TextUtils.isEmpty(currentUser.getScLink()))
            AppUtils.openInSocialApp(n(), currentUser.getScLink(), view, "snap");
        else
            Toast.makeText(n(), "User haven't set Snapchat Profile.", Toast.LENGTH_SHORT).show();
    }

    private void showEditProfile(View view) {
        ProfileEditDialog dialog = new ProfileEditDialog(p());
        dialog.bindProfile(currentUser);
        dialog.show();
    }

    private void confirmLogout(View view) {
        new AlertDialog.Builder(n())
                .setTitle("Alert!")
                .setMessage("You want to logout?")
                .setPositiveButton("Logout", this::logout)
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void logout(DialogInterface dialog, int which) {
        AppPreferences.getInstance().clearUser();
        accessLayout.setVisibility(View.GONE);
    }


    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);

        downloadLayout.setOnClickListener(this::openDownloads);
        watchLayout.setOnClickListener(this::openWatch);
    }

    private void openDownloads(View view) {
        AdManager.getInstance().showInterstitial(true, false, this::startDownloadActivity);
    }

    private void startDownloadActivity() {
        Intent intent = new Intent(p(), FeatureVideo.class);
        intent.putExtra("title", "Download Videos");
        intent.putExtra("event", "download");
        a(intent);
    }

    private void openWatch(View view) {
        AdManager.getInstance().showInterstitial(true, false, this::startWatchActivity);
    }

    private void startWatchActivity() {
        Intent intent = new Intent(p(), FeatureVideo.class);
        intent.putExtra("title", "Watch Videos");
        intent.putExtra("event", "watch");
        a(intent);
    }


    @Override
    public void B() {
        super.B();
        Logger.log("");
    }

    @Override
    public void g(boolean isVisibleToUser) {
        super.g(isVisibleToUser);

        Logger.log("" + isVisibleToUser);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_library;
    }
}
