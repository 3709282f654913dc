package com.prisanex.supercarswallpaper2020;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prisanex.supercarswallpaper2020.activities.ActivityImageSlider;
import com.prisanex.supercarswallpaper2020.activities.MainActivity;
import com.prisanex.supercarswallpaper2020.fragments.FragmentLatest;
import com.prisanex.supercarswallpaper2020.models.Wallpaper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import hk.ids.gws.android.sclick.SClick;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Waits for the API stand-in (its own process) and for work delivered on the main looper, the clock moving on. */
public class TestSupport {

    public static void waitForServer() throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            try (Socket socket = new Socket("127.0.0.1", 443)) {
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        throw new AssertionError("the API stand-in is not listening on 443");
    }

    /**
     * Statics outlive a test in Robolectric's sandbox, while each test gets a new data folder and a
     * clock wound back: SClick's last taps and FileProvider's roots are emptied, as in a new app process.
     */
    public static void newProcess() throws Exception {
        clear(SClick.class, "last");
        clear(FileProvider.class, "sCache");
    }

    private static void clear(Class<?> type, String field) throws Exception {
        Field map = type.getDeclaredField(field);
        map.setAccessible(true);
        ((Map<?, ?>) map.get(null)).clear();
    }

    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** The API stand-in's "result", asked directly. */
    static JSONArray api(String query) throws Exception {
        try (InputStream in = new URL("https://wallpapers.example/cars/api/api.php?action=" + query).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("result");
        }
    }

    public static List<String> apiIds(String query) throws Exception {
        JSONArray result = api(query);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < result.length(); i++) ids.add(result.getJSONObject(i).getString("image_id"));
        return ids;
    }

    /** One field of one wallpaper in the API's answer. */
    public static String apiField(String query, String imageId, String field) throws Exception {
        JSONArray result = api(query);
        for (int i = 0; i < result.length(); i++) {
            if (result.getJSONObject(i).getString("image_id").equals(imageId)) return result.getJSONObject(i).getString(field);
        }
        throw new AssertionError("no wallpaper " + imageId);
    }

    /** The list that the pager's fragment of that class shows. */
    public static RecyclerView list(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment.getView().findViewById(R.id.recycler_view);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Taps a list's item once it has loaded; returns the intent that the tap started. */
    public static Intent tap(Activity activity, RecyclerView list, int position) throws InterruptedException {
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.scrollToPosition(position);
        idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    public static List<String> ids(Intent slider) {
        List<String> ids = new ArrayList<>();
        for (Wallpaper w : (List<Wallpaper>) slider.getBundleExtra("key.BUNDLE").getSerializable("key.ARRAY_LIST")) ids.add(w.image_id);
        return ids;
    }

    /** Opens the slider the way a user does: the wallpaper's tile in the Latest tab; waits for its full image. */
    public static ActivityImageSlider openSlider(String imageId) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = tap(main, list(main, FragmentLatest.class), apiIds("get_wallpapers&order=recent").indexOf(imageId));
        return Robolectric.buildActivity(ActivityImageSlider.class, intent).setup().get();
    }
}
