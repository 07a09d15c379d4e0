/*
 * Base activity that inflates a subclass layout, finds shared loader, error and banner views, and
 * serves banner ads through a waterfall of an AdMob banner, a Facebook banner and a second AdMob
 * banner. Each loaded banner first clears the banner container, so only the newest banner stays
 * shown. On every resume it pauses or resumes the AdMob banners and may show a blocking update or
 * install dialog from stored preferences. It also starts the login or upload dialog and routes
 * activity results from Facebook and Google sign-in and from image and video pickers back to those
 * dialogs.
 */
package com.teltelin.lyricalsadvideostatus.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.RatingEvent;
import com.facebook.CallbackManager;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.teltelin.lyricalsadvideostatus.R;
import com.teltelin.lyricalsadvideostatus.api.ActionListener;
import com.teltelin.lyricalsadvideostatus.model2.UserProfile;
import com.teltelin.lyricalsadvideostatus.utility.ApiClient;
import com.teltelin.lyricalsadvideostatus.utility.AppPreferences;
import com.teltelin.lyricalsadvideostatus.utility.AppUtils;
import com.teltelin.lyricalsadvideostatus.utility.Logger;
import com.teltelin.lyricalsadvideostatus.videolist.FavoriteStore;
import com.teltelin.lyricalsadvideostatus.video.LoginDialog;
import com.teltelin.lyricalsadvideostatus.video.ProfileEditDialog;
import com.teltelin.lyricalsadvideostatus.video.UploadVideoDialog;
import com.wang.avi.AVLoadingIndicatorView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.security.MessageDigest;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class AdBaseActivity extends AppCompatActivity {
    AppPreferences appPreferences;
    FavoriteStore localDataStore;
    /**
     * Static and recreated in every onCreate, so it holds the manager of the most recently created
     * activity; onActivityResult forwards results to it.
     */
    public static CallbackManager callbackManager;
    private AdView aofBannerAdView;
    private com.facebook.ads.AdView fbBannerAd;
    private LoginDialog videoDialog;
    private AdView bannerAdView;
    /**
     * Static, so it points at the last created activity until another one replaces it.
     */
    public static Context appContext;
    SwipeRefreshLayout swipeRefreshLayout;
    RelativeLayout loaderContainer;
    AVLoadingIndicatorView loader;
    LinearLayout errorContainer;
    LinearLayout noFoundContainer;
    TextView noFoundText;
    FrameLayout bannerContainer;
    TextView placeholderText;

    /**
     * Both flags are checked on every resume, so once true the matching dialog comes back each
     * time the activity returns to the front.
     */
    public boolean isUpdateRequired = false;
    public boolean isAppShutdown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initViews runs, because findViewById returns null for
        // views that are not yet in the hierarchy.
        appContext = this;
        setContentView(getLayoutId());

        appPreferences = AppPreferences.getInstance();
        localDataStore = FavoriteStore.getInstance();
        callbackManager = CallbackManager.Factory.create();
        printHashKey();
        initViews();
        // Layouts without a placeholder are allowed here, but loadAds needs one and does no null
        // check.
        if (placeholderText != null) {
            placeholderText.getLayoutParams().height = AppUtils.getBannerHeightPx(this);
        }
    }

    /**
     * Supplies the layout resource for setContentView; each subclass's layout decides which of the
     * shared views exist.
     */
    abstract int getLayoutId();

    /**
     * Any id missing from the subclass layout leaves its field null; callers must check before
     * using it.
     */
    void initViews() {
        swipeRefreshLayout = findViewById(R.id.swipe2refresh);
        loaderContainer = findViewById(R.id.rl_loader_container);
        loader = findViewById(R.id.loader);
        errorContainer = findViewById(R.id.ll_error_container);
        noFoundContainer = findViewById(R.id.ll_noFound);
        noFoundText = findViewById(R.id.tv_noFound);
        bannerContainer = findViewById(R.id.banner_container);
        placeholderText = findViewById(R.id.tv_placeholder);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context lets Calligraphy apply its custom fonts to every view this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(base));
    }

    /**
     * Must be called after onCreate, and the layout needs both the placeholder and the banner
     * container. The first network is chosen by isFbAds: Facebook first when true, otherwise the
     * main AdMob banner. The placeholder keeps banner height reserved until a banner loads or the
     * chain gives up.
     */
    public void loadAds() {
        placeholderText.getLayoutParams().height = AppUtils.getBannerHeightPx(this);

        bannerAdView = new AdView(this);
        aofBannerAdView = new AdView(this);
        // The Facebook banner is built up front so the AdMob failure handler can load it later
        // without creating it again.
        fbBannerAd = new com.facebook.ads.AdView(this, appPreferences.getFbBanner(), AppUtils.getAdSize(this));
        fbBannerAd.setAdListener(new com.facebook.ads.AdListener() {
            // Facebook banner failed: fall back to the AOF AdMob banner when enabled
            @Override
            public void onError(Ad ad, AdError adError) {
                // When Facebook was the fallback after an AdMob failure, isFbAds is false here and
                // the chain stops by hiding the placeholder.
                if (appPreferences.isFbAds() && appPreferences.isAdOnFail()) {
                    aofBannerAdView.loadAd(new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build());
                } else {
                    hideAdPlaceholder();
                }
            }

            // Facebook banner loaded: show it in the banner container
            @Override
            public void onAdLoaded(Ad ad) {
                // Clearing the container before adding keeps a single banner in it even if more
                // than one network reports a load.
                hideAdPlaceholder();
                bannerContainer.addView(fbBannerAd);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        bannerAdView.setAdUnitId(appPreferences.getAdMobBanner());
        // Both AdMob banners take SMART_BANNER or the fixed BANNER size from the same preference,
        // so whichever one shows matches the reserved height setting.
        bannerAdView.setAdSize(appPreferences.isBannerSize() ? AdSize.SMART_BANNER : AdSize.BANNER);
        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Logger.log("Banner Ad Loaded");
                hideAdPlaceholder();
                bannerContainer.addView(bannerAdView);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Logger.log("Banner Ad Failed - " + i);
                // Example: with isFbAds false and isFbOnFail true, an AdMob failure loads
                // Facebook; if Facebook then fails, its handler hides the placeholder.
                if (appPreferences.isFbOnFail()) {
                    fbBannerAd.loadAd();
                } else {
                    hideAdPlaceholder();
                }
            }
        });
        aofBannerAdView.setAdUnitId(appPreferences.getAdMobAofBanner());
        aofBannerAdView.setAdSize(appPreferences.isBannerSize() ? AdSize.SMART_BANNER : AdSize.BANNER);
        aofBannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Logger.log("Banner AOF Ad Loaded");
                hideAdPlaceholder();
                bannerContainer.addView(aofBannerAdView);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Logger.log("Banner AOF Ad Failed - " + i);
                // This banner is only loaded after the Facebook banner failed with isFbAds set, so
                // Facebook is tried again only when it was not the first network.
                if (appPreferences.isFbOnFail() && !appPreferences.isFbAds()) {
                    fbBannerAd.loadAd();
                } else {
                    hideAdPlaceholder();
                }
            }
        });

        if (appPreferences.isFbAds()) {
            fbBannerAd.loadAd();
        } else {
            bannerAdView.loadAd(new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build());
        }
    }

    /**
     * Removes children from the last index down so each removal leaves the lower indices
     * unchanged.
     */
    private void hideAdPlaceholder() {
        placeholderText.setVisibility(View.GONE);
        if (bannerContainer.getChildCount() != 0) {
            for (int i = bannerContainer.getChildCount() - 1; i >= 0; i--) {
                bannerContainer.removeViewAt(i);
            }
        }
    }

    @Override
    protected void onPause() {
        // The null checks cover activities that never called loadAds. Only the two AdMob views are
        // paused and resumed here.
        if (bannerAdView != null) {
            bannerAdView.pause();
        }
        if (aofBannerAdView != null) {
            aofBannerAdView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (bannerAdView != null) {
            bannerAdView.resume();
        }
        if (aofBannerAdView != null) {
            aofBannerAdView.resume();
        }
        // This branch runs only when isForce is true, so the dialog it shows has no Later button.
        if (isUpdateRequired && appPreferences.isForce()) {
            showUpdateDialog(appPreferences.isForce());
        }
        if (isAppShutdown) {
            // Reads the target package from preferences and passes it as the store link used when
            // the app is not installed.
            showInstallDialog(appPreferences.getPackageName());
        }
        super.onResume();
    }


    /**
     * The dialog cannot be cancelled by back or outside taps, so with force true the only way out
     * is the update button.
     */
    public void showUpdateDialog(boolean force) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.youAreNotUpdatedTitle));
        // The server message from preferences is appended directly after the third string with no
        // separator.
        builder.setMessage(getString(R.string.youAreNotUpdatedMessage) + " " + getString(R.string.app_name) + " " + getString(R.string.youAreNotUpdatedMessage1) + appPreferences.getMessage());
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.update, (dialog, which) -> openPlayStore(dialog, which));
        if (!force) {
            builder.setNegativeButton("Later", (dialog, which) -> dismissDialog(dialog, which));
        }
        builder.show();
    }

    private void openPlayStore(DialogInterface dialog, int which) {
        // Wrapping the market intent in a chooser lets the user pick any app that handles market
        // links.
        startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())), "Choose One"));
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * The button label is decided once when the dialog is built; openOrInstallApp checks again at
     * click time, so the action matches the install state at that moment.
     */
    void showInstallDialog(String packageName) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Install Now!");
        builder.setMessage("We'r shutting down this app. Download our Latest app " + getString(R.string.app_name) + ".");
        builder.setCancelable(false);
        String isInstalled = AppUtils.isPackageInstalled(this, appPreferences.getPackageName()) ? "Open" : "Install now";
        builder.setPositiveButton(isInstalled, (dialog, which) -> openOrInstallApp(packageName, dialog, which));
        builder.show();
    }

    private void openOrInstallApp(String packageName, DialogInterface dialog, int which) {
        // The installed check and the launch use the package name from preferences, while the
        // store link uses the packageName argument; onResume passes the same value for both.
        if (AppUtils.isPackageInstalled(this, appPreferences.getPackageName())) {
            startActivity(getPackageManager().getLaunchIntentForPackage(appPreferences.getPackageName()));
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        }
    }

    /**
     * Both buttons finish the activity, so this dialog also serves as the exit step; there is no
     * option to stay.
     */
    void showRateDialog() {
        new AlertDialog.Builder(this).setTitle("Rate " + getString(R.string.app_name))
                .setMessage("If you enjoy using " + getString(R.string.app_name) + ", please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate Now", (dialog, which) -> rateAndExit(dialog, which))
                .setNeutralButton("Later", (dialog, which) -> exitApp(dialog, which)).create().show();
    }

    private void rateAndExit(DialogInterface dialog, int which) {
        // Logs the rating event, opens the store page for this app and stores a flag that hides
        // the dialog before closing.
        Answers.getInstance().logRating(new RatingEvent().putContentName("Rating Dialog"));
        AppUtils.openPlayStore(this, getPackageName());
        AppUtils.setRateDialogHidden(getApplicationContext(), true);
        dialog.dismiss();
        finish();
    }

    private void exitApp(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button is handled; every item returns true, so no selection goes on to
        // other menu handlers.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    public void showVideoOptions() {
        // A user id of 0 means no user is stored, so the login dialog is shown and kept in a field
        // for onActivityResult to update.
        if (appPreferences.getUserId() == 0) {
            videoDialog = new LoginDialog(this);
            videoDialog.show();
        } else {
            UploadVideoDialog uploadDialog = new UploadVideoDialog(this);
            uploadDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to Facebook first; the request-code checks below do not exclude each other,
        // but each code matches one branch.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        // Google sign-in result
        if (requestCode == 4242) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            // A sign-in left without an answer gives no result, and fails like any other.
            Logger.log(result == null ? "no result" : result.isSuccess() + "   " + result.getStatus());
            if (result != null && result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                // Accounts without a photo get a fixed default image URL so the profile always has
                // a picture link.
                String photoUrl = account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : "https://lh3.googleusercontent.com/-XdUIqdMkCWA/AAAAAAAAAAI/AAAAAAAAAAA/4252rscbv5M/photo.jpg";
                Logger.log(new com.google.gson.GsonBuilder().setPrettyPrinting().create().toJson(account));
                // Only the name, account id, type and photo are filled in; the password and the
                // three link fields are empty strings.
                UserProfile user = new UserProfile(account.getDisplayName(), account.getId(), "", "google", photoUrl, "", "", "");
                // The backend call runs only while the login dialog is open; otherwise a
                // successful sign-in is logged and nothing else happens.
                if (videoDialog != null && videoDialog.isShowing()) {
                    videoDialog.showLoader();
                    loginUser(user, new ActionListener() {
                        @Override
                        public void onStart() {
                            // In loginUser onStart means the account was saved, so the dialog is
                            // cleared and closed.
                            videoDialog.hideLoader();
                            videoDialog.clearFields();
                            Toast.makeText(AdBaseActivity.this, "Login Successfully", Toast.LENGTH_SHORT).show();
                            videoDialog.dismiss();
                        }

                        @Override
                        public void onFinish() {
                            // onFinish means the request failed or the server answered with an
                            // error, so the dialog stays open for another try.
                            videoDialog.hideLoader();
                            Toast.makeText(AdBaseActivity.this, "Authentication Failed!", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } else {
                Toast.makeText(this, "Authentication Failed!", Toast.LENGTH_SHORT).show();
            }
        }

        // Picked profile image
        if ((requestCode == 1001) && (resultCode == RESULT_OK) && (data != null) && (data.getData() != null)) {
            Uri imgUri = data.getData();
            // Both dialogs get the picked image through static setters, since either one may have
            // started the picker.
            ProfileEditDialog.setProfileImage(imgUri);
            LoginDialog.setProfileImage(imgUri);
        }

        // Picked video
        if ((requestCode == 1002) && (resultCode == RESULT_OK) && (data != null) && (data.getData() != null)) {
            UploadVideoDialog.setSelectedVideo(data.getData());
        }
    }

    /**
     * Registers or logs in the profile through the primary API. The listener is called once:
     * onStart after the returned user is saved, or onFinish on network failure or a non-success
     * HTTP code.
     */
    public static void loginUser(UserProfile profile, final ActionListener listener) {
        ApiClient.getPrimaryApi().registerUser(profile.getName(), profile.getUsername(), profile.getPassword(), profile.getType(), profile.getProfile(), profile.getYtLink(), profile.getInstaLink(), profile.getScLink()).enqueue(new Callback<UserProfile>() {
            @Override
            public void onResponse(Call<UserProfile> call, Response<UserProfile> response) {
                if (response.isSuccessful()) {
                    UserProfile userProfile = response.body();
                    AppPreferences.getInstance().saveUser(userProfile);
                    listener.onStart();
                } else {
                    // Routing error responses through onFailure keeps a single failure path for
                    // the listener.
                    onFailure(call, (Throwable) null);
                }
            }

            @Override
            public void onFailure(Call<UserProfile> call, Throwable t) {
                listener.onFinish();
            }
        });
    }

    /**
     * Logs a Base64 SHA digest of each signing certificate, one line per signature; any exception
     * is swallowed, so it never stops onCreate.
     */
    public void printHashKey() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Logger.log("Hash Key - " + new String(Base64.encode(md.digest(), Base64.DEFAULT)));
            }
        } catch (Exception e) {
        }
    }
}
