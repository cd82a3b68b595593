/*
 * Shows the app's preference screen and pushes each change into the static flags on BaseActivity
 * as soon as it is made. Changes to layout, keep-screen-on and portrait lock also set the static
 * settingsChanged flag. When the activity is finally destroyed, outside a configuration change,
 * that flag makes it restart the app through MediaUtils. The next-video and built-in-player
 * switches take effect without a restart. Two plain entries launch a share chooser and a store
 * page for this package.
 */
package draterix.media.xxplayer.app;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.widget.TextView;

import draterix.media.xxplayer.BaseActivity;
import draterix.media.xxplayer.R;
import draterix.media.xxplayer.util.MediaUtils;

@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity {

	/**
	 * Loads R.xml.settings and attaches a listener to each preference key that MyApp reads at
	 * start-up.
	 */
	public static class SettingsFragment extends PreferenceFragment {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.settings);

			final String[] layoutEntries = getResources().getStringArray(R.array.entries_layout);

			final ListPreference layoutPreference = (ListPreference) findPreference("layout");
			// Uses the stored value as an index into entries_layout: stored "2" shows the third
			// entry. The stored values must therefore be numeric and in the same order as that
			// array.
			layoutPreference.setSummary(layoutEntries[Integer.valueOf(layoutPreference.getValue())]);
			layoutPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					final Integer val = Integer.valueOf(newValue.toString());
					// Set on every change, so even reselecting the current layout leads to a
					// restart when the screen closes.
					settingsChanged = true;
					BaseActivity.gridLayout = val;
					layoutPreference.setSummary(layoutEntries[val]);
					// Returning true lets the preference persist the new value, which
					// MyApp.loadPreferences reads on the next start.
					return true;
				}

			});
			final CheckBoxPreference sleepModeOff = (CheckBoxPreference) findPreference("sleep_mode_off");
			sleepModeOff.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					boolean value = (Boolean) newValue;
					// A restart is requested only when the new value differs from the current
					// static flag.
					if (BaseActivity.keepScreenOn != value)
						settingsChanged = true;
					BaseActivity.keepScreenOn = value;
					return true;
				}

			});
			final CheckBoxPreference switchToNextVideo = (CheckBoxPreference) findPreference("switch_to_next_video");
			switchToNextVideo.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// This flag and the built-in player flag below change the static fields at once
					// and never set settingsChanged, so they do not restart the app.
					BaseActivity.playNextVideo = (Boolean) newValue;
					return true;
				}

			});
			final CheckBoxPreference portraitModeOff = (CheckBoxPreference) findPreference("portrait_mode_off");
			portraitModeOff.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					boolean value = (Boolean) newValue;
					// Same rule as keep-screen-on: only an actual change of the portrait lock
					// requests a restart.
					if (BaseActivity.lockPortrait != value)
						settingsChanged = true;
					BaseActivity.lockPortrait = value;
					return true;
				}

			});
			// This checkbox is bound to the main_video_viewer key and drives
			// BaseActivity.useBuiltInPlayer, which MediaListFragment checks before choosing a
			// player.
			final CheckBoxPreference adsEnabledPreference = (CheckBoxPreference) findPreference("main_video_viewer");
			adsEnabledPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					BaseActivity.useBuiltInPlayer = (Boolean) newValue;
					return true;
				}

			});

			final Spannable span = new SpannableString(getString(R.string.settings_video_viewer_summary));
			// Colours the whole summary text white; the span runs from 0 to the text's full
			// length.
			span.setSpan(new ForegroundColorSpan(Color.WHITE), 0, span.length(), 0);
			adsEnabledPreference.setSummary(span);

			final Preference shareApp = findPreference("share_app");
			shareApp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {

					Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
					shareIntent.setType("text/plain");

					// The intent does not have a URI, so declare the "text"
					// mime-type

					// Put the message that will be shared
					shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.settings_share_app_summary));
					// The shared text is a store link built from this app's package name at
					// runtime.
					shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
							"https://market.android.com/details?id=" + getActivity().getPackageName());

					startActivity(Intent.createChooser(shareIntent, getString(R.string.settings_share_app)));

					// Returning false reports the click as unhandled, which leaves the
					// preference's default click handling in place.
					return false;
				}

			});
			final Preference rateApp = findPreference("rate_app");
			rateApp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {

					String appUrl = "https://market.android.com/details?id=" + getActivity().getPackageName();
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
					startActivity(intent);
					return false;
				}

			});
		}

	}

	/**
	 * Static, so a flag set through one activity instance is still seen by onDestroy of a later
	 * one.
	 */
	private static boolean settingsChanged = false;

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The action bar is styled before super.onCreate. If the system title view cannot be
		// found, findViewById yields null and the empty catch discards the failure, so the screen
		// still opens unstyled.
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			try {
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setDisplayShowTitleEnabled(true);
				// Title view of the action bar
				final int actionBarTitleId = getResources().getIdentifier("action_bar_title", "id", "android");
				TextView abTitle = (TextView) findViewById(actionBarTitleId);
				// Light grey bar background with a black title.
				actionBar.setBackgroundDrawable(new ColorDrawable(0xfff2f2f2));
				abTitle.setTextColor(Color.BLACK);
			} catch (Exception e) {
			}
		}

		super.onCreate(savedInstanceState);

		// display the fragment as main content
		getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// isChangingConfigurations is true during rotation, so a recreated activity does not
		// restart the app; only a real exit does.
		if (settingsChanged && !isChangingConfigurations())
			MediaUtils.restartApp(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = true;
		switch (item.getItemId()) {
		// The up arrow just finishes the activity, which leads to onDestroy and any pending
		// restart.
		case android.R.id.home:
			finish();
			break;
		default:
			retval = super.onOptionsItemSelected(item);
			break;
		}
		return retval;
	}

}
