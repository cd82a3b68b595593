/*
 * Offers every stored playlist plus a text field for a new name, and both paths end in
 * addToPlaylist. addToPlaylist stores the track under that playlist in MediaDatabase, records the
 * name on the item, adds the item to MyApp's list, sends the broadcast and closes the screen.
 * loadPlaylistNames is static so MoveToOtherPlaylistActivity can reuse it with its own selection
 * to filter out a playlist.
 */
package draterix.media.xxplayer;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import draterix.media.xxplayer.app.MyApp;
import draterix.media.xxplayer.db.MediaDatabase;
import draterix.media.xxplayer.db.MyProvider;
import draterix.media.xxplayer.model.MediaItem;

/**
 * Adds the EXTRA_TRACK item to a playlist: a tapped existing one, or a new one named in the text
 * field. Afterwards the favorites screens are told to reload and this screen closes.
 */
public class MoveToPlaylistActivity extends BaseActivity {

    private MediaItem track;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_to_playlist);

        track = getIntent().getParcelableExtra("EXTRA_TRACK");

        final EditText nameEdit = (EditText) findViewById(R.id.playlistNameEdit);
        Button addButton = (Button) findViewById(R.id.playlistAddButton);
        ListView listView = (ListView) findViewById(R.id.playlistList);

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, loadPlaylistNames(this, null, null));
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                addToPlaylist(adapter.getItem(position));
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed so that a name of only spaces counts as empty, and so that leading or
                // trailing spaces never reach the stored name.
                String name = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(MoveToPlaylistActivity.this, R.string.empty_field, Toast.LENGTH_SHORT).show();
                } else {
                    addToPlaylist(name);
                }
            }
        });
    }

    /**
     * Playlist names in provider order, of the rows that the selection picks.
     */
    static List<String> loadPlaylistNames(Context context, String selection, String[] selectionArgs) {
        List<String> names = new ArrayList<String>();
        Cursor c = context.getContentResolver().query(MyProvider.playlistUri, new String[]{"playlist_name"},
                selection, selectionArgs, null);
        // A null cursor gives an empty list, which leaves an adapter with no rows rather than an
        // error.
        if (c != null) {
            while (c.moveToNext()) {
                // playlist_name is the only projected column, so the lookup resolves to index 0.
                names.add(c.getString(c.getColumnIndex("playlist_name")));
            }
            c.close();
        }
        return names;
    }

    private void addToPlaylist(String name) {
        MediaDatabase.addTrackToPlaylist(this, track, name);
        // Set after the database call, so the item handed to MyApp carries the playlist it now
        // belongs to.
        track.setPlaylistName(name);
        MyApp.getInstance().addVideo(track);
        // Sent before finish so the other screens can reload while this one closes.
        sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));
        finish();
    }
}
