package draterix.media.xxplayer;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/*
 * Add to RecyclerView:
 * <pre>
 * {@code
 * 		RecyclerItemClickSupport itemClickSupport = RecyclerItemClickSupport.attachTo(recyclerView);
 *			itemClickSupport.setOnItemClickListener(this);
 * }
 * </pre>
 */
public class RecyclerItemClickSupport {
	private final RecyclerView recyclerView;
	private OnItemClickListener itemClickListener;
	private OnItemLongClickListener itemLongClickListener;

	/*
	 * Creates a new instance for the given RecyclerView.
	 *
	 * @param recyclerView RecyclerView to add click support to
	 */
	private RecyclerItemClickSupport(RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
		// The tag lets attachTo find and reuse this instance, so one RecyclerView never gets two
		// attach listeners.
		recyclerView.setTag(R.id.item_click_support, this);
		// Listeners are set only as children attach, so rows already on screen before a listener
		// is set get none until they reattach.
		recyclerView.addOnChildAttachStateChangeListener(attachListener);
	}

	/**
	 * Attach the given RecyclerView.
	 *
	 * @param recyclerView used by this RecyclerItemClickSupport
	 * @return A new RecyclerItemClickSupport or previous instance.
	 */
	public static RecyclerItemClickSupport attachTo(RecyclerView recyclerView) {
		// Returns the instance stored under the tag, or builds one; calling this twice on the same
		// RecyclerView gives the same object.
		RecyclerItemClickSupport recyclerItemClickSupport = (RecyclerItemClickSupport) recyclerView.getTag(R.id.item_click_support);
		return recyclerItemClickSupport == null ? new RecyclerItemClickSupport(recyclerView) : recyclerItemClickSupport;
	}

	/**
	 * Set click listener for the  RecyclerView.
	 *
	 * @param itemClickListener OnItemClickListener
	 * @return Current instance of RecyclerItemClickSupport
	 */
	public RecyclerItemClickSupport setOnItemClickListener(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
		return this;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (itemClickListener != null) {
				// The position is read at click time rather than bind time, so it follows inserts
				// and moves; it can be NO_POSITION during a pending layout.
				RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
				itemClickListener.onItemClick(recyclerView, holder.getAdapterPosition(), v);
			}
		}
	};

	private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		public boolean onLongClick(View view) {
			if (itemLongClickListener != null) {
				RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
				return itemLongClickListener.onItemLongClick(recyclerView, holder.getAdapterPosition(), view);
			}
			// Returning false lets the long press fall through to normal handling when no listener
			// is set.
			return false;
		}
	};

	private RecyclerView.OnChildAttachStateChangeListener attachListener = new RecyclerView.OnChildAttachStateChangeListener() {
		@Override
		public void onChildViewAttachedToWindow(View view) {
			// Checked when each child attaches, so setting a listener later does not reach
			// children already attached.
			if (itemClickListener != null) {
				view.setOnClickListener(clickListener);
			}
			if (itemLongClickListener != null) {
				view.setOnLongClickListener(longClickListener);
			}
		}

		@Override
		public void onChildViewDetachedFromWindow(View view) {

		}
	};

	public interface OnItemClickListener {

		/**
		 * Callback being invoked when an item in RecyclerView has been clicked.
		 *
		 * @param recyclerView The RecyclerView which the clicked item belongs
		 * @param position     The position of the clicked item
		 * @param v            The view that was clicked
		 */
		void onItemClick(RecyclerView recyclerView, int position, View v);

	}

	/**
	 * The return value is passed back from onLongClick; true consumes the long press.
	 */
	public interface OnItemLongClickListener {

		boolean onItemLongClick(RecyclerView recyclerView, int position, View v);

	}
}
