/*
 * Checks the formatting helpers and openFile. Locale and time zone are pinned during the
 * formatting checks and put back afterwards. openFile is checked for each failure toast and then
 * for a started viewer once one is registered.
 */
package draterix.media.xxplayer.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Locale;
import java.util.TimeZone;

import draterix.media.xxplayer.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void formatsSizeDurationAndUtcDate() {
        Locale locale = Locale.getDefault();
        TimeZone zone = TimeZone.getDefault();
        try {
            // Locale.US fixes the decimal point, so the sizes read "1.5" and not "1,5".
            Locale.setDefault(Locale.US);
            assertEquals("0 B", MediaUtils.formatSize(0));
            assertEquals("1023 B", MediaUtils.formatSize(1023));
            assertEquals("1.0 KB", MediaUtils.formatSize(1024));
            assertEquals("1.5 KB", MediaUtils.formatSize(1536));
            // Units step at 1024. One byte short of 1 MB rounds to one decimal without moving to
            // the next unit.
            assertEquals("1024.0 KB", MediaUtils.formatSize(1024 * 1024 - 1));
            assertEquals("1.0 MB", MediaUtils.formatSize(1024 * 1024));
            // The largest long value is just under 8 binary exabytes, which still shows as 8.0 EB.
            assertEquals("8.0 EB", MediaUtils.formatSize(Long.MAX_VALUE));

            assertEquals("00:00", MediaUtils.formatDuration(0));
            assertEquals("01:05", MediaUtils.formatDuration(65));
            assertEquals("59:59", MediaUtils.formatDuration(3599));
            // Arguments are seconds. Under an hour they show as mm:ss, and from an hour they show
            // as h:mm:ss.
            assertEquals("1:00:00", MediaUtils.formatDuration(3600));
            assertEquals("12:03:09", MediaUtils.formatDuration(12 * 3600 + 189));

            // Kiritimati is 14 hours ahead of UTC and Honolulu 10 hours behind. A local-time
            // formatter would move both instants to the other date, so these checks show that
            // formatDate uses UTC.
            TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
            assertEquals("2023-11-14", MediaUtils.formatDate(1700006399L)); // 23:59:59 UTC
            TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Honolulu"));
            assertEquals("2023-11-15", MediaUtils.formatDate(1700006401L)); // 00:00:01 UTC
        } finally {
            // Restored so that later tests keep the JVM defaults.
            Locale.setDefault(locale);
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void openFileToastsEachFailureAndStartsAViewer() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty path and a missing file give the same not-found toast.
        MediaUtils.openFile(activity, "");
        assertEquals(activity.getString(R.string.msg_file_not_found), ShadowToast.getTextOfLatestToast());
        // Cleared between calls so the latest toast comes only from the next call.
        ShadowToast.reset();
        MediaUtils.openFile(activity, new File(tmp.getRoot(), "missing").getPath());
        assertEquals(activity.getString(R.string.msg_file_not_found), ShadowToast.getTextOfLatestToast());

        File clip = tmp.newFile("clip");
        MediaUtils.openFile(activity, clip.getPath());
        assertEquals(activity.getString(R.string.msg_no_app_to_launch_file), ShadowToast.getTextOfLatestToast());
        // When no app can view the file, nothing is started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        ComponentName viewer = new ComponentName("other.app", "other.app.Viewer");
        pm.addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("file");
        // A viewer matching VIEW with the file scheme makes openFile start it, and no toast is
        // shown.
        pm.addIntentFilterForActivity(viewer, filter);
        ShadowToast.reset();
        MediaUtils.openFile(activity, clip.getPath());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.fromFile(clip), started.getData());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
