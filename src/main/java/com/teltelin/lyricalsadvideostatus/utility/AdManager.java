/*
 * Runs the app's full-screen and in-feed ads from two ad networks through one shared instance. For
 * interstitials, initialize builds two AdMob units and one Facebook unit with their listeners, and
 * loadInterstitial requests from the network picked in AppPreferences. Load failures then cascade
 * between the networks through the listeners. showInterstitial shows the first loaded unit,
 * throttled by a shared counter, and gives the caller's close callback to all three listeners.
 * loadNativeAd fills an empty LinearLayout with a placeholder card, loads from the preferred
 * network, may fall back to the other one on failure, and empties the layout when nothing loads.
 */
package com.teltelin.lyricalsadvideostatus.utility;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.teltelin.lyricalsadvideostatus.R;
import com.teltelin.lyricalsadvideostatus.activity.MainActivity;
import com.teltelin.lyricalsadvideostatus.api.OnCloseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton with a private constructor, so initialize must run once before getInstance returns a
 * usable object.
 */
public class AdManager {
    /**
     * Context from the first initialize call, used for the life of the singleton to build every ad
     * unit, inflate the native cards and convert dp sizes.
     */
    private Context context ;
    /**
     * Static and shared by every caller. It stays true until the first interstitial request that
     * finds one of the three units ready. Until then, requests skip the frequency counter.
     */
    public static boolean firstShowPending;
    /**
     * The primary unit is the first request when Facebook is not the preferred network; the
     * secondary unit is loaded only from the Facebook error callback.
     */
    private InterstitialAd primaryInterstitial, secondaryInterstitial ;
    /**
     * Loaded first when isFbAds is set, or as a fallback after an AdMob interstitial failure.
     */
    private com.facebook.ads.InterstitialAd facebookInterstitial;
    /**
     * Each listener is created and attached once in the constructor and then reused;
     * showInterstitial replaces their callback and reload flag on every call.
     */
    private PrimaryAdListener primaryListener ;
    private SecondaryAdListener secondaryListener  ;
    private FbInterstitialListener fbListener ;
    public static boolean adsEnabled;
    /**
     * Network and fallback flags are read from here at each call or callback, while the
     * interstitial unit IDs are read once in the constructor.
     */
    private AppPreferences config ;
    /**
     * Counted requests since the last show that the counter allowed; it goes back to 0 when it
     * equals config.getInterstitialCounter().
     */
    private int showCount ;

    /**
     * Set once by initialize and null until then.
     */
    private static AdManager instance ;

    /**
     * Registers the Facebook test devices, then builds and wires the three interstitial units;
     * nothing is loaded here, so loadInterstitial must run before any show can succeed.
     */
    private AdManager(Context context) {
        com.facebook.ads.AdSettings.addTestDevice("3761945b-ae42-4cb5-bb51-30095d79c56e") ;
        com.facebook.ads.AdSettings.addTestDevice("79f01d3f-97e6-4bc3-93bc-9ecb04105201") ;
        com.facebook.ads.AdSettings.addTestDevice("8e71b7a5-2af3-4957-8c8b-c7af7f72bfe7") ;
        com.facebook.ads.AdSettings.addTestDevice("6a095df9-64cd-4ab3-8a47-32c1434ead2c") ;

        config = AppPreferences.getInstance() ;

        this.context = context ;
        // Set on construction, so a new instance starts without counter throttling.
        firstShowPending = true ;
        
        primaryInterstitial = new InterstitialAd(context) ;
        secondaryInterstitial = new InterstitialAd(context) ;

        primaryInterstitial.setAdUnitId(config.getAdMobInterstitial());
        secondaryInterstitial.setAdUnitId(config.getAdMobAofInterstitial());

        facebookInterstitial = new com.facebook.ads.InterstitialAd(context,
                config.getFbInterstitial());

        primaryListener = new PrimaryAdListener(); 
        secondaryListener = new SecondaryAdListener(); 
        fbListener = new FbInterstitialListener();

        primaryInterstitial.setAdListener(primaryListener);
        secondaryInterstitial.setAdListener(secondaryListener);
        facebookInterstitial.setAdListener(fbListener);
    }

    /**
     * Only the first call creates the instance; later calls are ignored, even with another
     * context.
     */
    public static void initialize(Context context) {
        if (instance == null) {
            instance = new AdManager(context) ;
        }
    }

    /**
     * Returns null if initialize has not run yet.
     */
    public static AdManager getInstance() {
        return instance ;
    }

