/*
 * Drives the video player under Robolectric from start to end. Each test taps the second row of
 * the main screen, builds the player activity from the intent that tap starts, fires the surface
 * callbacks by hand, and then checks the shadow media player behind it. setUp makes three clips,
 * a, b and c, so the tapped row is b and the player's playlist runs b, c, a. The field last holds
 * the controller of the player built most recently, and the tests' pause and stop steps act on it.
 * Controller buttons are found only after a touch has added the controller to the surface
 * container.
 */
package draterix.media.xxplayer.player_video;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import draterix.media.xxplayer.BaseActivity;
import draterix.media.xxplayer.R;
import draterix.media.xxplayer.Videos;
import draterix.media.xxplayer.WT_MainActivity;
import draterix.media.xxplayer.WT_MenuActivity;
import draterix.media.xxplayer.app.MyApp;
import draterix.media.xxplayer.model.MediaItem;
import draterix.media.xxplayer.views.HorizontalListView;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player as a tap in the main list starts it: playlist, controller, strip, completion. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Holds the clip files for one test; JUnit deletes the folder after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private File a, b, c;
    /**
     * Set by play and by the aspect test. A lifecycle step on it reaches the latest player built,
     * which need not be the player a test variable names.
     */
    private ActivityController<VideoPlayerActivity_dba> last;

    @Before
    public void setUp() throws Exception {
        // Runs before any clip is made, so the clips are created with the media store already
        // registered.
        Videos.registerMediaStore();
        a = video("a.mp4");
        b = video("b.mp4");
        c = video("c.mp4");
    }

    private File video(String name) throws Exception {
        File f = Videos.create(app, tmp.getRoot(), "Movies", name, 60000, 1000, 16);
        // The shadow player takes the clip's 60000 ms duration and zero preparation delay from
        // this entry, and the completion tests depend on that length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        return f;
    }

    /** Starts the main screen, taps its second row, returns the intent that tap starts. */
    private Intent tapSecond() {
        WT_MainActivity main = Videos.start();
        AbsListView grid = main.findViewById(R.id.grid);
        // Row index 1 is clicked with the adapter's own view and id for that row, as a real tap
        // would deliver them.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, grid.getAdapter().getItemId(1));
        // Runs posted work, so the start request is recorded before it is read.
        Videos.idle();
        return shadowOf(main).getNextStartedActivity();
    }

    private VideoPlayerActivity_dba play(Intent intent) {
        // setup runs create, start, postCreate, resume and visible. The controller is kept in last
        // for later lifecycle steps.
        last = Robolectric.buildActivity(VideoPlayerActivity_dba.class, intent).setup();
        return surface(last.get());
    }

    /** Creates the player's surface, as Android does once the window shows. */
    private static VideoPlayerActivity_dba surface(VideoPlayerActivity_dba player) {
        // The fake holder does not call its callbacks by itself, so each registered callback gets
        // surfaceCreated here; without this the player never sees a surface.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((android.view.SurfaceView) player.findViewById(R.id.videoSurface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Videos.idle();
        return player;
    }

    private static MediaPlayer mp(VideoPlayerActivity_dba player) {
        // Reads the activity's private mediaPlayer field by reflection, so the name must match
        // that field.
        return ReflectionHelpers.getField(player, "mediaPlayer");
    }

    private static ShadowMediaPlayer media(VideoPlayerActivity_dba player) {
        return shadowOf(mp(player));
    }

    private static void assertPlays(File file, VideoPlayerActivity_dba player) {
        assertEquals(DataSource.toDataSource(file.getAbsolutePath()), media(player).getDataSource());
    }

    /** Touches the screen, which shows the controller, and returns it. */
    private static VideoControllerView controller(VideoPlayerActivity_dba player) {
        long t = SystemClock.uptimeMillis();
        // Each call touches again, so every click shows the controller anew before pressing a
        // button on it.
        player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 300, 0));
        ViewGroup container = player.findViewById(R.id.videoSurfaceContainer);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof VideoControllerView) {
                return (VideoControllerView) container.getChildAt(i);
            }
        }
        throw new AssertionError("no controller shown");
    }

    private static void click(VideoPlayerActivity_dba player, int id) {
        controller(player).findViewById(id).performClick();
        Videos.idle();
    }

    private static void touch(View view, int action, float x, long down) {
        // The DOWN and UP of one tap are passed the same down time, so the strip sees them as one
        // gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, 40, 0));
    }

    @Test
    public void secondVideoPlaysFirstInRotatedListAndNextPreviousFinishPastEnds() {
        Intent intent = tapSecond();
        assertEquals(VideoPlayerActivity_dba.class.getName(), intent.getComponent().getClassName());
        VideoPlayerActivity_dba player = play(intent);
        ListAdapter strip = ((HorizontalListView) player.findViewById(R.id.hlv)).getAdapter();
        // The playlist starts at the tapped clip and wraps round: b, c, then a.
        assertEquals(3, strip.getCount());
        assertEquals(b.getAbsolutePath(), ((MediaItem) strip.getItem(0)).getStream());
        assertEquals(c.getAbsolutePath(), ((MediaItem) strip.getItem(1)).getStream());
        assertEquals(a.getAbsolutePath(), ((MediaItem) strip.getItem(2)).getStream());
        assertPlays(b, player);
        assertEquals(State.STARTED, media(player).getState());

        click(player, R.id.next);
        assertPlays(c, player);
        assertEquals(State.STARTED, media(player).getState());
        click(player, R.id.next);
        assertPlays(a, player);
        click(player, R.id.prev);
        assertPlays(c, player);
        click(player, R.id.next);
        // From c, next reaches a, and a second next runs past the end, which finishes the player
        // rather than wrapping to b.
        click(player, R.id.next);
        assertTrue(player.isFinishing());

        // A fresh player starts at b, the head of its list, so prev runs past the start and
        // finishes it as well.
        VideoPlayerActivity_dba again = play(intent);
        click(again, R.id.prev);
        assertTrue(again.isFinishing());
    }

    @Test
    public void completionPlaysNextOnlyWithSwitchToNextVideoAndNotWhenStopped() {
        Intent intent = tapSecond();
        VideoPlayerActivity_dba player = play(intent);
        // Advancing the looper by 61 s passes the 60 s duration, so the shadow fires completion
        // and the player moves on to c.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertPlays(c, player);

        VideoPlayerActivity_dba stopped = play(intent);
        // last is now the second player. Once stopped, it ignores completion and stays on b.
        last.pause().stop();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertPlays(b, stopped);

        // This is a static flag, so it applies to every player built after this line.
        BaseActivity.playNextVideo = false;
        VideoPlayerActivity_dba stays = play(intent);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertPlays(b, stays);
        assertFalse(stays.isFinishing());
    }

    @Test
    public void leavingPausesReturningPlaysAgainAndDestroyReleases() {
        VideoPlayerActivity_dba player = play(tapSecond());
        // With EMULATE, a call the shadow's state forbids moves it to the error state instead of
        // passing silently.
        media(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        last.pause().stop();
        // Stopping the activity only pauses playback; the player is not released.
        assertEquals(State.PAUSED, media(player).getState());
        last.restart().resume();
        // After restart and resume the surface is created again by hand, as Android would do when
        // the window returns.
        surface(player);
        assertEquals(State.STARTED, media(player).getState());
        assertPlays(b, player);
        // No toast means that no playback error reached the user across the pause and resume.
        assertEquals(0, ShadowToast.shownToastCount());
        last.pause().stop().destroy();
        // END is the shadow's state after release, so destroy frees the player.
        assertEquals(State.END, media(player).getState());
    }

    @Test
    public void narrowVideoKeepsItsAspectRatioInPortrait() {
        last = Robolectric.buildActivity(VideoPlayerActivity_dba.class, tapSecond()).setup();
        VideoPlayerActivity_dba player = last.get();
        // The size is set on the shadow before the surface exists, so it is in place when surface
        // creation sizes the view.
        ReflectionHelpers.setField(media(player), "videoWidth", 400);
        ReflectionHelpers.setField(media(player), "videoHeight", 300);
        surface(player);
        Point screen = new Point();
        player.getWindowManager().getDefaultDisplay().getSize(screen);
        ViewGroup.LayoutParams params = player.findViewById(R.id.videoSurface).getLayoutParams();
        assertEquals(screen.x, params.width);
        // 400 by 300 is 4:3, so a full width w gives a height of w*3/4; a 320-pixel-wide screen
        // gives 240.
        assertEquals(screen.x * 3 / 4, params.height);
    }

    @Test
    public void controllerButtonsSeekBarsAndRepeatReachThePlayer() {
        Intent intent = tapSecond();
        VideoPlayerActivity_dba player = play(intent);
        click(player, R.id.pause);
        assertEquals(State.PAUSED, media(player).getState());

        SeekBar progress = controller(player).findViewById(R.id.mediacontroller_progress);
        // One DPAD_RIGHT step moves the bar.
        progress.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        Videos.idle();
        // The bar has a scale of 1000 over 60000 ms, so a progress of 50 seeks to 3000 ms.
        int seeked = 60000 * progress.getProgress() / 1000;
        assertTrue(seeked > 0);
        assertEquals(seeked, media(player).getCurrentPositionRaw());
        click(player, R.id.ffwd);
        // ffwd adds 10000 ms, and the rew press below takes it back.
        assertEquals(seeked + 10000, media(player).getCurrentPositionRaw());
        click(player, R.id.rew);
        assertEquals(seeked, media(player).getCurrentPositionRaw());
        click(player, R.id.pause);
        // Pause is a toggle, so the second press starts playback again.
        assertEquals(State.STARTED, media(player).getState());

        ((SeekBar) controller(player).findViewById(R.id.volume)).setProgress(40);
        // Progress 40 gives volume 0.4 on the player and is also stored app-wide.
        assertEquals(0.4f, media(player).getLeftVolume(), 0.001f);
        assertEquals(40, MyApp.getInstance().getVolume());
        VideoPlayerActivity_dba next = play(intent);
        // A player built afterwards starts at the stored volume, with its bar at 40.
        assertEquals(0.4f, media(next).getLeftVolume(), 0.001f);
        assertEquals(40, ((SeekBar) controller(next).findViewById(R.id.volume)).getProgress());

        // This still acts on the first player after the second was built, because click touches
        // the player passed in.
        click(player, R.id.repeat);
        ImageView repeat = controller(player).findViewById(R.id.repeat);
        assertTrue(mp(player).isLooping());
        assertEquals(R.drawable.menu_repeate_hover, shadowOf(repeat.getDrawable()).getCreatedFromResId());
        click(player, R.id.repeat);
        assertFalse(mp(player).isLooping());
        // The repeat icon follows the looping flag: the hover drawable while on, menu_nopeate
        // while off.
        assertEquals(R.drawable.menu_nopeate, shadowOf(repeat.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void stripTapPlaysThatVideoAndLongPressOpensTrackMenu() {
        VideoPlayerActivity_dba player = play(tapSecond());
        // The playlist button shows the strip, which is checked as visible next.
        click(player, R.id.playlist);
        HorizontalListView strip = player.findViewById(R.id.hlv);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertTrue(strip.getChildCount() >= 2);
        int x0 = strip.getChildAt(0).getWidth() / 2;
        // x0 is the centre of the first row, and x1 is one row width further, the centre of the
        // second when the rows are the same width.
        int x1 = x0 + strip.getChildAt(0).getWidth();

        long down = SystemClock.uptimeMillis();
        touch(strip, MotionEvent.ACTION_DOWN, x0, down);
        // Holding for 2 s between DOWN and UP makes a long press, which opens the menu for that
        // row's track instead of playing it.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        touch(strip, MotionEvent.ACTION_UP, x0, down);
        Intent menu = shadowOf(player).getNextStartedActivity();
        assertEquals(WT_MenuActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals(b.getAbsolutePath(), ((MediaItem) menu.getParcelableExtra("EXTRA_TRACK")).getStream());
        // The menu is told that it was opened from the player.
        assertTrue(menu.getBooleanExtra("EXTRA_IS_FROM_PLAYER", false));

        down = SystemClock.uptimeMillis();
        touch(strip, MotionEvent.ACTION_DOWN, x1, down);
        touch(strip, MotionEvent.ACTION_UP, x1, down);
        // A quick tap on the second row plays c and hides the strip.
        Videos.idle();
        assertPlays(c, player);
        assertEquals(State.STARTED, media(player).getState());
        assertEquals(View.GONE, strip.getVisibility());
        // the old video's controller is gone with it
        ViewGroup container = player.findViewById(R.id.videoSurfaceContainer);
        for (int i = 0; i < container.getChildCount(); i++) {
            assertFalse(container.getChildAt(i) instanceof VideoControllerView);
        }
    }

    @Test
    public void missingFileFinishesWithToastAndViewerOffHandsFileToAnotherApp() throws Exception {
        Intent intent = tapSecond();
        // The intent already names b, so deleting the file after the tap tests the player's own
        // check.
        assertTrue(b.delete());
        VideoPlayerActivity_dba player = play(intent);
        assertTrue(player.isFinishing());
        assertEquals(app.getString(R.string.file_not_found), ShadowToast.getTextOfLatestToast());

        // b is made again and an outside viewer is registered for VIEW of it as video/mp4, so the
        // tap's intent resolves.
        assertTrue(b.createNewFile());
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(b), "video/mp4");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "other.viewer";
        info.activityInfo.name = "other.viewer.View";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, info);
        WT_MainActivity main = Videos.start();
        // With the built-in player off, the same tap hands the file to another app instead of
        // starting the player.
        BaseActivity.useBuiltInPlayer = false;
        AbsListView grid = main.findViewById(R.id.grid);
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, grid.getAdapter().getItemId(1));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.fromFile(b), started.getData());
    }
}
