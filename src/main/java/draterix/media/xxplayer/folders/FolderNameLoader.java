/*
 * Builds a loader that queries external video media off the main thread and collects the bucket
 * display name of each video into a set. The LoaderManager then delivers that set to its
 * callbacks.
 */
package draterix.media.xxplayer.folders;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.HashSet;

public class FolderNameLoader {

    public static Loader<HashSet<String>> createFolderNameLoader(
            final Context context) {
        return new AsyncTaskLoader<HashSet<String>>(context) {
            @Override
            public HashSet<String> loadInBackground() {
                return loadFolderNames();
            }

            public HashSet<String> loadFolderNames() {
                // The HashSet keeps each folder name once, so ten videos in one folder give a
                // single entry.
                HashSet<String> set = new HashSet<String>();
                String[] columns = { MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Video.Media.DATA };
                Cursor c = context.getContentResolver().query(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns,
                        null, null, null);
                // A null cursor, or one with no rows, yields an empty set. The cursor is closed
                // once reading ends.
                if (c != null) {
                    if (c.moveToFirst()) {
                        do {
                            String folder = c
                                    .getString(c
                                            .getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                            set.add(folder);

                        } while (c.moveToNext());
                    }
                    c.close();
                }
                return set;
            }
        };
    }
}
