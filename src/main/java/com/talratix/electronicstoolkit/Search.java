/*
 * Runs a live item search: each keystroke and each submit in the SearchView calls search, which
 * scores the items against the query, sorts them by score and rebuilds the result grid from
 * scratch. An item's score is the sum of checkWords over every pair of one of its name's words and
 * one query word, so exact words and longer shared prefixes rank it higher. onClick opens a
 * Calculator fragment, passing the clicked item's items[...][2] value under "type".
 */
package com.talratix.electronicstoolkit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;

import java.util.Arrays;
import java.util.Comparator;

public class Search extends Fragment implements View.OnClickListener{

    View v;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){//when the fragment is made, the onCreateView will be called
        v = inflater.inflate(R.layout.fragment_search, container, false);



        SearchView sv = v.findViewById(R.id.searchBar);
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query, true);
                return true;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                search(newText, false);
                return true;
            }
        });
        sv.onActionViewExpanded();

        return v;
    }

    /**
     * Scores every item with items[i][2] below 1000 against the query words and shows the best
     * ones in rows of Main.getColumnCount() items. Typing shows at most 10 results, a submit at
     * most 25.
     */
    void search(String line, boolean submit){
        LinearLayout container = v.findViewById(R.id.resultContainer);
        // Old results are cleared first, since both typing and submitting rebuild the whole list.
        container.removeAllViews();

        // A query that starts with spaces yields an empty first word, which scores 0 against any
        // non-empty item word.
        String[] parts = line.split("\\s+");

        for(int i = 0; i < parts.length; i++){
            parts[i] = parts[i].toLowerCase();
        }

        int[][] results = {};

        int n = 0;
        for(int i = 0; i < ItemHandler.items.length; i++){
            if(ItemHandler.items[i][2] < 1000){
                // n is the item's total score; results collects pairs of {score, items[i][2]}.
                n = checkForArray(getString(ItemHandler.items[i][0]).toLowerCase().split("\\s+"), parts);
                results = append(results,new int[]{n, ItemHandler.items[i][2]});
            }
        }

        // Sorts by score, highest first; Arrays.sort on objects is stable, so equal scores keep
        // item order, which is the whole order for an empty query, where every score is 0.
        Arrays.sort(results, new Comparator<int[]>() {
            @Override
            public int compare(int[] a, int[] b) {
                return Integer.valueOf(b[0]).compareTo(a[0]);
            }
        });

        n = results.length;

        if(n > 10 && !submit){
            n = 10;
        }else if(submit){
            if(n > 25) {
                n = 25;
            }
        }

        // Example: 10 results with 3 columns give 10 / 3 = 3.33, so the loop runs for i = 0 to 3
        // and the fourth row holds one item.
        int columns = Main.getColumnCount();
        // rows of that many items; a partly filled last row is included
        for(int i = 0; i < (double) n / columns; i++) {
            LinearLayout row = new LinearLayout(getContext());

            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);


            row.setLayoutParams(rowParams);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setWeightSum(columns);
            for(int j = 0; j < columns; j++){
                // The last row may hold fewer items; slots past n stay empty.
                if(i * columns + j < n){
                    // results[k][1] holds the item's items[i][2] value; getEntryById looks the
                    // entry up by it, and that entry's [2] element goes to createItem.
                    row.addView(ItemHandler.createItem(ItemHandler.getEntryById(results[i * columns + j][1])[2], mTools.context.homePages, row));
                }
            }
            container.addView(row);
        }

    }

    /**
     * Every item word is compared with every query word, so two item words and three query words
     * give six checkWords calls.
     */
    int checkForArray(String[] items, String[] reference){
        int ret = 0;
        for(int a = 0; a < items.length; a++){
            for(int b = 0; b < reference.length; b++){
                ret += checkWords(items[a], reference[b]);
            }
        }
        return ret;
    }

    /**
     * gives an indication to how much two strings are alike
     */
    int checkWords(String str1, String str2){
        // An exact match adds 10; then each equal character at the same index, within the shorter
        // length, adds 1, plus 2 while no mismatch has come before it. Example: "ohm" vs "ohms"
        // gives 3+3+3 = 9, "ohm" vs "ohm" gives 10+9 = 19, "axc" vs "abc" gives 3+0+1 = 4.
        int n = 0;

        if(str1.equals(str2)){
            n = 10;
        }

        boolean firstmatch = true;
        int len = str1.length();
        if(str2.length() < len){
            len = str2.length();
        }
        for(int i = 0; i < len; i++){
            if(str1.charAt(i) == str2.charAt(i)){
                ++n;
                if(firstmatch){
                    n += 2;
                }
            }else{
                firstmatch = false;
            }
        }
        return n;
    }

    /**
     * Returns a new array one longer with element last; arr itself is not grown, so callers must
     * keep the returned array.
     */
    static <T> T[] append(T[] arr, T element) {
        final int N = arr.length;
        arr = Arrays.copyOf(arr, N + 1);
        arr[N] = element;
        return arr;
    }

    @Override
    public void onClick(View view) {
        Main.exit = false;

        Bundle bundle = new Bundle();
        bundle.putInt("type", ItemHandler.items[ItemHandler.getIconNum(view.getId())][2]);

        Calculator fragment = new Calculator();
        Main.replaceFragment(fragment, bundle);
    }
}
