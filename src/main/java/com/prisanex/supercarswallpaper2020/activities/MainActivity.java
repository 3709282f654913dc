/*
 * Main screen of the wallpaper app, with tabbed wallpaper lists, a navigation drawer, a search
 * menu and exit handling. onCreate sets everything up in order: theme, layout, an optional
 * blocking dialog, toolbar and drawer, then the ViewPager with its tabs. Ad setup comes last: SDK
 * initialisation, then the banner and interstitial loads. Drawer taps come back through
 * onNavigationItemSelected, which opens other activities, intents or dialogs. The back key goes
 * through onBackPressed, where Config.EXIT_DIALOG picks one of three exit behaviours.
 */
package com.prisanex.supercarswallpaper2020.activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.prisanex.supercarswallpaper2020.R;
import com.prisanex.supercarswallpaper2020.fragments.FragmentCategory;
import com.prisanex.supercarswallpaper2020.fragments.FragmentFeatured;
import com.prisanex.supercarswallpaper2020.fragments.FragmentLatest;
import com.prisanex.supercarswallpaper2020.fragments.FragmentLive;
import com.prisanex.supercarswallpaper2020.fragments.FragmentRandom;
import com.prisanex.supercarswallpaper2020.fragments.FragmentTrending;
import com.prisanex.supercarswallpaper2020.utilities.Ads;
import com.prisanex.supercarswallpaper2020.utilities.Config;
import com.prisanex.supercarswallpaper2020.utilities.DBHelper;
import com.prisanex.supercarswallpaper2020.utilities.RateDialog;
import com.prisanex.supercarswallpaper2020.utilities.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the drawer's item listener so that taps on NavigationView items arrive in
 * onNavigationItemSelected.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private final static String TAG = "MainActivity";

    Toolbar mActionBarToolbar;
    Ads ads;
    ActionBarDrawerToggle toggle;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    /**
     * Window in milliseconds within which a second back press exits, when Config.EXIT_DIALOG is
     * "1".
     */
    private static final int TIME_INTERVAL = 5000;
    /**
     * Time of the last back press that only showed the toast; it starts at 0, so the first press
     * never exits.
     */
    private long mBackPressed;
    /**
     * Number of pages given to the adapter; with 4, only positions 0 to 3 (Category, Latest,
     * Trending, Random) are ever created.
     */
    public int tab_count = 4;
    ViewPager vp_pages;
    TabLayout tbl_pages;
    public ViewPager viewPager;
    private FirebaseAnalytics mFirebaseAnalytics;
    DBHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so anything it applies to the activity is in place before
        // the layout is inflated.
        Tools.getTheme(this);
        setContentView(R.layout.activity_main);
        // Shows the blocking dialog only when Config.APP_IN_STARTUP is set; onCreate still carries
        // on underneath it.
        TestIsBlocked();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        mActionBarToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mActionBarToolbar);
        // getSupportActionBar is non-null here because the toolbar was just installed as the
        // action bar.
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));

        //Nav Drawer
        drawerLayout = findViewById(R.id.drawer);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The toggle ties the drawer to the toolbar's navigation button. syncState makes the
        // indicator match the drawer's current open or closed state.
        toggle = new ActionBarDrawerToggle(this, drawerLayout, mActionBarToolbar, R.string.open, R.string.close);
        drawerLayout.addDrawerListener(toggle);
        toggle.setDrawerIndicatorEnabled(true);
        toggle.syncState();

        //Tabbar
        tbl_pages = findViewById(R.id.tbl_pages);
        tbl_pages.setupWithViewPager(vp_pages);
        // Builds the pager and its adapter, then rebinds the tab layout to that pager.
        initViewPager(tab_count);
        dbHelper = new DBHelper(this);
        ads = new Ads(this);
        // StartApp is initialised here only when ads are on and StartApp is the chosen network;
        // initAds then adds consent and turns off its splash.
        if (Config.AD_STATUS.equals("on")) {
            if (Config.AD_TYPE.equals("startapp")) {
                StartAppSDK.init(this, Config.STARTAPP_APP_ID, false);
                StartAppSDK.setTestAdsEnabled(false);
            }
        }
        // SDKs are initialised before the banner and interstitial are requested; whether each one
        // actually loads is left to Ads and the Config flags.
        initAds();
        ads.loadBanner(Config.BANNER_ON_MAIN_PAGE);
        ads.loadInterstitial(Config.INTERSTITIAL_ON_MAIN_PAGE);
    }

    /**
     * Passes the main-page flag and Config.INTERSTITIAL_AD_INTERVAL to Ads, which decides whether
     * to show an interstitial now.
     */
    public void showInterstitialAd() {
        ads.showInterstitial(Config.INTERSTITIAL_ON_MAIN_PAGE, Config.INTERSTITIAL_AD_INTERVAL);
    }

    public void initViewPager(int tabCount) {
        viewPager = findViewById(R.id.vp_pages);
        // The limit applies on each side of the current page, so a value equal to the tab count
        // keeps every page alive once created.
        viewPager.setOffscreenPageLimit(tabCount);
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), tabCount));
        // Opens on position 1, the Latest tab, instead of Categories.
        viewPager.setCurrentItem(1);
        // setupWithViewPager creates one tab per page and takes each tab's text from getPageTitle.
        tbl_pages.setupWithViewPager(viewPager);
    }

    /**
     * Maps pager positions to new fragment instances and tab titles; getItem and getPageTitle must
     * keep the same position order.
     */
    public class ViewPagerAdapter extends FragmentStatePagerAdapter {

        int noOfItems;

        public ViewPagerAdapter(FragmentManager fragmentManager, int numOfItems) {
            // With this behaviour only the visible page's fragment is resumed, while off-screen
            // fragments stop at STARTED.
            super(fragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            noOfItems = numOfItems;
        }

        /**
         * A new fragment is built each time the adapter asks for a position it holds no fragment
         * for. Positions 0 to 4 map to fixed fragments, and any higher position falls back to the
         * featured list.
         */
        public Fragment getItem(int position) {
            Fragment fragment;
            if (position == 0) {
                fragment = new FragmentCategory();
            } else if (position == 1) {
                fragment = new FragmentLatest();
            } else if (position == 2) {
                fragment = new FragmentTrending();
            } else if (position == 3) {
                fragment = new FragmentRandom();
            } else if (position == 4) {
                fragment = new FragmentLive();
            } else {
                fragment = new FragmentFeatured();
            }
            return fragment;
        }

        /**
         * The pager never requests positions at or beyond this count.
         */
        public int getCount() {
            return noOfItems;
        }

        /**
         * Titles come from string resources in the same order as getItem; positions past 4 use the
         * literal "Featured".
         */
        public String getPageTitle(int position) {
            String title;
            if (position == 0) {
                title = MainActivity.this.getString(R.string.cate);
            } else if (position == 1) {
                title = MainActivity.this.getString(R.string.late);
            } else if (position == 2) {
                title = MainActivity.this.getString(R.string.popu);
            } else if (position == 3) {
                title = MainActivity.this.getString(R.string.random);
            } else if (position == 4) {
                title = MainActivity.this.getString(R.string.live);
            } else {
                title = "Featured";
            }
            return title;
        }
    }

    /**
     * The drawer is closed first and the tapped item is checked. Each item ID is then tested in
     * its own if, so at most one branch matches. Returning false stops NavigationView from marking
     * the item itself, since setCheckedItem has already done that.
     */
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        drawerLayout.closeDrawer(GravityCompat.START);
        int id = item.getItemId();
        navigationView.setCheckedItem(id);
        if (item.getItemId() == R.id.favorite) {
            startActivity(new Intent(getApplicationContext(), ActivityFavorite.class));
        }
        if (item.getItemId() == R.id.nav_feedback) {
            SendFeedback();
        }
        if (item.getItemId() == R.id.app_version) {
            AppVersion();
        }
        if (item.getItemId() == R.id.nav_settings) {
            startActivity(new Intent(getApplicationContext(), ActivitySettings.class));
        }
        if (item.getItemId() == R.id.nav_about) {
            startActivity(new Intent(getApplicationContext(), ActivityAbout.class));
        }
        if (item.getItemId() == R.id.nav_rate) {
            String appPackage = this.getPackageName();
            try {
                this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage)));
            } catch (ActivityNotFoundException e) {
                this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackage)));
            }
        }
        if (item.getItemId() == R.id.nav_share) {
            // Shares plain text: the share_text string, a newline, then the store page link built
            // from this app's package name, offered through a chooser.
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, this.getString(R.string.app_name));
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, this.getString(R.string.share_text)
                    + "\n" + "https://play.google.com/store/apps/details?id="
                    + this.getPackageName());
            sharingIntent.setType("text/plain");
            this.startActivity(Intent.createChooser(sharingIntent, "Share"));
        }
        if (item.getItemId() == R.id.nav_privacy) {
            getPrivacyPolicy();
        }
        if (item.getItemId() == R.id.nav_more_apps) {
            // The link comes from the play_more_apps string resource; this call has no fallback if
            // nothing can open it.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_more_apps))));
        }

        return false;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Only the search item is handled here and opens the search screen; every other item goes to
     * the default handling.
     */
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id != R.id.search) {
            return super.onOptionsItemSelected(item);
        }
        startActivity(new Intent(getApplicationContext(), ActivitySearch.class));
        return true;
    }

    /**
     * The dialog is not cancelable, so back presses and outside taps cannot dismiss it. Its only
     * button dismisses it and finishes this activity.
     */
    public void TestIsBlocked() {
        if (Config.APP_IN_STARTUP) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            // Inflated with no parent because the dialog builder becomes the view's container.
            View v = LayoutInflater.from(this).inflate(R.layout.custom, null);
            TextView app_message = v.findViewById(R.id.title);
            ImageButton app_icon = v.findViewById(R.id.image);
            builder.setCancelable(false);
            app_message.setText(R.string.app_blocked);
            app_icon.setImageResource(R.drawable.icon);
            builder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
            builder.setView(v);
            builder.show();
        }
    }

    public void AppVersion() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_about, null);
        ((TextView) view.findViewById(R.id.txt_app_version)).setText(getString(R.string.msg_about_version) + " " + Config.APP_VERSION);
        ((TextView) view.findViewById(R.id.app_copyright)).setText(getString(R.string.app_copyright_part1) + " " + Config.DEVELOPED_BY + " " + getString(R.string.app_copyright_part2));
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setView(view);
        builder.setPositiveButton(R.string.dialog_option_ok, (dialogInterface, i) -> dialogInterface.dismiss());
        builder.show();
    }

    /**
     * Sends a Volley GET through the app-wide request queue. Volley delivers the result on the
     * main thread, so the dialog can be built directly in onResponse. The "privacy_policy" field
     * is rendered as HTML in a dialog. A missing field only prints the JSONException, and network
     * errors are ignored, so in both cases no dialog appears.
     */
    private void getPrivacyPolicy() {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, "https://api.example/cars/api/api.php?action=get_privacy_policy", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String privacyPolicy = response.getString("privacy_policy");
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(MainActivity.this);
                    builder.setTitle(R.string.privacy_policy);
                    builder.setMessage(Html.fromHtml(privacyPolicy));
                    builder.setPositiveButton(R.string.dialog_option_ok, null);
                    builder.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Addresses a text/plain send intent to the app_email resource with the app name as subject.
     * Any exception from starting the chooser is shown as a toast of its message.
     */
    public void SendFeedback() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setData(Uri.parse("mailto :"));
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.app_email)});
        send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        try {
            startActivity(Intent.createChooser(send, "Send Email"));
        } catch (Exception e) {
            Tools.toastMessage(this, e.getMessage());
        }
    }

    /**
     * An open drawer is closed first and nothing else happens. Otherwise Config.EXIT_DIALOG
     * decides: "1" needs two presses within 5000 ms, "2" shows the rate dialog, and any other
     * value shows the custom exit dialog.
     */
    public void onBackPressed() {
        if (this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            this.drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            if (Config.EXIT_DIALOG.equals("1")) {
                // Example: a press at 100000 ms stores 100000; a second press at 103000 exits,
                // since 105000 > 103000. A second press at 106000 instead shows the toast again
                // and restarts the window.
                if (this.mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
                    super.onBackPressed();
                } else {
                    Tools.toastMessage(this, getString(R.string.exite_text));
                    mBackPressed = System.currentTimeMillis();
                }
            } else if (Config.EXIT_DIALOG.equals("2")) {
                new RateDialog(this, false).show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View view = this.getLayoutInflater().inflate(R.layout.exit_dialog, null);
                builder.setView(view);
                // show() returns the created dialog, which both button listeners use to dismiss
                // it.
                AlertDialog alert = builder.show();
                // The transparent window background leaves only the inflated layout's own drawing
                // visible.
                alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                TextView yesBtn = view.findViewById(R.id.yesBtn);
                TextView noBtn = view.findViewById(R.id.noBtn);

                yesBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Yes closes the dialog and then finishes the activity; No below only
                        // closes the dialog.
                        alert.dismiss();
                        finish();
                    }
                });
                noBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Does nothing unless ads are on. Config.AD_TYPE then selects a single SDK to initialise, and
     * an unrecognised type initialises nothing.
     */
    public void initAds() {
        if (Config.AD_STATUS.equals("on")) {
            switch (Config.AD_TYPE) {
                case "admob":
                    // Initialisation runs with an empty completion callback; nothing waits on it
                    // before the ad loads in onCreate.
                    MobileAds.initialize(this, new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {

                        }
                    });
                    break;
                case "applovin":
                    // AppLovin MAX, the network that ActivityImageSlider loads as "applovin".
                    AppLovinSdk.getInstance(this).setMediationProvider( "max" );
                    AppLovinSdk.getInstance(this).initializeSdk( configuration -> {
                    } );
                    // Compares the SDK key the AppLovin SDK reports with the applovin_sdk_key
                    // string resource; a mismatch is only logged and setup continues.
                    if (!AppLovinSdk.getInstance(getApplicationContext()).getSdkKey().equals(getString(R.string.applovin_sdk_key))) {
                        Log.e(TAG, "AppLovin ERROR : Please update your sdk key in the manifest file.");
                    }
                    break;
                case "startapp":
                    // Records consent as granted, stamped with the current time.
                    StartAppSDK.setUserConsent (this,
                            "pas",
                            System.currentTimeMillis(),
                            true);
                    StartAppAd.disableSplash();
                    break;
                case "unity":
                    UnityAds.addListener(new IUnityAdsListener() {
                        @Override
                        public void onUnityAdsReady(String s) {

                        }

                        @Override
                        public void onUnityAdsStart(String s) {

                        }

                        @Override
                        public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {

                        }

                        @Override
                        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

                        }
                    });
                    // The false argument turns test mode off; both initialisation callbacks are
                    // empty, so failures are silent.
                    UnityAds.initialize(getApplicationContext(), Config.UNITY_GAME_ID, false, new IUnityAdsInitializationListener() {
                        @Override
                        public void onInitializationComplete() {

                        }

                        @Override
                        public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String s) {

                        }
                    });
                    break;
            }
        }
    }
}
