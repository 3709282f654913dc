/*
 * Robolectric tests checking that each main tab, a category and the search screen show exactly the
 * wallpaper ids that TestSupport.apiIds reads from the API for the matching query. Each tap on a
 * card must start ActivityImageSlider with the whole list and the tapped position. Every test
 * first waits for the API server through TestSupport.
 */
package com.prisanex.supercarswallpaper2020;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisanex.supercarswallpaper2020.activities.ActivityImageSlider;
import com.prisanex.supercarswallpaper2020.activities.ActivitySearch;
import com.prisanex.supercarswallpaper2020.activities.MainActivity;
import com.prisanex.supercarswallpaper2020.fragments.FragmentCategory;
import com.prisanex.supercarswallpaper2020.fragments.FragmentFeatured;
import com.prisanex.supercarswallpaper2020.fragments.FragmentLatest;
import com.prisanex.supercarswallpaper2020.fragments.FragmentLive;
import com.prisanex.supercarswallpaper2020.fragments.FragmentRandom;
import com.prisanex.supercarswallpaper2020.fragments.FragmentTrending;
import com.prisanex.supercarswallpaper2020.models.Wallpaper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;

/** Jobs 2, 3 and 4: the tabs, the categories and the search list the API's wallpapers and open the slider. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    @Before
    public void server() throws InterruptedException {
        // Every list in these tests is loaded from the API, so the server must answer before any
        // activity is built.
        TestSupport.waitForServer();
    }

    @Test
    public void eachTabListsItsOrderAndATapOpensTheSlider() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // tab_count is set on the unbuilt activity before setup runs onCreate, so the pager is
        // built with six tabs, as the next line checks.
        controller.get().tab_count = 6;
        MainActivity activity = controller.setup().get();
        assertEquals(6, activity.viewPager.getAdapter().getCount());

        // Tapping position 1, not 0, shows that both POSITION_ID and the passed Wallpaper follow
        // the tapped card: 1 and recent.get(1).
        Intent intent = TestSupport.tap(activity, TestSupport.list(activity, FragmentLatest.class), 1);
        List<String> recent = TestSupport.apiIds("get_wallpapers&order=recent");
        assertEquals(ActivityImageSlider.class.getName(), intent.getComponent().getClassName());
        // The slider gets the tab's whole list, not only the tapped item.
        assertEquals(recent, TestSupport.ids(intent));
        assertEquals(1, intent.getIntExtra("POSITION_ID", -1));
        assertEquals(recent.get(1), ((Wallpaper) intent.getSerializableExtra("key.EXTRA_OBJC")).image_id);

        assertEquals(TestSupport.apiIds("get_wallpapers&order=popular"),
                TestSupport.ids(TestSupport.tap(activity, TestSupport.list(activity, FragmentTrending.class), 0)));
        // Random order varies between loads, so only the set of ids is compared, and it must match
        // the recent list.
        assertEquals(new HashSet<>(recent),
                new HashSet<>(TestSupport.ids(TestSupport.tap(activity, TestSupport.list(activity, FragmentRandom.class), 0))));
        assertEquals(TestSupport.apiIds("get_wallpapers&order=live"),
                TestSupport.ids(TestSupport.tap(activity, TestSupport.list(activity, FragmentLive.class), 0)));
        assertEquals(TestSupport.apiIds("get_wallpapers&order=featured"),
                TestSupport.ids(TestSupport.tap(activity, TestSupport.list(activity, FragmentFeatured.class), 0)));
    }

    @Test
    public void aCategoryListsItsWallpapers() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView categories = TestSupport.list(activity, FragmentCategory.class);
        // The server data has three categories; the click waits until the adapter holds all of
        // them.
        TestSupport.idleUntil(() -> categories.getAdapter().getItemCount() == 3);
        categories.findViewHolderForAdapterPosition(0).itemView.performClick();

        // The category's wallpapers open in a child fragment of the category tab's fragment, added
        // asynchronously, so the test waits for it.
        FragmentManager children = FragmentManager.<Fragment>findFragment(categories).getChildFragmentManager();
        TestSupport.idleUntil(() -> !children.getFragments().isEmpty());
        RecyclerView wallpapers = children.getFragments().get(0).getView().findViewById(R.id.recycler_view);
        // The first category card maps to category id 1 in the server data.
        assertEquals(TestSupport.apiIds("get_category_detail&id=1"), TestSupport.ids(TestSupport.tap(activity, wallpapers, 0)));
    }

    @Test
    public void searchListsMatchesAndSaysWhenEmptyOrNothingFound() throws Exception {
        ActivitySearch activity = Robolectric.buildActivity(ActivitySearch.class).setup().get();
        EditText query = activity.findViewById(R.id.edt_search);
        // An empty query only shows a toast and starts no search.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(activity.getString(R.string.msg_search_empty), ShadowToast.getTextOfLatestToast());

        query.setText("Sports");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The result fragment is put into the container asynchronously.
        TestSupport.idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) != null);
        RecyclerView list = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.recycler_view);
        assertEquals(TestSupport.apiIds("get_search&search=Sports"), TestSupport.ids(TestSupport.tap(activity, list, 0)));

        query.setText("no such car");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // This wait is the last check: the message view must be shown with the empty-result text.
        TestSupport.idleUntil(() -> {
            TextView message = activity.findViewById(R.id.txt_message);
            return message != null && message.isShown() && message.getText().toString().equals(activity.getString(R.string.msg_empty));
        });
    }
}
