/*
 * Binds saved-track rows from a cursor and opens a track menu from each row's menu button. Each
 * bind first lets SimpleCursorAdapter fill its from/to mappings, then sets the duration, the
 * optional published date and a cover keyed by the stream column. The menu button carries its
 * row's cursor position. The click handler moves the cursor back to that position, rebuilds a
 * MediaItem through MediaDatabase.trackFromCursor, and starts WT_MenuActivitymain marked as a
 * favorite with the playlist name.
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
import draterix.media.xxplayer.db.MediaDatabase;
import draterix.media.xxplayer.model.MediaItem;
import draterix.media.xxplayer.util.CoverCache;

public class FavoriteCursorAdapter extends SimpleCursorAdapter implements View.OnClickListener {

	private int layoutResId;
	private String playlistName;
	private Context context;

	private LayoutInflater inflater;

	private CoverCache imageLoader;

	private boolean gridMode;

	public FavoriteCursorAdapter(FragmentActivity activity, int layoutResId, Cursor cursor,
								 String[] from, int[] to, String playlistName) {
		super(activity, layoutResId, cursor, from, to, 0);

		this.layoutResId = layoutResId;
		this.playlistName = playlistName;
		context = activity;
		inflater = LayoutInflater.from(activity);
		imageLoader = MyApp.getInstance().getCoverCache();
		// Grid mode is read once here. Because newView is overridden, this field, not the layout
		// passed to super, decides which row is inflated.
		gridMode = BaseActivity.gridLayout != 0;
		if (gridMode) {
			this.layoutResId = R.layout.row_video_grid;
		}

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(layoutResId, null);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);

		final ImageView menuButton = (ImageView) view.findViewById(R.id.menuButton);

		final TextView time = (TextView) view.findViewById(R.id.time);
		final TextView titlePublishedAt = (TextView) view.findViewById(R.id.titlePublishedAt);
		// getColumnIndex returns -1 for a column missing from the cursor, so the query must
		// include every column read here.
		String stream = cursor.getString(cursor.getColumnIndex("stream"));
		String type = cursor.getString(cursor.getColumnIndex("type"));
		String artwork = cursor.getString(cursor.getColumnIndex("artwork"));
		String duration = cursor.getString(cursor.getColumnIndex("track_duration"));
		String publishedAt = cursor.getString(cursor.getColumnIndex("publishedAt"));

		// This is set on every bind because rows are recycled, and the stored position is valid
		// only while the cursor is unchanged.
		menuButton.setTag(cursor.getPosition());
		menuButton.setOnClickListener(this);

		time.setVisibility(View.VISIBLE);
		time.setText(duration);

		final ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
		// Clearing first keeps a recycled row from showing the previous cover until the new one
		// loads.
		thumbnail.setImageBitmap(null);
		imageLoader.loadCover(stream, thumbnail);
		// findViewById returns null when the inflated layout has no published-date view.
		if (titlePublishedAt != null) {
			titlePublishedAt.setText(publishedAt);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.menuButton) {
			Integer position = (Integer) v.getTag();
			Cursor cursor = getCursor();
			cursor.moveToPosition(position);
			MediaItem track = MediaDatabase.trackFromCursor(cursor);

			context.startActivity(new Intent(context, WT_MenuActivitymain.class)
					.putExtra("EXTRA_TRACK", (Parcelable) track)
					.putExtra("EXTRA_IS_FAVORITE", true)
					.putExtra("EXTRA_PLAYLIST_NAME", playlistName));
		}
	}

}
