/*
 * Robolectric tests that start Main and drive its screens through clicks, toolbar and drawer menu
 * actions and back presses. They then check tiles, toasts, started intents, dialogs and saved
 * preferences. Helpers wrap the common steps: tab, bar and nav press a control or menu item and
 * let the main looper run, and star opens a tool and presses its favourite button. Started takes
 * the next intent the activity launched, and restarted builds the Main that intent names. The
 * purchase and the static Main.theme are reset after each test.
 */
package com.talratix.electronicstoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.PaidUser;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * The app's own screens, each driven from the start: home, favourites, action bar, back, drawer,
 * options and pro.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @After
    public void tearDown() {
        // Resetting the purchase and Main.theme keeps the pro and theme tests from changing how
        // later tests start.
        PaidUser.clear();
        Main.theme = R.style.AppTheme;
    }

    @Test
    public void homeTabsAndBackOutOfACategory() {
        Main main = App.start();
        tab(main, R.id.topFavoritesButton);
        // A first start has no favourites, and the category tab lists three categories.
        assertEquals(0, App.tileNames(main).size());
        tab(main, R.id.topCateogriesButton);
        assertEquals(Arrays.asList("Calculators", "Colour codes", "References and tools"), App.tileNames(main));

        // Grid index 2 is the References and tools category, whose nine tiles end with IC pinouts.
        main.findViewById(ItemHandler.tileIds[2]).performClick();
        idle();
        assertEquals(9, App.tileNames(main).size());
        assertEquals("IC pinouts", App.tileNames(main).get(8));

        // Back leaves the category for the overview, then leaves the overview for the full grid of
        // 33, without finishing the activity.
        main.onBackPressed();
        idle();
        assertEquals(3, App.tileNames(main).size());
        main.onBackPressed();
        idle();
        assertEquals(33, App.tileNames(main).size());
        assertFalse(main.isFinishing());

        // A page whose build never finished is built again after 200 polls.
        main.homePages.toolsView = null;
        Home.setMode(Home.MODE_TOOLS);
        App.waitFor(() -> App.tileNames(main).size() == 33);
        assertEquals(33, App.tileNames(main).size());
    }

    @Test
    public void theStarKeepsAFavouriteAcrossStarts() {
        Main main = App.start();
        tab(main, R.id.topFavoritesButton);
        assertTrue(shows(main, "No favourites yet"));

        tab(main, R.id.topToolsButton);
        // Entry 25 is LED colours. Starring it shows a toast, swaps the icon to the remove star
        // and makes it the only favourite.
        star(main, 25);
        assertEquals("Item added", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.star_remove, starIcon(main));
        bar(main, R.id.home);
        tab(main, R.id.topFavoritesButton);
        App.waitFor(() -> App.tileNames(main).contains("LED colours"));
        assertEquals(Arrays.asList("LED colours"), App.tileNames(main));

        // A second start reads the favourite back. Starring it again removes it and stores a
        // dashboard size of 0.
        Main next = App.start();
        tab(next, R.id.topFavoritesButton);
        assertEquals(Arrays.asList("LED colours"), App.tileNames(next));
        star(next, 25);
        assertEquals("Item removed", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.star_add, starIcon(next));
        bar(next, R.id.home);
        tab(next, R.id.topFavoritesButton);
        App.waitFor(() -> shows(next, "No favourites yet"));
        assertTrue(shows(next, "No favourites yet"));
        assertEquals(0, next.getSharedPreferences("data", 0).getInt("dashboardSize", -1));
    }

    @Test
    public void homeAndSearchInTheActionBar() {
        Main main = App.start();
        // Tile 24 opens the fuse colour tool, as asserted below; home from the toolbar brings back
        // the 33-tile grid.
        App.clickTile(main, 24);
        bar(main, R.id.home);
        assertTrue(App.shown(main) instanceof Home);
        assertEquals(33, App.tileNames(main).size());

        bar(main, R.id.search);
        SearchView search = main.findViewById(R.id.searchBar);
        // The tiles are filtered while typing, without submitting: 'led' leaves 10 tiles with LED
        // colours first. A submitted 'ohms law' leaves 25 tiles with Ohm's law first.
        search.setQuery("led", false);
        assertEquals(10, App.tileNames(main).size());
        assertEquals("LED colours", App.tileNames(main).get(0));
        search.setQuery("ohms law", true);
        assertEquals(25, App.tileNames(main).size());
        assertEquals("Ohm's law", App.tileNames(main).get(0));

        // A filtered result clicked by its entry id must open its tool both from the tools grid
        // and, below, from the category overview.
        search.setQuery("fuse", false);
        App.clickTile(main, 24);
        assertTrue(App.shown(main) instanceof FuseColors);

        // a result opens its tool when home was left in the category overview, too
        bar(main, R.id.home);
        tab(main, R.id.topCateogriesButton);
        bar(main, R.id.search);
        ((SearchView) main.findViewById(R.id.searchBar)).setQuery("fuse", false);
        App.clickTile(main, 24);
        assertTrue(App.shown(main) instanceof FuseColors);
    }

    @Test
    public void aPaidUsersLockedToolOpensAndBackLeavesFormulaToolAndHome() throws Exception {
        PaidUser.buy();
        Main first = App.start();
        // The purchase found at the start restarts Main, so the grid is built without locks.
        assertEquals(Main.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        Main main = App.start();
        // Tile 5 has no pro cover in the grid of the restarted, paid Main.
        assertNull(main.findViewById(ItemHandler.tileIds[5]).findViewById(R.id.proCover));

        // Back goes from Formulas to Calculator to Home, and only a back press from Home finishes
        // the activity.
        App.clickTile(main, 5);
        assertTrue(App.shown(main) instanceof Calculator);
        assertEquals(5, Main.activePage);
        main.findViewById(R.id.formula).performClick();
        idle();
        assertTrue(App.shown(main) instanceof Formulas);

        main.onBackPressed();
        idle();
        assertTrue(App.shown(main) instanceof Calculator);
        main.onBackPressed();
        idle();
        assertTrue(App.shown(main) instanceof Home);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void drawerEntries() {
        Main main = App.start();
        // Each drawer entry is checked by the intent it starts, taken in turn from the activity's
        // queue.
        nav(main, R.id.nav_rate);
        assertEquals("market://details?id=com.talratix.electronicstoolkit", started(main).getDataString());
        nav(main, R.id.nav_options);
        assertEquals(options.class.getName(), started(main).getComponent().getClassName());
        nav(main, R.id.nav_website);
        assertEquals("https://www.toolkit.example", started(main).getDataString());
        nav(main, R.id.nav_privacy);
        assertTrue(started(main).getDataString().contains("/privacy"));

        nav(main, R.id.nav_email);
        // Email and share start a wrapping intent whose EXTRA_INTENT holds the actual message, as
        // a chooser does.
        Intent email = started(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("contact@toolkit.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Electronics Toolkit", email.getStringExtra(Intent.EXTRA_SUBJECT));
        nav(main, R.id.nav_share);
        Intent share = started(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://"));

        // Pro opens a dialog and not an activity; other apps replaces the content and the title.
        nav(main, R.id.nav_pro);
        assertEquals("Pro version", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        nav(main, R.id.nav_otherapps);
        assertTrue(App.shown(main) instanceof otherApps);
        assertEquals("Other apps", main.getTitle().toString());

        // A banner load still under way when options opens fails there, with no banner to hide.
        nav(main, R.id.nav_options);
        ((AdView) main.findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());
        Robolectric.buildActivity(options.class, started(main)).setup();
    }

    @Test
    @Config(shadows = ScreensTest.LastAdRequest.class, instrumentedPackages = "com.google.android.gms.ads")
    public void optionsSetLanguageThemeAndConsent() {
        Main main = App.start();
        // The start's own ad request must already exist and carry no npa extra, since npa() reads
        // that request directly.
        assertNull(npa());
        nav(main, R.id.nav_options);
        options opts = Robolectric.buildActivity(options.class, started(main)).setup().get();

        // Consent: the next ad request asks for non-personalised ads, and the choice is stored.
        CheckBox consent = opts.findViewById(R.id.consentBox);
        // Consent starts checked. Unchecking it shows after the restart, when the new Main's ad
        // request carries npa = 1.
        assertTrue(consent.isChecked());
        consent.performClick();

        Spinner language = opts.findViewById(R.id.spinner1);
        // Position 2 of the language spinner is nl. Choosing it stores the code and restarts Main,
        // whose tiles, tab button and drawer then show the Dutch strings.
        language.setSelection(2);
        idle();
        assertEquals("nl", opts.getSharedPreferences("lang", 0).getString("lang", ""));
        ActivityController<Main> restart = restarted(opts);
        Main dutch = restart.get();
        assertTrue(App.tileNames(dutch).contains("Wet van Ohm"));
        assertEquals("Gereedschap", ((Button) dutch.findViewById(R.id.topToolsButton)).getText().toString());
        assertEquals("App beoordelen", ((NavigationView) dutch.findViewById(R.id.nav_view))
                .getMenu().findItem(R.id.nav_rate).getTitle().toString());
        assertEquals("1", npa());
        // Main.onPause saves it through ALib.save; ALib.load reads it back at the next start.
        restart.pause();
        // Consent is set to true before load, so only the saved false value can turn it back.
        main.aLib.consent.consent = true;
        main.aLib.load();
        assertFalse(main.aLib.consent.consent);

        // Each translation names its own code, which the language spinner shows as selected.
        String[] codes = {"nl", "de", "fr", "es", "pt", "ru", "in", "zh"};
        // The codes start at spinner position 2, so the code at index i must map back to i + 2,
        // and each locale must translate the Ohm's law title.
        for (int i = 0; i < codes.length; i++) {
            Configuration conf = new Configuration(main.getResources().getConfiguration());
            conf.setLocale(new Locale(codes[i]));
            Context local = main.createConfigurationContext(conf);
            assertEquals(i + 2, opts.langIndex(local.getString(R.string.lang)));
            assertNotEquals("Ohm's law", local.getString(R.string.title_ohms_law));
        }

        // Theme: Dark, White and Standard, each with its own window and toolbar colours.
        Spinner theme = opts.findViewById(R.id.spinner2);
        // Each row holds a theme spinner position, the expected window colour and the expected
        // toolbar colour; each selection restarts Main, and the rebuilt Main is checked.
        int[][] colours = {{1, 0xFF121212, 0xFF263238}, {2, 0xFFFAFAFA, 0xFFFFFFFF}, {0, 0xFFFFFFFF, 0xFF1565C0}};
        for (int[] c : colours) {
            theme.setSelection(c[0]);
            idle();
            Main themed = restarted(opts).get();
            assertEquals(c[1], ((ColorDrawable) themed.getWindow().getDecorView().getBackground()).getColor());
            assertEquals(c[2], ((ColorDrawable) themed.findViewById(R.id.toolbar).getBackground()).getColor());
        }
    }

    @Test
    public void proDialogShowsThePriceAndBuyingLeavesToolsLocked() {
        Main main = App.start();
        // Entry 1000 opens the pro dialog with its price line.
        App.clickTile(main, 1000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("For only €2.99", ((TextView) dialog.findViewById(R.id.priceText)).getText().toString());

        // The buy button here ends in an Error toast, so pro stays off and tile 5 keeps its cover.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertFalse(main.aLib.hasProVersion);
        assertNotNull(main.findViewById(ItemHandler.tileIds[5]).findViewById(R.id.proCover));

        // A locked tile shows a new pro dialog and leaves Home on screen.
        App.clickTile(main, 5);
        AlertDialog locked = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, locked);
        assertEquals("For only €2.99", ((TextView) locked.findViewById(R.id.priceText)).getText().toString());
        assertTrue(App.shown(main) instanceof Home);
    }

    /**
     * Keeps the request the banner was last asked to load.
     */
    @Implements(AdView.class)
    public static class LastAdRequest extends ShadowViewGroup {
        /**
         * This is static, so the test reads it without reaching the shadow instance; it holds only
         * the latest request.
         */
        static AdRequest request;

        @Implementation
        protected void loadAd(AdRequest adRequest) {
            request = adRequest;
        }
    }

    private static String npa() {
        // Reads the npa extra from the AdMob adapter bundle of the last request. It throws a
        // NullPointerException if no ad has been loaded yet.
        return LastAdRequest.request.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa");
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so work posted by a click takes effect before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tab(Main main, int button) {
        main.findViewById(button).performClick();
        // Waits until the home pages have a current view, that is, until the tab's content is
        // built.
        App.waitFor(() -> main.homePages.currentView != null);
    }

    private static void star(Main main, int type) {
        App.clickTile(main, type);
        main.findViewById(R.id.addToDashboard).performClick();
        idle();
    }

    private static int starIcon(Main main) {
        // Returns the resource id the star button's drawable was created from, which tells the add
        // icon from the remove icon.
        return shadowOf(((ImageButton) main.findViewById(R.id.addToDashboard)).getDrawable()).getCreatedFromResId();
    }

    private static boolean shows(Main main, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Searches only the views under the container, matching them by their text.
        main.findViewById(R.id.container).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    private static void bar(Main main, int item) {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    private static void nav(Main main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    private static Intent started(Activity activity) {
        // Robolectric removes the intent it returns, so each call takes the next one in launch
        // order.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Builds the Main that the activity restarted, as the system would.
     */
    private static ActivityController<Main> restarted(Activity from) {
        Intent intent = started(from);
        // Fails unless the next started intent targets Main.
        assertEquals(Main.class.getName(), intent.getComponent().getClassName());
        ActivityController<Main> main = Robolectric.buildActivity(Main.class, intent).setup();
        // Waits until the rebuilt Main shows tiles, so the caller reads a finished grid.
        App.waitFor(() -> App.tileNames(main.get()).size() > 0);
        return main;
    }
}
