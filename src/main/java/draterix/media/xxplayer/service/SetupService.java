/*
 * Runs on IntentService's worker thread, off the UI thread. loadFavorites first rebuilds MyApp's
 * in-memory favorites from the favorites table. writeCovers then walks every video path in
 * MediaStore and, where that path has no cover file yet, grabs a frame with MediaMetadataRetriever
 * and saves it as a PNG. Covers already on disk are kept, so later launches only do work for new
 * videos.
 */
package draterix.media.xxplayer.service;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

import draterix.media.xxplayer.app.MyApp;
import draterix.media.xxplayer.db.MyProvider;
import draterix.media.xxplayer.util.CoverCache;

/**
 * Started by the main screen at every launch: fills MyApp's favorites map from the favorites
 * table and writes the cover image of each video that has none yet.
 */
public class SetupService extends IntentService {

    public SetupService() {
        // The string names the worker thread that IntentService creates.
        super("SetupService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        loadFavorites();
        writeCovers();
    }

    private void loadFavorites() {
        MyApp app = MyApp.getInstance();
        // Cleared first, so rows removed from the table since the last run don't stay in the map.
        app.clearVideos();
        Cursor c = getContentResolver().query(MyProvider.favoriteUri,
                new String[]{"track_id", "playlist_name"}, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                // Read by projection index: 0 is track_id and 1 is playlist_name.
                app.addVideoById(c.getString(0), c.getString(1));
            }
            c.close();
        }
    }

    /**
     * One PNG per video, named by CoverCache.coverFileName(path), from a frame of the video;
     * a video whose frame can't be had is skipped.
     */
    private void writeCovers() {
        CoverCache covers = MyApp.getInstance().getCoverCache();
        Cursor c = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                String path = c.getString(0);
                File coverFile = covers.coverFile(CoverCache.coverFileName(path));
                // Existence is the only check, so a cover file that is already there is left as it
                // is.
                if (!coverFile.exists()) {
                    writeCover(path, coverFile);
                }
            }
            c.close();
        }
    }

    private void writeCover(String path, File coverFile) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // With no time given, the retriever picks a representative frame itself; null means no
            // frame could be had.
            Bitmap bitmap = retriever.getFrameAtTime();
            if (bitmap != null) {
                FileOutputStream out = new FileOutputStream(coverFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            }
        } catch (Exception e) {
            // A failure for one video is printed and swallowed, so the loop carries on with the
            // next path.
            e.printStackTrace();
        } finally {
            try {
                // Released in finally, so the retriever's native resources are freed on success
                // and on failure alike.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
