/*
 * Plays a list of local video files on a SurfaceView with a VideoControllerView overlay and a
 * horizontal playlist, and can show an interstitial ad when the user backs out. onCreate rotates
 * the list from the intent so the chosen video comes first. surfaceCreated then resets the single
 * shared MediaPlayer and calls startPlayback, which builds a new controller and prepares the file;
 * onPrepared attaches the controller, sizes the surface to the video and starts it. Playlist
 * clicks, next and previous all stop and reset that one player before startPlayback. The paused
 * flag, set by onStop and cleared by onResume, keeps completion and surface callbacks from
 * starting playback while the activity is stopped.
 */
package draterix.media.xxplayer.player_video;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import draterix.media.xxplayer.AppConfig;
import draterix.media.xxplayer.BaseActivity;
import draterix.media.xxplayer.R;
import draterix.media.xxplayer.WT_MenuActivity;
import draterix.media.xxplayer.adapter.TrackListAdapter;
import draterix.media.xxplayer.model.MediaItem;
import draterix.media.xxplayer.views.HorizontalListView;

/**
 * Video player with playlist support.
 */
public class VideoPlayerActivity_dba extends Activity implements MediaPlayer.OnPreparedListener, SurfaceHolder.Callback, VideoControllerView.MediaPlayerControl {

    /**
     * Facebook interstitial, loaded in onCreate when ads are enabled and again on every next and
     * previous; onBackPressed shows it ahead of the AdMob one.
     */
    private com.facebook.ads.InterstitialAd interstitialAd;
    /**
     * Gets its ad unit id only in the Facebook onError callback, so it can load only after a
     * Facebook load has failed.
     */
    private InterstitialAd adMobInterstitial;
    private SurfaceView videoSurface;
    /**
     * One player reused for every video: it is reset between videos and released only in
     * onDestroy.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Replaced by a new instance on each startPlayback call and null until the first one.
     */
    private VideoControllerView mediaController;
    private SurfaceHolder surfaceHolder;

    private MediaItem currentVideo;
    /**
     * Index into videoList, which onCreate rotates so that index 0 is the video the user picked.
     */
    private int currentIndex;
    private ArrayList<MediaItem> videoList;
    private boolean repeat;
    /**
     * True between onStop and onResume; it keeps the completion listener from advancing and
     * surfaceCreated from restarting playback.
     */
    private boolean paused;

    private HorizontalListView videoListView;
    private TrackListAdapter listAdapter;

    /**
     * Window size is read once in onCreate and not read again after rotation, so the sizing code
     * in onPrepared and onConfigurationChanged always uses these stored values.
     */
    private int screenHeight;
    private int screenWidth;
    private boolean fromLastView;

    private boolean hasStarted = false;


    @Override
    protected void onStop() {
        paused = true;
        // Stops the sound while the player is out of sight; surfaceCreated starts the video again
        // on return.
        if (mediaPlayer.isPlaying()) mediaPlayer.pause();
        super.onStop();
    }

