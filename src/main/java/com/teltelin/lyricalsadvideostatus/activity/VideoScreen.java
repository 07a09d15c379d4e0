/*
 * Plays one video on a detail screen, lets the user like, favorite, report, download and share it,
 * and lists related videos from its category below the player. onCreate reads the Video from the
 * launching Intent and binds the views, then calls loadVideo; showVideo reuses loadVideo when a
 * related item is tapped, so both paths reset like state, download state and the related list.
 * Likes, favorites and the downloaded flag all go through the FavoriteStore singleton, keyed by
 * video id plus an integer tag that is first written into the video with setLocalPath. A download
 * passes through a permission request, DownloadQueue and a per-session ItemListener whose
 * callbacks run on the UI thread and are dropped unless they match the video now on screen.
 */
package com.teltelin.lyricalsadvideostatus.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ShareEvent;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.firebase.FirebaseApp;
import com.teltelin.lyricalsadvideostatus.R;
import com.teltelin.lyricalsadvideostatus.api.ItemListener;
import com.teltelin.lyricalsadvideostatus.model.ListItem;
import com.teltelin.lyricalsadvideostatus.model.Video;
import com.teltelin.lyricalsadvideostatus.utility.AdManager;
import com.teltelin.lyricalsadvideostatus.utility.ApiClient;
import com.teltelin.lyricalsadvideostatus.utility.AppPreferences;
import com.teltelin.lyricalsadvideostatus.utility.AppUtils;
import com.teltelin.lyricalsadvideostatus.utility.DownloadQueue;
import com.teltelin.lyricalsadvideostatus.utility.callback.PermissionRequester;
import com.teltelin.lyricalsadvideostatus.videolist.FavoriteStore;
import com.teltelin.lyricalsadvideostatus.videolist.VideoAdapter;
import com.teltelin.lyricalsadvideostatus.video.CustomPlayer;
import com.teltelin.lyricalsadvideostatus.video.ReportVideoDialog;
import com.teltelin.lyricalsadvideostatus.video.VideoOptionsDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Implements View.OnClickListener only for the three share icons inside the player; onClick
 * forwards each tap by clicking the matching layout, so both entry points reach the same handler.
 */
