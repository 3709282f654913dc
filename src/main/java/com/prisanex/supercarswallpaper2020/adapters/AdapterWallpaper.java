/*
 * Binds Wallpaper objects to item_wallpaper thumbnails loaded with Glide. Tapping one starts
 * ActivityImageSlider with the tapped index, the tapped item and the whole list in the intent, so
 * the slider can page through the same list. When the host is MainActivity, an interstitial is
 * requested first.
 */
package com.prisanex.supercarswallpaper2020.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prisanex.supercarswallpaper2020.R;
import com.prisanex.supercarswallpaper2020.activities.ActivityImageSlider;
import com.prisanex.supercarswallpaper2020.activities.MainActivity;
import com.prisanex.supercarswallpaper2020.fragments.FragmentWallpapers;
import com.prisanex.supercarswallpaper2020.models.Wallpaper;

import java.util.ArrayList;

/** The thumbnail grid of every wallpaper list; a tap opens the slider on the shown list. */
public class AdapterWallpaper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Activity activity;
    ArrayList<Wallpaper> items;

    public AdapterWallpaper(Activity activity, ArrayList<Wallpaper> items) {
        this.activity = activity;
        this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_wallpaper, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Wallpaper wallpaper = items.get(position);
        // Type "url" points straight at an external image. Otherwise the file name after the last
        // '/' of image_upload is looked up in BASE's thumbs folder. For example, "upload/abc.jpg"
        // becomes BASE + "upload/thumbs/abc.jpg". With no '/', lastIndexOf gives -1, so the whole
        // string is used.
        String url = "url".equals(wallpaper.type) ? wallpaper.image_url
                : FragmentWallpapers.BASE + "upload/thumbs/" + wallpaper.image_upload.substring(wallpaper.image_upload.lastIndexOf('/') + 1);
        // The row's root view is the ImageView itself. Only spaces are escaped before loading.
        Glide.with(activity).load(url.replace(" ", "%20")).centerCrop().into((ImageView) holder.itemView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read again at click time, because the one captured at bind time
                // can be stale after the list changes. A negative value means the row is no longer
                // bound, so the tap is ignored.
                int position = holder.getBindingAdapterPosition();
                if (position < 0) return;
                // Only MainActivity shows ads here. The favorites and search screens open the
                // slider directly.
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).showInterstitialAd();
                }
                Intent intent = new Intent(activity, ActivityImageSlider.class);
                intent.putExtra("POSITION_ID", position);
                // Wallpaper is Serializable, so both the single item and the whole ArrayList can
                // go through the intent. The slider reads them back under these exact keys.
                intent.putExtra("key.EXTRA_OBJC", items.get(position));
                Bundle bundle = new Bundle();
                bundle.putSerializable("key.ARRAY_LIST", items);
                intent.putExtra("key.BUNDLE", bundle);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
