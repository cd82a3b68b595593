/*
 * Static helpers for formatting sizes, durations and dates, storing int preferences, and opening
 * or playing media files. openFile checks the path, builds an ACTION_VIEW intent with a MIME type
 * guessed from the file name, and starts it only when some activity can handle it. playVideo
 * either starts the built-in VideoPlayerActivity_dba with a one-item list or falls back to
 * openFile with the track's stream path.
 */
package draterix.media.xxplayer.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import draterix.media.xxplayer.BaseActivity;
import draterix.media.xxplayer.R;
import draterix.media.xxplayer.db.MediaDatabase;
import draterix.media.xxplayer.model.MediaItem;
import draterix.media.xxplayer.player_video.VideoPlayerActivity_dba;

/**
 * media utils class
 * contains methods, for formating, open files, play files etc.
 */
public class MediaUtils {

    /**
     * formats length of file
     *
     * @param size length
     * @return formatted string
     */
    public static String formatSize(long size) {
        String hrSize;
        // Sizes go in steps of 1024: exp is the whole power of 1024 that fits in size and picks
        // the letter from KMGTPE. For 1536, exp is 1 and the result is "1.5 KB"; anything under
        // 1024, such as 1023, stays in bytes. String.format uses the default locale, so the
        // decimal mark can differ.
        if (size < 1024) {
            hrSize = size + " B";
        } else {
            int exp = (int) (Math.log(size) / Math.log(1024));
            String pre = "KMGTPE".charAt(exp - 1) + "";
            hrSize = String.format("%.1f %sB", size / Math.pow(1024, exp), pre);
        }
        return hrSize;
    }

    //restart the app
    public static void restartApp(Activity activity) {
        Intent restartIntent = activity.getBaseContext().getPackageManager().getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
        // FLAG_ACTIVITY_CLEAR_TOP removes activities above the launch activity when it is already
        // in the task, so it comes back to the front.
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(restartIntent);
    }


    // save preferenes helpers
    public static void savePreferenceInt(Activity activity, String name, int value) {
        // Activity.getPreferences uses a file private to that activity, unlike the
        // default-preference pair below, which is shared across the app; commit writes
        // synchronously.
        activity.getPreferences(Context.MODE_PRIVATE).edit().putInt(name, value).commit();
    }

    public static int loadPreferenceInt(Activity activity, String name, int defaultValue) {
        return activity.getPreferences(Context.MODE_PRIVATE).getInt(name, defaultValue);
    }

    public static void saveDefaultPreferenceInt(Context context, String name, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(name, value).commit();
    }

    public static int loadDefaultPreferenceInt(Context context, String name, int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(name, defaultValue);
    }

    /**
     * formats duration of media file
     *
     * @param duration duration
     * @return formatted string
     */
    public static String formatDuration(long duration) {
        StringBuilder sb = new StringBuilder();

        // duration is taken as whole seconds and cast to int. Hours appear only when nonzero, and
        // minutes and seconds are padded to two digits: 3725 gives "1:02:05" and 65 gives "01:05".
        int t = (int) duration;
        int h = t / 3600;
        t = t - h * 3600;
        int m = t / 60;
        t = t - m * 60;
        int s = t;

        if (h > 0) {
            sb.append(String.valueOf(h)).append(":");
        }
        if (m < 10) {
            sb.append("0").append(String.valueOf(m)).append(":");
        } else {
            sb.append(String.valueOf(m)).append(":");
        }
        if (s < 10) {
            sb.append("0").append(String.valueOf(s));
        } else {
            sb.append(String.valueOf(s));
        }

        return sb.toString();
    }

    public static String formatDate(long seconds) {
        // seconds is multiplied by 1000 for Date's milliseconds, and the formatter is fixed to UTC
        // so the day shown does not depend on the device time zone.
        Date date = new Date(seconds * 1000);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    public static boolean canHandleIntent(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
        // True when at least one activity resolves the intent; openFile checks this before
        // startActivity, which would otherwise throw ActivityNotFoundException.
        return activities.size() > 0;
    }

    public static void openFile(Context context, String filePath) {
        // Each failure shows a toast: an empty path and a missing file share the not-found
        // message, while an unreadable file and a file no app can handle each have their own.
        if (TextUtils.isEmpty(filePath)) {
            Toast.makeText(context, R.string.msg_file_not_found, Toast.LENGTH_SHORT).show();
        } else {
            File file = new File(filePath);
            if (!file.exists()) {
                Toast.makeText(context, R.string.msg_file_not_found, Toast.LENGTH_SHORT).show();
            } else if (!file.canRead()) {
                Toast.makeText(context, R.string.msg_cannot_open_file, Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = createViewIntent(context, file);
                if (canHandleIntent(context, intent)) {
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, R.string.msg_no_app_to_launch_file, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    private static Intent createViewIntent(Context context, File file) {
        Uri uri = Uri.fromFile(file);
        // The MIME type comes from the file name's extension; URLConnection returns null for an
        // unknown one, which leaves the intent without a type.
        String type = URLConnection.guessContentTypeFromName(uri.toString());

        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type);
        return intent;
    }
    public static void playVideo(Activity act, MediaItem track, boolean isFromLastView) {
        // With the built-in player chosen, the track opens alone in it, and the player is told
        // whether it comes from the last-viewed list. Otherwise it goes to an external viewer.
        if (BaseActivity.useBuiltInPlayer) {
            ArrayList<MediaItem> tracks = new ArrayList<>();
            track.setNote("600_300");
            tracks.add(track);
            act.startActivity(new Intent(act, VideoPlayerActivity_dba.class)
                    .putParcelableArrayListExtra("EXTRA_VIDEOS", tracks)
                    .putExtra("EXTRA_POSITION", 0)
                    .putExtra("EXTRA_FROM_LAST_VIEW", isFromLastView)
            );

        } else {
            openFile(act, track.getStream());
        }
    }
    public static void saveVideoAsync(final Context context, final MediaItem item) {

        // A null item is ignored; otherwise the database write runs on a new thread, and any
        // exception is only printed, so the caller gets no result.
        if (item != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        MediaDatabase.saveVideo(context, item);
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }
    // utility methods for ui
    public static String boldResource(Context context, int resId) {
        // Wraps the string in <b> tags for text that is rendered as HTML.
        return "<b>" + context.getString(resId) + "</b>";
    }



}
