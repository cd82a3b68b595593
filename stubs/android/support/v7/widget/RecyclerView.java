/*
 * Stand-in for the RecyclerView library's RecyclerView: a plain vertical list with one view
 * holder per adapter position (no recycling, no layout manager).
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends LinearLayout {

    private Adapter<ViewHolder> adapter;
    private final List<ViewHolder> holders = new ArrayList<>();
    private final List<OnChildAttachStateChangeListener> attachListeners = new ArrayList<>();

    public RecyclerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Shows the adapter's items: one view holder is created, bound and added per position.
     */
    @SuppressWarnings("unchecked")
    public void setAdapter(Adapter adapter) {
        removeAllViews();
        holders.clear();
        this.adapter = adapter;
        // A null adapter throws here, unlike RecyclerView, which accepts null and empties the
        // list.
        adapter.recyclerView = this;
        dataSetChanged();
    }

    /**
     * The listener hears of each row view attached to or detached from the window from now on.
     */
    public void addOnChildAttachStateChangeListener(OnChildAttachStateChangeListener listener) {
        attachListeners.add(listener);
    }

    /**
     * @return the view holder of a row view of this list.
     */
    public ViewHolder getChildViewHolder(View child) {
        return holders.get(indexOfChild(child));
    }

    private void bind(ViewHolder holder, int position) {
        holder.position = position;
        adapter.onBindViewHolder(holder, position);
    }

    void itemChanged(int position) {
        // This rebinds at once, where RecyclerView rebinds on its next layout pass.
        bind(holders.get(position), position);
    }

    /** Creates, binds and adds one row per adapter position. */
    private void dataSetChanged() {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ViewHolder holder = adapter.onCreateViewHolder(this, 0);
            holder.itemView.addOnAttachStateChangeListener(rowAttachListener);
            bind(holder, i);
            holders.add(holder);
            addView(holder.itemView);
        }
    }

    private final OnAttachStateChangeListener rowAttachListener = new OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            for (OnChildAttachStateChangeListener listener : new ArrayList<>(attachListeners)) {
                listener.onChildViewAttachedToWindow(v);
            }
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            for (OnChildAttachStateChangeListener listener : new ArrayList<>(attachListeners)) {
                listener.onChildViewDetachedFromWindow(v);
            }
        }
    };

    /**
     * Supplies and binds the row views of a RecyclerView.
     */
    public abstract static class Adapter<VH extends ViewHolder> {

        RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        /** Rebinds the row at the position. */
        public final void notifyItemChanged(int position) {
            if (recyclerView != null) {
                recyclerView.itemChanged(position);
            }
        }
    }

    /**
     * Holds the view of one row and the position it is bound to.
     */
    public abstract static class ViewHolder {

        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /** @return the adapter position this holder is bound to, or -1 if none. */
        public final int getAdapterPosition() {
            return position;
        }
    }

    /**
     * Hears of row views attached to or detached from the window.
     */
    public interface OnChildAttachStateChangeListener {

        void onChildViewAttachedToWindow(View view);

        void onChildViewDetachedFromWindow(View view);
    }
}
