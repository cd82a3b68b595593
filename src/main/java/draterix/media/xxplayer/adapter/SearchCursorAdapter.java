/*
 * Shows search results from a cursor, each row with the title column and a cover keyed by the
 * _data column. Normal rows go through newView and bindView, and drop-down rows are inflated fresh
 * on every call, ignoring convertView. Both paths end in bindItem, so they look the same.
 */
package draterix.media.xxplayer.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import draterix.media.xxplayer.R;
import draterix.media.xxplayer.app.MyApp;
import draterix.media.xxplayer.util.CoverCache;

public class SearchCursorAdapter extends SimpleCursorAdapter {

	private static int layoutResId = R.layout.row_search_video;

	protected Context context;

	protected LayoutInflater inflater;

	private final CoverCache imageLoader;

	public SearchCursorAdapter(Context context, Cursor cursor, String[] from, int[] to) {
		super(context, layoutResId, cursor, from, to, 0);
		this.context = context;

		inflater = LayoutInflater.from(context);
		imageLoader = MyApp.getInstance().getCoverCache();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflating without a parent means the root's XML layout parameters are not applied.
		return inflater.inflate(layoutResId, null);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// super.bindView fills any from/to mappings first; bindItem then sets the title again and
		// loads the cover.
		super.bindView(view, context, cursor);

		bindItem(view, cursor);
	}

	private View bindItem(View itemView, Cursor cursor) {
		TextView title = (TextView) itemView.findViewById(R.id.title);

		ImageView thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);

		String searchTitle = cursor.getString(cursor.getColumnIndex("title"));
		// The _data column is used as the cover key.
		String searchVideoPath = cursor.getString(cursor.getColumnIndex("_data"));

		title.setText(searchTitle);

		thumbnail.setImageBitmap(null);
		imageLoader.loadCover(searchVideoPath, thumbnail);

		return itemView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View itemView = inflater.inflate(layoutResId, parent, false);
		// getItem moves the adapter's cursor to position and returns it, so bindItem reads that
		// row.
		Cursor cursor = (Cursor) getItem(position);
		return bindItem(itemView, cursor);
	}
}
