/*
 * Runs the app's main screen: a toolbar, a navigation drawer and a content container whose
 * fragment changes as drawer rows are chosen, with banner and interstitial ads on top. onCreate
 * must run first: it builds the interstitial objects, shows the default video list, wires the
 * drawer and, when ads are enabled, loads banners and interstitials. onRowSelected then maps a row
 * index to a fragment or the settings screen. For some rows a ready interstitial is shown first,
 * and its close callback, keyed on menuIndex, records the destination instead. The chosen row is
 * saved to preferences on every selection.
 */
package draterix.media.xxplayer;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import draterix.media.xxplayer.app.SettingsActivity;
import draterix.media.xxplayer.util.MediaUtils;
import draterix.media.xxplayer.fragment.CategoriesFragment;
import draterix.media.xxplayer.fragment.CategoryFragment;
import draterix.media.xxplayer.fragment.FavoriteFragment;
import draterix.media.xxplayer.fragment.SearchFragment;
import draterix.media.xxplayer.fragment.VideoListFragment;
import draterix.media.xxplayer.model.PrefKeys;
import draterix.media.xxplayer.service.SetupService;

public class WT_MainActivity extends AppCompatActivity implements OnRowSelectedListener {

    /**
     * Row chosen last among 0, 1, 4 and 5; the ad close callbacks read it after an interstitial is
     * dismissed to decide which screen the user asked for.
     */
    int menuIndex;
    private NavigationDrawerFragment drawerFragment;
    /**
     * Fragment meant for the content container; set directly for rows without ads, or later by ad
     * callbacks, and passed to replaceFragment at the end of each selection.
     */
    Fragment currentFragment=null;
    private Toolbar toolbar;
    private com.facebook.ads.InterstitialAd fbInterstitialAd;
    private com.google.android.gms.ads.InterstitialAd interstitialAd;
    private com.facebook.ads.AdView bannerAd;
    public static volatile boolean keepScreenOn;
    private StartAppAd startAppAd = new StartAppAd(this);
    private boolean startupPending = true;
    private Handler handler = new Handler();
    /**
     * Last row index that matched a branch in onRowSelected; starts at 0 and is persisted as the
     * last opened page.
     */
    private int selectedPosition;


    // create an AdRequest
    private void loadInterstitialAd() {
        // Request an ad
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();

        interstitialAd.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wt_activity_main_topdrawer);

        // Both interstitials are created before any ad check, so the null tests in onRowSelected
        // pass and the bare isLoaded calls for rows 4 and 5 have an object to query.
        interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        fbInterstitialAd = new com.facebook.ads.InterstitialAd(this, AppConfig.adPlacementIdMain);

        StartAppSDK.init(this,AppConfig.appId,true);

        startService(new Intent(this, SetupService.class));

        //Get the reference of the custom toolbar and set it to the action bar
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Load the first fragment
        selectedPosition = 0;
        // Row 0's fragment is shown at start without an ad, matching the initial selectedPosition
        // of 0.
        currentFragment = new CategoryFragment();
        toolbar.setTitle("All Video");
        this.replaceFragment(currentFragment);
        // The orientation lock is read from a static flag on BaseActivity and is applied only when
        // this activity is created.
        if (BaseActivity.lockPortrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // BaseActivity.keepScreenOn is static and volatile, so the setting's value is shared by
        // every instance and read only here, at creation time.
        if (BaseActivity.keepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // getActionBar returns the platform action bar, separate from the support toolbar set
        // above; it is hidden when present so only the toolbar shows.
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }


        // The drawer is looked up in the platform FragmentManager, while content fragments go
        // through the support manager in replaceFragment.
        drawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.fragment_drawer);
        drawerFragment.setUp(R.id.fragment_drawer, (DrawerLayout) findViewById(R.id.drawer), toolbar);
        drawerFragment.closeDrawer();


        // All banner and interstitial setup is skipped when ads are disabled, so
        // fbInterstitialAd.isAdLoaded() and interstitialAd.isLoaded() then see instances that were
        // never loaded.
        if (AppConfig.adsEnabled) {
            RelativeLayout bannerContainer = (RelativeLayout) findViewById(R.id.adViewContainer);
            bannerAd = new com.facebook.ads.AdView(this, AppConfig.adPlacementIdInterstitial, com.facebook.ads.AdSize.BANNER_320_50);
            bannerContainer.addView(bannerAd);
            bannerAd.loadAd();

            try {
                // The AdMob smart banner goes into its own container, separate from the Facebook
                // banner added above.
                com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(this);
                adView.setAdSize(AdSize.SMART_BANNER);
                adView.setAdUnitId(this.getResources().getString(R.string.admob_banner));

                RelativeLayout layout = (RelativeLayout)findViewById(R.id.adView);
                layout.addView(adView);

                adView.loadAd(new AdRequest.Builder().build());

                interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial));
                // Close listener for this AdMob instance handles rows 4 and 5: search is recorded
                // as the next fragment, settings is opened as an activity, and a new ad is
                // requested.
                interstitialAd.setAdListener(new AdListener(){
                    @Override
                    public void onAdClosed() {
                        if(menuIndex==4)
                        {
                            currentFragment = new SearchFragment();
                            toolbar.setTitle("Search");
                        }

                        if(menuIndex==5)
                        {
                            startActivity(new Intent(WT_MainActivity.this, SettingsActivity.class));
                        }
                        loadInterstitialAd();
                    }
                });