    @Override
    protected void onResume() {
        paused = false;
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        // Must run before any video is prepared, since onPrepared reads screenWidth and
        // screenHeight.
        readScreenSize();

        interstitialAd = new com.facebook.ads.InterstitialAd(this, AppConfig.adPlacementIdMain);
        adMobInterstitial = new InterstitialAd(this);
        // Any exception during ad setup is caught and ignored, so playback setup below still runs
        // without ads.
        if (AppConfig.adsEnabled) try {
            interstitialAd.loadAd();

            interstitialAd.setAdListener(new InterstitialAdListener() {
                // Called when the Facebook interstitial fails to load; from then on a back press
                // can show the AdMob interstitial instead.
                @Override
                public void onError(Ad ad, AdError adError) {

                    // fall back to an AdMob interstitial
                    adMobInterstitial.setAdUnitId(getString(R.string.admob_interstitial));
                    requestAdMobAd();
                    // Closing the AdMob ad finishes the player and requests a fresh AdMob ad.
                    adMobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdClosed() {
                            finish();
                            requestAdMobAd();
                        }

                        @Override
                        public void onAdLoaded() {
                        }
                    });

                }

                // Dismissing the Facebook ad finishes the activity, so the back press that showed
                // it still leaves the player; another Facebook ad is loaded right after.
                @Override
                public void onInterstitialDismissed(Ad ad) {
                    finish();
                    interstitialAd.loadAd();

                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {


                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

            });
        } catch (final Exception e) {
        }


        fromLastView = getIntent().getBooleanExtra("EXTRA_FROM_LAST_VIEW", false);

        videoList = getIntent().getParcelableArrayListExtra("EXTRA_VIDEOS");
        currentIndex = getIntent().getIntExtra("EXTRA_POSITION", 0);

        // Rotates the list so the chosen video comes first and the others keep their order,
        // wrapping around: [A, B, C, D] with EXTRA_POSITION 2 becomes [C, D, A, B]. Both subList
        // views are taken from the old list before videoList is replaced, and the new list is
        // copied from them.
        if (videoList.size() > 1) {

            List<MediaItem> fromChosen = videoList.subList(currentIndex, videoList.size());
            List<MediaItem> beforeChosen = videoList.subList(0, currentIndex);
            videoList = new ArrayList<>();
            videoList.addAll(fromChosen);
            videoList.addAll(beforeChosen);
        }
        // After the rotation the chosen video is at 0; a single-item list is left as it came.
        currentIndex = 0;
        setContentView(R.layout.wt_activity_video_player);


        videoSurface = (SurfaceView) findViewById(R.id.videoSurface);

        videoListView = (HorizontalListView) findViewById(R.id.hlv);
        listAdapter = new TrackListAdapter(this, videoList);
        videoListView.setAdapter(listAdapter);
        videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // position matches videoList because the adapter was built on the same list; the
                // player is stopped and reset before startPlayback so setDataSource gets an idle
                // player.
                currentIndex = position;
                currentVideo = videoList.get(currentIndex);
                stopPlayback();
                startPlayback(currentVideo);
                videoListView.setVisibility(View.GONE);
                updateVideoList();
            }

        });
        videoListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            // Returning true consumes the long press, so the item click listener does not also
            // fire for it.
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                final MediaItem track = videoList.get(position);

                showTrackMenu(track);

                return true;

            }
        });

        // Playback does not start here; it starts when surfaceCreated is called for this holder.
        surfaceHolder = videoSurface.getHolder();
        surfaceHolder.addCallback(this);
        currentVideo = videoList.get(currentIndex);

        // the media controller is created in startPlayback
        mediaPlayer = new MediaPlayer();

        //listen for OnCompletion
        if (BaseActivity.playNextVideo) {
            // Set only when BaseActivity.playNextVideo is true; without it a finished video just
            // stops.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                    // A video that ends while the activity is stopped does not advance the
                    // playlist.
                    if (!paused) {
                        next();


                    }

                }
            });
        }
    }

    /**
     * Builds a request that names one test device and loads the AdMob interstitial; called after a
     * Facebook load error and after each AdMob ad is closed.
     */
    private void requestAdMobAd() {
        AdRequest adRequest = new AdRequest.Builder()
                // Add the test device id to test ads
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();
        adMobInterstitial.loadAd(adRequest);
    }


    /**
     * Highlights the current video in the playlist strip and redraws it; called after each change
     * of currentIndex.
     */
    private void updateVideoList() {
        listAdapter.setSelectedPosition(currentIndex);
        listAdapter.notifyDataSetChanged();

    }

    private void readScreenSize() {

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        screenHeight = size.y;
        screenWidth = size.x;
    }

    /**
     * Each press handles one layer: the visible controller (hiding the playlist with it), then the
     * playlist alone, then a loaded Facebook ad, then a loaded AdMob ad, and only then the
     * activity itself. The ad dismiss and close callbacks call finish, so showing an ad still ends
     * the player afterwards.
     */
    @Override
    public void onBackPressed() {
        if (mediaController != null && mediaController.isShowing()) {
            mediaController.hide();
            videoListView.setVisibility(View.GONE);

        } else if (videoListView.getVisibility() == View.VISIBLE) {
            videoListView.setVisibility(View.GONE);
        } else if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();

        } else if (adMobInterstitial != null && adMobInterstitial.isLoaded()) {
            adMobInterstitial.show();


        } else {
            super.onBackPressed();
            finish();
        }

    }

    private void startPlayback(MediaItem video) {
        // A new controller is built for every video, once the old one is off the screen; onPrepared
        // attaches it to the player and the layout.
        if (mediaController != null) mediaController.hide();
        mediaController = new VideoControllerView(this, video);

        try {
            String filename = video.getStream();
            // An empty or missing path shows a toast and finishes the activity instead of
            // preparing.
            if (!TextUtils.isEmpty(filename) && new File(filename).exists()) {

                // setDataSource needs an idle player, so every caller stops or resets it first;
                // otherwise it throws and the catch below shows the cannot-play toast.
                mediaPlayer.setDataSource(filename);
                // prepare is synchronous and blocks until the file is ready to play.
                mediaPlayer.prepare();

            } else {
                Toast.makeText(this, R.string.file_not_found, Toast.LENGTH_SHORT).show();
                finish();

            }

            if (!fromLastView) {
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Uses currentVideo; every caller passes currentVideo as video, so both name the same
            // item.
            Toast.makeText(this, getString(R.string.cannot_play_video) + "\n" + currentVideo.getLocation(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {

        // Any touch shows the current controller once one exists; false is returned, so the event
        // is not reported as consumed.
        VideoControllerView controller = mediaController;
        if (mediaController != null) {
            mediaController.show();

        } else if (controller != null && controller.isShowing()) {
            controller.hide();

        }

        return false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

        try {
            // Binds the player to the surface each time it is created, and sets the prepared
            // listener and the music stream before any video is loaded.
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Skips starting while stopped; surfaceCreated runs again when the surface is
            // recreated on return, and the player is reset before it gets the video again.
            if (!paused) {
                mediaPlayer.reset();
                startPlayback(currentVideo);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.cannot_play_video) + "\n" + currentVideo.getLocation(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {

        // Runs once the file is prepared: registers this activity as the controller's player,
        // anchors the controller over the video container, resizes the surface for the current
        // orientation and starts playback.
        mediaController.setMediaPlayer(this);

        mediaController.setAnchorView((RelativeLayout) findViewById(R.id.videoSurfaceContainer));

        int newVideoWidth = mediaPlayer.getVideoWidth();
        int newVideoHeight = mediaPlayer.getVideoHeight();
        int orientation = getOrientation();

        ViewGroup.LayoutParams params = videoSurface.getLayoutParams();

        // Portrait: a video wider than the stored height-to-width ratio takes screenHeight as its
        // width and two thirds of the matching height. With screenWidth 1080 and screenHeight
        // 1920, a 2560x1080 video (ratio about 2.37, above 1.78) gets width 1920 and height 810 /
        // 1.5 = 540.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            float aspectRatio = (float) newVideoWidth / (float) newVideoHeight;
            if (aspectRatio > (float) screenHeight / (float) screenWidth) {
                params.width = screenHeight;
                params.height = (int) ((int) (screenHeight / aspectRatio) / 1.5);

            } else {
                // A narrower video fills the width or the height, whichever it reaches first.
                params.width = Math.min(screenWidth, (int) (screenHeight * aspectRatio));
                // On the same 1080x1920 screen, a 3:2 video gets width min(1080, 2880) = 1080 and
                // height 1080 / 1.5 = 720.
                params.height = (int) (params.width / aspectRatio);

            }

        }
        // Landscape: aspectRatio is height over width here. The surface first takes screenHeight
        // as its width; if the scaled height is not below screenWidth, the height is pinned to
        // screenWidth and the width is derived from it. With stored 1080x1920, a 640x480 video
        // (0.75) gives 1920x1440, which is too tall, so it becomes 1440x1080; a 2560x1080 video
        // gives 1920x810, which fits.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            double aspectRatio = (double) newVideoHeight / newVideoWidth;
            int landscapeWidth = screenHeight;
            int landscapeHeight = (int) (landscapeWidth * aspectRatio); // width * aspect-ratio

            if (screenWidth > landscapeHeight) {
                landscapeWidth = screenHeight;
                landscapeHeight = (int) (landscapeWidth * aspectRatio); // width * aspect-ratio
            } else {
                landscapeHeight = screenWidth;
                landscapeWidth = (int) (landscapeHeight / aspectRatio);
            }

            params.width = landscapeWidth;
            params.height = landscapeHeight;

        }

        mediaPlayer.start();
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    /*
    Implement VideoControllerView.MediaPlayerControl
   */
    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    @Override
    public void seekTo(int pos) {
        mediaPlayer.seekTo(pos);
    }

    @Override
    public void start() {
        mediaPlayer.start();
    }

    @Override
    public void toggleFullScreen() {
    }

    @Override
    public void setVolume(int percent) {
        // Maps a 0 to 100 percentage to MediaPlayer's 0.0 to 1.0 gain for both channels, so 50
        // becomes 0.5.
        float volume = (float) (percent / 100.0);

        mediaPlayer.setVolume(volume, volume);
    }

    /**
     * Returns the player to the idle state so it can take a new data source; used before each
     * switch of video and in onDestroy.
     */
    private void stopPlayback() {
        mediaPlayer.stop();
        mediaPlayer.reset();
    }

    /*
    listen for video playing completion
    play the next video
    */
    @Override
    public void next() {
        // Starts another Facebook ad load on every move.
        interstitialAd.loadAd();

        // There is no wraparound: moving past the last video stops playback and closes the player,
        // leaving currentIndex one past the end.
        currentIndex++;

        if (currentIndex < videoList.size()) {
            stopPlayback();
            currentVideo = videoList.get(currentIndex);
            startPlayback(currentVideo);
            updateVideoList();

        } else {
            stopPlayback();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Stop and reset come before release, because the player cannot be used after release.
        stopPlayback();
        mediaPlayer.release();
        super.onDestroy();
    }

    /**
     * Plays the prev video
     */
    @Override
    public void previous() {
        interstitialAd.loadAd();
        // Going back from index 0 gives -1, which stops playback and closes the player instead of
        // wrapping to the end.
        currentIndex--;

        if (currentIndex >= 0) {
            stopPlayback();
            currentVideo = videoList.get(currentIndex);
            startPlayback(currentVideo);
            updateVideoList();

        } else {
            stopPlayback();
            finish();
        }
    }

    /**
     * rewind playback by 10 seconds
     */
    @Override
    public void rewind() {

        // Positions are in milliseconds, so at 25000 this seeks to 15000.
        mediaPlayer.seekTo(getCurrentPosition() - 10000);

    }

    /**
     * fast forward playback by 10 seconds
     */
    @Override
    public void fastForward() {
        // At 25000 ms this seeks to 35000.
        mediaPlayer.seekTo(getCurrentPosition() + 10000);
    }

    @Override
    public void togglePlaylist() {

        if (videoListView.getVisibility() == View.VISIBLE) {
            videoListView.setVisibility(View.GONE);
        } else {
            videoListView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void toggleRepeat(ImageView btn) {
        // The flag, the button icon and the player's looping state change together; with looping
        // on, the player replays the same video.
        repeat = !repeat;
        int imgRes = repeat ? R.drawable.menu_repeate_hover : R.drawable.menu_nopeate;
        btn.setImageResource(imgRes);
        if (mediaPlayer != null) mediaPlayer.setLooping(repeat);
    }

    @Override
    public void showTrackMenu(final MediaItem track) {

        // The track's playlist name is set to "media" before it goes to the menu screen, which
        // opens with the favorite flag off and the from-player flag on.
        track.setPlaylistName("media");

        startActivity(new Intent(this, WT_MenuActivity.class)
                        .putExtra("EXTRA_TRACK", (Parcelable) track)
                        .putExtra("EXTRA_IS_FAVORITE", false)
                        .putExtra("EXTRA_IS_FROM_PLAYER", true)
        );


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Recomputes the surface size with the same rules as onPrepared, using the orientation
        // from newConfig but the screen size stored in onCreate; playback keeps running through
        // the change.
        int newVideoWidth = mediaPlayer.getVideoWidth();
        int newVideoHeight = mediaPlayer.getVideoHeight();

        ViewGroup.LayoutParams params = videoSurface.getLayoutParams();

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            float aspectRatio = (float) newVideoWidth / (float) newVideoHeight;
            if (aspectRatio > (float) screenHeight / (float) screenWidth) {
                params.width = screenHeight;
                params.height = (int) ((int) (screenHeight / aspectRatio) / 1.5);

            } else {
                // A narrower video fills the width or the height, whichever it reaches first.
                params.width = Math.min(screenWidth, (int) (screenHeight * aspectRatio));
                params.height = (int) (params.width / aspectRatio);

            }
        }

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            double aspectRatio = (double) newVideoHeight / newVideoWidth;
            int landscapeWidth = screenHeight;
            int landscapeHeight = (int) (landscapeWidth * aspectRatio); // width * aspect-ratio
            if (screenWidth > landscapeHeight) {
                landscapeWidth = screenHeight;
                landscapeHeight = (int) (landscapeWidth * aspectRatio); // width * aspect-ratio
            } else {
                landscapeHeight = screenWidth;
                landscapeWidth = (int) (landscapeHeight / aspectRatio);
            }

            params.width = landscapeWidth;
            params.height = landscapeHeight;
        }

    }

    /**
     * Reads the orientation from the current resources; onPrepared uses it to choose the sizing
     * branch.
     */
    private int getOrientation() {

        return this.getResources().getConfiguration().orientation;
    }


}
