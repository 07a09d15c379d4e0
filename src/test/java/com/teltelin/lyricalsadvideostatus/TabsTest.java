/*
 * Robolectric tests drive the main tabbed activity through its four ViewPager pages (home feed,
 * top charts, categories and library), plus search, upload and back navigation. Most checks read a
 * fragment's private "items" list and count rows by view type instead of inspecting views.
 * Failures are set up by writing a path to server().failing or server().refusing before an action,
 * then setting it back to null and retrying. The static helpers items, count, last and scrollToEnd
 * are also used by VideoScreenTest.
 */
package com.teltelin.lyricalsadvideostatus;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.teltelin.lyricalsadvideostatus.activity.AppActivity;
import com.teltelin.lyricalsadvideostatus.activity.FeatureVideo;
import com.teltelin.lyricalsadvideostatus.activity.VideoListActivity;
import com.teltelin.lyricalsadvideostatus.fragment.LibraryFragment;
import com.teltelin.lyricalsadvideostatus.fragment.RandomVideoListFragment;
import com.teltelin.lyricalsadvideostatus.fragment.StatusListFragment;
import com.teltelin.lyricalsadvideostatus.fragment.TopChartFragment;
import com.teltelin.lyricalsadvideostatus.fragment.VideoListFragment;
import com.teltelin.lyricalsadvideostatus.model.BannerItem;
import com.teltelin.lyricalsadvideostatus.model.Category;
import com.teltelin.lyricalsadvideostatus.model.ListItem;
import com.teltelin.lyricalsadvideostatus.model.Video;
import com.teltelin.lyricalsadvideostatus.utility.AppPreferences;
import com.teltelin.lyricalsadvideostatus.video.LoginDialog;
import com.teltelin.lyricalsadvideostatus.videolist.VideoAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TabsTest extends AppTest {

    /**
     * Reads the fragment's "items" field by reflection. Callers capture the list once and keep
     * polling it, so their waits depend on the fragment adding to this same list object rather
     * than swapping in a new one.
     */
    static List<ListItem> items(Object fragment) {
        return privateField(fragment, "items");
    }

    /**
     * Tallies the rows whose view type equals viewType. For example, a home page holding a type-9
     * banner, five type-0 rows and two type-7 rows gives count(items, 0) == 5 and count(items, 7)
     * == 2.
     */
    static int count(List<ListItem> items, int viewType) {
        int n = 0;
        for (ListItem item : items) {
            n += item.getViewType() == viewType ? 1 : 0;
        }
        return n;
    }

    /**
     * Expects a non-empty list, because index size() - 1 is -1 on an empty one.
     */
    static ListItem last(List<ListItem> items) {
        return items.get(items.size() - 1);
    }

    /**
     * A RecyclerView has no size and no children until it is measured and laid out, and scrollBy
     * does nothing before that, so the list is fixed at 480x800 first. The 100000 px scroll is far
     * past the end of any list here, and RecyclerView stops it at the last row.
     */
    static void scrollToEnd(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.scrollBy(0, 100000);
    }

    private AppActivity tabs() {
        // setup() runs the activity through create, start and resume. idle() then lets any work
        // posted during startup run before the test looks at the views.
        AppActivity tabs = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle();
        return tabs;
    }

    /**
     * Selects the tab and idles so the pager can attach its fragment. It then picks that fragment
     * by class from a table indexed by position: 0 random videos, 1 top charts, 2 status list, 3
     * library. A position outside 0..3 fails on the array index, and a fragment that was never
     * added fails in get().
     */
    private static Fragment page(AppActivity tabs, int position) {
        ViewPager pager = tabs.findViewById(R.id.viewpager);
        pager.setCurrentItem(position);
        idle();
        return tabs.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getClass() == new Class<?>[]{RandomVideoListFragment.class, TopChartFragment.class, StatusListFragment.class, LibraryFragment.class}[position])
                .findFirst().get();
    }

    @Test
    public void homeFeedLoadsPagesWithBannerAdRowsAndEnd() {
        // The ads interval is set before tabs() creates the activity, so the first page is built
        // with it. With 2, that first page holds five type-0 rows and two type-7 rows.
        AppPreferences.getInstance().setAdsInterval(2);
        AppActivity tabs = tabs();
        Fragment home = page(tabs, 0);
        List<ListItem> items = items(home);
        waitFor(() -> count(items, 0) > 0);
        // The banner is the first row, and its own view type is 9.
        BannerItem banner = (BannerItem) items.get(0);
        assertEquals(9, banner.getViewType());
        assertEquals("Portrait", banner.getTitle());
        assertEquals(3, banner.getId());
        assertEquals(2, banner.getVideos().size());
        assertEquals(5, count(items, 0));
        assertEquals(2, count(items, 7));

        RecyclerView list = home.getView().findViewById(R.id.rv_video);
        // Each scroll to the end loads one more page. The type-0 count goes 5, then 10, then 14,
        // so the third page holds four videos. A further scroll ends the list with a type-6 row.
        scrollToEnd(list);
        waitFor(() -> count(items, 0) == 10);
        scrollToEnd(list);
        waitFor(() -> count(items, 0) == 14);
        scrollToEnd(list);
        waitFor(() -> last(items).getViewType() == 6);
        assertEquals(6, last(items).getViewType());
        // Only one type-9 row exists after three pages, so later pages add no second banner.
        assertEquals(1, count(items, 9));
    }

    @Test
    public void homeFeedShowsAnErrorRowForAFailedPageAndRefreshStartsAgain() {
        AppActivity tabs = tabs();
        Fragment home = page(tabs, 0);
        List<ListItem> items = items(home);
        waitFor(() -> count(items, 0) == 5);
        // Once "/api/videos" fails, the request for page two puts a type-5 row at the end instead
        // of more videos.
        server().failing = "/api/videos";
        scrollToEnd(home.getView().findViewById(R.id.rv_video));
        waitFor(() -> last(items).getViewType() == 5);
        assertEquals(5, last(items).getViewType());
        // Where the data usage page is missing, the error row's mobile data link opens the network
        // settings.
        RecyclerView list = home.getView().findViewById(R.id.rv_video);
        scrollToEnd(list);
        // The row is laid out again so the holder for the last position (the error row) exists and
        // its tv_error text can be read.
        TextView error = list.findViewHolderForAdapterPosition(items.size() - 1).itemView.findViewById(R.id.tv_error);
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "com.android.settings.WirelessSettings";
        // checkActivities(true) makes startActivity fail for any intent with no resolvable
        // activity. Registering the wireless-settings resolver is therefore what allows the span's
        // intent to start.
        Shadows.shadowOf(tabs.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_WIRELESS_SETTINGS), settings);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ((Spanned) error.getText()).getSpans(0, error.getText().length(), ClickableSpan.class)[1].onClick(error);
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, nextStarted(tabs).getAction());

        server().failing = null;
        // After the failure is cleared, a pull to refresh reloads from page one. The result is
        // five type-0 rows and no type-5 row left over.
        pullToRefresh(home.getView().findViewById(R.id.swipe2refresh));
        waitFor(() -> last(items).getViewType() != 5 && count(items, 0) == 5);
        assertEquals(5, count(items, 0));
        assertEquals(0, count(items, 5));
    }

    @Test
    public void anEmptyListShowsALoadingRowAndAReusedRowFitsItsVideo() {
        // The adapter is tested alone on a bare FragmentActivity, with no tabs and no server
        // paging.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<ListItem> items = new ArrayList<>();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        VideoAdapter adapter = new VideoAdapter(host, items);
        list.setAdapter(adapter);
        scrollToEnd(list);
        // One child is laid out while items stays empty, so the adapter shows a row for an empty
        // list without adding anything to the list.
        assertEquals(1, list.getChildCount());
        assertTrue(items.isEmpty());

        items.add(VideoScreenTest.video("301"));
        items.add(VideoScreenTest.video("101"));
        // A single type-0 holder is bound first to video "301" and then to "101". view_container
        // is hidden for the first and shown for the second, so each bind must set visibility again
        // rather than only hiding it.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(row, 0);
        assertFalse(shown(row.itemView.findViewById(R.id.view_container)));
        adapter.onBindViewHolder(row, 1);
        assertTrue(shown(row.itemView.findViewById(R.id.view_container)));
    }

    @Test
    public void topChartsListPopularAndTrending() {
        // The popular endpoint is refused before the activity exists, so its first load shows
        // ll_error_container. Clicking that container after the refusal is cleared retries the
        // load.
        server().refusing = "/api/popular";
        AppActivity tabs = tabs();
        TopChartFragment charts = (TopChartFragment) page(tabs, 1);
        // Child fragment 0 is the popular list and child 1 is the trending list.
        List<Fragment> lists = charts.getChildFragmentManager().getFragments();
        assertEquals(2, lists.size());
        View popularView = lists.get(0).getView();
        waitFor(() -> shown(popularView.findViewById(R.id.ll_error_container)));
        assertTrue(shown(popularView.findViewById(R.id.ll_error_container)));
        server().refusing = null;
        popularView.findViewById(R.id.ll_error_container).performClick();
        List<ListItem> popular = items(lists.get(0));
        List<ListItem> trending = items(lists.get(1));
        waitFor(() -> count(popular, 0) == 5 && count(trending, 0) == 5);
        assertEquals("Forever Yours", ((Video) popular.get(0)).getTitle());
        // Starting from Long.MAX_VALUE lets the first video always pass. Each video after that
        // must have no more views than the one before, and the same holds for likes in the
        // trending loop.
        long views = Long.MAX_VALUE;
        for (ListItem item : popular) {
            if (item instanceof Video) {
                assertTrue(((Video) item).getViews() <= views);
                views = ((Video) item).getViews();
            }
        }
        long likes = Long.MAX_VALUE;
        for (ListItem item : trending) {
            if (item instanceof Video) {
                assertTrue(((Video) item).getLikes() <= likes);
                likes = ((Video) item).getLikes();
            }
        }
        assertTrue(lists.get(0) instanceof VideoListFragment);

        // A refresh after paging starts again from the first page.
        scrollToEnd(popularView.findViewById(R.id.rv_video));
        // A single scroll adds one page, from 5 to 10 videos. The refresh that follows must bring
        // the count back to 5.
        waitFor(() -> count(popular, 0) == 10);
        pullToRefresh(popularView.findViewById(R.id.swipe2refresh));
        waitFor(() -> count(popular, 0) == 5);
        assertEquals(5, count(popular, 0));
    }

    @Test
    public void categoriesListAndOpenOne() {
        // This works like the popular list: the first category load is refused, and a click on the
        // error container retries it once the refusal is cleared.
        server().refusing = "/api/category";
        AppActivity tabs = tabs();
        Fragment categories = page(tabs, 2);
        waitFor(() -> shown(categories.getView().findViewById(R.id.ll_error_container)));
        assertTrue(shown(categories.getView().findViewById(R.id.ll_error_container)));
        server().refusing = null;
        categories.getView().findViewById(R.id.ll_error_container).performClick();
        List<ListItem> items = items(categories);
        // The categories arrive as four type-2 rows.
        waitFor(() -> count(items, 2) == 4);
        RecyclerView list = categories.getView().findViewById(R.id.rv_list);
        // scrollToEnd is used only to give the list a size. The list is then moved back to
        // position 0 and laid out again, so child 1 is the row for items.get(1), the category
        // whose id and name "Love" the opened VideoListActivity receives.
        scrollToEnd(list);
        list.scrollToPosition(0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(1).performClick();
        Intent intent = nextStarted(tabs);
        assertEquals(VideoListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(((Category) items.get(1)).getCategoryId(), intent.getStringExtra("category"));
        assertEquals("Love", intent.getStringExtra("name"));
    }

    @Test
    public void libraryTabOpensWatchedAndDownloads() {
        AppActivity tabs = tabs();
        Fragment library = page(tabs, 3);
        // The access view stays hidden on the library page.
        assertFalse(shown(library.getView().findViewById(R.id.access)));
        library.getView().findViewById(R.id.ll_download).performClick();
        Intent downloads = nextStarted(tabs);
        assertEquals(FeatureVideo.class.getName(), downloads.getComponent().getClassName());
        assertEquals("download", downloads.getStringExtra("event"));
        library.getView().findViewById(R.id.ll_watch).performClick();
        assertEquals("watch", nextStarted(tabs).getStringExtra("event"));
    }

    @Test
    public void searchOpensTheListForTheQuery() {
        AppActivity tabs = tabs();
        // The test passes in its own MenuBuilder so that onCreateOptionsMenu inflates the search
        // item where the test can reach its SearchView.
        Menu menu = new MenuBuilder(tabs);
        tabs.onCreateOptionsMenu(menu);
        ((SearchView) menu.findItem(R.id.search).getActionView()).setQuery("tere", true);
        Intent intent = nextStarted(tabs);
        assertEquals(VideoListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("tere", intent.getStringExtra("search"));
        // Besides the query text "tere", the search intent carries the category "punjabi".
        assertEquals("punjabi", intent.getStringExtra("category"));
    }

    @Test
    public void uploadButtonAsksToSignInAndBackGoesToTheFirstTabThenLeaves() {
        AppActivity tabs = tabs();
        // The upload button shows a LoginDialog in this test, which performs no sign-in of its
        // own.
        tabs.findViewById(R.id.fab_upload).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        ShadowDialog.getLatestDialog().dismiss();

        ViewPager pager = tabs.findViewById(R.id.viewpager);
        pager.setCurrentItem(2);
        // Back from tab 2 first returns to tab 0 and leaves the activity running. A second back,
        // already on tab 0, finishes it.
        tabs.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(tabs.isFinishing());
        tabs.onBackPressed();
        assertTrue(tabs.isFinishing());
    }
}