    /**
     * Requests at most one interstitial: if any unit already holds a loaded ad it does nothing,
     * otherwise it loads only from the preferred network. Other networks are tried from the
     * failure callbacks: a primary failure goes to Facebook, a Facebook failure goes to the
     * secondary AdMob unit, and a secondary failure may go back to Facebook.
     */
    public void loadInterstitial() {
        if (primaryInterstitial.isLoaded()) {
            return;
        }
        if (secondaryInterstitial.isLoaded()) {
            return;
        }
        if (facebookInterstitial.isAdLoaded()) {
            return;
        }

        // With isFbAds the chain starts at Facebook; otherwise it starts at the primary AdMob
        // unit, and the secondary unit is not requested here.
        if (config.isFbAds()) {
            facebookInterstitial.loadAd();
        } else {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .build();
            primaryInterstitial.loadAd(adRequest);
        }
    }

    /**
     * isShow puts the request under the counter, and flag is passed to the listeners as skipReload
     * so that closing the ad starts no new load. onCloseListener runs at once when nothing is
     * shown, otherwise from the close callback of the unit that was displayed.
     */
    public void showInterstitial(boolean isShow, boolean flag, OnCloseListener onCloseListener) {
        // After the first ad was shown, only every n-th request actually shows one
        if (isShow && !firstShowPending) {
            // Example with a counter of 3 once the first show is done: calls one and two raise
            // showCount to 1 and 2 and release the caller at once, and call three reaches 3,
            // resets to 0 and goes on to show.
            showCount++;
            if (showCount != config.getInterstitialCounter()) {
                onCloseListener.onClose();
                return;
            }
            showCount = 0;
        } else if (isShow && (primaryInterstitial.isLoaded() || secondaryInterstitial.isLoaded()
                || facebookInterstitial.isAdLoaded())) {
            // Cleared only when some unit is ready, so a pending request that finds nothing loaded
            // leaves the next request uncounted as well; with isShow false both branches are
            // skipped.
            firstShowPending = false;
        }
        // Order of preference is primary AdMob, then secondary AdMob, then Facebook; with none
        // loaded the caller is released at once through onClose.
        if (primaryInterstitial.isLoaded()) {
            primaryInterstitial.show();
        } else if (!primaryInterstitial.isLoaded()
                && secondaryInterstitial.isLoaded()) {
            secondaryInterstitial.show();
        } else if (facebookInterstitial.isAdLoaded()) {
            facebookInterstitial.show();
        } else {
            onCloseListener.onClose();
        }

        // All three listeners get the same callback and flag because any of them may be the one
        // that closes. They are set after show() and kept until the next call, so any later close
        // also reports to this caller.
        primaryListener.setCallback(flag, onCloseListener);
        secondaryListener.setCallback(flag, onCloseListener);
        fbListener.setCallback(flag, onCloseListener);
    }

