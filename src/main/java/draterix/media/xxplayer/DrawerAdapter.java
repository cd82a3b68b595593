package draterix.media.xxplayer;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * RecyclerView Adapter used to populate the rows of the drawer.
 */
public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.DrawerViewHolder> {

	private List<DrawerItem> items;
	/**
	 * Starts at 0, so the first row is highlighted until setHighlightedPosition is called.
	 */
	private int highlightedPosition;
	/**
	 * -1 means no row is pressed; only values of 0 or more are redrawn.
	 */
	private int touchedPosition = -1;
	private OnRowSelectedListener listener;

	/**
	 * Constructor accepting the DrawerItem items as
	 * creation arguments.
	 *
	 * @param items List of DrawerItem to serve as dataset for the Adapter.
	 */
	public DrawerAdapter(List<DrawerItem> items) {
		this.items = items;
	}

	/**
	 * Method registering the OnRowSelectedListener.
	 *
	 * @param listener OnRowSelectedListener.
	 */
	public void setOnRowSelectedListener(OnRowSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * Method creating a new DrawerViewHolder instance.
	 *
	 * @param parent   Parent ViewGroup of the ViewHolder.
	 * @param viewType View type of the ViewHolder.
	 * @return DrawerViewHolder with the specified element layout.
	 */
	@Override
	public DrawerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.drawer_row, parent, false);
		final DrawerViewHolder holder = new DrawerViewHolder(v);
		// Tracks the pressed row so onBindViewHolder can paint it gray while the finger is down.
		holder.itemView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						setTouchedPosition(holder.getAdapterPosition());
						break;
					case MotionEvent.ACTION_UP:
						setTouchedPosition(-1);
						break;
					case MotionEvent.ACTION_CANCEL:
						setTouchedPosition(-1);
						break;
					case MotionEvent.ACTION_MOVE:
						break;
					default:
						// Other actions are consumed here; DOWN, UP, CANCEL and MOVE return false
						// so the click listener still fires.
						return true;
				}
				return false;
			}
		});
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// Reads the position at click time so it stays right after the list changes.
					listener.onRowSelected(holder.getAdapterPosition());
				}
			}
		});
		return holder;
	}

	/**
	 * Method binding the data in the dataset located at the specified
	 * position to the ViewHolder.
	 *
	 * @param dh       DrawerViewHolder which view will be updated to represent the contents
	 *                 of the item at the given position in the data set.
	 * @param position Position of the item in the data set.
	 */
	@Override
	public void onBindViewHolder(DrawerViewHolder dh, int position) {

		dh.title.setText(items.get(position).getName());
		dh.title.setCompoundDrawablesWithIntrinsicBounds(items.get(position).getIcon(), null, null, null);

		// A row is gray if it is either highlighted or currently pressed; otherwise it is reset to
		// transparent because views are recycled.
		if (highlightedPosition == position || touchedPosition == position) {
			dh.itemView.setBackgroundColor(dh.itemView.getContext()
					.getResources().getColor(R.color.selected_gray));
		} else {
			dh.itemView.setBackgroundColor(Color.TRANSPARENT);
		}

	}

	private void setTouchedPosition(int position) {
		int lastTouchedPosition = touchedPosition;
		touchedPosition = position;
		// Redraws both the old and the new row so the gray background moves; -1 on either side is
		// skipped.
		if (lastTouchedPosition >= 0) {
			notifyItemChanged(lastTouchedPosition);
		}
		if (position >= 0) {
			notifyItemChanged(position);
		}
	}

	public void setHighlightedPosition(int position) {
		int lastHighlightedPosition = highlightedPosition;
		highlightedPosition = position;
		// No range check here, unlike setTouchedPosition; both positions must be valid rows.
		notifyItemChanged(lastHighlightedPosition);
		notifyItemChanged(position);

	}

	/**
	 * Method returning the current amount of items in the dataset of the Adapter.
	 *
	 * @return Integer value representing the current item count of the Adapter.
	 */
	@Override
	public int getItemCount() {
		// A null list is treated as empty.
		return items != null ? items.size() : 0;
	}

	/**
	 * ViewHolder pattern implementation used by the
	 * DrawerAdapter for this RecyclerView.
	 */
	public static class DrawerViewHolder extends RecyclerView.ViewHolder {

		public TextView title;

		public DrawerViewHolder(View v) {
			super(v);
			title = (TextView) v.findViewById(R.id.item_name);
		}
	}

}
