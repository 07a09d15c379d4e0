/*
 * Exercises MainActivity under Robolectric against the local API server. It covers the verify
 * sheet shown at launch and its retry, the daily video card, the config-driven install and update
 * dialogs, and the grid of other apps. It also covers the start, rate and share buttons, the
 * back-press rate dialog, the options menu and the video request dialog. Server switches such as
 * slow, failing and refusing are undone by AppTest after each test. Changes to server().config are
 * undone in finally blocks here.
 */
package com.teltelin.lyricalsadvideostatus;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.teltelin.lyricalsadvideostatus.activity.AppActivity;
import com.teltelin.lyricalsadvideostatus.activity.CommonWebView;
import com.teltelin.lyricalsadvideostatus.activity.FeatureVideo;
import com.teltelin.lyricalsadvideostatus.activity.MainActivity;
import com.teltelin.lyricalsadvideostatus.activity.VideoScreen;
import com.teltelin.lyricalsadvideostatus.model.Video;
import com.teltelin.lyricalsadvideostatus.utility.AppPreferences;
import com.teltelin.lyricalsadvideostatus.utility.AppUtils;
import com.teltelin.lyricalsadvideostatus.video.LoginDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class HomeTest extends AppTest {

    private MainActivity home() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView apps = home.findViewById(R.id.rv_app_ads);
        // Waiting for the other-apps list to get an adapter lets tests that call home() start from
        // a loaded screen.
        waitFor(() -> apps.getAdapter() != null);
        return home;
    }

    /** The home screen's button with this label, whose click handler its layout binds. */
    private static View button(MainActivity home, int label) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // Matches views by their visible text across the whole window; get(0) throws when no view
        // carries the label.
        home.getWindow().getDecorView().findViewsWithText(found, home.getString(label), View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    private static TextView text(MainActivity home, int id) {
        return home.findViewById(id);
    }

    @Test
    public void launchShowsTheVerifySheetUntilTheServerAnswers() {
        // A slow /api/ask keeps verification pending, so the sheet can be checked while it still
        // shows progress.
        server().slow = "/api/ask";
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertTrue(shown(sheet.findViewById(R.id.ll_progress)));
        assertFalse(shown(sheet.findViewById(R.id.verify_failed)));
        waitFor(() -> !sheet.isShowing());
        assertFalse(sheet.isShowing());
    }

    @Test
    public void failedOrRefusedVerifyShowsRetryAndRetryRepeatsIt() {
        // A refused answer ends in the same failed state as a failing request, which is checked
        // next.
        server().refusing = "/api/ask";
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog sheet = ShadowDialog.getLatestDialog();
        waitFor(() -> shown(sheet.findViewById(R.id.verify_failed)));
        assertFalse(shown(sheet.findViewById(R.id.ll_progress)));

        server().refusing = null;
        server().failing = "/api/ask";
        // Each retry click repeats the verify request, here failing again.
        sheet.findViewById(R.id.btn_try).performClick();
        waitFor(() -> shown(sheet.findViewById(R.id.verify_failed)));
        assertTrue(shown(sheet.findViewById(R.id.verify_failed)));

        server().failing = null;
        sheet.findViewById(R.id.btn_try).performClick();
        // Progress shows right after the click, before any answer arrives; a good answer then
        // closes the sheet.
        assertTrue(shown(sheet.findViewById(R.id.ll_progress)));
        waitFor(() -> !sheet.isShowing());
        assertFalse(shown(sheet.findViewById(R.id.verify_failed)));
    }

    @Test
    public void dailyCardShowsTheServersVideoAndStoresTheConfig() {
        MainActivity home = home();
        String title = text(home, R.id.tv_title_video).getText().toString();
        com.google.gson.JsonObject video = null;
        // The card's video comes from the server, so its title is looked up among the server's
        // videos to get the views and likes to compare.
        for (String id : new String[]{"101", "102", "103", "104", "105", "106", "107", "201", "202", "203", "301", "302", "401", "402"}) {
            if (server().video(id).get("title").getAsString().equals(title)) {
                video = server().video(id);
            }
        }
        assertNotNull("the card shows a server video, not " + title, video);
        // Views go through the same AppUtils.formatCount followed by " Views"; likes are shown as
        // the raw number.
        assertEquals(AppUtils.formatCount(video.get("views").getAsLong()) + " Views", text(home, R.id.tv_views_video).getText().toString());
        assertEquals(video.get("likes").getAsString(), text(home, R.id.tv_likes_video).getText().toString());
        assertTrue(shown(home.findViewById(R.id.rl_daily_video)));
        AppPreferences preferences = AppPreferences.getInstance();
        // These expected values are the local server's config as stored in AppPreferences; the
        // package name matches the app's own.
        assertEquals(4, preferences.getAdsInterval());
        assertEquals("admob-banner", preferences.getAdMobBanner());
        assertEquals(home.getPackageName(), preferences.getPackageName());
        assertFalse(preferences.isForce());
    }

    @Test
    public void tappingTheCardOpensTheVideoAndBeforeItLoadsShowsAToast() {
        // With /api/daily failing, the home screen still finishes loading, so a tap gives the
        // toast and starts nothing.
        server().failing = "/api/daily";
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // isLoaded is private to MainActivity and is read through reflection.
        waitFor(() -> privateField(home, "isLoaded"));
        home.findViewById(R.id.rl_daily_video).performClick();
        assertEquals("Data is not loaded Please check your internet Connection", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(home));
        // finish ends this activity before a second one is built with the server working again.
        home.finish();

        server().failing = null;
        MainActivity loaded = home();
        loaded.findViewById(R.id.rl_daily_video).performClick();
        Intent intent = nextStarted(loaded);
        assertEquals(VideoScreen.class.getName(), intent.getComponent().getClassName());
        // The tapped video travels to VideoScreen as a Serializable "data" extra.
        assertEquals(text(loaded, R.id.tv_title_video).getText().toString(), ((Video) intent.getSerializableExtra("data")).getTitle());
    }

    @Test
    public void anotherPackageShowsTheInstallDialog() {
        // The config now names another package; the finally block restores the app's own so later
        // tests are unaffected.
        server().config.addProperty("packageName", "com.teltelin.newapp");
        try {
            MainActivity home = home();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("Install now", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
            // isAppShutdown is set along with the install dialog, and the new package name is kept
            // in AppPreferences.
            assertTrue(home.isAppShutdown);
            assertEquals("com.teltelin.newapp", AppPreferences.getInstance().getPackageName());
        } finally {
            server().config.addProperty("packageName", RuntimeEnvironment.getApplication().getPackageName());
        }
    }

    @Test
    public void aNewerVersionAsksForAnUpdateAndForcesItBelowIgnoreVersion() {
        // The server reports version 5, which is expected to bring an update dialog with a
        // negative button so the update can be skipped, and isForce stays false.
        server().config.addProperty("version", 5);
        try {
            home();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            AlertDialog optional = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(shown(optional.getButton(AlertDialog.BUTTON_NEGATIVE)));
            assertFalse(AppPreferences.getInstance().isForce());

            // Adding ignoreVersion 3 makes the update forced: no negative button, and isForce
            // becomes true.
            server().config.addProperty("ignoreVersion", 3);
            // A second activity is built so the changed config is fetched and applied again.
            Robolectric.buildActivity(MainActivity.class).setup();
            // Waiting for a dialog other than the first keeps the earlier optional one from
            // passing the check.
            waitFor(() -> ShadowDialog.getLatestDialog() != optional && ShadowDialog.getLatestDialog() instanceof AlertDialog);
            AlertDialog forced = (AlertDialog) ShadowDialog.getLatestDialog();
            assertFalse(shown(forced.getButton(AlertDialog.BUTTON_NEGATIVE)));
            assertTrue(AppPreferences.getInstance().isForce());
        } finally {
            // Both values are set back to 1 whether or not the test passed.
            server().config.addProperty("version", 1);
            server().config.addProperty("ignoreVersion", 1);
        }
    }

    @Test
    public void otherAppsGridShowsAtMostThreeAndLeavesOutInstalledOnes() {
        android.content.pm.PackageInfo installed = new android.content.pm.PackageInfo();
        installed.packageName = "com.teltelin.loveshayari";
        // Installing one listed package in the shadow PackageManager lets the test check that
        // installed apps are left out.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        MainActivity home = home();
        RecyclerView apps = home.findViewById(R.id.rv_app_ads);
        // Three entries, with neither the installed app nor this app itself among them.
        assertEquals(3, apps.getAdapter().getItemCount());
        // A RecyclerView creates no child views until it is measured and laid out, so this must
        // happen before getChildAt.
        apps.measure(0, 0);
        apps.layout(0, 0, 1000, 1000);
        java.util.Set<String> names = new java.util.HashSet<>();
        for (int i = 0; i < apps.getChildCount(); i++) {
            names.add(((TextView) apps.getChildAt(i).findViewById(R.id.app1Title)).getText().toString());
        }
        assertFalse(names.contains("Love Shayari"));
        assertFalse(names.contains("Lyrical Sad Video Status"));
        apps.getChildAt(0).performClick();
        // A tile opens the store's market: link for another package with the same prefix.
        assertTrue(nextStarted(home).getData().toString().startsWith("market://details?id=com.teltelin."));
    }

    @Test
    public void startButtonVerifiesAgainBeforeAndOpensTheTabsAfter() {
        server().failing = "/api/ask";
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog sheet = ShadowDialog.getLatestDialog();
        waitFor(() -> shown(sheet.findViewById(R.id.verify_failed)));
        server().failing = null;
        // Before verification succeeds, start repeats the check and shows progress instead of
        // opening anything.
        button(home, R.string.start).performClick();
        assertTrue(shown(sheet.findViewById(R.id.ll_progress)));
        assertNull(nextStarted(home));
        waitFor(() -> !sheet.isShowing());
        // Once the sheet has closed, start opens AppActivity.
        button(home, R.string.start).performClick();
        assertEquals(AppActivity.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void rateShareAndBackWithTheRateDialog() {
        MainActivity home = home();
        button(home, R.string.rate_us).performClick();
        // Rate opens the store page for this app's own package.
        assertEquals("market://details?id=" + home.getPackageName(), nextStarted(home).getData().toString());
        button(home, R.string.share).performClick();
        // Share is wrapped in a chooser, whose inner intent is read from EXTRA_INTENT.
        Intent share = nextStarted(home).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());

        // Back first shows the rate dialog while the activity keeps running; idle runs the work
        // posted to the main looper.
        home.onBackPressed();
        idle();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertFalse(home.isFinishing());
        // The positive button finishes the activity and stores the hidden flag.
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(home.isFinishing());
        assertTrue(AppUtils.isRateDialogHidden(home));

        // The flag stays in shared preferences, so on a new home screen back finishes straight
        // away without the dialog.
        MainActivity again = home();
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void menuShowsProfileOnlyWhenSignedInAndOpensItsPages() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        waitFor(() -> privateField(home, "isLoaded"));
        // The options menu is built by hand so its items can be checked; profile stays hidden
        // while no user is saved.
        android.view.Menu menu = new androidx.appcompat.view.menu.MenuBuilder(home);
        home.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.profile).isVisible());

        home.onOptionsItemSelected(new RoboMenuItem(R.id.pap));
        Intent pap = nextStarted(home);
        assertEquals(CommonWebView.class.getName(), pap.getComponent().getClassName());
        // "pap" is passed to CommonWebView as the content extra.
        assertEquals("pap", pap.getStringExtra("content"));

        home.onOptionsItemSelected(new RoboMenuItem(R.id.favorite));
        Intent favorites = nextStarted(home);
        assertEquals(FeatureVideo.class.getName(), favorites.getComponent().getClassName());
        assertEquals("favorite", favorites.getStringExtra("event"));

        RoboMenuItem feedback = new RoboMenuItem(R.id.feedback);
        // The item gets a title before the feedback action runs. That action opens a chooser
        // around an ACTION_SENDTO mail intent.
        feedback.setTitle("Feedback");
        home.onOptionsItemSelected(feedback);
        Intent mail = nextStarted(home).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());

        home.onOptionsItemSelected(new RoboMenuItem(R.id.upload));
        // Upload with no saved user shows LoginDialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);

        // A user built from JSON and saved in AppPreferences counts as signed in.
        com.teltelin.lyricalsadvideostatus.model2.UserProfile user = new com.google.gson.Gson().fromJson(
                "{\"id\":1,\"name\":\"Aman Singh\",\"view\":3,\"post\":2,\"like\":5}", com.teltelin.lyricalsadvideostatus.model2.UserProfile.class);
        AppPreferences.getInstance().saveUser(user);
        // Regaining window focus is what makes the screen check the saved user again and show the
        // profile item.
        home.onWindowFocusChanged(true);
        assertTrue(menu.findItem(R.id.profile).isVisible());
    }

    @Test
    public void requestVideoRefusesEmptyFieldsAndSendsGoodInput() {
        MainActivity home = home();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.requestvideo));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.tv_name);
        EditText video = dialog.findViewById(R.id.tv_video_name);
        Button send = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Recording the request count lets the test prove that refused input sent nothing.
        int before = server().requests.size();

        // Fields are checked in order. An empty name gets an error first and the dialog stays
        // open; once the name is filled, its error clears and the video field gets one.
        send.performClick();
        idle();
        assertEquals("Please enter Name here.", name.getError().toString());
        assertTrue(dialog.isShowing());
        name.setText("Ravi");
        send.performClick();
        idle();
        assertNull(name.getError());
        assertEquals("Please enter Video name here.", video.getError().toString());
        assertEquals(before, server().requests.size());

        video.setText("Tere Bina");
        send.performClick();
        idle();
        // Valid input sends the request, and the success toast and closed dialog follow the
        // server's answer. The last stored request holds the name as "username" and the video as
        // "name".
        waitFor(() -> "Request sent Successfully!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Request sent Successfully!", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        com.google.gson.JsonObject stored = server().requests.get(server().requests.size() - 1);
        assertEquals("Ravi", stored.get("username").getAsString());
        assertEquals("Tere Bina", stored.get("name").getAsString());
    }
}
