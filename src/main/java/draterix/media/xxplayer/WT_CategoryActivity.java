package draterix.media.xxplayer;

import android.os.Bundle;
import android.widget.TextView;

import draterix.media.xxplayer.fragment.BucketVideosFragment;
import draterix.media.xxplayer.model.MediaItem;

/**
 * Shows the videos of one folder; the folder name is the path of the EXTRA_TRACK item.
 */
public class WT_CategoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        // EXTRA_TRACK must be present; without it track is null and the next line throws.
        MediaItem track = getIntent().getParcelableExtra("EXTRA_TRACK");
        // The item's path is used as the folder name for both the title and the fragment.
        String folder = track.getPath();

        ((TextView) findViewById(R.id.categoryTitle)).setText(folder);

        showFragment(BucketVideosFragment.newInstance(folder));
    }
}
