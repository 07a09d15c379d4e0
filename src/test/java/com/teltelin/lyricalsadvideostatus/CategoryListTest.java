/*
 * Drives VideoListActivity under Robolectric against the local API server: paging on scroll, the
 * sort buttons, pull to refresh, searching within a category or across all videos, and the error
 * view with retry. Each check uses waitFor because the list fills asynchronously from server
 * answers. titles keeps only Video rows, so other row kinds don't count.
 */
package com.teltelin.lyricalsadvideostatus;

import android.content.Intent;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;

import com.teltelin.lyricalsadvideostatus.activity.VideoListActivity;
import com.teltelin.lyricalsadvideostatus.model.ListItem;
import com.teltelin.lyricalsadvideostatus.model.Video;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CategoryListTest extends AppTest {

    /**
     * A null search opens the category itself; searchAcrossAllVideosFromTheTabs passes text so the
     * screen opens as search results instead.
     */
    private static VideoListActivity open(String category, String name, String search) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoListActivity.class);
        intent.putExtra("category", category);
        intent.putExtra("name", name);
        intent.putExtra("search", search);
        return launch(VideoListActivity.class, intent);
    }

    private static List<String> titles(VideoListActivity list) {
        List<String> titles = new ArrayList<>();
        for (ListItem item : TabsTest.items(list)) {
            if (item instanceof Video) {
                titles.add(((Video) item).getTitle());
            }
        }
        return titles;
    }

    @Test
    public void firstPageNextPageOnScrollAndTheEnd() {
        VideoListActivity list = open("1", "Sad", null);
        // The local server's first page for category 1 holds five videos, and the next scroll
        // brings two more.
        waitFor(() -> titles(list).size() == 5);
        assertEquals("Dil Da Haal", titles(list).get(0));
        assertEquals("New to Old", ((TextView) list.findViewById(R.id.sort_by_NTO)).getText().toString());
        TabsTest.scrollToEnd(list.findViewById(R.id.rv_video));
        waitFor(() -> titles(list).size() == 7);
        assertEquals(7, titles(list).size());
        TabsTest.scrollToEnd(list.findViewById(R.id.rv_video));
        // A third scroll brings no videos; the test takes view type 6 on the last row as the end
        // of the list.
        waitFor(() -> TabsTest.last(TabsTest.items(list)).getViewType() == 6);
        assertEquals(6, TabsTest.last(TabsTest.items(list)).getViewType());
    }

    @Test
    public void sortButtonsChangeTheOrder() {
        VideoListActivity list = open("1", "Sad", null);
        waitFor(() -> titles(list).size() == 5);
        TextView newToOld = list.findViewById(R.id.sort_by_NTO);
        // One click reverses the order, which the server's data shows as "Tere Bina" first, and
        // flips the label to "Old to New".
        newToOld.performClick();
        assertEquals("Old to New", newToOld.getText().toString());
        waitFor(() -> titles(list).get(0).equals("Tere Bina"));
        assertEquals("Tere Bina", titles(list).get(0));

        // The second click on popular is expected to reorder again, giving a different first
        // title.
        list.findViewById(R.id.sort_by_popular).performClick();
        waitFor(() -> titles(list).get(0).equals("Broken Promises"));
        assertEquals("Broken Promises", titles(list).get(0));
        list.findViewById(R.id.sort_by_popular).performClick();
        waitFor(() -> titles(list).get(0).equals("Last Letter"));
        assertEquals("Last Letter", titles(list).get(0));
    }

    @Test
    public void refreshReloadsTheFirstPage() {
        VideoListActivity list = open("1", "Sad", null);
        waitFor(() -> titles(list).size() == 5);
        // Emptying the item list first shows that the five titles come from a new fetch rather
        // than the old rows.
        TabsTest.items(list).clear();
        pullToRefresh(list.findViewById(R.id.swipe2refresh));
        waitFor(() -> titles(list).size() == 5);
        assertEquals(5, titles(list).size());
    }

    @Test
    public void searchInTheCategoryAndNoResult() {
        VideoListActivity list = open("2", "Love", null);
        waitFor(() -> titles(list).size() == 3);
        // A MenuBuilder is built by hand and passed to onCreateOptionsMenu so the test can reach
        // the SearchView action view.
        Menu menu = new MenuBuilder(list);
        list.onCreateOptionsMenu(menu);
        SearchView search = (SearchView) menu.findItem(R.id.search).getActionView();
        // The true argument submits the query, which starts the search.
        search.setQuery("forever", true);
        waitFor(() -> titles(list).size() == 1);
        assertEquals("Forever Yours", titles(list).get(0));
        // Sorting is hidden while search results show.
        assertFalse(shown(list.findViewById(R.id.sort_container)));

        search.setQuery("nothing like this", true);
        // An unmatched query shows the no-result view instead of rows.
        waitFor(() -> shown(list.findViewById(R.id.ll_noFound)));
        assertTrue(shown(list.findViewById(R.id.ll_noFound)));
    }

    @Test
    public void searchAcrossAllVideosFromTheTabs() {
        VideoListActivity list = open("punjabi", "Punjabi", "yaad");
        waitFor(() -> titles(list).size() == 2);
        // contains checks both titles without fixing their order.
        assertTrue(titles(list).contains("Sohni Yaad"));
        assertTrue(titles(list).contains("Yaadein"));
    }

    @Test
    public void errorViewAndRetry() {
        // Requests to /api/category fail until this is cleared. Clicking the error container after
        // that retries and loads the first page, hiding the error view.
        server().failing = "/api/category";
        VideoListActivity list = open("1", "Sad", null);
        waitFor(() -> shown(list.findViewById(R.id.ll_error_container)));
        assertTrue(shown(list.findViewById(R.id.ll_error_container)));
        server().failing = null;
        list.findViewById(R.id.ll_error_container).performClick();
        waitFor(() -> titles(list).size() == 5);
        assertFalse(shown(list.findViewById(R.id.ll_error_container)));
    }
}
