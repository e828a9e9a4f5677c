/*
 * Lists other apps fetched from a web service. onStart starts a thread that downloads the list,
 * posts the clearing of the container to the UI thread, then calls addApp for each entry. addApp
 * runs on that same thread, so it can download each icon there, and it hands only the finished row
 * to the UI thread. Tapping a row opens that app's store page. Errors in the fetch or in any entry
 * are swallowed, so a failure leaves the list as the layout had it, or only partly filled.
 */
package com.talratix.electronicstoolkit;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.InputStream;
import java.net.URL;

public class otherApps extends Fragment {
    View contentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if(getActivity()==null){
            return inflater.inflate(R.layout.fragment_other_apps, container, false);
        }
        getActivity().setTitle(R.string.other_apps);
        contentView = inflater.inflate(R.layout.fragment_other_apps, container, false);
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = ALib.makeWebServiceCall("https://www.developer.example/php/other-apps?origin=et&store=android");
                    // A response of two characters or fewer counts as an empty list. Otherwise
                    // entries are split on "$$", escaped because $ is a regex metacharacter in
                    // split.
                    if (result.length() > 2) {
                        String[] apps = result.split("\\$\\$");
                        if(getActivity()==null)return;
                        // The clear is posted before any row, and posted runnables run in order,
                        // so old rows are removed before new ones arrive.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    LinearLayout ll = getActivity().findViewById(R.id.otherappscontainer);
                                    if(ll!=null) {
                                        ll.removeAllViews();
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                        for (String app : apps) {
                            addApp(app);
                        }
                    }
                } catch (Exception e) {

                }

            }

        }).start();

    }

    private void addApp(final String info) {

        // Each entry has the form name##iconUrl##packageId. An entry that splits into any other
        // number of fields is skipped.
        String[] fields = info.split("##");
        if (fields.length == 3) {
            final String name = fields[0];
            String icon = fields[1];
            final String packageId = fields[2];
            LayoutInflater inflater = LayoutInflater.from(getContext());
            if(getActivity()==null)return;
            // The row is inflated against the container only for its layout parameters; it is
            // attached later on the UI thread.
            final View cont = inflater.inflate(R.layout.otherapps, (LinearLayout) getActivity().findViewById(R.id.otherappscontainer), false);
            ImageView img = cont.findViewById(R.id.mImage);
            try {
                // A blocking network read, which works here because addApp is called from the
                // background thread. If the download fails, the row keeps its default image.
                InputStream in = new URL(icon).openConnection().getInputStream();
                img.setImageBitmap(BitmapFactory.decodeStream(in));
                in.close();
            } catch (Exception e) {
            }
            TextView text = cont.findViewById(R.id.mText);
            text.setText(name);
            cont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tries the store app's market: link first. If no activity can handle it,
                    // falls back to the store's web page, and a failure there is ignored.
                    Uri loc = Uri.parse("market://details?id=" + packageId);
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, loc);
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        startActivity(marketIntent);
                    } catch (Exception e) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageId)));
                        } catch (Exception e2) {
                        }
                    }
                }
            });
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        LinearLayout ll = getActivity().findViewById(R.id.otherappscontainer);
                        if(ll!=null) {
                            ll.addView(cont);
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    }


}
