/*
 * Shows the Arduino screen. On creation it sets the activity title and inflates its layout; on
 * start it logs a screen event and makes the arduino view open the image activity, passing the
 * drawable and title resource ids as extras.
 */
package com.talratix.electronicstoolkit;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class Arduino extends Fragment {

    public Arduino() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.arduino);
        View rootView = inflater.inflate(R.layout.fragment_arduino, container, false);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        mTools.logFirebaseEvent("screen", "arduino");

        // This looks the view up through the activity rather than rootView, so it relies on the
        // fragment layout already being attached, which holds by onStart.
        final View imageView = getActivity().findViewById(R.id.arduino);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Arduino.this.getContext(), image.class).putExtra("image", R.drawable.arduino).putExtra("title", R.string.arduino));
            }
        });
    }
}
