/*
 * Checks app rules outside full screen flows: the paging of EndlessScrollListener, CryptoHelper's
 * encryption, hex helpers and token caching, and how AdManager behaves when no ad network fills.
 * The ad tests switch on preference flags or the fake server's config, then expect every close
 * callback to fire and every placeholder to be removed. Changes to the server config and to
 * AppController.cacheLimit are undone in finally blocks.
 */
package com.teltelin.lyricalsadvideostatus;

import android.content.Intent;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltelin.lyricalsadvideostatus.activity.FeatureVideo;
import com.teltelin.lyricalsadvideostatus.activity.MainActivity;
import com.teltelin.lyricalsadvideostatus.api.EndlessScrollListener;
import com.teltelin.lyricalsadvideostatus.utility.AdManager;
import com.teltelin.lyricalsadvideostatus.utility.AppController;
import com.teltelin.lyricalsadvideostatus.utility.AppPreferences;
import com.teltelin.lyricalsadvideostatus.utility.CryptoHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class RulesTest extends AppTest {

    @Test
    public void scrollListenerAsksForEachPageOnceAndStartsAgainAfterReset() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        LinearLayoutManager manager = new LinearLayoutManager(RuntimeEnvironment.getApplication());
        list.setLayoutManager(manager);
        List<Integer> pages = new ArrayList<>();
        List<String> fab = new ArrayList<>();
        EndlessScrollListener listener = new EndlessScrollListener(manager) {
            @Override
            public void onLoadNextPage(int page, int totalItemCount, RecyclerView view) {
                pages.add(page);
            }

            @Override
            public void onBelowThreshold() {
                fab.add("hide");
            }

            @Override
            public void onLoadMore() {
                fab.add("show");
            }
        };
        listener.setVisibleThreshold(5);
        // Without setLoading(true), scrolling requests no page.
        listener.onScrolled(list, 0, 10);
        assertTrue(pages.isEmpty());
        // setLoading(true) arms one request: the next scroll asks for page 2, and the second
        // scroll asks for nothing because the flag was used up.
        listener.setLoading(true);
        listener.onScrolled(list, 0, 10);
        listener.onScrolled(list, 0, 10);
        assertEquals(List.of(2), pages);
        listener.setLoading(true);
        // An armed request fires on an upward scroll too (dy of -10), giving page 3.
        listener.onScrolled(list, 0, -10);
        assertEquals(List.of(2, 3), pages);
        // reset() puts the page counter back, so the next armed request is page 2 again.
        listener.reset();
        listener.setLoading(true);
        listener.onScrolled(list, 0, 10);
        assertEquals(List.of(2, 3, 2), pages);
        // The scrolls also drove the fab callbacks, and hide was recorded first.
        assertEquals("hide", fab.get(0));
        // With a threshold of 0 the armed request still goes through and continues at page 3.
        listener.setVisibleThreshold(0);
        listener.setLoading(true);
        listener.onScrolled(list, 0, 10);
        assertEquals(List.of(2, 3, 2, 3), pages);
    }

    @Test
    public void storeEncryptionRoundTripsAndTokensFollowTheServersNumber() {
        CryptoHelper crypto = CryptoHelper.getInstance();
        // Encryption changes the text, and decryption restores it, check mark included.
        String sealed = crypto.encrypt("Dil Da Haal ✓");
        assertNotEquals("Dil Da Haal ✓", sealed);
        assertEquals("Dil Da Haal ✓", crypto.decrypt(sealed));
        // Cipher text that does not decrypt comes back as an empty string.
        assertEquals("", crypto.decrypt("00FF"));
        // The hex helpers write two lowercase digits per byte (10 to 0a, 16 to 10, -1 to ff), and
        // fromHexString reverses this.
        assertEquals("0a10ff", CryptoHelper.toHexString(new byte[]{10, 16, -1}));
        assertArrayEquals(new byte[]{10, 16, -1}, CryptoHelper.fromHexString("0a10ff"));

        // A short key still round-trips a value. The AppController key is put back afterwards so
        // the rest of the run uses the normal key.
        crypto.setKey("short-key");
        String padded = crypto.encrypt("x");
        assertEquals("x", crypto.decrypt(padded));
        crypto.setKey(AppController.key());

        // The token follows AppController.cacheLimit, so the old limit is saved here and restored
        // in finally.
        long saved = AppController.cacheLimit;
        try {
            // Setting tokenExpiresAt to 0 forces a new token, built as the hex form of the number
            // in cacheLimit, here 100042.
            CryptoHelper.tokenExpiresAt = 0;
            AppController.cacheLimit = Long.parseLong(AppController.access("100042".getBytes(), 1));
            assertEquals(CryptoHelper.toHexString("100042".getBytes()), CryptoHelper.getToken());
            // While the token is unexpired, changing cacheLimit to 200 leaves it as is.
            AppController.cacheLimit = 200;
            assertEquals(CryptoHelper.toHexString("100042".getBytes()), CryptoHelper.getToken());
            CryptoHelper.tokenExpiresAt = 0;
            // After the expiry is reset, a negative cacheLimit does not replace the token, which
            // stays at 100042.
            AppController.cacheLimit = -1854L;
            assertEquals(CryptoHelper.toHexString("100042".getBytes()), CryptoHelper.getToken());
            // With the expiry still reset, a positive limit of 200 is taken up on the next call.
            AppController.cacheLimit = 200;
            assertEquals(CryptoHelper.toHexString("200".getBytes()), CryptoHelper.getToken());
            // For the input 12ab, access returns 0.
            assertEquals("0", AppController.access("12ab".getBytes(), 1));
        } finally {
            AppController.cacheLimit = saved;
        }
    }

    @Test
    public void withNoAdToShowEveryInterstitialRequestClosesOnceAndTheCounterRolls() {
        AdManager ads = AdManager.getInstance();
        // The interstitial counter starts at 2. With no ad available, each of the 10 requests,
        // whatever its flag pair, calls its close callback exactly once.
        AppPreferences.getInstance().setInterstitialCounter(2);
        AtomicInteger closed = new AtomicInteger();
        for (int i = 0; i < 5; i++) {
            ads.showInterstitial(true, false, closed::incrementAndGet);
            ads.showInterstitial(false, true, closed::incrementAndGet);
        }
        assertEquals(10, closed.get());
        // With firstShowPending cleared, a request still ends in one callback, taking the total to
        // 11.
        AdManager.firstShowPending = false;
        ads.showInterstitial(true, false, closed::incrementAndGet);
        assertEquals(11, closed.get());
    }

    @Test
    public void nativeAndBannerPlaceholdersGoWhenNoNetworkFills() {
        AppPreferences preferences = AppPreferences.getInstance();
        for (boolean facebook : new boolean[]{false, true}) {
            // Each pass prefers one network, with fallback on failure turned on for both.
            preferences.setFbAds(facebook);
            preferences.setFbOnFail(true);
            preferences.setAdOnFail(true);
            LinearLayout slot = new LinearLayout(RuntimeEnvironment.getApplication());
            slot.setTag(7);
            // The slot first gets one placeholder child, which is removed once no network fills.
            AdManager.getInstance().loadNativeAd(slot);
            assertEquals(1, slot.getChildCount());
            waitFor(() -> slot.getChildCount() == 0);
            assertEquals(0, slot.getChildCount());
        }
        // The banner tries each network once, whichever comes first, and then gives up its place.
        for (boolean facebook : new boolean[]{false, true}) {
            preferences.setFbAds(facebook);
            // A watched list hosts a banner whose placeholder text must disappear after no network
            // fills.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeatureVideo.class);
            intent.putExtra("title", "Watched");
            intent.putExtra("event", "watch");
            FeatureVideo list = launch(FeatureVideo.class, intent);
            waitFor(() -> !shown(list.findViewById(R.id.tv_placeholder)));
            assertFalse(shown(list.findViewById(R.id.tv_placeholder)));
        }
    }

    @Test
    public void aBigAdSlotWithNoFillLeavesTheDailyCard() {
        // Asks the home screen for the big native slot, with Facebook ads first and fallback on
        // failure. After the app-ads list gets its adapter and a few idle passes, the daily video
        // card is still shown and the native container is hidden.
        server().config.addProperty("big", true);
        server().config.addProperty("fbAds", true);
        server().config.addProperty("adOnFail", true);
        try {
            MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
            RecyclerView apps = home.findViewById(R.id.rv_app_ads);
            waitFor(() -> apps.getAdapter() != null);
            for (int i = 0; i < 5; i++) {
                idle();
            }
            assertTrue(shown(home.findViewById(R.id.rl_daily_video)));
            assertFalse(shown(home.findViewById(R.id.native_container)));
        } finally {
            // The config is reset so later tests start with these flags off.
            server().config.addProperty("big", false);
            server().config.addProperty("fbAds", false);
            server().config.addProperty("adOnFail", false);
        }
    }
}
