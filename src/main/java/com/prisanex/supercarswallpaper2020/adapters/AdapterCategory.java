/*
 * Binds each element of a JSONArray of categories to an item_category row, showing the name text
 * and an image loaded with Glide. The row's JSONObject is set as the view's tag, and one shared
 * click listener reads it back to know which category was tapped.
 */
package com.prisanex.supercarswallpaper2020.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prisanex.supercarswallpaper2020.R;
import com.prisanex.supercarswallpaper2020.fragments.FragmentWallpapers;

import org.json.JSONArray;
import org.json.JSONObject;

/** The API's categories (name over image); each row carries its JSONObject as tag for the listener. */
public class AdapterCategory extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    JSONArray items;
    View.OnClickListener listener;

    public AdapterCategory(Context context, JSONArray items, View.OnClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // ViewHolder is abstract, hence the empty anonymous subclass. Child views are looked up
        // again on every bind.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_category, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        JSONObject category = items.optJSONObject(position);
        ((TextView) holder.itemView.findViewById(R.id.txt_name)).setText(category.optString("category_name"));
        Glide.with(context)
                .load(FragmentWallpapers.BASE + category.optString("category_image").replace(" ", "%20"))
                .centerCrop()
                .into((ImageView) holder.itemView.findViewById(R.id.image));
        // The tag is refreshed on every bind, so a recycled row always reports the category it
        // currently shows.
        holder.itemView.setTag(category);
        holder.itemView.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the JSONArray, so any array the fragment passes in is
        // shown in full.
        return items.length();
    }
}
