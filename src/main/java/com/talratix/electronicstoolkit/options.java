/*
 * Settings screen with a language picker, a theme picker and, when consent is enabled, a consent
 * checkbox. Both spinners share onItemSelected, which tells them apart by view id. A changed
 * language is applied to the resources configuration and stored under the "lang" preference, and a
 * changed theme position is stored under "theme". Either change starts Main again so the choice
 * takes effect. onStart sets each spinner's selection from the current language string or
 * Main.theme, through langIndex and themeIndex, before attaching the listener.
 */
package com.talratix.electronicstoolkit;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Locale;

public class options extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    /**
     * Display names in spinner order. Position i must match the code that langIndex maps to i and
     * that onItemSelected maps back from i.
     */
    String[] languageNames={
            "English",
            "English US",
            "Nederlands",
            "Deutsch",
            "Français",
            "Español",
            "Portugues",
            "Русский",
            "Bahasa indonesia",
            "中文"
    };
    /**
     * Spinner positions 0 to 2. onItemSelected stores the position itself as the theme preference,
     * and themeIndex maps a style back to its position.
     */
    String[] themeNames={
            "Standard",
            "Dark",
            "White",
    };
    /**
     * Language code now in effect, read in onStart. onItemSelected compares against it, so picking
     * the language already shown changes nothing.
     */
    String currentLang="";
    ALib aLib;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setTitle(R.string.options);

        aLib=ALib.create(this);

        CheckBox box = (CheckBox) findViewById(R.id.consentBox);
        // With consent enabled, the box starts from the current flag and each toggle writes
        // straight into aLib.consent.consent. Otherwise the row that holds the box is removed.
        if(aLib.consent.consentEnabled) {
            box.setChecked(aLib.consent.consent);
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    aLib.consent.consent = b;
                }
            });
        }else{
            // Removes the box's parent from its grandparent. If either one is not a LinearLayout,
            // the cast throws, the exception is ignored and the box stays on screen.
            try {
                ((LinearLayout) box.getParent().getParent()).removeView((LinearLayout) box.getParent());
            }catch (Exception e){}
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        Spinner spinner = (Spinner) findViewById(R.id.spinner1);
        ArrayAdapter adapter = new ArrayAdapter(this,android.R.layout.simple_spinner_dropdown_item,languageNames);
        spinner.setAdapter(adapter);
        // The lang resource resolves per locale, so it gives the code of the language now shown.
        // For example, "nl" selects position 2.
        currentLang=getString(R.string.lang);
        spinner.setSelection(langIndex(currentLang));
        spinner.setOnItemSelectedListener(this);

        Spinner spinner2 = (Spinner) findViewById(R.id.spinner2);
        ArrayAdapter adapter2 = new ArrayAdapter(this,android.R.layout.simple_spinner_dropdown_item,themeNames);
        spinner2.setAdapter(adapter2);
        // Main.theme is compared against style resource ids, and themeIndex turns it into 0, 1 or
        // 2.
        spinner2.setSelection(themeIndex(Main.theme));
        spinner2.setOnItemSelectedListener(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.back, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.back) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Any code not listed here, such as an empty string, returns 0, the first entry.
     */
    int langIndex(String val){
        int result=0;
        switch (val){
            case "en":
                result=0;
                break;
            case "en_US":
                result=1;
                break;
            case "nl":
                result=2;
                break;
            case "de":
                result=3;
                break;
            case "fr":
                result=4;
                break;
            case "es":
                result=5;
                break;
            case "pt":
                result=6;
                break;
            case "ru":
                result=7;
                break;
            case "in":
                result=8;
                break;
            case "zh":
                result=9;
                break;

        }
        return result;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0, and any position with no case, keeps the default "en".
        if(parent.getId()==R.id.spinner1) {
            String lang = "en";
            switch (position) {
                case 1:
                    lang = "en_US";
                    break;
                case 2:
                    lang = "nl";
                    break;
                case 3:
                    lang = "de";
                    break;
                case 4:
                    lang = "fr";
                    break;
                case 5:
                    lang = "es";
                    break;
                case 6:
                    lang = "pt";
                    break;
                case 7:
                    lang = "ru";
                    break;
                case 8:
                    lang = "in";
                    break;
                case 9:
                    lang = "zh";
                    break;
            }
            // When the spinner reports the language already in effect, this check skips the
            // preference write and the restart.
            if (!lang.equals(currentLang)) {
                Resources resources = getResources();
                DisplayMetrics dm = resources.getDisplayMetrics();
                Configuration conf = resources.getConfiguration();
                // "en_US" is passed to Locale as language "en" and country "US". Every other code
                // is passed as a bare language.
                if (lang.equals("en_US")) {
                    conf.setLocale(new Locale("en", "US"));
                } else {
                    conf.setLocale(new Locale(lang));
                }
                resources.updateConfiguration(conf, dm);
                currentLang = lang;

                SharedPreferences.Editor editor = getSharedPreferences("lang", MODE_PRIVATE).edit();
                editor.putString("lang", lang);
                editor.apply();
                // Main is started again so its screens are built with the new locale.
                startActivity(new Intent(this, Main.class));
            }
        }else if(parent.getId()==R.id.spinner2){
            // Only a position different from the running theme is saved. The stored value is the
            // spinner position, 0 to 2, not a style id.
            if(position!=themeIndex(Main.theme)){
                SharedPreferences.Editor editor = getSharedPreferences("theme", MODE_PRIVATE).edit();
                editor.putInt("theme", position);
                editor.apply();
                startActivity(new Intent(this, Main.class));
            }
        }
    }

    /**
     * Every style other than the dark and white ones, including the standard theme, maps to 0.
     */
    int themeIndex(int theme){
        int result=0;
        switch(theme){
            case R.style.AppThemeDark:
                result=1;
                break;
            case R.style.AppThemeWhite:
                result=2;
                break;
        }
        return result;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
