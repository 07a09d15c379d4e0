/*
 * Runs the app's home screen. On create it shows a non-cancelable bottom sheet while a
 * verification request runs, then fetches a daily video that fills a card and carries the remote
 * app config. That config is copied into appPreferences and checked against the running package
 * name and version code. It then decides whether an AdMob banner or a Facebook native ad takes
 * nativeContainer in place of the daily card, and loads an interstitial and a grid of promoted
 * apps. The isLoaded flag, set only by a successful verification, gates startVideo, while menu
 * items and click handlers open the other screens and send video requests.
 */
package com.teltelin.lyricalsadvideostatus.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.RatingEvent;
import com.crashlytics.android.answers.ShareEvent;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.teltelin.lyricalsadvideostatus.R;
import com.teltelin.lyricalsadvideostatus.fragment.UserProfileSheet;
import com.teltelin.lyricalsadvideostatus.model.AppConfig;
import com.teltelin.lyricalsadvideostatus.model.Video;
import com.teltelin.lyricalsadvideostatus.model.VideoListResponse;
import com.teltelin.lyricalsadvideostatus.model2.UserProfile;
import com.teltelin.lyricalsadvideostatus.utility.AdManager;
import com.teltelin.lyricalsadvideostatus.utility.ApiClient;
import com.teltelin.lyricalsadvideostatus.utility.AppController;
import com.teltelin.lyricalsadvideostatus.utility.AppUtils;
import com.teltelin.lyricalsadvideostatus.utility.CryptoHelper;
import com.teltelin.lyricalsadvideostatus.utility.Logger;
import com.teltelin.lyricalsadvideostatus.video.VideoOptionsDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class MainActivity extends AdBaseActivity {


    public static AppConfig currentVideo;
    ImageView thumbImage;
    TextView titleText, viewsText, likesText;
    /**
     * Promoted apps from the secondary API; the list is replaced wholesale when a response
     * arrives, then filtered and shuffled in place before being handed to AppAdapter.
     */
    List<AppConfig> videos = new ArrayList<>();
    ImageView splashImage;
    LinearLayout nativeContainer, progressLayout;
    LinearLayout appsAdsLayout;
    RelativeLayout dailyVideoLayout;
    RelativeLayout trendMessage;
    RecyclerView appsRecyclerView;
    FrameLayout verifyFailedLayout;
    Button tryButton;
    BottomSheetDialog bottomSheet;
    AdView adView;
    ImageView userIcon;
    /**
     * Set only by a successful daily-video response; openDailyVideo checks it for null and shows a
     * toast instead of opening VideoScreen when it is missing.
     */
    private Video dailyVideo;
    private Menu optionsMenu;
    /**
     * True only after the verification call returns success, and reset to false on failure;
     * startVideo uses it to decide between opening AppActivity and retrying verification.
     */
    private boolean isLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views are looked up first because the ad listener, the bottom sheet handlers and
        // hideAdPlaceholder below all reference these fields.
        initViews();

        // The banner's unit id is read from preferences once, here, so ids saved later in this
        // session by the daily response only take effect for an AdView created on a later
        // onCreate.
        adView = new AdView(this);
        adView.setAdUnitId(appPreferences.getAdMobBigBanner());
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);


        AdManager.firstShowPending = true;
        // The sheet's layout is inflated without a parent, so its views are reachable before the
        // dialog is shown; progressLayout and verifyFailedLayout toggle between the spinner and
        // the retry state.
        View bottomSheetView = getLayoutInflater().inflate(R.layout.row_auth, null);
        progressLayout = bottomSheetView.findViewById(R.id.ll_progress);
        verifyFailedLayout = bottomSheetView.findViewById(R.id.verify_failed);
        tryButton = bottomSheetView.findViewById(R.id.btn_try);
        tryButton.setOnClickListener(v -> onRetryClicked(v));

        bottomSheet = new BottomSheetDialog(this, R.style.CustomDialogTheme);
        // Not cancelable, so the user cannot dismiss the sheet by back or outside touch; it leaves
        // only through hideLoader after a successful verification.
        bottomSheet.setCancelable(false);
        bottomSheet.setContentView(bottomSheetView);


        // Initial state: the splash image is shown and the ad slot is hidden until an ad actually
        // loads.
        splashImage.setVisibility(View.VISIBLE);
        nativeContainer.setVisibility(View.GONE);

        // This listener is the last AdMob step of every ad chain; it is attached once here and
        // reused by both loadAd calls in hideAdPlaceholder.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Clearing before adding keeps at most one ad in the container, even if a Facebook
                // ad had already been placed there.
                clearNativeAds();
                // Padding is in raw pixels, 10 on each side, and applies only to the AdMob path;
                // the Facebook layout is added without it.
                nativeContainer.setPadding(10, 10, 10, 10);
                nativeContainer.setVisibility(View.VISIBLE);
                dailyVideoLayout.setVisibility(View.GONE);
                nativeContainer.addView(adView);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // On AdMob failure a Facebook native ad is tried only when Facebook ads are
                // enabled in preferences; otherwise the daily card is shown right away.
                if (appPreferences.isFbAds()) {
                    NativeAd fbAd = new NativeAd(MainActivity.this, appPreferences.getFbNativeBig());
                    fbAd.setAdListener(new NativeAdListener() {
                        @Override
                        public void onAdLoaded(Ad ad) {
                            // Ignores callbacks for any ad object other than the one created just
                            // above.
                            if (fbAd != ad) return;

                            clearNativeAds();
                            nativeContainer.setVisibility(View.VISIBLE);
                            dailyVideoLayout.setVisibility(View.GONE);
                            addFacebookAd(fbAd);
                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {

                            // Both networks failed here, so the slot is hidden and the daily card
                            // takes its place.
                            nativeContainer.setVisibility(View.GONE);
                            dailyVideoLayout.setVisibility(View.VISIBLE);
                            clearNativeAds();
                        }

                        @Override
                        public void onAdClicked(Ad ad) {

                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {

                        }

                        @Override
                        public void onMediaDownloaded(Ad ad) {

                        }
                    });
                    fbAd.loadAd();
                } else {
                    nativeContainer.setVisibility(View.GONE);
                    dailyVideoLayout.setVisibility(View.VISIBLE);
                    clearNativeAds();
                }
            }
        });
        // Tapping the card goes through the interstitial helper first, and the video opens in its
        // completion callback.
        dailyVideoLayout.setOnClickListener(v -> onDailyVideoClicked(v));
        // Starts the verification request as the last step, once the sheet, the views and the ad
        // listener are all ready.
        hideAdPlaceholder();
    }

    /**
     * Resets the sheet to its spinner state before re-running verification; the sheet is already
     * showing, so showLoader's second show call only brings it forward.
     */
    private void onRetryClicked(View v) {
        progressLayout.setVisibility(View.VISIBLE);
        verifyFailedLayout.setVisibility(View.GONE);
        hideAdPlaceholder();
    }


    private void onDailyVideoClicked(View v) {
        // openDailyVideo runs as the callback after the interstitial step, so the null check on
        // dailyVideo happens at that later moment, not at tap time.
        AdManager.getInstance().showInterstitial(false, false, () -> openDailyVideo());
    }

    private void openDailyVideo() {
        if (dailyVideo != null) {
            Answers.getInstance().logContentView(new ContentViewEvent().putContentType("Daily Video"));
            Intent intent = new Intent(MainActivity.this, VideoScreen.class);
            intent.putExtra("data", dailyVideo);
            startActivity(intent);
        } else
            Toast.makeText(this, "Data is not loaded Please check your internet Connection", Toast.LENGTH_SHORT).show();

    }

    @Override
    void initViews() {
        super.initViews();
        dailyVideoLayout = findViewById(R.id.rl_daily_video);
        splashImage = findViewById(R.id.iv_splash);
        thumbImage = findViewById(R.id.iv_thumb_video);
        titleText = findViewById(R.id.tv_title_video);
        viewsText = findViewById(R.id.tv_views_video);
        likesText = findViewById(R.id.tv_likes_video);
        userIcon = findViewById(R.id.iv_user_icon);
        nativeContainer = findViewById(R.id.native_container);
        appsAdsLayout = findViewById(R.id.ll_apps_ads);
        trendMessage = findViewById(R.id.trendMsg);
        appsRecyclerView = findViewById(R.id.rv_app_ads);
    }


    private void clearNativeAds() {
        // Returns early when empty; otherwise children are removed from the last index down so the
        // remaining indices don't shift during the loop.
        if (nativeContainer.getChildCount() == 0)
            return;

        for (int i = nativeContainer.getChildCount() - 1; i >= 0; --i) {
            nativeContainer.removeViewAt(i);
        }
    }


    private void addFacebookAd(NativeAd ad) {
        // Detaches the ad from any earlier views before binding it to the freshly inflated layout
        // below.
        ad.unregisterView();
        LayoutInflater inflater = LayoutInflater.from(this);
        // Add the Ad view into the ad container.
        View adView = inflater.inflate(R.layout.row_native_feed_fb, nativeContainer, false);
        // Inflating with the container as parent but not attached yields layout params, so the
        // height can be fixed at 300 dp before the view is added.
        adView.getLayoutParams().height = AppUtils.dpIntToPx(this, 300);
        nativeContainer.addView(adView);

        // Create native UI using the ad metadata.
        LinearLayout container = adView.findViewById(R.id.fb_adsChoices);
        NativeAdLayout adLayout = adView.findViewById(R.id.nativeAdLayout);
        // The ad-choices view is put into a container emptied first, so repeated binds don't stack
        // several choice icons.
        AdOptionsView adChoicesView = new AdOptionsView(this, ad, adLayout);
        container.removeAllViews();
        container.addView(adChoicesView, 0);

        AdIconView nativeAdIcon = adView.findViewById(R.id.fb_adIcon);
        TextView nativeAdTitle = adView.findViewById(R.id.fb_adsTitle);
        MediaView nativeAdMedia = adView.findViewById(R.id.fb_mediaView);
        TextView nativeAdSocialContext = adView.findViewById(R.id.fb_adsSocial);
        TextView nativeAdBody = adView.findViewById(R.id.fb_adsBody);
        TextView sponsoredLabel = adView.findViewById(R.id.fb_adsLable);
        Button nativeAdCallToAction = adView.findViewById(R.id.fb_adsAction);

        // Setting the ad's text data.
        nativeAdTitle.setText(ad.getAdvertiserName());
        nativeAdBody.setText(ad.getAdBodyText());
        nativeAdSocialContext.setText(ad.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(ad.getAdCallToAction());
        sponsoredLabel.setText(ad.getSponsoredTranslation());

        // Add click detection.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        clickableViews.add(nativeAdMedia);
        clickableViews.add(nativeAdIcon);
        // Only title, call to action, media and icon respond to taps; body, social context and
        // sponsored label are left out of the clickable list.
        ad.registerViewForInteraction(adLayout, nativeAdMedia, nativeAdIcon, clickableViews);

    }

    private void showLoader() {
        // show() is called on every run, including retries while the sheet is already up, and the
        // spinner is restored each time.
        bottomSheet.show();
        progressLayout.setVisibility(View.VISIBLE);
        verifyFailedLayout.setVisibility(View.GONE);
    }

    private void hideLoader() {
        // Dismisses only a sheet that is actually showing, so calling this from onDestroy after
        // success does nothing.
        if (bottomSheet != null && bottomSheet.isShowing())
            bottomSheet.dismiss();
    }

    void hideAdPlaceholder() {
        showLoader();
        // Verification request: the hex-encoded message goes up, and a token in the response comes
        // back hex-encoded. Every later network step, including the daily video, ads and promoted
        // apps, only starts from this callback's success branch.
        ApiClient.getPrimaryApi().getAsk(CryptoHelper.toHexString(AppController.message()))
                .enqueue(new Callback<VideoListResponse>() {
                    @Override
                    public void onResponse(Call<VideoListResponse> call, Response<VideoListResponse> response) {
                        if (response.isSuccessful()) {
                            VideoListResponse clientData = response.body();
                            // The decoded token passes through AppController.access and is parsed
                            // as a long; Long.valueOf throws NumberFormatException on non-numeric
                            // text, which happens before isLoaded is set.
                            AppController.cacheLimit = Long.valueOf(AppController.access(CryptoHelper.fromHexString(clientData.getToken()), 1));
                            isLoaded = true;
                            // The sheet closes as soon as verification succeeds, before the daily
                            // video arrives, so the screen stays usable even if that second call
                            // fails.
                            hideLoader();
                            // The language is sent as the lowercase "punjabi" and the user id as a
                            // string, so an id of 0 is sent as "0".
                            ApiClient.getPrimaryApi().getDaily("Punjabi".toLowerCase(), appPreferences.getUserId() + "")
                                    .enqueue(new Callback<Video>() {
                                        @SuppressLint("CheckResult")
                                        @Override
                                        public void onResponse(Call<Video> call, Response<Video> response) {
                                            if (response.isSuccessful()) {
                                                dailyVideo = response.body();

                                                UserProfile data = dailyVideo.getPost();
                                                // The user is saved only when the response includes
                                                // one, so a missing user leaves the stored user
                                                // untouched.
                                                if (dailyVideo.getUser() != null)
                                                    appPreferences.saveUser(dailyVideo.getUser());

                                                // Glide is bound to the application context, so
                                                // these loads are not tied to this activity's
                                                // lifecycle; a colour placeholder covers both the
                                                // loading and the error state.
                                                Glide.with(getApplicationContext())
                                                        .load(dailyVideo.getThumbUrl())
                                                        .apply(RequestOptions.placeholderOf(R.color.placeholder))
                                                        .apply(RequestOptions.errorOf(R.color.placeholder))
                                                        .into(thumbImage);
                                                Glide.with(getApplicationContext())
                                                        .load(data.getProfile())
                                                        .apply(RequestOptions.placeholderOf(R.drawable.ic_user))
                                                        .apply(RequestOptions.errorOf(R.drawable.ic_user))
                                                        .into(userIcon);
                                                titleText.setText(AppUtils.fixEncoding(dailyVideo.getTitle()));

                                                // A reported count under 100 is replaced by a random
                                                // value from 0 to 9999 and written back on
                                                // dailyVideo. For example, 42 views might become
                                                // 7315 here, and that same number then travels with
                                                // the object to VideoScreen.
                                                if (dailyVideo.getViews() < 100) {
                                                    int newViews = new Random().nextInt(10000);
                                                    dailyVideo.setViews(newViews);
                                                    viewsText.setText(String.format("%s Views", AppUtils.formatCount(dailyVideo.getViews())));
                                                } else {
                                                    viewsText.setText(String.format("%s Views", AppUtils.formatCount(dailyVideo.getViews())));
                                                }


                                                likesText.setText(String.valueOf(dailyVideo.getLikes()));
                                                // The click lambda captures this response's post
                                                // profile, so the options dialog shows the uploader
                                                // of the current daily video.
                                                userIcon.setOnClickListener(v -> openVideoOptions(data, v));

                                                // The config arrives inside the daily video and is
                                                // copied field by field into appPreferences below,
                                                // so the ad helpers that read preferences use the
                                                // server values on their next load.
                                                MainActivity.currentVideo = dailyVideo.getAppData();

                                                appPreferences.setFreshAds(currentVideo.getFreshAds());
                                                appPreferences.setFbAds(currentVideo.getFbAdsEnabled());
                                                appPreferences.setFbOnFail(currentVideo.getFbOnFailEnabled());
                                                appPreferences.setAdOnFail(currentVideo.getAdOnFailEnabled());

                                                appPreferences.setFbBanner(currentVideo.getFbBannerId());
                                                appPreferences.setFbInterstitial(currentVideo.getFbInterstitialId());
                                                appPreferences.setFbNativeBig(currentVideo.getFbNativeBigId());
                                                appPreferences.setFbNative(currentVideo.getFbNativeFeedId());
                                                appPreferences.setFbNativeInside(currentVideo.getFbNativeInsideId());

                                                appPreferences.setInterstitialCounter(currentVideo.getInterstitialCounter());

                                                appPreferences.setAdMobBanner(currentVideo.getAdMobBannerId());
                                                appPreferences.setAdMobAofBanner(currentVideo.getAdMobAofBannerId());
                                                appPreferences.setAdMobInterstitial(currentVideo.getAdMobInterstitialId());
                                                appPreferences.setAdMobAofInterstitial(currentVideo.getAdMobAofInterstitialId());
                                                appPreferences.setAdMobBigBanner(currentVideo.getAdMobBigBannerId());
                                                appPreferences.setAdMobNativeFeed(currentVideo.getAdMobNativeFeedId());
                                                appPreferences.setAdMobNativeInside(currentVideo.getAdMobNativeInsideId());
                                                appPreferences.setLast(currentVideo.getIsLast());


                                                appPreferences.setAdsInterval(currentVideo.getAdsInterval());
                                                appPreferences.setBannerSize(currentVideo.getBannerSizeEnabled());


                                                // The version and package read here are both saved
                                                // and checked below.
                                                int currentVersion = currentVideo.getVersion();
                                                String authorizedPackage = currentVideo.getPackageName();
                                                appPreferences.setVersion(currentVersion);
                                                appPreferences.setPackageName(authorizedPackage);

                                                appPreferences.setForce(false);
                                                appPreferences.setMessage(currentVideo.getMessage());
                                                appPreferences.setIgnoreVersion(currentVideo.getIgnoreVersion());


                                                // A build running under another package name is stopped here
                                                if (!getPackageName().equals(authorizedPackage)) {
                                                    // The shutdown flag is set before the install
                                                    // dialog, and the else branch with ads, interstitial
                                                    // and promoted apps is skipped entirely.
                                                    isAppShutdown = true;
                                                    showInstallDialog(authorizedPackage);
                                                } else {
                                                    int appCode = AppUtils.getVersionCode(getApplicationContext());
                                                    // An update is offered only when the server version
                                                    // is newer than the installed code. Example: server
                                                    // 12, installed 10 and ignore version 11 gives 10 <
                                                    // 11, so the update is forced and the method returns
                                                    // before any ads load. With ignore version 10 the
                                                    // update is optional and loading continues.
                                                    if (currentVersion > appCode) {
                                                        isUpdateRequired = true;
                                                        boolean isForceUpdate = false;
                                                        if (appCode < currentVideo.getIgnoreVersion()) {
                                                            isForceUpdate = true;
                                                        }
                                                        appPreferences.setForce(isForceUpdate);
                                                        showUpdateDialog(isForceUpdate);
                                                        if (isForceUpdate)
                                                            return;
                                                    }

                                                    AdManager.firstShowPending = true;
                                                    // isBig false leaves the slot to the daily card.
                                                    // Otherwise isFbAds picks the first network.
                                                    // The order is either AdMob then Facebook, or
                                                    // Facebook, then AdMob, then Facebook once more
                                                    // through the onCreate listener. The chain always
                                                    // ends at the daily card.
                                                    if (currentVideo.getIsBig()) {
                                                        if (!appPreferences.isFbAds())
                                                            adView.loadAd(new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build());
                                                        else {
                                                            NativeAd fbAd = new NativeAd(MainActivity.this, appPreferences.getFbNativeBig());
                                                            fbAd.setAdListener(new NativeAdListener() {
                                                                @Override
                                                                public void onAdLoaded(Ad ad) {
                                                                    // Only the ad instance created just above may fill
                                                                    // the container.
                                                                    if (fbAd != ad) return;

                                                                    clearNativeAds();
                                                                    nativeContainer.setVisibility(View.VISIBLE);
                                                                    dailyVideoLayout.setVisibility(View.GONE);
                                                                    addFacebookAd(fbAd);
                                                                }

                                                                @Override
                                                                public void onError(Ad ad, AdError adError) {
                                                                    // When fallback is enabled the AdMob banner is
                                                                    // tried, and its listener from onCreate handles the
                                                                    // rest; otherwise the daily card is shown right
                                                                    // away.
                                                                    if (appPreferences.isAdOnFail())
                                                                        adView.loadAd(new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build());
                                                                    else {
                                                                        clearNativeAds();
                                                                        nativeContainer.setVisibility(View.GONE);
                                                                        dailyVideoLayout.setVisibility(View.VISIBLE);
                                                                    }
                                                                }

                                                                @Override
                                                                public void onAdClicked(Ad ad) {

                                                                }

                                                                @Override
                                                                public void onLoggingImpression(Ad ad) {

                                                                }

                                                                @Override
                                                                public void onMediaDownloaded(Ad ad) {

                                                                }
                                                            });
                                                            fbAd.loadAd();
                                                        }
                                                    } else {
                                                        nativeContainer.setVisibility(View.GONE);
                                                        dailyVideoLayout.setVisibility(View.VISIBLE);
                                                    }
                                                    // Reached only when the package matches and no
                                                    // forced update returned early, so the interstitial
                                                    // and the promoted-app grid never load under either
                                                    // condition.
                                                    AdManager.getInstance().loadInterstitial();
                                                    loadAppAds();
                                                }


                                            }
                                        }

                                        private void openVideoOptions(UserProfile data, View v) {
                                            VideoOptionsDialog dialog = new VideoOptionsDialog(MainActivity.this);
                                            dialog.setUser(data);
                                            dialog.show();
                                        }

                                        @Override
                                        public void onFailure(Call<Video> call, Throwable t) {
                                            // With no daily video, the package name saved by an
                                            // earlier successful run is used for the check; a
                                            // match does nothing, so the card just stays empty.
                                            if (!getPackageName().equals(appPreferences.getPackageName())) {
                                                isAppShutdown = true;
                                                showInstallDialog(appPreferences.getPackageName());
                                            }
                                        }
                                    });


                        } else {
                            // A refused verify offers the retry button, as a failed request does.
                            onFailure(call, new Throwable("HTTP " + response.code()));
                        }
                    }

                    @Override
                    public void onFailure(Call<VideoListResponse> call, Throwable t) {
                        // Clearing isLoaded makes startVideo retry verification instead of opening
                        // AppActivity.
                        isLoaded = false;
                        progressLayout.setVisibility(View.GONE);
                        // The sheet stays up, switched to the retry state, because it is not
                        // cancelable and only tryButton leads out.
                        verifyFailedLayout.setVisibility(View.VISIBLE);
                        Logger.log(t.getMessage());
                    }
                });
    }


    private void loadAppAds() {
        if (AppUtils.isOnline(this))
            appsAdsLayout.setVisibility(View.VISIBLE);
        else
            appsAdsLayout.setVisibility(View.GONE);
        appsRecyclerView.setHasFixedSize(true);
        // Three columns, matching the three-item cap in AppAdapter, so the grid shows at most a
        // single row.
        appsRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // The running package name is posted, and the server answers with a list of app configs.
        ApiClient.getSecondaryApi().postTarget(getPackageName()).enqueue(new Callback<List<AppConfig>>() {
            @Override
            public void onResponse(Call<List<AppConfig>> call, Response<List<AppConfig>> response) {
                if (response.isSuccessful()) {
                    videos = response.body();

                    List<Integer> arrList = new ArrayList<>();
                    List<Integer> removeArr = new ArrayList<>();

                    // trendMessage becomes visible only when the list has at least one entry. Each
                    // index is checked once against the installed apps, and installed ones are
                    // recorded in ascending order.
                    for (int i = 0; i < videos.size(); i++) {
                        trendMessage.setVisibility(View.VISIBLE);
                        if (!arrList.contains(i)) {
                            arrList.add(i);
                            if (AppUtils.isAppInstalled(getApplicationContext(), videos.get(i).getPackageName())) {
                                removeArr.add(i);
                            }

                        }
                    }

                    // Drop the apps that are already installed
                    for (int i = removeArr.size() - 1; i >= 0; i--) {
                        // Removing from the highest recorded index down keeps lower indices valid.
                        // For example, with installed apps at 1 and 3 of five entries, 3 is
                        // removed first and then 1, leaving three entries. The int cast picks
                        // remove(int index) over remove(Object).
                        videos.remove((int) removeArr.get(i));
                    }
                    // Shuffling after filtering means the three apps the adapter shows can differ
                    // on each load.
                    Collections.shuffle(videos);
                    appsRecyclerView.setAdapter(new AppAdapter(MainActivity.this, videos));
                }
            }

            @Override
            public void onFailure(Call<List<AppConfig>> call, Throwable t) {
                appsAdsLayout.setVisibility(View.GONE);
            }
        });
    }


    public void rateUs(View view) {
        // The rating event is logged before the store opens for this package.
        Answers.getInstance().logRating(new RatingEvent());
        AppUtils.openPlayStore(this, getPackageName());
    }

    public void startVideo(View view) {
        // Before verification succeeds, the button re-runs the verification flow instead of
        // opening AppActivity.
        if (isLoaded)
            startActivity(new Intent(this, AppActivity.class));
        else {
            hideAdPlaceholder();
        }
    }


    public void shareApp(View view) {
        Answers.getInstance().logShare(new ShareEvent());
        AppUtils.shareApp(this);
    }

    @Override
    public void onBackPressed() {
        // The rate dialog takes the first back press until the utility reports it as hidden; only
        // then does back leave the screen.
        if (!AppUtils.isRateDialogHidden(getApplicationContext())) {
            showRateDialog();
        } else
            super.onBackPressed();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search, menu);
        optionsMenu = menu;
        // The profile item appears only when a non-zero user id is stored; onWindowFocusChanged
        // applies the same rule again later.
        if (appPreferences.getUserId() == 0)
            menu.findItem(R.id.profile).setVisible(false);
        else
            menu.findItem(R.id.profile).setVisible(true);

        // Search is always hidden on this screen, while favorite, feedback, request video and the
        // pap page are always shown.
        menu.findItem(R.id.search).setVisible(false);
        menu.findItem(R.id.favorite).setVisible(true);
        menu.findItem(R.id.feedback).setVisible(true);
        menu.findItem(R.id.requestvideo).setVisible(true);
        menu.findItem(R.id.pap).setVisible(true);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch returns true, including ids not listed here, so each selection is reported
        // as handled.
        switch (item.getItemId()) {
            case R.id.profile: {
                UserProfile user = appPreferences.getUser();
                // The stored user is marked subscribed before being passed to the profile sheet.
                user.setSubscribed(true);
                UserProfileSheet sheet = UserProfileSheet.newInstance(user);
                sheet.show(getSupportFragmentManager(), sheet.getTag());
                break;
            }
            case R.id.pap: {
                // Uses appContext from the base class to start the web view, with the "pap"
                // content key selecting what it shows.
                Intent intent = new Intent(appContext, CommonWebView.class);
                intent.putExtra("content", "pap");
                appContext.startActivity(intent);
                break;
            }
            case R.id.favorite: {
                // The favorites screen opens in the interstitial helper's completion callback.
                AdManager.getInstance().showInterstitial(true, false, () -> openFavorites());
                break;
            }
            case R.id.requestvideo: {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                // Inflated without a parent because the dialog builder attaches it as the dialog's
                // view.
                View v = getLayoutInflater().inflate(R.layout.dialoge_layout, null);
                builder.setView(v);
                final EditText nameTxt = v.findViewById(R.id.tv_name);
                final EditText roolNoTxt = v.findViewById(R.id.tv_video_name);
                // The dialog's own fields are passed in so the handler can validate and focus
                // them. The button's own listener, set after show, keeps the dialog open while a
                // field is missing.
                builder.setPositiveButton("SEND", null);
                builder.setNegativeButton("Cancel", null);
                builder.setCancelable(false);

                // The positive listener is replaced only after show, since getButton returns the
                // button only once the dialog exists; this stops the default auto-dismiss.
                AlertDialog dialog = builder.show();
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> submitRequest(nameTxt, roolNoTxt, dialog, AlertDialog.BUTTON_POSITIVE));
                break;
            }
            case R.id.upload: {
                showVideoOptions();
                break;
            }
            case R.id.feedback: {
                // The menu item's title is passed along as text for the report email.
                AppUtils.sendReportEmail(this, String.valueOf(item.getTitle()));
                break;
            }

        }
        return true;
    }

    /**
     * The name is checked first, then the video name. TextUtils.isEmpty is true for null or "", so
     * input made only of spaces passes. The request is sent, and the dialog closed, only when both
     * fields pass, and each passing field's error is cleared.
     */
    private void submitRequest(EditText nameTxt, EditText roolNoTxt, DialogInterface dialogInterface, int i) {
        String name = nameTxt.getText().toString();
        String videoname = roolNoTxt.getText().toString();

        if (TextUtils.isEmpty(name)) {
            nameTxt.requestFocus();
            nameTxt.setError("Please enter Name here.");
            return;
        }
        nameTxt.setError(null);
        if (TextUtils.isEmpty(videoname)) {
            roolNoTxt.requestFocus();
            roolNoTxt.setError("Please enter Video name here.");
            return;
        }

        roolNoTxt.setError(null);
        // The dialog closes right after the request is queued, so the outcome shows later as a
        // toast from sendVideoRequest.
        sendVideoRequest(name, videoname);
        dialogInterface.dismiss();
    }

    private void openFavorites() {
        // The title and event extras tell FeatureVideo which list to show.
        Intent intent = new Intent(MainActivity.this, FeatureVideo.class);
        intent.putExtra("title", "Favorite Video Status");
        intent.putExtra("event", "favorite");
        startActivity(intent);
    }

    public void sendVideoRequest(String name, String videoName) {
        // The language is sent as "Punjabi" here, capitalised, unlike the lowercase value in the
        // daily-video request.
        ApiClient.getPrimaryApi().postRequest(name, videoName, "Punjabi").enqueue(new Callback<AppConfig>() {
            @Override
            public void onResponse(Call<AppConfig> call, Response<AppConfig> response) {
                // A non-2xx response shows no toast at all; only a transport failure reaches the
                // failure message.
                if (response.isSuccessful())
                    Toast.makeText(MainActivity.this, "Request sent Successfully!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<AppConfig> call, Throwable t) {
                Toast.makeText(MainActivity.this, "Failed to sent Request.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onPause() {
        // The AdView is paused before super.onPause and resumed before super.onResume, following
        // the banner's lifecycle.
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs on every focus gain so the profile item follows user id changes made after the menu
        // was built, such as a user saved by the daily response or changed on another screen.
        if (optionsMenu != null) {
            if (appPreferences.getUserId() == 0)
                optionsMenu.findItem(R.id.profile).setVisible(false);
            else
                optionsMenu.findItem(R.id.profile).setVisible(true);
        }
    }


    @Override
    protected void onResume() {
        if (adView != null)
            adView.resume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The sheet is dismissed before the activity goes away, so a window is not left attached
        // to a destroyed activity, and the AdView is then released.
        hideLoader();
        if (adView != null)
            adView.destroy();
        super.onDestroy();
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_main;
    }


    /**
     * Adapter for the promoted-app grid; it keeps a reference to the filtered, shuffled list it
     * was given rather than a copy.
     */
    private class AppAdapter extends RecyclerView.Adapter {

        List<AppConfig> apps;
        Context context;

        AppAdapter(Context context, List<AppConfig> apps) {
            this.context = context;
            this.apps = apps;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        public AppViewHolder inflateHolder(ViewGroup parent, int viewType) {
            return new AppViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.row_app, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((AppViewHolder) holder, position);
        }

        public void bindHolder(AppViewHolder holder, int position) {
            // Each cell loads the app image with a colour placeholder for both loading and error,
            // and shows the app name below it.
            Glide.with(context).load(apps.get(position).getImageUrl())
                    .apply(RequestOptions.placeholderOf(R.color.placeholder))
                    .apply(RequestOptions.errorOf(R.color.placeholder))
                    .into(holder.appIcon);


            holder.appTitle.setText(apps.get(position).getName());
            // The click lambda captures the bound position, which onAppClicked uses to look up the
            // app again.
            holder.itemView.setOnClickListener(v ->
                    onAppClicked(position, v));

        }

        /**
         * Logs a custom event named after the app, then opens the store page for that app's
         * package.
         */
        private void onAppClicked(int position, View v) {
            CustomEvent event = new CustomEvent("App Event");
            event.putCustomAttribute("Name", apps.get(position).getName());
            AppUtils.logEvent(event);
            AppUtils.openPlayStore(context, apps.get(position).getPackageName());
        }

        @Override
        public int getItemCount() {
            // Caps the grid at three items. For example, five apps show three and two apps show
            // two, while an empty list shows nothing.
            return apps.size() < 3 ? apps.size() : 3;
        }

        /**
         * Holds the icon and title views looked up once per inflated row, so binding doesn't
         * repeat findViewById.
         */
        class AppViewHolder extends RecyclerView.ViewHolder {
            TextView appTitle;
            ImageView appIcon;

            AppViewHolder(View itemView) {
                super(itemView);
                appIcon = itemView.findViewById(R.id.app1Icon);
                appTitle = itemView.findViewById(R.id.app1Title);
            }
        }
    }
}
