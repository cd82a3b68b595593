/*
 * Fills the media-store provider with small videos, starts the main screen on a chosen row and
 * reads a page's list back as titles joined by "|". Loaders run inline and idle() drains the main
 * looper, so each spinner selection, click or activity result is followed by idle() before a list
 * is read; suggestion cursors are awaited with waitFor instead. titles() walks the grid adapter of
 * the fragment in a given container, so the order it returns is the order the page shows. The
 * Folder page is row 1 and the Search page is row 4.
 */
package draterix.media.xxplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.*;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import java.io.File;
import java.util.*;

import static draterix.media.xxplayer.FavoritesTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The All Video, Folder and Search pages of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    private Context app;

    @Before
    public void setUp() {
        Videos.registerMediaStore();
        app = RuntimeEnvironment.getApplication();
    }

    private void video(String folder, String title, long date, long duration, int size) throws Exception {
        // Each video is a real file of size bytes under files/v/folder, registered with the given
        // duration and date added.
        Videos.create(app, new File(app.getFilesDir(), "v"), folder, title + ".mp4", duration, date, size);
    }

    /**
     * Reads the "title" column of every cursor in the adapter of the grid in that container; three
     * rows give "a|b|c", and an empty list gives "".
     */
    static String titles(WT_MainActivity activity, int container) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(container);
        ListAdapter adapter = ((AbsListView) fragment.getView().findViewById(R.id.grid)).getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            Cursor c = (Cursor) adapter.getItem(i);
            sb.append(i > 0 ? "|" : "").append(c.getString(c.getColumnIndex("title")));
        }
        return sb.toString();
    }

    private static WT_MainActivity start(int row) {
        WT_MainActivity activity = Videos.start();
        // Switches the main screen to the page for that row, then drains the looper so its loader
        // has delivered before the caller reads it.
        activity.onRowSelected(row);
        Videos.idle();
        return activity;
    }

    private static View page(WT_MainActivity activity) {
        // The page currently shown in R.id.container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    /** Each sort entry orders the media store's videos as its name says; the choice is kept. */
    @Test
    public void allVideoSortsAndKeepsChoice() throws Exception {
        // Every sort key differs between the four videos: dates 200/400/100/300, durations
        // 2000/4000/3000/1000 and sizes 40/20/10/30, so each sort gives exactly one order.
        video("F1", "a", 200, 2000, 40);
        video("F1", "b", 400, 4000, 20);
        video("F2", "c", 100, 3000, 10);
        video("F2", "d", 300, 1000, 30);
        WT_MainActivity activity = Videos.start();
        Spinner spinner = page(activity).findViewById(R.id.spinner);
        // Expected orders per entry: title ascending and descending, date descending
        // (400,300,200,100 gives b,d,a,c) and ascending, duration ascending (1000 up to 4000 gives
        // d,a,c,b) and descending, size ascending (10 up to 40 gives c,b,d,a) and descending.
        String[] expected = {"a|b|c|d", "d|c|b|a", "b|d|a|c", "c|a|d|b", "d|a|c|b", "b|c|a|d", "c|b|d|a", "a|d|b|c"};
        // The spinner must offer exactly these eight entries.
        assertEquals(expected.length, spinner.getCount());
        for (int i = 0; i < expected.length; i++) {
            spinner.setSelection(i);
            Videos.idle();
            // The failure message is the spinner entry's text, so a wrong order names the sort
            // that produced it.
            assertEquals(String.valueOf(spinner.getItemAtPosition(i)), expected[i], titles(activity, R.id.mainLayout));
        }
        // Choosing duration descending last, so the next start has to restore a choice other than
        // the first entry.
        spinner.setSelection(5);
        Videos.idle();

        // A new main activity must come back with entry 5 selected and the list already in that
        // order.
        WT_MainActivity next = Videos.start();
        assertEquals(5, ((Spinner) page(next).findViewById(R.id.spinner)).getSelectedItemPosition());
        assertEquals(expected[5], titles(next, R.id.mainLayout));
    }

    /** Folder page: "all" then each folder once; a folder shows only its videos. */
    @Test
    public void folderSpinnerListsFoldersAndFilters() throws Exception {
        video("F1", "a", 1, 1000, 1);
        video("F1", "b", 2, 1000, 1);
        video("F2", "c", 3, 1000, 1);
        // Three videos in two folders, opened on the Folder page.
        WT_MainActivity activity = start(1);

        Spinner spinner = page(activity).findViewById(R.id.spinner);
        // Three entries: "all" and then F1 and F2 once each, though F1 holds two videos.
        assertEquals(3, spinner.getCount());
        assertEquals(app.getString(R.string.all), spinner.getItemAtPosition(0));
        // Compared as a set because the order of the folder entries is not fixed.
        assertEquals(new HashSet<>(Arrays.asList("F1", "F2")),
                new HashSet<>(Arrays.asList(spinner.getItemAtPosition(1), spinner.getItemAtPosition(2))));
        // With "all" selected every video is listed.
        assertEquals("a|b|c", titles(activity, R.id.mainLayout));

        // Selects whichever position holds F1, whatever the folder order is.
        spinner.setSelection("F1".equals(spinner.getItemAtPosition(1)) ? 1 : 2);
        Videos.idle();
        assertEquals("a|b", titles(activity, R.id.mainLayout));
    }

    /** Suggestions while typing; search button, Done key and a picked suggestion show the matches. */
    @Test
    public void searchSuggestsAndShowsMatches() throws Exception {
        video("F1", "beach day", 1, 1000, 1);
        video("F1", "beach party", 2, 1000, 1);
        video("F2", "mountain", 3, 1000, 1);
        WT_MainActivity activity = start(4);
        View page = page(activity);
        AutoCompleteTextView input = page.findViewById(R.id.autocomplete);

        // "each" occurs inside both beach titles and not in "mountain", so two suggestions are
        // expected; they arrive asynchronously, hence waitFor.
        input.setText("each");
        waitFor(() -> input.getAdapter().getCount() == 2);
        SimpleCursorAdapter suggestions = (SimpleCursorAdapter) input.getAdapter();
        // The second suggestion converts to the full title "beach party".
        assertEquals("beach party", suggestions.convertToString((Cursor) suggestions.getItem(1)));

        input.setText("party");
        // The search button runs the search for the current text and fills the result list.
        page.findViewById(R.id.searchButton).performClick();
        Videos.idle();
        assertEquals("beach party", titles(activity, R.id.searchResultLayout));

        input.setText("mount");
        // The Done key from the keyboard searches the same way as the button.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Videos.idle();
        assertEquals("mountain", titles(activity, R.id.searchResultLayout));

        input.setText("beach");
        waitFor(() -> input.getAdapter().getCount() == 2);
        input.showDropDown();
        Videos.idle();
        ((ListPopupWindow) ReflectionHelpers.getField(input, "mPopup")).performItemClick(0);
        Videos.idle();
        // Picking a suggestion replaces the field's text with its title and shows that title as
        // the only match.
        assertEquals("beach day", input.getText().toString());
        assertEquals("beach day", titles(activity, R.id.searchResultLayout));
    }

    /** A voice result list fills the field and searches; no result says nothing was found. */
    @Test
    public void voiceSearchResults() throws Exception {
        video("F1", "beach day", 1, 1000, 1);
        video("F2", "mountain", 2, 1000, 1);
        WT_MainActivity activity = start(4);
        View page = page(activity);
        ShadowActivity shadow = shadowOf(activity);

        // The voice button must start the speech recognizer for a result; the shadow then returns
        // two spoken candidates.
        page.findViewById(R.id.voiceButton).performClick();
        Intent request = shadow.getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.getAction());
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("beach", "mountain"))));
        Videos.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The candidates are shown in a dialog; its ListView is found by walking the dialog's view
        // tree.
        ListView list = find(dialog.getWindow().getDecorView());
        // Position 1 is "mountain", which must fill the field, run the search and close the
        // dialog.
        list.performItemClick(null, 1, 1);
        Videos.idle();
        assertEquals("mountain", ((AutoCompleteTextView) page.findViewById(R.id.autocomplete)).getText().toString());
        assertEquals("mountain", titles(activity, R.id.searchResultLayout));
        assertFalse(dialog.isShowing());

        page.findViewById(R.id.voiceButton).performClick();
        request = shadow.getNextStartedActivityForResult().intent;
        // A result intent with no results extra must give the nothing-found toast.
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent());
        Videos.idle();
        assertEquals(app.getString(R.string.nothing_found), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Depth-first search returning the first ListView at or under view, or null when there is
     * none; the loop stops at the first match.
     */
    private static ListView find(View view) {
        ListView found = view instanceof ListView ? (ListView) view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i));
        }
        return found;
    }
}
