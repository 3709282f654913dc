/*
 * Lists the wallpapers saved as favorites in a three-column thumbnail grid, read from the local
 * DBHelper table. The grid is built once in onCreate. Each onResume then refills the same list, so
 * the grid follows changes made on other screens. A text view is shown only while that list is
 * empty.
 */
package com.prisanex.supercarswallpaper2020.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisanex.supercarswallpaper2020.R;
import com.prisanex.supercarswallpaper2020.adapters.AdapterWallpaper;
import com.prisanex.supercarswallpaper2020.models.Wallpaper;
import com.prisanex.supercarswallpaper2020.utilities.DBHelper;
import com.prisanex.supercarswallpaper2020.utilities.Tools;

import java.util.ArrayList;

public class ActivityFavorite extends AppCompatActivity {

    /**
     * The adapter is given this exact list object, so it must be changed in place and never
     * replaced, or the grid keeps showing the old list.
     */
    ArrayList<Wallpaper> items = new ArrayList<>();
    RecyclerView recyclerView;
    DBHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.getTheme(this);
        setContentView(R.layout.activity_favorite);
        setTitle(R.string.favorites);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        dbHelper = new DBHelper(this);
        recyclerView = findViewById(R.id.recycler_view);
        // Uses three columns, the same as the grid in FragmentWallpapers, so favorites look like
        // every other list.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(new AdapterWallpaper(this, items));
    }

    // Reloaded on every return, so a wallpaper un-starred in the slider is gone from the list.
    @Override
    protected void onResume() {
        super.onResume();
        // Clear and addAll keep the list object the adapter holds. Assigning a new list here would
        // leave the adapter showing stale data.
        items.clear();
        items.addAll(dbHelper.getAllFavorites());
        recyclerView.getAdapter().notifyDataSetChanged();
        // The empty message is switched on each resume, so it reappears once the last favorite is
        // removed elsewhere.
        findViewById(R.id.txt_empty).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
