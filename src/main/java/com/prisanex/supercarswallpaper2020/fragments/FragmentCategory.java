/*
 * Reuses FragmentWallpapers' loading, spinner and message handling, but swaps the grid for a
 * linear list of categories. Tapping a category adds a child FragmentWallpapers for that category
 * over lyt_root on the child back stack. Because that child has a parent fragment, it takes over
 * the back key and pops itself.
 */
package com.prisanex.supercarswallpaper2020.fragments;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.prisanex.supercarswallpaper2020.R;
import com.prisanex.supercarswallpaper2020.adapters.AdapterCategory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The categories in a list; a tap lays that category's wallpapers over it as a child
 * FragmentWallpapers, and back pops it off again.
 */
public class FragmentCategory extends FragmentWallpapers {

    @Override
    protected String getUrl() {
        return API + "get_categories";
    }

    @Override
    protected int show(JSONArray result) {
        // Overrides the three-column grid set in onCreateView, since categories are shown one per
        // row.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is replaced on each load, so the inherited items list and AdapterWallpaper
        // are never filled here.
        recyclerView.setAdapter(new AdapterCategory(requireActivity(), result, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject category = (JSONObject) v.getTag();
                // add (not replace) keeps the category list underneath. addToBackStack makes the
                // child's popBackStack bring that list back.
                getChildFragmentManager().beginTransaction()
                        .add(R.id.lyt_root, FragmentWallpapers.newInstance(API + "get_category_detail&id=" + category.optString("category_id")))
                        .addToBackStack(null)
                        .commit();
            }
        }));
        // The array length drives the base class's empty message: zero categories shows msg_empty.
        return result.length();
    }
}
