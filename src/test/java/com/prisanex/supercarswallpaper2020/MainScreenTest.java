/*
 * Robolectric tests for MainActivity: the startup block dialog, each drawer item, the settings and
 * about screens, the three back-press exit modes and the choice of banner ad. Tests change static
 * Config fields, and restoreConfig resets them after each one. start builds a fully set-up
 * activity, and pick selects a drawer item and returns the intent it started.
 */
package com.prisanex.supercarswallpaper2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.prisanex.supercarswallpaper2020.activities.ActivityAbout;
import com.prisanex.supercarswallpaper2020.activities.ActivityFavorite;
import com.prisanex.supercarswallpaper2020.activities.ActivitySearch;
import com.prisanex.supercarswallpaper2020.activities.ActivitySettings;
import com.prisanex.supercarswallpaper2020.activities.MainActivity;
import com.prisanex.supercarswallpaper2020.utilities.Config;
import com.prisanex.supercarswallpaper2020.utilities.SharedPref;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Jobs 1 (the blocked start), 12 (drawer, settings, about), 13 (back) and 14 (ads). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @After
    public void restoreConfig() {
        // These Config fields are static, so without this reset a value set in one test would
        // carry into whichever test runs next.
        Config.APP_IN_STARTUP = false;
        Config.EXIT_DIALOG = "0";
        Config.AD_STATUS = "on";
        Config.AD_TYPE = "admob";
    }

    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The listener is called directly instead of clicking the drawer. getNextStartedActivity
     * removes the intent from the queue and gives null when the item started nothing.
     */
    static Intent pick(MainActivity activity, int item) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(item));
        return shadowOf(activity).getNextStartedActivity();
    }

    static TextView text(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    @Test
    public void theBlockedDialogShowsOnlyWhenSetAndItsOkCloses() {
        // With the default Config, the first start must show no dialog at all.
        start();
        assertNull(ShadowDialog.getLatestDialog());
        Config.APP_IN_STARTUP = true;
        MainActivity activity = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.app_blocked), text(dialog, R.id.title).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's handling is posted to the main looper, so it is run before finishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerItemsOpenTheirScreensAndIntents() throws Exception {
        MainActivity activity = start();
        assertEquals(ActivityFavorite.class.getName(), pick(activity, R.id.favorite).getComponent().getClassName());
        assertEquals(ActivitySettings.class.getName(), pick(activity, R.id.nav_settings).getComponent().getClassName());
        assertEquals(ActivityAbout.class.getName(), pick(activity, R.id.nav_about).getComponent().getClassName());
        // Feedback and share go through a chooser, so the real intent sits in its EXTRA_INTENT.
        Intent feedback = pick(activity, R.id.nav_feedback).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.app_email), feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("market://details?id=com.prisanex.supercarswallpaper2020", pick(activity, R.id.nav_rate).getDataString());
        Intent share = pick(activity, R.id.nav_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.prisanex.supercarswallpaper2020"));
        assertEquals(activity.getString(R.string.play_more_apps), pick(activity, R.id.nav_more_apps).getDataString());
        shadowOf(activity).clickMenuItem(R.id.search);
        assertEquals(ActivitySearch.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The version item opens a dialog instead of an activity, so pick's result is ignored.
        pick(activity, R.id.app_version);
        Dialog version = ShadowDialog.getLatestDialog();
        assertTrue(text(version, R.id.txt_app_version).getText().toString().endsWith(Config.APP_VERSION));

        // The privacy text is fetched from the API, so the server is needed here, and the wait
        // lasts until a new dialog replaces the version one.
        TestSupport.waitForServer();
        pick(activity, R.id.nav_privacy);
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != version);
        TextView policy = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(policy.getText().toString().contains("Privacy"));
    }

    @Test
    public void settingsAreKeptAndTheDarkThemeAppliesToTheNextScreen() {
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        // Both switches start off, so each click turns its setting on.
        settings.findViewById(R.id.switch_full_screen).performClick();
        settings.findViewById(R.id.switch_dark_theme).performClick();
        assertTrue(new SharedPref(settings).getIsFullScreen());

        TypedValue light = new TypedValue();
        // A MainActivity built after the click resolves isLightTheme to 0 (false), which shows the
        // saved dark flag is used when the activity is created.
        start().getTheme().resolveAttribute(androidx.appcompat.R.attr.isLightTheme, light, true);
        assertEquals(0, light.data);

        ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class).setup().get();
        assertTrue(((TextView) about.findViewById(R.id.txt_developer)).getText().toString().endsWith(Config.DEVELOPED_BY));
    }

    @Test
    public void backClosesTheDrawerThenExitsByTheConfiguredMode() {
        MainActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer);
        // Opening without animation makes isDrawerOpen true at once.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        activity.onBackPressed(); // the drawer takes it: no exit dialog
        assertNull(ShadowDialog.getLatestDialog());

        // Mode "0", the default, shows a custom dialog: no keeps the activity, yes finishes it.
        activity = start();
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.noBtn).performClick();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yesBtn).performClick();
        assertTrue(activity.isFinishing());

        // Mode "1" needs two presses: the first only shows a toast, the second finishes.
        Config.EXIT_DIALOG = "1";
        activity = start();
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.exite_text), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // Mode "2" shows RateDialog, whose leave button finishes the activity.
        Config.EXIT_DIALOG = "2";
        activity = start();
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlyAnAdMobSetupWithAdsOnPutsABannerOnTheMainScreen() {
        // With the defaults ("admob", ads "on") the container holds one banner; every other ad
        // type, and ads "off", leave it empty.
        assertEquals(1, ((LinearLayout) start().findViewById(R.id.banner_container)).getChildCount());
        for (String type : new String[]{"applovin", "startapp", "unity"}) {
            Config.AD_TYPE = type;
            assertEquals(0, ((LinearLayout) start().findViewById(R.id.banner_container)).getChildCount());
        }
        Config.AD_TYPE = "admob";
        Config.AD_STATUS = "off";
        assertEquals(0, ((LinearLayout) start().findViewById(R.id.banner_container)).getChildCount());
    }
}
