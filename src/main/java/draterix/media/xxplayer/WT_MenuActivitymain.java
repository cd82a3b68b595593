/*
 * Shows a bottom-anchored action menu for one media item and carries out the action the user
 * picks. init reads the item and flags from the launching intent and shows or hides actions
 * depending on whether the item already counts as a favorite. onClick sends each tap to another
 * activity, a confirmation dialog or a file-details dialog, and database changes go through
 * MediaDatabase. Removal and rename run on background threads and the menu closes without waiting
 * for them, while deletion runs on the UI thread. Moving to another playlist waits for a result
 * under request code 20, then broadcasts ACTION_UPDATE_MAIN_FAVORITE and closes.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import draterix.media.xxplayer.app.MyApp;
import draterix.media.xxplayer.db.MediaDatabase;
import draterix.media.xxplayer.model.MediaItem;
import draterix.media.xxplayer.util.CoverCache;
import draterix.media.xxplayer.util.MediaUtils;

public class WT_MenuActivitymain extends Activity implements View.OnClickListener {
	private TextView addToFavoriteView, editFavoriteView, infoView,
			shareView, removeFromFavoriteView, openVideoView, categoryView,
			deleteView, moveFavoriteView;
	/**
	 * Loaded once in init from a string resource; removeFromFavorites uses it as the start of its
	 * confirmation text, followed by the item's location and " ?".
	 */
	private String favoriteDeleteMessage;
	/**
	 * Read from intent extras and false when absent; fromPlayer hides the open action and
	 * fromLastView is forwarded to MediaUtils.playVideo.
	 */
	private Boolean favorite, fromLastView, fromPlayer;
	/**
	 * Taken from EXTRA_TRACK and dereferenced in init without a null check, so callers must supply
	 * that extra.
	 */
	private MediaItem track;
    /**
     * May be null when EXTRA_PLAYLIST_NAME is absent; it is passed unchanged to removeFromFavorite
     * and renameTrack.
     */
    private String playlistName;
	private CoverCache coverCache;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Places the window at the bottom of the screen so the menu opens there rather than
		// centred.
		getWindow().setGravity(Gravity.BOTTOM);
		setContentView(R.layout.wt_activity_menu_main);
		// init must run after setContentView because it looks up the menu views by id.
		init();
	}
	
	private void init() {
		coverCache = MyApp.getInstance().getCoverCache();
		Intent intent = getIntent();
		 favoriteDeleteMessage = this.getString(R.string.dialog_delete_from_favorite_body);

		track = intent.getParcelableExtra("EXTRA_TRACK");
		favorite = intent.getBooleanExtra("EXTRA_IS_FAVORITE", false);
		fromPlayer = intent.getBooleanExtra("EXTRA_IS_FROM_PLAYER",
				false);
		fromLastView = intent.getBooleanExtra("EXTRA_FROM_LAST_VIEW",
				false);
		playlistName = intent.getStringExtra("EXTRA_PLAYLIST_NAME");
		addToFavoriteView = (TextView) findViewById(R.id.menuAddToFavorite);
		removeFromFavoriteView = (TextView) findViewById(R.id.menuRemoveToFavorite);
		editFavoriteView  = (TextView) findViewById(R.id.menuEditFavorite);
		openVideoView = (TextView) findViewById(R.id.menuOpenVideo);
		shareView = (TextView) findViewById(R.id.menuShareLink);
		categoryView = (TextView) findViewById(R.id.menuCategory);
		deleteView = (TextView) findViewById(R.id.menuDelete);
		infoView = (TextView) findViewById(R.id.menuInfo);
		moveFavoriteView = (TextView)findViewById(R.id.moveFavorite);
        track.getStream();
		shareView.setText(R.string.share);

		// Either the intent flag or MyApp's own check marks the item as a favorite, so an item
		// opened without the flag can still get the favorite actions. Only this branch attaches a
		// listener to the move action; the other branch hides it. Edit stays visible in both
		// branches.
		if (favorite ||  MyApp.getInstance().containsVideo(track)) {
			moveFavoriteView.setVisibility(View.VISIBLE);
			addToFavoriteView.setVisibility(View.GONE);
			removeFromFavoriteView.setVisibility(View.VISIBLE);
			editFavoriteView.setVisibility(View.VISIBLE);
			moveFavoriteView.setOnClickListener(this);
		} else {
			moveFavoriteView.setVisibility(View.GONE);
			addToFavoriteView.setVisibility(View.VISIBLE);
			removeFromFavoriteView.setVisibility(View.GONE);
			editFavoriteView.setVisibility(View.VISIBLE);
		}
		// Every action shares this activity as listener, and onClick tells them apart by view id.
		categoryView.setOnClickListener(this);
		deleteView.setOnClickListener(this);
		infoView.setOnClickListener(this);
		addToFavoriteView.setOnClickListener(this);
		removeFromFavoriteView.setOnClickListener(this);
		editFavoriteView.setOnClickListener(this);
		shareView.setOnClickListener(this);

		openVideoView.setOnClickListener(this);
		// The track id serves as the category label; a null or empty id hides the category action.
		String category = track.getTrackId();

		if (TextUtils.isEmpty(category))
			categoryView.setVisibility(View.GONE);
		else {
			categoryView.setVisibility(View.VISIBLE);
			categoryView.setText(category);
		}
		// Opened from the player, offering to open the video again is pointless, so that action is
		// hidden.
		if (fromPlayer) {
			openVideoView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(final View v) {
		Intent intent;

		// Some cases finish the menu at once; the rename, delete, info, remove and move cases
		// leave it open until a dialog button or a returned result decides.
		switch (v.getId()) {

		case R.id.menuEditFavorite:
			showRenameDialog(track);
			break;
		// Hands the track to the playlist picker in a new task with CLEAR_TOP and closes the menu
		// straight away.
		case R.id.menuAddToFavorite:
			 intent = new Intent(WT_MenuActivitymain.this,
					MoveToPlaylistActivity.class);
			intent.putExtra("EXTRA_TRACK", (Parcelable) track);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			this.finish();
			break;
		case R.id.menuCategory:
			// a separate item describing the category is passed on, the track itself stays unchanged
			MediaItem categoryItem = new MediaItem();
			// The category item's path is the track id, marked with type "media".
			categoryItem.setPath(track.getTrackId());
			categoryItem.setType("media");

			intent = new Intent(WT_MenuActivitymain.this, WT_CategoryActivity.class);
			intent.putExtra("EXTRA_TRACK", (Parcelable) categoryItem);
			startActivity(intent );
			this.finish();
			break;
		case R.id.menuDelete:
			// The file path is shown in the message and handed on as the second argument to
			// deleteMedia.
			confirmDelete(track.getTitle(), track.getStream(), track.getLocation());
			break;
		case R.id.menuInfo:
			// Here the dialog title receives the location and the file path receives the stream.
			showFileInfo(track.getLocation(), track.getStream());
			break;
		case R.id.menuRemoveToFavorite:
			removeFromFavorites(track);
			break;
		case R.id.menuOpenVideo:
            MediaUtils.playVideo(WT_MenuActivitymain.this, track, fromLastView);
			this.finish();
			break;
		case R.id.menuShareLink:
			intent = new Intent(Intent.ACTION_SEND);
			// Whether any app accepts it is checked through canHandleIntent before the chooser
			// opens.
			intent.setType("video/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///"
					+ track.getStream()));
			if (MediaUtils.canHandleIntent(WT_MenuActivitymain.this, intent))
				startActivity(Intent.createChooser(intent, getResources()
						.getString(R.string.share)));
			else
				Toast.makeText(WT_MenuActivitymain.this,
						R.string.cannot_share, Toast.LENGTH_SHORT).show();
			// The menu finishes whether the chooser opened or the cannot-share toast was shown.
			this.finish();
			break;
		case R.id.moveFavorite:
			// Request code 20 is matched in onActivityResult; the menu stays open until that
			// result arrives.
			startActivityForResult(new Intent(WT_MenuActivitymain.this,
					MoveToOtherPlaylistActivity.class).putExtra("EXTRA_TRACK", (Parcelable)track), 20);
			break;
		}
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for request 20 refreshes listeners and closes; a cancelled move leaves
		// the menu open.
		if (requestCode == 20 && resultCode == Activity.RESULT_OK) {
			sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));
			this.finish();
		}

	}

	/**
	 * Asks for confirmation first. On OK, the removal starts on a new thread with the application
	 * context, and the menu finishes right after starting it, so it does not wait for the removal
	 * to end.
	 */
	private void removeFromFavorites(final MediaItem item) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_delete_from_favorite_title);
		builder.setMessage(favoriteDeleteMessage + item.getLocation() + " ?");
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				new Thread(new Runnable() {
					public void run() {
						MediaDatabase.removeFromFavorite(WT_MenuActivitymain.this
										.getApplicationContext(), item, playlistName);
					}
				}).start();
				WT_MenuActivitymain.this.finish();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();

	}

	/**
	 * Prefills the field with the item's path and renames the item within playlistName using the
	 * trimmed input.
	 */
	private void showRenameDialog(final MediaItem item){
		LayoutInflater factory = LayoutInflater.from(WT_MenuActivitymain.this);
		final View dialogView = factory.inflate(R.layout.dialog_edit_video, null);
		final EditText editText = (EditText)dialogView.findViewById(R.id.titleEdit);
		try{
			String title = item.getPath();
			editText.setText(title);
			// Puts the cursor at the end of the text. A null path throws at length(); the catch
			// leaves the field empty and the dialog still opens.
			editText.setSelection(title.length());
		}catch(Exception e){
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(WT_MenuActivitymain.this);
		builder.setTitle(R.string.rename);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				final String title = editText.getText().toString().trim();
				// Input is trimmed first, so for example "   " becomes empty: a toast appears,
				// nothing is saved and the menu stays open.
				if(TextUtils.isEmpty(title)){
					Toast.makeText(WT_MenuActivitymain.this, R.string.empty_field, Toast.LENGTH_SHORT).show();

				}else{
					new Thread(new Runnable() {
						public void run() {
							new Thread(new Runnable() {
								public void run() {
									MediaDatabase.renameTrack(WT_MenuActivitymain.this
													.getApplicationContext(), item, playlistName,title);
								}
							}).start();
						}
					}).start();

					// The rename runs off the UI thread and the menu closes without waiting for it
					// to finish.
					WT_MenuActivitymain.this.finish();
				}

			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.cancel();
			}
		});
		builder.setView(dialogView);
		builder.show();
	}

	/**
	 * Deletes on the calling thread after confirmation; the menu closes only when deleteMedia
	 * reports success, and a false result or an exception both end in the same toast.
	 */
	protected void confirmDelete(final String title, final String path,
			final String location) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		// The prefix ends in a space because it also begins the message: prefix + location + "
		// ?\n" + path.
		final String deletePrefix = this.getString(R.string.dialog_delete_from_media_title) + " ";
		
		builder.setTitle(deletePrefix);
		builder.setMessage(deletePrefix + location + " ?\n" + path);
		
		// Kept as a final local so the anonymous button listener can pass it to deleteMedia and
		// the toasts.
		final Activity activity = this;
		
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int which) {
						boolean deleted = false;
						try{
	
							deleted = MediaDatabase.deleteMedia(activity, title, path);
	
							if(deleted)
								WT_MenuActivitymain.this.finish();
							else
								Toast.makeText(activity,
										R.string.cannot_delete_file,
										Toast.LENGTH_SHORT).show();
						}catch(Exception e){
							Toast.makeText(activity,
									R.string.cannot_delete_file,
									Toast.LENGTH_SHORT).show();
						}
					}	
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Builds an HTML message of bold labels and values, one per line with <br>, and shows it in a
	 * dialog through Html.fromHtml. A null or empty path shows nothing. If anything in the first
	 * path throws, the catch appends only file facts to the same builder, so lines added before
	 * the failure stay. Only that fallback dialog's Close button also finishes the menu. The
	 * finally block releases the retriever on both paths.
	 */
	protected void showFileInfo(final String title, final String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return;
		}

		StringBuilder message = new StringBuilder();

		File file = new File(filePath);

		String fullPath = file.getAbsolutePath();

        MediaMetadataRetriever mRetriever = null;

        try{
            try{
                mRetriever = new MediaMetadataRetriever();
                FileInputStream inputStream = new FileInputStream(file);
                // The retriever reads through the descriptor, so the stream is closed only after
                // setDataSource returns or throws.
                try {
                    mRetriever.setDataSource(inputStream.getFD());
                } finally {
                    inputStream.close();
                }
                String width = mRetriever
                        .extractMetadata( MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                // Width and height lines appear only when the retriever returns a non-empty value.
                if (!TextUtils.isEmpty(width))
                    message.append(MediaUtils.boldResource(this, R.string.video_width))
                            .append(": ").append(width).append("<br>");

                String height = mRetriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                if (!TextUtils.isEmpty(height))
                    message.append(MediaUtils.boldResource(this, R.string.video_height))
                            .append(": ").append(height).append("<br>");


                try {
                    // Duration comes back as milliseconds in a string and is divided by 1000
                    // before formatting, so "125000" becomes 125 seconds. A null or non-numeric
                    // value throws; only this line is skipped and the rest of the message still
                    // builds.
                    int duration = Integer.valueOf(mRetriever.extractMetadata
                            (MediaMetadataRetriever.METADATA_KEY_DURATION));
                    message.append(MediaUtils.boldResource(this, R.string.duration))
                            .append(": ").append(MediaUtils.formatDuration(duration / 1000)).append("<br>");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // File.length() gives 0 for a file that does not exist, so a size line still
                    // appears.
                    String size = MediaUtils.formatSize(file.length());
                    message.append(MediaUtils.boldResource(this, R.string.size))
                            .append(": ").append(size).append("<br>");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The read, write and execute lines show yes or no from the File permission checks
                // as seen by this process.
                String read = (file.canRead() ? getString(R.string.yes)
                        : getString(R.string.no));
                message.append(MediaUtils.boldResource(this, R.string.can_read))
                        .append(": ").append(read).append("<br>");

                read = (file.canWrite() ? getString(R.string.yes)
                        : getString(R.string.no));
                message.append(MediaUtils.boldResource(this, R.string.can_write))
                        .append(": ").append(read).append("<br>");

                read = (file.canExecute() ? getString(R.string.yes)
                        : getString(R.string.no));
                message.append(MediaUtils.boldResource(this, R.string.can_execute))
                        .append(": ").append(read).append("<br>");

                // Formats the modification time as day, short month name, year and 24-hour time in
                // brackets, in the device locale; File.lastModified() returns 0 for a missing
                // file.
                Date lastModDate = new Date(file.lastModified());
                SimpleDateFormat formatter = new SimpleDateFormat("d MMM yyyy (HH:mm)", Locale.getDefault());
                read = formatter.format(lastModDate);
                message.append(MediaUtils.boldResource(this, R.string.modified))
                        .append(": ").append(read).append("<br>");

                if (!TextUtils.isEmpty(fullPath))
                    message.append(MediaUtils.boldResource(this, R.string.fullPath))
                            .append(": ").append(fullPath).append("<br>");

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(title + "");
                builder.setMessage(Html.fromHtml(message.toString()));
                builder.setNegativeButton(R.string.close,
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog,
                                                final int which) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();

            }catch(Exception e){
                // metadata could not be read: show the plain file details only
                e.printStackTrace();

                // The fallback repeats the plain file facts, each in the same format as the first
                // path.
                try {
                    String size = MediaUtils.formatSize(file.length());
                    message.append(MediaUtils.boldResource(this, R.string.size))
                            .append(": ").append(size).append("<br>");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                String read = (file.canRead() ? getString(R.string.yes)
                        : getString(R.string.no));
                message.append(MediaUtils.boldResource(this, R.string.can_read))
                        .append(": ").append(read).append("<br>");

                read = (file.canWrite() ? getString(R.string.yes)
                        : getString(R.string.no));
                message.append(MediaUtils.boldResource(this, R.string.can_write))
                        .append(": ").append(read).append("<br>");

                read = (file.canExecute() ? getString(R.string.yes)
                        : getString(R.string.no));
                message.append(MediaUtils.boldResource(this, R.string.can_execute))
                        .append(": ").append(read).append("<br>");

                Date lastModDate = new Date(file.lastModified());
                SimpleDateFormat formatter = new SimpleDateFormat("d MMM yyyy (HH:mm)", Locale.getDefault());
                read = formatter.format(lastModDate);
                message.append(MediaUtils.boldResource(this, R.string.modified))
                        .append(": ").append(read).append("<br>");

                if (!TextUtils.isEmpty(fullPath))
                    message.append(MediaUtils.boldResource(this, R.string.fullPath))
                            .append(": ").append(fullPath).append("<br>");

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(title + "");
                builder.setMessage(Html.fromHtml(message.toString()));
                builder.setNegativeButton(R.string.close,
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog,
                                                final int which) {
                                dialog.dismiss();
                                WT_MenuActivitymain.this.finish();
                            }
                        });
                builder.create().show();
            }
        }finally {
            // release runs after either path; errors from it are only logged. The retriever is
            // null only when its constructor threw.
            if (mRetriever != null){
                try {
                    mRetriever.release();

                    Log.i("mRetriever", "mRetriever release()");
                }catch (Exception e){
                    e.printStackTrace();
                }

            }else
                Log.i("mRetriever","mRetriever is null");

        }
	}
}
