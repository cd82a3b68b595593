/*
 * Checks that a cold start with three videos in two folders lands on the All Video page with
 * default settings, and that it lists the titles in ascending order whatever order or folder they
 * were created in.
 */
package draterix.media.xxplayer;

import android.app.Application;
import android.support.v7.widget.Toolbar;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import draterix.media.xxplayer.app.MyApp;
import draterix.media.xxplayer.fragment.CategoryFragment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        // Registered before any video is created or the activity is started.
        Videos.registerMediaStore();
    }

    @Test
    public void startShowsAllVideosSortedByTitleWithDefaultSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Created out of title order (b, c, a) and across two folders, so the sorted assertion
        // shows both that sorting happens and that folders do not split the list.
        Videos.create(app, tmp.getRoot(), "Movies", "b_clip.mp4", 60000, 1000, 10);
        Videos.create(app, tmp.getRoot(), "Camera", "c_show.mp4", 90000, 2000, 20);
        Videos.create(app, tmp.getRoot(), "Movies", "a_film.mp4", 30000, 3000, 30);

        WT_MainActivity activity = Videos.start();

        assertTrue(app instanceof MyApp);
        assertTrue(BaseActivity.useBuiltInPlayer);
        assertTrue(BaseActivity.playNextVideo);
        assertFalse(BaseActivity.lockPortrait);
        assertFalse(BaseActivity.keepScreenOn);
        assertEquals(0, BaseActivity.gridLayout);

        assertEquals("All Video", ((Toolbar) activity.findViewById(R.id.toolbar_actionbar)).getTitle().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CategoryFragment);
        AbsListView list = activity.findViewById(R.id.grid);
        List<String> titles = new ArrayList<>();
        // Titles are read from the adapter's views, which show the name without its extension:
        // a_film.mp4 appears as a_film.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getText().toString());
        }
        assertEquals(Arrays.asList("a_film", "b_clip", "c_show"), titles);
    }
}
