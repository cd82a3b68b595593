/*
 * Shows favourite videos from the app's content provider, with a spinner whose first entry lists
 * every favourite and whose later entries are playlists. Choosing an entry queries
 * MyProvider.favoriteUri, builds a new FavoriteCursorAdapter for the grid or list, and saves the
 * position in preferences. The rename, delete and reorder buttons open dialogs that change the
 * database through MediaDatabase. Rename and delete run on worker threads and then broadcast
 * ACTION_UPDATE_MAIN_FAVORITE, which the receiver registered in onCreate turns into a delayed
 * reload of the playlists; selectedPlaylist, set by the spinner listener, is the state all three
 * dialogs act on.
 */
package draterix.media.xxplayer.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import draterix.media.xxplayer.BaseActivity;
import draterix.media.xxplayer.R;
import draterix.media.xxplayer.adapter.FavoriteCursorAdapter;
import draterix.media.xxplayer.adapter.SectionSpinnerAdapter;
import draterix.media.xxplayer.adapter.TrackDragSortAdapter;
import draterix.media.xxplayer.db.MediaDatabase;
import draterix.media.xxplayer.db.MyProvider;
import draterix.media.xxplayer.dragsortlist.DragSortListView;
import draterix.media.xxplayer.util.MediaUtils;

public class FavoriteFragment extends MediaListFragment {

    protected static int favoriteAllHash = "FavoriteAll".hashCode();
    private Spinner playlistSpinner;
    private ArrayAdapter<String> playlistAdapter;
    private AbsListView gridView;
    private FavoriteCursorAdapter videoAdapter;
    /**
     * Name of the chosen playlist, or "---media---" while the first entry is chosen; it stays null
     * until the spinner listener first runs.
     */
    private String selectedPlaylist;
    /**
     * Matches the action that the rename and delete threads broadcast once the database has
     * changed.
     */
    private IntentFilter updateFilter = new IntentFilter("ACTION_UPDATE_MAIN_FAVORITE");
    private ImageView dragButton;
    private ImageView renameButton;
    private ImageView deleteButton;

    /**
     * Unregisters the receiver registered in onCreate(), so the two must stay paired.
     */
    @Override
    public void onDestroy() {

        getActivity().unregisterReceiver(updateReceiver);

        super.onDestroy();
    }

    /**
     * Registers the receiver after the superclass step; onDestroy() removes it again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //register receiver
        getActivity().registerReceiver(updateReceiver, updateFilter);

    }

    /**
     * Reloads after a 1000 ms delay because the broadcast can arrive while the fragment is
     * detached, and populatePlaylists needs getActivity() and the views.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // reload the playlists once the fragment is attached again
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (isAdded()) {
                        populatePlaylists();
                    } else {

                        // Reposts this same Runnable, so the isAdded() check repeats every second
                        // until the fragment is attached.
                        handler.postDelayed(this, 1000);
                    }
                }
            }, 1000);

        }
    };
    /**
     * Declared after updateReceiver but read only inside onReceive, which runs after construction,
     * so the field is set by then; the Handler binds to the Looper of the thread that constructs
     * the fragment, and the posted reload runs there.
     */
    private Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(layoutId(), container, false);

        // gridView has to be set before setupViews, which attaches the item listener to it and,
        // through populatePlaylists, its adapter.
        gridView = (AbsListView)view.findViewById(R.id.grid);

        setupViews(view);

