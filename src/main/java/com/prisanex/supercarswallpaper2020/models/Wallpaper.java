/*
 * Plain record of one wallpaper as the API returns it and the favorites table stores it. It is
 * Serializable so single items and whole lists can travel in intent extras.
 */
package com.prisanex.supercarswallpaper2020.models;

import java.io.Serializable;

public class Wallpaper implements Serializable {

    public String image_id;
    public String type;
    public String image_url;
    public String image_upload;
    public String resolution;
    public String size;
    public String mime;
    public String tags;
    public String category_name;
    public int views;
    public int downloads;

}
