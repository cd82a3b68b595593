/*
 * Shows recently viewed videos, newest first. createLoader reads track ids from
 * MyProvider.lastViewUri ordered by date_added DESC, keeps them in viewedIds and asks the
 * MediaStore for the videos with those ids. setCursor then reorders the loaded rows to match
 * viewedIds before handing them to the superclass. setupList installs a VideoCursorAdapter with no
 * cursor and restarts the loader with an id from nextLoaderId.
 */
package draterix.media.xxplayer.fragment;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import java.util.HashMap;
import java.util.Map;

import draterix.media.xxplayer.R;
import draterix.media.xxplayer.adapter.VideoCursorAdapter;
import draterix.media.xxplayer.db.MyProvider;

public class VideoListFragment extends CursorFragment {

    protected AbsListView gridView;
    /** Ids of the last-viewed videos, newest first */
    private String[] viewedIds = {};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(getLayoutId(), container, false);

        gridView = (AbsListView)view.findViewById(R.id.grid);
        setupList();

        return view;
    }

    protected void setupList() {

        //adapter
        String[] from = {MediaStore.Video.Media.TITLE};
        int[] to = {R.id.title};

        // Starts without a cursor; setCursor supplies the sorted rows once the loader finishes.
        adapter = new VideoCursorAdapter(getActivity(), R.layout.row_video_dba, null, from, to);
        gridView.setAdapter(adapter);

        //loader
        getActivity().getLoaderManager().restartLoader(nextLoaderId(), null, this);

        //listener
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Cursor c = (Cursor)parent.getItemAtPosition(position);
                loadVideos(getActivity(), c, position, false);
            }

        });
    }

    /**
     * Returns the static counter and then increments it, so each call, across all instances, gets
     * a new loader id starting from the hash of "MainLastView".
     */
    protected int nextLoaderId() {
        return lastViewLoaderId++;
    }

    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {

        String selection = "";

        StringBuilder builder = new StringBuilder();

        Cursor c = getActivity().getContentResolver().query(MyProvider.lastViewUri, null, null, null,
                "date_added DESC");

        if (c != null) {

            if (c.moveToFirst()) {
                do {
                    builder.append(c.getString(c.getColumnIndex("track_id")));

                    // A comma goes only between ids, so rows 12, 7 and 3 give "12,7,3".
                    if (!c.isLast()) {
                        builder.append(",");
                    }

                } while (c.moveToNext());
            }
            c.close();
        }

        viewedIds = builder.toString().split(",");
        // The ids are written into the SQL text, not bound as arguments. With no viewed rows the
        // selection becomes "_id IN ()" and viewedIds holds one empty string.
        selection = MediaStore.Video.Media._ID + " IN (" + builder.toString() + ")";
        return new CursorLoader(getActivity(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, selection, null, null);
    }

    /**
     * Hands on the loaded rows in the order of viewedIds, newest first.
     */
    @Override
    public void setCursor(Loader<Cursor> loader, Cursor cursor) {
        MatrixCursor sorted = null;
        if (cursor != null) {
            Map<String, Object[]> rows = new HashMap<String, Object[]>();
            // Copies each row as strings, keyed by _ID, then adds rows in viewedIds order. For
            // example, viewedIds [7, 3] with loaded rows 3 and 7 gives 7 then 3. Ids with no
            // loaded row are skipped, and an id listed twice in viewedIds adds its row twice. A
            // null cursor passes null to the superclass.
            for (cursor.moveToPosition(-1); cursor.moveToNext(); ) {
                Object[] row = new Object[cursor.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = cursor.getString(i);
                }
                rows.put(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID)), row);
            }
            // rows.size() is only the starting capacity; the cursor grows if duplicate ids add
            // extra rows.
            sorted = new MatrixCursor(cursor.getColumnNames(), rows.size());
            for (String id : viewedIds) {
                if (rows.containsKey(id)) {
                    sorted.addRow(rows.get(id));
                }
            }
        }
        super.setCursor(loader, sorted);
    }

    protected static int lastViewLoaderId = "MainLastView".hashCode();

}
