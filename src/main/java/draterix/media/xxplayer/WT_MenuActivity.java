/*
 * Shows a pop-up menu of actions for one video passed in through the starting intent: favourite or
 * unfavourite it, move it to another playlist, open its category, show file details, share, rename
 * or delete it. setupViews reads the intent extras into fields once, and every button listener and
 * dialog then works on that same track and playlistName. Database work goes through MediaDatabase,
 * favourite removal and renaming on background threads, deletion on the UI thread. Most actions
 * end by calling finish() so the menu closes once the chosen action has started or succeeded.
 */
package draterix.media.xxplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import draterix.media.xxplayer.app.MyApp;
import draterix.media.xxplayer.model.MediaItem;
import draterix.media.xxplayer.util.CoverCache;
import draterix.media.xxplayer.util.MediaUtils;
import draterix.media.xxplayer.db.MediaDatabase;

@SuppressWarnings("ALL")
public class WT_MenuActivity extends Activity {

    /**
     * Row views found in setupViews; each row gets one click listener that triggers a single menu
     * action.
     */
    LinearLayout favouriteButton;
    LinearLayout transferButton;
    LinearLayout galleryButton;
    LinearLayout infoButton;
    LinearLayout shareButton;
    LinearLayout renameButton;
    LinearLayout deleteButton;
    /**
     * Icon inside the favourite row, switched between the plain and the hover drawable to show
     * whether the track already counts as a favourite.
     */
    ImageView favouriteImage;

    /**
     * Playlist the track was opened from, passed on to the database when removing a favourite or
     * renaming.
     */
    private String playlistName;
    /**
     * Video the menu acts on; every listener dereferences it, so the starting intent must carry
     * EXTRA_TRACK.
     */
    private MediaItem track;

