/*
 * Lists device videos from the MediaStore, either every video or only those whose bucket display
 * name matches one chosen name. newInstance stores the name in the arguments under EXTRA_ID,
 * onCreate reads it back together with the localized "all" label, and createLoader turns the two
 * into a CursorLoader query.
 */
package draterix.media.xxplayer.fragment;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import draterix.media.xxplayer.R;

public class BucketVideosFragment extends VideoMediaFragment {

    private String bucketName ;
    private String allLabel;

    public static BucketVideosFragment newInstance(String bucketName)
    {
        Bundle args = new Bundle();
        args.putString("EXTRA_ID", bucketName);

        BucketVideosFragment fragment = new BucketVideosFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Both fields are read before super.onCreate, so they are set before createLoader can use them.
        bucketName = getArguments().getString("EXTRA_ID");

        allLabel = getString(R.string.all);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {

        String selection = null;
        String[] selectionArgs = null;

        //filter by bucket unless the "all" label is selected
        if ( ! allLabel.equals(bucketName))
        {
            selection = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?";
            selectionArgs = new String[]{bucketName};
        }

        // When the name equals the "all" label, selection and arguments stay null and every
        // external video is returned; projection and sort order are null, so all columns come back
        // in the provider's default order.
        return new CursorLoader(
                getActivity(),
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null,
                selection,
                selectionArgs,
                null);
    }
}
