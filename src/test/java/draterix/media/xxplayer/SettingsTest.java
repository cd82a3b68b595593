/*
 * Exercises the preference screen by tapping preferences in its PreferenceFragment and then
 * checking what later activities, static flags or started intents show. Settings that reach other
 * screens are checked by creating fresh activities after the change, so each is read as it is
 * applied at creation. The static settingsChanged flag on SettingsActivity is cleared by
 * reflection before and after each test. Because it is static it would otherwise carry a change
 * from one test into the next and affect whether closing settings starts the main screen.
 */
package draterix.media.xxplayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import draterix.media.xxplayer.app.SettingsActivity;
import draterix.media.xxplayer.model.MediaItem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen and the privacy page it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Expected text of the share-app intent and data of the rate-app intent.
     */
    private static final String MARKET = "https://market.android.com/details?id=draterix.media.xxplayer";
    private Context app;

    @Before
    public void setUp() {
        Videos.registerMediaStore();
        app = RuntimeEnvironment.getApplication();
        // Also cleared before each test, in case an earlier test left the static flag set.
        resetChanged();
    }

    @After
    public void resetChanged() {
        ReflectionHelpers.setStaticField(SettingsActivity.class, "settingsChanged", false);
    }

    private static ActivityController<SettingsActivity> settings() {
        // Runs the activity through create, start and resume, then drains the looper so the
        // preference fragment is in place.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        Videos.idle();
        return controller;
    }

    /** Taps the preference as the settings list does. */
    private static void click(ActivityController<SettingsActivity> settings, String key) {
        // The preference fragment is attached at android.R.id.content; performClick with its
        // screen runs the same handler a tap in the list would.
        PreferenceFragment fragment = (PreferenceFragment) settings.get().getFragmentManager().findFragmentById(android.R.id.content);
        fragment.findPreference(key).performClick(fragment.getPreferenceScreen());
        Videos.idle();
    }

    /**
     * Measuring at an exact 1080 px width makes a GridView work out its column count. Value 0
     * expects a plain list, and value n expects n + 1 columns, e.g. 2 gives 3.
     */
    private static void assertLayout(int value, WT_MainActivity main, int container) {
        View grid = main.getSupportFragmentManager().findFragmentById(container).getView().findViewById(R.id.grid);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        assertEquals(value, grid instanceof GridView ? ((GridView) grid).getNumColumns() - 1 : 0);
    }

    /** The layout entry switches the lists and the favorites page between a list and 2/3/4-column grids. */
    @Test
    public void layoutSwitchesListsAndFavorites() {
        // Entries are indexed by the same value the list item position gives, so entries[value] is
        // the expected summary.
        String[] entries = app.getResources().getStringArray(R.array.entries_layout);
        // Visits each value with no two equal ones in a row, ending with the list layout.
        for (int value : new int[]{2, 1, 3, 0}) {
            ActivityController<SettingsActivity> settings = settings();
            click(settings, "layout");
            // Picks the entry at position value in the layout dialog.
            ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, value, value);
            Videos.idle();
            PreferenceFragment fragment = (PreferenceFragment) settings.get().getFragmentManager().findFragmentById(android.R.id.content);
            // The preference summary must show the chosen entry's text.
            assertEquals(entries[value], fragment.findPreference("layout").getSummary());

            WT_MainActivity main = Videos.start();
            assertLayout(value, main, R.id.mainLayout);
            // Row 3 is the favorites page, which must use the same layout as the main list.
            main.onRowSelected(3);
            Videos.idle();
            assertLayout(value, main, R.id.container);
        }
    }

    /** Keep-screen-on and portrait lock reach the activities created after the change. */
    @Test
    public void screenOnAndPortraitReachLaterActivities() {
        MediaItem folder = new MediaItem();
        folder.setPath("F1");
        // The category screen needs a track extra; a MediaItem with path F1 is enough to create
        // it.
        Intent category = new Intent(app, WT_CategoryActivity.class).putExtra("EXTRA_TRACK", (android.os.Parcelable) folder);
        ActivityController<SettingsActivity> settings = settings();
        // Each tap toggles that preference; both settings are checked on activities created
        // afterwards.
        click(settings, "sleep_mode_off");
        click(settings, "portrait_mode_off");

        WT_CategoryActivity after = Robolectric.buildActivity(WT_CategoryActivity.class, category).setup().get();
        // Both a category screen and a new main screen must keep the screen on and lock to
        // portrait.
        assertTrue((after.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, after.getRequestedOrientation());
        WT_MainActivity main = Videos.start();
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
    }

    /** Next-video and viewer switches apply at once without a restart; a screen-on change restarts on close. */
    @Test
    public void switchesApplyAtOnceAndRestartWhenNeeded() {
        ActivityController<SettingsActivity> settings = settings();
        click(settings, "switch_to_next_video");
        // The tap turns the static playNextVideo flag off at once.
        assertFalse(BaseActivity.playNextVideo);
        click(settings, "main_video_viewer");
        assertFalse(BaseActivity.useBuiltInPlayer);
        // The second tap toggles useBuiltInPlayer back on, showing the flag follows each change.
        click(settings, "main_video_viewer");
        assertTrue(BaseActivity.useBuiltInPlayer);
        settings.pause().stop().destroy();
        // Changes to these switches alone must not start anything when settings closes.
        assertNull(shadowOf(settings.get()).getNextStartedActivity());

        settings = settings();
        // A keep-screen-on change is expected to restart the main screen when settings closes.
        click(settings, "sleep_mode_off");
        settings.pause().stop().destroy();
        Intent restart = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(WT_MainActivity.class.getName(), restart.getComponent().getClassName());
        // CLEAR_TOP so the main screen comes back on top of the existing task rather than as a
        // second copy.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /** Share app and rate app send their intents; the privacy entry opens the policy page. */
    @Test
    public void shareRateAndPrivacyPage() {
        ActivityController<SettingsActivity> settings = settings();
        click(settings, "share_app");
        Intent chooser = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share goes through a chooser wrapping an ACTION_SEND whose text is the store link.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(MARKET, share.getStringExtra(Intent.EXTRA_TEXT));

        click(settings, "rate_app");
        Intent rate = shadowOf(settings.get()).getNextStartedActivity();
        // Rating opens the same store link with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(MARKET, rate.getDataString());

        click(settings, "privacy_policy");
        Intent privacy = shadowOf(settings.get()).getNextStartedActivity();
        // The privacy entry starts an intent that is used here to build the policy activity.
        WT_Privacy_Policy_activity page = Robolectric.buildActivity(WT_Privacy_Policy_activity.class, privacy).setup().get();
        WebView web = page.findViewById(R.id.webview);
        // The page must load AppConfig.privacyPolicyUrl in its WebView.
        assertEquals(AppConfig.privacyPolicyUrl, shadowOf(web).getLastLoadedUrl());
        // A lookup failure reported to the page's WebViewClient must show an alert whose message
        // is the error description.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", AppConfig.privacyPolicyUrl);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("net::ERR_NAME_NOT_RESOLVED", shadowOf(alert).getMessage().toString());
    }
}
