/*
 * Checks the main screen's navigation drawer end to end. The toolbar's navigation button opens and
 * closes it. Each of the six rows opens its page, or the settings screen, and becomes the only
 * highlighted row. The back key closes an open drawer before it finishes the activity.
 * RecyclerItemClickSupport is also tested on its own on a plain RecyclerView. Drawer rows are
 * tapped with real touch events, so the list's touch path is what gets exercised.
 */
package draterix.media.xxplayer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import draterix.media.xxplayer.app.SettingsActivity;
import draterix.media.xxplayer.fragment.CategoriesFragment;
import draterix.media.xxplayer.fragment.CategoryFragment;
import draterix.media.xxplayer.fragment.FavoriteFragment;
import draterix.media.xxplayer.fragment.SearchFragment;
import draterix.media.xxplayer.fragment.VideoListFragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The drawer: toolbar button, the six rows and their pages, back key, item click support. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Before
    public void setUp() {
        Videos.registerMediaStore();
    }

    /** Each row, tapped in the opened drawer, shows its page, is highlighted and closes the drawer. */
    @Test
    public void rowsOpenTheirPages() {
        WT_MainActivity activity = Videos.start();
        Toolbar toolbar = activity.findViewById(R.id.toolbar_actionbar);
        View drawer = activity.findViewById(R.id.fragment_drawer);
        RecyclerView list = (RecyclerView) drawer; // the fragment view takes the id fragment_drawer
        // The selected row must have this colour and every other row must be transparent.
        int gray = activity.getResources().getColor(R.color.selected_gray);
        String[] titles = {"All Video", "Folder", "Last Watched", "Favorite", "Search", "Settings"};
        // Only five pages are listed, because the Settings row starts an activity instead of
        // swapping the container.
        Class<?>[] pages = {CategoryFragment.class, CategoriesFragment.class, VideoListFragment.class,
                FavoriteFragment.class, SearchFragment.class};
        // All six rows must be present as children so that getChildAt(row) finds them by position.
        assertEquals(6, list.getChildCount());
        // Row 0 after others (it is the start page); Settings last: it puts the shown page back
        // (reported: support-v4 r7 then empties the container, or crashes if that page is All Video).
        for (int row : new int[] {1, 2, 3, 0, 4, 5}) {
            // The drawer is reopened for every row, because each tap closes it.
            navButton(toolbar).performClick();
            assertEquals(View.VISIBLE, drawer.getVisibility());
            View rowView = list.getChildAt(row);
            assertEquals(titles[row], ((TextView) rowView.findViewById(R.id.item_name)).getText().toString());
            tap(rowView);
            // The checks run only after idling, once the tap's queued work has had a chance to
            // run.
            Videos.idle();
            // Closed means anything other than VISIBLE, so both GONE and INVISIBLE pass.
            assertNotEquals("row " + row, View.VISIBLE, drawer.getVisibility());
            for (int i = 0; i < 6; i++) {
                assertEquals("row " + row + " bg " + i, i == row ? gray : Color.TRANSPARENT,
                        ((ColorDrawable) list.getChildAt(i).getBackground()).getColor());
            }
            // Index 5 is Settings, which has no page, so the started intent is checked instead of
            // the container.
            if (row < 5) {
                assertEquals(pages[row], activity.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
                assertEquals(titles[row], toolbar.getTitle().toString());
            } else {
                // getNextStartedActivity removes the intent it returns, so this check sees the one
                // started by the tap.
                Intent started = shadowOf(activity).getNextStartedActivity();
                assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
            }
        }
    }

    /** The toolbar button toggles the drawer; back closes an open drawer, with it closed it finishes. */
    @Test
    public void backClosesDrawerThenFinishes() {
        WT_MainActivity activity = Videos.start();
        View drawer = activity.findViewById(R.id.fragment_drawer);
        ImageButton nav = navButton((Toolbar) activity.findViewById(R.id.toolbar_actionbar));
        assertNotEquals(View.VISIBLE, drawer.getVisibility());
        // Two clicks open and then close the drawer, which shows the button toggles rather than
        // only opening.
        nav.performClick();
        nav.performClick();
        assertNotEquals(View.VISIBLE, drawer.getVisibility());
        nav.performClick();
        assertEquals(View.VISIBLE, drawer.getVisibility());
        // The first back press only closes the drawer and keeps the activity; the second, with the
        // drawer closed, finishes it.
        activity.onBackPressed();
        assertNotEquals(View.VISIBLE, drawer.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** A click on a row reports the row's position; attaching twice gives the same instance. */
    @Test
    public void itemClickSupportReportsPositions() throws Exception {
        // A bare Activity tests the click helper apart from the app's own screens.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
            }
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("item " + position);
            }
            public int getItemCount() {
                return 3;
            }
        });
        // A one-element array lets the lambda record the position; -1 means no click has happened
        // yet.
        final int[] seen = {-1};
        RecyclerItemClickSupport support = RecyclerItemClickSupport.attachTo(recyclerView);
        // attachTo returns the instance already attached to this view, so both references share
        // one listener.
        assertSame(support, RecyclerItemClickSupport.attachTo(recyclerView));
        support.setOnItemClickListener((rv, position, v) -> seen[0] = position);
        // Setting the content view and idling lays out the three rows, so child 2 exists.
        activity.setContentView(recyclerView);
        Videos.idle();

        // performClick returns true only if a click listener ran, which shows the support
        // installed one on the row view.
        assertTrue(recyclerView.getChildAt(2).performClick());
        assertArrayEquals(new int[] {2}, seen);
    }

    /** A finger down and up on the view, as a user taps. */
    private static void tap(View view) {
        // Both events are at (5,5) inside the view, and up follows down by 50 ms, so together they
        // form a short tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /**
     * Takes the toolbar's first ImageButton child as its navigation button and fails the test if
     * there is none.
     */
    private static ImageButton navButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return (ImageButton) toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no navigation button");
    }
}
