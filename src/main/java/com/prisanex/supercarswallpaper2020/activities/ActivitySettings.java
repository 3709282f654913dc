/*
 * Settings screen with two switches, full screen and dark theme, both backed by SharedPref. Each
 * switch starts from the stored value and writes straight back on change. The theme switch also
 * rebuilds the activity.
 */
package com.prisanex.supercarswallpaper2020.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.prisanex.supercarswallpaper2020.R;
import com.prisanex.supercarswallpaper2020.utilities.SharedPref;
import com.prisanex.supercarswallpaper2020.utilities.Tools;

public class ActivitySettings extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.getTheme(this);
        setContentView(R.layout.activity_settings);
        setTitle(R.string.settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        SharedPref sharedPref = new SharedPref(this);
        SwitchMaterial fullScreen = findViewById(R.id.switch_full_screen);
        SwitchMaterial darkTheme = findViewById(R.id.switch_dark_theme);
        // Initial states are set before the listeners are attached, so loading the stored values
        // neither writes them back nor triggers recreate.
        fullScreen.setChecked(sharedPref.getIsFullScreen());
        darkTheme.setChecked(sharedPref.getIsDarkTheme());
        // The full-screen choice is only saved here; this screen is not rebuilt for it.
        fullScreen.setOnCheckedChangeListener((button, checked) -> sharedPref.setIsFullScreen(checked));
        darkTheme.setOnCheckedChangeListener((button, checked) -> {
            sharedPref.setIsDarkTheme(checked);
            // recreate runs onCreate again, including the Tools.getTheme call, so the new theme
            // shows on this screen right away.
            recreate();
        });
    }
}
