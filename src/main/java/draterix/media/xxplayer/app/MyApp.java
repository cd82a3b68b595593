/*
 * Holds process-wide state for the app: a static instance, a CoverCache, and a thread-safe map
 * from a video's title value to its playlist name. onCreate copies saved preferences into static
 * flags on BaseActivity, which the activities and fragments then read directly. MultiDex is
 * installed in attachBaseContext, which runs before onCreate. Player volume is not cached: each
 * call reads or writes the default shared preferences, and the default is 100.
 */
package draterix.media.xxplayer.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;

import java.util.concurrent.ConcurrentHashMap;

import draterix.media.xxplayer.BaseActivity;
import draterix.media.xxplayer.util.CoverCache;
import draterix.media.xxplayer.util.MediaUtils;
import draterix.media.xxplayer.model.MediaItem;
import draterix.media.xxplayer.model.PrefKeys;

public class MyApp extends Application {

    /**
     * Assigned only in loadPreferences, so getInstance returns null until onCreate has run.
     */
    private static MyApp instance;
    /**
     * addVideo and containsVideo key by getTitle(), while the ById methods key by a raw id. Both
     * therefore share one key space; MediaListFragment stores the media id in the title.
     */
    private ConcurrentHashMap<String, String> cache;
    private CoverCache coverCache;


    public MyApp() {
        this.cache = new ConcurrentHashMap<>();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.loadPreferences();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here so that secondary dex files are available before onCreate touches other
        // classes.
        MultiDex.install(this);
    }

    public CoverCache getCoverCache() {
        return this.coverCache;
    }

    private void loadPreferences() {
        instance = this;
        this.coverCache = new CoverCache(this);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        BaseActivity.useBuiltInPlayer = sharedPreferences.getBoolean("main_video_viewer", true);
        BaseActivity.playNextVideo = sharedPreferences.getBoolean("switch_to_next_video", true);
        BaseActivity.lockPortrait = sharedPreferences.getBoolean("portrait_mode_off", false);
        BaseActivity.keepScreenOn = sharedPreferences.getBoolean("sleep_mode_off", false);
        BaseActivity.displayMode = MediaUtils.loadDefaultPreferenceInt(this, PrefKeys.searchOrdersKey, 0);
        // A ListPreference stores its value as a string, hence the parse. Values 0 to 3 select the
        // layouts in MediaListFragment.getLayoutId.
        BaseActivity.gridLayout = Integer.valueOf(sharedPreferences.getString("layout", "0"));
    }

    public static MyApp getInstance() {
        return instance;
    }

    public void addVideo(MediaItem video) {
        // putIfAbsent keeps the first playlist name stored for a title; a later add with the same
        // title does not overwrite it.
        this.cache.putIfAbsent(video.getTitle(), video.getPlaylistName());
    }

    public void removeVideo(MediaItem video) {
        this.cache.remove(video.getTitle());
    }

    public void removeVideoById(String id) {
        // Appending "" turns a null id into the string "null", so remove never gets a null key,
        // which ConcurrentHashMap rejects.
        this.cache.remove(id + "");
    }

    public boolean containsVideo(MediaItem video) {
        return this.cache.containsKey(video.getTitle());
    }

    public void clearVideos() {
        this.cache.clear();
    }

    public void addVideoById(String id, String playlistName) {
        // ConcurrentHashMap accepts neither null keys nor null values, so a null id or
        // playlistName throws a NullPointerException here.
        this.cache.putIfAbsent(id, playlistName);
    }


    public int getVolume() {
        SharedPreferences sharedPreferences = this.getPreferences(this);
        return sharedPreferences.getInt("player_volum_video", 100);
    }
    private SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
    public void setVolume(int volume) {
        SharedPreferences sharedPreferences = this.getPreferences(this);
        // commit() writes synchronously on the calling thread; getVolume reads the same key.
        sharedPreferences.edit().putInt("player_volum_video", volume).commit();
    }
}
