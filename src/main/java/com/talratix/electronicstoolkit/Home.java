/*
 * Home screen fragment that swaps one of three prebuilt tile pages, favourites, tools or
 * categories, into a container held by the shared HomePages object. onCreateView inflates the
 * layout, hands it and its container to HomePages and wires the three toggle buttons to setMode.
 * onStart reapplies the last mode. Pages are built on background threads, so setMode keeps
 * reposting itself until the requested page exists.
 */
package com.talratix.electronicstoolkit;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

public class Home extends Fragment {

    /**
     * These values must equal HomePages' own MODE_TOOLS and MODE_CATEGORIES, which its onClick
     * compares against.
     */
    static int MODE_FAVORITES = 1;
    static int MODE_TOOLS = 2;
    static int MODE_CATEGORIES = 3;
    View view;
    /**
     * Counts consecutive attempts that found no page; a single counter is shared by every call
     * because setMode is static.
     */
    private static int retryCount = 0;

    public Home() {
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container,
                             Bundle savedInstanceState) {

        mTools.context.homePages.view = inflator.inflate(
                R.layout.fragment_home, container, false);
        view = mTools.context.homePages.view;
        if (getActivity() != null) {
            getActivity().setTitle(R.string.app_name);
        }


        mTools.context.homePages.container = (LinearLayout) view.findViewById(R.id.homeContainer);

        // load toggle
        view.findViewById(R.id.topFavoritesButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setMode(MODE_FAVORITES);


            }
        });
        view.findViewById(R.id.topToolsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMode(MODE_TOOLS);
            }
        });
        view.findViewById(R.id.topCateogriesButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The categories button always returns to the top-level category overview rather
                // than the last opened category.
                mTools.context.homePages.list = 1100;
                setMode(MODE_CATEGORIES);
            }
        });

        return view;
    }

    public void onStart() {
        super.onStart();
        setMode(mTools.context.homePages.mode);
    }


    static void setMode(int mode) {
        mTools.context.homePages.mode = mode;
        // The container is cleared before each attach so pages never stack.
        mTools.context.homePages.container.removeAllViews();


        if (mode == MODE_FAVORITES) {
            addViewToContainer(mTools.context.homePages.favoritesView);
        } else if (mode == MODE_TOOLS) {
            addViewToContainer(mTools.context.homePages.toolsView);
        } else if (mode == MODE_CATEGORIES) {
            if (mTools.context.homePages.list == 1100) {
                addViewToContainer(mTools.context.homePages.categoriesView);
            } else {
                addViewToContainer(mTools.context.homePages.getCategoryView());
            }
        }

    }

    /**
     * Records ll as the current page. If ll is null its build has not finished, so setMode is
     * rerun after 10 ms with whatever mode is set by then, which lets a newer button press win.
     */
    private static void addViewToContainer(LinearLayout ll) {
        retryCount++;
        mTools.context.homePages.currentView = ll;
        if (ll != null) {
            retryCount = 0;
            // A view can have only one parent, so a page still attached elsewhere is detached
            // before being added.
            if (ll.getParent() != null) {
                ((LinearLayout) ll.getParent()).removeView(ll);
            }
            mTools.context.homePages.container.addView(ll);
        } else {
            // After more than 200 empty attempts, at least about two seconds of 10 ms delays, the
            // builds are started again through preLoad.
            if (retryCount > 200) {
                // view still not built after many retries, build the views again
                retryCount = 0;
                mTools.context.homePages.preLoad();


            }
            // A Handler made without arguments posts to the looper of the thread calling setMode.
            new Handler().postDelayed(
                    new Runnable() {
                        public void run() {

                            setMode(mTools.context.homePages.mode);
                        }
                    }, 10);
        }
    }

}
