/*
 * Shows the upgrade screen, with its title, description and a price taken from the fragment
 * arguments. A button press hands the purchase flow to mTools.context, running showPro on the UI
 * thread.
 */
package com.talratix.electronicstoolkit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class upgradePro extends Fragment {

    /**
     * Stays "error" when no arguments are given or the "price" key is absent.
     */
    private String price = "error";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_upgrade, container,
                false);
        Bundle bundle = getArguments();

        getActivity().setTitle(R.string.upgrade_to_pro);

        if (bundle != null) {
            price = bundle.getString("price", "error");
        }

        ((TextView) rootView.findViewById(R.id.name))
                .setText(R.string.upgrade_to_pro);
        ((TextView) rootView.findViewById(R.id.description))
                .setText(R.string.pro_description);
        // The localized prefix and the price are joined with a single space.
        String priceText = this.getString(R.string.pro_price_prefix) + " " + price;
        ((TextView) rootView.findViewById(R.id.price)).setText(priceText);
        rootView.findViewById(R.id.button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The background thread only posts showPro back to the UI thread, so the
                        // call itself still runs on the main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                mTools.context.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
										mTools.context.aLib.iap.showPro();
                                    }
                                });
                            }
                        }).start();
                    }
                });
        return rootView;
    }

}
