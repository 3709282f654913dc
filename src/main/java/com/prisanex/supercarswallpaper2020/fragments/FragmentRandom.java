/*
 * Shared wallpaper grid, loading the API's list in random order.
 */
package com.prisanex.supercarswallpaper2020.fragments;

public class FragmentRandom extends FragmentWallpapers {

    @Override
    protected String getUrl() {
        return API + "get_wallpapers&order=random";
    }
}
