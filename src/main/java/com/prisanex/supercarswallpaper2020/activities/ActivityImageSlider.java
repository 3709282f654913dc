/*
 * Shows one wallpaper from a list passed in the launching intent, caches the full image in an app
 * cache folder, and lets the user favorite, share, download or apply it. Loading runs as a chain.
 * LoadThumb shows an uploaded image's thumbnail, and its success starts LoadBlur for a blurred
 * backdrop. That success starts loadWallpaper, which either checks a cached copy or runs
 * DownloadFileFromURL, and a failure at any step offers a retry that restarts the chain. Once the
 * cached file is shown, readySet turns true and share, set and fullscreen start working, all
 * reading the file at fileDirectory/fileName. Interstitials from the ad SDK named by
 * Config.AD_TYPE follow a download or a wallpaper change, and typeInterstitial tells the ad
 * callbacks which of the two just happened.
 */
package com.prisanex.supercarswallpaper2020.activities;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager;
import com.beloo.widget.chipslayoutmanager.SpacingItemDecoration;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.snackbar.Snackbar;
import com.startapp.sdk.adsbase.StartAppAd;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.prisanex.supercarswallpaper2020.R;
import com.prisanex.supercarswallpaper2020.adapters.AdapterTags;
import com.prisanex.supercarswallpaper2020.models.Wallpaper;
import com.prisanex.supercarswallpaper2020.utilities.Ads;
import com.prisanex.supercarswallpaper2020.utilities.Config;
import com.prisanex.supercarswallpaper2020.utilities.DBHelper;
import com.prisanex.supercarswallpaper2020.utilities.SharedPref;
import com.prisanex.supercarswallpaper2020.utilities.Tools;

