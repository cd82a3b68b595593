/*
 * Binds video rows from a cursor and opens a video's menu from its row. Each bind shows the title,
 * a duration and date-added line, and a cover keyed by the _data path. Grid mode, read once in the
 * constructor, swaps in the grid row layout. The menu button's tag holds the row's cursor
 * position. A click moves the cursor back to that position, copies the row into a new MediaItem
 * and starts WT_MenuActivitymain with it as a non-favorite.
 */
package draterix.media.xxplayer.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import draterix.media.xxplayer.BaseActivity;
import draterix.media.xxplayer.R;
import draterix.media.xxplayer.WT_MenuActivitymain;
import draterix.media.xxplayer.app.MyApp;
import draterix.media.xxplayer.model.MediaItem;
import draterix.media.xxplayer.util.CoverCache;
import draterix.media.xxplayer.util.MediaUtils;

public class VideoCursorAdapter extends SimpleCursorAdapter implements View.OnClickListener {

	private int layoutResId;
	private FragmentActivity activity;

	protected LayoutInflater inflater;

	private CoverCache imageLoader;

	private boolean gridMode;

	public VideoCursorAdapter(FragmentActivity activity, int layoutResId, Cursor cursor, String[] from, int[] to) {
		super(activity, layoutResId, cursor, from, to, 0);
		this.layoutResId = layoutResId;
		// This is read once, so changing BaseActivity.gridLayout affects only adapters built
		// afterwards; newView inflates this field rather than the layout given to super.
		gridMode = BaseActivity.gridLayout != 0;
		if (gridMode) {
			this.layoutResId = R.layout.row_video_grid;
		}
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		imageLoader = MyApp.getInstance().getCoverCache();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(layoutResId, null);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);

		final ImageView menuButton = (ImageView) view.findViewById(R.id.menuButton);

		final TextView title = (TextView) view.findViewById(R.id.title);
		final TextView titlePublishedAt = (TextView) view.findViewById(R.id.titlePublishedAt);
		final TextView time = (TextView) view.findViewById(R.id.time);

		String location = cursor.getString(cursor.getColumnIndex("title"));
		String path = cursor.getString(cursor.getColumnIndex("_data"));
		final long duration = cursor.getLong(cursor.getColumnIndex("duration"));
		final long dateAdded = cursor.getLong(cursor.getColumnIndex("date_added"));

		title.setText(location);

		menuButton.setTag(cursor.getPosition());
		menuButton.setOnClickListener(this);

		// Integer division drops the remainder, so a duration of 95999 is formatted as 95.
		time.setText("Duratation: " + MediaUtils.formatDuration(duration / 1000));

		if (titlePublishedAt != null) {
			titlePublishedAt.setText("Date: " + MediaUtils.formatDate(dateAdded));
		}

		final ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);

		imageLoader.loadCover(path, thumbnail);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.menuButton) {

			Integer position = (Integer) v.getTag();
			Cursor cursor = getCursor();
			// Without this step the column reads would return whichever row the cursor was last
			// moved to, typically the last one bound.
			cursor.moveToPosition(position);

			String sourceId = cursor.getString(cursor.getColumnIndex("_id"));
			String videoTitle = cursor.getString(cursor.getColumnIndex("title"));
			String videoPath = cursor.getString(cursor.getColumnIndex("_data"));
			long videoDuration = cursor.getLong(cursor.getColumnIndex("duration"));
			long videoDateAdded = cursor.getLong(cursor.getColumnIndex("date_added"));
			String videoCategoryId = cursor.getString(cursor.getColumnIndex("bucket_id"));
			String bucketDisplayName = cursor.getString(cursor.getColumnIndex("bucket_display_name"));

			// Field mapping: title holds _id, trackId the bucket display name, artwork bucket_id,
			// channelTitle the formatted duration, stream the _data path, path the title column
			// and other the formatted date.
			MediaItem track = new MediaItem();
			track.setTitle(sourceId);
			track.setTrackId(bucketDisplayName);
			track.setArtwork(videoCategoryId);
			track.setChannelTitle(MediaUtils.formatDuration(videoDuration / 1000));
			track.setStream(videoPath);
			// Every video gets the fixed playlist name media, and EXTRA_IS_FAVORITE is false,
			// unlike in FavoriteCursorAdapter.
			track.setPlaylistName("media");
			track.setOther(MediaUtils.formatDate(videoDateAdded));
			track.setPath(videoTitle);

			activity.startActivity(new Intent(activity, WT_MenuActivitymain.class)
					.putExtra("EXTRA_TRACK", (Parcelable) track)
					.putExtra("EXTRA_IS_FAVORITE", false));
		}
	}

}
