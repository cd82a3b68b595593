/*
 * Lists every playlist except the one the track is in now and, on a tap, moves the track to the
 * tapped playlist through MediaDatabase. The track's playlist name is read from the database
 * before the list is built, because the query drops rows matching that name, so the track's own
 * playlist is not offered as a target.
 */
package draterix.media.xxplayer;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import draterix.media.xxplayer.db.MediaDatabase;
import draterix.media.xxplayer.model.MediaItem;

/**
 * Moves the EXTRA_TRACK favorite to one of the other playlists; a move ends it with RESULT_OK,
 * going back or a move that changes no row leaves the result cancelled.
 */
public class MoveToOtherPlaylistActivity extends BaseActivity {

    private MediaItem track;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_to_other_playlist);

        track = getIntent().getParcelableExtra("EXTRA_TRACK");
        // The name read here, not the one that came in the parcelled extra, is what the selection
        // below excludes and what the move starts from.
        track.setPlaylistName(MediaDatabase.playlistOf(this, track));

        ListView listView = (ListView) findViewById(R.id.playlistList);

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, MoveToPlaylistActivity.loadPlaylistNames(this,
                "playlist_name != ?", new String[]{track.getPlaylistName()}));
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped name comes from the same adapter the list shows, so position maps
                // straight to the target playlist.
                if (MediaDatabase.moveTrackToPlaylist(MoveToOtherPlaylistActivity.this, track, adapter.getItem(position))) {
                    setResult(RESULT_OK);
                }
                finish();
            }
        });
    }
}
