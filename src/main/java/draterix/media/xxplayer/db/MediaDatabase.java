package draterix.media.xxplayer.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.LinkedList;

import draterix.media.xxplayer.app.MyApp;
import draterix.media.xxplayer.model.MediaItem;

/**
 * Reads and writes favorites, playlists and the watch history through MyProvider, and the
 * media store through its content URI. A favorites row maps to a MediaItem as
 * MediaListFragment.loadTracks reads it; writing one is the exact inverse.
 */
public class MediaDatabase {

    /**
     * Records the video as the newest row of the last-viewed table, once per video.
     */
    public static void saveVideo(Context context, MediaItem item) {
        ContentResolver resolver = context.getContentResolver();
        // getTitle carries the video's id. renameTrack and deleteMedia match it against
        // MediaStore.Video.Media._ID, and every table here stores it as track_id.
        String[] args = {item.getTitle()};
        // Delete then insert keeps a single history row per video and replaces its old entry.
        resolver.delete(MyProvider.lastViewUri, "track_id = ?", args);
        ContentValues values = new ContentValues();
        values.put("track_id", item.getTitle());
        resolver.insert(MyProvider.lastViewUri, values);
    }

    /**
     * Maps the current favorites row to a MediaItem.
     */
    public static MediaItem trackFromCursor(Cursor cursor) {
        MediaItem mediaItem = new MediaItem();
        // Column names differ from the fields: track_duration goes to channelTitle, type to
        // playlistName, artwork to type, track_name to path, and so on. addTrackToPlaylist writes
        // the same pairs back, so change both together.
        mediaItem.setTitle(cursor.getString(cursor.getColumnIndex("track_id")));
        mediaItem.setEnabled(true);
        mediaItem.setChannelTitle(cursor.getString(cursor.getColumnIndex("track_duration")));
        mediaItem.setStream(cursor.getString(cursor.getColumnIndex("stream")));
        mediaItem.setPlaylistName(cursor.getString(cursor.getColumnIndex("type")));
        mediaItem.setType(cursor.getString(cursor.getColumnIndex("artwork")));
        mediaItem.setPath(cursor.getString(cursor.getColumnIndex("track_name")));
        mediaItem.setArtwork(cursor.getString(cursor.getColumnIndex("channel_id")));
        mediaItem.setTrackId(cursor.getString(cursor.getColumnIndex("channel_title")));
        mediaItem.setOther(cursor.getString(cursor.getColumnIndex("publishedAt")));
        return mediaItem;
    }

    /**
     * Gives the video a new title in the media store and in its favorite rows (only those of
     * playlistName when it is not empty), and tells the favorites page.
     */
    public static void renameTrack(Context context, MediaItem item, String playlistName, String newName) {
        ContentResolver resolver = context.getContentResolver();

        ContentValues mediaValues = new ContentValues();
        mediaValues.put(MediaStore.Video.Media.TITLE, newName);
        // Matched by media store _ID, which is the item's title value.
        resolver.update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaValues,
                MediaStore.Video.Media._ID + " = ?", new String[]{item.getTitle()});

