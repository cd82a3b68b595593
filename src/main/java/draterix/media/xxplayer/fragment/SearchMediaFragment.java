/*
 * Shows the video media whose titles contain a search string, reusing the grid and tap handling of
 * VideoMediaFragment. newInstance stores the query in the arguments, and onCreate copies it into
 * the query field. onCreateView then builds the grid and restarts the loader, and createLoader
 * turns the query into a title filter.
 */
package draterix.media.xxplayer.fragment;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import draterix.media.xxplayer.R;
import draterix.media.xxplayer.adapter.VideoCursorAdapter;

public class SearchMediaFragment extends VideoMediaFragment {

    /**
     * A fixed id, unlike the parent's incrementing one, so each new search restarts and replaces
     * the same loader.
     */
    protected static int searchLoaderId = "SearchMedia".hashCode();

    private String query;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(getLayoutId(), container, false);
        listView = (AbsListView) v.findViewById(R.id.grid);
        setupGrid();
        return v;
    }


    public SearchMediaFragment() {
    }


    public static SearchMediaFragment newInstance(String query) {

        Bundle args = new Bundle();
        args.putString("EXTRA_QUERY", query);

        SearchMediaFragment fragment = new SearchMediaFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, query stays null and the loader returns every video.
        if (args != null) {
            query = args.getString("EXTRA_QUERY");
        }
    }

    @Override
    protected void setupGrid() {
        String[] from = { MediaStore.Video.Media.TITLE };
        int[] to = { R.id.title };
        adapter = new VideoCursorAdapter(getActivity(),
                R.layout.row_video_dba, null, from, to);
        listView.setAdapter(adapter);

        // Restarting rather than initialising drops any earlier search result held under this id.
        getActivity().getLoaderManager().restartLoader(searchLoaderId, null,
                this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v,
                    int index, long id) {
                // The adapter item at the tapped position is a Cursor, which is passed with its
                // index to loadVideos.
                Cursor cursor = (Cursor) adapterView.getItemAtPosition(index);
                loadVideos(getActivity(), cursor, index, true);
            }
        });
    }

    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {
        String select = null;
        String[] selectArgs = null;
        // A null or empty query leaves the selection null, so every external video is listed.
        // Otherwise the query is wrapped in % wildcards: "cat" becomes "%cat%", matching any title
        // that contains cat, and it is bound as an argument.
        if (!TextUtils.isEmpty(query)) {
            select = MediaStore.Video.Media.TITLE + " like ?";
            selectArgs = new String[] { "%" + query + "%" };
        }
        Log.i("getCursorLoader", query);
        Log.i("getCursorLoader", select + "");
        return new CursorLoader(getActivity(),
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, select,
                selectArgs, null);
    }

}
