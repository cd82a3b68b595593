package draterix.media.xxplayer.player_video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import draterix.media.xxplayer.R;
import draterix.media.xxplayer.app.MyApp;
import draterix.media.xxplayer.model.MediaItem;
import draterix.media.xxplayer.util.MediaUtils;

/**
 * Playback controls for one video: a bar that show() adds at the bottom of the anchor view and
 * that hides itself after a few seconds. Every control calls its MediaPlayerControl.
 */
public class VideoControllerView extends FrameLayout {

    /**
     * The calls the controls make on the player.
     */
    public interface MediaPlayerControl {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();

        void toggleFullScreen();

        void setVolume(int percent);

        void next();

        void previous();

        void rewind();

        void fastForward();

        void togglePlaylist();

        void toggleRepeat(ImageView btn);

        void showTrackMenu(MediaItem track);
    }

    /**
     * Milliseconds before the bar hides itself after the last show().
     */
    private static final int DEFAULT_TIMEOUT = 3000;
    /** Keeps the bar up while the seek bar is dragged. */
    private static final int DRAG_TIMEOUT = 3600000;
    /** The seek bar's range; a position maps to progress * duration / SEEK_MAX. */
    private static final int SEEK_MAX = 1000;

    private final MediaItem video;
    private MediaPlayerControl player;
    private ViewGroup anchor;
    private boolean showing;
    private boolean dragging;

    private ImageButton pauseButton;
    private ImageButton rewindButton;
    private ImageButton forwardButton;
    private SeekBar progress;
    private TextView currentTime;
    private TextView endTime;
    private ImageView repeatButton;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable fadeOut = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Updates the times and the seek bar about once a second while shown and playing.
     */
    private final Runnable showProgress = new Runnable() {
        @Override
        public void run() {
            int pos = setProgress();
            // Stops rescheduling while dragging, hidden or paused; show() starts the loop again.
            if (!dragging && showing && player.isPlaying()) {
                // Aligns the next update to the next whole second of playback: at position 12345
                // it waits 655 ms.
                handler.postDelayed(this, 1000 - (pos % 1000));
            }
        }
    };

    public VideoControllerView(Context context, MediaItem video) {
        super(context);
        this.video = video;
        // Inflated into this view, so the findViewById calls below search the controller's own
        // children.
        LayoutInflater.from(context).inflate(R.layout.video_controller, this, true);
        initControllerView();
    }

