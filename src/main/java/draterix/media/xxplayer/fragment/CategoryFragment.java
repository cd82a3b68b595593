/*
 * Shows a spinner of sort orders, and each choice puts a SortedVideoFragment for that spinner
 * position in the main area and saves the position in preferences. onCreateView inflates the
 * layout and wires the spinner. Setup ends by selecting the saved position, so the same sort is
 * chosen again when the view is rebuilt.
 */
package draterix.media.xxplayer.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import draterix.media.xxplayer.R;
import draterix.media.xxplayer.adapter.SectionSpinnerAdapter;
import draterix.media.xxplayer.util.MediaUtils;

public class CategoryFragment extends MediaListFragment {

    private Spinner sortSpinner;
    private ArrayAdapter<String> sortAdapter;
    private static final int categoriesHash = "MainCategories".hashCode();

    @Override
    protected void replaceContainerFragment(Fragment fragment) {
        // A null fragment is ignored and no transaction is committed; otherwise the fragment
        // replaces whatever is in R.id.mainLayout.
        if (fragment != null) {
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.mainLayout, fragment).commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_videos_and_categories, container, false);
        setupSortSpinner(view);

        return view;
    }

    private void setupSortSpinner(View view) {

        sortSpinner = (Spinner)view.findViewById(R.id.spinner);

        String[] array = getResources().getStringArray(R.array.entries_sort);
        sortAdapter = new SectionSpinnerAdapter(getActivity(), array, SectionSpinnerAdapter.SectionType.VIDEOS);

        sortAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        sortSpinner.setAdapter(sortAdapter);

        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

                // The spinner position itself is the sort key handed to SortedVideoFragment, so
                // the order of the entries_sort array decides which sort each entry means.
                replaceMainFragment(SortedVideoFragment.newInstance(position));

                MediaUtils.savePreferenceInt(getActivity(), "SPINNER_POSITION_SORT", position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        int spinnerPos = MediaUtils.loadPreferenceInt(getActivity(), "SPINNER_POSITION_SORT", 0);

        // A saved position past the end falls back to 0; for example, a stored 5 with four sort
        // entries selects the first entry.
        if (spinnerPos < sortAdapter.getCount()) {
            sortSpinner.setSelection(spinnerPos);
        } else {
            sortSpinner.setSelection(0);
        }
    }
}
