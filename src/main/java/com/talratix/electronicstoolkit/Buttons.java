/*
 * Shows a three-button menu, first applying a saved language choice to the app resources and then
 * wiring each button to one click handler. Clicks that come within 50 ms of the last accepted
 * click are dropped. The rest set the shared Main.exit flag and go through changeFragment. That
 * method either swaps a Home or ICs fragment into a container via replaceFragment, or opens an app
 * store page for another package. replaceFragment empties the target container's views before
 * committing a fading replace.
 */
package com.talratix.electronicstoolkit;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Locale;

public class Buttons extends Fragment implements View.OnClickListener{

    /**
     * Holds the uptime in ms of the last accepted click; its starting value of zero lets the first
     * click pass.
     */
    private long mLastClickTime = 0;
    /**
     * Each id must name a Button in fragment_buttons, since each lookup is cast to Button and
     * given this fragment as its listener.
     */
    int[] ids = new int[]{R.id.b1, R.id.b2, R.id.b3};

    public Buttons() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Get Language
        SharedPreferences preferences = getContext().getSharedPreferences("lang",Context.MODE_PRIVATE);
        // "A" is returned when nothing is stored and leaves the locale untouched; any other stored
        // value is used as a language code.
        String language = preferences.getString("lang","A");
        if(!language.equals("A")) {
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            // setLocale exists from API 17; older versions assign the locale field instead.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
                conf.setLocale(new Locale(language));
            else
                conf.locale = new Locale(language);
            // Updating before inflation makes the layout below resolve its strings in the chosen
            // language.
            res.updateConfiguration(conf, dm);
        }

        //Inflate
        View rootView = inflater.inflate(R.layout.fragment_buttons, container, false);
        for(int n : ids) {
            Button button = (Button) rootView.findViewById(n);
            button.setOnClickListener(this);
        }
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // mis-clicking prevention, using threshold of 50 ms
        if (SystemClock.elapsedRealtime() - mLastClickTime < 50) {
            return;
        }
        // Only accepted clicks move the timer. For example, with taps at 0, 30 and 60 ms, the 30
        // ms tap is dropped and the 60 ms tap is accepted.
        mLastClickTime = SystemClock.elapsedRealtime();

        // Ids other than the three buttons fall through with no effect.
        switch (view.getId()) {
            case R.id.b1:
                //List Data
                Main.exit = true;
                changeFragment(0);
                break;
            case R.id.b2:
                //ICs
                Main.exit = false;
                changeFragment(1);
                break;
            case R.id.b3:
                //Upgrade
                Main.exit = false;
                changeFragment(2);
                break;
        }
    }

    private void changeFragment(int fragment) {
        switch (fragment) {
            case 0:
                // In landscape, Home goes into container2; in portrait, it replaces what is in
                // container.
                if(Main.isLandscape((Main) getActivity())) {
                    replaceFragment(new Home(), R.id.container2);
                } else {
                    replaceFragment(new Home(), R.id.container);
                }
                break;
            case 1:
                // ICs always goes into container, whatever the orientation.
                replaceFragment(new ICs(), R.id.container);
                break;
            case 2:
                //Open Pro App or Play Store
                Uri uri = Uri.parse("market://details?id=" + "com.sampledev.electronicstoolkitpro"+"&referrer=utm_source%3Dupgrade");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // These flags open the store page in a new task each time and keep it out of the
                // history once the user leaves it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id=" + "com.sampledev.electronicstoolkitpro"+"&referrer=utm_source%3Dupgrade")));
                    } catch (Exception ignored) {}
                }
                break;
            default:
                break;
        }
    }

    public void replaceFragment(Fragment fragment, int container) {
        // Any exception here, such as a missing container or no attached activity, is swallowed
        // and leaves the screen unchanged.
        try {
            // An empty Bundle replaces any arguments the passed fragment already had.
            fragment.setArguments(new Bundle());
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            ViewGroup parent = (ViewGroup) getActivity().findViewById(container);
            // This removes every child view of the container, including ones not added through the
            // fragment manager, before the replace.
            parent.removeAllViews();
            // The class name serves as the tag, so the fragment can later be found by tag using
            // its class name.
            transaction.replace(container, fragment, fragment.getClass().getName());
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.commit();
        } catch (Exception ignored) {}
    }
}
