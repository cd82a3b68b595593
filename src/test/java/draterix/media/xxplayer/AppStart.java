/*
 * Drives a whole app start under Robolectric with native graphics and dumps what results. First, a
 * recursive walk of the directory in the videos system property passes every regular file to
 * Videos.add. Then Videos.start() brings up the main activity, and runStartedServices plays the
 * host's part for each service the app queued. Only after that are the toolbar title, the drawer
 * row names and the list rows printed and the decor view rendered to a PNG. Because the services
 * run first, the printout reflects the state they leave behind.
 */
package draterix.media.xxplayer;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: mvn -q test -Dtest=AppStart -Dvideos=DIR. Registers the media-store stand-in with one
 * video for each file under DIR, starts MyApp and WT_MainActivity as Android's launcher does,
 * runs the services it started, prints what the screen shows and writes it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Videos.registerMediaStore();
        // An absent property gives the empty default, which skips adding files altogether.
        String dir = System.getProperty("videos", "");
        if (!dir.isEmpty()) {
            addAll(new File(dir));
        }
        WT_MainActivity activity = Videos.start();
        runStartedServices();

        Toolbar toolbar = activity.findViewById(R.id.toolbar_actionbar);
        System.out.println("Toolbar: " + toolbar.getTitle());
        System.out.println("Drawer:");
        printTexts(activity.findViewById(R.id.fragment_drawer), R.id.item_name);
        System.out.println("List:");
        AbsListView list = activity.findViewById(R.id.grid);
        // The null check lets a page without a grid print an empty list instead of failing. Each
        // row is built by the adapter with no recycled view, so it shows the adapter's data for
        // position i.
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("  " + ((TextView) row.findViewById(R.id.title)).getText()
                    + "  " + ((TextView) row.findViewById(R.id.time)).getText());
        }

        // The decor view is measured and laid out explicitly at exactly 1080 by 1920, the bitmap's
        // size, so every view has bounds before it is drawn.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and the target folder must
        // exist there or the stream throws FileNotFoundException.
        File out = new File("target/screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // The quality value has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen: " + out.getAbsolutePath());
    }

    /** The host's part: runs each service that the app started until it stops itself. */
    @SuppressWarnings("unchecked")
    private static void runStartedServices() throws Exception {
        Intent intent;
        // Loops until no started-service intent is left, so a service queued while another one
        // runs is picked up in a later round.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // The intent's component names the service class, which is loaded by name and cast to
            // a Service type.
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // startCommand(0, 1) passes no flags and start id 1.
            Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
            // Polls every 50 ms until the service reports that it stopped itself, which is how its
            // background work is awaited.
            while (!shadowOf(service).isStoppedBySelf()) {
                Thread.sleep(50);
            }
            // Videos.idle() runs after each service, before the next queued intent is read.
            Videos.idle();
        }
    }

    private static void addAll(File file) {
        // listFiles returns null for a plain file (and for an unreadable directory), and that case
        // is treated as a leaf and added. lastModified is in milliseconds, so 5123 becomes 5
        // seconds.
        File[] children = file.listFiles();
        if (children == null) {
            Videos.add(RuntimeEnvironment.getApplication(), file, 0, file.lastModified() / 1000);
            return;
        }
        for (File child : children) {
            addAll(child);
        }
    }

    /**
     * Depth-first walk that prints, in child order, the text of every TextView with the given id,
     * at any depth.
     */
    private static void printTexts(View view, int id) {
        if (view.getId() == id && view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), id);
            }
        }
    }
}
