/*
 * Searches device videos by title. Typing fills an autocomplete drop-down from a MediaStore LIKE
 * query, and the search button, the keyboard's done action, picking a suggestion and picking a
 * voice result all end in performSearch. performSearch hides the keyboard and puts a
 * SearchMediaFragment for the typed text into R.id.searchResultLayout. Voice search starts the
 * speech recognizer with request code 10 and offers its results in a dialog kept in speechDialog.
 */
package draterix.media.xxplayer.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import draterix.media.xxplayer.R;
import draterix.media.xxplayer.adapter.SearchCursorAdapter;

public class SearchFragment extends MediaListFragment {

    private AutoCompleteTextView searchInput;
    private ImageView voiceButton;
    private SearchCursorAdapter searchAdapter;
    /**
     * Kept as a field because the result list's click listener is created before the dialog exists
     * and has to dismiss it later.
     */
    private AlertDialog speechDialog = null;

    private void setupVoiceButton(View view) {

        voiceButton = (ImageView)view.findViewById(R.id.voiceButton);
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //call voice recognition
                Intent voiceIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                voiceIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                voiceIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.voice_search));

                // Request code 10 has to match the check in onActivityResult, or the recognizer's
                // results are ignored.
                startActivityForResult(voiceIntent, 10);

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Other request codes and cancelled recognitions fall through with no dialog and no toast.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {

            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

            //populate dialog
            if (results != null && results.size() > 0) {

                final FragmentActivity activity = getActivity();

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                ListView listView = new ListView(activity);
                listView.setAdapter(
                        new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, results));

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        String result = (String)parent.getItemAtPosition(position);
                        // The text is set before performSearch because performSearch reads its
                        // query from searchInput.
                        searchInput.setText(result);
                        performSearch();
                        speechDialog.dismiss();
                    }

                });

                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                speechDialog = builder.create();
                speechDialog.setView(listView);
                speechDialog.show();

                Log.i("REQUEST_VOICE_SEARCH", results.toString());
            }
            //cannot populate
            else {
                Toast.makeText(getActivity(), R.string.nothing_found, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_search, container, false);

        ImageView searchButton = (ImageView)view.findViewById(R.id.searchButton);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performSearch();
            }
        });

        //create autocomplete by MediaStore
        searchInput = (AutoCompleteTextView)view.findViewById(R.id.autocomplete);

        // Created with no cursor; the filter query provider below supplies a cursor for each typed
        // constraint.
        searchAdapter = new SearchCursorAdapter(getActivity(), null, new String[]{MediaStore.Video.Media.TITLE},
                new int[]{R.id.title});

        searchAdapter.setDropDownViewResource(R.layout.row_search_video);
        searchInput.setAdapter(searchAdapter);
        searchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                performSearch();
            }
        });

        // The adapter's filter runs this query off the UI thread for each constraint and swaps in
        // the returned cursor.
        searchAdapter.setFilterQueryProvider(new FilterQueryProvider() {

            @Override
            public Cursor runQuery(CharSequence constraint) {

                return searchVideos(constraint);
            }
        });

        // Makes a picked suggestion fill the field with the video title instead of the cursor's
        // own string form.
        searchAdapter.setCursorToStringConverter(new SimpleCursorAdapter.CursorToStringConverter() {

            @Override
            public CharSequence convertToString(Cursor cursor) {
                return cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE));
            }

        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;

                // Only the done action searches and reports the event handled; any other action
                // returns false so default handling applies.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    performSearch();

                    handled = true;
                }
                return handled;
            }
        });

        //set voice button
        setupVoiceButton(view);

        return view;
    }

    @Override
    public void onDestroy() {

        // Hiding the keyboard here, while searchInput still exists, stops it from staying open
        // after the fragment is gone.
        hideKeyboard();

        super.onDestroy();
    }

    private void hideKeyboard() {

        Activity activity = getActivity();

        InputMethodManager inputManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

    }

    /**
     * Wraps the constraint in wildcards, so "cat" becomes "%cat%" and matches any title containing
     * it. The value is bound as an argument, but % or _ typed by the user still act as wildcards,
     * and a null constraint becomes "%null%". _ID is in the projection because a cursor adapter
     * needs that column.
     */
    public Cursor searchVideos(CharSequence chars) {

        //query video in MediaStore

        String selection = MediaStore.Video.Media.TITLE + " LIKE ? ";
        String[] selectionArgs = {"%" + chars + "%"};
        String[] projection = {BaseColumns._ID, MediaStore.Video.VideoColumns.TITLE, MediaStore.Video.VideoColumns.DATA};

        //query with wildcards
        return getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, selection, selectionArgs, null);
    }

    private void performSearch() {
        Log.i("performSearch() ", "performSearch() ");

        String query = searchInput.getText().toString();

        hideKeyboard();
        replaceContainerFragment(SearchMediaFragment.newInstance(query));
    }

    @Override
    protected void replaceContainerFragment(Fragment fragment) {
        // A null fragment is ignored; otherwise the results fragment replaces what is in
        // R.id.searchResultLayout, leaving the search field in place.
        if (fragment != null) {
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.searchResultLayout, fragment).commit();
        }
    }
}
