/*
 * Holds one UserProfile, which setUser and setPost both store in the same field. show hands it to
 * UserProfileSheet.newInstance and shows the sheet under the tag "profile". The activity must be a
 * FragmentActivity, and calling show before either setter passes null.
 */
package com.teltelin.lyricalsadvideostatus.video;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.teltelin.lyricalsadvideostatus.fragment.UserProfileSheet;
import com.teltelin.lyricalsadvideostatus.model2.UserProfile;

/**
 * Shows a poster's profile, with its posts and report, in a UserProfileSheet.
 */
public class VideoOptionsDialog {

    private final Activity activity;
    private UserProfile user;

    public VideoOptionsDialog(Activity activity) {
        this.activity = activity;
    }

    public void setUser(UserProfile user) {
        this.user = user;
    }

    public void setPost(UserProfile post) {
        this.user = post;
    }

    public void show() {
        UserProfileSheet sheet = UserProfileSheet.newInstance(user);
        sheet.show(((FragmentActivity) activity).getSupportFragmentManager(), "profile");
    }
}
