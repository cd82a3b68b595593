/*
 * Checks MyProvider through the application's content resolver. It covers the MIME type of each
 * table's whole-table and single-row uris, and shows that single-row update and delete on
 * favorites match on the track id rather than the row id. It also checks that unknown uris are
 * refused by query, insert, delete and update, and that a repeated playlist name is not inserted a
 * second time.
 */
package draterix.media.xxplayer.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MyProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void getTypeForEachUri() {
        // Whole-table uris give the cursor.dir type and uris with an appended id give cursor.item,
        // each ending in the vendor prefix plus the table's name.
        String v = "vnd.examplevendor.";
        assertEquals("vnd.android.cursor.dir/" + v + "all_favorite", resolver.getType(MyProvider.favoriteUri));
        assertEquals("vnd.android.cursor.item/" + v + "single_favorite", resolver.getType(Uri.withAppendedPath(MyProvider.favoriteUri, "3")));
        assertEquals("vnd.android.cursor.dir/" + v + "all_playlist", resolver.getType(MyProvider.playlistUri));
        assertEquals("vnd.android.cursor.item/" + v + "single_playlist", resolver.getType(Uri.withAppendedPath(MyProvider.playlistUri, "3")));
        assertEquals("vnd.android.cursor.dir/" + v + "all_last_view", resolver.getType(MyProvider.lastViewUri));
        assertEquals("vnd.android.cursor.item/" + v + "single_last_view", resolver.getType(Uri.withAppendedPath(MyProvider.lastViewUri, "3")));
    }

    @Test
    public void singleFavoriteDeleteAndUpdateActByTrackId() {
        // Inserted in this order so row ids and track ids differ: track "20" is row 1 and track
        // "1" is row 2. Matching "1" by row id would rename track 20's row, and delete "20" by row
        // id would match no row at all.
        favorite("20"); // _id 1
        favorite("1");  // _id 2
        ContentValues name = new ContentValues();
        name.put("track_name", "renamed");
        // Each call must affect exactly one row.
        assertEquals(1, resolver.update(Uri.withAppendedPath(MyProvider.favoriteUri, "1"), name, null, null));
        assertEquals(1, resolver.delete(Uri.withAppendedPath(MyProvider.favoriteUri, "20"), null, null));
        try (Cursor c = resolver.query(MyProvider.favoriteUri, new String[]{"track_id", "track_name"}, null, null, null)) {
            // Only track "1" remains, and it carries the new name.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("1", c.getString(0));
            assertEquals("renamed", c.getString(1));
        }
    }

    @Test
    public void unknownUriAndDuplicatePlaylistAreRefused() {
        // A path under the provider's authority that none of its tables match.
        Uri unknown = Uri.withAppendedPath(MyProvider.contentUri, "table_other");
        ContentValues values = new ContentValues();
        values.put("playlist_name", "Mine");
        Runnable[] calls = {
                () -> resolver.query(unknown, null, null, null, null),
                () -> resolver.insert(unknown, values),
                () -> resolver.delete(unknown, null, null),
                () -> resolver.update(unknown, values, null, null)};
        // Each operation must throw IllegalArgumentException; fail throws an AssertionError, which
        // this catch does not swallow.
        for (Runnable call : calls) {
            try {
                call.run();
                fail("accepted " + unknown);
            } catch (IllegalArgumentException expected) {
            }
        }
        // The first insert of "Mine" returns a uri, and the second insert of the same name returns
        // null.
        assertNotNull(resolver.insert(MyProvider.playlistUri, values));
        assertNull(resolver.insert(MyProvider.playlistUri, values));
    }

    private void favorite(String trackId) {
        // Stores the track id and a name derived from it, and requires the insert to return a uri.
        ContentValues values = new ContentValues();
        values.put("track_id", trackId);
        values.put("track_name", "name" + trackId);
        assertNotNull(resolver.insert(MyProvider.favoriteUri, values));
    }
}
