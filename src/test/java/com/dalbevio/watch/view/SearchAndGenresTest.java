/*
 * Drives the genre, search and suggestion screens and the search entry of GateDispatcher against a
 * store server stub with a known catalog. One server is started for the whole class and reused.
 * Each test resets the network agent, points the app at that server, loads settings, territory and
 * catalog, marks the EULA as accepted, and binds an in-process download service. The tests read
 * list rows by their first visible text and poll the main looper until the expected rows appear,
 * because the gateway answers on other threads.
 */
package com.dalbevio.watch.view;

import static com.dalbevio.watch.TestServer.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.htc.widget.ActionBarSearch;
import com.dalbevio.dlmgr.DownloadManager;
import com.dalbevio.dlmgr.iface.IDownload;
import com.dalbevio.engine.interfaces.datatypes.IEula;
import com.dalbevio.gateway.Gateway;
import com.dalbevio.gateway.configuration.Configuration;
import com.dalbevio.gateway.configuration.PreferenceUtils;
import com.dalbevio.gateway.interfaces.IGateway;
import com.dalbevio.sdjcore.observer.NetworkAgent;
import com.dalbevio.watch.R;
import com.dalbevio.watch.TestServer;
import com.dalbevio.watch.activity.FilmCarouselAct;
import com.dalbevio.watch.activity.GenreSpreadAct;
import com.dalbevio.watch.activity.GenresAct;
import com.dalbevio.watch.activity.SearchAct;
import com.dalbevio.watch.dispatcher.GateDispatcher;
import com.dalbevio.watch.search.GoogleSearchProvider;
import com.dalbevio.stubs.server.StoreServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The genre list, a genre's page, the search screen, the search suggestions and the search entry
 * of GateDispatcher, against the store server replacement's catalog.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchAndGenresTest {

    private Context mContext;

    /**
     * Static, so the server started by the first test's setup is reused by every later test in the
     * class.
     */
    private static StoreServer sServer;

    @Before
    public void loadCatalog() throws Exception {
        if (sServer == null) {
            sServer = TestServer.startOwn();
        }
        mContext = RuntimeEnvironment.getApplication();
        // Rebuilds the network agent singleton on this test's application, because the previous
        // test's agent holds an older application.
        Field agent = NetworkAgent.class.getDeclaredField("self");
        agent.setAccessible(true);
        agent.set(null, null);
        NetworkAgent.getAgent(mContext);
        TestServer.pointApp(mContext, sServer);
        IGateway gateway = Gateway.getInstance(mContext);
        call(cb -> gateway.getApplicationRemoteSettings(null, Configuration.getInstance(mContext), cb, mContext));
        call(cb -> gateway.getTerritory(null, cb, mContext));
        call(cb -> gateway.getCatalog(null, cb, mContext));
        // the user accepted the EULA on an earlier start
        IEula eula = (IEula) call(cb -> gateway.getEula(null, Configuration.getInstance(mContext), cb, mContext)).getContent();
        // Stores the current EULA version as accepted, so screens open without asking for it
        // first.
        PreferenceUtils.setEula(mContext, eula.getEulaVersionUrl());

        // the library pages bind the download manager service
        Intent intent = new Intent(IDownload.class.getCanonicalName());
        DownloadManager service = Robolectric.buildService(DownloadManager.class, intent).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
            new ComponentName(mContext, DownloadManager.class), service.onBind(intent));
    }

    @Test
    public void genresListLeadsToTheGenrePage() {
        Intent movies = new Intent(mContext, GenresAct.class).putExtra("KEY_CATALOGGROUP_ID", 4)
            .putExtra("KEY_CATALOGGROUP_NAME", "Movies");
        Activity genres = Robolectric.buildActivity(GenresAct.class, movies).setup().get();
        ListView list = waitForList(genres, R.id.listView, Arrays.asList("Drama", "Comedy", "Action", "Family"));

        // Position 0 is Drama. The started genre page gets that group's id as its catalog group
        // extra.
        list.performItemClick(null, 0, 0);
        Intent drama = shadowOf(genres).getNextStartedActivity();
        assertEquals(GenreSpreadAct.class.getName(), drama.getComponent().getClassName());
        assertEquals(41, drama.getIntExtra("KEY_CATALOGGROUP_ID", -1));

        Activity page = Robolectric.buildActivity(GenreSpreadAct.class, drama).setup().get();
        waitForList(page, R.id.listView, Arrays.asList("The Long Road Home", "Iron Harbour"));
    }

    @Test
    public void searchShowsMatchesOrTheEmptyViewAndOpensTheDetailPage() {
        Activity act = Robolectric.buildActivity(SearchAct.class).setup().get();
        TextView input = find(act.getActionBar().getCustomView(), ActionBarSearch.class).getAutoCompleteTextView();

        input.setText("the");
        // "the" matches both titles that contain it, in the order the server returns them.
        ListView list = waitForList(act, R.id.listview, Arrays.asList("The Long Road Home", "The Storm"));
        // The search field must take more than half the action bar's custom view.
        assertTrue(input.getWidth() > act.getActionBar().getCustomView().getWidth() / 2);

        input.setText("zebra");
        // "zebra" matches nothing, so the adapter empties and the empty view is shown.
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, act.findViewById(R.id.empty_container).getVisibility());

        input.setText("the");
        waitForList(act, R.id.listview, Arrays.asList("The Long Road Home", "The Storm"));
        // Looks the row up by title instead of position, because header or section rows may come
        // before it.
        list.performItemClick(null, rowOf(list, "The Long Road Home"), 0);
        Intent detail = shadowOf(act).getNextStartedActivity();
        assertNotNull(detail);
        assertEquals(FilmCarouselAct.class.getName(), detail.getComponent().getClassName());
        assertEquals(1001, detail.getIntExtra("KEY_ITEM_ID", -1));
    }

    @Test
    public void textClearedWhileASearchRunsIsNotSearchedAfterNewText() {
        Activity act = Robolectric.buildActivity(SearchAct.class).setup().get();
        TextView input = find(act.getActionBar().getCustomView(), ActionBarSearch.class).getAutoCompleteTextView();

        // typed while "the" is searched, then cleared before its result arrives
        input.setText("the");
        input.setText("stor");
        input.setText("");
        // Waits until nothing is being searched before typing again.
        waitFor(() -> !inQuery(act));

        input.setText("iron");
        ListView list = waitForList(act, R.id.listview, Arrays.asList("Iron Harbour"));
        waitFor(() -> !inQuery(act));
        // Checked again after the query flag drops, so that a late result for "the" or "stor" has
        // not replaced the rows for "iron".
        assertEquals(Arrays.asList("Iron Harbour"), titles(list));
    }

    @Test
    public void suggestionsProviderReturnsTheMatchingItems() {
        // Registers the provider under its authority, so the content resolver below reaches it.
        Robolectric.setupContentProvider(GoogleSearchProvider.class, GoogleSearchProvider.AUTHORITY);
        Uri uri = Uri.parse("content://" + GoogleSearchProvider.AUTHORITY + "/"
            + SearchManager.SUGGEST_URI_PATH_QUERY + "/The");
        List<String> rows = new ArrayList<String>();
        try (Cursor c = mContext.getContentResolver().query(uri, null, null, null, null)) {
            while (c.moveToNext()) {
                // Each row becomes "title=intent data", where the intent data carries the item id.
                rows.add(c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)) + "="
                    + c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA)));
            }
        }
        assertEquals(Arrays.asList("The Long Road Home=1001", "The Storm=3102"), rows);
        try (Cursor c = mContext.getContentResolver().query(Uri.parse("content://" + GoogleSearchProvider.AUTHORITY + "/"
                + SearchManager.SUGGEST_URI_PATH_QUERY + "/zebra"), null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void gateDispatcherOpensTheItemOfASearchIntent() {
        // The search intent's data is the item id the dispatcher opens.
        Intent search = new Intent(Intent.ACTION_SEARCH).setData(Uri.parse("1001"));
        Activity gate = Robolectric.buildActivity(GateDispatcher.class, search).setup().get();
        waitFor(gate::isFinishing);
        Intent detail = shadowOf(gate).getNextStartedActivity();
        assertNotNull(detail);
        assertEquals(FilmCarouselAct.class.getName(), detail.getComponent().getClassName());
        assertEquals(1001, detail.getIntExtra("KEY_ITEM_ID", -1));
        assertEquals("The Long Road Home", detail.getStringExtra("KEY_ITEM_TITLE"));
    }

    @Test
    public void gateDispatcherFinishesOnASearchIntentWithoutAnItem() {
        Activity gate = Robolectric.buildActivity(GateDispatcher.class, new Intent(Intent.ACTION_SEARCH)).setup().get();
        // Without data the dispatcher finishes during setup, so no waiting is needed and no
        // activity is started.
        assertTrue(gate.isFinishing());
        assertEquals(null, shadowOf(gate).getNextStartedActivity());
    }

    // ---- helpers ----

    /** The list, once its rows read the titles (headers and section rows left out). */
    private static ListView waitForList(Activity act, int id, List<String> titles) {
        ListView list = (ListView) act.findViewById(id);
        try {
            // The shared waitFor fails with an AssertionError on timeout. Catching it and
            // comparing again makes the failure report the expected and actual titles.
            waitFor(() -> titles.equals(titles(list)));
        } catch (AssertionError e) {
            assertEquals(titles, titles(list));
        }
        return list;
    }

    /** Whether the search screen waits for a search result. */
    private static boolean inQuery(Activity act) {
        try {
            // Reads the screen's fragment field and then its in-query flag through reflection,
            // because neither is exposed.
            Field fgm = SearchAct.class.getDeclaredField("m_fgm");
            fgm.setAccessible(true);
            Field flag = SearchFgm.class.getDeclaredField("mIsInQuery");
            flag.setAccessible(true);
            return flag.getBoolean(fgm.get(act));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        // A null adapter gives an empty list. Only enabled rows are kept, which leaves out headers
        // and section rows.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.isEnabled(i)) {
                titles.add(firstText(adapter.getView(i, null, list)));
            }
        }
        return titles;
    }

    private static int rowOf(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().isEnabled(i) && title.equals(firstText(list.getAdapter().getView(i, null, list)))) {
                return i;
            }
        }
        // Fails the test when no enabled row shows the title.
        throw new AssertionError("no row " + title);
    }

    /** The first shown text in the row. */
    private static String firstText(View view) {
        // A hidden view returns null for its whole subtree, so text inside it is never picked.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((ViewGroup) view).getChildAt(i));
                // Empty texts are skipped, so the search moves on to the next child.
                if (text != null && !text.isEmpty()) {
                    return text;
                }
            }
        }
        return null;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper (and its clock) until the condition holds; the gateway's tasks run on their own threads. */
    private static void waitFor(BooleanSupplier condition) {
        // Gives up after 30 seconds of wall-clock time.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Advances the main looper's clock by 50 ms, running posted and delayed work. The 20
            // ms real sleep then gives the gateway's threads time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
