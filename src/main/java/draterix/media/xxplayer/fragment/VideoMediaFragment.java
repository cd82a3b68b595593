/*
 * Displays all external video media in a grid bound through VideoCursorAdapter, with each row
 * showing the title. onCreateView inflates the layout and calls setupGrid. setupGrid attaches the
 * adapter, restarts a loader with this fragment as callbacks, and routes taps to loadVideos.
 * Subclasses change what is listed by overriding createLoader, or by overriding setupGrid to use
 * another loader id.
 */
package draterix.media.xxplayer.fragment;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import draterix.media.xxplayer.R;
import draterix.media.xxplayer.adapter.VideoCursorAdapter;

public class VideoMediaFragment extends AbsListCursorFragment {

    /**
     * Static, so every instance and subclass that calls nextLoaderId shares one counter.
     */
    protected  static int videoLoaderId = "VideoMedia".hashCode();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(getLayoutId(), container, false);
        listView = (AbsListView) v.findViewById(R.id.grid);
        setupGrid();
        return v;
    }


    public VideoMediaFragment() {
    }

    protected void setupGrid() {
        String[] from = { MediaStore.Video.Media.TITLE };
        int[] to = { R.id.title };
        adapter = new VideoCursorAdapter(getActivity(), R.layout.row_video_dba,
                null, from, to);
        listView.setAdapter(adapter);
        // A fresh id on each call starts a new loader instead of reusing one kept under an earlier
        // id.
        getActivity().getLoaderManager().restartLoader(nextLoaderId(), null,this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v,
                    int index, long id) {
                Cursor cursor = (Cursor) adapterView.getItemAtPosition(index);
                loadVideos(getActivity(), cursor, index, true);
            }
        });
    }

    // Every call hands out a new loader id.
    private int nextLoaderId() {
        // Post-increment returns the current value and then advances it, so the first call gets
        // the starting value.
        return videoLoaderId++;
    }

    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {

        return new CursorLoader(getActivity(),
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null,
                null);
    }
}
