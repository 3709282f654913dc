/*
 * Shared wallpaper grid, loading the API's list in featured order.
 */
package com.prisanex.supercarswallpaper2020.fragments;

public class FragmentFeatured extends FragmentWallpapers {

    @Override
    protected String getUrl() {
        return API + "get_wallpapers&order=featured";
    }
}
