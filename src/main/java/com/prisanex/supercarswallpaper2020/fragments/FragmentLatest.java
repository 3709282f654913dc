/*
 * Shared wallpaper grid, loading the API's list in most recent order.
 */
package com.prisanex.supercarswallpaper2020.fragments;

public class FragmentLatest extends FragmentWallpapers {

    @Override
    protected String getUrl() {
        return API + "get_wallpapers&order=recent";
    }
}