                loadInterstitialAd();

            } catch (Exception e) {
                // Failures while setting up AdMob ads are ignored.
            }

            // Both interstitial fields are replaced here, so the AdMob instance configured above
            // is no longer the one onRowSelected shows; the new instance gets an ad unit and a
            // listener only in the Facebook onError callback below.
            fbInterstitialAd = new com.facebook.ads.InterstitialAd(this, AppConfig.adPlacementIdMain);
            interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
            try {
                fbInterstitialAd.loadAd();
                fbInterstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onAdLoaded(Ad ad) {

                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    // When the Facebook interstitial fails, AdMob becomes the fallback: the new
                    // instance gets its unit id, a load is requested, and its close listener
                    // covers rows 0 and 1. Each error installs the listener again.
                    @Override
                    public void onError(Ad ad, AdError error) {

                        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
                        loadInterstitialAd();
                        interstitialAd.setAdListener(new AdListener(){
                            @Override
                            public void onAdClosed() {
                                // Like the Facebook dismissal handler, this only records the
                                // fragment and title; the container shows it on the next
                                // replaceFragment call.
                                if(menuIndex==0)
                                {
                                    currentFragment = new CategoryFragment();
                                    toolbar.setTitle("All Video");
                                    loadInterstitialAd();
                                }

                                if (menuIndex == 1)
                                {
                                    currentFragment = new CategoriesFragment();
                                    toolbar.setTitle("Folder");
                                    loadInterstitialAd();
                                }

                                if (menuIndex == 10)
                                {
                                    finish();
                                    loadInterstitialAd();
                                }
                                loadInterstitialAd();
                            }

                            @Override
                            public void onAdLoaded() {

                            }
                        });
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDisplayed(Ad ad) {

                    }

                    // Runs after the user closes a Facebook interstitial shown for row 0 or 1; it
                    // picks the destination from menuIndex and requests the next ad.
                    @Override
                    public void onInterstitialDismissed(Ad ad) {

                        if(menuIndex==0)
                        {
                            currentFragment = new CategoryFragment();
                            toolbar.setTitle("All Video");
                            fbInterstitialAd.loadAd();
                        }

                        if (menuIndex == 1)
                        {
                            currentFragment = new CategoriesFragment();
                            toolbar.setTitle("Folder");
                            fbInterstitialAd.loadAd();
                        }

                        if (menuIndex == 10)
                        {
                            finish();
                            fbInterstitialAd.loadAd();
                        }

                        fbInterstitialAd.loadAd();

                    }
                });
            } catch (Exception e) {
                // Failures while setting up Facebook ads are ignored.
            }
        }
    }

    @Override
    public void onRowSelected(int position) {


        // Rows 0 and 1 prefer a loaded Facebook interstitial, then a loaded AdMob one, and set the
        // fragment here only when neither is ready. Example: row 1 with no ad loaded sets
        // CategoriesFragment and the title Folder, and replaceFragment below shows it at once.
        if (position==0) {
            selectedPosition = position;
            menuIndex=0;
            if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
                fbInterstitialAd.show();
            }
            else if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
            else{
                currentFragment = new CategoryFragment();
                toolbar.setTitle("All Video");
            }
        }
        else if (position ==1) {
            menuIndex=1;
            selectedPosition = position;

            if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
                fbInterstitialAd.show();
            }
            else if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
            else{
                currentFragment = new CategoriesFragment();
                toolbar.setTitle("Folder");
            }
        }
        else if (position ==2) {
            // Row 2 has no ad and switches straight to the last-watched list.
            selectedPosition = position;
            currentFragment = new VideoListFragment();
            toolbar.setTitle("Last Watched");
        }

        else if (position==3)
        {
            selectedPosition = position;
            // Row 3 switches to favorites only in adDisplayed; if the StartApp ad is not
            // displayed, currentFragment keeps its previous value and the container does not
            // change.
            startAppAd.showAd(new com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener(){
                @Override
                public void adDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {
                    currentFragment = new FavoriteFragment();
                    toolbar.setTitle("Favorite");
                }

                @Override
                public void adHidden(com.startapp.android.publish.adsCommon.Ad ad) {
                }

                @Override
                public void adClicked(com.startapp.android.publish.adsCommon.Ad ad) {
                }

                @Override
                public void adNotDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {
                }
            });
        }

        else if (position==4)
        {
            menuIndex=4;
            selectedPosition = position;
            // Rows 4 and 5 check only the AdMob interstitial; when one is shown, the screen change
            // is left to an ad close listener.
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                currentFragment = new SearchFragment();
                toolbar.setTitle("Search");
            }
        }

        else if (position == 5) {
            menuIndex = 5;
            selectedPosition = position;
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                // Settings is a separate activity, so currentFragment stays as it was for this
                // row.
                startActivity(new Intent(this, SettingsActivity.class));
            }
        }
        // Saved even when no branch matched, in which case selectedPosition still holds the
        // previous row; for example, choosing 2 and then an unhandled 7 stores 2 again.
        MediaUtils.saveDefaultPreferenceInt(this, PrefKeys.lastOpenedPageKey, selectedPosition);

        Log.i("onClick ","menu");
        // An index with no branch of its own, or row 5, leaves currentFragment as it is, so the
        // same fragment stays in the container.
        this.replaceFragment(currentFragment);
    }

    /**
     * The only path that puts fragments into the container, used at startup and after each row
     * selection.
     */
    protected void replaceFragment(Fragment fragment) {
        // A null fragment, or the one already added, is skipped, which leaves the container
        // unchanged (support-v4 r7 would remove an added fragment that replaces itself).
        if (fragment != null && !fragment.isAdded()) {
            // commit schedules the transaction for the fragment manager to run later rather than
            // applying it immediately.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }


    @Override
    public void onBackPressed() {
        // Back closes an open drawer and stops there; otherwise the default handling runs and the
        // activity is also finished explicitly.
        if (drawerFragment.isDrawerOpen()) {
            drawerFragment.closeDrawer();
        } else {
            super.onBackPressed();
            finish();
        }
    }
}
