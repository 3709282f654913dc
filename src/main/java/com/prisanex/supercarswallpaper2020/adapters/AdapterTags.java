/*
 * Adapter that turns a list of tag strings into item_tag views, trimming each one before display.
 * Binding casts the row's root view to TextView, so item_tag's root must be a TextView.
 */
package com.prisanex.supercarswallpaper2020.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prisanex.supercarswallpaper2020.R;

import java.util.ArrayList;

/** A wallpaper's tags as chips in the slider's info dialog. */
public class AdapterTags extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    ArrayList<String> items;

    public AdapterTags(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // onBindViewHolder casts itemView itself to TextView, so the layout's root element must be
        // a TextView and not a wrapper.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_tag, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(items.get(position).trim());
    }

    @Override
    public int getItemCount() {
        // The size is read from the list object passed in, so the owner must notify the adapter
        // after changing that list.
        return items.size();
    }
}
