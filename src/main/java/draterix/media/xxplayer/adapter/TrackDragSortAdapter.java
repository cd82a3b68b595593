/*
 * List adapter for reorderable tracks that keeps a list of track ids in step with drag and drop.
 * The constructor copies the _id column of every cursor row into trackIds in cursor order. Each
 * drop repeats the move on that list after the base class handles it, so getTrackIds gives the
 * order on screen. Rows use a view holder and show the track_name column with a cover keyed by
 * stream.
 */
package draterix.media.xxplayer.adapter;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.LinkedList;

import draterix.media.xxplayer.R;
import draterix.media.xxplayer.app.MyApp;
import draterix.media.xxplayer.dragsortlist.DragSortCursorAdapter;
import draterix.media.xxplayer.util.CoverCache;

public class TrackDragSortAdapter extends DragSortCursorAdapter {

	final LinkedList<String> trackIds = new LinkedList<>();
	private Context context;
	private int layoutResId;

	protected LayoutInflater inflater;

	private CoverCache imageLoader;

	public TrackDragSortAdapter(Context context, int layoutResId, Cursor cursor,
								String[] from, int[] to, int flags) {
		super(context, layoutResId, cursor, from, to, flags);

		this.context = context;
		inflater = LayoutInflater.from(context);
		this.layoutResId = layoutResId;

		imageLoader = MyApp.getInstance().getCoverCache();

		// The cursor must not be null; an empty cursor leaves trackIds empty.
		if (cursor.moveToFirst()) {
			do {
				trackIds.add(cursor.getString(cursor.getColumnIndex("_id")));
			} while (cursor.moveToNext());
		}
	}

	/**
	 * This returns the live list, not a copy, so callers see later drops and can also change it.
	 */
	public LinkedList<String> getTrackIds() {
		return trackIds;
	}

	@Override
	public void drop(int from, int to) {
		super.drop(from, to);
		Log.i("drop old", trackIds.toString());
		// With ids [a, b, c, d], drop(0, 2) removes a to give [b, c, d], then inserts it at index
		// 2 to give [b, c, a, d].
		String old = trackIds.remove(from);
		trackIds.add(to, old);
		Log.i("drop new", trackIds.toString());
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View itemView = convertView;
		TrackViewHolder viewHolder;
		if (itemView == null) {
			itemView = inflater.inflate(layoutResId, parent, false);
			viewHolder = new TrackViewHolder();

			viewHolder.titleView = (TextView) itemView.findViewById(R.id.title);
			viewHolder.thumbnailView = (ImageView) itemView.findViewById(R.id.image);
			itemView.setTag(viewHolder);

		} else {
			viewHolder = (TrackViewHolder) itemView.getTag();
		}

		Cursor cursor = (Cursor) getItem(position);

		// Concatenating with an empty string turns a null column into the text null.
		String location = "" + cursor.getString(cursor.getColumnIndex("track_name"));
		String stream = cursor.getString(cursor.getColumnIndex("stream"));

		viewHolder.titleView.setText(location);
		imageLoader.loadCover("" + stream, viewHolder.thumbnailView);

		return itemView;
	}

	private static class TrackViewHolder {
		private TextView titleView;
		private ImageView thumbnailView;
	}

}
