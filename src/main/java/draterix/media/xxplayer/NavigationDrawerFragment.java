package draterix.media.xxplayer;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer: a list of the six pages (All Video, Folder, Last Watched, Favorite, Search,
 * Settings) whose selection is passed on to the activity's OnRowSelectedListener.
 */
public class NavigationDrawerFragment extends Fragment {

    private OnRowSelectedListener callbacks;
    private DrawerAdapter adapter;
    private DrawerLayout drawerLayout;
    private View containerView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The hosting activity must implement OnRowSelectedListener, or this cast throws
        // ClassCastException on attach.
        callbacks = (OnRowSelectedListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_drawer, container, false);
        RecyclerView drawerList = (RecyclerView) view.findViewById(R.id.drawerList);

        // The activity receives positions 0 to 5 in this order. Reordering or inserting rows
        // changes which page each position opens.
        List<DrawerItem> items = new ArrayList<DrawerItem>();
        items.add(new DrawerItem("All Video", getResources().getDrawable(R.drawable.ic_drawer_all)));
        items.add(new DrawerItem("Folder", getResources().getDrawable(R.drawable.ic_drawer_folder)));
        items.add(new DrawerItem("Last Watched", getResources().getDrawable(R.drawable.ic_drawer_last)));
        items.add(new DrawerItem("Favorite", getResources().getDrawable(R.drawable.ic_drawer_favorite)));
        items.add(new DrawerItem("Search", getResources().getDrawable(R.drawable.ic_drawer_search)));
        items.add(new DrawerItem("Settings", getResources().getDrawable(R.drawable.ic_drawer_settings)));

        adapter = new DrawerAdapter(items);
        adapter.setOnRowSelectedListener(new OnRowSelectedListener() {
            @Override
            public void onRowSelected(int position) {
                // The tapped row is highlighted and the drawer closed before the activity switches
                // pages.
                adapter.setHighlightedPosition(position);
                closeDrawer();
                callbacks.onRowSelected(position);
            }
        });
        drawerList.setAdapter(adapter);
        return view;
    }

    /**
     * Keeps the drawer's container view and layout, and lets the toolbar's navigation button
     * open or close the drawer.
     *
     * @param fragmentId   Id of this fragment's view in the activity layout.
     * @param drawerLayout DrawerLayout holding the drawer.
     * @param toolbar      Toolbar whose navigation button toggles the drawer.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // Looked up in the activity's layout, so setUp must run after the activity's content view
        // is set. It must also run before closeDrawer, isDrawerOpen or a row tap, which use
        // containerView and drawerLayout.
        containerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation button toggles the drawer: closes it when open, opens it
                // otherwise.
                if (isDrawerOpen()) {
                    closeDrawer();
                } else {
                    NavigationDrawerFragment.this.drawerLayout.openDrawer(containerView);
                }
            }
        });
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(containerView);
    }

    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(containerView);
    }
}
