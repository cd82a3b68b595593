package draterix.media.xxplayer;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import draterix.media.xxplayer.db.MediaDatabase;
import draterix.media.xxplayer.db.MyProvider;
import draterix.media.xxplayer.model.MediaItem;

/**
 * Moves the EXTRA_TRACK favorite to one of the other playlists; a chosen playlist ends it with
 * RESULT_OK, going back leaves the result cancelled.
 */
public class MoveToOtherPlaylistActivity extends BaseActivity {

    private MediaItem track;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_to_other_playlist);

        track = getIntent().getParcelableExtra("EXTRA_TRACK");

        ListView listView = (ListView) findViewById(R.id.playlistList);

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, loadOtherPlaylistNames());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MediaDatabase.moveTrackToPlaylist(MoveToOtherPlaylistActivity.this, track, adapter.getItem(position));
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Every playlist name except the track's current playlist, in provider order.
     */
    private List<String> loadOtherPlaylistNames() {
        List<String> names = new ArrayList<String>();
        Cursor c = getContentResolver().query(MyProvider.playlistUri, new String[]{"playlist_name"},
                "playlist_name != ?", new String[]{track.getPlaylistName()}, null);
        if (c != null) {
            while (c.moveToNext()) {
                names.add(c.getString(c.getColumnIndex("playlist_name")));
            }
            c.close();
        }
        return names;
    }
}
