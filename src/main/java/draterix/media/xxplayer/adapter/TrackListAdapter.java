/*
 * Array adapter that lists MediaItem tracks and marks one selected row with a play icon. The
 * constructor adds every given track to the adapter's own list. Each row shows the track's
 * location and a cover keyed by its stream, and views are reused through a holder.
 */
package draterix.media.xxplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import draterix.media.xxplayer.R;
import draterix.media.xxplayer.app.MyApp;
import draterix.media.xxplayer.model.MediaItem;
import draterix.media.xxplayer.util.CoverCache;

public class TrackListAdapter extends ArrayAdapter<MediaItem> {

	private int rowLayout = R.layout.row_track_list_video;

	private Context context;
	private ArrayList<MediaItem> tracks;

	protected LayoutInflater inflater;

	protected MyApp app;

	private CoverCache imageLoader;

	/**
	 * This starts at 0, so the first row shows the play icon until another position is set.
	 */
	private int selectedPosition;

	public TrackListAdapter(Context context, ArrayList<MediaItem> tracks) {
		// Resource 0 is never inflated because getView is overridden. The adapter keeps its own
		// list, so later edits to tracks do not show unless they are added again.
		super(context, 0);
		this.context = context;
		this.tracks = tracks;

		inflater = LayoutInflater.from(context);
		app = MyApp.getInstance();
		imageLoader = app.getCoverCache();

		addAll(tracks);
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		// This only stores the value; the icon moves once the caller calls notifyDataSetChanged or
		// the rows are rebound.
		this.selectedPosition = selectedPosition;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View itemView = convertView;
		RowHolder viewHolder;
		if (itemView == null) {
			itemView = inflater.inflate(rowLayout, parent, false);
			viewHolder = new RowHolder();

			viewHolder.titleView = (TextView) itemView.findViewById(R.id.title);
			viewHolder.thumbnailView = (ImageView) itemView.findViewById(R.id.image);
			viewHolder.playView = (ImageView) itemView.findViewById(R.id.play);
			itemView.setTag(viewHolder);

		} else {
			viewHolder = (RowHolder) itemView.getTag();
		}

		final MediaItem track = getItem(position);

		viewHolder.titleView.setText(track.getLocation());
		imageLoader.loadCover(track.getStream(), viewHolder.thumbnailView);

		if (getSelectedPosition() == position) {
			viewHolder.playView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.playView.setVisibility(View.GONE);
		}

		return itemView;
	}

	private static class RowHolder {
		private TextView titleView;
		private ImageView thumbnailView;
		private ImageView playView;

	}

}
