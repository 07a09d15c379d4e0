/*
 * Tests VideoScreen, which is opened with a Video passed in the "data" extra. It checks the count
 * labels, the related list and switching to a related video, likes and favorites, downloads
 * through DownloadQueue, and playback through the JZ player's static state.
 * FavoriteStore.isFavorite(id, n) is read with a different n for each action: 3 after a like, 0
 * after favoriting, 2 after a download and 1 after a video plays to its end. video and open are
 * also used by TabsTest and UploadAndReportTest.
 */
package com.teltelin.lyricalsadvideostatus;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.teltelin.lyricalsadvideostatus.activity.VideoScreen;
import com.teltelin.lyricalsadvideostatus.model.ListItem;
import com.teltelin.lyricalsadvideostatus.model.Video;
import com.teltelin.lyricalsadvideostatus.utility.AppUtils;
import com.teltelin.lyricalsadvideostatus.utility.DownloadQueue;
import com.teltelin.lyricalsadvideostatus.video.ReportVideoDialog;
import com.teltelin.lyricalsadvideostatus.videolist.FavoriteStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class VideoScreenTest extends AppTest {

    static Video video(String id) {
        // Round-tripping the server's JSON record through Gson gives a new Video object. Later
        // changes to the server record do not reach it.
        return new Gson().fromJson(new Gson().toJson(server().video(id)), Video.class);
    }

    static VideoScreen open(Video video) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoScreen.class);
        intent.putExtra("data", video);
        VideoScreen screen = launch(VideoScreen.class, intent);
        // Creating and preparing the options menu on a MenuBuilder sets up the menu state, such as
        // favoriteItem, that tests later read or select.
        Menu menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onPrepareOptionsMenu(menu);
        return screen;
    }

    private static String text(VideoScreen screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void grantStorage() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void showsCountsPosterAndRelatedVideosAndSwitchesToOne() {
        VideoScreen screen = open(video("101"));
        assertEquals("Tere Bina", text(screen, R.id.tv_title_video));
        // For this video, the views and downloads are shortened with a K suffix, while the likes
        // count, 830, is shown as is.
        assertEquals("25.4K Views", text(screen, R.id.tv_views_video));
        assertEquals("830", text(screen, R.id.tv_likes_video));
        assertEquals("1.2K", text(screen, R.id.tv_downloads_video));
        assertEquals("Aman Singh", text(screen, R.id.tv_user_name));

        List<ListItem> related = privateField(screen, "relatedVideos");
        // The related list fills with six type-1 videos, none of which is the video that is open.
        waitFor(() -> related.size() == 6);
        assertEquals(6, related.size());
        for (ListItem item : related) {
            assertEquals(1, item.getViewType());
            assertNotEquals("101", ((Video) item).getVideoId());
        }
        RecyclerView list = screen.findViewById(R.id.rv_related);
        // The list is given a size, moved back to the top and laid out again, so child 0 is the
        // first related row. Clicking it switches the screen to that video in place.
        TabsTest.scrollToEnd(list);
        list.scrollToPosition(0);
        list.layout(0, 0, 480, 800);
        String next = ((TextView) list.getChildAt(0).findViewById(R.id.tv_title_video)).getText().toString();
        list.getChildAt(0).performClick();
        assertEquals(next, text(screen, R.id.tv_title_video));
    }

    @Test
    public void likeAndUnlike() {
        VideoScreen screen = open(video("102"));
        FavoriteStore store = FavoriteStore.getInstance();
        // Two counts are kept: the label shown on screen and the server's count. The label changes
        // right after the tap, while the server count is reached only after a wait.
        int likes = Integer.parseInt(text(screen, R.id.tv_likes_video));
        long serverLikes = server().video("102").get("likes").getAsLong();
        screen.findViewById(R.id.ll_likes).performClick();
        assertEquals(String.valueOf(likes + 1), text(screen, R.id.tv_likes_video));
        assertTrue(store.isFavorite("102", 3));
        waitFor(() -> server().video("102").get("likes").getAsLong() == serverLikes + 1);
        assertEquals(serverLikes + 1, server().video("102").get("likes").getAsLong());

        // A second tap puts the label back to its starting value and clears flag 3.
        screen.findViewById(R.id.ll_likes).performClick();
        assertEquals(String.valueOf(likes), text(screen, R.id.tv_likes_video));
        assertFalse(store.isFavorite("102", 3));
    }

    @Test
    public void favouriteAndUnfavouriteAndReport() {
        VideoScreen screen = open(video("103"));
        MenuItem favorite = privateField(screen, "favoriteItem");
        // The same menu item toggles: the first select adds flag 0, the second removes it. Each
        // select shows its own toast.
        screen.onOptionsItemSelected(favorite);
        assertEquals("Added to Favorite", ShadowToast.getTextOfLatestToast());
        assertTrue(FavoriteStore.getInstance().isFavorite("103", 0));
        screen.onOptionsItemSelected(favorite);
        assertEquals("Remove to Favorite", ShadowToast.getTextOfLatestToast());
        assertFalse(FavoriteStore.getInstance().isFavorite("103", 0));

        // A RoboMenuItem carrying the report id is enough to open the report dialog.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.report));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ReportVideoDialog);
    }

    @Test
    public void downloadShowsProgressWritesTheFileAndSharesToTheChosenApp() {
        grantStorage();
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Installing a package named com.whatsapp gives the share at the end of the download a
        // target to send to.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        Video video = video("104");
        File file = AppUtils.getDownloadFile(video.getTitle());
        // Any file left by an earlier run is deleted so the length check measures this download
        // only.
        file.delete();
        long downloads = server().video("104").get("downloads").getAsLong();
        VideoScreen screen = open(video);
        screen.findViewById(R.id.rl_whatsapp).performClick();
        NotificationManager notifications = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id 104 matches the video id "104".
        assertEquals("Download in progress", Shadows.shadowOf(notifications).getNotification(104).extras.getString(Notification.EXTRA_TEXT));

        DownloadQueue queue = privateField(screen, "downloadQueue");
        // The test waits until both isDownloaded is shown and the queue has no sessions, so that
        // the file, the notification and flag 2 are all final.
        waitFor(() -> shown(screen.findViewById(R.id.isDownloaded)) && queue.getSessions().isEmpty());
        // The downloaded file is 16 * 1024 = 16384 bytes.
        assertEquals(16 * 1024, file.length());
        assertEquals("Downloaded Successfully", Shadows.shadowOf(notifications).getNotification(104).extras.getString(Notification.EXTRA_TEXT));
        assertTrue(shown(screen.findViewById(R.id.isDownloaded)));
        assertTrue(FavoriteStore.getInstance().isFavorite("104", 2));
        Intent share = null;
        // Every started intent is drained and only the last one is kept, which must be the send to
        // com.whatsapp.
        for (Intent started = nextStarted(screen); started != null; started = nextStarted(screen)) {
            share = started;
        }
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        // Tapping isDownloaded opens a chooser wrapping an ACTION_SEND intent, and the server's
        // download count then rises by one.
        screen.findViewById(R.id.isDownloaded).performClick();
        Intent chooser = nextStarted(screen);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        waitFor(() -> server().video("104").get("downloads").getAsLong() == downloads + 1);
        assertEquals(downloads + 1, server().video("104").get("downloads").getAsLong());
    }

    @Test
    public void atMostTwoDownloadsRunAndTheThirdWaitsInTheQueue() {
        grantStorage();
        VideoScreen screen = open(video("105"));
        DownloadQueue queue = privateField(screen, "downloadQueue");
        List<ListItem> related = privateField(screen, "relatedVideos");
        waitFor(() -> related.size() == 6);
        RecyclerView list = screen.findViewById(R.id.rv_related);
        TabsTest.scrollToEnd(list);
        list.scrollToPosition(0);
        list.layout(0, 0, 480, 800);
        View second = list.getChildAt(0);
        View third = list.getChildAt(1);
        String thirdTitle = ((TextView) third.findViewById(R.id.tv_title_video)).getText().toString();

        // The slow "/media/video-" path keeps downloads running long enough for the queue to fill.
        server().slow = "/media/video-";
        // Trace: the first tap starts video 105, and a second tap on the same video gives the
        // "wait" toast. Clicking row "second" switches videos and the next tap starts a second
        // download. Clicking row "third" and tapping gives "Add in Queue", with two sessions
        // already running.
        screen.findViewById(R.id.rl_download).performClick();
        screen.findViewById(R.id.rl_download).performClick();
        assertEquals("Please wait until video downloaded", ShadowToast.getTextOfLatestToast());
        second.performClick();
        screen.findViewById(R.id.rl_download).performClick();
        third.performClick();
        String thirdId = ((Video) privateField(screen, "video")).getVideoId();
        screen.findViewById(R.id.rl_download).performClick();
        assertEquals("Add in Queue", ShadowToast.getTextOfLatestToast());
        assertEquals(2, queue.getSessions().size());
        assertFalse(queue.isDownloading(thirdId));
        // The third video is not downloading at first. It starts only once a running session ends,
        // and its file exists after the queue empties.
        waitFor(() -> queue.isDownloading(thirdId));
        assertTrue(queue.isDownloading(thirdId));
        waitFor(() -> queue.getSessions().isEmpty());
        assertTrue(AppUtils.getDownloadFile(thirdTitle).exists());
    }

    @Test
    public void aVideoPlayedToItsEndGoesToTheWatchedList() {
        // Set before opening, so the player treats the tip dialog as already shown.
        cn.jzvd.JZVideoPlayer.WIFI_TIP_DIALOG_SHOWED = true;
        VideoScreen screen = open(video("201"));
        waitFor(() -> JZMediaManager.textureView != null);
        // Handing the player a 320x180 SurfaceTexture starts playback. Reaching the end sets flag
        // 1 and shows ll_social.
        JZMediaManager.instance().onSurfaceTextureAvailable(new SurfaceTexture(false), 320, 180);
        waitFor(() -> FavoriteStore.getInstance().isFavorite("201", 1));
        assertTrue(FavoriteStore.getInstance().isFavorite("201", 1));
        assertTrue(shown(screen.findViewById(R.id.ll_social)));
    }

    @Test
    public void seekingTwiceToOnePlaceGoesThereBothTimes() {
        JZVideoPlayer.WIFI_TIP_DIALOG_SHOWED = true;
        open(video("202"));
        waitFor(() -> JZMediaManager.textureView != null);
        JZMediaManager.instance().onSurfaceTextureAvailable(new SurfaceTexture(false), 320, 180);
        waitFor(() -> JZVideoPlayerManager.getCurrentJzvd().currentState == JZVideoPlayer.CURRENT_STATE_PLAYING);
        // Trace: seeking to 3000 and then letting 2 s of main-looper time pass puts the position
        // at 5000. A second seek to the same 3000 must still move it back to 3000.
        JZMediaManager.seekTo(3000);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(5000, JZMediaManager.getCurrentPosition());
        JZMediaManager.seekTo(3000);
        assertEquals(3000, JZMediaManager.getCurrentPosition());
    }
}