    private String favoriteDeleteMessage;
    /**
     * Filled from getBooleanExtra with a default of false, so these are never null once setupViews
     * has run.
     */
    private Boolean isFavorite;
    private Boolean isFromPlayer;
    private Boolean isFromLastView;
    private CoverCache coverCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wt_activity_menu);
        // Must run after setContentView, since it looks up the row views inside the inflated
        // layout.
        setupViews();
    }

    private void setupViews() {
        coverCache = MyApp.getInstance().getCoverCache();
        Intent intent = getIntent();
        favoriteDeleteMessage = getString(R.string.dialog_delete_from_favorite_body);
        // The extra keys here are the contract with callers; a missing boolean extra counts as
        // false and a missing playlist name leaves playlistName null.
        track = intent.getParcelableExtra("EXTRA_TRACK");
        isFavorite = intent.getBooleanExtra("EXTRA_IS_FAVORITE", false);
        isFromPlayer = intent.getBooleanExtra("EXTRA_IS_FROM_PLAYER", false);
        isFromLastView = intent.getBooleanExtra("EXTRA_FROM_LAST_VIEW", false);
        playlistName = intent.getStringExtra("EXTRA_PLAYLIST_NAME");

        favouriteButton = (LinearLayout) findViewById(R.id.linfavourite);
        transferButton = (LinearLayout) findViewById(R.id.lintransfer);
        galleryButton = (LinearLayout) findViewById(R.id.lingallery);
        infoButton = (LinearLayout) findViewById(R.id.lininfo);
        shareButton = (LinearLayout) findViewById(R.id.linshare);
        renameButton = (LinearLayout) findViewById(R.id.linrename);
        deleteButton = (LinearLayout) findViewById(R.id.lindelete);
        favouriteImage = (ImageView) findViewById(R.id.imgfavourite);

        // A track counts as a favourite if the caller said so or if the app-wide favourite set
        // already holds it; the same test is repeated at click time.
        if (isFavorite || MyApp.getInstance().containsVideo(track)) {
            favouriteImage.setImageResource(R.drawable.menu_favorite_hover);
        } else {
            favouriteImage.setImageResource(R.drawable.menu_favorite);
        }

        favouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click re-checks containsVideo rather than trusting the icon, so the action
                // matches the current favourite state.
                if (isFavorite || MyApp.getInstance().containsVideo(track)) {
                    confirmRemoveFavorite(track);
                } else {
                    // Non-favourites go to the playlist picker instead; the activity flags start
                    // it in a new task and clear anything above it, and this menu closes straight
                    // after.
                    startActivity(new Intent(WT_MenuActivity.this, MoveToPlaylistActivity.class)
                            .putExtra("EXTRA_TRACK", (Parcelable) track).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                }
            }
        });

        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 20 is the one onActivityResult checks, so the two must stay equal.
                startActivityForResult(new Intent(WT_MenuActivity.this, MoveToOtherPlaylistActivity.class)
                        .putExtra("EXTRA_TRACK", (Parcelable) track), 20);
            }
        });

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MediaItem categoryItem = new MediaItem();
                categoryItem.setTitle(track.getTrackId());
                categoryItem.setPath(track.getTrackId());
                categoryItem.setPlaylistName("media");
                startActivity(new Intent(WT_MenuActivity.this, WT_CategoryActivity.class)
                        .putExtra("EXTRA_TRACK", (Parcelable) categoryItem));
                finish();
            }
        });

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Location becomes the dialog title, while the stream is the file path that is
                // actually inspected.
                showFileInfoDialog(track.getLocation(), track.getStream());
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("video/*");
                sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + track.getStream()));
                if (MediaUtils.canHandleIntent(WT_MenuActivity.this, sharingIntent)) {
                    startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share)));
                } else {
                    Toast.makeText(WT_MenuActivity.this, R.string.cannot_share, Toast.LENGTH_SHORT).show();
                }
                // The menu closes whether sharing started or the cannot-share toast was shown.
                finish();
            }
        });

        renameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRenameDialog(track);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion is keyed by title and stream path, while the location is only shown in
                // the confirmation text.
                showDeleteDialog(track.getLocation(), track.getStream(), track.getTitle());
            }
        });

    }
    /*
     *
     * Transfer To another Playlist
     *
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the transfer screen's request code 20 is handled; on RESULT_OK the main favourites
        // list is told by broadcast to refresh and the menu closes, while a cancelled transfer
        // leaves the menu open.
        switch (requestCode) {
            case 20:
                if (resultCode == Activity.RESULT_OK) {
                    // Notify main favorite to response changes.
                    sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));
                    finish();
                }
                break;
        }
    }

    /*
     *
     *Remove a Video From Favorite
     *
     */

    private void confirmRemoveFavorite(final MediaItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_delete_from_favorite_title);
        // The message is the localized prompt followed directly by the item's location and " ?",
        // so the prompt string supplies its own trailing space if one is wanted.
        builder.setMessage(favoriteDeleteMessage + item.getLocation() + " ?");
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removal runs off the UI thread and finish() does not wait for it, so the
                // database may still be changing after the menu has closed.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        MediaDatabase.removeFromFavorite(getApplicationContext(), item,playlistName);
                    }
                }).start();
                finish();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only closes the dialog; the menu activity stays open.
                dialog.dismiss();
            }
        });
        builder.create().show();
    }


    /*
     *
     *Rename The file
     *
     */

    private void showRenameDialog(final MediaItem item) {
        // The edit field starts with the item's path, and the cursor is placed at its end so
        // typing appends.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_edit_video, null);
        final EditText editText = (EditText) dialogView.findViewById(R.id.titleEdit);

        // Any failure while pre-filling, such as a null path making length() throw, is swallowed
        // and the field simply starts empty.
        try {
            String currentName = item.getPath();
            editText.setText(currentName);
            editText.setSelection(currentName.length());
        } catch (Exception e) {
            // Ignore any error
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.rename);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Surrounding whitespace is dropped, so a name of only spaces counts as empty and
                // triggers the toast instead of a rename.
                final String newName = editText.getText().toString().trim();
                if (TextUtils.isEmpty(newName)) {
                    // The positive button still dismisses the dialog, so on empty input the user
                    // is left on the menu and must open Rename again.
                    Toast.makeText(WT_MenuActivity.this, R.string.empty_field, Toast.LENGTH_SHORT).show();
                } else {
                    // The rename itself runs on a background thread and finish() is called without
                    // waiting for it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    MediaDatabase.renameTrack(getApplicationContext(), item, playlistName,newName);
                                }
                            }).start();
                        }
                    }).start();
                    finish();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // cancel() rather than dismiss() also fires any cancel listener, though none is
                // set here.
                dialog.cancel();
            }
        });
        builder.setView(dialogView);
        builder.show();
    }
    /*
     *
     *Delete A Video
     *
     */

    protected void showDeleteDialog(final String name, final String path, final String title) {
        // The builder is used from inside the click listener, where this would mean the listener,
        // so the enclosing activity is captured as activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final Activity activity = this;
        // deletePrefix ends in a space and is used both as the title and as the start of the
        // message, for example prefix + name + " ?" followed by the path on a new line.
        String deletePrefix = getString(R.string.dialog_delete_from_media_title) + " ";
        builder.setTitle(deletePrefix);
        builder.setMessage(deletePrefix + name + " ?\n" + path);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Deletion runs on the UI thread; true closes the menu, while false or any
                    // exception leaves it open with the same cannot-delete toast.
                    if (MediaDatabase.deleteMedia(activity, title, path)) {
                        finish();
                    } else {
                        Toast.makeText(activity, R.string.cannot_delete_file, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(activity, R.string.cannot_delete_file, Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }


    /*
     *
     * Show FileInfo
     *
     */
    protected void showFileInfoDialog(String title, String filePath) {
        // With an empty or null path nothing is shown and the menu stays open.
        if (!TextUtils.isEmpty(filePath)) {
            StringBuilder sb = new StringBuilder();
            // Each detail line is built as HTML, a bold label, ": ", the value and a <br>, then
            // rendered with Html.fromHtml.
            File file = new File(filePath);

            String fullPath = file.getAbsolutePath();

            MediaMetadataRetriever mRetriever = null;

            try {
                mRetriever = new MediaMetadataRetriever();
                // The retriever reads from the file descriptor; the stream is closed whether
                // setDataSource succeeds or throws.
                FileInputStream inputStream = new FileInputStream(file);
                try {
                    mRetriever.setDataSource(inputStream.getFD());
                } finally {
                    inputStream.close();
                }

                String width = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                // Width and height lines are added only when the metadata holds a value, so
                // audio-only files or files without video size skip them.
                if (!TextUtils.isEmpty(width)) {
                    sb.append(MediaUtils.boldResource(this, R.string.video_width)).append(": ").append(width).append("<br>");
                }

                String height = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                if (!TextUtils.isEmpty(height)) {
                    sb.append(MediaUtils.boldResource(this, R.string.video_height)).append(": ").append(height).append("<br>");
                }

                try {
                    // Duration metadata is in milliseconds and is cut to whole seconds before
                    // formatting, so 125500 becomes 125; a missing value makes Integer.valueOf
                    // throw and only this line is skipped.
                    int duration = Integer.valueOf(mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    sb.append(MediaUtils.boldResource(this, R.string.duration)).append(": ").append(MediaUtils.formatDuration(duration / 1000)).append("<br>");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Size is formatted separately so a failure here drops only the size line and
                    // the rest of the dialog still shows.
                    String size = MediaUtils.formatSize(file.length());
                    sb.append(MediaUtils.boldResource(this, R.string.size)).append(": ").append(size).append("<br>");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Read, write and execute flags reflect this app's own access to the file, shown
                // as the localized yes or no.
                String canRead = file.canRead() ? getString(R.string.yes) : getString(R.string.no);
                sb.append(MediaUtils.boldResource(this, R.string.can_read)).append(": ").append(canRead).append("<br>");

                String canWrite = file.canWrite() ? getString(R.string.yes) : getString(R.string.no);
                sb.append(MediaUtils.boldResource(this, R.string.can_write)).append(": ").append(canWrite).append("<br>");

                String canExecute = file.canExecute() ? getString(R.string.yes) : getString(R.string.no);
                sb.append(MediaUtils.boldResource(this, R.string.can_execute)).append(": ").append(canExecute).append("<br>");

                Date lastModDate = new Date(file.lastModified());
                // The modified time uses the device locale and a day, short month, year and
                // 24-hour time pattern.
                SimpleDateFormat formatter = new SimpleDateFormat("d MMM yyyy (HH:mm)", Locale.getDefault());
                String dateModified = formatter.format(lastModDate);
                sb.append(MediaUtils.boldResource(this, R.string.modified)).append(": ").append(dateModified).append("<br>");

                if (!TextUtils.isEmpty(fullPath)) {
                    sb.append(MediaUtils.boldResource(this, R.string.fullPath)).append(": ").append(fullPath).append("<br>");
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Concatenating with an empty string turns a null title into the text "null"
                // instead of passing null.
                builder.setTitle("" + title);
                builder.setMessage(Html.fromHtml(sb.toString()));
                builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Closing the full details dialog also closes the menu.
                        finish();
                    }
                });
                builder.create().show();
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    // Lines appended before the failure are still in sb, since the builder is
                    // reused rather than rebuilt.
                    String size = MediaUtils.formatSize(file.length());
                    sb.append(MediaUtils.boldResource(this, R.string.size)).append(": ").append(size).append("<br>");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                String canRead = file.canRead() ? getString(R.string.yes) : getString(R.string.no);
                sb.append(MediaUtils.boldResource(this, R.string.can_read)).append(": ").append(canRead).append("<br>");

                String canWrite = file.canWrite() ? getString(R.string.yes) : getString(R.string.no);
                sb.append(MediaUtils.boldResource(this, R.string.can_write)).append(": ").append(canWrite).append("<br>");

                String canExecute = file.canExecute() ? getString(R.string.yes) : getString(R.string.no);
                sb.append(MediaUtils.boldResource(this, R.string.can_execute)).append(": ").append(canExecute).append("<br>");

                Date lastModDate = new Date(file.lastModified());
                SimpleDateFormat formatter = new SimpleDateFormat("d MMM yyyy (HH:mm)", Locale.getDefault());
                String dateModified = formatter.format(lastModDate);
                sb.append(MediaUtils.boldResource(this, R.string.modified)).append(": ").append(dateModified).append("<br>");

                if (!TextUtils.isEmpty(fullPath)) {
                    sb.append(MediaUtils.boldResource(this, R.string.fullPath)).append(": ").append(fullPath).append("<br>");
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("" + title);
                builder.setMessage(Html.fromHtml(sb.toString()));
                // In this fallback dialog Close only dismisses it, leaving the menu open, unlike
                // the full details dialog.
                builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            } finally {
                // The retriever is released on every path; it is null only if its constructor
                // threw, which is logged instead.
                if (mRetriever != null) {
                    try {
                        mRetriever.release();
                        Log.i("mRetriever", "mRetriever release()");
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                } else {
                    Log.i("mRetriever", "mRetriever is null");
                }
            }
        }
    }
}
