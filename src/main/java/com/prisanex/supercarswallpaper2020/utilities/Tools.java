/*
 * Holds helpers for the network check, theming, HTTP GETs and byte I/O, and for handing wallpaper
 * bytes to other apps. Sharing and setting a wallpaper through another app both write the bytes to
 * cache/share and pass a FileProvider URI with a read grant. A GIF wallpaper is written under the
 * fixed name that GifWallpaperService reads, and then the live wallpaper preview is opened. All
 * three start their intent through start, so they can be called off the UI thread; only
 * isNetworkAvailable needs an instance.
 */
package com.prisanex.supercarswallpaper2020.utilities;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.prisanex.supercarswallpaper2020.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Tools {

    /**
     * FileProvider.getUriForFile throws IllegalArgumentException if no provider has this authority
     * or the file is outside its configured paths.
     */
    private static final String AUTHORITY = "com.prisanex.supercarswallpaper2020.fileprovider";
    private final Activity activity;

    public Tools(Activity activity) {
        this.activity = activity;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which gives false
        // here.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // call before setContentView
    public static void getTheme(Activity activity) {
        // Views inflated before setTheme keep the old theme, which is why the call order matters;
        // the flag is read anew on every call.
        activity.setTheme(new SharedPref(activity).getIsDarkTheme() ? R.style.AppThemeDark : R.style.AppTheme);
    }

    public static void toastMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    // the body of a GET, or null on any failure or a non-2xx answer
    public static String getJSONString(String url) {
        HttpURLConnection connection = null;
        try {
            // openConnection doesn't connect yet; getResponseCode sends the request. A stalled
            // connect and a stalled read can together take about 30 s.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            int code = connection.getResponseCode();
            // For example, 404 or 304 gives null before any body is read.
            if (code < 200 || code > 299) return null;
            try (InputStream in = connection.getInputStream()) {
                // The body is always decoded as UTF-8, whatever charset the response declares.
                return new String(readAll(in), "UTF-8");
            }
        } catch (Exception e) {
            return null;
        } finally {
            // The stream is already closed by the inner try-with-resources before disconnect runs.
            if (connection != null) connection.disconnect();
        }
    }

    public static byte[] getBytesFromFile(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return readAll(in);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        // The whole content is held in memory; an empty stream gives an empty array.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) out.write(buffer, 0, count);
        return out.toByteArray();
    }

    public static String createName(String url) {
        // For example, ".../upload/red_sport.jpg" gives "red_sport.jpg"; a URL with no slash comes
        // back whole, and any query string stays in the name.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    public static void shareImage(Activity activity, byte[] bytes, String name, String mime) {
        Uri uri = cacheUri(activity, bytes, name);
        // A failed write only prints a stack trace in write, so the share silently does nothing.
        if (uri == null) return;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType(mime);
        // The receiving app can open the content URI only through this grant.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(activity, Intent.createChooser(intent, "Share"));
    }

    public static void setWallpaperFromOtherApp(Activity activity, byte[] bytes, String name, String mime) {
        Uri uri = cacheUri(activity, bytes, name);
        if (uri == null) return;
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setDataAndType(uri, mime);
        intent.putExtra("mimeType", mime);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(activity, Intent.createChooser(intent, activity.getString(R.string.set_wallpaper)));
    }

    // the GIF goes where GifWallpaperService reads it, then the system's live wallpaper preview
    public static void setGifWallpaper(Activity activity, byte[] bytes, String name, String mime) {
        // Each call overwrites the one fixed file, and GifWallpaperService decodes it anew on its
        // next visibility change, so the preview shows the latest GIF.
        if (!write(new File(activity.getFilesDir(), GifWallpaperService.FILE_NAME), bytes)) return;
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        // With the component extra, the system opens the preview for this app's service directly
        // instead of a list of live wallpapers.
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(activity, GifWallpaperService.class));
        start(activity, intent);
    }

    public static void downloadImageLegacy(Activity activity, String title, String url, String ext) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // ext is appended directly, so it needs its leading dot: title "red" and ext ".jpg" give
        // Pictures/<app name>/red.jpg.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES,
                activity.getString(R.string.app_name) + File.separator + title + ext);
        ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }

    public static AdRequest getAdRequest(Activity activity) {
        return new AdRequest.Builder().build();
    }

    // writes the bytes to cache/share/<name> and returns its FileProvider uri, or null
    private static Uri cacheUri(Activity activity, byte[] bytes, String name) {
        // Files of the same name overwrite each other in cache/share.
        File file = new File(activity.getCacheDir(), "share" + File.separator + name);
        return write(file, bytes) ? FileProvider.getUriForFile(activity, AUTHORITY, file) : null;
    }

    private static boolean write(File file, byte[] bytes) {
        // If mkdirs fails, the FileOutputStream constructor throws IOException and write returns
        // false.
        file.getParentFile().mkdirs();
        // FileOutputStream truncates an existing file, so a shorter new image leaves no old bytes
        // behind.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    // callers may be on a Glide worker thread
    private static void start(Activity activity, Intent intent) {
        // runOnUiThread runs the action at once when already on the UI thread and posts it
        // otherwise.
        activity.runOnUiThread(() -> activity.startActivity(intent));
    }

}
