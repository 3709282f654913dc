package com.prisanex.supercarswallpaper2020;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prisanex.supercarswallpaper2020.activities.MainActivity;
import com.prisanex.supercarswallpaper2020.fragments.FragmentLatest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** Job 1, and the README's start: MainActivity from the launcher intent, its screen saved as a PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @Test
    public void launcherOpensMainScreenOnLatest() throws Exception {
        TestSupport.waitForServer();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.prisanex.supercarswallpaper2020");
        MainActivity activity = (MainActivity) Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tbl_pages);
        RecyclerView latest = TestSupport.list(activity, FragmentLatest.class);
        TestSupport.idleUntil(() -> latest.getAdapter() != null && latest.getAdapter().getItemCount() > 0);

        StringBuilder names = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) names.append(i > 0 ? ", " : "").append(tabs.getTabAt(i).getText());
        System.out.println("Title: " + activity.getSupportActionBar().getTitle() + "\nTabs: " + names);
        assertEquals("Super Cars Wallpaper", activity.getSupportActionBar().getTitle());
        assertEquals("Category, Latest, Trending, Random", names.toString());
        assertEquals(1, tabs.getSelectedTabPosition());

        TestSupport.idleUntil(() -> latest.getChildCount() > 0 && ((ImageView) latest.getChildAt(0)).getDrawable() != null);
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
