/*
 * Drives the two menu activities over one real clip and one undeletable entry, both added to the
 * media-store provider registered in setUp. setUp starts the main screen, clicks the menu button
 * on rows 0 and 1, and keeps the intents those clicks start. Each test opens a menu activity from
 * one of those intents, or from a track-menu intent rebuilt from its track extra the way the
 * player sends it. File metadata comes from the shadow retriever, keyed by the string "fd".
 * tearDown clears that shadow state and the descriptor transform so no metadata or exception leaks
 * into the next test.
 */
package draterix.media.xxplayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.widget.EditText;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.*;
import draterix.media.xxplayer.model.MediaItem;
import draterix.media.xxplayer.player_video.VideoPlayerActivity_dba;

import static draterix.media.xxplayer.FavoritesTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The video menu (list row) and the track menu (player): info, share, rename, failed delete, open. */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {

    private Context app;
    /**
     * A 1024-byte file, so the info dialog is expected to report "Size: 1.0 KB".
     */
    private File clip;
    /**
     * An entry whose delete is expected to fail; it is a directory with a child, not a file.
     */
    private File stuck;
    /**
     * Intents started by the menu buttons of rows 0 and 1; the tests expect row 0 to be clip and
     * row 1 to be stuck.
     */
    private Intent clipMenu;
    private Intent stuckMenu;

    @Before
    public void setUp() throws Exception {
        // Must run before the main screen starts so its queries reach the test provider; it also
        // makes loader work run inline on the calling thread.
        Videos.registerMediaStore();
        app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getFilesDir(), "v");
        clip = Videos.create(app, dir, "F1", "clip.mp4", 125000, 1, 1024);
        // A fixed modification time; info() formats the same value, so the expected "Modified:"
        // line does not depend on when the file was written.
        clip.setLastModified(1600000000000L);
        // a non-empty folder stands for a file that cannot be deleted
        stuck = new File(dir, "F1/stuck.mp4");
        // mkdirs makes stuck a directory holding "inner", so deleting it cannot succeed and
        // stuck.exists() stays true afterwards.
        new File(stuck, "inner").mkdirs();
        // Added with add rather than create, because create would try to write bytes to a path
        // that is now a directory; date added 2 versus clip's 1.
        Videos.add(app, stuck, 1000, 2);
        WT_MainActivity main = Videos.start();
        clipMenu = rowMenu(main, 0);
        stuckMenu = rowMenu(main, 1);
        // Every file descriptor handed to the retriever maps to the key "fd", so metadata or
        // exceptions registered under "fd" apply to whichever file a menu inspects.
        DataSource.setFileDescriptorTransform((fd, offset) -> "fd");
    }

    @After
    public void tearDown() {
        ShadowMediaMetadataRetriever.reset();
        DataSource.reset();
    }

    /**
     * Clicks the row's menu button and returns the intent that click started, which is null if
     * nothing was started.
     */
    private static Intent rowMenu(WT_MainActivity activity, int row) {
        row(activity, row).findViewById(R.id.menuButton).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The track menu as the player starts it. */
    private Intent trackMenu(Intent rowMenu) {
        // Keeps only the track parcelable from the row-menu intent and adds the not-favorite and
        // from-player flags, so WT_MenuActivity opens the same file the way the player launches
        // it.
        return new Intent(app, WT_MenuActivity.class).putExtra("EXTRA_TRACK", (android.os.Parcelable) rowMenu.getParcelableExtra("EXTRA_TRACK"))
                .putExtra("EXTRA_IS_FAVORITE", false).putExtra("EXTRA_IS_FROM_PLAYER", true);
    }

    private static void addMetadata() {
        // The three values the info dialog is expected to print: 640 by 360, and 125000 ms, which
        // is 125 s and so "02:05".
        ShadowMediaMetadataRetriever.addMetadata("fd", MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata("fd", MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        ShadowMediaMetadataRetriever.addMetadata("fd", MediaMetadataRetriever.METADATA_KEY_DURATION, "125000");
    }

    /** Clicks the view and checks the file info dialog. */
    private void info(android.app.Activity menu, int id, boolean metadata) {
        menu.findViewById(id).performClick();
        // Lets the retriever lookup and dialog creation finish before the latest dialog is read.
        Videos.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        // Same pattern and default locale the dialog is expected to use, applied to the
        // lastModified value fixed in setUp.
        String date = new SimpleDateFormat("d MMM yyyy (HH:mm)", Locale.getDefault()).format(new Date(clip.lastModified()));
        for (String line : new String[]{"Size: 1.0 KB", "Can read: Yes", "Can write: Yes", "Modified: " + date,
                "Full path: " + clip.getAbsolutePath()}) {
            // Each line is checked as a substring, so the order of lines and any extra lines in
            // the message do not matter.
            assertTrue(message, message.contains(line));
        }
        // With metadata, the three lines must appear together in this order; when the retriever
        // throws, that block must be absent while the file lines above still show.
        assertEquals(message, metadata, message.contains("Width: 640\nHeight: 360\nDuration: 02:05"));
        // The title is the file name without its ".mp4" extension.
        assertEquals("clip", shadowOf(dialog).getTitle().toString());
    }

    /** A file that cannot be deleted: a toast, and the menu stays open. */
    private void failedDelete(android.app.Activity menu, int id) {
        menu.findViewById(id).performClick();
        // The confirm message names the entry followed by " ?".
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(" stuck ?"));
        confirm(AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.cannot_delete_file), ShadowToast.getTextOfLatestToast());
        // A failed delete must leave the menu open, unlike the actions that finish it.
        assertFalse(menu.isFinishing());
        assertTrue(stuck.exists());
    }

    @Test
    public void videoMenuFileInfo() {
        addMetadata();
        WT_MenuActivitymain menu = open(WT_MenuActivitymain.class, clipMenu);
        info(menu, R.id.menuInfo, true);

        // Registered under the same "fd" data source, so the next lookup throws and the dialog is
        // expected to omit the metadata block.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("fd"), new IllegalArgumentException());
        info(menu, R.id.menuInfo, false);
        // The info dialog alone does not close the menu; only its negative button does.
        assertFalse(menu.isFinishing());
        confirm(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void videoMenuShareRenameDeleteOpen() {
        WT_MenuActivitymain menu = open(WT_MenuActivitymain.class, clipMenu);
        menu.findViewById(R.id.menuShareLink).performClick();
        // No app handles the share intent yet, so a toast is expected and the menu closes anyway.
        assertEquals(app.getString(R.string.cannot_share), ShadowToast.getTextOfLatestToast());
        assertTrue(menu.isFinishing());

        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("video/*"),
                ShadowResolveInfo.newResolveInfo("share", "other.app", "other.app.Share"));
        menu = open(WT_MenuActivitymain.class, clipMenu);
        menu.findViewById(R.id.menuShareLink).performClick();
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared stream URI must end with the clip's absolute path.
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(clip.getAbsolutePath()));

        menu = open(WT_MenuActivitymain.class, clipMenu);
        menu.findViewById(R.id.menuEditFavorite).performClick();
        EditText name = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.titleEdit);
        assertEquals("clip", name.getText().toString());
        // A name of only spaces counts as empty: the menu shows the empty-field toast and stays
        // open, which lets the same menu be used for the open step.
        name.setText("   ");
        confirm(AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.empty_field), ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isFinishing());

        menu.findViewById(R.id.menuOpenVideo).performClick();
        Intent play = shadowOf(menu).getNextStartedActivity();
        assertEquals(VideoPlayerActivity_dba.class.getName(), play.getComponent().getClassName());
        // The player receives the video list in an extra; its first item's stream is the clip's
        // path.
        ArrayList<MediaItem> videos = play.getParcelableArrayListExtra("EXTRA_VIDEOS");
        assertEquals(clip.getAbsolutePath(), videos.get(0).getStream());
        assertTrue(menu.isFinishing());

        // Row 1's menu, whose delete goes through failedDelete.
        failedDelete(open(WT_MenuActivitymain.class, stuckMenu), R.id.menuDelete);
    }

    @Test
    public void trackMenuFromPlayer() {
        addMetadata();
        WT_MenuActivity menu = open(WT_MenuActivity.class, trackMenu(clipMenu));
        info(menu, R.id.lininfo, true);
        // From the player the negative button also closes the menu.
        confirm(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(menu.isFinishing());

        // Second pass with a failing retriever, in a fresh track menu.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("fd"), new IllegalArgumentException());
        menu = open(WT_MenuActivity.class, trackMenu(clipMenu));
        info(menu, R.id.lininfo, false);

        menu.findViewById(R.id.linrename).performClick();
        EditText name = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.titleEdit);
        // An empty name is refused the same way a blank one is in the row menu.
        name.setText("");
        confirm(AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.empty_field), ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isFinishing());

        // This test registers no share target, so sharing shows the cannot-share toast and closes
        // the menu.
        menu.findViewById(R.id.linshare).performClick();
        assertEquals(app.getString(R.string.cannot_share), ShadowToast.getTextOfLatestToast());
        assertTrue(menu.isFinishing());

        failedDelete(open(WT_MenuActivity.class, trackMenu(stuckMenu)), R.id.lindelete);
    }
}
