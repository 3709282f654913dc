/*
 * Decodes the image file whose path arrives in the WALLPAPER_IMAGE_URL extra and shows it in a
 * horizontally scrolling view. When the button is pressed, it maps the scroll offset and viewport
 * width back into bitmap pixels, crops that full-height strip and hands it to WallpaperManager. If
 * the file can't be decoded, the screen closes at once with a failure toast.
 */
package com.prisanex.supercarswallpaper2020.activities;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.prisanex.supercarswallpaper2020.R;
import com.prisanex.supercarswallpaper2020.utilities.Tools;

/**
 * Shows the cached image at the screen's height; the user pans sideways and the visible part
 * becomes the wallpaper.
 */
public class ActivitySetAsWallpaper extends AppCompatActivity {

    Bitmap bitmap;
    ImageView image;
    HorizontalScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.getTheme(this);
        setContentView(R.layout.activity_set_as_wallpaper);
        setTitle(R.string.crop);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        // decodeFile returns null when the path can't be read or decoded. That null is caught
        // below before any view uses the bitmap.
        bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("WALLPAPER_IMAGE_URL"));
        if (bitmap == null) {
            Tools.toastMessage(this, getString(R.string.msg_failed));
            finish();
            return;
        }
        image = findViewById(R.id.image);
        scrollView = findViewById(R.id.scroll_view);
        image.setImageBitmap(bitmap);

        findViewById(R.id.btn_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the visible window of the scroll view, scaled back to bitmap pixels
                float scale = (float) bitmap.getHeight() / Math.max(1, image.getHeight());
                // Left edge in bitmap pixels. For example, scrollX 300 at scale 2.0 gives 600.
                // Clamping to width - 1 keeps at least one column inside the bitmap.
                int x = Math.min((int) (scrollView.getScrollX() * scale), bitmap.getWidth() - 1);
                // Crop width is the viewport scaled the same way (540 px becomes 1080), cut down
                // to what remains right of x and never below 1. This keeps createBitmap within
                // bounds.
                int width = Math.max(1, Math.min((int) (scrollView.getWidth() * scale), bitmap.getWidth() - x));
                try {
                    // Both createBitmap and setBitmap can throw, for example an IOException from
                    // the wallpaper service. The broad catch turns any such failure into a toast.
                    WallpaperManager.getInstance(ActivitySetAsWallpaper.this).setBitmap(Bitmap.createBitmap(bitmap, x, 0, width, bitmap.getHeight()));
                    Tools.toastMessage(ActivitySetAsWallpaper.this, getString(R.string.msg_success));
                    // The screen closes only on success. After a failure it stays open so the user
                    // can pan and try again.
                    finish();
                } catch (Exception e) {
                    Tools.toastMessage(ActivitySetAsWallpaper.this, getString(R.string.msg_failed));
                }
            }
        });
    }
}