import hk.ids.gws.android.sclick.SClick;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityImageSlider extends AppCompatActivity {

    ImageButton set_wallpaper, btn_favorite, info, close;
    Tools tools;

    /**
     * Set by loadWallpaper to the cache folder and to the last path segment of the image address.
     * Every later reader (the download task, the fullscreen viewer, share, set, crop and
     * other-app) joins them with "/" to reach the cached file, so they hold empty strings until
     * loadWallpaper has run.
     */
    public String fileDirectory = "";
    public String fileName = "";

    Wallpaper wallpaper;
    CoordinatorLayout container;
    SwipeRefreshLayout lyt_spinner;
    /**
     * Index into items, read from the POSITION_ID extra with 0 as the default; it selects which
     * list entry becomes the shown wallpaper.
     */
    int position;
    /**
     * Holds only the download started by loadWallpaper, so checkStatusTask can cancel it when the
     * screen pauses, is destroyed or is left with back. It is null before the first download.
     */
    private AsyncTask mTask;
    Ads ads;

    /**
     * readySet becomes true only in setWallpapertoImageview, after the cached file is on screen,
     * and gates share, set and fullscreen. typeInterstitial is true while an interstitial follows
     * a download and false when it follows a wallpaper change; the ad callbacks read it to choose
     * between a "saved" toast and closing the screen.
     */
    Boolean readySet, typeInterstitial;

    ImageView image_slider_thumb, wallpaper_image, blur_image;
    TextView valueSize, valueDownload, valueResolution;
    /**
     * Stays null until loadWallpaper assigns it, so code that runs earlier and touches it lands in
     * the surrounding catch blocks.
     */
    File fileWallpaper;
    List<Wallpaper> items = new ArrayList<>();
    public SharedPref sharedPref;
    DBHelper dbHelper;

    AdapterTags adapterTags;
    ArrayList<String> arrayListTags;

    private AdView adView;
    private com.facebook.ads.InterstitialAd facebookInterstitial;
    private InterstitialAd adMobInterstitialAd;
    private MaxInterstitialAd maxInterstitialAd;
    private StartAppAd startAppAd;
    /**
     * Number of consecutive interstitial load failures for the "applovin" ad type; it drives the
     * retry delay and is reset to 0 on a successful load.
     */
    private int retryAttempt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.getTheme(this);

        readySet = false;
        typeInterstitial = false;

        setContentView(R.layout.activity_image_slider);

        position = getIntent().getIntExtra("POSITION_ID", 0);
        wallpaper = (Wallpaper) getIntent().getSerializableExtra("key.EXTRA_OBJC");
        items = (List<Wallpaper>) getIntent().getBundleExtra("key.BUNDLE").getSerializable("key.ARRAY_LIST");
        // The wallpaper is taken from the serialized list at position, replacing the object read
        // from key.EXTRA_OBJC just before, so position must be a valid index into that list.
        wallpaper = items.get(position);

        blur_image = findViewById(R.id.blur_image);
        image_slider_thumb = findViewById(R.id.imgThumb);
        wallpaper_image = findViewById(R.id.img);

        lyt_spinner = findViewById(R.id.refreshwallpaper);
        // Turning the layout off blocks the pull-to-refresh gesture; the spinner is driven only
        // through setRefreshing as a busy indicator.
        lyt_spinner.setEnabled(false);

        container = findViewById(R.id.container);
        tools = new Tools(this);
        ads = new Ads(this);
        // tools and container must be assigned before this call, because a failed thumbnail or
        // blur load goes to showRetrySnackbar, which uses both.
        LoadThumb();

        btn_favorite = findViewById(R.id.favorite);
        info = findViewById(R.id.info);
        valueSize = findViewById(R.id.size);
        valueDownload = findViewById(R.id.downloads);
        valueResolution = findViewById(R.id.resolution);

        close = findViewById(R.id.close);
        set_wallpaper = findViewById(R.id.setwall);

        Toolbar toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);

        sharedPref = new SharedPref(this);
        dbHelper = new DBHelper(this);

        // Both calls need the views found above, and FirstFavAndValue also needs dbHelper and
        // tools, so they must stay after those assignments.
        loadViewed(position);
        FirstFavAndValue();

        close.setOnClickListener(v -> onBackPressed());

        //init adMob
        MobileAds.initialize(this, initializationStatus -> {
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.image_details_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // Download works from the remote address (image_url for type "url", the server base
            // plus image_upload otherwise) and does not wait for readySet, unlike share.
            case R.id.downlaod:
                if (wallpaper.type.equals("url")) {
                    downloadWallpaper(wallpaper.image_url);
                } else {
                    downloadWallpaper("https://wallpapers.example/cars/" + wallpaper.image_upload);
                }
                return true;
            case R.id.share:
                // Share needs both the cached file (readySet) and a network; each missing
                // condition has its own toast. A type other than "upload" or "url" does nothing
                // here.
                if (readySet) {
                    if (tools.isNetworkAvailable()) {
                        if (wallpaper.type.equals("upload")) {
                            shareWallpaper("https://wallpapers.example/cars/" + wallpaper.image_upload);
                        } else if (wallpaper.type.equals("url")) {
                            shareWallpaper(wallpaper.image_url);
                        }
                    } else {
                        Tools.toastMessage(this, getResources().getString(R.string.alert_share));
                    }
                } else {
                    Tools.toastMessage(this, getResources().getString(R.string.msg_set));
                }
                return true;
            case R.id.reload:
                // Deleting the cached copy and calling loadWallpaper fetches it again. When no
                // file exists nothing happens, and before loadWallpaper has run fileWallpaper is
                // null, in which case the empty catch swallows the exception.
                try {
                    if (fileWallpaper.exists()) {
                        fileWallpaper.delete();
                        loadWallpaper();
                    }
                } catch (Exception e) {
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void loadViewed(final int positionView) {
        btn_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns early when SClick.check rejects the click; the set-wallpaper button
                // below uses the same key and 1000 ms value.
                if (!SClick.check("sclick:button-click", 1000)) return;

                // Toggles the database favorite, then favToggle reads the database again to pick
                // the star icon, so the icon reflects the stored state rather than the branch
                // taken.
                if (dbHelper.isFavoritesExist(wallpaper.image_id)) {
                    dbHelper.deleteFavorites(wallpaper);
                    Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.favorite_removed));
                } else {
                    dbHelper.addOneFavorite(wallpaper);
                    Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.favorite_added));
                }
                favToggle(wallpaper);
            }
        });
        set_wallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!SClick.check("sclick:button-click", 1000)) return;

                // Below Android R the storage permission must already be granted; otherwise
                // verifyPermissions asks for it and this click is dropped.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    if (!verifyPermissions()) return;
                }

                // GIFs go to setGif. Other images go to the option dialog on Android N and later,
                // where WallpaperManager.setBitmap accepts a home or lock flag; older devices use
                // setWallpaper, which sets the bitmap without a flag.
                if (readySet) {
                    if (wallpaper.type.equals("url")) {
                        if (wallpaper.image_url.endsWith(".gif")) {
                            setGif(wallpaper.image_url);
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                dialogOptionSetWallpaper(wallpaper.image_url);
                            } else {
                                setWallpaper(wallpaper.image_url);
                            }
                        }
                    } else {
                        if (wallpaper.image_upload.endsWith(".gif")) {
                            setGif("https://wallpapers.example/cars/" + wallpaper.image_upload);
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                dialogOptionSetWallpaper("https://wallpapers.example/cars/" + wallpaper.image_upload);
                            } else {
                                setWallpaper("https://wallpapers.example/cars/" + wallpaper.image_upload);
                            }
                        }
                    }
                } else {
                    Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_set));
                }
            }
        });

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A fresh dialog layout is inflated on every click, so the chip layout manager and
                // spacing decoration are attached to a new RecyclerView each time.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityImageSlider.this);
                View infoView = getLayoutInflater().inflate(R.layout.display_item_info, null);
                alertDialog.setView(infoView);
                AlertDialog alert = alertDialog.show();
                alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                TextView id = infoView.findViewById(R.id.itemid);
                TextView category_name = infoView.findViewById(R.id.txt_category_name);
                TextView resolution = infoView.findViewById(R.id.txt_resolution);
                TextView size = infoView.findViewById(R.id.txt_size);
                TextView mime = infoView.findViewById(R.id.txt_mime_type);
                TextView views = infoView.findViewById(R.id.txt_view_count);
                TextView downloads = infoView.findViewById(R.id.txt_download_count);
                LinearLayout lyt_tags = infoView.findViewById(R.id.lyt_tags);
                RecyclerView recyclerView = infoView.findViewById(R.id.recycler_view_tags);

                ChipsLayoutManager chipsLayoutManager = ChipsLayoutManager.newBuilder(getApplicationContext())
                        .setOrientation(ChipsLayoutManager.HORIZONTAL)
                        .build();

                recyclerView.addItemDecoration(new SpacingItemDecoration(
                        getResources().getDimensionPixelOffset(R.dimen.chips_space),
                        getResources().getDimensionPixelOffset(R.dimen.chips_space)));

                recyclerView.setLayoutManager(chipsLayoutManager);

                id.setText(wallpaper.image_id);
                category_name.setText(wallpaper.category_name);
                resolution.setText(wallpaper.resolution);
                size.setText(wallpaper.size);
                mime.setText(wallpaper.mime);
                views.setText(String.valueOf(wallpaper.views));
                downloads.setText(String.valueOf(wallpaper.downloads));
                // adapterTags was built once in FirstFavAndValue from the comma-split tag string,
                // so every dialog shows the same chips.
                recyclerView.setAdapter(adapterTags);
                // Splitting an empty tags string yields a one-element list holding an empty
                // string, so the row is hidden on "" instead of being left to show that list.
                if (wallpaper.tags.equals("")) {
                    lyt_tags.setVisibility(View.GONE);
                } else {
                    lyt_tags.setVisibility(View.VISIBLE);
                }
            }
        });

        wallpaper_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fullscreen viewer receives the local cached path, which is why it opens only
                // after readySet is true.
                if (readySet) {
                    Intent intent = new Intent(getApplicationContext(), FullScreenImageView.class);
                    intent.putExtra("fullscreen", fileDirectory + "/" + fileName);
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * Chooses the red star when the database holds this image_id and the white star otherwise.
     */
    private void favToggle(Wallpaper mFav) {
        if (dbHelper.isFavoritesExist(mFav.image_id)) {
            btn_favorite.setImageResource(R.drawable.ic_star_red);
        } else {
            btn_favorite.setImageResource(R.drawable.ic_star_white);
        }
    }

    /**
     * Fills the favorite icon and the size, download and resolution labels, reports a view when
     * online, and prepares the tag adapter the info dialog uses.
     */
    public void FirstFavAndValue() {
        favToggle(wallpaper);

        valueSize.setText(wallpaper.size);
        valueDownload.setText(String.valueOf(wallpaper.downloads));
        valueResolution.setText(wallpaper.resolution);

        // The view count is reported only when a network is available. UpdateCountTask parses the
        // reply but keeps nothing from it.
        if (tools.isNetworkAvailable()) {
            new UpdateCountTask().execute("https://wallpapers.example/cars/api/api.php?action=view_count&id=" + wallpaper.image_id);
        }
        // Tags are split on commas without trimming, so "sport,red" gives two chips and "sport,
        // red" keeps a leading space on the second.
        arrayListTags = new ArrayList<>(Arrays.asList(wallpaper.tags.split(",")));
        adapterTags = new AdapterTags(this, arrayListTags);
    }


    /**
     * Static, so it holds no reference to the activity; it is used both for the view count here
     * and for the download count after downloadWallpaper, each with its own action query.
     */
    private static class UpdateCountTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            // Tools.getJSONString fetches the address off the main thread; a null or empty reply
            // is logged as no data in onPostExecute.
            return Tools.getJSONString(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result == null || result.length() == 0) {
                Log.d("TAG", "no data found!");
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("result");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonArray.getJSONObject(i);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void LoadThumb() {
        // Turns the spinner on for the whole chain; it is turned off only when the full image is
        // displayed, a download finishes, or a dialog action ends.
        lyt_spinner.setRefreshing(true);
        if (wallpaper.type.equals("upload")) {
            String path = wallpaper.image_upload;
            // Example: "upload/abc.jpg" splits into ["upload", "abc.jpg"], so segments[1] is
            // "abc.jpg" and the thumbnail path becomes "upload/thumbs/abc.jpg". A path with no "/"
            // would throw here.
            String[] segments = path.split("/");
            String imageName = segments[1];
            String thumbPath = "upload/thumbs/" + imageName;

            Glide.with(this).load("https://wallpapers.example/cars/" + thumbPath.replace(" ", "%20"))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            showRetrySnackbar();
                            return false;
                        }

                        // Returning false from both callbacks lets Glide still handle the target;
                        // success moves on to LoadBlur, failure stops the chain at the retry
                        // snackbar.
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            LoadBlur();
                            return false;
                        }
                    })
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_transparent)
                    .into(image_slider_thumb);
        } else {
            // Images of type "url" have no thumbnail, so they skip straight to the blurred
            // backdrop.
            LoadBlur();
        }
    }

    private void LoadBlur() {
        String path = "";

        // A "url" wallpaper is blurred from its full image, while an upload is blurred from the
        // same thumbnail address LoadThumb used, which the ALL disk cache strategy can serve
        // again.
        if (wallpaper.type.equals("url")) {
            path = wallpaper.image_url;
        } else {
            path = wallpaper.image_upload;
            String[] segments = path.split("/");
            String imageName = segments[1];
            String thumbPath = "upload/thumbs/" + imageName;

            path = "https://wallpapers.example/cars/" + thumbPath;
        }

        Glide.with(this).load(path.replace(" ", "%20"))
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 3)))
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        showRetrySnackbar();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Only a successful blur starts loadWallpaper, so a failing backdrop also
                        // blocks the full image until the user retries.
                        loadWallpaper();
                        return false;
                    }
                })
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_transparent)
                .into(blur_image);
    }

    public void loadWallpaper() {

        // Below Android R a missing permission stops the chain here; onRequestPermissionsResult
        // restarts it from LoadThumb after a grant.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (!verifyPermissions()) return;
        }

        ContextWrapper contextWrapper = new ContextWrapper(getApplicationContext());
        File directory = contextWrapper.getCacheDir();
        // The cache folder is <app cache dir>/<app_name>/cache; mkdirs creates any missing parent
        // folders.
        File file = new File(directory, getApplicationContext().getString(R.string.app_name) + File.separator + "cache");
        fileDirectory = file.toString();

        if (!file.exists()) {
            // If file does not exists, then create it
            file.mkdirs();
        }

        String path = "";

        if (wallpaper.type.equals("url")) {
            path = wallpaper.image_url;
        } else {
            path = "https://wallpapers.example/cars/" + wallpaper.image_upload;
        }

        // The cache name is the last path segment of the unencoded address, e.g.
        // ".../upload/abc.jpg" gives "abc.jpg". Two wallpapers ending in the same segment
        // therefore share one cache file.
        fileName = path.substring(path.lastIndexOf('/') + 1, path.length());
        fileWallpaper = new File(fileDirectory + "/" + fileName);

        if (!fileWallpaper.exists()) {

            // Spaces are encoded only in the request address; the local file name keeps them as
            // they are.
            mTask = new DownloadFileFromURL().execute(path.replace(" ", "%20"));

        } else {
            double expected_size;
            // wallpaper.size must look like "<number> <unit>". "350 KB" expects 350 KB, and any
            // other unit counts as MB, so "2.5 MB" expects 2.5 × 1024 = 2560 KB.
            String[] values = wallpaper.size.split(" ");
            if (values[1].equals("KB")) {
                expected_size = Double.parseDouble(values[0]);
            } else {
                expected_size = Double.parseDouble(values[0]) * 1024;
            }
            double size_tolerance = 10;

            // Long division gives whole kilobytes rounded down. A 2,620,000-byte file gives 2558
            // KB, inside the 2550 to 2570 window for "2.5 MB".
            double length = fileWallpaper.length() / 1024;

            // a cached file whose size is off by more than 10 KB is treated as broken
            if (!(length >= expected_size - size_tolerance && length <= expected_size + size_tolerance)) {
                // A file outside the window is deleted and the retry snackbar shown; retrying goes
                // through LoadThumb again and ends in a fresh download because the file is gone.
                try {
                    if (fileWallpaper.exists()) {
                        fileWallpaper.delete();
                        showRetrySnackbar();
                    }
                } catch (Exception e) {
                }
            } else {
                lyt_spinner.setRefreshing(false);
                setWallpapertoImageview();
            }

        }

    }

    /**
     * The only place readySet becomes true. It also loads the banner and the interstitial, so ads
     * are loaded once per successful display and again after a reload.
     */
    public void setWallpapertoImageview() {

        Uri imageUri = Uri.parse(fileDirectory + "/" + fileName);
        Glide.with(this).load(new File(imageUri.getPath())).into(wallpaper_image);
        ads.loadBanner(Config.BANNER_ON_IMAGE_SLIDER);
        LoadInterstitial();
        readySet = true;
    }

    /**
     * Non-static inner task. It writes to fileDirectory/fileName and deletes fileWallpaper on
     * failure, reading those fields when it runs; doInBackground runs off the main thread and
     * onPostExecute on it.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                // Asking for identity encoding keeps the server from compressing the body, so the
                // reported content length can be compared with the bytes written.
                connection.setRequestProperty("Accept-Encoding", "identity");
                connection.connect();

                int lengthOfFile = connection.getContentLength();

                // The length comes from the connection above, while the bytes are read through
                // url.openStream(), wrapped in an 8 KB buffer and copied in 4 KB chunks.
                input = new BufferedInputStream(url.openStream(), 8192);
                output = new FileOutputStream(fileDirectory + "/" + fileName);

                byte data[] = new byte[4096];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;

                    // Progress is a percentage string, e.g. 2048 of 8192 bytes gives "25";
                    // onProgressUpdate ignores it.
                    publishProgress((int) (total * 100 / lengthOfFile) + "");

                    output.write(data, 0, count);
                }

                output.flush();

                output.close();
                input.close();
                // A connection that ends early gives end-of-stream, not an error.
                if (lengthOfFile > 0 && total != lengthOfFile) throw new IOException("incomplete download");
            } catch (Exception e) {
                Log.e("Error: ", e.toString());
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (IOException ignored) {
                }
                // a partial file must not count as the cached wallpaper
                fileWallpaper.delete();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {

        }

        @Override
        protected void onPostExecute(String file_url) {
            // The spinner stops on both outcomes before the file check decides between display and
            // retry.
            lyt_spinner.setRefreshing(false);
            // doInBackground always returns null and deletes a failed download's file, so success
            // is judged by whether the file now exists, not by the result argument.
            if (fileWallpaper.exists()) {
                setWallpapertoImageview();
            } else {
                showRetrySnackbar();
            }
        }

    }

    private void showRetrySnackbar() {
        // The message tells an offline device apart from other failures. The snackbar stays until
        // acted on, and its retry action restarts at LoadThumb, so thumbnail and blur are fetched
        // again before the wallpaper.
        String message;
        if (!tools.isNetworkAvailable())
            message = getResources().getString(R.string.msg_offline);
        else message = getResources().getString(R.string.msg_error);
        final Snackbar snackbar = Snackbar.make(container, message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setBackgroundTint(getResources().getColor(R.color.extraGrey));
        snackbar.setActionTextColor(getResources().getColor(R.color.light));

        snackbar.setAction(getResources().getString(R.string.option_retry), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoadThumb();
            }
        });
        snackbar.show();
    }

    public Boolean verifyPermissions() {
        // Returns false right after requesting, so callers abandon their action; the answer
        // arrives later in onRequestPermissionsResult with request code 1.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // Request code 1 matches the one used in verifyPermissions. A denial or an empty result
            // closes the screen.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // A grant restarts the loading chain, not the share, download or set action that
                // asked for the permission; the user has to trigger that action again.
                LoadThumb();
            } else {
                onBackPressed();
            }
        }
    }

    public void shareWallpaper(String url) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (!verifyPermissions()) return;
        }

        // Sharing uses the cached file through Glide; url serves only to build the shared file
        // name with Tools.createName.
        Uri imageUri = Uri.parse(fileDirectory + "/" + fileName);
        Glide.with(this).download(new File(imageUri.getPath()))

                .listener(new RequestListener<File>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                        try {
                            // The MIME type is chosen by suffix, checking image_upload and
                            // image_url together in the order gif, png, then jpeg for anything
                            // else.
                            if (wallpaper.image_upload.endsWith(".gif") || wallpaper.image_url.endsWith(".gif")) {
                                Tools.shareImage(ActivityImageSlider.this, Tools.getBytesFromFile(resource), Tools.createName(url), "image/gif");
                            } else if (wallpaper.image_upload.endsWith(".png") || wallpaper.image_url.endsWith(".png")) {
                                Tools.shareImage(ActivityImageSlider.this, Tools.getBytesFromFile(resource), Tools.createName(url), "image/png");
                            } else {
                                Tools.shareImage(ActivityImageSlider.this, Tools.getBytesFromFile(resource), Tools.createName(url), "image/jpeg");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Returning true marks the result as handled by this listener.
                        return true;
                    }
                }).submit();
    }

    public void downloadWallpaper(String url) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (!verifyPermissions()) return;
        }

        lyt_spinner.setRefreshing(true);

        // Example: ".../upload/abc.jpg" gives fileTitle "abc" and ext ".jpg". An address whose
        // last segment has no "." would throw at the next substring.
        String fileTitle = url.substring(url.lastIndexOf('/') + 1, url.length());

        fileTitle = fileTitle.substring(0, fileTitle.lastIndexOf(".")); // remove extension
        String ext = url.substring(url.lastIndexOf("."));
        Tools.downloadImageLegacy(this, fileTitle, url, ext);

        // After a fixed 5 s the spinner stops and an interstitial is requested. typeInterstitial
        // is set true in every branch, so a dismissed ad shows the "saved" toast and keeps the
        // screen open. The download count is reported afterwards.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            lyt_spinner.setRefreshing(false);

            // intertitial when download
            if (Config.AD_TYPE.equals("admob")) {
                typeInterstitial = true;
                showInterstitialAd();
            } else if (Config.AD_TYPE.equals("applovin")) {
                typeInterstitial = true;
                showInterstitialApplovinAd();
            } else if (Config.AD_TYPE.equals("startapp")) {
                typeInterstitial = true;
                showStartAppInterstitialAd();
            } else {
                typeInterstitial = true;
                showUnityInterstitialAd();
            }

            // update count download
            new UpdateCountTask().execute("https://wallpapers.example/cars/api/api.php?action=download_count&id=" + wallpaper.image_id);
        }, 5000);
    }

    public void setGif(String url) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (!verifyPermissions()) return;
        }

        // Reads the cached GIF through Glide and passes its bytes, with a name built from url, to
        // Tools.setGifWallpaper; the suffix check inside repeats the caller's.
        Uri imageUri = Uri.parse(fileDirectory + "/" + fileName);
        Glide.with(this).download(new File(imageUri.getPath()))
                .listener(new RequestListener<File>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                        try {
                            if (wallpaper.image_upload.endsWith(".gif") || wallpaper.image_url.endsWith(".gif")) {
                                Tools.setGifWallpaper(ActivityImageSlider.this, Tools.getBytesFromFile(resource), Tools.createName(url), "image/gif");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        return true;
                    }
                }).submit();
    }

    public void setWallpaper(String url) {
        // Used below Android N. The whole bitmap goes to WallpaperManager.setBitmap without a
        // flag, and 2.5 s later an interstitial shows with typeInterstitial false, so a dismissed
        // AdMob or "applovin" ad closes the screen.
        Uri imageUri = Uri.parse(fileDirectory + "/" + fileName);
        Glide.with(this).load(new File(imageUri.getPath())).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                // GIF files are routed to setGif before reaching this method, which the cast to
                // BitmapDrawable relies on.
                Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();

                try {
                    WallpaperManager.getInstance(ActivityImageSlider.this).setBitmap(bitmap);
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        if (Config.AD_TYPE.equals("admob")) {
                            showInterstitialAd();
                        } else if (Config.AD_TYPE.equals("applovin")) {
                            showInterstitialApplovinAd();
                        } else if (Config.AD_TYPE.equals("startapp")) {
                            showStartAppInterstitialAd();
                        } else {
                            showUnityInterstitialAd();
                        }
                    }, 2500);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });
    }

    /**
     * Offers home, lock, both, crop and, when Config.ENABLE_SET_WALLPAPER_WITH_OTHER_APPS is set,
     * another app. Each choice dismisses the dialog and starts the spinner before loading the
     * cached file.
     */
    public void dialogOptionSetWallpaper(String url) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.setwallpaper, null);
        alertDialog.setView(view);
        AlertDialog alert = alertDialog.show();
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        RelativeLayout layout_home = view.findViewById(R.id.Home);
        RelativeLayout layout_lock = view.findViewById(R.id.Lock);
        RelativeLayout layout_both = view.findViewById(R.id.Both);
        RelativeLayout layout_crop = view.findViewById(R.id.crop);
        RelativeLayout layout_otherapp = view.findViewById(R.id.Otherapp);

        if (Config.ENABLE_SET_WALLPAPER_WITH_OTHER_APPS) {
            layout_otherapp.setVisibility(View.VISIBLE);
        } else {
            layout_otherapp.setVisibility(View.GONE);
        }

        layout_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
                lyt_spinner.setRefreshing(true);
                Uri imageUri = Uri.parse(fileDirectory + "/" + fileName);
                // Home screen: the cached file is decoded and applied with FLAG_SYSTEM only.
                Glide.with(ActivityImageSlider.this).load(new File(imageUri.getPath())).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull final Drawable resource, @Nullable Transition<? super Drawable> transition) {

                        // The bitmap work and the spinner updates are posted with runOnUiThread,
                        // so they run on the main thread whatever thread delivers the callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                                try {

                                    // With the full-screen preference on, the bitmap is first
                                    // scaled and center-cropped to the real display size;
                                    // otherwise it is applied unchanged.
                                    if (sharedPref.getIsFullScreen()) {
                                        WallpaperManager.getInstance(ActivityImageSlider.this).
                                                setBitmap(cropBitmapFromCenterAndScreenSize(bitmap), null, true, WallpaperManager.FLAG_SYSTEM);
                                    } else {
                                        WallpaperManager.getInstance(ActivityImageSlider.this).
                                                setBitmap(bitmap, null, true, WallpaperManager.FLAG_SYSTEM);
                                    }
                                    // Spinner and interstitial wait 2.5 s after setBitmap returns;
                                    // typeInterstitial stays false here, so a dismissed AdMob or
                                    // "applovin" ad finishes the activity.
                                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                        lyt_spinner.setRefreshing(false);

                                        if (Config.AD_TYPE.equals("admob")) {
                                            showInterstitialAd();
                                        } else if (Config.AD_TYPE.equals("applovin")) {
                                            showInterstitialApplovinAd();
                                        } else if (Config.AD_TYPE.equals("startapp")) {
                                            showStartAppInterstitialAd();
                                        } else {
                                            showUnityInterstitialAd();
                                        }
                                    }, 2500);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            lyt_spinner.setRefreshing(false);
                                            Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_failed));

                                        }
                                    });
                                }
                            }
                        });
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lyt_spinner.setRefreshing(false);
                                Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_failed));
                            }
                        });
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
            }
        });

        layout_lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
                lyt_spinner.setRefreshing(true);
                Uri imageUri = Uri.parse(fileDirectory + "/" + fileName);
                // Lock screen: same steps as the home option, applied with FLAG_LOCK.
                Glide.with(ActivityImageSlider.this).load(new File(imageUri.getPath())).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull final Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                                try {

                                    if (sharedPref.getIsFullScreen()) {
                                        WallpaperManager.getInstance(ActivityImageSlider.this).
                                                setBitmap(cropBitmapFromCenterAndScreenSize(bitmap), null, true, WallpaperManager.FLAG_LOCK);
                                    } else {
                                        WallpaperManager.getInstance(ActivityImageSlider.this).
                                                setBitmap(bitmap, null, true, WallpaperManager.FLAG_LOCK);
                                    }
                                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                        lyt_spinner.setRefreshing(false);

                                        if (Config.AD_TYPE.equals("admob")) {
                                            showInterstitialAd();
                                        } else if (Config.AD_TYPE.equals("applovin")) {
                                            showInterstitialApplovinAd();
                                        } else if (Config.AD_TYPE.equals("startapp")) {
                                            showStartAppInterstitialAd();
                                        } else {
                                            showUnityInterstitialAd();
                                        }
                                    }, 2500);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            lyt_spinner.setRefreshing(false);
                                            Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_failed));
                                        }
                                    });
                                }
                            }
                        });
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lyt_spinner.setRefreshing(false);
                                Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_failed));
                            }
                        });
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
            }
        });

        layout_both.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
                lyt_spinner.setRefreshing(true);
                Uri imageUri = Uri.parse(fileDirectory + "/" + fileName);
                // Both screens: the one-argument setBitmap takes no flag, and the crop and ad
                // steps match the other options.
                Glide.with(ActivityImageSlider.this).load(new File(imageUri.getPath())).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull final Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                                try {

                                    if (sharedPref.getIsFullScreen()) {
                                        WallpaperManager.getInstance(ActivityImageSlider.this).
                                                setBitmap(cropBitmapFromCenterAndScreenSize(bitmap));
                                    } else {
                                        WallpaperManager.getInstance(ActivityImageSlider.this).setBitmap(bitmap);
                                    }
                                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                        lyt_spinner.setRefreshing(false);

                                        if (Config.AD_TYPE.equals("admob")) {
                                            showInterstitialAd();
                                        } else if (Config.AD_TYPE.equals("applovin")) {
                                            showInterstitialApplovinAd();
                                        } else if (Config.AD_TYPE.equals("startapp")) {
                                            showStartAppInterstitialAd();
                                        } else {
                                            showUnityInterstitialAd();
                                        }
                                    }, 2500);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            lyt_spinner.setRefreshing(false);
                                            Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_failed));
                                        }
                                    });
                                }
                            }
                        });
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lyt_spinner.setRefreshing(false);
                                Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_failed));
                            }
                        });
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
            }
        });

        layout_crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
                lyt_spinner.setRefreshing(true);
                Uri imageUri = Uri.parse(fileDirectory + "/" + fileName);
                // Glide loads the file only to confirm it decodes. The crop screen receives just
                // the file path. A failed load stops the spinner and says so.
                Glide.with(ActivityImageSlider.this).load(new File(imageUri.getPath())).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The crop screen gets the local cached path under
                                // WALLPAPER_IMAGE_URL.
                                Intent intent = new Intent(getApplicationContext(), ActivitySetAsWallpaper.class);
                                intent.putExtra("WALLPAPER_IMAGE_URL", fileDirectory + "/" + fileName);
                                startActivity(intent);
                                lyt_spinner.setRefreshing(false);
                            }
                        });
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        lyt_spinner.setRefreshing(false);
                        Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_failed));
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
            }
        });

        layout_otherapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
                lyt_spinner.setRefreshing(true);
                // Here url is the remote address passed to the dialog; setWallpaperFromOtherApp
                // uses it only for the MIME type and the name.
                setWallpaperFromOtherApp(url);
            }
        });
    }

    public void setWallpaperFromOtherApp(String url) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (!verifyPermissions()) return;
        }

        Uri imageUri = Uri.parse(fileDirectory + "/" + fileName);
        // Unlike share and setGif, this path stops the spinner and shows a failure toast when
        // Glide cannot read the cached file.
        Glide.with(this).download(new File(imageUri.getPath()))

                .listener(new RequestListener<File>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lyt_spinner.setRefreshing(false);
                                Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_failed));
                            }
                        });
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lyt_spinner.setRefreshing(false);
                                try {
                                    // The MIME type is decided from the url argument's suffix
                                    // alone: gif, png, or jpeg for anything else.
                                    if (url.endsWith(".gif")) {
                                        Tools.setWallpaperFromOtherApp(ActivityImageSlider.this, Tools.getBytesFromFile(resource), Tools.createName(url), "image/gif");
                                    } else if (url.endsWith(".png")) {
                                        Tools.setWallpaperFromOtherApp(ActivityImageSlider.this, Tools.getBytesFromFile(resource), Tools.createName(url), "image/png");
                                    } else {
                                        Tools.setWallpaperFromOtherApp(ActivityImageSlider.this, Tools.getBytesFromFile(resource), Tools.createName(url), "image/jpeg");
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        return true;
                    }
                }).submit();
    }

    public void LoadInterstitial() {
        // Interstitials load only when both config switches allow them. "startapp" only constructs
        // its ad object here, and for any other type nothing is loaded; showUnityInterstitialAd
        // checks readiness itself.
        if (Config.INTERSTITIAL_ON_IMAGE_SLIDER && Config.AD_STATUS.equals("on")) {
            if (Config.AD_TYPE.equals("admob")) {
                loadInterstitialAd();
            } else if (Config.AD_TYPE.equals("applovin")) {
                loadInterstitialAdApplovin();
            } else if (Config.AD_TYPE.equals("startapp")) {
                startAppAd = new StartAppAd(this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //destroy asyntask
        checkStatusTask();

    }

    @Override
    protected void onPause() {
        super.onPause();

        //stop asyntask
        checkStatusTask();

    }

    public void checkStatusTask() {
        // mTask is null until loadWallpaper starts a download, and the empty catch absorbs that
        // case. A task that is not RUNNING is left alone.
        try {
            if (mTask.getStatus() == AsyncTask.Status.RUNNING) {
                mTask.cancel(true);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // Cancels any running download after the default back handling, then finishes the
        // activity.
        super.onBackPressed();

        //close asyncTask
        checkStatusTask();

        finish();
    }

    /**
     * Scales the bitmap to cover the real display size, keeping its aspect ratio, then cuts out a
     * display-sized window from the center.
     */
    private Bitmap cropBitmapFromCenterAndScreenSize(Bitmap bitmap) {

        float screenWidth, screenHeight;

        float bitmap_width = bitmap.getWidth(), bitmap_height = bitmap.getHeight();

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(size);

        screenHeight = size.y;
        screenWidth = size.x;

        Log.i("TAG", "bitmap_width " + bitmap_width);
        Log.i("TAG", "bitmap_height " + bitmap_height);

        float bitmap_ratio = bitmap_width / bitmap_height;
        float screen_ratio = screenWidth / screenHeight;

        Log.i("TAG", "bitmap_ratio " + bitmap_ratio);
        Log.i("TAG", "screen_ratio " + screen_ratio);

        int bitmapNewWidth = 0;
        int bitmapNewHeight = 0;

        // scale so the bitmap covers the screen, keeping its aspect ratio
        if (screen_ratio > bitmap_ratio) {
            bitmapNewWidth = (int) screenWidth;
            bitmapNewHeight = (int) (bitmapNewWidth / bitmap_ratio);

        } else {
            bitmapNewHeight = (int) screenHeight;

            bitmapNewWidth = (int) (bitmapNewHeight * bitmap_ratio);
        }

        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, bitmapNewWidth, bitmapNewHeight, true);

        Log.i("TAG", "screenWidth " + screenWidth);
        Log.i("TAG", "screenHeight " + screenHeight);

        Log.i("TAG", "bitmapNewWidth " + bitmapNewWidth);
        Log.i("TAG", "bitmapNewHeight " + bitmapNewHeight);

        // Half the overflow on each axis centers the window: 4266 wide gives gapX (4266 − 1080) /
        // 2 = 1593 and gapY 0, while 4320 high gives gapY (4320 − 2400) / 2 = 960.
        int bitmapGapX = (int) ((bitmapNewWidth - screenWidth) / 2.0f);
        int bitmapGapY = (int) ((bitmapNewHeight - screenHeight) / 2.0f);

        Log.i("TAG", "bitmapGapX " + bitmapGapX);
        Log.i("TAG", "bitmapGapY " + bitmapGapY);

        // The window is exactly the display size. The scaled bitmap is at least that large on both
        // axes, give or take truncation when its size is rounded to whole pixels.
        return Bitmap.createBitmap(resizedBitmap, bitmapGapX, bitmapGapY, Math.round(screenWidth), Math.round(screenHeight));
    }

    // Interstitial Ads
    private void loadInterstitialAd() {
        // Loads one AdMob interstitial into adMobInterstitialAd and attaches the callback that
        // decides what happens after it is closed.
        InterstitialAd.load(ActivityImageSlider.this, Config.ADMOB_INTERSTITIAL_UNIT_ID, Tools.getAdRequest(this), new InterstitialAdLoadCallback() {

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {

                        adMobInterstitialAd = interstitialAd;
                        adMobInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // After a download the user gets a "saved" toast, a new ad is
                                // loaded and the flag is cleared; after a wallpaper change the
                                // activity finishes with a success toast.
                                if (typeInterstitial) {
                                    Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.snack_bar_saved));
                                    loadInterstitialAd();
                                    typeInterstitial = false;
                                } else {
                                    finish();
                                    Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_success));
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                Log.d("Interstitial", "The ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // The ad is cleared once shown, so until loadInterstitialAd runs
                                // again showInterstitialAd falls back to toasts; a reload happens
                                // only in the download branch above.
                                adMobInterstitialAd = null;
                                Log.d("Interstitial", "The ad was shown.");
                            }
                        });

                        Log.i("Interstitial", "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.i("Interstitial", loadAdError.getMessage());
                        adMobInterstitialAd = null;

                        Log.d("Interstitial", "Failed load AdMob Interstitial Ad");
                    }
                }
        );
    }

    private void loadInterstitialAdApplovin() {
        // Creates the MAX interstitial for the "applovin" type, with a listener that handles
        // retries, reloads and the close behavior.
        maxInterstitialAd = new MaxInterstitialAd(Config.APPLOVIN_INTERSTITIAL_UNIT_ID, this);
        maxInterstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {

                // Reset retry attempt
                retryAttempt = 0;
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // Mirrors the AdMob dismissal: after a download it toasts "saved", loads the next
                // ad and clears the flag, otherwise it finishes the activity.
                if (typeInterstitial) {
                    Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.snack_bar_saved));
                    maxInterstitialAd.loadAd();
                    typeInterstitial = false;
                } else {
                    finish();
                    Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_success));
                }
            }

            @Override
            public void onAdClicked(MaxAd ad) {

            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {

                // retry with an exponentially growing delay, up to 64 seconds
                retryAttempt++;
                // The delay is 2^min(6, attempt) seconds: 2 s after the first failure, 4 s after
                // the second, and 64 s from the sixth failure on.
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));

                // The Handler binds to the calling thread's looper, and the isDestroyed check
                // keeps a delayed retry from loading once the activity is gone.
                new Handler().postDelayed(() -> {
                    if (!isDestroyed()) maxInterstitialAd.loadAd();
                }, delayMillis);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                // load the next ad
                maxInterstitialAd.loadAd();
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
            }
        });
        // Load the first ad
        maxInterstitialAd.loadAd();
    }

    private void showInterstitialAd() {
        // Without a loaded ad the user still gets feedback: the "saved" toast after a download
        // (which clears the flag) or the success toast otherwise, without closing the screen.
        if (adMobInterstitialAd != null) {
            adMobInterstitialAd.show(ActivityImageSlider.this);
        } else {
            if (typeInterstitial) {
                Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.snack_bar_saved));
                typeInterstitial = false;
            } else {
                Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_success));
            }
        }
    }

    private void showInterstitialApplovinAd() {
        // Shows the ad only when it exists and reports ready; the fallback toasts match the AdMob
        // path.
        if (maxInterstitialAd != null && maxInterstitialAd.isReady()) {
            maxInterstitialAd.showAd();
        } else {
            if (typeInterstitial) {
                Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.snack_bar_saved));
                typeInterstitial = false;
            } else {
                Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_success));
            }
        }
    }

    private void showStartAppInterstitialAd() {
        // The toast appears first and the ad 1.5 s later. startAppAd is null unless
        // LoadInterstitial ran with ads on and the "startapp" type, and then only the toast shows.
        if (typeInterstitial) {
            Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.snack_bar_saved));
            typeInterstitial = false;
        } else {
            Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_success));
        }

        // show the interstitial after a short delay
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (startAppAd != null) {
                startAppAd.showAd();
            }
        }, 1500);
    }

    private void showUnityInterstitialAd() {
        // Used for any ad type other than the three named ones. The toast is shown in both
        // branches, and the ad plays 1.5 s later only if the placement was ready at call time; its
        // show callbacks do nothing.
        if (UnityAds.isReady(Config.UNITY_INTERSTITIAL_PLACEMENT_ID)) {
            if (typeInterstitial) {
                Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.snack_bar_saved));
                typeInterstitial = false;
            } else {
                Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_success));
            }

            // show the interstitial after a short delay
            new Handler(Looper.getMainLooper()).postDelayed(() -> UnityAds.show(ActivityImageSlider.this, Config.UNITY_INTERSTITIAL_PLACEMENT_ID, new IUnityAdsShowListener() {
                @Override
                public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                }

                @Override
                public void onUnityAdsShowStart(String placementId) {
                }

                @Override
                public void onUnityAdsShowClick(String placementId) {
                }

                @Override
                public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                }
            }), 1500);

        } else {
            if (typeInterstitial) {
                Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.snack_bar_saved));
                typeInterstitial = false;
            } else {
                Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_success));
            }
        }
    }

}
