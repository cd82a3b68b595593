/*
 * Spinner adapter over a string array whose closed and drop-down rows differ only in layout. Both
 * paths go through createRowView, which inflates a new row on every call, ignores convertView, and
 * writes the item text into R.id.text.
 */
package draterix.media.xxplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import draterix.media.xxplayer.R;

public class SectionSpinnerAdapter extends ArrayAdapter<String> {

	private static int itemLayout = R.layout.simple_spinner_item;
	private static int dropDownLayout = R.layout.simple_spinner_dropdown_item;

	private Context context;
	private SectionType section;

	private LayoutInflater inflater;

	public SectionSpinnerAdapter(Context context, String[] items, SectionType section) {
		super(context, itemLayout, items);

		this.context = context;
		this.section = section;

		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return createRowView(dropDownLayout, position, convertView, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createRowView(itemLayout, position, convertView, parent);
	}

	public View createRowView(int rowLayout, int position, View convertView, ViewGroup parent) {
		// Passing the parent with attachToRoot false applies the row's XML layout parameters
		// without adding the row to the parent.
		View rowView = inflater.inflate(rowLayout, parent, false);

		// Both row layouts must contain a TextView with id text, or setText throws
		// NullPointerException.
		final TextView textView = (TextView) rowView.findViewById(R.id.text);
		textView.setText(getItem(position));

		return rowView;
	}

	public enum SectionType {

		FAVORITE,
		FOLDERS,
		VIDEOS
	}
}
