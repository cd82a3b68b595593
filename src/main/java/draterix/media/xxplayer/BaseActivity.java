/*
 * Base activity that applies shared static display flags as each screen is created. It locks
 * portrait and keeps the screen on only when those flags are set, and it always resizes the window
 * for the soft keyboard and hides any action bar; showFragment swaps screens into R.id.container.
 */
package draterix.media.xxplayer;

import android.app.ActionBar;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

public class BaseActivity extends FragmentActivity {
	/**
	 * These volatile flags are read only in onCreate, so a change applies to activities created
	 * afterwards.
	 */
	public static volatile boolean lockPortrait;
	public static volatile boolean keepScreenOn;

	public static volatile boolean playNextVideo;
	public static volatile boolean useBuiltInPlayer;
	public static volatile int displayMode;
	/**
	 * Any non-zero value makes the cursor adapters switch to the grid row layout.
	 */
	public static volatile int gridLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// default settings
		if (lockPortrait) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		if (keepScreenOn) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		// hide action bar
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}
	}

	protected void showFragment(Fragment fragment) {
		if (fragment != null) {
			// replace drops whatever fragment R.id.container holds; a null fragment is ignored and
			// the current one stays.
			getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
		}
	}

}
