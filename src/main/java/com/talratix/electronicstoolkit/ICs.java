/*
 * Shows a searchable library of integrated circuit pinouts built from the shared JSON object, and
 * keeps favourites and a viewing history in SharedPreferences. onStart restores the stored lists
 * with readData, fills ICList once, and then lists favourites followed by history. searchIC and
 * searchrelatedIC score every IC on a worker thread, sort the scores in descending order and post
 * result cards back to the UI thread. Tapping a card calls goToIC, which records history, draws
 * the large pinout and appends similar ICs; icButton then toggles the favourite state of the last
 * viewed IC. createICBitmap draws every pinout and fills bitmapCache, which getDisplay reads
 * first.
 */
package com.talratix.electronicstoolkit;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ICs extends Fragment {

    View rootView;
    /**
     * Set to true in onStart and to false once a search runs or an IC is opened; because it is
     * static, every instance shares it.
     */
    static boolean home;
    LayoutInflater layoutInflater;
    /**
     * Positions in this list are the indices stored in the ranking arrays and returned by
     * findICNum.
     */
    ArrayList<IC> ICList = new ArrayList<>();
    /**
     * Small card bitmaps for non-favourite ICs, matched by pin count alone, because at size 0
     * createICBitmap draws no name, pin names or numbers.
     */
    ArrayList<PinBitmap> bitmapCache = new ArrayList<>();
    /**
     * Names of favourite ICs in the order they were added; getFavourites shows them newest first.
     */
    ArrayList<String> favourites = new ArrayList<>();
    /**
     * Viewing history, oldest first; goToIC keeps at most 12 names with no duplicates, and
     * icButton treats the last element as the IC on screen.
     */
    ArrayList<String> last = new ArrayList<>();
    /**
     * Caps the rows that searchIC shows; searchrelatedIC shows about a third as many.
     */
    int maxSearchResults = 30;

    /**
     * Buttons of the icviewbar layout that goToIC wires to icButton, which only handles icbutton1.
     */
    int[] buttonIds = new int[]{R.id.icbutton1};

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ics, container, false);
        if (getActivity() == null) return rootView;
        getActivity().setTitle(R.string.title_ics);
        mTools.loadToolbar(rootView);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reloads favourites and history first, so the sections drawn below match what was stored.
        readData();
        layoutInflater = LayoutInflater.from(getContext());
        home = true;
        // ICList stays on the fragment between starts, so the JSON is parsed only while fewer than
        // 10 ICs are loaded; on a later start with the list filled, parsing and the container
        // refill are both skipped.
        if (ICList.size() < 10) {
            try {
                int icCount = Main.json.getInt("DataLength");

                for (int i = 0; i < icCount; i++) {
                    // Each entry is laid out as [name, pin count, description, pin name 1 … pin
                    // name N], so an 8-pin IC has 11 elements and its pin names sit at indices 3
                    // to 10.
                    final JSONArray entry = (JSONArray) Main.json.getJSONArray("Data").get(i);

                    String name = (String) entry.get(0);
                    int pins = (int) entry.get(1);
                    String description = (String) entry.get(2);
                    String[] pinNames = new String[pins];
                    for (int ii = 0; ii < pins; ii++) {
                        pinNames[ii] = (String) entry.get(ii + 3);
                    }
                    ICList.add(new IC(name, pins, pinNames, description));
                }
                if (getActivity() == null) return;
                try {
                    LinearLayout icContainer = getActivity().findViewById(R.id.iccontainer);
                    // Clears whatever the layout held before the favourites and history sections
                    // are appended in that order.
                    icContainer.removeAllViews();
                } catch (Exception ex) {
                }
                getFavourites(); //add favourite ic's and history
                getHistory();
            } catch (JSONException e) {
            }
        }
        if (getActivity() == null) return;

        try {
            // Reads the input field at click time and starts a new ranking.
            getActivity().findViewById(R.id.icsearchbutton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    searchIC(((EditText) (getActivity().findViewById(R.id.icsearchinput))).getText().toString());
                }
            });
        } catch (Exception ex) {
        }
    }

    private void getFavourites() {
        if (getActivity() == null) return;
        TextView favouritesBar = createTextBar(R.string.favourites, mTools.getColor(R.attr.colorPrimary2), mTools.getColor(R.attr.textlight));

        ((LinearLayout) getActivity().findViewById(R.id.iccontainer)).addView(favouritesBar);
        if (favourites.size() > 0) {
            // Walks backwards so the most recently added favourite comes first; an exception while
            // building one card skips only that entry.
            for (int i = favourites.size() - 1; i >= 0; i--) {
                try {
                    int nr = findICNum(favourites.get(i));
                    ((LinearLayout) getActivity().findViewById(R.id.iccontainer)).addView(getDisplay(ICList.get(nr).name, ICList.get(nr).description, ICList.get(nr).pinCount, ICList.get(nr).pins));
                } catch (Exception ignored) {

                }
            }
        } else {
            TextView text = createTextBar(R.string.nofavouritesyet, mTools.getColor(R.attr.background_gray), mTools.getColor(R.attr.text));
            ((LinearLayout) getActivity().findViewById(R.id.iccontainer)).addView(text);
        }
    }

    private void getHistory() {
        if (getActivity() == null) return;
        TextView historyBar = createTextBar(R.string.history, mTools.getColor(R.attr.colorPrimary2), mTools.getColor(R.attr.textlight));
        ((LinearLayout) getActivity().findViewById(R.id.iccontainer)).addView(historyBar);
        if (last.size() > 0) {
            // Newest history entry first, as with favourites.
            for (int i = last.size() - 1; i >= 0; i--) {
                int nr = findICNum(last.get(i));

                ((LinearLayout) getActivity().findViewById(R.id.iccontainer)).addView(getDisplay(ICList.get(nr).name, ICList.get(nr).description, ICList.get(nr).pinCount, ICList.get(nr).pins));
            }
        } else {
            TextView text = createTextBar(R.string.nohistoryyet, mTools.getColor(R.attr.background_gray), mTools.getColor(R.attr.text));
            ((LinearLayout) getActivity().findViewById(R.id.iccontainer)).addView(text);
        }
    }

    /**
     * Builds a full-width, centred heading row from a string resource; the colours are applied
     * only while a context is attached.
     */
    private TextView createTextBar(int res, int background, int color) {
        final TextView text1 = new TextView(getContext());
        text1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        text1.setTextSize(18);
        if (getContext() != null) {
            text1.setBackgroundColor(background);

            text1.setTextColor(color);
        }

        text1.setText(getText(res));
        text1.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        text1.setGravity(Gravity.CENTER);
        return text1;
    }

    /**
     * Ranks every IC against the query off the UI thread, then replaces the container's contents
     * with up to maxSearchResults cards in descending score order.
     */
    public void searchIC(@NonNull final String query) {
        home = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int[][] ranking = new int[ICList.size()][2];
                for (int i = 0; i < ICList.size(); i++) {
                    String name = ICList.get(i).name;
                    String description = ICList.get(i).description;
                    String search = query.toLowerCase();
                    name = name.toLowerCase();
                    description = description.toLowerCase();
                    // Whitespace splits the query into keys; a leading space yields an empty first
                    // key.
                    String[] key = search.split("\\s+");
                    int score = 0;
                    // A query that contains the full IC name gets 40, which outranks the prefix
                    // score of at most 13 per key.
                    if (search.contains(name))
                        score += 40;
                    for (String aKey : key) {
                        // Prefix scoring per key: a match on the name's first character gives 8,
                        // then the second gives 4, then the third gives 1, each counted only if
                        // the previous one matched. For example, query "ne556" against name
                        // "ne555" scores 8+4+1 = 13, with no 40 because the query does not contain
                        // "ne555".
                        if (search.length() > 0 && aKey.length() > 0 && aKey.charAt(0) == name.charAt(0)) {
                            score += 8;
                            if (search.length() > 1 && aKey.length() > 1 && aKey.charAt(1) == name.charAt(1)) {
                                score += 4;
                                if (search.length() > 2 && aKey.length() > 2 && aKey.charAt(2) == name.charAt(2)) {
                                    score += 1;
                                }
                            }
                        }
                        // A key found as a space-delimited word in the description gives 8, and
                        // any other occurrence gives 1. An empty key still matches through
                        // contains(""), so a blank query gives every IC at least 1.
                        if (description.contains(" " + aKey + " "))
                            score += 8;
                        else if (description.contains(aKey)) {
                            score += 1;
                        }
                    }
                    // Column 0 holds the score and column 1 the ICList index, so the two move
                    // together during the sort.
                    ranking[i][0] = score;
                    ranking[i][1] = i;
                }

                // Bubble sort into descending score order; swapping only on strict less-than keeps
                // equal scores in ICList order. With n ICs it always makes n full passes.
                for (int i3 = 0; i3 < ranking.length; i3++) {
                    for (int i2 = 0; i2 < ranking.length - 1; i2++) {
                        if (ranking[i2][0] < ranking[i2 + 1][0]) {
                            int swap = ranking[i2][0];
                            final int swap2 = ranking[i2][1];
                            ranking[i2][0] = ranking[i2 + 1][0];
                            ranking[i2][1] = ranking[i2 + 1][1];
                            ranking[i2 + 1][0] = swap;
                            ranking[i2 + 1][1] = swap2;
                        }
                    }
                }
                // The fragment may have detached while the worker was running.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        LinearLayout container = getActivity().findViewById(R.id.iccontainer);
                        if (container == null) return;
                        container.removeAllViews();

                        // Because the scores are sorted, the first zero ends the list. A zero at
                        // position 0 means nothing matched, so a single placeholder card with pin
                        // count 0 and the quoted query is shown instead.
                        for (int i = 0; i < Math.min(ranking.length, maxSearchResults); i++) {
                            if (ranking[i][0] != 0) {
                                container.addView(getDisplay(ICList.get(ranking[i][1]).name, ICList.get(ranking[i][1]).description, ICList.get(ranking[i][1]).pinCount, ICList.get(ranking[i][1]).pins));
                            } else if (i == 0) {
                                if (getContext() == null) return;
                                container.addView(getDisplay(getContext().getString(R.string.no_ic_found), getContext().getString(R.string.nothing_found_for) + " " + "\"" + query + "\".", 0, null));
                                return;
                            } else
                                return;
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Appends a heading and then, from a worker thread, cards for ICs whose descriptions share
     * words with the shown IC; it adds below what goToIC placed and does not clear the container.
     */
    public void searchrelatedIC(@NonNull final String shownDescription, final String shownName) {
        if (getActivity() == null) return;
        final LinearLayout container = getActivity().findViewById(R.id.iccontainer);
        TextView info = createTextBar(R.string.similar, mTools.getColor(R.attr.colorPrimary2), mTools.getColor(R.attr.textlight));

        container.addView(info);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int[][] ranking = new int[ICList.size()][2];
                for (int i = 0; i < ICList.size(); i++) {
                    String description = ICList.get(i).description;
                    int score = 0;
                    // Subtracts 500 from the IC being shown, so it sorts below every other IC,
                    // whose scores never go negative; without this it would match all of its own
                    // words and rank first.
                    if (ICList.get(i).name.equals(shownName)) score -= 50 * 10;
                    String search = shownDescription.toLowerCase();
                    description = description.toLowerCase();
                    String[] key = search.split("\\s+");
                    for (String aKey : key) {
                        // Each word of the shown description found anywhere in the candidate's
                        // description adds 5, and a repeated word counts again.
                        if (description.contains(aKey)) score += 5;
                    }

                    ranking[i][0] = score;
                    ranking[i][1] = i;
                }
                //sorteer lijst
                for (int i3 = 0; i3 < ranking.length; i3++) {
                    for (int i2 = 0; i2 < ranking.length - 1; i2++) {
                        if (ranking[i2][0] < ranking[i2 + 1][0]) {
                            final int swap = ranking[i2][0];
                            final int swap2 = ranking[i2][1];
                            ranking[i2][0] = ranking[i2 + 1][0];
                            ranking[i2][1] = ranking[i2 + 1][1];
                            ranking[i2 + 1][0] = swap;
                            ranking[i2 + 1][1] = swap2;
                        }
                    }
                }

                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {


                        // 30 / 2.3 is about 13.04, so at most 14 rows (i = 0 to 13) are shown; as
                        // in searchIC, the first zero score ends the list.
                        for (int i = 0; i < Math.min(ranking.length, maxSearchResults / 2.3f); i++) {
                            if (ranking[i][0] != 0) {
                                container.addView(getDisplay(ICList.get(ranking[i][1]).name, ICList.get(ranking[i][1]).description, ICList.get(ranking[i][1]).pinCount, ICList.get(ranking[i][1]).pins));
                            } else if (i == 0) {
                                container.addView(getDisplay(getString(R.string.no_similar_ics), "", 0, null));
                                return;
                            } else
                                return;

                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Inflates one result card with a title, a description and a small pinout; tapping the card
     * opens the IC named in its title view.
     */
    private View getDisplay(final String title, String description, int pins, String[] pinNames) {
        View displayview = layoutInflater.inflate(R.layout.icdisplay, null, false);

        TextView displayName = displayview.findViewById(R.id.ictext1);
        displayName.setText(title);

        TextView displayDes = displayview.findViewById(R.id.ictext2);
        displayDes.setText(description);

        boolean iviewSet = false;
        // Non-favourites reuse the first cached bitmap with the same pin count. Favourites carry a
        // star, so they are drawn anew each time and createICBitmap does not cache them.
        if (!isFavourite(title))//favourites always need to be colored
            for (int i = 0; i < bitmapCache.size(); i++)
                if (bitmapCache.get(i).pins == pins) {
                    ((ImageView) displayview.findViewById(R.id.icimage)).setImageBitmap(bitmapCache.get(i).bitmap);
                    iviewSet = true;
                    break;
                }
        // A cache miss draws at size 0, which also adds the result to bitmapCache for later cards
        // with this pin count.
        if (!iviewSet)
            ((ImageView) displayview.findViewById(R.id.icimage)).setImageBitmap(createICBitmap(title, pins, pinNames, 0, isFavourite(title)));

        displayview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The name is read back from the card, so the placeholder card passes its message
                // text, which goToIC matches to no IC.
                final TextView text = v.findViewById(R.id.ictext1);
                String name = text.getText().toString();
                goToIC(name);
            }
        });
        return displayview;
    }

    /**
     * Opens the IC with the given name: it updates and saves the history, then replaces the
     * container with the view bar, the large pinout and the description, and finally appends
     * similar ICs. An unknown name changes nothing except home.
     */
    public void goToIC(final String name) {
        home = false;
        if (getActivity() == null) return;

        for (int i = 0; i < ICList.size(); i++) {
            if (ICList.get(i).name.equals(name)) {
                for (int i1 = last.size() - 1; i1 >= 0; i1--) //remove double's in history
                    if (last.get(i1).equals(name))
                        last.remove(i1);

                // Any earlier copy was removed above, so the list grows by at most one here, and
                // dropping one oldest entry keeps it at 12; adding a 13th distinct name drops
                // index 0.
                last.add(name);
                int keep = 12;
                if (last.size() > keep)
                    last.remove(0);
                saveData();

                View viewBar = layoutInflater.inflate(R.layout.icviewbar, null, false);
                LinearLayout container = getActivity().findViewById(R.id.iccontainer);
                container.removeAllViews();
                container.addView(viewBar);


                final ImageView pinout = new ImageView(getContext());
                final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                pinout.setLayoutParams(layoutParams);
                // icButton looks up this id to swap in the redrawn bitmap.
                pinout.setId(R.id.inicimageid);
                pinout.setAdjustViewBounds(true);
                // Size 1 draws the large 800 by 500 pinout with the name, pin names and pin
                // numbers.
                pinout.setImageBitmap(createICBitmap(ICList.get(i).name, ICList.get(i).pinCount, ICList.get(i).pins, 1, isFavourite(i)));
                container.addView(pinout);


                final TextView des = new TextView(getContext());
                final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                des.setLayoutParams(params);

                des.setTextColor(Color.rgb(34, 34, 34));

                des.setText(ICList.get(i).description);
                des.setTextSize(16);
                container.addView(des);

                // The buttons belong to the view bar added above, so the lookup works only after
                // that view is in the hierarchy.
                for (int buttonId : buttonIds)
                    getActivity().findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            icButton(view);
                        }
                    });
                // Similar ICs are appended below the description.
                searchrelatedIC(ICList.get(i).description, ICList.get(i).name);

                break;
            } else if (i + 1 >= ICList.size()) { //niets gevonden
                break;
            }
        }
    }

    /**
     * Toggles the favourite state of the last viewed IC on a worker thread, saves it and shows a
     * toast, then redraws the large pinout with or without the star on the UI thread.
     */
    private void icButton(final View v) {
        if (getActivity() == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // One toggle at a time, so two quick taps cannot both add the IC.
                synchronized (ICs.this) {
                // The last history entry is the IC on screen, because goToIC appends it before
                // building the view.
                final int nr = findICNum(last.get(last.size() - 1));
                final Bitmap bmp;

                switch (v.getId()) {
                    case R.id.icbutton1: //favourites
                        if (!isFavourite(last.get(last.size() - 1))) {
                            favourites.add(last.get(last.size() - 1));
                            showToast(getString(R.string.addtofav));
                            saveData();
                        } else {
                            // remove(Object) drops the first matching name; isFavourite has just
                            // confirmed that the name is present.
                            favourites.remove(last.get(last.size() - 1));
                            showToast(getString(R.string.removefromfav));
                            saveData();
                        }

                        // Drawn after the toggle so the star reflects the new state; size 1
                        // bitmaps are never cached.
                        bmp = createICBitmap(last.get(last.size() - 1), ICList.get(nr).pinCount, ICList.get(nr).pins, 1, isFavourite(nr));
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((ImageView) getActivity().findViewById(R.id.inicimageid)).setImageBitmap(bmp);
                            }
                        });
                        return;
                }
                }
            }
        }).start();
    }

    /**
     * Linear search by exact name; it returns 0 when no IC matches, so callers then get the first
     * IC's data.
     */
    private int findICNum(final String name) {
        for (int i = 0; i < ICList.size(); i++)
            if (name.equals(ICList.get(i).name))
                return i;

        return 0;
    }

    /**
     * Index overload: checks the name at that ICList position against the favourites.
     */
    private boolean isFavourite(final int nr) {
        for (int i = 0; i < favourites.size(); i++) {
            if (favourites.get(i).equals(ICList.get(nr).name)) {
                return true;
            }
        }
        return false;
    }

    private boolean isFavourite(final String name) {
        for (int i = 0; i < favourites.size(); i++) {
            if (favourites.get(i).equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Draws a DIP-style pinout: a body rectangle, a half-circle notch, pin rectangles on both
     * sides, and at size 1 the name, pin names and pin numbers. Size 0 gives 80 by 80, size 1
     * gives 800 by 500, and any other value gives 32 by 32. With 0 or 1 pins only the white
     * background is drawn, with no star.
     */
    public Bitmap createICBitmap(@NonNull String name, final int pins, String[] pinnames, final int size, final boolean favourite) {
        int width = 80, height = 80;
        if (size == 0) {
            width = 80;
            height = 80;
        } else if (size == 1) {
            width = 800;
            height = 500;
        } else {
            width = 32;
            height = 32;
        }

        final Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        if (getContext() != null)
            canvas.drawColor(ContextCompat.getColor(getContext(), R.color.white));
        if (pins > 1) {
            float temp = 8;
            // The body height is 8/10 of the bitmap height, and half the body width is a quarter
            // of that times 1 + 2/pins. For example, at size 1 with 8 pins: 500/10*8 = 400, 400/4
            // = 100, and 100 * 1.25 = 125.
            float temp42 = height / 10f * temp;
            temp = temp42 / 4;
            final int halfBodyWidth = (int) (temp * (1f + (1f / (pins / 2f))));
            final int offset = (height / 10);
            int temp2 = (height / 10);
            paint.setTextSize(temp2);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setAntiAlias(true);

            if (size == 1) {
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                canvas.drawText(name, (width / 2), height / 12, paint);
            }

            paint.setStyle(Paint.Style.STROKE);

            // The body spans from height/10 to 9*height/10; at 800 by 500 that is x 275 to 525 and
            // y 50 to 450.
            canvas.drawRect((width / 2) - halfBodyWidth, temp2, (width / 2) + halfBodyWidth, temp2 * 9, paint);


            // Pin-1 notch: a half circle at the top of the body. Its width is halfBodyWidth using
            // int division.
            final RectF rectF = new RectF((width / 2) - halfBodyWidth / 2,
                    0, (width / 2) + halfBodyWidth / 2, height / 5);
            // A sweep from 0 to 180 degrees draws the lower half of the oval; at 800 by 500 the
            // oval spans x 338 to 462 and y 0 to 100, so the visible half sits between y 50 and
            // 100, with its flat edge on the body's top line.
            canvas.drawArc(rectF, 0, 180, true, paint);

            temp42 = height / 10f * 8f;
            // pin pitch: the body height divided over the pins of one side
            temp42 /= pins / 2;
            float temp32 = temp42 / 1.9f;
            // Pin length is the pitch divided by 1.9, never below 5 px; on the 80 px card with 8
            // pins that is 64/4/1.9 ≈ 8.4.
            final float pinLength = temp32 < 5 ? 5 : temp32;

            // Label text size is the pitch divided by 1.6, which is 62.5 in the 8-pin example.
            temp32 = temp42 / 1.6f;
            paint.setTextSize(temp32);
            int i = 0;
            while (i < pins / 2) {
                if (size == 1) // als 0 betekend dat je hem klein wilt zien voor de library
                    paint.setStyle(Paint.Style.STROKE);

                // Each pin fills its slot minus a sixth as a gap; in the 8-pin example, pin 1
                // spans y 50 to about 133.
                float TopY = offset + i * temp42;
                float BottomY = offset + (i + 1) * temp42 - temp42 / 6;

                // The left side carries pins 1 to pins/2 from top to bottom.
                canvas.drawRect((width / 2) - halfBodyWidth - pinLength, TopY, (width / 2) - halfBodyWidth, BottomY, paint);
                if (size == 1) {
                    paint.setTextAlign(Paint.Align.RIGHT);
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);

                    // The pin name is right-aligned outside the pin, and the number is
                    // left-aligned just inside the body.
                    canvas.drawText(pinnames[i], (width / 2) - halfBodyWidth - pinLength * 1.2f, TopY + temp32, paint);
                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText((i + 1) + "", (width / 2) - halfBodyWidth + pinLength * 0.25f, TopY + temp32, paint);
                    paint.setStyle(Paint.Style.STROKE);
                }

                // The right side counts back from the last pin, so in an 8-pin IC the row with pin
                // 1 also holds pin 8, numbering counter-clockwise around the package.
                canvas.drawRect((width / 2) + halfBodyWidth, TopY, (width / 2) + halfBodyWidth + pinLength, BottomY, paint);
                if (size == 1) {
                    paint.setTextAlign(Paint.Align.LEFT);
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    canvas.drawText(pinnames[pins - 1 - i], (width / 2) + halfBodyWidth + 1.2f * pinLength, TopY + temp32, paint);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(pins - i + "", (width / 2) + halfBodyWidth - pinLength * 0.25f, TopY + temp32, paint);
                }
                i++;
            }

            // The star sits in the top-left corner: 2 to 13 px on the 80 px card, and 20 to 88 px
            // on the 800 px view.
            if (favourite) {
                int temp5 = width / 40;
                int temp6 = width / 6;
                Rect r = new Rect(temp5, temp5, temp6, temp6);
                if (size == 1) {
                    temp6 = width / 9;
                    r = new Rect(temp5, temp5, temp6, temp6);
                }
                final Bitmap starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star);
                canvas.drawBitmap(starBitmap, null, r, paint);
            }
        }

        // Only small non-favourite bitmaps are cached, which is what getDisplay looks up; each
        // such call appends a new entry.
        if (size == 0 && !favourite)
            bitmapCache.add(new PinBitmap(bitmap, pins));

        return bitmap;
    }

    /**
     * Stores each list as a length key plus one key per index, e.g. favlength=2 with fav0 and
     * fav1. Keys beyond a shrunken length stay in storage, but readData reads only up to the
     * stored length.
     */
    private void saveData() {
        if (getContext() == null) return;
        final SharedPreferences.Editor editor = getContext().getSharedPreferences("favData", Context.MODE_PRIVATE).edit();
        editor.putInt("favlength", favourites.size());
        editor.putInt("lastlength", last.size());

        for (int i = 0; i < favourites.size(); i++) {
            editor.putString("fav" + i, favourites.get(i));
        }
        for (int i = 0; i < last.size(); i++) {
            editor.putString("last" + i, last.get(i));
        }
        // apply() writes asynchronously and does not block the caller.
        editor.apply();
    }

    /**
     * Replaces the current lists with the stored ones. A missing indexed key yields an empty
     * name.
     */
    private void readData() {
        if (getContext() == null) return;
        favourites.clear();
        last.clear();
        final SharedPreferences prefs = getContext().getSharedPreferences("favData", Context.MODE_PRIVATE);
        // Both lengths default to 0, so nothing is added before the first save.
        final int favlength = prefs.getInt("favlength", 0);
        final int lastlength = prefs.getInt("lastlength", 0);

        for (int i = 0; i < favlength; i++)
            favourites.add(prefs.getString("fav" + i, ""));

        for (int i = 0; i < lastlength; i++)
            last.add(prefs.getString("last" + i, ""));
    }

    /**
     * Posts the toast to the UI thread, so icButton can call it from its worker thread.
     */
    public void showToast(final CharSequence text) {
        if (getActivity() != null && getContext() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(getContext().getApplicationContext(), text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * One cached card bitmap and the pin count it was drawn for.
     */
    class PinBitmap {
        int pins;
        Bitmap bitmap;

        private PinBitmap(final Bitmap bitmap, final int pins) {
            this.bitmap = bitmap;
            this.pins = pins;
        }
    }

    /**
     * One parsed IC; pins holds pinCount names in pin-number order, starting with pin 1.
     */
    class IC {
        int pinCount;
        String name, description;
        String[] pins;

        private IC(final String name, final int pinCount, final String[] pins, final String description) {
            this.pinCount = pinCount;
            this.name = name;
            this.description = description;
            this.pins = pins;
        }
    }
}
