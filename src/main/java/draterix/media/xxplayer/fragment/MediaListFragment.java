/*
 * Base fragment with shared helpers: it swaps fragments into mainLayout or container, picks a list
 * or grid layout from BaseActivity.gridLayout, and starts playback from a cursor. loadVideos reads
 * MediaStore video columns, while loadTracks reads a different column set. When useBuiltInPlayer
 * is on, every row of the cursor becomes a MediaItem, and the list plus the tapped position go to
 * VideoPlayerActivity_dba. Otherwise only the current row is used, and its file is opened through
 * MediaUtils.openFile. In either mode the chosen item can be saved to history through
 * MediaUtils.saveVideoAsync.
 */
package draterix.media.xxplayer.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

import draterix.media.xxplayer.BaseActivity;
import draterix.media.xxplayer.R;
import draterix.media.xxplayer.util.MediaUtils;
import draterix.media.xxplayer.model.MediaItem;
import draterix.media.xxplayer.player_video.VideoPlayerActivity_dba;

public class MediaListFragment extends Fragment {

    protected final String tag = getClass().getSimpleName();

    protected void replaceMainFragment(Fragment fragment) {
        if (fragment != null) {
            // No back stack entry is added, so Back does not return to the replaced fragment.
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.mainLayout, fragment).commit();
        }
    }

    protected void loadVideos(Context context, Cursor cursor, int position, boolean saveToHistory) {


        // Read before the loop moves the cursor, so this is the row the cursor is on when called.
        // The caller must pass a non-null cursor positioned on the tapped item.
        String path = cursor.getString(cursor.getColumnIndex("_data"));

        if (BaseActivity.useBuiltInPlayer) {
            ArrayList<MediaItem> videos = new ArrayList<MediaItem>();
            // looping through all videos
            if (cursor != null && cursor.moveToFirst()) {
                do {

                    String stream = cursor.getString(cursor.getColumnIndex("_data"));
                    String mediaId = cursor.getString(cursor.getColumnIndex("_id"));
                    String title = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE));
                    String bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_ID));
                    String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME));
                    long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                    long date = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));

                    MediaItem mediaItem = new MediaItem();
                    // The width and height columns are read only from API 16 on. The note then
                    // holds, for example, "1920_1080" for a 1920x1080 video.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        final int width = cursor.getInt(cursor
                                .getColumnIndex(MediaStore.Video.VideoColumns.WIDTH));
                        final int height = cursor.getInt(cursor
                                .getColumnIndex(MediaStore.Video.VideoColumns.HEIGHT));
                        String resolution = width + "_" + height;

                        mediaItem.setNote(resolution);
                    }
                    // DURATION is in milliseconds, so a 90500 ms video is formatted as 90 seconds.
                    mediaItem.setChannelTitle(MediaUtils.formatDuration(duration / 1000));
                    // MediaStore's DATE_ADDED is in seconds since the epoch and is passed
                    // unchanged.
                    mediaItem.setOther(MediaUtils.formatDate(date));
                    // MediaItem fields carry other data here. Title holds the media id, which is
                    // the key MyApp's cache uses. Path holds the title, trackId the bucket name,
                    // and artwork the bucket id.
                    mediaItem.setTitle(mediaId);
                    mediaItem.setPath(title);
                    mediaItem.setTrackId(bucketName);
                    mediaItem.setArtwork(bucketId);
                    mediaItem.setStream(stream);
                    mediaItem.setPlaylistName("media");

                    videos.add(mediaItem);
                } while (cursor.moveToNext());
            }

            Intent i = new Intent(context, VideoPlayerActivity_dba.class);
            // The player receives the whole list and the start index under these two extra keys.
            i.putParcelableArrayListExtra("EXTRA_VIDEOS", videos).putExtra("EXTRA_POSITION", position);
            startActivity(i);

            // If position lies outside the list, for example with an empty cursor, get throws. The
            // exception is caught and printed, so the player has already started and only the
            // history save is skipped.
            try {

                MediaItem video = videos.get(position);
                if (saveToHistory) {
                    MediaUtils.saveVideoAsync(context, video);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // This branch does not move the cursor, so every value comes from the current, tapped
            // row.
            String bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_ID));
            String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME));
            String stream = cursor.getString(cursor.getColumnIndex("_data"));
            String mediaId = cursor.getString(cursor.getColumnIndex("_id"));
            String title = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE));
            long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
            long date = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));

            MediaItem mediaItem = new MediaItem();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                final int width = cursor.getInt(cursor
                        .getColumnIndex(MediaStore.Video.VideoColumns.WIDTH));
                final int height = cursor.getInt(cursor
                        .getColumnIndex(MediaStore.Video.VideoColumns.HEIGHT));
                String resolution = width + "_" + height;

                mediaItem.setNote(resolution);
            }
            mediaItem.setChannelTitle(MediaUtils.formatDuration(duration / 1000));
            mediaItem.setOther(MediaUtils.formatDate(date));
            mediaItem.setTitle(mediaId);
            mediaItem.setPath(title);
            mediaItem.setTrackId(bucketName);
            mediaItem.setArtwork(bucketId);
            mediaItem.setStream(stream);
            mediaItem.setPlaylistName("media");

            if (saveToHistory) {
                try {
                    MediaUtils.saveVideoAsync(context, mediaItem);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Opens the _data path read at the top, which is the same row's stream value.
            MediaUtils.openFile(getActivity(), path);
        }
    }

    protected void loadTracks(Context context, Cursor cursor, int position, boolean saveToHistory) {

        if (BaseActivity.useBuiltInPlayer) {
            ArrayList<MediaItem> videos = new ArrayList<MediaItem>();
            // looping through all tracks
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // The track cursor uses its own column names, unlike the MediaStore columns in
                    // loadVideos.
                    String publishedAt = cursor.getString(cursor.getColumnIndex("publishedAt"));
                    String trackId = cursor.getString(cursor.getColumnIndex("track_id"));
                    String trackName = cursor.getString(cursor.getColumnIndex("track_name"));
                    String stream = cursor.getString(cursor.getColumnIndex("stream"));
                    String playlistName = cursor.getString(cursor.getColumnIndex("type"));
                    String artwork = cursor.getString(cursor.getColumnIndex("artwork"));
                    String trackDuration = cursor.getString(cursor.getColumnIndex("track_duration"));
                    String channelId = cursor.getString(cursor.getColumnIndex("channel_id"));
                    String channelTitle = cursor.getString(cursor.getColumnIndex("channel_title"));
                    MediaItem mediaItem = new MediaItem();

                    // "media" is overwritten a few lines below by the row's type column, so the
                    // final playlist name comes from the cursor.
                    mediaItem.setPlaylistName("media");
                    mediaItem.setTitle(trackId);
                    mediaItem.setEnabled(true);
                    mediaItem.setChannelTitle(trackDuration);
                    mediaItem.setStream(stream);
                    mediaItem.setPlaylistName(playlistName);
                    // The fields are repurposed differently from loadVideos: type gets artwork,
                    // artwork gets the channel id, trackId gets the channel title, and other gets
                    // publishedAt.
                    mediaItem.setType(artwork);
                    mediaItem.setPath(trackName);
                    mediaItem.setArtwork(channelId);
                    mediaItem.setTrackId(channelTitle);
                    mediaItem.setOther(publishedAt);

                    videos.add(mediaItem);
                } while (cursor.moveToNext());
            }

            Intent i = new Intent(context, VideoPlayerActivity_dba.class);
            i.putParcelableArrayListExtra("EXTRA_VIDEOS", videos).putExtra("EXTRA_POSITION", position);
            startActivity(i);

            try {

                MediaItem video = videos.get(position);
                if (saveToHistory) {
                    MediaUtils.saveVideoAsync(context, video);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Only the current row is converted; the cursor is not moved.
            String publishedAt = cursor.getString(cursor.getColumnIndex("publishedAt"));
            String trackId = cursor.getString(cursor.getColumnIndex("track_id"));
            String trackName = cursor.getString(cursor.getColumnIndex("track_name"));
            String stream = cursor.getString(cursor.getColumnIndex("stream"));
            String playlistName = cursor.getString(cursor.getColumnIndex("type"));
            String artwork = cursor.getString(cursor.getColumnIndex("artwork"));
            String trackDuration = cursor.getString(cursor.getColumnIndex("track_duration"));

            String channelId = cursor.getString(cursor.getColumnIndex("channel_id"));
            String channelTitle = cursor.getString(cursor.getColumnIndex("channel_title"));

            MediaItem mediaItem = new MediaItem();

            mediaItem.setPlaylistName("media");
            mediaItem.setTitle(trackId);
            mediaItem.setEnabled(true);
            mediaItem.setChannelTitle(trackDuration);
            mediaItem.setStream(stream);
            mediaItem.setPlaylistName(playlistName);
            mediaItem.setType(artwork);
            mediaItem.setPath(trackName);
            mediaItem.setArtwork(channelId);
            mediaItem.setTrackId(channelTitle);
            mediaItem.setOther(publishedAt);

            if (saveToHistory) {
                try {
                    MediaUtils.saveVideoAsync(context, mediaItem);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Opens the stream column, whereas loadVideos opens _data.
            MediaUtils.openFile(getActivity(), stream);
        }
    }

    protected int getLayoutId() {
        int layoutId = R.layout.fragment_list;
        // 0 gives the list layout and 1 to 3 give grids of 2, 3 and 4 columns. Any other value
        // keeps fragment_list.
        switch (BaseActivity.gridLayout) {
            case 0:
                layoutId = R.layout.fragment_list;
                break;
            case 1:
                layoutId = R.layout.fragment_grid_2;
                break;
            case 2:
                layoutId = R.layout.fragment_grid_3;
                break;
            case 3:
                layoutId = R.layout.fragment_grid_4;
                break;
            default:
                break;

        }
        return layoutId;
    }

    protected void replaceContainerFragment(Fragment fragment) {
        if (fragment != null) {
            // Same as replaceMainFragment but targets the container view, again without a back
            // stack entry.
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }


}