public class VideoScreen extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static, so it is shared by every instance of this screen; it is overwritten from the
     * "isEnable" extra, which defaults to true, each time onCreate runs.
     */
    public static boolean isEnabled;
    ImageView userSnapchatIcon;
    TextView userNameText;
    RecyclerView relatedList;
    RelativeLayout facebookLayout;
    RelativeLayout whatsappLayout;
    RelativeLayout instagramLayout;
    ProgressBar downloadProgressBar;
    FavoriteStore cache;
    MenuItem favoriteItem;
    VideoAdapter relatedAdapter;
    /**
     * Set from the "isNotif" extra. When true, going back relaunches MainActivity instead of
     * popping this activity.
     */
    public boolean fromNotification;
    /**
     * The video now on screen. showVideo replaces it in place, and most handlers read it at call
     * time rather than keeping their own copy.
     */
    Video video;
    private long lastProgress;
    /**
     * Saved by download() so that the finished download, which arrives later, can pick the share
     * action matching the view that started it.
     */
    private View downloadSourceView;
    Toolbar toolbar;
    CustomPlayer videoPlayer;
    TextView titleText;
    TextView viewsText;
    TextView likesText;
    TextView downloadsText;
    LinearLayout likesLayout;
    LinearLayout downloadLayout;
    ImageView downloadedIcon;
    ImageView completeIcon;
    ImageView likeIcon;
    LinearLayout userDetailsLayout;
    LinearLayout nativeAdContainer;
    ImageView userProfileImage;
    ImageView userYoutubeIcon;
    ImageView userInstagramIcon;
    /**
     * Stays null until onCreateOptionsMenu runs; showFavoriteTutorial checks it so the toolbar
     * target exists before the tutorial points at it.
     */
    Menu optionsMenu = null;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place and followed by
     * notifyDataSetChanged; assigning a new list would leave the adapter showing the old one.
     */
    List<ListItem> relatedVideos = new ArrayList<>();
    /**
     * Path of the downloaded file for the current video, or null when none exists. shareVideo uses
     * it to choose between downloading first and sharing at once.
     */
    String localPath = null;
    /**
     * Share method name logged to Answers. It keeps its previous value when the tapped view's id
     * matches no case.
     */
    String shareTarget = null;
    /**
     * Each activity instance creates its own queue, and sessions are keyed by video id.
     */
    DownloadQueue downloadQueue = new DownloadQueue();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoscreen);
        bindViews();
        cache = FavoriteStore.getInstance();
        FirebaseApp.initializeApp(this);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        Objects.requireNonNull(supportActionBar);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        // Callers must put a Serializable Video under "data"; the lines below dereference video
        // with no null check.
        video = (Video) getIntent().getSerializableExtra("data");
        videoPlayer.fullscreenButton.setVisibility(View.GONE);
        // Converts 14 density units to pixels for the right padding. The progress bar height below
        // is set in raw pixels, not scaled.
        videoPlayer.totalTimeTextView.setPadding(0, 0, AppUtils.scaleByDensity(14.0f, this), 0);
        videoPlayer.bottomProgressBar.getLayoutParams().height = 10;
        videoPlayer.setUp(video.getVideoUrl(), 0);
        Glide.with(this).load(video.getThumbUrl()).apply(RequestOptions.placeholderOf(R.color.placeholder)).apply(RequestOptions.errorOf(R.color.placeholder)).into(videoPlayer.thumbImageView);
        // Clicking the start button right after setUp and the thumbnail load starts playback
        // without user input.
        videoPlayer.startButton.performClick();
        isEnabled = getIntent().getBooleanExtra("isEnable", true);
        fromNotification = getIntent().getBooleanExtra("isNotif", false);
        titleText.setText(AppUtils.fixEncoding(video.getTitle()));
        viewsText.setText(String.format("%s Views", AppUtils.formatCount(video.getViews())));
        likesText.setText(String.valueOf(video.getLikes()));
        downloadsText.setText(AppUtils.formatCount(video.getDownloads()));
        // Uploader details show when the "database" extra is true or absent; showVideo always
        // shows them for related videos.
        if (getIntent().getBooleanExtra("database", true)) {
            userDetailsLayout.setVisibility(View.VISIBLE);
            Glide.with(getApplicationContext()).load(video.getPost().getProfile()).apply(RequestOptions.placeholderOf(R.drawable.ic_user)).apply(RequestOptions.errorOf(R.drawable.ic_user)).into(userProfileImage);
            userNameText.setText(video.getPost().getName());
        } else {
            userDetailsLayout.setVisibility(View.GONE);
        }
        userProfileImage.setOnClickListener(this::onProfileImageClick);
        userNameText.setOnClickListener(this::onUserNameClick);
        userYoutubeIcon.setOnClickListener(this::openYoutubeProfile);
        userInstagramIcon.setOnClickListener(this::openInstagramProfile);
        userSnapchatIcon.setOnClickListener(this::openSnapchatProfile);
        // The adapter's item callback is showVideo, so tapping a related video swaps this screen's
        // content instead of opening a new activity.
        relatedAdapter = new VideoAdapter(this, relatedVideos, this::showVideo);
        likesLayout.setOnClickListener(this::onLikeClick);
        downloadLayout.setOnClickListener(this::download);
        relatedList.setHasFixedSize(true);
        relatedList.setLayoutManager(new LinearLayoutManager(this));
        relatedList.setAdapter(relatedAdapter);
        // Nested scrolling is off, so the list scrolls with its enclosing layout rather than on
        // its own.
        relatedList.setNestedScrollingEnabled(false);
        // Must come after relatedAdapter is created, because loadVideo calls notifyDataSetChanged
        // on it.
        loadVideo(video);
        videoPlayer.facebookIcon.setOnClickListener(this);
        videoPlayer.whatsappIcon.setOnClickListener(this);
        videoPlayer.instagramIcon.setOnClickListener(this);
        // When the player reports that an ad closed, onAdClosed runs the tutorial and stores the
        // video under tag 1.
        videoPlayer.setListener(this::onAdClosed);
        nativeAdContainer.setTag(8);
        AdManager.getInstance().loadNativeAd(nativeAdContainer);
    }

    /**
     * Opens the uploader's options dialog for the current video's post; onUserNameClick below does
     * the same.
     */
    private void onProfileImageClick(View view2) {
        VideoOptionsDialog videoOptionsDialog = new VideoOptionsDialog(this);
        videoOptionsDialog.setPost(video.getPost());
        videoOptionsDialog.show();
    }

    private void onUserNameClick(View view2) {
        VideoOptionsDialog videoOptionsDialog = new VideoOptionsDialog(this);
        videoOptionsDialog.setPost(video.getPost());
        videoOptionsDialog.show();
    }

    /**
     * TextUtils.isEmpty treats both null and "" as unset, and a Toast explains the missing link.
     * Otherwise the link, the tapped view and an app key go to AppUtils.openInSocialApp.
     */
    private void openYoutubeProfile(View view2) {
        if (!TextUtils.isEmpty(video.getPost().getYtLink())) {
            AppUtils.openInSocialApp(this, video.getPost().getYtLink(), view2, "youtube");
        } else {
            Toast.makeText(this, "User haven't set youtube Profile.", 0).show();
        }
    }

    private void openInstagramProfile(View view2) {
        if (!TextUtils.isEmpty(video.getPost().getInstaLink())) {
            AppUtils.openInSocialApp(this, video.getPost().getInstaLink(), view2, "insta");
        } else {
            Toast.makeText(this, "User haven't set Instagram Profile.", 0).show();
        }
    }

    private void openSnapchatProfile(View view2) {
        if (!TextUtils.isEmpty(video.getPost().getScLink())) {
            AppUtils.openInSocialApp(this, video.getPost().getScLink(), view2, "snap");
        } else {
            Toast.makeText(this, "User haven't set Snapchat Profile.", 0).show();
        }
    }

    /**
     * Resets the download UI, lastProgress and localPath before switching, so a share on the new
     * video starts a fresh download instead of reusing the old file. It sets the menu icon on
     * favoriteItem, which onPrepareOptionsMenu must already have created.
     */
    private void showVideo(Video video2) {
        downloadProgressBar.setVisibility(View.GONE);
        downloadProgressBar.setProgress(0);
        completeIcon.setVisibility(View.VISIBLE);
        lastProgress = 0;
        localPath = null;
        // Assigned before loadVideo, because refreshDownloadState inside it reads the field video,
        // not its argument.
        video = video2;
        videoPlayer.setUp(video2.getVideoUrl(), 0);
        Glide.with(this).load(video2.getThumbUrl()).apply(RequestOptions.placeholderOf(R.color.placeholder)).apply(RequestOptions.errorOf(R.color.placeholder)).into(videoPlayer.thumbImageView);
        videoPlayer.startButton.performClick();
        titleText.setText(AppUtils.fixEncoding(video2.getTitle()));
        viewsText.setText(String.format("%s Views", AppUtils.formatCount(video2.getViews())));
        likesText.setText(String.valueOf(video2.getLikes()));
        downloadsText.setText(AppUtils.formatCount(video2.getDownloads()));
        userDetailsLayout.setVisibility(View.VISIBLE);
        Glide.with(getApplicationContext()).load(video2.getPost().getProfile()).apply(RequestOptions.placeholderOf(R.drawable.ic_user)).apply(RequestOptions.errorOf(R.drawable.ic_user)).into(userProfileImage);
        userNameText.setText(video2.getPost().getName());
        loadVideo(video2);
        // Tag 0 is the tag the toolbar favorite item reads and writes, so the heart reflects the
        // new video.
        if (cache.isFavorite(video2.getVideoId(), 0)) {
            favoriteItem.setIcon(R.drawable.ic_heart);
        } else {
            favoriteItem.setIcon(R.drawable.ic_heart_border);
        }
    }

    /**
     * Passes isClick true, so toggleLike flips the like state instead of only syncing the icon.
     */
    private void onLikeClick(View view2) {
        toggleLike(video, true);
    }

    /**
     * Tag 1 is written into the video and then checked in the store. If an entry with tag 1
     * already exists it is removed first, so the video is removed and added again rather than
     * added on top of the earlier entry.
     */
    private void onAdClosed() {
        showFavoriteTutorial();
        video.setLocalPath(String.valueOf(1));
        if (cache.isFavorite(video.getVideoId(), 1)) {
            cache.removeFavorite(video.getVideoId(), 1);
            cache.addFavorite(video);
            return;
        }
        cache.addFavorite(this.video);
    }

    /**
     * Must run right after setContentView and before any field access; onCreate calls it first.
     */
    void bindViews() {
        nativeAdContainer = findViewById(R.id.native_container);
        userDetailsLayout = findViewById(R.id.user_detailes);
        toolbar = findViewById(R.id.toolbar);
        videoPlayer = findViewById(R.id.video_player);
        titleText = findViewById(R.id.tv_title_video);
        viewsText = findViewById(R.id.tv_views_video);
        likesText = findViewById(R.id.tv_likes_video);
        downloadsText = findViewById(R.id.tv_downloads_video);
        likesLayout = findViewById(R.id.ll_likes);
        downloadLayout = findViewById(R.id.ll_download);
        downloadedIcon = findViewById(R.id.isDownloaded);
        completeIcon = findViewById(R.id.isComplate);
        likeIcon = findViewById(R.id.isLike);
        userProfileImage = findViewById(R.id.iv_user_profile);
        userNameText = findViewById(R.id.tv_user_name);
        userYoutubeIcon = findViewById(R.id.iv_user_yt);
        userInstagramIcon = findViewById(R.id.iv_user_insta);
        userSnapchatIcon = findViewById(R.id.iv_user_sc);
        relatedList = findViewById(R.id.rv_related);
        facebookLayout = findViewById(R.id.rl_facebook);
        whatsappLayout = findViewById(R.id.rl_whatsapp);
        instagramLayout = findViewById(R.id.rl_instagram);
        downloadProgressBar = findViewById(R.id.downloadProgress);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_screen, menu);
        // Kept so showFavoriteTutorial can tell whether the toolbar menu exists yet.
        optionsMenu = menu;
        return true;
    }

    /**
     * Runs each time the menu is prepared. The null guard adds the favorite item with id 1 only
     * once, and showAsAction 2 is MenuItem.SHOW_AS_ACTION_ALWAYS, which keeps the heart visible in
     * the toolbar.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (favoriteItem == null) {
            favoriteItem = menu.add(0, 1, 0, "Favorite");
            if (cache.isFavorite(this.video.getVideoId(), 0)) {
                favoriteItem.setIcon(R.drawable.ic_heart);
            } else {
                favoriteItem.setIcon(R.drawable.ic_heart_border);
            }
            favoriteItem.setShowAsAction(2);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // Id 1 is the favorite item added in onPrepareOptionsMenu. The platform up arrow and
        // R.id.home both go back, R.id.report opens the report dialog, and every case ends in the
        // super call.
        if (itemId != 1) {
            if (itemId != android.R.id.home) {
                if (itemId != R.id.home) {
                    if (itemId == R.id.report) {
                        ReportVideoDialog reportVideoDialog = new ReportVideoDialog(this);
                        reportVideoDialog.setVideo(this.video);
                        reportVideoDialog.show();
                    }
                } else {
                    onBackPressed();
                }
            } else {
                onBackPressed();
            }
        } else if (cache.isFavorite(this.video.getVideoId(), 0)) {
            cache.removeFavorite(this.video.getVideoId(), 0);
            menuItem.setIcon(R.drawable.ic_heart_border);
            Toast.makeText(this, "Remove to Favorite", 0).show();
        } else {
            this.video.setLocalPath(String.valueOf(0));
            cache.addFavorite(this.video);
            menuItem.setIcon(R.drawable.ic_heart);
            Toast.makeText(this, "Added to Favorite", 0).show();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Shown only after the menu exists and while the isHome preference is true. Dismissing clears
     * that preference so later calls skip the tutorial, and tapping the target navigates back
     * through onBackPressed.
     */
    private void showFavoriteTutorial() {
        if (optionsMenu != null && AppPreferences.getInstance().isHome()) {
            TapTargetView.showFor(this, TapTarget.forToolbarMenuItem(toolbar, R.id.home, "Home", "Quick access to home").outerCircleColor(R.color.colorPrimaryDark).outerCircleAlpha(0.96f).targetCircleColor(android.R.color.white).titleTextSize(25).titleTextColor(android.R.color.white).descriptionTextSize(15).descriptionTextColor(android.R.color.white).textColor(android.R.color.white).textTypeface(Typeface.SANS_SERIF).drawShadow(true).cancelable(true).tintTarget(true).transparentTarget(false).targetRadius(40), new TapTargetView.Listener() {
                @Override
                public void onTargetDismissed(TapTargetView targetView, boolean userInitiated) {
                    super.onTargetDismissed(targetView, userInitiated);
                    AppPreferences.getInstance().setHome(false);
                }

                @Override
                public void onTargetClick(TapTargetView targetView) {
                    super.onTargetClick(targetView);
                    VideoScreen.this.onBackPressed();
                }
            });
        }
    }

    /**
     * Sends the action string for the field video at call time; in this class it is "like" or
     * "download". Both callbacks are empty, so replies and failures change nothing on screen.
     */
    public void updateVideoStatus(String str) {
        ApiClient.getPrimaryApi().performVideoAction(video.getVideoId(), str).enqueue(new Callback<Video>() {
            @Override
            public void onResponse(Call<Video> call, Response<Video> response) {
            }

            @Override
            public void onFailure(Call<Video> call, Throwable th) {
            }
        });
    }

    /**
     * Records the tapped view, then requests both storage permissions. shareVideo runs from the
     * callback handed to request, with the same view.
     */
    public void download(View view2) {
        downloadSourceView = view2;
        new PermissionRequester(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}).request(() -> shareVideo(view2));
    }

    /**
     * With no local file, it records the target and queues a download; the share itself happens in
     * onDownloadSucceeded using downloadSourceView. With a file, it shares straight away. Example:
     * tapping rl_whatsapp while localPath is null sets "whatsapp" and queues the download; when
     * the path arrives, the saved id rl_whatsapp leads to shareToWhatsApp.
     */
    private void shareVideo(View view2) {
        if (localPath == null) {
            switch (view2.getId()) {
                case R.id.iv_facebook:
                case R.id.rl_facebook:
                    shareTarget = "facebook";
                    break;
                case R.id.iv_instagram:
                case R.id.rl_instagram:
                    shareTarget = "instagram";
                    break;
                case R.id.iv_whatsapp:
                case R.id.rl_whatsapp:
                    shareTarget = "whatsapp";
                    break;
                case R.id.rl_download:
                case R.id.ll_download:
                    shareTarget = "download";
                    break;
            }
            queueDownload(video);
        } else {
            switch (view2.getId()) {
                case R.id.iv_facebook:
                case R.id.rl_facebook:
                    shareTarget = "facebook";
                    AppUtils.shareToFacebook(VideoScreen.this, localPath, view2, "video/*");
                    break;
                case R.id.iv_instagram:
                case R.id.rl_instagram:
                    shareTarget = "instagram";
                    AppUtils.shareToInstagram(VideoScreen.this, localPath, view2, "video/*");
                    break;
                case R.id.iv_whatsapp:
                case R.id.rl_whatsapp:
                    shareTarget = "whatsapp";
                    AppUtils.shareToWhatsApp(VideoScreen.this, localPath, view2, "video/*");
                    break;
                case R.id.rl_download:
                case R.id.ll_download:
                    shareTarget = "download";
                    if (localPath != null) {
                        AppUtils.shareFile(this, localPath, null, "video/*");
                    } else {
                        Toast.makeText(this, "Downloaded Successfully", 0).show();
                    }
                    break;
            }
        }
        // Logs every path through this method, including a queued download that hasn't finished,
        // with content type "download" and the current shareTarget, which may still be null on the
        // first tap.
        Answers.getInstance().logShare(new ShareEvent().putContentType("download").putMethod(shareTarget));
    }

    /**
     * A second tap on a video already downloading only shows a Toast. When two or more sessions
     * exist the video is enqueued, otherwise it starts at once. Example: two sessions active and a
     * third video tapped gives enqueue plus "Add in Queue".
     */
    private void queueDownload(Video video2) {
        if (downloadQueue.isDownloading(video2.getVideoId())) {
            Toast.makeText(this, "Please wait until video downloaded", 0).show();
            return;
        }
        if (downloadQueue.getSessions().size() >= 2) {
            downloadQueue.enqueue(video2);
            Toast.makeText(this, "Add in Queue", 0).show();
        } else {
            downloadQueue.startDownload(this, video2);
        }
        // Called on both the enqueue and the start path. observeDownload attaches UI updates only
        // if a session for this id already exists.
        observeDownload(video2);
    }

    /**
     * Swaps the done icon for the progress bar and registers a listener on the session.
     * onItemSelectWith means success with a path, onItemSelect means failure and onItemSelectAt
     * carries a percentage. Each callback ignores items whose id differs from the field video, so
     * once showVideo has switched videos, events from an older download leave the UI alone.
     */
    public void observeDownload(Video video2) {
        if (downloadQueue.getSessions().size() > 0 && downloadQueue.getSessions().containsKey(video2.getVideoId())) {
            completeIcon.setVisibility(View.GONE);
            downloadProgressBar.setVisibility(View.VISIBLE);
            downloadQueue.getSession(video2.getVideoId()).setListener(new ItemListener() {

                @Override
                public void onItemSelectWith(Video item, String str) {
                    if (item.getVideoId().equals(video.getVideoId())) {
                        // runOnUiThread puts the view updates on the main thread, whichever thread
                        // the session calls from.
                        VideoScreen.this.runOnUiThread(() -> onDownloadSucceeded(video2, str));
                    }
                }

                private void onDownloadSucceeded(Video video2, String str) {
                    // The notification id is the video id parsed as an int, so this path needs ids
                    // that are decimal integer strings; anything else throws
                    // NumberFormatException.
                    downloadQueue.getSession(video2.getVideoId()).notificationManager.cancel(Integer.valueOf(video2.getVideoId()).intValue());
                    completeIcon.setVisibility(View.VISIBLE);
                    downloadProgressBar.setVisibility(View.GONE);
                    downloadsText.setText(AppUtils.formatCount(video2.getDownloads()));
                    // A null path only restores the icons. With a path, the file is recorded,
                    // scanned into the media store and shared as the saved source view asked.
                    if (str != null) {
                        localPath = str;
                        AppUtils.scanMediaFile(VideoScreen.this, localPath);
                        switch (downloadSourceView.getId()) {
                            case R.id.iv_facebook:
                            case R.id.rl_facebook:
                                AppUtils.shareToFacebook(VideoScreen.this, localPath, downloadSourceView, "video/*");
                                break;
                            case R.id.iv_instagram:
                            case R.id.rl_instagram:
                                AppUtils.shareToInstagram(VideoScreen.this, localPath, downloadSourceView, "video/*");
                                break;
                            case R.id.iv_whatsapp:
                            case R.id.rl_whatsapp:
                                AppUtils.shareToWhatsApp(VideoScreen.this, localPath, downloadSourceView, "video/*");
                                break;
                            case R.id.rl_download:
                            case R.id.ll_download:
                                Toast.makeText(VideoScreen.this, "Downloaded Successfully", 0).show();
                                break;
                        }
                    }
                }

                @Override
                public void onItemSelect(Video item) {
                    if (item.getVideoId().equals(video.getVideoId())) {
                        VideoScreen.this.runOnUiThread(() -> onDownloadFailed());
                    }
                }

                private void onDownloadFailed() {
                    completeIcon.setVisibility(View.VISIBLE);
                    downloadProgressBar.setVisibility(View.GONE);
                    Toast.makeText(VideoScreen.this, "Download Video Failed", 0).show();
                }

                @Override
                public void onItemSelectAt(Video item, int i) {
                    if (item.getVideoId().equals(video.getVideoId())) {
                        VideoScreen.this.runOnUiThread(() -> onDownloadProgress(i, video2));
                    }
                }

                // Hides the player's social row and start button while downloading, and the
                // downloads counter shows the percentage, so 42 shows "42 %". At exactly 100 the
                // final refresh is posted 500 ms later and a "download" action is reported.
                private void onDownloadProgress(int progress, Video video2) {
                    VideoScreen.this.videoPlayer.socialLayout.setVisibility(View.GONE);
                    VideoScreen.this.videoPlayer.startButton.setVisibility(View.GONE);
                    completeIcon.setVisibility(View.GONE);
                    downloadProgressBar.setVisibility(View.VISIBLE);
                    downloadProgressBar.setProgress(progress);
                    downloadsText.setText(MessageFormat.format("{0} %", progress));
                    if (progress == 100) {
                        new Handler().postDelayed(() -> onDownloadFinished(video2), 500);
                        updateVideoStatus("download");
                    }
                }

                // Looks the file up again by title, which sets localPath and the tag-2 entry if
                // the file exists.
                private void onDownloadFinished(Video video2) {
                    refreshDownloadState(video2.getTitle());
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    /**
     * When opened from a notification there is no earlier screen to return to, so MainActivity is
     * started and this one finishes. Otherwise any playback is released when the start button is
     * hidden, then normal back runs.
     */
    private void handleBackPress() {
        if (fromNotification) {
            startActivity(new Intent(VideoScreen.this, MainActivity.class));
            finish();
        } else {
            if (videoPlayer.startButton.getVisibility() != View.VISIBLE) {
                cn.jzvd.JZVideoPlayer.releaseAllVideos();
            }
            super.onBackPressed();
        }
    }

    /**
     * With isClick false it only sets the icon from the tag-3 entry; with true it flips the state.
     * Example: text "12" and not liked, a click shows "13", adds the entry, shows the liked icon
     * and reports "like". Liked and clicked shows "11" and removes the entry without a server
     * call. Integer.valueOf needs the text to be a plain integer, which holds because it is set
     * from String.valueOf(getLikes()).
     */
    public void toggleLike(Video video2, boolean isClick) {
        // Tag 3 is written even when only syncing, so any later addFavorite stores the video under
        // the like tag.
        video2.setLocalPath(String.valueOf(3));
        if (cache.isFavorite(video2.getVideoId(), 3)) {
            likeIcon.setImageResource(R.drawable.ic_liked);
            if (isClick) {
                likesText.setText(String.valueOf(Integer.valueOf(likesText.getText().toString()) - 1));
                cache.removeFavorite(video2.getVideoId(), 3);
                likeIcon.setImageResource(R.drawable.ic_like);
                return;
            }
            return;
        }
        likeIcon.setImageResource(R.drawable.ic_like);
        if (isClick) {
            likesText.setText(String.valueOf(Integer.valueOf(likesText.getText().toString()) + 1));
            cache.addFavorite(video2);
            likeIcon.setImageResource(R.drawable.ic_liked);
            updateVideoStatus("like");
        }
    }

    /**
     * Finds the file from the title and syncs localPath, the icons and the tag-2 entry with
     * whether that file exists. An existing file gets its tag-2 entry removed and added again, so
     * there is one entry; a missing file clears localPath and removes the entry. The progress UI
     * is reset in both cases.
     */
    private void refreshDownloadState(String str) {
        File downloadFile = AppUtils.getDownloadFile(str);
        completeIcon.setVisibility(View.VISIBLE);
        downloadsText.setText(AppUtils.formatCount(video.getDownloads()));
        downloadProgressBar.setVisibility(View.GONE);
        downloadProgressBar.setProgress(0);
        video.setLocalPath(String.valueOf(2));
        if (downloadFile.exists()) {
            localPath = downloadFile.getPath();
            downloadedIcon.setVisibility(View.VISIBLE);
            completeIcon.setImageResource(R.drawable.ic_check_black_24dp);
            cache.removeFavorite(video.getVideoId(), 2);
            cache.addFavorite(video);
            return;
        }
        localPath = null;
        downloadedIcon.setVisibility(View.GONE);
        completeIcon.setImageResource(R.drawable.ic_download);
        cache.removeFavorite(video.getVideoId(), 2);
    }

    /**
     * Clears the related list at once so items from the previous video vanish, then fetches new
     * ones 2000 ms later through a Handler on the main looper.
     */
    private void loadVideo(Video video2) {
        toggleLike(video2, false);
        refreshDownloadState(video2.getTitle());
        relatedVideos.clear();
        relatedAdapter.notifyDataSetChanged();
        new Handler().postDelayed(() -> loadRelatedVideos(video2), 2000);
    }

    /**
     * Requests items for the video's category along with its id. A successful reply refills the
     * list, and each item gets view type 1 before the adapter is told. A failed call leaves the
     * list empty, since loadVideo has already cleared it.
     */
    private void loadRelatedVideos(Video video2) {
        ApiClient.getPrimaryApi().getCategoryItem(video2.getCategory().getCategoryId(), video2.getVideoId()).enqueue(new Callback<List<Video>>() {

            @Override
            public void onResponse(Call<List<Video>> call, Response<List<Video>> lVar) {
                // Clears before the success check, so an unsuccessful response also empties the
                // list.
                relatedVideos.clear();
                if (lVar.isSuccessful()) {
                    List<Video> body = lVar.body();
                    for (int i = 0; i < body.size(); i++) {
                        Video video = body.get(i);
                        video.setViewType(1);
                        relatedVideos.add(video);
                    }
                    relatedAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<List<Video>> call, Throwable th) {
            }
        });
    }

    public void check(View view2) {
        AppUtils.shareFile(this, localPath, null, "video/*");
    }

    /**
     * Ids other than the three player share icons are ignored.
     */
    @Override
    public void onClick(View view2) {
        int id = view2.getId();
        if (id == R.id.iv_facebook) {
            facebookLayout.performClick();
        } else if (id == R.id.iv_instagram) {
            instagramLayout.performClick();
        } else if (id == R.id.iv_whatsapp) {
            whatsappLayout.performClick();
        }
    }

    public interface OnEndListener {
        void onEnd();
    }
}
