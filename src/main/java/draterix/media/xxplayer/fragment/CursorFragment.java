package draterix.media.xxplayer.fragment;

import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.SimpleCursorAdapter;

/**
 * Cursor loader base like AbsListCursorFragment that also keeps the last cursor so it can be used
 * when a row is opened.
 */
public abstract class CursorFragment extends MediaListFragment implements LoaderManager.LoaderCallbacks {
    /** Adapter for the loaded cursor */
    protected SimpleCursorAdapter adapter;
    /** Last loaded cursor */
    protected Cursor cursor;
    /** Class extending the fragment */
    protected Class<?> fragmentClass = getClass();
    protected final String simpleName = getClass().getSimpleName();
    /** Loader id, derived from the fragment's class name */
    protected int loaderId = fragmentClass.getSimpleName().hashCode();
    protected boolean autoLoad = true;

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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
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
        if (adapter != null && cursor != null) {
            adapter.swapCursor(cursor);
            // The cursor is only recorded after it reaches the adapter, so a null result leaves
            // the previous cursor in place.
            this.cursor = cursor;
        }
    }

    /**
     * @param loader data loader to reset
     * @see android.app.LoaderManager.LoaderCallbacks#onLoaderReset(android.content.Loader)
     */
    @Override
    public void onLoaderReset(Loader loader) {
        if (adapter != null) {
            adapter.swapCursor(null);
        }
    }

    protected abstract Loader<Cursor> createLoader(int id, Bundle args);

}
