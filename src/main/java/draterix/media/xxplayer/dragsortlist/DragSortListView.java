package draterix.media.xxplayer.dragsortlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView whose rows are reordered by dragging: the row under the finger when it goes down is
 * dropped on the row under the finger when it lifts, through the DragSortCursorAdapter's drop.
 */
public class DragSortListView extends ListView {

    private int dragFrom = INVALID_POSITION;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only the row under the finger on down and on up count; moves in between are not
                // tracked.
                dragFrom = pointToPosition((int) ev.getX(), (int) ev.getY());
                break;
            case MotionEvent.ACTION_UP:
                int dragTo = pointToPosition((int) ev.getX(), (int) ev.getY());
                // A drop needs both ends on rows, two different rows, and an adapter that is a
                // DragSortCursorAdapter. An adapter wrapped for headers or footers is not one, so
                // nothing is dropped.
                if (dragFrom != INVALID_POSITION && dragTo != INVALID_POSITION && dragTo != dragFrom
                        && getAdapter() instanceof DragSortCursorAdapter) {
                    ((DragSortCursorAdapter) getAdapter()).drop(dragFrom, dragTo);
                }
                // Cleared on every up, so a later up cannot reuse an old start row.
                dragFrom = INVALID_POSITION;
                break;
        }
        // The event still goes to ListView, so taps and scrolling work as usual.
        return super.onTouchEvent(ev);
    }
}
