/*
 * Drives playlist features from the main screen as a user would and checks both the UI and the
 * provider tables. Static helpers do the shared work and are also imported by DataTest. start
 * creates videos v1..vn, and grid, row and titles read the current list. menu, click and open turn
 * a tap that starts an activity into a built instance of that activity. addToPlaylist and move
 * walk the add and move screens, and ok and confirm press dialog buttons. Each action is followed
 * by idling or waitFor, and each started intent is read exactly once, since reading it removes it.
 */
package draterix.media.xxplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import draterix.media.xxplayer.app.MyApp;
import draterix.media.xxplayer.db.MyProvider;
import draterix.media.xxplayer.dragsortlist.DragSortListView;
import draterix.media.xxplayer.model.MediaItem;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Favorites page, add/move screens, drag sort and the category screen, driven from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Shared by the static helpers, including those used from DataTest.
     */
    static final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Videos.registerMediaStore();
    }

    /** Adds videos v1..vn (folder[i]) and starts the main screen (All Video, title ASC). */
    static WT_MainActivity start(File dir, String... folders) throws Exception {
        // Names follow position, so folders {"Trips","Home"} give Trips/v1.mp4 and Home/v2.mp4;
        // the tests rely on v1 having id 1, v2 id 2 and so on.
        for (int i = 0; i < folders.length; i++) {
            Videos.create(RuntimeEnvironment.getApplication(), dir, folders[i], "v" + (i + 1) + ".mp4", 60000, 1000 + i, 10);
        }
        return Videos.start();
    }

    static AbsListView grid(Activity a) {
        return a.findViewById(R.id.grid);
    }

    static View row(Activity a, int i) {
        // Builds a fresh view for position i from the adapter with no recycled view, so it is
        // bound to that item but not attached to the grid.
        AbsListView g = grid(a);
        return g.getAdapter().getView(i, null, g);
    }

    static List<String> titles(Activity a) {
        List<String> t = new ArrayList<>();
        for (int i = 0; i < grid(a).getAdapter().getCount(); i++) {
            t.add(((TextView) row(a, i).findViewById(R.id.title)).getText().toString());
        }
        return t;
    }

    static void tap(Activity a, int i) {
        // performItemClick with the adapter's own id reaches the grid's item-click listener, and
        // idling afterwards lets what that click posts run.
        grid(a).performItemClick(row(a, i), i, grid(a).getAdapter().getItemId(i));
        Videos.idle();
    }

    static <T extends Activity> T open(Class<T> c, Intent intent) {
        // Asserts the intent targets the expected class before building, so a wrong screen fails
        // here rather than later.
        assertEquals(c.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible.
        T t = Robolectric.buildActivity(c, intent).setup().get();
        Videos.idle();
        return t;
    }

    /** Taps the row's menu button and opens the menu with the intent the row sent. */
    static WT_MenuActivitymain menu(Activity a, int i) {
        row(a, i).findViewById(R.id.menuButton).performClick();
        // Reads the intent the menu button started; it must be read before the next tap, because
        // each read removes it.
        return open(WT_MenuActivitymain.class, shadowOf(a).getNextStartedActivity());
    }

    static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        Videos.idle();
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Row indices used in these tests: 0 is All Video, 2 Last Watched and 3 Favorite.
     */
    static void drawer(Activity a, int row) {
        // the drawer fragment's list takes the fragment's id
        ((ViewGroup) a.findViewById(R.id.fragment_drawer)).getChildAt(row).performClick();
        Videos.idle();
    }

    /** Menu → add to favorite → taps the playlist when listed, else types it; returns the names listed. */
    static List<String> addToPlaylist(Activity a, int row, String name) {
        // Opens the row's menu, taps Add to favorite and builds the playlist screen from the
        // intent that tap started.
        MoveToPlaylistActivity m = open(MoveToPlaylistActivity.class, click(menu(a, row), R.id.menuAddToFavorite));
        ListView list = m.findViewById(R.id.playlistList);
        List<String> names = items(list.getAdapter());
        // An existing name is tapped in the list; otherwise it is typed and added. Either way the
        // screen must then finish.
        int at = names.indexOf(name);
        if (at >= 0) {
            // The position is also passed as the item id.
            list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        } else {
            ((EditText) m.findViewById(R.id.playlistNameEdit)).setText(name);
            m.findViewById(R.id.playlistAddButton).performClick();
        }
        Videos.idle();
        assertTrue(m.isFinishing());
        // Returns the names listed before the choice, so callers can check what already existed;
        // this is empty on the first add.
        return names;
    }

    static void pick(Activity a, int position) {
        ((Spinner) a.findViewById(R.id.spinnerPlaylist)).setSelection(position);
        Videos.idle();
    }

    static List<String> playlists(Activity a) {
        return items(((Spinner) a.findViewById(R.id.spinnerPlaylist)).getAdapter());
    }

    /** The names an adapter lists. */
    static List<String> items(Adapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each item is cast to String, so an adapter holding other types fails here with
            // ClassCastException.
            names.add((String) adapter.getItem(i));
        }
        return names;
    }

    static void ok() {
        confirm(AlertDialog.BUTTON_POSITIVE);
    }

    static void confirm(int button) {
        // Presses a button on the most recently shown alert dialog, so the intended dialog must be
        // the latest one opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Videos.idle();
    }

    /** Runs the main looper (clock included) until the condition holds, for up to 10 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round moves the main looper's clock 100 ms forward, running any delayed tasks that
        // fall due, and sleeps 20 ms of real time so background threads can progress; after the
        // loop the condition is asserted once more.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    static int count(Uri uri, String selection, String... args) {
        // Passes no projection and no sort order; try-with-resources closes the cursor once it has
        // been counted.
        try (Cursor c = app.getContentResolver().query(uri, null, selection, args, null)) {
            return c.getCount();
        }
    }

    static MediaItem item(String id) {
        // Only the title is set, and it is set to the id string.
        MediaItem m = new MediaItem();
        m.setTitle(id);
        return m;
    }

    @Test
    public void addFromVideoMenuToNewThenExistingPlaylist() throws Exception {
        WT_MainActivity a = start(tmp.getRoot(), "Trips", "Trips", "Home");
        MoveToPlaylistActivity m = open(MoveToPlaylistActivity.class, click(menu(a, 0), R.id.menuAddToFavorite));
        // An empty name is refused with a toast, the screen stays open and no rows are written.
        m.findViewById(R.id.playlistAddButton).performClick();
        assertEquals(app.getString(R.string.empty_field), ShadowToast.getTextOfLatestToast());
        assertFalse(m.isFinishing());
        assertEquals(0, count(MyProvider.playlistUri, null) + count(MyProvider.favoriteUri, null));

        // The first add lists nothing and creates Mine. The second lists Mine and taps it, so only
        // one playlist row exists.
        assertEquals(Arrays.asList(), addToPlaylist(a, 0, "Mine"));
        assertEquals(Arrays.asList("Mine"), addToPlaylist(a, 2, "Mine"));
        assertEquals(1, count(MyProvider.playlistUri, null));
        assertTrue(MyApp.getInstance().containsVideo(item("3")));

        // The Favorite page's spinner lists All videos first and then the playlists, so position 1
        // selects Mine.
        drawer(a, 3);
        assertEquals(Arrays.asList("All videos", "Mine"), playlists(a));
        pick(a, 1);
        // Only v1 and v3 were added, so v2 is absent.
        assertEquals(Arrays.asList("v1", "v3"), titles(a));
    }

    @Test
    public void favoriteRenameReorderMoveRemove() throws Exception {
        // Four videos in folder F: v1..v3 go into Trips and v4 into Other.
        WT_MainActivity a = start(tmp.getRoot(), "F", "F", "F", "F");
        for (int i = 0; i < 3; i++) {
            addToPlaylist(a, i, "Trips");
        }
        addToPlaylist(a, 3, "Other");
        drawer(a, 3);
        pick(a, 1);
        assertEquals(Arrays.asList("v1", "v2", "v3"), titles(a));

        // rename from the favorite's menu; the page shows it when opened again
        click(menu(a, 0), R.id.menuEditFavorite);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.titleEdit)).setText(" first ");
        ok();
        // The new name is stored trimmed, " first " as first, and the media-store title changes
        // too.
        waitFor(() -> count(MyProvider.favoriteUri, "track_name = ?", "first") == 1);
        assertEquals(1, count(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "title = ?", "first"));
        // Opening the page again reloads it, so the new title shows.
        drawer(a, 3);
        assertEquals(Arrays.asList("first", "v2", "v3"), titles(a));

        // drag row 0 onto row 2 in the drag dialog, then OK
        a.findViewById(R.id.favoriteDrag).performClick();
        Videos.idle();
        DragSortListView list = ShadowDialog.getLatestDialog().findViewById(R.id.grid);
        // The dialog's list is measured and laid out by hand (480 wide, at most 800 tall) so its
        // rows have positions for the touch events.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        // Down at row 0's centre and up at row 2's centre moves the first item to third place, so
        // first, v2, v3 becomes v2, v3, first.
        touch(list, MotionEvent.ACTION_DOWN, list.getChildAt(0));
        touch(list, MotionEvent.ACTION_UP, list.getChildAt(2));
        ok();
        assertEquals(Arrays.asList("v2", "v3", "first"), titles(a));

        // move v2 to the other playlist
        WT_MenuActivitymain menu = menu(a, 0);
        // Only Other is offered; the current playlist, Trips, is not listed.
        move(menu, R.id.moveFavorite, Arrays.asList("Other"), "Other");
        assertTrue(menu.isFinishing());
        // The list change after the move is awaited rather than asserted directly.
        waitFor(() -> titles(a).equals(Arrays.asList("v3", "first")));

        // remove v3 from the playlist
        click(menu(a, 0), R.id.menuRemoveToFavorite);
        ok();
        waitFor(() -> titles(a).equals(Arrays.asList("first")));
        assertFalse(MyApp.getInstance().containsVideo(item("3")));
        // Position 2 is Other, which now holds v2 and v4.
        pick(a, 2);
        assertEquals(Arrays.asList("v2", "v4"), titles(a));
    }

    /** Taps the menu's move entry, checks the playlists listed, taps `to` and hands the result back to the menu. */
    static void move(Activity menu, int button, List<String> listed, String to) {
        menu.findViewById(button).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(menu).getNextStartedActivityForResult();
        // The menus start the move screen with request code 20. The screen's result is handed back
        // to the menu by receiveResult, with null data.
        assertEquals(20, forResult.requestCode);
        MoveToOtherPlaylistActivity other = open(MoveToOtherPlaylistActivity.class, forResult.intent);
        ListView names = other.findViewById(R.id.playlistList);
        List<String> got = items(names.getAdapter());
        assertEquals(listed, got);
        int at = got.indexOf(to);
        // Tapping a name must finish the move screen.
        names.performItemClick(names.getAdapter().getView(at, null, names), at, at);
        assertTrue(other.isFinishing());
        shadowOf(menu).receiveResult(forResult.intent, shadowOf(other).getResultCode(), null);
    }

    /** The video menu and the player's track menu carry no playlist: the favorites row's is moved. */
    @Test
    public void moveFromVideoAndTrackMenus() throws Exception {
        // Three videos: v1 goes in Road Trip, v2 in Evening and v3 in none.
        WT_MainActivity a = start(tmp.getRoot(), "F", "F", "F");
        addToPlaylist(a, 0, "Road Trip");
        addToPlaylist(a, 1, "Evening");
        WT_MenuActivitymain menu = menu(a, 0);
        // v1's menu offers only Evening, and after the move Evening holds v1 and v2.
        move(menu, R.id.moveFavorite, Arrays.asList("Evening"), "Evening");
        assertTrue(menu.isFinishing());
        assertEquals(2, count(MyProvider.favoriteUri, "playlist_name = ?", "Evening"));

        tap(a, 0);
        Intent player = shadowOf(a).getNextStartedActivity();
        // The player receives the whole list; element 1 is v2, and its track menu is opened as if
        // from the player.
        List<MediaItem> tracks = player.getParcelableArrayListExtra("EXTRA_VIDEOS");
        WT_MenuActivity track = open(WT_MenuActivity.class, new Intent(a, WT_MenuActivity.class)
                .putExtra("EXTRA_TRACK", (android.os.Parcelable) tracks.get(1)).putExtra("EXTRA_IS_FROM_PLAYER", true));
        // v2 moves from Evening to Road Trip, the only other playlist.
        move(track, R.id.lintransfer, Arrays.asList("Road Trip"), "Road Trip");
        assertTrue(track.isFinishing());
        assertEquals(1, count(MyProvider.favoriteUri, "track_id = ? AND playlist_name = ?", "2", "Road Trip"));

        // a video in no playlist moves nothing and the menu stays
        track = open(WT_MenuActivity.class, new Intent(a, WT_MenuActivity.class)
                .putExtra("EXTRA_TRACK", (android.os.Parcelable) tracks.get(2)).putExtra("EXTRA_IS_FROM_PLAYER", true));
        // v3 is in no playlist, so both names are listed and choosing one leaves no row for it.
        move(track, R.id.lintransfer, Arrays.asList("Road Trip", "Evening"), "Evening");
        assertFalse(track.isFinishing());
        assertEquals(0, count(MyProvider.favoriteUri, "track_id = ?", "3"));
    }

    static void touch(View list, int action, View at) {
        long now = SystemClock.uptimeMillis();
        // Touches at x 10 and the vertical centre of the target row, in the list's coordinates;
        // the event is recycled after use.
        MotionEvent e = MotionEvent.obtain(now, now, action, 10, (at.getTop() + at.getBottom()) / 2f, 0);
        list.onTouchEvent(e);
        e.recycle();
    }

    @Test
    public void renamePlaylistThenDeleteWithoutAndWithItems() throws Exception {
        WT_MainActivity a = start(tmp.getRoot(), "F", "F");
        addToPlaylist(a, 0, "A");
        addToPlaylist(a, 1, "B");
        drawer(a, 3);
        pick(a, 1);
        // a name another playlist has is refused, and the page reloads with the old one
        String[] names = {"A", " ", "B", " A2 "};
        int[] toasts = {R.string.msg_nothing_update, R.string.msg_cannot_edit_empty_filed};
        for (int i = 0; i < names.length; i++) {
            // The count is taken before renaming, so that a new broadcast can be detected.
            int sent = shadowOf(app).getBroadcastIntents().size();
            a.findViewById(R.id.favoriteRename).performClick();
            EditText edit = ShadowDialog.getLatestDialog().findViewById(R.id.titleEdit);
            assertEquals("A", edit.getText().toString());
            edit.setText(names[i]);
            ok();
            if (i < toasts.length) {
                assertEquals(app.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
            } else {
                waitFor(() -> shadowOf(app).getBroadcastIntents().size() > sent);
            }
        }
        // A2 is stored trimmed and listed in place of A.
        waitFor(() -> playlists(a).equals(Arrays.asList("All videos", "A2", "B")));
        assertEquals(Arrays.asList("v1"), titles(a));

        // Deleting without the checkbox drops the playlist, and the page falls back to All videos,
        // still listing v1 and v2.
        a.findViewById(R.id.favoriteDelete).performClick();
        ok();
        waitFor(() -> playlists(a).equals(Arrays.asList("All videos", "B")));
        assertEquals(Arrays.asList("v1", "v2"), titles(a));

        pick(a, 1);
        a.findViewById(R.id.favoriteDelete).performClick();
        ((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.checkboxIsRemoveItems)).setChecked(true);
        // With remove-items checked, v2 is gone from the list and from MyApp's map. v1, whose
        // playlist was deleted without items, is still reported by containsVideo.
        ok();
        waitFor(() -> playlists(a).equals(Arrays.asList("All videos")));
        assertEquals(Arrays.asList("v1"), titles(a));
        assertFalse(MyApp.getInstance().containsVideo(item("2")));
        assertTrue(MyApp.getInstance().containsVideo(item("1")));
    }

    @Test
    public void categoryFromBothMenusShowsOnlyThatFolder() throws Exception {
        // v1 and v3 are in Trips and v2 in Home, so the category screen for v1's folder lists only
        // Trips.
        WT_MainActivity a = start(tmp.getRoot(), "Trips", "Home", "Trips");
        WT_CategoryActivity c = open(WT_CategoryActivity.class, click(menu(a, 0), R.id.menuCategory));
        assertEquals("Trips", ((TextView) c.findViewById(R.id.categoryTitle)).getText().toString());
        assertEquals(Arrays.asList("v1", "v3"), titles(c));

        // the player's track menu gets the item the list handed to the player
        tap(a, 1);
        Intent player = shadowOf(a).getNextStartedActivity();
        // The track is the list entry at the position sent to the player, or -1 if no position was
        // sent.
        MediaItem track = player.<MediaItem>getParcelableArrayListExtra("EXTRA_VIDEOS").get(player.getIntExtra("EXTRA_POSITION", -1));
        // A history row from playing is awaited before the track menu is opened.
        waitFor(() -> count(MyProvider.lastViewUri, null) == 1);
        WT_MenuActivity menu = open(WT_MenuActivity.class, new Intent(a, WT_MenuActivity.class)
                .putExtra("EXTRA_TRACK", (android.os.Parcelable) track).putExtra("EXTRA_IS_FROM_PLAYER", true));
        // The gallery entry in the track menu opens the category of v2's folder, Home.
        c = open(WT_CategoryActivity.class, click(menu, R.id.lingallery));
        assertEquals("Home", ((TextView) c.findViewById(R.id.categoryTitle)).getText().toString());
        assertEquals(Arrays.asList("v2"), titles(c));
    }
}