    /**
     * Does nothing when the layout already has children, so a filled or loading layout is not
     * requested again; the failure paths empty it through clearLayout, which lets a later call
     * retry. The layout tag must be set: a tag equal to 7 selects the large format with the media
     * view and the feed unit, and any other tag selects the compact format and the inside unit.
     */
    public void loadNativeAd(final LinearLayout layout) {
        Object tag = layout.getTag() ;

        Logger.log("Native tag "+tag);
        final boolean isBigAds = tag.equals(7);
        if (layout.getChildCount() == 0) {
            Logger.log("Native Request");
            CardView googleAds ;
            LayoutInflater inflater = LayoutInflater.from(context) ;
            // Both cards are inflated with attachToRoot false, so they get layout params from the
            // parent but only the card of the network in use is added.
            googleAds = (CardView) inflater.inflate(R.layout.row_native_feed_ads , layout,false);

            final UnifiedNativeAdView adView = googleAds.findViewById(R.id.unifiedNativeAdView);
            final FrameLayout googleBorder = googleAds.findViewById(R.id.google_border);
            final MediaView googleMediaView = googleAds.findViewById(R.id.google_mediaView);
            final ImageView googleLogoView = googleAds.findViewById(R.id.google_adLogo);
            final TextView googleHeadlineView = googleAds.findViewById(R.id.google_adHeadline);
            final TextView googleBodyView = googleAds.findViewById(R.id.google_adBody);
            final Button googleCallToActionView = googleAds.findViewById(R.id.google_adAction);
            final TextView googlePlaceHolder = googleAds.findViewById(R.id.google_placeholder);

            final CardView fbCardView = (CardView) inflater.inflate(R.layout.row_native_feed_fb , layout,false);

            final NativeAdLayout fbNativeAdLayout = fbCardView.findViewById(R.id.nativeAdLayout);
            final FrameLayout fbBorder = fbCardView.findViewById(R.id.fb_border);

            final AdIconView fbIconView = fbCardView.findViewById(R.id.fb_adIcon);
            final TextView fbHeadlineView = fbCardView.findViewById(R.id.fb_adsTitle);
            final TextView fbSponsoredLabel = fbCardView.findViewById(R.id.fb_adsLable);
            final LinearLayout fbChoices = fbCardView.findViewById(R.id.fb_adsChoices);
            final com.facebook.ads.MediaView fbMediaView = fbCardView.findViewById(R.id.fb_mediaView);
            final TextView fbSocialView = fbCardView.findViewById(R.id.fb_adsSocial);
            final TextView fbBody = fbCardView.findViewById(R.id.fb_adsBody);
            final Button fbCallToActionView = fbCardView.findViewById(R.id.fb_adsAction);
            final TextView fbPlaceHolder = fbCardView.findViewById(R.id.fb_placement);

            // Ad backgrounds take the current video's color string, which Color.parseColor must
            // accept; with no current video the layout defaults stay.
            if (MainActivity.currentVideo != null) {

                adView.setBackgroundColor(Color.parseColor(MainActivity.currentVideo.getColor()));
                fbNativeAdLayout.setBackgroundColor(Color.parseColor(MainActivity.currentVideo.getColor()));

                // With a border, both cards get the border drawable, 2 dp of padding on every side
                // inside it, and compat padding on the CardView.
                if (MainActivity.currentVideo.getHasBorder()) {

                    googleBorder.setBackgroundResource(R.drawable.assert_boarder);

                    fbBorder.setBackgroundResource(R.drawable.assert_boarder);

                    googleAds.setUseCompatPadding(true);
                    fbCardView.setUseCompatPadding(true);

                    int padding2px = AppUtils.dpToPx(2.0F , context) ;

                    googleBorder.setPadding(padding2px, padding2px, padding2px, padding2px);
                    fbBorder.setPadding(padding2px, padding2px, padding2px, padding2px);
                }

            }


            // The placeholder holds the space before any ad arrives: 330 dp for the large format
            // and 130 dp for the compact one, converted to pixels for this context.
            if (isBigAds) {
                googlePlaceHolder.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpIntToPx(context, 330)));
                fbPlaceHolder.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpIntToPx(context, 330)));

            } else {
                googlePlaceHolder.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpIntToPx(context, 130)));
                fbPlaceHolder.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpIntToPx(context, 130)));
            }

            // Both cards start with the placeholder shown and the real ad view hidden; each
            // successful bind swaps this pair.
            googlePlaceHolder.setVisibility(View.VISIBLE);
            fbPlaceHolder.setVisibility(View.VISIBLE);
            adView.setVisibility(View.GONE);
            fbNativeAdLayout.setVisibility(View.GONE);
            // The Google card is added at once, so its placeholder holds the space while the
            // request runs.
            if (!config.isFbAds()) {
                Logger.log("Native Admob");
                clearLayout(layout);
                layout.addView(googleAds);

                // The ad unit follows the size: the feed unit for the large format, the inside
                // unit otherwise.
                AdLoader.Builder builder = new AdLoader.Builder(context,
                        isBigAds ? config.getAdMobNativeFeed()
                                : config.getAdMobNativeInside());
                builder.forUnifiedNativeAd(

                        unifiedNativeAd -> {
                            bindAdmobNativeAd(isBigAds, googleMediaView, adView,
                                    googleHeadlineView, googleBodyView,
                                    googleCallToActionView, googleLogoView,
                                    googlePlaceHolder, unifiedNativeAd);
                        });
                // On an AdMob failure with isFbOnFail set, a Facebook native ad is requested, and
                // its card replaces the Google card only once it loads. Otherwise, or if Facebook
                // also errors, the layout is emptied.
                builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        if (config.isFbOnFail()) {
                            final NativeAd nativeAd = new NativeAd(context, AppPreferences.getInstance().getFbNative());
                            nativeAd.setAdListener(new NativeAdListener() {
                                @Override
                                public void onMediaDownloaded(Ad ad) {

                                }

                                public void onError(Ad ad, AdError adError) {

                                    clearLayout(layout);
                                }

                                public void onAdLoaded(Ad ad) {
                                    clearLayout(layout);
                                    layout.addView(fbCardView);

                                    // Drops any earlier view registration of this ad before its
                                    // views are bound again below.
                                    nativeAd.unregisterView();
                                    if (isBigAds) {
                                        fbMediaView.setVisibility(View.VISIBLE);
                                    } else {
                                        fbMediaView.setVisibility(View.GONE);
                                    }
                                    // The options view is tied to this ad and layout; removing the
                                    // old children first leaves only one options view in the
                                    // choices container.
                                    AdOptionsView adOptionsView = new AdOptionsView(context, nativeAd, fbNativeAdLayout);
                                    fbChoices.removeAllViews();
                                    fbChoices.addView(adOptionsView, 0);

                                    fbHeadlineView.setText(nativeAd.getAdvertiserName());
                                    fbBody.setText(nativeAd.getAdBodyText());
                                    fbSocialView.setText(nativeAd.getAdSocialContext());
                                    // INVISIBLE rather than GONE keeps the button's space, so the
                                    // card layout does not shift when the ad has no call to
                                    // action.
                                    fbCallToActionView.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                                    fbCallToActionView.setText(nativeAd.getAdCallToAction());
                                    fbSponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                                    // Only the headline and the button go into the list passed as
                                    // the ad's clickable views.
                                    List<View> clickableViews = new ArrayList<>();
                                    clickableViews.add(fbHeadlineView);
                                    clickableViews.add(fbCallToActionView);

                                    nativeAd.registerViewForInteraction(fbNativeAdLayout, fbMediaView, fbIconView, clickableViews);
                                    fbNativeAdLayout.setVisibility(View.VISIBLE);
                                    fbPlaceHolder.setVisibility(View.GONE);
                                }

                                public void onAdClicked(Ad ad) {

                                }

                                public void onLoggingImpression(Ad ad) {


                                }
                            });
                            nativeAd.loadAd();
                        } else {
                            clearLayout(layout);
                        }
                    }
                });
                // The loader is built and the request sent only after both the ad callback and the
                // failure listener are attached.
                AdRequest request = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
                builder.build().loadAd(request);

            } else {
                // Facebook path: the Facebook card goes in at once. On error, with isAdOnFail set,
                // an AdMob native ad from the size-matched unit is tried, and the Google card
                // replaces the Facebook card when it loads.
                Logger.log("Native Facebook");
                clearLayout(layout);
                layout.addView(fbCardView);

                final NativeAd fbNativeAd
                        = new NativeAd(context,
                        this.config.getFbNative());

                fbNativeAd.setAdListener(new NativeAdListener() {

                    @Override
                    public void onMediaDownloaded(Ad ad) {
                        Logger.log(
                                "Native Ads");

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        Logger.log(
                                "Native Ads " + adError.getErrorMessage());
                        // Without the AdMob fallback, the failed layout is emptied so that no bare
                        // placeholder is left behind.
                        if (config.isFbAds()
                                && config.isAdOnFail()) {
                            AdLoader.Builder builder
                                    = new AdLoader.Builder(
                                    context,
                                    isBigAds
                                            ? config.getAdMobNativeFeed()
                                            : config.getAdMobNativeInside());

                            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                                @Override
                                public void onUnifiedNativeAdLoaded(
                                        UnifiedNativeAd unifiedNativeAd) {
                                    // This binding matches bindAdmobNativeAd step for step, so a
                                    // change to either one needs the same change in the other.
                                    clearLayout(layout);
                                    layout.addView(googleAds);
                                    if (isBigAds) {
                                        googleMediaView.setVisibility(View.VISIBLE);
                                        adView.setMediaView(googleMediaView);
                                    } else {
                                        googleMediaView.setVisibility(View.GONE);
                                    }
                                    googleMediaView.setOnHierarchyChangeListener(new
                                             ViewGroup.OnHierarchyChangeListener() {
                                        @Override
                                        public void onChildViewAdded(View view, View view1) {
                                            if (view1 instanceof ImageView) {
                                                ((ImageView)view1).setAdjustViewBounds(true);
                                            }
                                        }

                                        public void onChildViewRemoved(View view, View view1) {
                                        }
                                    });
                                    adView.setHeadlineView(googleHeadlineView);
                                    adView.setBodyView(googleBodyView);
                                    adView.setCallToActionView(googleCallToActionView);
                                    adView.setIconView(googleLogoView);
                                    (( TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
                                    (( TextView) adView.getBodyView()).setText(unifiedNativeAd.getBody());
                                    (( Button) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
                                    if (unifiedNativeAd.getIcon() == null) {
                                        adView.getIconView().setVisibility(View.GONE);
                                    } else {
                                        (( ImageView) adView.getIconView()).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
                                        adView.getIconView().setVisibility(View.VISIBLE);
                                    }

                                    adView.setNativeAd(unifiedNativeAd);
                                    adView.setVisibility(View.VISIBLE);
                                    googlePlaceHolder.setVisibility(View.GONE);
                                }
                            });
                            builder.withAdListener(new AdListener() {
                                @Override
                                public void onAdFailedToLoad(int i) {
                                    super.onAdFailedToLoad(i);
                                    // An AdMob failure after Facebook already failed leaves
                                    // nothing else to try, so the layout is emptied.
                                    clearLayout(layout);
                                }

                            });
                            AdRequest request = new AdRequest.Builder()
                                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                                    .build();
                            builder.build().loadAd(request);
                        } else {
                            clearLayout(layout);
                        }

                    }

                    public void onAdLoaded(Ad ad) {
                        // Clears any earlier registration, so the views registered below are the
                        // only ones bound to this ad.
                        fbNativeAd.unregisterView();
                        Logger.log(
                                "Native Ads");
                        AdOptionsView adOptionsView
                                = new AdOptionsView(context,
                                fbNativeAd, fbNativeAdLayout);
                        fbChoices.removeAllViews();
                        fbChoices.addView(adOptionsView, 0);

                        // Only the large format shows the media view; the compact card keeps the
                        // text, icon and button.
                        if (isBigAds) {
                            fbMediaView.setVisibility(View.VISIBLE);
                        } else {
                            fbMediaView.setVisibility(View.GONE);
                        }

                        fbHeadlineView.setText(fbNativeAd.getAdvertiserName());
                        fbBody.setText(fbNativeAd.getAdBodyText());
                        fbSocialView.setText(fbNativeAd.getAdSocialContext());
                        fbCallToActionView.setVisibility(fbNativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                        fbCallToActionView.setText(fbNativeAd.getAdCallToAction());
                        fbSponsoredLabel.setText(fbNativeAd.getSponsoredTranslation());

                        List<View> clickableViews = new ArrayList<>();
                        clickableViews.add(fbHeadlineView);
                        clickableViews.add(fbCallToActionView);

                        // After the views are registered, the ad card is shown and the placeholder
                        // hidden.
                        fbNativeAd.registerViewForInteraction(fbNativeAdLayout, fbMediaView, fbIconView, clickableViews);
                        fbNativeAdLayout.setVisibility(View.VISIBLE);
                        fbPlaceHolder.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        Logger.log(
                                "Native Ads");

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        Logger.log(
                                "Native Ads");

                    }
                });
                // The request starts only after the listener is set, so every load callback
                // reaches it.
                fbNativeAd.loadAd();
            }
        }
    }

    /**
     * Fills the Google card from a loaded AdMob ad: each asset view is registered with the
     * UnifiedNativeAdView, the ad's texts are copied into them, and the ad view takes the
     * placeholder's place. Only the large format attaches the media view, so compact ads show no
     * media.
     */
    private void bindAdmobNativeAd(final boolean isBigAds, MediaView mediaView,
                                   UnifiedNativeAdView adView, TextView adHeadline, TextView adBodyView ,
                                    Button actionView , ImageView logoView ,
                                   TextView adPlaceHolder , UnifiedNativeAd unifiedNativeAd) {

        if (isBigAds) {
            mediaView.setVisibility(View.VISIBLE);
            adView.setMediaView(mediaView);
        } else {
            mediaView.setVisibility(View.GONE);
        }
        // Images the SDK adds to the media view get adjustViewBounds, so they size to their
        // drawable's aspect ratio.
        mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            public void onChildViewAdded(View parent, View child) {
                if (child instanceof ImageView) {
                    ImageView imageView = (ImageView)child;
                    imageView.setAdjustViewBounds(true);
                }
            }

            public void onChildViewRemoved(View parent, View child) {
            }
        });
        // setNativeAd comes last, after every asset view has been registered and filled, so the ad
        // is bound to the finished view.
        adView.setHeadlineView(adHeadline);
        adView.setBodyView(adBodyView);
        adView.setCallToActionView(actionView);
        adView.setIconView(logoView);
        ((TextView)adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
        ((TextView)adView.getBodyView()).setText(unifiedNativeAd.getBody());
        ((Button)adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
        // An ad without an icon hides the icon view instead of leaving an empty image.
        if (unifiedNativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(unifiedNativeAd);
        adView.setVisibility(View.VISIBLE);
        adPlaceHolder.setVisibility(View.GONE);
    }

    /**
     * Removes children from the last index down, so each index is still valid when it is removed,
     * and leaves an empty layout as it is. Emptying a layout is what lets loadNativeAd run on it
     * again.
     */
    public void clearLayout(LinearLayout layout) {
        if (layout.getChildCount() != 0) {

            for (int i = layout.getChildCount() - 1; i >= 0; --i) {
                layout.removeViewAt(i);
            }

        }
    }

    /**
     * Listens on the primary AdMob unit: a load failure passes the request to Facebook when
     * isFbOnFail is set, and closing the ad reloads unless skipReload is set, then releases the
     * caller.
     */
    private class PrimaryAdListener extends AdListener {
        /**
         * Replaced on every showInterstitial call, so these describe the latest request, not the
         * one that caused the load.
         */
        private boolean skipReload;
        private OnCloseListener closeCallback ;

        void setCallback(boolean skipReload, OnCloseListener closeCallback) {
            this.skipReload = skipReload;
            this.closeCallback = closeCallback ;
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            Logger.log("");

        }

        @Override
        public void onAdFailedToLoad(int errorcode) {
            super.onAdFailedToLoad(errorcode);
            Logger.log(""+errorcode);
            if (config.isFbOnFail()) {
                facebookInterstitial.loadAd();
            }
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            Logger.log("");
            // The reload comes before onClose, so the next ad is already requested when the caller
            // resumes.
            if (!skipReload) {
                loadInterstitial();
            }
            closeCallback.onClose();
        }
    }

    /**
     * Listens on the secondary AdMob unit; closing works as for the primary unit, with a reload
     * unless skipReload is set, then onClose.
     */
    private class SecondaryAdListener extends AdListener {
        private boolean skipReload;
        private OnCloseListener closeCallback ;

        void setCallback(boolean skipReload, OnCloseListener closeCallback) {
            this.skipReload = skipReload;
            this.closeCallback = closeCallback ;
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            Logger.log("");
        }

        @Override
        public void onAdFailedToLoad(int errorcode) {
            super.onAdFailedToLoad(errorcode);
            Logger.log(""+errorcode);
            // The secondary unit is only loaded after the Facebook unit failed with isFbAds set, so
            // it falls back to Facebook only when Facebook was not the first network; trying it
            // again would start the same chain over and over.
            if (config.isFbOnFail() && !config.isFbAds()) {
                facebookInterstitial.loadAd();
            }
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            Logger.log("");
            if (!skipReload) {
                loadInterstitial();
            }
            closeCallback.onClose();
        }
    }

    /**
     * Listens on the Facebook unit. Its error callback is the only place the secondary AdMob unit
     * is loaded, and only when both isFbAds and isAdOnFail are set. A Facebook error reached as a
     * fallback from the primary unit, with isFbAds off, ends the chain.
     */
    private class FbInterstitialListener implements InterstitialAdListener {
        private boolean skipReload;
        private OnCloseListener closeCallback ;

        void setCallback(boolean skipReload, OnCloseListener closeCallback) {
            this.skipReload = skipReload;
            this.closeCallback = closeCallback ;
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            Logger.log("-------------- ");

        }

        @Override
        public void onInterstitialDismissed(Ad ad) {

            Logger.log("-------------- ");
            // Dismissal keeps the same order as the AdMob units: a reload unless skipReload is
            // set, then onClose.
            if (!skipReload) {
                loadInterstitial();
            }
            closeCallback.onClose();
        }

        @Override
        public void onError(Ad ad, AdError adError) {

            Logger.log("-------------- " + adError.getErrorMessage());
            if (config.isFbAds()
                    && config.isAdOnFail()) {
                // A new request is built on every error, with the AdMob test device added.
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                        .build();
                secondaryInterstitial.loadAd(adRequest);

            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            Logger.log("-------------- ");
        }

        @Override
        public void onAdClicked(Ad ad) {
            Logger.log("----------- ");
        }

        @Override
        public void onLoggingImpression(Ad ad) {

            Logger.log(" -------------- ");
        }

    }
}
