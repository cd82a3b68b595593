package draterix.media.xxplayer.fragment;

import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.SimpleCursorAdapter;

/**
 * Cursor loader base that sends loaded cursors into the adapter. The fixed static loaderId is
 * shared by every subclass.
 */
public abstract class AbsListCursorFragment extends MediaListFragment implements LoaderManager.LoaderCallbacks {

    protected AbsListView listView;
    protected final String simpleName = getClass().getSimpleName();
    /** Adapter for the loaded cursor */
    protected SimpleCursorAdapter adapter;
    /** Class extending the fragment */
    protected Class<?> fragmentClass = getClass();
    protected boolean autoLoad = true;
    protected static int loaderId = 3242234;

    /**
     * @param loader data loader
     * @param cursor data cursor
     * @see android.app.LoaderManager.LoaderCallbacks#onLoadFinished(android.content.Loader, java.lang.Object)
     */
    @Override
    public void onLoadFinished(Loader loader, Object cursor) {
        setCursor(loader, (Cursor) cursor);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * @param loaderId loader id
     * @param args loader arguments
     * @return loader
     * @see android.app.LoaderManager.LoaderCallbacks#onCreateLoader(int, android.os.Bundle)
     */
    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        return createLoader(loaderId, args);
    }

    /**
     * @param loader data loader
     * @param cursor data cursor
     * @see android.app.LoaderManager.LoaderCallbacks#onLoadFinished(android.content.Loader,
     *      java.lang.Object)
     */
    public void setCursor(Loader<Cursor> loader, Cursor cursor) {
        // A null cursor is ignored, so the adapter keeps showing its last data until onLoaderReset
        // runs.
        if (adapter != null && cursor != null) {
            adapter.swapCursor(cursor);
        }
    }

    /**
     * @param loader data loader to reset
     * @see android.app.LoaderManager.LoaderCallbacks#onLoaderReset(android.content.Loader)
     */
    @Override
    public void onLoaderReset(Loader loader) {
        if (adapter != null) {
            // The old cursor has to be released here, because the loader closes it after a reset.
            adapter.swapCursor(null);
        }
    }

    protected abstract Loader<Cursor> createLoader(int id, Bundle args);
}
