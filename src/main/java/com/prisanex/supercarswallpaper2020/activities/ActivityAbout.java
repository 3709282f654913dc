/*
 * Shows a toolbar screen with back navigation and two lines of text, the app version and the
 * developer name, each read from Config and appended after its localized label with one space
 * between.
 */
package com.prisanex.supercarswallpaper2020.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.prisanex.supercarswallpaper2020.R;
import com.prisanex.supercarswallpaper2020.utilities.Config;
import com.prisanex.supercarswallpaper2020.utilities.Tools;

public class ActivityAbout extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.getTheme(this);
        setContentView(R.layout.activity_about);
        setTitle(R.string.about);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar only returns the toolbar's action bar once setSupportActionBar has
        // been called on the line above, so these two lines must stay in this order.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        ((TextView) findViewById(R.id.txt_version)).setText(getString(R.string.msg_about_version) + " " + Config.APP_VERSION);
        ((TextView) findViewById(R.id.txt_developer)).setText(getString(R.string.about_developed_by) + " " + Config.DEVELOPED_BY);
    }
}
