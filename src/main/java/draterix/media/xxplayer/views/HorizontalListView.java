package draterix.media.xxplayer.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayDeque;

/**
 * A list that lays its rows out left to right and scrolls them sideways when dragged. Only the
 * rows in sight are children; rows that leave are handed back to the adapter as convert views
 * (the adapter is taken to have one view type). A tap on a row is an item click, a long press an
 * item long click.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /** Adapter position of the first child. */
    private int firstPosition;
    /** Left edge of the first child; 0 or less once laid out. */
    private int firstLeft;
    /** Distance dragged since the last layout; positive moves the rows to the left. */
    private int pendingScroll;
    /** Set when the children must be bound again. */
    private boolean dataChanged;
    private final ArrayDeque<View> recycled = new ArrayDeque<>();
    private final Rect hitRect = new Rect();
    private final GestureDetector gestureDetector;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            dataChanged = true;
            requestLayout();
        }
    };

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            pendingScroll += Math.round(distanceX);
            requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int index = childIndexAt(e);
            if (index >= 0) {
                int position = firstPosition + index;
                performItemClick(getChildAt(index), position, adapter.getItemId(position));
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            int index = childIndexAt(e);
            OnItemLongClickListener listener = getOnItemLongClickListener();
            if (index >= 0 && listener != null) {
                int position = firstPosition + index;
                listener.onItemLongClick(HorizontalListView.this, getChildAt(index), position,
                        adapter.getItemId(position));
            }
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        firstPosition = 0;
        firstLeft = 0;
        pendingScroll = 0;
        recycled.clear();
        removeAllViewsInLayout();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Scrolls the given row to the left edge.
     */
    @Override
    public void setSelection(int position) {
        firstPosition = position;
        firstLeft = 0;
        pendingScroll = 0;
        dataChanged = true;
        requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) return;

        if (dataChanged) {
            while (getChildCount() > 0) {
                recycle(getChildAt(0));
            }
            dataChanged = false;
        }
        int count = adapter.getCount();
        if (firstPosition >= count) {
            firstPosition = Math.max(0, count - 1);
        }
        int width = right - left;

        firstLeft -= pendingScroll;
        pendingScroll = 0;
        fillLeft();
        int end = fillRight(width, count);
        if (end < width) {
            // The last row is in sight: the rows end at the right edge, or start at the left one
            // when they are narrower than the view.
            firstLeft += width - end;
            fillLeft();
        }
        removeHidden(width);

        int x = firstLeft;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        invalidate();
    }

    /**
     * Adds rows before the first child while there is room on the left; the first row starts at 0.
     */
    private void fillLeft() {
        while (firstLeft > 0 && firstPosition > 0) {
            firstPosition--;
            firstLeft -= obtainView(firstPosition, 0).getMeasuredWidth();
        }
        if (firstLeft > 0) {
            firstLeft = 0;
        }
    }

    /**
     * Adds rows after the last child while there is room on the right; returns the rows' right
     * edge.
     */
    private int fillRight(int width, int count) {
        int end = firstLeft;
        for (int i = 0; i < getChildCount(); i++) {
            end += getChildAt(i).getMeasuredWidth();
        }
        while (end < width && firstPosition + getChildCount() < count) {
            end += obtainView(firstPosition + getChildCount(), -1).getMeasuredWidth();
        }
        return end;
    }

    private void removeHidden(int width) {
        while (getChildCount() > 0 && firstLeft + getChildAt(0).getMeasuredWidth() <= 0) {
            firstLeft += getChildAt(0).getMeasuredWidth();
            firstPosition++;
            recycle(getChildAt(0));
        }
        int x = firstLeft;
        int keep = 0;
        while (keep < getChildCount() && x < width) {
            x += getChildAt(keep).getMeasuredWidth();
            keep++;
        }
        while (getChildCount() > keep) {
            recycle(getChildAt(getChildCount() - 1));
        }
    }

    /**
     * Gets the row at the position from the adapter, adds it at the index and measures it.
     */
    private View obtainView(int position, int index) {
        View child = adapter.getView(position, recycled.poll(), this);
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, index, params, true);
        int widthSpec = params.width >= 0
                ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec = getChildMeasureSpec(
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY), 0, params.height);
        child.measure(widthSpec, heightSpec);
        return child;
    }

    private void recycle(View child) {
        removeViewInLayout(child);
        recycled.add(child);
    }

    private int childIndexAt(MotionEvent e) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).getHitRect(hitRect);
            if (hitRect.contains((int) e.getX(), (int) e.getY())) {
                return i;
            }
        }
        return -1;
    }
}
