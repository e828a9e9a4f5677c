/*
 * Builds the home screen's tile grids and handles taps on their tiles. create lays out a list of
 * item ids as rows of Main.getColumnCount() tiles on a new thread and stores the result in
 * toolsView, categoriesView or favoritesView, which Home.setMode attaches once set.
 * getCategoryView builds the grid for the open category on the calling thread. Each tile's view id
 * encodes what it opens, and onClick decodes it to switch category, open a calculator or run one
 * of the fixed actions. mode and list record the page shown and, under categories, which list is
 * open.
 */
package com.talratix.electronicstoolkit;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class HomePages implements View.OnClickListener{
    /**
     * categoriesView, toolsView and favoritesView stay null until their build thread finishes;
     * container is the host set by Home.onCreateView, and currentView is the page last passed to
     * it.
     */
    LinearLayout categoriesView, toolsView,favoritesView,container, currentView;
    View view;
    /** Counts favourites builds; only the latest one may set favoritesView. */
    private volatile int favoritesBuild;
    /**
     * Home.onStart reads this to restore the page; it starts on tools.
     */
    int mode = Home.MODE_TOOLS;
    int list = 1100; // when 1100, first view of all categories, else, category icons.
    /**
     * Private copies of Home's mode values, which they must stay equal to.
     */
    private static int MODE_TOOLS = 2;
    private static int MODE_CATEGORIES = 3;
    Main context;

    HomePages(Main c){
        this.context = c;
    }
    /**
     * Starts three independent builds at once; they can finish in any order, and Home retries
     * until the page it wants is set. categoriesView is built from whichever list is open at this
     * moment.
     */
    void preLoad() {

        create(getToolIds(), 0, false);
        // isCategoryOverview is true only for the top-level category list, so those tiles get
        // category ids.
        create(ItemHandler.getListById(list), 1, list == 1100);
        create(getFavorites(), 2,false);



    }

    /**
     * Rebuilds only the favourites grid, from the dashboard as it is now.
     */
    void reloadFavorites(){

        create(getFavorites(), 2, false);
    }

    /**
     * add picks the field the finished grid is stored in: 0 tools, 1 categories, 2 favourites.
     */
    void create(final int[] ids, final int add, final boolean isCategoryOverview) {
        // For targets other than favourites build is 0, so the staleness check below applies only
        // to favourites.
        final int build = add == 2 ? ++favoritesBuild : 0;
        Thread thread = new Thread(new Runnable() {

            public void run() {
                LinearLayout ll = new LinearLayout(mTools.context);
                ll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT));
                ll.setOrientation(LinearLayout.VERTICAL);
                LayoutInflater vi = (LayoutInflater) mTools.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (vi == null) return;
                // The row count is ceil(ids / columns): 7 ids in 3 columns need 3 rows, the last
                // holding one tile before the break below.
                for (int j = 0; j < Math.ceil(ids.length / (double) Main.getColumnCount()); j++) {
                    // An exception while building one row drops only that row; the remaining rows
                    // are still built.
                    try {
                        LinearLayout row = new LinearLayout(context);
                        row.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                        for (int i = 0; i < Main.getColumnCount(); i++) {
                            // row j, column i
                            if (((j * Main.getColumnCount()) + i) >= ids.length)
                                break;
                            int s = ids[(j * Main.getColumnCount()) + i];


                            View x = vi.inflate(R.layout.item_home, row, false);


                            DisplayMetrics metrics = new DisplayMetrics();
                            mTools.context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Main.getColumnWidth(), RelativeLayout.LayoutParams.MATCH_PARENT);
                            // The leftover width is split equally as left and right margins around
                            // each tile: a 1080 px screen with 3 columns of 300 px leaves 180,
                            // which is 60 per column or 30 on each side.
                            int margin = (metrics.widthPixels - (Main.getColumnWidth()*Main.getColumnCount())) / Main.getColumnCount() / 2;
                            params.setMargins(margin,5,margin,5);

                            x.setLayoutParams(params);

                            ((TextView) x.findViewById(R.id.name)).setText(ItemHandler.getEntryById(s)[0]);

                            int[] catItem = ItemHandler.getCategoryItem(s);
                            if (catItem.length > 0 && mTools.context != null) {
                                mTools.context.getString(catItem[0]);
                            }

                            ((ImageView) x.findViewById(R.id.image)).setImageResource(ItemHandler.getEntryById(s)[1]);
                            // Tiles whose entry field 3 is nonzero, and every tile once
                            // hasProVersion is set, lose any pro cover; the rest get one stacked
                            // on top of the image, added only if the layout does not already
                            // contain it.
                            if (ItemHandler.getEntryById(s)[3] != 0 || context.aLib.hasProVersion) {

                                ImageView cover = (ImageView) x.findViewById(R.id.proCover);


                                if (cover != null) {
                                    ((RelativeLayout) x.findViewById(R.id.imageContainer)).removeView(cover);
                                }
                            } else {
                                if (x.findViewById(R.id.proCover) == null) {
                                    ImageView cover;

                                    cover = new ImageView(mTools.context);
                                    RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    coverParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                    cover.setLayoutParams(coverParams);
                                    cover.setAdjustViewBounds(true);
                                    cover.setId(R.id.proCover);
                                    cover.setImageResource(R.drawable.pro_cover);
                                    ((RelativeLayout) x.findViewById(R.id.imageContainer)).addView(cover);
                                }
                                // lock/cover stuff
                            }

                            // set onclick stuff
                            if (isCategoryOverview) {
                                // cateogry selected
                                x.setId(ItemHandler.tileIds[ItemHandler.getItemCategoryIndex(s)]);
                            } else {
                                // its items
                                int is = ItemHandler.getItemIndex(s);
                                // Ids at or beyond tileIds.length are used as the view id directly.
                                // Smaller ones are mapped through tileIds, and onClick reads them
                                // back with getIconNum.
                                if (s >= ItemHandler.tileIds.length) {
                                    x.setId(s);
                                } else {
                                    x.setId(ItemHandler.tileIds[is]);
                                }
                            }
                            // Every tile reports to this object's onClick, which decodes the id
                            // set above.
                            x.setOnClickListener(HomePages.this);
                            // add to row
                            row.addView(x);

                        }
                        ll.addView(row);
                    } catch (Exception ignored) {
                    }
                }


                // The field is assigned only after every row has been added.
                if (add == 0) {
                    toolsView = ll;
                } else if (add == 1) {
                    categoriesView = ll;
                } else if (add == 2) {
                    // An empty favourites list gets a centred hint instead of a blank page.
                    if(ids.length == 0 ){
                        TextView t = new TextView(mTools.context);
                        t.setTextColor(mTools.getColor(R.attr.text));
                        t.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                        t.setText(R.string.nofavouritesyet);
                        t.setGravity(Gravity.CENTER);
                        t.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
                        ll.addView(t);
                    }
                    // If favourites are rebuilt twice in quick succession, builds 1 and 2 race;
                    // should build 1 finish last, it sees favoritesBuild at 2 and discards its
                    // grid.
                    if (build == favoritesBuild) favoritesView= ll;

                }


            }
        });
        thread.start();
    }


    /**
     * Builds the grid for list on the calling thread and returns it, or returns null when no
     * inflater is available, in which case Home retries. Home calls this only when list is not
     * 1100, so every tile gets an item id. Exceptions here are not caught.
     */
    LinearLayout getCategoryView() {

        int[] ids = ItemHandler.getListById(list);

        LinearLayout ll = new LinearLayout(mTools.context);
        ll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        ll.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater vi = (LayoutInflater) mTools.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (vi == null) return null;
        for (int j = 0; j < Math.ceil(ids.length / (double) Main.getColumnCount()); j++) {
            LinearLayout row = new LinearLayout(context);
            row.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            for (int i = 0; i < Main.getColumnCount(); i++) {
                // row j, column i
                if (((j * Main.getColumnCount()) + i) >= ids.length)
                    break;
                int s = ids[(j * Main.getColumnCount()) + i];


                View x = vi.inflate(R.layout.item_home, row, false);

                DisplayMetrics metrics = new DisplayMetrics();
                mTools.context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Main.getColumnWidth(), RelativeLayout.LayoutParams.MATCH_PARENT);
               int margin = (metrics.widthPixels - (Main.getColumnWidth()*Main.getColumnCount())) / Main.getColumnCount() / 2;

                params.setMargins(margin, 5, margin, 5);

                x.setLayoutParams(params);

                ((TextView) x.findViewById(R.id.name)).setText(ItemHandler.getEntryById(s)[0]);

                int[] catItem = ItemHandler.getCategoryItem(s);
                if (catItem.length > 0 && mTools.context != null) {
                    mTools.context.getString(catItem[0]);
                }

                ((ImageView) x.findViewById(R.id.image)).setImageResource(ItemHandler.getEntryById(s)[1]);
                if (ItemHandler.getEntryById(s)[3] != 0 || context.aLib.hasProVersion) {

                    ImageView cover = (ImageView) x.findViewById(R.id.proCover);


                    if (cover != null) {
                        ((RelativeLayout) x.findViewById(R.id.imageContainer)).removeView(cover);
                    }
                } else {
                    if (x.findViewById(R.id.proCover) == null) {
                        ImageView cover;

                        cover = new ImageView(mTools.context);
                        RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        coverParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        cover.setLayoutParams(coverParams);
                        cover.setAdjustViewBounds(true);
                        cover.setId(R.id.proCover);
                        cover.setImageResource(R.drawable.pro_cover);
                        ((RelativeLayout) x.findViewById(R.id.imageContainer)).addView(cover);
                    }
                    // lock/cover stuff
                }

                // set onclick stuff
                int is = ItemHandler.getItemIndex(s);
                if (s >= ItemHandler.tileIds.length) {
                    x.setId(s);
                } else {
                    x.setId(ItemHandler.tileIds[is]);
                }
                x.setOnClickListener(this);
                // add to row
                row.addView(x);

            }
            ll.addView(row);
        }
        return ll;
    }

    /**
     * Order matters. In the category overview any of its tiles selects a category (search results
     * are handled here too, as items). Ids 1000-1003 are pro, store rating, options and other apps.
     * Everything else is an item.
     */
    @Override
    public void onClick(final View view) {


        Main.exit = false;
        int i = view.getId();
        // A tile sits in a row inside the page, so its grandparent identifies the overview grid,
        // and only those tiles choose a category. The chosen list id replaces list, which stays
        // unchanged if the lookup throws. setMode then shows getCategoryView, because list is no
        // longer 1100.
        if (mode == MODE_CATEGORIES && list == 1100 && view.getParent().getParent() == categoriesView) {
            try {
                list = ItemHandler.getListById(1100)[ItemHandler.getIconNum(view.getId())];
            } catch (Exception ignored) {
            }
            Home.setMode(MODE_CATEGORIES);
        } else if (i == 1000) {
            if (mTools.context == null) return;
            context.aLib.iap.showPro();

        } else if (i == 1001) {
            if (context == null) return;
            // Opens the app's store page through the market scheme; if no activity handles that,
            // the store's web page is tried, and a failure there is ignored.
            Uri marketUri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent marketIntent = new Intent(Intent.ACTION_VIEW,marketUri);
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                context.startActivity(marketIntent);
            }
            catch (ActivityNotFoundException e) {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
                }catch (Exception sd){}
            }
        } else if (i == 1002) {
            if (context == null) return;
            context.startActivity(new Intent(context, options.class));
        } else if (i == 1003) {
            if (mTools.context == null) return;
            Main.exit = false;
            mTools.context.replaceFragment(new otherApps(), R.id.container);

        } else if (ItemHandler.items[ItemHandler.getIconNum(view.getId())][3] != 0 || context.aLib.hasProVersion) {

            // An item tile opens a Calculator when its field 3 is nonzero or pro is owned, passing
            // field 2 of the same entry as "type".
            Bundle extras = new Bundle();
            extras.putInt("type", ItemHandler.items[ItemHandler.getIconNum(view.getId())][2]);
            Main.replaceFragment(new Calculator(), extras);

        } else {

            // Otherwise the pro offer is shown.
            context.aLib.iap.showPro();

        }

    }
    /**
     * Collects field 2 of every item where that field is below 1100. Items whose field 3 is 3 are
     * inserted at the front, each ahead of the previous one, so for A then B marked 3 and C not,
     * the result is B, A, C.
     */
    int[] getToolIds() {
        List<Integer> values = new ArrayList<>();

        for (int i = 0; i < ItemHandler.items.length; i++) {
            if (ItemHandler.items[i][2] < 1100) {

                if (ItemHandler.items[i][3] == 3) {
                    values.add(0, ItemHandler.items[i][2]);
                } else {
                    values.add(ItemHandler.items[i][2]);
                }
            }

        }
        int[] result = new int[values.size()];
        for (int i = 0; i < values.size(); i++)
            result[i] = values.get(i);
        return result;
    }
    int[] getFavorites() {

        // Copies the dashboard ids in order; an empty dashboard yields an empty array, which
        // create turns into the no-favourites hint.
        int[] vals = new int[mTools.context.dashboard.size()];
        for (int i = 0; i < mTools.context.dashboard.size(); i++) {
            vals[i] = mTools.context.dashboard.get(i);
        }

        return vals;
    }
}
