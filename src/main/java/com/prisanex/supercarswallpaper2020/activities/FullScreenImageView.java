/*
 * Shows one wallpaper image full screen. The launching intent's "fullscreen" extra gives the image
 * location, Glide loads that file into the single ImageView, and a tap on the image closes the
 * screen.
 */
package com.prisanex.supercarswallpaper2020.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.prisanex.supercarswallpaper2020.R;

import java.io.File;

public class FullScreenImageView extends AppCompatActivity {
    ImageView imageFull;
    String imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_image_view);
        imageFull = findViewById(R.id.imgfull);
        imageUri = getIntent().getStringExtra("fullscreen");
        Glide.with(this)
                .load(new File(Uri.parse(imageUri).getPath()))
                .into(imageFull);
        imageFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
