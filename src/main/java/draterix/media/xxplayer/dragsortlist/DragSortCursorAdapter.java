package draterix.media.xxplayer.dragsortlist;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

import java.util.ArrayList;

/**
 * A SimpleCursorAdapter whose rows can be reordered without touching the cursor: a map from list
 * position to cursor position is moved by drop, and getItem and getItemId follow it (so does a
 * subclass's getView that reads its row with getItem).
 */
public class DragSortCursorAdapter extends SimpleCursorAdapter {

    /**
     * Entry n is the cursor position shown at list position n; it starts as 0, 1, 2, ...
     */
    private final ArrayList<Integer> positionMap = new ArrayList<Integer>();

    public DragSortCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);

        // c must not be null. The map is sized from this cursor's count and is rebuilt nowhere
        // else.
        for (int i = 0; i < c.getCount(); i++) {
            positionMap.add(i);
        }
    }

    /**
     * Moves the row at list position from to list position to: for rows [a,b,c], drop(0,2) gives
     * [b,c,a].
     */
    public void drop(int from, int to) {
        // remove(int) removes by index because from is an int. The value is then inserted at to in
        // the shortened list. Both from and to must lie in 0..size-1.
        Integer cursorPosition = positionMap.remove(from);
        positionMap.add(to, cursorPosition);
        notifyDataSetChanged();
    }

    /**
     * Returns the cursor moved to the row shown at this list position.
     */
    @Override
    public Object getItem(int position) {
        // super receives the cursor position, so the cursor is moved to the row shown at this list
        // position.
        return super.getItem(positionMap.get(position));
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the map too, so each id stays with its row after a drop.
        return super.getItemId(positionMap.get(position));
    }
}
