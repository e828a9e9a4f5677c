package com.talratix.electronicstoolkit;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the drawable of the int extra "image" under the title of the int extra "title".
 */
public class image extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(Main.theme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        setSupportActionBar(findViewById(R.id.toolbar));
        setTitle(getIntent().getIntExtra("title", R.string.app_name));
        ((ImageView) findViewById(R.id.image)).setImageResource(getIntent().getIntExtra("image", 0));
    }
}