        ContentValues values = new ContentValues();
        values.put("track_name", newName);
        if (TextUtils.isEmpty(playlistName)) {
            resolver.update(MyProvider.favoriteUri, values, "track_id = ?",
                    new String[]{item.getTitle()});
        } else {
            resolver.update(MyProvider.favoriteUri, values, "track_id = ? AND playlist_name = ?",
                    new String[]{item.getTitle(), playlistName});
        }
        context.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));
    }

    /**
     * Deletes the file and then its media store row, its favorites and its history; returns
     * whether the file is gone.
     */
    public static boolean deleteMedia(Context context, String title, String path) {
        ContentResolver resolver = context.getContentResolver();
        File file = new File(path);
        // A delete that fails on a file already gone still counts as deleted, and the rows are
        // cleaned up. Only a file that still exists stops here, with nothing else changed.
        if (!file.delete() && file.exists()) {
            return false;
        }

        String[] args = {title};
        // The rows go only after the file is gone, so a failed file delete never leaves a file
        // without its rows.
        resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media._ID + " = ?", args);
        resolver.delete(MyProvider.favoriteUri, "track_id = ?", args);
        resolver.delete(MyProvider.lastViewUri, "track_id = ?", args);
        MyApp.getInstance().removeVideoById(title);
        return true;
    }

    /**
     * Deletes the item's favorite rows (only those of playlistName when it is not empty) and
     * tells the favorites page.
     */
    public static void removeFromFavorite(Context context, MediaItem item, String playlistName) {
        ContentResolver resolver = context.getContentResolver();
        if (TextUtils.isEmpty(playlistName)) {
            resolver.delete(MyProvider.favoriteUri, "track_id = ?", new String[]{item.getTitle()});
        } else {
            resolver.delete(MyProvider.favoriteUri, "track_id = ? AND playlist_name = ?",
                    new String[]{item.getTitle(), playlistName});
        }
        MyApp.getInstance().removeVideo(item);
        context.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));
    }

    /**
     * Renames the playlist and moves its favorites along; a name that another playlist has is
     * refused, as MyProvider refuses it on insert, and changes nothing.
     */
    public static boolean renamePlaylist(Context context, String oldName, String newName) {
        ContentResolver resolver = context.getContentResolver();
        String[] args = {oldName};

        ContentValues playlistValues = new ContentValues();
        playlistValues.put("playlist_name", newName);
        int count;
        // A name another playlist already has makes the provider throw SQLiteConstraintException.
        // Returning before the favorites update leaves both tables unchanged.
        try {
            count = resolver.update(MyProvider.playlistUri, playlistValues, "playlist_name = ?", args);
        } catch (SQLiteConstraintException e) {
            return false;
        }

        ContentValues values = new ContentValues();
        values.put("playlist_name", newName);
        // type mirrors playlist_name in favorites rows and is read back as the playlist name, so
        // both change together.
        values.put("type", newName);
        resolver.update(MyProvider.favoriteUri, values, "playlist_name = ?", args);

        // The favorites update runs even when no playlist row matched. The result reports only the
        // playlist table.
        return count > 0;
    }

    /**
     * Deletes the playlist row only; its favorites stay under "all videos".
     */
    public static boolean deletePlaylist(Context context, String name) {
        return context.getContentResolver().delete(MyProvider.playlistUri, "playlist_name = ?",
                new String[]{name}) > 0;
    }

    /**
     * Deletes the playlist and its favorites.
     */
    public static boolean deletePlaylistWithItems(Context context, String name) {
        ContentResolver resolver = context.getContentResolver();
        String[] args = {name};

        // The ids are read before the delete, so the app's list can drop them; after the delete
        // this query would find nothing.
        Cursor c = resolver.query(MyProvider.favoriteUri, new String[]{"track_id"}, "playlist_name = ?", args, null);
        if (c != null) {
            while (c.moveToNext()) {
                MyApp.getInstance().removeVideoById(c.getString(0));
            }
            c.close();
        }

        resolver.delete(MyProvider.favoriteUri, "playlist_name = ?", args);
        // The result reports only whether the playlist row was deleted.
        return resolver.delete(MyProvider.playlistUri, "playlist_name = ?", args) > 0;
    }

    /**
     * Stores the dragged order: ids are favorites _id values; "---media---" is the "all videos"
     * view, which sorts by position_video.
     */
    public static void updateTrackPositions(Context context, LinkedList<String> ids, String playlist) {
        ContentResolver resolver = context.getContentResolver();
        // Any other playlist value selects position_playlist. The playlist is not part of the
        // WHERE clause, since each id names a single row.
        String column = "---media---".equals(playlist) ? "position_video" : "position_playlist";
        int i = 0;
        for (String id : ids) {
            ContentValues values = new ContentValues();
            // Positions are 0-based in list order: ids [7, 3, 9] get 0, 1, 2.
            values.put(column, i);
            resolver.update(MyProvider.favoriteUri, values, "_id = ?", new String[]{id});
            i++;
        }
    }

    /**
     * Adds the track as the last favorite of playlistName, creating the playlist when it is new.
     * Returns whether the row was inserted.
     */
    public static boolean addTrackToPlaylist(Context context, MediaItem track, String playlistName) {
        ContentResolver resolver = context.getContentResolver();

        ContentValues playlistValues = new ContentValues();
        playlistValues.put("playlist_name", playlistName);
        // Runs on every add, so a new name creates its playlist. For a name already present,
        // MyProvider refuses the duplicate and the existing playlist row stays.
        resolver.insert(MyProvider.playlistUri, playlistValues);

        ContentValues values = new ContentValues();
        values.put("track_id", track.getTitle());
        values.put("track_name", track.getPath());
        values.put("stream", track.getStream());
        values.put("type", playlistName);
        values.put("artwork", track.getType());
        values.put("channel_id", track.getArtwork());
        values.put("channel_title", track.getTrackId());
        values.put("publishedAt", track.getOther());
        values.put("track_duration", track.getChannelTitle());
        values.put("playlist_name", playlistName);
        // position_video is one past the highest over all favorites. position_playlist is one past
        // the highest within this playlist. The new row therefore sorts last in both views: maxima
        // 4 and 1 give 5 and 2.
        values.put("position_video", nextPosition(resolver, "position_video", null, null));
        values.put("position_playlist", nextPosition(resolver, "position_playlist", "playlist_name = ?",
                new String[]{playlistName}));

        Uri uri = resolver.insert(MyProvider.favoriteUri, values);
        // A null URI means the provider did not insert the row.
        return uri != null;
    }

    /**
     * Moves the favorite from its current playlist to newPlaylist; returns whether a row changed.
     */
    public static boolean moveTrackToPlaylist(Context context, MediaItem track, String newPlaylist) {
        ContentValues values = new ContentValues();
        values.put("playlist_name", newPlaylist);
        values.put("type", newPlaylist);
        // Matches on the track's current playlist name, so a stale name updates nothing and
        // returns false. MoveToOtherPlaylistActivity refreshes the name with playlistOf first.
        return context.getContentResolver().update(MyProvider.favoriteUri, values,
                "track_id = ? AND playlist_name = ?",
                new String[]{track.getTitle(), track.getPlaylistName()}) > 0;
    }

    /**
     * Returns the item's own playlist when a favorites row holds the item there, else the
     * playlist of its first favorites row, else the item's playlist name unchanged.
     */
    public static String playlistOf(Context context, MediaItem track) {
        String playlist = null;
        Cursor c = context.getContentResolver().query(MyProvider.favoriteUri, new String[]{"playlist_name"},
                "track_id = ?", new String[]{track.getTitle()}, null);
        if (c != null) {
            while (c.moveToNext()) {
                // The first row is kept as a fallback, and a row equal to the item's own playlist
                // overrides it. Rows [A, B] with own name B give B; with own name C they give A.
                if (playlist == null || c.getString(0).equals(track.getPlaylistName())) {
                    playlist = c.getString(0);
                }
            }
            c.close();
        }
        // With no favorites row, the item's name comes back unchanged, which may be null.
        return playlist == null ? track.getPlaylistName() : playlist;
    }

    /**
     * Returns the largest value of column among the selected favorites plus one.
     */
    private static int nextPosition(ContentResolver resolver, String column, String selection, String[] args) {
        // Stays 0 when the provider returns no cursor or no row.
        int position = 0;
        // column is put into the SQL text as is; callers pass only position_video or
        // position_playlist. MAX over no matching rows is NULL, which the cursor reads as 0, so
        // the first row gets 1.
        Cursor c = resolver.query(MyProvider.favoriteUri, new String[]{"MAX(" + column + ")"}, selection, args, null);
        if (c != null) {
            if (c.moveToFirst()) {
                position = c.getInt(0) + 1;
            }
            c.close();
        }
        return position;
    }
}
