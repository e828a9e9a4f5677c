/*
 * Tests of the IC pinout screen and its data. At start, Main fetches the IC list, caches the JSON
 * in the "ICData" preferences under "json" and holds it in the static Main.json. A later start
 * fills Main.json again from the cache or from a newer fetch. The screen tests search, open an IC,
 * star it as a favourite and check the history, reading the screen by walking the views under
 * iccontainer.
 */
package com.talratix.electronicstoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * IC pinouts with the stand-in server of stubs/server running (README's test command).
 */
@RunWith(RobolectricTestRunner.class)
public class ICsTest {

    @Before
    public void newProcess() {
        // Main.json lives as long as the process does; every test starts as a new one.
        Main.json = null;
    }

    @Test
    public void startFetchesAndCachesTheICDataAndALaterStartKeepsTheCache() throws Exception {
        SharedPreferences cache = App.start().getSharedPreferences("ICData", 0);
        // A cached string longer than ten characters is taken as the sign that the fetch has been
        // written.
        App.waitFor(() -> cache.getString("json", "").length() > 10);
        String fetched = cache.getString("json", "");
        JSONObject data = new JSONObject(fetched);
        // The fetched data is at version 3 with 20 entries, and its first entry is named 555.
        assertEquals(3, data.getInt("VersionCode"));
        assertEquals(20, data.getInt("DataLength"));
        assertEquals("555", data.getJSONArray("Data").getJSONArray(0).getString(0));

        // With Main.json cleared, the second start must fill it again, while the cached string
        // stays exactly the same.
        Main.json = null;
        App.start();
        App.settle();
        assertEquals(fetched, cache.getString("json", ""));
        assertEquals(3, Main.json.getInt("VersionCode"));
    }

    @Test
    public void aCurrentVersionAnswersNothingNewAndTheCacheStaysAnOlderOneIsReplaced() {
        String current = "{\"VersionCode\":3,\"DataLength\":1,\"Data\":[[\"X1\",2,\"cached chip\",\"A\",\"B\"]]}";
        Main main = App.start();
        SharedPreferences cache = main.getSharedPreferences("ICData", 0);
        App.waitFor(() -> cache.getString("json", "").length() > 10);
        // A one-entry cache at the current version 3 must survive the next start, so searching for
        // 555 finds nothing.
        cache.edit().putString("json", current).commit();
        Main.json = null;
        main = App.start();
        App.settle();
        assertEquals(current, cache.getString("json", ""));
        // Tile 56 opens the IC screen, as the next test asserts.
        App.clickTile(main, 56);
        search(main, "555");
        assertEquals(Arrays.asList("No IC found", "Nothing found for \"555\"."), texts(main));

        // Lowering the cached version to 1 makes the next start replace it with the full data,
        // which contains 555 and version 3.
        cache.edit().putString("json", current.replace(":3,", ":1,")).commit();
        Main.json = null;
        App.start();
        App.waitFor(() -> cache.getString("json", "").contains("\"555\""));
        assertTrue(cache.getString("json", "").contains("\"VersionCode\":3"));
    }

    @Test
    public void icPinoutsSearchOpenFavouriteAndBack() {
        Main main = App.start();
        App.waitFor(() -> Main.json != null && Main.json.has("Data"));
        App.clickTile(main, 56);
        assertTrue(App.shown(main) instanceof ICs);
        assertEquals(Arrays.asList("Favourites", "No favourites yet", "History", "No history yet"), texts(main));

        search(main, "555 timer");
        // The query 555 timer matches exactly two ICs, with 555 first.
        assertEquals(Arrays.asList("555", "556"), names(main));

        openFirst(main);
        // Opening an IC shows its image, its description and a Similar ICs list led by 556.
        App.waitFor(() -> names(main).size() > 0);
        assertNotNull(((ImageView) main.findViewById(R.id.inicimageid)).getDrawable());
        assertEquals(Arrays.asList("Single timer for delay and oscillator circuits, bipolar", "Similar ICs"),
                texts(main).subList(0, 2));
        assertEquals("556", names(main).get(0));

        SharedPreferences fav = main.getSharedPreferences("favData", 0);
        main.findViewById(R.id.icbutton1).performClick();
        // The favourite count reaching 1 shows the star stored the IC. Settle lets the remaining
        // work finish before fav0 is read.
        App.waitFor(() -> fav.getInt("favlength", 0) == 1);
        App.settle();
        assertEquals("555", fav.getString("fav0", ""));

        main.onBackPressed();
        App.waitFor(() -> texts(main).contains("History"));
        assertTrue(App.shown(main) instanceof ICs);
        // Back from the IC returns to the list, where 555 now appears under both Favourites and
        // History.
        assertEquals(Arrays.asList("555", "555"), names(main));
        assertEquals("History", texts(main).get(3));
        main.onBackPressed();
        App.waitFor(() -> App.shown(main) instanceof Home);
        assertTrue(App.shown(main) instanceof Home);

        // A new start reloads the data and still lists both the favourite and the history entry.
        Main.json = null;
        Main again = App.start();
        App.waitFor(() -> Main.json != null && Main.json.has("Data"));
        App.clickTile(again, 56);
        assertEquals(Arrays.asList("555", "555"), names(again));
        assertEquals("Favourites", texts(again).get(0));
        openFirst(again);
        // a stop and start (the app sent to the background and back) keeps one copy of each
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(again);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(again);
        again.findViewById(R.id.icbutton1).performClick();
        // The default of 1 means a missing key cannot pass; 0 means the star removed the single
        // stored copy.
        App.waitFor(() -> fav.getInt("favlength", 1) == 0);
        assertEquals(0, fav.getInt("favlength", 1));
    }

    @Test
    public void aSearchThatMatchesNothingShowsTheNoICCard() {
        Main main = App.start();
        App.waitFor(() -> Main.json != null && Main.json.has("Data"));
        App.clickTile(main, 56);
        search(main, "zzz");
        assertEquals(Arrays.asList("No IC found", "Nothing found for \"zzz\"."), texts(main));
    }

    /**
     * The texts are taken before the click, and the wait holds until they change, so a search that
     * leaves the screen text as it was ends the wait without a change.
     */
    private static void search(Main main, String text) {
        ((EditText) main.findViewById(R.id.icsearchinput)).setText(text);
        List<String> before = texts(main);
        main.findViewById(R.id.icsearchbutton).performClick();
        App.waitFor(() -> !texts(main).equals(before));
    }

    /**
     * Clicks the row that holds the first IC image, which is the top row of the list.
     */
    private static void openFirst(Main main) {
        ((View) main.findViewById(R.id.icimage).getParent()).performClick();
    }

    /**
     * The IC names of the rows the IC screen shows, top to bottom.
     */
    private static List<String> names(Main main) {
        List<String> out = new ArrayList<>();
        collect(main.findViewById(R.id.iccontainer), out, true);
        return out;
    }

    /**
     * Every text of the IC screen below the search bar: bars, rows, the description.
     */
    private static List<String> texts(Main main) {
        List<String> out = new ArrayList<>();
        collect(main.findViewById(R.id.iccontainer), out, false);
        return out;
    }

    private static void collect(View v, List<String> out, boolean names) {
        // Buttons are skipped because Button extends TextView, and names mode keeps only ictext1
        // views. The walk is depth first, so the order follows the layout from top to bottom.
        if (v instanceof TextView && !(v instanceof Button) && (!names || v.getId() == R.id.ictext1))
            out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), out, names);
    }
}
