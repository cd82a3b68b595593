/*
 * Fills a spinner with folder names and swaps in a video list for whichever folder is chosen.
 * onCreateView starts a loader through the activity's LoaderManager. Its callback receives a set
 * of names and rebuilds the spinner adapter, placing the "all" label first. Selecting an entry
 * replaces the main fragment with a BucketVideosFragment for that label and saves the position
 * under SPINNER_POSITION_CATEGORIES. The next populate restores that saved position.
 */
package draterix.media.xxplayer.fragment;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.HashSet;

import draterix.media.xxplayer.R;
import draterix.media.xxplayer.adapter.SectionSpinnerAdapter;
import draterix.media.xxplayer.util.MediaUtils;
import draterix.media.xxplayer.folders.FolderNameLoader;

public class CategoriesFragment extends MediaListFragment {


    private ArrayAdapter<String> adapter;
    private Spinner spinner;
    /**
     * Latest loaded folder set; it is replaced whenever a non-null result arrives.
     */
    private HashSet<String> categories = new HashSet<String>();
    /** Categories loader id */
    private static final int loaderId = "MainCategories".hashCode();
    /**
     * Categories data loader callback methods
     * <p>
     * <li>
     * <ul>
     * {@link android.app.LoaderManager.LoaderCallbacks#onCreateLoader(int, android.os.Bundle)} -
     * creates the categories loader
     * <ul>
     * {@link android.app.LoaderManager.LoaderCallbacks#onLoadFinished(android.content.Loader,
     * java.lang.Object)} - inserts loaded data into adapter/spinner
     * </ul>
     * </li>
     */
    private LoaderManager.LoaderCallbacks<HashSet<String>> categoriesCallback = new LoaderManager.LoaderCallbacks() {

        @Override
        public Loader<HashSet<String>> onCreateLoader(int id, Bundle args) {
            // The application context is passed so that the loader does not hold on to the
            // activity.
            return FolderNameLoader.createFolderNameLoader(getActivity().getApplicationContext());
        }

        public void onCategoriesLoaded(Loader<HashSet<String>> loader, HashSet<String> categories) {
            // A null result is ignored, leaving the spinner as it was.
            if (categories != null) {
                CategoriesFragment.this.categories = categories;
                populateSpinner(categories);
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }

        @Override
        public void onLoadFinished(Loader loader, Object value) {
            // LoaderCallbacks is raw here, so the result arrives as Object and is cast to the
            // expected set.
            onCategoriesLoaded(loader, (HashSet<String>) value);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_videos_and_categories, container, false);
        spinner = (Spinner) view.findViewById(R.id.spinner);
        // initialize loader
        getActivity().getLoaderManager().initLoader(loaderId, savedInstanceState, categoriesCallback).forceLoad();

        return view;
    }

    private void populateSpinner(HashSet<String> categories) {
        ArrayList<String> section = new ArrayList<String>();
        // Index 0 is always the "all" label. HashSet iteration order is unspecified, so the order
        // of the folders after it is not fixed between loads.
        section.add(getString(R.string.all));
        for (String s : categories) {
            section.add(s);
        }
        adapter = new SectionSpinnerAdapter(getActivity(), section.toArray(new String[0]), SectionSpinnerAdapter.SectionType.FOLDERS);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The displayed label itself, including the "all" label, is what
                // BucketVideosFragment.newInstance receives.
                String path = (String) parent.getItemAtPosition(position);
                replaceMainFragment(BucketVideosFragment.newInstance(path));
                MediaUtils.savePreferenceInt(getActivity(), "SPINNER_POSITION_CATEGORIES", position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        int position = MediaUtils.loadPreferenceInt(getActivity(), "SPINNER_POSITION_CATEGORIES", 0);
        // If the saved position no longer fits, selection falls back to 0. For example, a saved 5
        // with only 3 entries selects the "all" label.
        if (position < adapter.getCount())
            spinner.setSelection(position);
        else
            spinner.setSelection(0);

    }

}
