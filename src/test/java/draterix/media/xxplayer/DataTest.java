/*
 * Exercises the app's data side through its UI. Playing videos writes watch history, which the
 * Last Watched page shows newest first. Deleting a video from its menu removes the file and its
 * related rows. A SetupService run reloads playlist membership into MyApp and writes the cover
 * images that the list then shows. It reuses FavoritesTest's static helpers for starting, tapping,
 * drawer navigation, waiting and counting.
 */
package draterix.media.xxplayer;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import draterix.media.xxplayer.app.MyApp;
import draterix.media.xxplayer.db.MyProvider;
import draterix.media.xxplayer.service.SetupService;
import draterix.media.xxplayer.util.CoverCache;

import static draterix.media.xxplayer.FavoritesTest.*;
import static org.junit.Assert.*;

/** Watch history, deleting a video, and SetupService's favorites map and covers. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        Videos.registerMediaStore();
    }

    /**
     * Returns history track ids in insertion order (sorted by _id), unlike the page, which is
     * checked newest first.
     */
    private static List<String> lastViewIds() {
        List<String> ids = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(MyProvider.lastViewUri, null, null, null, "_id")) {
            while (c.moveToNext()) {
                ids.add(c.getString(c.getColumnIndex("track_id")));
            }
        }
        return ids;
    }

    @Test
    public void playingFromAllVideoListsItUnderLastWatchedOnce() throws Exception {
        // Two videos in folder F, so tapping row 1 (v2) must record track id 2.
        WT_MainActivity a = start(tmp.getRoot(), "F", "F");
        tap(a, 1);
        // The history row is awaited with waitFor rather than asserted straight away.
        waitFor(() -> lastViewIds().equals(Arrays.asList("2")));
        // Drawer row 2 is Last Watched.
        drawer(a, 2);
        assertEquals(Arrays.asList("v2"), titles(a));

        drawer(a, 0);
        tap(a, 0);
        waitFor(() -> lastViewIds().size() == 2);
        // history times are whole seconds; newest first, not media-store order
        Thread.sleep(1100);
        tap(a, 1);
        // Replaying v2 still leaves one row per video: its id now sorts after 1 in _id order, so
        // the old row was replaced, and the page lists v2 above v1.
        waitFor(() -> lastViewIds().equals(Arrays.asList("1", "2")));
        drawer(a, 2);
        assertEquals(Arrays.asList("v2", "v1"), titles(a));
    }

    @Test
    public void deletingVideoFromMenuRemovesFileAndRows() throws Exception {
        WT_MainActivity a = start(tmp.getRoot(), "F", "F");
        File v1 = new File(tmp.getRoot(), "F/v1.mp4");
        tap(a, 0);
        waitFor(() -> lastViewIds().size() == 1);
        // Adding v1 to a playlist gives it a favorite row as well, so the delete below has to
        // clear both the favorite and the history tables.
        addToPlaylist(a, 0, "Mine");

        WT_MenuActivitymain menu = menu(a, 0);
        menu.findViewById(R.id.menuDelete).performClick();
        // Confirms the delete dialog, after which the menu finishes.
        ok();
        assertTrue(menu.isFinishing());
        assertFalse(v1.exists());
        assertEquals(0, count(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_id = ?", "1"));
        // Only v1's media-store row goes; v2's stays.
        assertEquals(1, count(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null));
        assertEquals(0, count(MyProvider.favoriteUri, null) + lastViewIds().size());
        // item("1") carries the id in its title field, which is what this lookup is given.
        assertFalse(MyApp.getInstance().containsVideo(item("1")));
    }

    @Test
    public void setupServiceLoadsFavoritesAndWritesCoverShownInList() throws Exception {
        WT_MainActivity a = start(tmp.getRoot(), "F", "F");
        addToPlaylist(a, 0, "Mine");
        // The in-memory map is cleared first, so the later containsVideo check passes only if
        // SetupService loads it again.
        MyApp.getInstance().clearVideos();
        String path = new File(tmp.getRoot(), "F/v1.mp4").getAbsolutePath();
        // A frame at time 1 is registered for v1's path only; v2 has none.
        ShadowMediaMetadataRetriever.addFrame(path, 1, Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));

        Robolectric.buildService(SetupService.class, new Intent(app, SetupService.class)).create().startCommand(0, 1);
        CoverCache covers = MyApp.getInstance().getCoverCache();
        File cover = covers.coverFile(CoverCache.coverFileName(path));
        // The cover file name is derived from the video's path. Both a non-empty cover and the
        // reloaded membership are awaited.
        waitFor(() -> cover.length() > 0 && MyApp.getInstance().containsVideo(item("1")));
        // v2 was never added to a playlist, so it stays out of the reloaded map.
        assertFalse(MyApp.getInstance().containsVideo(item("2")));

        ImageView thumb = row(a, 0).findViewById(R.id.thumbnail);
        ImageView noCover = row(a, 1).findViewById(R.id.thumbnail);
        waitFor(() -> thumb.getDrawable() != null);
        // No frame was registered for v2, so its thumbnail stays empty.
        assertNull(noCover.getDrawable());
    }
}
