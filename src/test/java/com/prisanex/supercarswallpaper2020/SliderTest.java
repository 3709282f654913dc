/*
 * Robolectric tests for ActivityImageSlider and what it does with the image it caches: showing it
 * with its details, rejecting truncated or wrongly sized files, favourites, the info dialog, the
 * full-screen view, each way of setting a wallpaper, the GIF live wallpaper, download and share.
 * Each test waits for the API server and calls TestSupport.newProcess first. cuttingServer is a
 * raw socket server that answers with cut-short bodies, and the static helpers wait for loads,
 * pass the click window and read API counters.
 */
package com.prisanex.supercarswallpaper2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisanex.supercarswallpaper2020.activities.ActivityFavorite;
import com.prisanex.supercarswallpaper2020.activities.ActivityImageSlider;
import com.prisanex.supercarswallpaper2020.activities.ActivitySetAsWallpaper;
import com.prisanex.supercarswallpaper2020.activities.FullScreenImageView;
import com.prisanex.supercarswallpaper2020.models.Wallpaper;
import com.prisanex.supercarswallpaper2020.utilities.DBHelper;
import com.prisanex.supercarswallpaper2020.utilities.GifWallpaperService;
import com.prisanex.supercarswallpaper2020.utilities.SharedPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Jobs 5 to 11: the wallpaper screen and what it does with the cached image. */
@RunWith(RobolectricTestRunner.class)
public class SliderTest {

    @Before
    public void newProcess() throws Exception {
        TestSupport.waitForServer();
        TestSupport.newProcess();
    }

