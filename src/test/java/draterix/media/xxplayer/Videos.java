package draterix.media.xxplayer;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: the media-store stand-in with video rows, and the launcher start. */
public class Videos {

    /** Registers the media-store stand-in and makes loaders run on the calling thread. */
    public static void registerMediaStore() {
        // The media store is served by MediaProvider under the "media" authority, so inserts
        // through any resolver in the test reach it.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Loader work then runs at once, so idling the main looper delivers results without
        // waiting on background threads.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Adds a media-store row for the file; its folder's name is the video's folder. */
    public static Uri add(Context context, File file, long durationMs, long dateAdded) {
        String name = file.getName();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        // Only the last extension is dropped: "a.b.mp4" gives "a.b", and a name without a dot
        // stays whole.
        values.put(MediaStore.Video.Media.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
        // The parent path's hash gives every file in one folder the same bucket, and two
        // same-named folders under different parents different ids.
        values.put(MediaStore.Video.Media.BUCKET_ID, String.valueOf(file.getParent().hashCode()));
        values.put(MediaStore.Video.Media.DURATION, durationMs);
        values.put(MediaStore.Video.Media.DATE_ADDED, dateAdded);
        // The length is read at insert time, so create writes the bytes before adding the row.
        values.put(MediaStore.Video.Media.SIZE, file.length());
        return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Creates a small file under dir/folder and adds it as a video. */
    public static File create(Context context, File dir, String folder, String name, long durationMs, long dateAdded, int size) throws IOException {
        File file = new File(new File(dir, folder), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        // Added only after the stream is closed, so the row's SIZE is the written size.
        add(context, file, durationMs, dateAdded);
        return file;
    }

    /** Starts WT_MainActivity as the launcher does and lets its loaders finish. */
    public static WT_MainActivity start() {
        ActivityController<WT_MainActivity> controller = Robolectric.buildActivity(WT_MainActivity.class).setup();
        idle();
        return controller.get();
    }

    /**
     * Each pass runs what the previous pass posted, e.g. a loader result that posts more work.
     */
    public static void idle() {
        for (int i = 0; i < 3; i++) {
            shadowOf(getMainLooper()).idle();
        }
    }
}
