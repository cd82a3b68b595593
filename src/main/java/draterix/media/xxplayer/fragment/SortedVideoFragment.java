/*
 * Lists all external videos in one of eight orders. The order is chosen by an integer that
 * newInstance stores in the arguments. Grid setup comes from VideoMediaFragment, and only the
 * loader's sort clause differs.
 */
package draterix.media.xxplayer.fragment;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

public class SortedVideoFragment extends VideoMediaFragment {

    private int sortOrder;


    public static SortedVideoFragment newInstance(int sortOrder) {

        Bundle args = new Bundle();
        args.putInt("EXTRA_ID", sortOrder);

        SortedVideoFragment fragment = new SortedVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Requires arguments to be set, as newInstance does. A missing EXTRA_ID gives 0, which
        // sorts by title ascending.
        sortOrder = getArguments().getInt("EXTRA_ID", 0);
        super.onCreate(savedInstanceState);

    }


    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {
        String order = null;
        // Codes 0 to 7 sort by title, date_added, duration or _size, each in both directions; for
        // example, 5 gives "duration DESC", longest first. Any other value leaves order null, and
        // the media store's default order applies.
        switch (sortOrder) {
        case 0:
            order = "title ASC";
            break;
        case 1:
            order = "title DESC";
            break;
        case 2:
            order = "date_added DESC";
            break;
        case 3:
            order = "date_added ASC";
            break;
        case 4:
            order = "duration ASC";
            break;
        case 5:
            order = "duration DESC";
            break;
        case 6:
            order = "_size ASC";
            break;
        case 7:
            order = "_size DESC";
            break;
        }
        return new CursorLoader(getActivity(),
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null,
                order);
    }
}
