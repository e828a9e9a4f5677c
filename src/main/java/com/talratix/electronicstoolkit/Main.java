/*
 * The main activity hosts the navigation drawer, the toolbar menu and the fragment container where
 * every screen is swapped in. In onCreate it applies the stored language and theme before any
 * layout is inflated, registers itself with mTools, loads the saved dashboard and starts a
 * background refresh of the IC data. It then shows Home. Static fields (exit, formulaOpen,
 * activePage, json, theme, itemWidth) are shared with the fragments, and onBackPressed reads them
 * to choose the next screen. The dashboard list is saved to the "data" preferences on pause and on
 * destroy. Static helpers format numbers, check numeric text and swap fragments through
 * mTools.context.
 */
package com.talratix.electronicstoolkit;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Main extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Holds the mode and list values that the menu handlers and onBackPressed read and reset.
     */
    HomePages homePages;
    /**
     * When true, Back finishes the activity from the tool list or returns there from another Home
     * mode. Search, options, pro and other-apps set it false so that Back first returns to Home.
     */
    public static boolean exit = true;
    ActionBarDrawerToggle toggle;
    /**
     * Refreshed in every onStart so that static users get an inflater bound to the current
     * activity.
     */
    static LayoutInflater minflater;
    /**
     * Static, so a theme chosen earlier survives activity recreation unless the stored preference
     * overrides it.
     */
    static int theme = R.style.AppTheme;
    static float itemWidth = 100;

    /**
     * activePage is the page id that addToDashboard toggles and that Back reopens in Calculator
     * after Formulas; page 56 has its own Back branch.
     */
    static int activePage, currentPage;
    ALib aLib = null;


    /**
     * onPause and onResume catch any exception from its calls, so it may stay null.
     */
    static AdView adView;

    /**
     * Set when Formulas is opened; onBackPressed uses it once to return to the Calculator of
     * activePage, then clears it.
     */
    static boolean formulaOpen;

    // dashboard
    ArrayList<Integer> dashboard = new ArrayList<>();

    /**
     * Read from preferences and replaced from the network, both on background threads.
     */
    static JSONObject json;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Load theme
        try {
            // The locale must change before setTheme and setContentView so that the inflated
            // layout uses the stored language.
            loadLanguage();
            SharedPreferences data = getSharedPreferences("theme", Context.MODE_PRIVATE);
            // -1 is returned when nothing is stored. It and any value other than 0, 1 or 2 keep
            // the current static theme.
            int storedTheme = data.getInt("theme", -1);
            if (storedTheme == 0)
                Main.theme = R.style.AppTheme;
            else if (storedTheme == 1)
                Main.theme = R.style.AppThemeDark;
            else if (storedTheme == 2)
                Main.theme = R.style.AppThemeWhite;
        } catch (Exception ignore) {
        }
        // Must precede setContentView, or the layout would be inflated with the previous theme.
        setTheme(theme);

        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.nothing, R.string.nothing);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        setSupportActionBar(toolbar);

        // on screens smaller than large, lock to portrait
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < 3) {
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        ItemHandler.setup();
        loadOldPro();

        // Static helpers such as getColumnCount, the static replaceFragment and onResume reach the
        // activity through mTools.context, so this must run before them.
        mTools.setContext(this);
        // dashboard starts empty for each new activity, so this fills it once per instance.
        load();

        // Load IC Data
        loadICs();

        // aLib is used later by onPause, onDestroy, showFormula and the drawer items, so it must
        // be created here.
        aLib = ALib.create(this, "interstitial");

        super.onCreate(savedInstanceState);

        // Truncated to whole pixels; getColumnCount and getColumnWidth divide by this value.
        itemWidth = (int) getResources().getDimension(R.dimen.itemWidth);


        homePages = new HomePages(this);
        homePages.preLoad();
        // Added to the back stack as the first screen; later swaps go through replaceFragment
        // without the back stack.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new Home()).addToBackStack(null).commit();

    }

    @Override
    protected void onStart() {
        super.onStart();
        minflater = LayoutInflater.from(this);
    }

    static int getColumnCount() {
        int x;
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            mTools.context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            // Float division then floor, e.g. 1080 / 250 = 4.32 gives 4 columns. A screen narrower
            // than itemWidth gives 0. If mTools.context is null the call throws and 4 is used.
            x = (int) Math.floor(displayMetrics.widthPixels / itemWidth);
        } catch (Exception e) {
            x = 4;
        }
        return x;
    }

    /**
     * Column width minus a 20 px margin, e.g. 1080 / 4 - 20 = 250. If getColumnCount returns 0, the
     * division throws and itemWidth is returned instead.
     */
    static int getColumnWidth() {
        int x;
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            mTools.context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            x = displayMetrics.widthPixels / getColumnCount();
        } catch (Exception e) {
            return (int) itemWidth;
        }
        return (x - 20);
    }

    void loadLanguage() {
        try {

            SharedPreferences data = getSharedPreferences("lang", Context.MODE_PRIVATE);
            // "A" is the default meaning no choice; any other stored value is used as a language
            // code.
            String lang = data.getString("lang", "A");

            if (!lang.equals("A")) {

                //set lang to app
                Resources res = getResources();
                // Change locale settings in the app.
                DisplayMetrics dm = res.getDisplayMetrics();
                Configuration conf = res.getConfiguration();
                conf.setLocale(new Locale(lang));
                res.updateConfiguration(conf, dm);
            }
        } catch (Exception e) { /* donoting */ }
    }


    void loadICs() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The stored copy is read first so that getData sends its VersionCode and only
                // replaces it with a newer one; getData starts its own second thread.
                readICData();
                getData();
            }
        }).start();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //save data
        save();
        aLib.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home/up action should open or close the drawer.
        if (toggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.buttons, menu);

        MenuItem homeButton = menu.findItem(R.id.home);
        homeButton.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                try {
                    // Check if no view has focus:
                    View view = mTools.context.getCurrentFocus();
                    // The keyboard can only be hidden through the window token of a focused view.
                    if (view != null) {
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                } catch (Exception e) {
                    Log.d("MENUDDDD"," ERROR");
                }

                // exit true and tool mode make the next Back finish the activity from Home.
                exit = true;
                homePages.mode = Home.MODE_TOOLS;
                replaceFragment(new Home(), null);

                // Returning false leaves the click unconsumed, so normal menu-item handling still
                // runs.
                return false;
            }
        });

        MenuItem searchIcone = menu.findItem(R.id.search);
        searchIcone.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Cleared so that Back from Search returns to Home instead of finishing.
                exit = false;
                replaceFragment(new Search(), null);
                return false;
            }
        });

        return true;
    }

    void showFormula() {

        // Formulas open only with the pro flag; otherwise the pro offer is shown and formulaOpen
        // stays false.
        if (!aLib.hasProVersion) {
            aLib.iap.showPro();
        } else {
            formulaOpen = true;
            // The int overload always gives the fragment an empty argument Bundle.
            replaceFragment(new Formulas(), R.id.container);
        }

    }

    /**
     * Toggles activePage in the dashboard. If present, its first occurrence is removed and the
     * star shows add; otherwise it is appended and the star shows remove. E.g. [3, 56] with page
     * 56 becomes [3], and pressing again gives [3, 56]. Either way it saves and reloads favorites.
     */
    void addToDashboard() {
        boolean add = true;
        int page = activePage;
        int r;

        for (r = 0; r < dashboard.size(); r++) {
            // get(r) unboxes the Integer, so values are compared, not references.
            if (dashboard.get(r) == page) {
                // remove(int) removes by index; the break right after avoids skipping the element
                // shifted into place.
                dashboard.remove(r);
                add = false;

                aLib.showToast("Item removed");

                save();

                ImageButton dashboardBtn = findViewById(R.id.addToDashboard);
                // The button is only present in some layouts, so it may be null.
                if (dashboardBtn != null)
                    dashboardBtn.setImageResource(R.drawable.star_add);

                homePages.reloadFavorites();
                break;
            }
        }

        if (add) {

            dashboard.add(page);

            aLib.showToast("Item added");


            ImageButton dashboardBtn = findViewById(R.id.addToDashboard);
            if (dashboardBtn != null)
                dashboardBtn.setImageResource(R.drawable.star_remove);
            save();
            homePages.reloadFavorites();
        }

    }


    @Override
    public void onBackPressed() {
        ((ViewGroup) findViewById(R.id.container)).removeAllViews();

        // With ICs.home false, Back from page 56 reopens Calculator type 56 and leaves exit and
        // formulaOpen unchanged.
        if (activePage == 56 && !ICs.home) {
            Bundle args = new Bundle();
            args.putInt("type", 56);
            replaceFragment(new Calculator(), args);
            return;
        } else if(exit) {


            // Finish only from the tool list; any other Home mode first falls back to tools.
            if (homePages.mode == Home.MODE_TOOLS) {
                finish();

            } else {
                homePages.mode = Home.MODE_TOOLS;
                replaceFragment(new Home(), null);
            }
        } else {

            // Back from Formulas returns to the Calculator of activePage with exit false, so a
            // later Back goes to Home.
            if (formulaOpen) {

                formulaOpen = false;
                try {
                    exit = false;
                    Bundle args = new Bundle();
                    args.putInt("type", activePage);
                    replaceFragment(new Calculator(), args);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }


            try {
                 // In categories mode the first Back resets list to 1100; only when list is
                 // already 1100 does mode switch to tools. Home is shown in both cases.
                 if (homePages.mode == Home.MODE_CATEGORIES) {

                    if (homePages.list != 1100) {
                        homePages.list = 1100;
                    } else {
                        homePages.mode = Home.MODE_TOOLS;
                    }
                }
                replaceFragment(new Home(), null);
            } catch (Exception e) { /* donothing */ }
            // The next Back from Home is then handled by the exit branch.
            exit = true;
        }
        // Reached by every path except the two early returns; the formula path clears the flag
        // itself.
        formulaOpen = false;
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_rate) {
            aLib.rateApp();
        } else if (id == R.id.nav_options) {
            // Screens opened from the drawer set exit false so that Back returns to Home.
            exit = false;
            Intent intent = new Intent(this, options.class);
            startActivity(intent);
        } else if (id == R.id.nav_pro) {
            aLib.iap.showPro();
            exit = false;
        } else if (id == R.id.nav_otherapps) {
            exit = false;
            replaceFragment(new otherApps(), R.id.container);
        } else if (id == R.id.nav_email) {
            aLib.email();
        } else if (id == R.id.nav_website) {
            aLib.website();
        } else if (id == R.id.nav_privacy) {
            Uri uri = Uri.parse("https://www.toolkit-app.example/en/mobile/privacy?o=et");
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception ignore) {
            }
        } else if (id == R.id.nav_share) {
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");

                // Add data to the intent, the receiving app will decide
                // what to do with it.
                intent.putExtra(Intent.EXTRA_SUBJECT, "Electronics Toolkit for Android and ios");
                intent.putExtra(Intent.EXTRA_TEXT, "Let me recommend you this application\n\nhttps://www.toolkit-app.example/link?l=et_a");

                startActivity(Intent.createChooser(intent, "Choose sharing method"));
            } catch (Exception ignore) {
            }
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The drawer closes after every item, including unrecognised ones.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onPause() {
        try {
            adView.pause();
        } catch (Exception ignore) {
        }
        // Saving here keeps dashboard changes if the process ends before onDestroy runs.
        save();
        aLib.save();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads mode through mTools.context, so the context must already be set.
        Home.setMode(mTools.context.homePages.mode);

        try {
            adView.resume();
        } catch (Exception ignore) {
        }

        // Points aLib back at this instance after each resume.
        aLib.setActivity(this);
    }

    /**
     * Replaces any existing arguments with an empty Bundle, clears the target container's views
     * and commits without the back stack. Any exception, including a commit after state is saved,
     * is swallowed and the screen stays as it was.
     */
    public void replaceFragment(Fragment fragment, int id) {
        try {
            fragment.setArguments(new Bundle());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            //removes old view
            ((ViewGroup) findViewById(id)).removeAllViews();

            transaction.replace(id, fragment, fragment.getClass().getName());
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

            transaction.commit();
        } catch (Exception e) { }
    }

    /**
     * Copies a true hasPro from the "pro" preferences into "data"; it never writes false.
     */
    void loadOldPro() {
        SharedPreferences data = getSharedPreferences("pro", 0);
        if (data.getBoolean("hasPro", false)) {
            SharedPreferences.Editor editor = getSharedPreferences("data", 0).edit();
            editor.putBoolean("hasPro", true);
            editor.apply();
        }
    }

    /**
     * Sends the stored VersionCode (0 when none) to the web service. Replies "0" or "1" end the
     * update without change. A JSON reply replaces json and is persisted only if none is stored or
     * its VersionCode is higher, e.g. stored 12 and reply 13 replaces, reply 12 keeps. Unparseable
     * replies are ignored.
     */
    private void getData() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // check if there is a newer
                    if (json == null)
                        json = new JSONObject();

                    int VersionCode = 0;
                    try {
                        if (json.has("VersionCode"))
                            VersionCode = json.getInt("VersionCode");
                    } catch (JSONException ignored) {

                    }

                    String res = ALib.makeWebServiceCall("https://www.toolkit-app.example/php/getICs?v=" + VersionCode + "&c=YOUR_CLIENT_CODE");

                    if (res.equals("0") || res.equals("1"))
                        return;

                    JSONObject ICJson;
                    try {
                        ICJson = new JSONObject(res);
                        if (!json.has("VersionCode") || ICJson.getInt("VersionCode") > json.getInt("VersionCode")) {
                            json = ICJson;
                            saveICData();
                        }
                    } catch (JSONException je) {
                    }
                }
            }).start();
        } catch (Exception ignore) {
        }
    }

    private void saveICData() {
        if (json == null)
            return;

        // The whole object is stored as one JSON string under "json".
        String data = json.toString();
        SharedPreferences.Editor editor = getSharedPreferences("ICData", Context.MODE_PRIVATE).edit();
        editor.putString("json", data);
        editor.apply();
    }

    private void readICData() {
        SharedPreferences dictionary = getSharedPreferences("ICData", Context.MODE_PRIVATE);
        String data = dictionary.getString("json", "");

        // Stored strings of 10 characters or fewer, including the empty default, leave json
        // untouched.
        if (data.length() > 10) {
            try {
                json = new JSONObject(data);
            } catch (JSONException ignored) {

            }
        }
    }

    private void load() {
        SharedPreferences dictionary = getSharedPreferences("data", Context.MODE_PRIVATE);
        // Entries are read by index up to dashboardSize; a missing entry reads as 0.
        int size = dictionary.getInt("dashboardSize", 0);
        for (int i = 0; i < size; i++)
            dashboard.add(dictionary.getInt("dashboard" + i, 0));
    }

    void save() {
        SharedPreferences.Editor editor = getSharedPreferences("data", Context.MODE_PRIVATE).edit();
        // Entries beyond the new size from a longer earlier list stay in storage, but load ignores
        // them because it reads only dashboardSize entries.
        editor.putInt("dashboardSize", dashboard.size());
        for (int i = 0; i < dashboard.size(); i++) {
            editor.putInt("dashboard" + i, dashboard.get(i));
        }
        editor.apply();
    }

    /**
     * Up to four decimals when the fractional part is at least 0.0001 in magnitude, otherwise a
     * whole number. E.g. 2.5 gives "2.5", 1.23456 gives "1.2346", 3.00005 gives "3" and -1.25
     * gives "-1.25". DecimalFormat uses the default locale's decimal separator.
     */
    public static String dts(double value) {
        DecimalFormat format;
        if (value >= 0)
            if (value - Math.floor(value) >= 0.0001)
                format = new DecimalFormat("0.####");
            else
                format = new DecimalFormat("0");
        else if (value - Math.ceil(value) <= -0.0001)
            format = new DecimalFormat("0.####");
        else
            format = new DecimalFormat("0");
        return format.format(value);
    }

    public static boolean isLandscape(Main activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * True only for non-empty strings of Unicode digits, so "-5", "1.0" and "" are false.
     */
    public static boolean isInteger(String str) {
        int size = str.length();

        for (int i = 0; i < size; i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }

        return size > 0;
    }

    /**
     * Any mix of digits, '.', 'r' and 'R' passes, including "1.2.3" and "r"; empty is false.
     */
    public static boolean isNum(String str) {
        int size = str.length();

        for (int i = 0; i < size; i++) {
            if (!Character.isDigit(str.charAt(i)) && str.charAt(i) != '.' && str.charAt(i) != 'r' && str.charAt(i) != 'R') {
                return false;
            }
        }

        return size > 0;
    }


    /**
     * The tag "ese" guards against re-entry while text is set. The watcher is detached so this
     * setText does not trigger it. The != check compares references, which matches because the
     * same literal is stored just below. Any earlier tag is overwritten with null.
     */
    public static void setText(EditText editText, String text, TextWatcher textChangeListener) {
        if (editText.getTag() != "ese") {
            editText.setTag("ese");

            editText.removeTextChangedListener(textChangeListener);
            editText.setText(text);
            editText.addTextChangedListener(textChangeListener);

            editText.setTag(null);
        }
    }

    /**
     * Uses mTools.context as the activity. A null args keeps the fragment's existing arguments.
     * Only the commit is guarded, so a missing container throws from here.
     */
    public static void replaceFragment(Fragment fragment, Bundle args) {
        if (args != null)
            fragment.setArguments(args);

        FragmentTransaction transaction = mTools.context.getSupportFragmentManager().beginTransaction();

        //removes old view
        ((ViewGroup) mTools.context.findViewById(R.id.container)).removeAllViews();

        transaction.replace(R.id.container, fragment, fragment.getClass().getName());
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        try {
            transaction.commit();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        // Forwards every result to aLib after the default handling.
        aLib.onActivityResult(requestCode, responseCode, intent);
    }
}