    private void initControllerView() {
        ((TextView) findViewById(R.id.controller_title)).setText(video.getLocation());

        pauseButton = (ImageButton) findViewById(R.id.pause);
        pauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isPlaying()) {
                    // A player that cannot pause is left playing.
                    if (player.canPause()) player.pause();
                } else {
                    player.start();
                }
                updatePausePlay();
                show();
            }
        });

        progress = (SeekBar) findViewById(R.id.mediacontroller_progress);
        progress.setMax(SEEK_MAX);
        progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int value, boolean fromUser) {
                // setProgress moves the bar too; only the user's moves seek.
                if (!fromUser) return;
                // Widened to long before the multiply so duration times progress cannot overflow
                // int. 3,600,000 ms at value 500 gives 1,800,000.
                int newPosition = (int) ((long) player.getDuration() * value / SEEK_MAX);
                player.seekTo(newPosition);
                // formatDuration takes seconds, hence the division.
                currentTime.setText(MediaUtils.formatDuration(newPosition / 1000));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // Keeps the bar up while dragging; onStopTrackingTouch's show() brings back the
                // short timeout.
                show(DRAG_TIMEOUT);
                dragging = true;
                // Progress updates stop so they do not move the thumb under the finger.
                handler.removeCallbacks(showProgress);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Must be cleared before setProgress, which returns without drawing while dragging
                // is set.
                dragging = false;
                setProgress();
                updatePausePlay();
                show();
            }
        });
        currentTime = (TextView) findViewById(R.id.time_current);
        endTime = (TextView) findViewById(R.id.time);

        rewindButton = (ImageButton) findViewById(R.id.rew);
        rewindButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                player.rewind();
                setProgress();
                show();
            }
        });
        forwardButton = (ImageButton) findViewById(R.id.ffwd);
        forwardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                player.fastForward();
                setProgress();
                show();
            }
        });

        // The player builds a new controller for the next video and takes this one off.
        findViewById(R.id.prev).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                player.previous();
            }
        });
        findViewById(R.id.next).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                player.next();
            }
        });

        repeatButton = (ImageView) findViewById(R.id.repeat);
        repeatButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                player.toggleRepeat(repeatButton);
                show();
            }
        });
        findViewById(R.id.playlist).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                player.togglePlaylist();
                show();
            }
        });
        findViewById(R.id.track_menu).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                player.showTrackMenu(video);
            }
        });

        SeekBar volume = (SeekBar) findViewById(R.id.volume);
        volume.setMax(100);
        // Set before the listener is attached, so it does not call player, which is still null
        // here.
        volume.setProgress(MyApp.getInstance().getVolume());
        volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int value, boolean fromUser) {
                player.setVolume(value);
                // Kept, so the next player starts at this volume.
                MyApp.getInstance().setVolume(value);
                show();
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    /**
     * Sets the player the controls drive and gives it the kept volume.
     */
    public void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
        player.setVolume(MyApp.getInstance().getVolume());
        // The seek controls follow what the player allows. setMediaPlayer must run before any
        // control is used, since every listener calls player.
        rewindButton.setEnabled(player.canSeekBackward());
        forwardButton.setEnabled(player.canSeekForward());
        progress.setEnabled(player.canSeekBackward() || player.canSeekForward());
        updatePausePlay();
    }

    /**
     * Sets the view the bar is shown in: a RelativeLayout, such as the player's
     * videoSurfaceContainer.
     */
    public void setAnchorView(ViewGroup view) {
        anchor = view;
    }

    /**
     * Shows the bar for a few seconds.
     */
    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    private void show(int timeout) {
        // The player touches the controller of a video that failed to prepare too; it has no
        // player and no anchor.
        if (player == null || anchor == null) return;
        // The bar is added to the anchor only once; later calls only refresh it and push back the
        // timeout.
        if (!showing) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // anchor must be a RelativeLayout for these params and this bottom rule to apply.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            anchor.addView(this, params);
            showing = true;
        }
        updatePausePlay();
        // Removing before posting keeps a single progress loop running.
        handler.removeCallbacks(showProgress);
        handler.post(showProgress);
        // Removing first makes each show() restart the countdown instead of adding a second one.
        handler.removeCallbacks(fadeOut);
        handler.postDelayed(fadeOut, timeout);
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Removes the bar from the anchor.
     */
    public void hide() {
        // Does nothing when already hidden, so the fade-out and an explicit hide can both run.
        if (!showing) return;
        handler.removeCallbacks(showProgress);
        handler.removeCallbacks(fadeOut);
        anchor.removeView(this);
        showing = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the updates when the activity's window goes away with the bar still up.
        handler.removeCallbacks(showProgress);
        handler.removeCallbacks(fadeOut);
        super.onDetachedFromWindow();
    }

    /**
     * Shows the player's position and duration; returns the position in milliseconds.
     */
    private int setProgress() {
        // During a drag the bar is left to the user and 0 is returned.
        if (dragging) return 0;
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        // The bar is left alone when the duration is unknown (0 or less), which avoids a division
        // by zero.
        if (duration > 0) {
            // Widened to long to avoid overflow: 30,000 of 120,000 ms gives 250.
            progress.setProgress((int) ((long) SEEK_MAX * position / duration));
        }
        // Buffer percent is scaled to the 0..1000 range, so 40% gives 400.
        progress.setSecondaryProgress(player.getBufferPercentage() * SEEK_MAX / 100);
        endTime.setText(MediaUtils.formatDuration(duration / 1000));
        currentTime.setText(MediaUtils.formatDuration(position / 1000));
        return position;
    }

    private void updatePausePlay() {
        // The icon shows the action a tap will take: pause while playing, play otherwise.
        pauseButton.setImageResource(player.isPlaying()
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }
}