    static File cached(String name) {
        // This is the slider's cache folder, where the tests check whether each file exists and
        // how big it is.
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), "Super Cars Wallpaper/cache/" + name);
    }

    static ActivityImageSlider loaded(String imageId) throws Exception {
        ActivityImageSlider slider = TestSupport.openSlider(imageId);
        ImageView image = slider.findViewById(R.id.img);
        // The drawable appears only once the image has loaded, so loaded returns with the file
        // already cached.
        TestSupport.idleUntil(() -> image.getDrawable() != null);
        return slider;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Lets the 1000 ms double-tap window of the slider's buttons pass. */
    static void later() {
        // 1100 ms leaves a 100 ms margin past the window, so the next click is not ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    static int count(String field, String imageId) throws Exception {
        // This reads one field of the image's entry in the recent list; the tests read a counter
        // before and after an action.
        return Integer.parseInt(TestSupport.apiField("get_wallpapers&order=recent", imageId, field));
    }

    @Test
    public void cachesAndShowsTheWallpaperWithItsDetailsAndCountsTheView() throws Exception {
        // The count is read before the slider opens, so the increment it causes can be detected.
        int views = count("views", "1");
        ActivityImageSlider slider = loaded("1");
        File file = cached("red_sport.jpg");
        assertTrue(file.exists());
        String size = TestSupport.apiField("get_wallpapers&order=recent", "1", "size");
        // The shown size uses integer KB: for example, 7300 bytes gives 7300/1024 = 7, "7 KB",
        // which must equal the API's size string.
        assertEquals(size, file.length() / 1024 + " KB");
        assertEquals(size, text(slider.getWindow().getDecorView(), R.id.size));
        // These are the fixture image's pixel dimensions.
        assertEquals("360 x 640", text(slider.getWindow().getDecorView(), R.id.resolution));
        // The view count is updated by a separate request, so it is polled; a failed read counts
        // as not yet.
        TestSupport.idleUntil(() -> {
            try {
                return count("views", "1") == views + 1;
            } catch (Exception e) {
                return false;
            }
        });

        // After a reload the image must end up in the cache again.
        shadowOf(slider).clickMenuItem(R.id.reload);
        TestSupport.idleUntil(() -> file.exists());

        loaded("4"); // the file name has a space
        // The space is kept as is in the cached file's name.
        assertTrue(cached("yellow sport.png").exists());
    }

    /**
     * Serves an image in full once per path (the blurred background), then cuts it short: "cut"
     * paths end early inside their Content-Length, others end early inside a chunk.
     */
    static String cuttingServer() throws Exception {
        // The path is relative to the test's working directory.
        byte[] image = Files.readAllBytes(Paths.get("stubs/server/data/images/green_concept.jpg"));
        // Port 0 lets the system pick a free port, and the returned URL uses the actual one.
        ServerSocket server = new ServerSocket(0);
        // Only the server thread touches this set; the first request for a path adds it and gets
        // the full image, and later ones are cut.
        Set<String> served = new HashSet<>();
        Thread thread = new Thread(() -> {
            while (true) {
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    // A request line such as "GET /cut.jpg HTTP/1.1" gives "/cut.jpg"; the header
                    // lines are then skipped up to the blank line.
                    String path = in.readLine().split(" ")[1];
                    while (!in.readLine().isEmpty()) ;
                    OutputStream out = socket.getOutputStream();
                    boolean full = served.add(path);
                    // The "cut" path and any full answer declare the whole length in
                    // Content-Length; the other cut answers declare one chunk of the full size and
                    // never send its end.
                    if (full || path.contains("cut")) {
                        out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + image.length + "\r\nConnection: close\r\n\r\n").getBytes());
                    } else {
                        out.write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n" + Integer.toHexString(image.length) + "\r\n").getBytes());
                    }
                    // For example, a 20000-byte image is cut to 10000 bytes after a header that
                    // promises 20000, and then the socket closes.
                    out.write(image, 0, full ? image.length : image.length / 2);
                } catch (Exception e) {
                    // Any error ends the server thread for good.
                    return;
                }
            }
        });
        // As a daemon, the thread blocked in accept doesn't keep the JVM alive after the tests.
        thread.setDaemon(true);
        thread.start();
        return "http://127.0.0.1:" + server.getLocalPort() + "/";
    }

    static void assertCutShortDownloadIsReported(String url, String name) throws Exception {
        Wallpaper wallpaper = new Wallpaper();
        wallpaper.image_id = "99";
        wallpaper.type = "url";
        wallpaper.image_url = url + name;
        wallpaper.image_upload = "";
        wallpaper.size = "7 KB";
        wallpaper.tags = "";
        Bundle bundle = new Bundle();
        // The slider reads the list from "key.ARRAY_LIST" inside the "key.BUNDLE" extra.
        bundle.putSerializable("key.ARRAY_LIST", new ArrayList<>(List.of(wallpaper)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityImageSlider.class).putExtra("key.BUNDLE", bundle);
        ActivityImageSlider slider = Robolectric.buildActivity(ActivityImageSlider.class, intent).setup().get();
        View root = slider.getWindow().getDecorView();
        ImageView image = slider.findViewById(R.id.img);
        // Waiting for either result means an image accepted by mistake also ends the wait, and
        // then the assert fails instead of the wait timing out.
        TestSupport.idleUntil(() -> image.getDrawable() != null || root.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals(slider.getString(R.string.msg_error), text(root, com.google.android.material.R.id.snackbar_text));
        // A truncated download must not stay in the cache.
        assertFalse(cached(name).exists());
    }

    @Test
    public void aDownloadCutShortIsDroppedAndReported() throws Exception {
        String url = cuttingServer();
        // The first request to each path is the full one, so the slider's later fetch of the same
        // path is the one cut short.
        assertCutShortDownloadIsReported(url, "cut.jpg");
        assertCutShortDownloadIsReported(url, "chunked.jpg");
    }

    @Test
    public void aCachedFileOffByMoreThan10KbIsDeletedAndRetryFetchesItAgain() throws Exception {
        File file = cached("red_sport.jpg");
        // The 40 KB of zeros at the cached path is off by more than 10 KB from the API's size for
        // image 1.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[40 * 1024]);
        }
        ActivityImageSlider slider = TestSupport.openSlider("1");
        View root = slider.getWindow().getDecorView();
        // The slider must delete the mismatched file and offer a retry action in a snackbar.
        TestSupport.idleUntil(() -> !file.exists() && root.findViewById(com.google.android.material.R.id.snackbar_action) != null);
        assertEquals(slider.getString(R.string.msg_error), text(root, com.google.android.material.R.id.snackbar_text));

        root.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        TestSupport.idleUntil(() -> ((ImageView) slider.findViewById(R.id.img)).getDrawable() != null);
        // A file below 40 KB shows the retry downloaded it again instead of keeping the zeros.
        assertTrue(file.length() < 40 * 1024);
    }

    @Test
    public void theStarAddsAndRemovesAFavouriteListedInFavourites() throws Exception {
        ActivityFavorite favorites = Robolectric.buildActivity(ActivityFavorite.class).setup().get();
        // No favourites exist at the start, so the empty message is visible.
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.txt_empty).getVisibility());

        ActivityImageSlider slider = TestSupport.openSlider("2");
        DBHelper db = new DBHelper(slider);
        View star = slider.findViewById(R.id.favorite);
        // The window is passed before the first click so that click counts.
        later();
        star.performClick();
        assertTrue(db.isFavoritesExist("2"));
        assertEquals(slider.getString(R.string.favorite_added), ShadowToast.getTextOfLatestToast());
        star.performClick(); // inside the 1000 ms window: ignored
        assertTrue(db.isFavoritesExist("2"));
        later();
        star.performClick();
        assertFalse(db.isFavoritesExist("2"));
        assertEquals(slider.getString(R.string.favorite_removed), ShadowToast.getTextOfLatestToast());
        later();
        // The fourth click adds image 2 again, so the favourites screen has one item.
        star.performClick();

        // A new activity reads the list from the database again.
        favorites = Robolectric.buildActivity(ActivityFavorite.class).setup().get();
        assertEquals(View.GONE, favorites.findViewById(R.id.txt_empty).getVisibility());
        Intent intent = TestSupport.tap(favorites, favorites.findViewById(R.id.recycler_view), 0);
        assertEquals(ActivityImageSlider.class.getName(), intent.getComponent().getClassName());
        assertEquals(java.util.List.of("2"), TestSupport.ids(intent));
    }

    @Test
    public void infoShowsTheDetailsAndTagChipsAndHidesAnEmptyTagRow() throws Exception {
        ActivityImageSlider slider = TestSupport.openSlider("1");
        slider.findViewById(R.id.info).performClick();
        // getRootView on a view inside the dialog gives the dialog's whole tree to search.
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.lyt_tags).getRootView();
        assertEquals("1", text(dialog, R.id.itemid));
        assertEquals("Sports", text(dialog, R.id.txt_category_name));
        assertEquals("image/jpeg", text(dialog, R.id.txt_mime_type));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.lyt_tags).getVisibility());
        // Image 1 has three tags, so three chips.
        assertEquals(3, ((RecyclerView) dialog.findViewById(R.id.recycler_view_tags)).getAdapter().getItemCount());

        slider = TestSupport.openSlider("4");
        slider.findViewById(R.id.info).performClick();
        // Image 4 has no tags, so its tag row is hidden.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.lyt_tags).getVisibility());
    }

    @Test
    public void aTapShowsTheCachedFileFullScreenAndASecondTapClosesIt() throws Exception {
        ActivityImageSlider slider = loaded("1");
        slider.findViewById(R.id.img).performClick();
        Intent intent = shadowOf(slider).getNextStartedActivity();
        // The full-screen view gets the cached file's path, not the URL.
        assertEquals(cached("red_sport.jpg").getPath(), intent.getStringExtra("fullscreen"));
        FullScreenImageView full = Robolectric.buildActivity(FullScreenImageView.class, intent).setup().get();
        ImageView image = full.findViewById(R.id.imgfull);
        TestSupport.idleUntil(() -> image.getDrawable() != null);
        image.performClick();
        assertTrue(full.isFinishing());
    }

    static void choose(ActivityImageSlider slider, int option) {
        // This passes the click window, taps set-wallpaper, then picks the given option in the
        // dialog that opens.
        later();
        slider.findViewById(R.id.setwall).performClick();
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
    }

    @Test
    public void homeLockAndBothSetTheWallpaperCroppedToTheScreenWhenAsked() throws Exception {
        ActivityImageSlider slider = loaded("1");
        ShadowWallpaperManager wallpapers = shadowOf(WallpaperManager.getInstance(slider));
        choose(slider, R.id.Home);
        // The wallpaper is set asynchronously, so the test waits for the bitmap.
        TestSupport.idleUntil(() -> wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        // With full screen off, the bitmap keeps the source image's 640-pixel height.
        assertEquals(640, wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM).getHeight());
        TestSupport.idleUntil(() -> slider.getString(R.string.msg_success).equals(ShadowToast.getTextOfLatestToast()));

        // With full screen on, the lock bitmap must match the screen's height instead.
        new SharedPref(slider).setIsFullScreen(true);
        choose(slider, R.id.Lock);
        TestSupport.idleUntil(() -> wallpapers.getBitmap(WallpaperManager.FLAG_LOCK) != null);
        Bitmap lock = wallpapers.getBitmap(WallpaperManager.FLAG_LOCK);
        int screenHeight = slider.getResources().getDisplayMetrics().heightPixels;
        assertEquals(screenHeight, lock.getHeight());
    }

    /**
     * NATIVE graphics mode makes Robolectric really decode and draw the bitmaps in this test.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cropAndOtherAppGetTheCachedImage() throws Exception {
        ActivityImageSlider slider = loaded("1");
        choose(slider, R.id.crop);
        TestSupport.idleUntil(() -> shadowOf(slider).peekNextStartedActivity() != null);
        Intent crop = shadowOf(slider).getNextStartedActivity();
        assertEquals(ActivitySetAsWallpaper.class.getName(), crop.getComponent().getClassName());
        // The crop screen gets the cached file's path in WALLPAPER_IMAGE_URL.
        assertEquals(cached("red_sport.jpg").getPath(), crop.getStringExtra("WALLPAPER_IMAGE_URL"));

        ActivitySetAsWallpaper cropper = Robolectric.buildActivity(ActivitySetAsWallpaper.class, crop).setup().get();
        // The set button's bitmap is checked without idling, so setting and finishing happen
        // inside the click.
        cropper.findViewById(R.id.btn_set).performClick();
        Bitmap set = shadowOf(WallpaperManager.getInstance(cropper)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(640, set.getHeight());
        assertTrue(cropper.isFinishing());

        choose(slider, R.id.Otherapp);
        TestSupport.idleUntil(() -> shadowOf(slider).peekNextStartedActivity() != null);
        // The other-app option goes through a chooser whose inner intent carries
        // ACTION_ATTACH_DATA and the image's type, as Tools.setWallpaperFromOtherApp builds it.
        Intent other = shadowOf(slider).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, other.getAction());
        assertEquals("image/jpeg", other.getType());
    }

    @Test
    public void aGifGoesToTheAppsLiveWallpaper() throws Exception {
        // Image 6 is a GIF: set-wallpaper opens no option dialog and goes straight to the live
        // wallpaper preview for GifWallpaperService.
        ActivityImageSlider slider = loaded("6");
        later();
        slider.findViewById(R.id.setwall).performClick();
        TestSupport.idleUntil(() -> shadowOf(slider).peekNextStartedActivity() != null);
        Intent intent = shadowOf(slider).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        assertEquals(GifWallpaperService.class.getName(),
                intent.<android.content.ComponentName>getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT).getClassName());
    }

    @Test
    public void downloadEnqueuesTheImageThenSaysSavedAndCountsIt() throws Exception {
        int downloads = count("downloads", "1");
        ActivityImageSlider slider = loaded("1");
        shadowOf(slider).clickMenuItem(R.id.downlaod);
        DownloadManager manager = (DownloadManager) slider.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request is queued, for the image's upload URL, not the cached file.
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals("https://wallpapers.example/cars/upload/red_sport.jpg", shadowOf(shadowOf(manager).getRequest(0)).getUri().toString());
        // The saved toast comes first, then the API's download count must rise by one.
        TestSupport.idleUntil(() -> slider.getString(R.string.snack_bar_saved).equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.idleUntil(() -> {
            try {
                return count("downloads", "1") == downloads + 1;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void shareHandsTheCachedImageToAChooserWithItsType() throws Exception {
        // Image 2 is a PNG, so the shared intent must carry image/png along with a stream URI.
        ActivityImageSlider slider = loaded("2");
        shadowOf(slider).clickMenuItem(R.id.share);
        TestSupport.idleUntil(() -> shadowOf(slider).peekNextStartedActivity() != null);
        Intent share = shadowOf(slider).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