        return view;
    }

    /**
     * Picks the layout from BaseActivity.gridLayout: 1, 2 and 3 give the 2, 3 and 4 column grids,
     * and any other value gives the plain list.
     */
    private int layoutId() {

        int layout = R.layout.fragment_favorite_list;

        switch (BaseActivity.gridLayout) {

            case 1:
                layout = R.layout.fragment_favorite_grid_2;
                break;
            case 2:
                layout = R.layout.fragment_favorite_grid_3;
                break;
            case 3:
                layout = R.layout.fragment_favorite_grid_4;
                break;
        }
        return layout;
    }

    /**
     * Wires the three action buttons to one listener that dispatches on view id and makes a grid
     * tap start playback through loadTracks. populatePlaylists comes last because its spinner
     * listener sets the grid adapter and changes the rename and delete buttons, which must already
     * be found.
     */
    protected void setupViews(View view) {

        playlistSpinner = (Spinner)view.findViewById(R.id.spinnerPlaylist);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.favoriteDrag:
                        showDragDialog();
                        break;
                    case R.id.favoriteRename:
                        showEditPlaylistDialog();

                        break;
                    case R.id.favoriteDelete:
                        showDeletePlaylistDialog();

                        break;
                }
            }
        };

        //init buttons
        dragButton = (ImageView)view.findViewById(R.id.favoriteDrag);
        renameButton = (ImageView)view.findViewById(R.id.favoriteRename);
        deleteButton = (ImageView)view.findViewById(R.id.favoriteDelete);
        //set listener
        dragButton.setOnClickListener(listener);
        renameButton.setOnClickListener(listener);
        deleteButton.setOnClickListener(listener);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Cursor c = (Cursor)parent.getItemAtPosition(position);
                // The clicked item is cast to Cursor, so the grid's adapter must be cursor-backed;
                // the cursor and its position are passed on to the superclass's loadTracks.
                loadTracks(getActivity(), c, position, true);
            }

        });
        populatePlaylists();
    }

    /**
     * Builds the entries as the "all videos" label followed by every playlist_name row, so
     * position 0 is the all entry and position n is the n-th playlist row; the listener relies on
     * that mapping. Each call creates a new adapter and listener, which is how a broadcast shows
     * renamed or deleted playlists.
     */
    private void populatePlaylists() {

        List<String> playlistNames = new ArrayList<String>();
        String[] projection = {"playlist_name"};
        playlistNames.add(getString(R.string.all_videos));

        Cursor c = getActivity().getContentResolver().query(MyProvider.playlistUri, projection, null, null, null);

        // With no cursor or no rows the spinner holds only the "all" entry.
        if (c != null) {

            if (c.moveToFirst()) {
                do {
                    playlistNames.add(c.getString(c.getColumnIndex("playlist_name")));
                } while (c.moveToNext());
            }
            c.close();
        }

        playlistAdapter = new SectionSpinnerAdapter(getActivity(),
                playlistNames.toArray(new String[]{}),
                SectionSpinnerAdapter.SectionType.FAVORITE);

        playlistAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        playlistSpinner.setAdapter(playlistAdapter);
        playlistSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

                // With these defaults left as null, the query returns every favourite, and
                // playlistName stays empty for the all entry.
                String order = null;
                String selection = null;
                String[] selectionArgs = null;
                String playlistName = "";

                // The entry's text is also the playlist name used to filter rows and later to
                // rename or delete.
                String subtitle = (String)parent.getItemAtPosition(position);

                // Any position above 0 filters favourites by that playlist name and sorts by
                // position_playlist; position 0 shows all favourites sorted by position_video and
                // hides rename and delete, which only apply to a real playlist.
                if (position != 0)
                //not first position
                {
                    order = "position_playlist";
                    selection = "playlist_name = ?";
                    selectionArgs = new String[]{subtitle};
                    selectedPlaylist = subtitle;
                    playlistName = subtitle;

                    //show items
                    renameButton.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.VISIBLE);

                } else if (position == 0) {

                    order = "position_video";
                    // For the all entry, this marker becomes selectedPlaylist, so the reorder
                    // dialog passes it to updateTrackPositions.
                    selectedPlaylist = "---media---";

                    //hide items
                    renameButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                }

                //query
                Cursor c = getActivity().getContentResolver().query(MyProvider.favoriteUri, null, selection, selectionArgs,
                        order);

                // Only the track name and publish date columns are bound to the row's title views.
                String[] from = {"track_name", "publishedAt"};
                int[] to = {R.id.title, R.id.titlePublishedAt};

                // Giving the old adapter a null cursor lets it let go of the previous query's
                // cursor before the new adapter takes over the grid.
                if (videoAdapter != null) videoAdapter.changeCursor(null);
                videoAdapter = new FavoriteCursorAdapter(getActivity(), R.layout.row_video_dba, c, from, to,
                        playlistName);

                gridView.setAdapter(videoAdapter);
                videoAdapter.notifyDataSetChanged();

                // The saved position is what the next populatePlaylists call selects again, for
                // example after a broadcast reload.
                MediaUtils.savePreferenceInt(getActivity(), "SPINNER_POSITION_FAVORITE", position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        int spinnerPos = MediaUtils.loadPreferenceInt(getActivity(), "SPINNER_POSITION_FAVORITE", 0);

        // A saved position past the end, such as 3 when only two playlists remain (count 3), falls
        // back to 0, the all entry.
        if (spinnerPos < playlistAdapter.getCount()) {
            playlistSpinner.setSelection(spinnerPos);
        } else {
            playlistSpinner.setSelection(0);
        }
    }

    /**
     * Pre-fills the field with selectedPlaylist and puts the text cursor at its end. The rename
     * button is made visible only when a playlist entry is selected, so the name here is normally
     * a real playlist.
     */
    private void showEditPlaylistDialog() {

        final Activity activity = getActivity();

        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView = inflater.inflate(R.layout.dialog_edit_video, null);

        final EditText titleEdit = (EditText)dialogView.findViewById(R.id.titleEdit);
        titleEdit.setText(selectedPlaylist);
        titleEdit.setSelection(selectedPlaylist.length());

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.dialog_edit_playlist);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                final String updatedPlaylistName = titleEdit.getText().toString().trim();

                // An unchanged name is checked first, then an empty one; each ends with a toast
                // and no database call. For example, "  " trims to "" and gets the empty-field
                // message.
                if (updatedPlaylistName.equals(selectedPlaylist)) {
                    Toast.makeText(activity, R.string.msg_nothing_update, Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(updatedPlaylistName)) {
                    Toast.makeText(activity, R.string.msg_cannot_edit_empty_filed, Toast.LENGTH_LONG).show();
                } else {
                    // The rename runs off the UI thread, and the broadcast that follows reaches
                    // updateReceiver, which rebuilds the spinner with the new name.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            MediaDatabase.renamePlaylist(activity, selectedPlaylist, updatedPlaylistName);
                            activity.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));
                        }
                    }).start();
                }
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.setView(dialogView);
        dialog.show();

        // The colors are set after show() because AlertDialog hands out its buttons only once the
        // dialog has been shown.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#ffffff"));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#ffffff"));
    }

    private void showDeletePlaylistDialog() {

        // With no selected name the button does nothing and no dialog opens.
        if (!TextUtils.isEmpty(selectedPlaylist)) {

            final Activity activity = getActivity();

            LayoutInflater inflater = LayoutInflater.from(activity);
            View dialogView = inflater.inflate(R.layout.dialog_remove_playlist, null);

            final CheckBox removeItemsCheckBox = (CheckBox)dialogView.findViewById(R.id.checkboxIsRemoveItems);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(getString(R.string.dialog_delete_playlist_body) + " " + selectedPlaylist + " ?");
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.e("checkbox.isChecked()", "" + removeItemsCheckBox.isChecked());
                    // A ticked box removes the playlist together with its items; otherwise only
                    // the playlist is deleted. Both run on a worker thread and, only when the
                    // delete reports success, reset the saved spinner position to 0 and broadcast,
                    // so the reload lands on the all entry instead of an index that may now point
                    // elsewhere.
                    if (removeItemsCheckBox.isChecked()) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                boolean isComplete = MediaDatabase.deletePlaylistWithItems(activity.getApplicationContext(),
                                        selectedPlaylist);
                                if (isComplete) {
                                    MediaUtils.savePreferenceInt(activity, "SPINNER_POSITION_FAVORITE",
                                            0);
                                    activity.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));
                                }
                            }
                        }).start();
                    } else {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                boolean isComplete = MediaDatabase.deletePlaylist(activity.getApplicationContext(),
                                        selectedPlaylist);
                                if (isComplete) {
                                    MediaUtils.savePreferenceInt(activity, "SPINNER_POSITION_FAVORITE",
                                            0);
                                    activity.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));
                                }
                            }
                        }).start();
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.setView(dialogView);
            dialog.show();

            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#ffffff"));
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#ffffff"));
        }
    }

    /**
     * Opens a drag-sortable list over the current favourites; it does nothing until the spinner
     * listener has created videoAdapter with a cursor.
     */
    private void showDragDialog() {

        final Activity activity = getActivity();

        if (videoAdapter != null) {

            Cursor c = videoAdapter.getCursor();

            if (c != null) {

                LayoutInflater inflater = LayoutInflater.from(activity);
                View contentView = inflater.inflate(R.layout.fragment_list_drag, null);

                String[] from = {"track_name"};
                int[] to = {R.id.title};

                // The dialog's adapter is given the same cursor object as the grid adapter, not a
                // new query.
                final TrackDragSortAdapter adapter = new TrackDragSortAdapter(activity, R.layout.row_video_drag,
                        c, from, to, 0);

                DragSortListView listView = (DragSortListView)contentView.findViewById(R.id.grid);
                listView.setAdapter(adapter);

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    // On OK, the new id order is written on the UI thread before the fragment is
                    // replaced, so the new FavoriteFragment queries the updated positions.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //get id's from adapter
                        LinkedList<String> ids = adapter.getTrackIds();
                        //update position
                        MediaDatabase.updateTrackPositions(activity, ids, selectedPlaylist);
                        //recreate this fragment
                        replaceContainerFragment(new FavoriteFragment());

                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                final AlertDialog dialog = builder.create();
                dialog.setView(contentView);
                dialog.show();

                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#ffffff"));
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#ffffff"));
            }
        }
    }
}
