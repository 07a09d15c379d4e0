/*
 * Robolectric tests for the local video lists, the favourite store, the library fragment and the
 * user profile sheet, all run against the fake API server that the AppTest base exposes through
 * server(). Small helpers do the setup: one launches a FeatureVideo list for one event, one counts
 * its adapter rows, one signs a user in by copying the server's user record into AppPreferences,
 * and one shows a UserProfileSheet in a throwaway host activity. The edit-profile test changes
 * user records on the server and puts the original name and bio back in a finally block.
 */
package com.teltelin.lyricalsadvideostatus;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.teltelin.lyricalsadvideostatus.activity.FeatureVideo;
import com.teltelin.lyricalsadvideostatus.activity.VideoScreen;
import com.teltelin.lyricalsadvideostatus.api.EndlessScrollListener;
import com.teltelin.lyricalsadvideostatus.fragment.LibraryFragment;
import com.teltelin.lyricalsadvideostatus.fragment.UserProfileSheet;
import com.teltelin.lyricalsadvideostatus.model.ListItem;
import com.teltelin.lyricalsadvideostatus.model.Video;
import com.teltelin.lyricalsadvideostatus.model2.UserProfile;
import com.teltelin.lyricalsadvideostatus.utility.AppPreferences;
import com.teltelin.lyricalsadvideostatus.video.ProfileEditDialog;
import com.teltelin.lyricalsadvideostatus.videolist.FavoriteStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LibraryTest extends AppTest {

    /**
     * Launches FeatureVideo with a title and an event extra; the event string picks which locally
     * stored list is shown, as the first test does for favorite, watch, download and like.
     */
    private static FeatureVideo list(String event) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeatureVideo.class);
        intent.putExtra("title", "List");
        intent.putExtra("event", event);
        return launch(FeatureVideo.class, intent);
    }

    /**
     * Reads the row count from the adapter and returns 0 when the list has no adapter, so an empty
     * list and an unbound one both count as 0.
     */
    private static int rows(FeatureVideo list) {
        RecyclerView rows = list.findViewById(R.id.rv_list);
        return rows.getAdapter() == null ? 0 : rows.getAdapter().getItemCount();
    }

    /**
     * Round-trips the server's JSON user record through Gson to build a UserProfile, then saves it
     * in AppPreferences so screens treat it as the signed-in user. It is package-private so other
     * tests can reuse it.
     */
    static UserProfile signIn(String username) {
        UserProfile user = new Gson().fromJson(new Gson().toJson(server().user(username)), UserProfile.class);
        AppPreferences.getInstance().saveUser(user);
        return user;
    }

    @Test
    public void eachLocalListIsEmptyThenHoldsWhatWasFiledUnderIt() {
        // The index of each event doubles as the store type. Each video's local path is set to
        // that index before addFavorite, and getFavorites(index) reads the same list back.
        String[] events = {"favorite", "watch", "download", "like"};
        for (String event : events) {
            FeatureVideo list = list(event);
            assertTrue(event, shown(list.findViewById(R.id.ll_noFound)));
            assertEquals(0, rows(list));
        }
        // Favourites of type 0 are stored only while VideoScreen.isEnabled is true, as the next
        // test shows, so it is switched on before filing.
        VideoScreen.isEnabled = true;
        FavoriteStore store = FavoriteStore.getInstance();
        for (int type = 0; type < events.length; type++) {
            // The ids cycle through type % 3, giving 201, 202, 203, 201. The fourth video reuses
            // the first id but is filed under a different type, so each list still holds one row.
            Video video = VideoScreenTest.video(String.valueOf(201 + type % 3));
            // The non-ASCII title checks that the stored title comes back unchanged.
            video.setTitle("Ünïcode title " + type);
            video.setLocalPath(String.valueOf(type));
            store.addFavorite(video);
        }
        for (int type = 0; type < events.length; type++) {
            FeatureVideo list = list(events[type]);
            assertFalse(shown(list.findViewById(R.id.ll_noFound)));
            assertEquals(1, rows(list));
            // Each list holds exactly one row, and its entry keeps the title written for that
            // type.
            assertEquals("Ünïcode title " + type, store.getFavorites(type).get(0).getTitle());
        }
    }

    @Test
    public void favouritesAreStoredOnlyWhileEnabledButLikesAlways() {
        FavoriteStore store = FavoriteStore.getInstance();
        // With isEnabled false, an add under type 0 (favorite) is dropped, while an add under type
        // 3 (like) is kept.
        VideoScreen.isEnabled = false;
        Video video = VideoScreenTest.video("301");
        video.setLocalPath("0");
        store.addFavorite(video);
        assertFalse(store.isFavorite("301", 0));
        video.setLocalPath("3");
        store.addFavorite(video);
        assertTrue(store.isFavorite("301", 3));
        VideoScreen.isEnabled = true;
        video.setLocalPath("0");
        store.addFavorite(video);
        // Re-adding the same id under type 0 once isEnabled is true stores it; the title comes
        // from the VideoScreenTest fixture for id 301.
        assertEquals("Portrait Tears", store.getFavorites(0).get(0).getTitle());
        // Removal is per type: dropping 301 from type 0 leaves its type 3 entry in place.
        store.removeFavorite("301", 0);
        assertFalse(store.isFavorite("301", 0));
        assertTrue(store.isFavorite("301", 3));
    }

    @Test
    public void libraryShowsTheSignedInUsersStatsAndLogsOut() {
        signIn("aman@example.com");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LibraryFragment library = LibraryFragment.newInstance();
        // commitNow attaches the fragment synchronously, so its view exists for the checks that
        // follow.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, library).commitNow();
        // The access area is shown while a user is signed in. The name, bio and view count come
        // from the server record that signIn copied, with the count shown in compact form such as
        // 1.5K.
        assertTrue(shown(library.getView().findViewById(R.id.access)));
        assertEquals("Aman Singh", ((TextView) library.getView().findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("1.5K", ((TextView) library.getView().findViewById(R.id.tv_user_views)).getText().toString());
        assertEquals("Sad songs, every day.", ((TextView) library.getView().findViewById(R.id.tv_user_bio)).getText().toString());

        // Logout asks for confirmation first. Clicking the positive button of the latest
        // AlertDialog confirms it, and idle() is called before the view is checked.
        library.getView().findViewById(R.id.ll_logout).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(shown(library.getView().findViewById(R.id.access)));
        // After logout, AppPreferences reports a user id of 0.
        assertEquals(0, AppPreferences.getInstance().getUserId());
    }

    /**
     * Shows the sheet in a fresh FragmentActivity. executePendingTransactions pushes the show
     * through, so getView() is non-null when the helper returns.
     */
    private static UserProfileSheet sheet(UserProfile user) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UserProfileSheet sheet = UserProfileSheet.newInstance(user);
        sheet.show(host.getSupportFragmentManager(), "profile");
        host.getSupportFragmentManager().executePendingTransactions();
        idle();
        return sheet;
    }

    @Test
    public void profileSheetShowsTheUsersPostsAndReportsTheUser() {
        // Built the same way as signIn but never saved, so the sheet shows someone other than the
        // current user and the edit controls stay hidden.
        UserProfile poster = new Gson().fromJson(new Gson().toJson(server().user("priya@example.com")), UserProfile.class);
        UserProfileSheet sheet = sheet(poster);
        // The sheet's list items are read through the TabsTest helpers, and count(items, 0) serves
        // as the post count: 5 after the first page.
        List<ListItem> items = TabsTest.items(sheet);
        waitFor(() -> TabsTest.count(items, 0) == 5);
        assertEquals("Priya Kaur", ((TextView) sheet.getView().findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("Join Now", ((TextView) sheet.getView().findViewById(R.id.tv_user_bio)).getText().toString());
        assertFalse(shown(sheet.getView().findViewById(R.id.ll_edit_containner)));
        int rows = items.size();
        // Scrolling to the end sets EndlessScrollListener.lastVisibleItem to the last row and
        // loads the next page, taking the count from 5 to 7.
        TabsTest.scrollToEnd(sheet.getView().findViewById(R.id.rv_list));
        assertEquals(rows - 1, EndlessScrollListener.lastVisibleItem);
        waitFor(() -> TabsTest.count(items, 0) == 7);
        assertEquals(7, TabsTest.count(items, 0));

        // The answer to a report still shows after the sheet was closed.
        int reports = server().reports.size();
        // server().slow delays the /api/user/ responses, so the report request is still pending
        // when the sheet is dismissed.
        server().slow = "/api/user/";
        sheet.getView().findViewById(R.id.iv_report).performClick();
        sheet.dismiss();
        idle();
        waitFor(() -> "Report Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(reports + 1, server().reports.size());
        // The fake server recorded the report request, and its type field was sent as 10.
        assertEquals("10", server().reports.get(reports).get("type").getAsString());
    }

    @Test
    public void aUserWithoutPostsSeesTheUploadPrompt() {
        // A profile built straight from JSON for a user with no posts, so loading ends with the
        // no-data prompt and the loader hidden.
        UserProfile nobody = new Gson().fromJson("{\"id\":99,\"name\":\"New\",\"view\":0}", UserProfile.class);
        UserProfileSheet sheet = sheet(nobody);
        waitFor(() -> shown(sheet.getView().findViewById(R.id.rl_noData)));
        assertTrue(shown(sheet.getView().findViewById(R.id.rl_noData)));
        assertFalse(shown(sheet.getView().findViewById(R.id.loader)));
    }

    @Test
    public void editProfileNeedsANameAndSavesTheServersAnswer() throws Exception {
        UserProfile user = signIn("priya@example.com");
        user.setSubscribed(true);
        UserProfileSheet sheet = sheet(user);
        // The edit controls show here because this profile is the one signIn saved.
        assertTrue(shown(sheet.getView().findViewById(R.id.ll_edit_containner)));
        // An image picked in a dialog that was then closed is not sent with the next one.
        sheet.getView().findViewById(R.id.ll_edit_profile).performClick();
        // An image is written to the cache and handed to the static
        // ProfileEditDialog.setProfileImage, and then the dialog is closed with its close icon.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Files.write(image.toPath(), apiserver.ApiServer.png(0xFF336699));
        ProfileEditDialog.setProfileImage(Uri.fromFile(image));
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_profile_close).performClick();
        // The server's current picture is kept so the later update can be shown to leave it
        // unchanged.
        String picture = server().user("priya@example.com").get("profile").getAsString();
        // A new sheet and a new edit dialog are opened; the name field starts filled from the
        // profile.
        sheet(user).getView().findViewById(R.id.ll_edit_profile).performClick();
        ProfileEditDialog edit = (ProfileEditDialog) ShadowDialog.getLatestDialog();
        EditText name = edit.findViewById(R.id.et_profile_name);
        EditText bio = edit.findViewById(R.id.et_profile_bio);
        assertEquals("Priya Kaur", name.getText().toString());

        // An empty name blocks the update and puts the name_message error on the field.
        name.setText("");
        edit.findViewById(R.id.btn_update_profile).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.name_message), name.getError().toString());

        name.setText("Priya K");
        bio.setText("Love songs");
        // The finally block restores the server's name and bio because other tests read the same
        // records.
        try {
            edit.findViewById(R.id.btn_update_profile).performClick();
            waitFor(() -> !edit.isShowing());
            assertEquals("Profile Update Successfully", ShadowToast.getTextOfLatestToast());
            assertEquals("Priya K", AppPreferences.getInstance().getUser().getName());
            assertEquals("Love songs", server().user("priya@example.com").get("bio").getAsString());
            // The server's picture is unchanged, so the image picked in the closed dialog was not
            // sent with this update.
            assertEquals(picture, server().user("priya@example.com").get("profile").getAsString());
        } finally {
            server().user("priya@example.com").addProperty("name", "Priya Kaur");
            server().user("priya@example.com").addProperty("bio", "");
        }
    }
}
