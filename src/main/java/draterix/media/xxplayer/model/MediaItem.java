/*
 * Holds one media entry: title, path, stream, artwork, ids, playlist and channel fields, an
 * enabled flag and a position. It can be passed between components as a Parcelable or written out
 * as Serializable. The Parcel constructor reads fields in exactly the order writeToParcel writes
 * them, so the two must change together. Equality and hashing depend only on title, stream, type
 * and path.
 */
package draterix.media.xxplayer.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class MediaItem implements Parcelable, Serializable {
	private String title, path, artwork, trackId, playlistName, type, stream;
	private String other;
	/**
	 * These default empty strings apply only to the no-arg constructor. The Parcel constructor
	 * overwrites them with whatever was written.
	 */
	private String channelTitle = "";
	private boolean enabled = true;
	private int position;
	private String note = "";

	public MediaItem() {
	}

	/**
	 * Reads must follow writeToParcel one for one. Swapping two reads of the same kind would load
	 * values into the wrong fields without any error.
	 */
	public MediaItem(Parcel parcel) {
		title = parcel.readString();
		path = parcel.readString();
		artwork = parcel.readString();
		trackId = parcel.readString();
		playlistName = parcel.readString();
		channelTitle = parcel.readString();
		type = parcel.readString();
		stream = parcel.readString();
		// enabled travels as an int: 1 means true and any other value means false.
		enabled = parcel.readInt() == 1;
		position = parcel.readInt();
		other = parcel.readString();
		note = parcel.readString();


	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(title);
		parcel.writeString(path);
		parcel.writeString(artwork);
		parcel.writeString(trackId);
		parcel.writeString(playlistName);
		parcel.writeString(channelTitle);
		parcel.writeString(type);
		parcel.writeString(stream);
		parcel.writeInt(enabled ? 1 : 0);
		parcel.writeInt(position);
		parcel.writeString(other);
		// Appending "" turns a null note into the text "null", so a null note comes back as that
		// four-letter string.
		parcel.writeString(note+"");

	}

	/**
	 * Parcel uses this to rebuild single items and arrays of items.
	 */
	public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
		@Override
		public MediaItem createFromParcel(Parcel in) {
			return new MediaItem(in);
		}

		@Override
		public MediaItem[] newArray(int size) {
			return new MediaItem[size];
		}
	};

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getStream() {
		return stream;
	}

	public void setStream(String stream) {
		this.stream = stream;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the same four fields as equals, so equal items hash alike. Two items that differ
		// only in trackId or playlistName count as equal.
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		result = prime * result + ((stream == null) ? 0 : stream.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		result = prime * result + ((path == null) ? 0 : path.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Because classes are compared exactly, a subclass instance never equals a plain
		// MediaItem.
		if (getClass() != obj.getClass())
			return false;
		MediaItem other = (MediaItem) obj;
		if (title == null) {
			if (other.title != null)
				return false;
		} else if (!title.equals(other.title))
			return false;
		if (stream == null) {
			if (other.stream != null)
				return false;
		} else if (!stream.equals(other.stream))
			return false;
		if (type == null) {
			if (other.type != null)
				return false;
		} else if (!type.equals(other.type))
			return false;
		if (path == null) {
			if (other.path != null)
				return false;
		} else if (!path.equals(other.path))
			return false;
		return true;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setChannelTitle(String channelTitle) {
		this.channelTitle = channelTitle;
	}

	public void setOther(String other) {
		this.other = other;
	}

	public String getOther() {
		return other;
	}

	public String getChannelTitle() {
		return this.channelTitle;
	}

	public String getPlaylistName() {
		return this.playlistName;
	}

	public void setPlaylistName(String playlistName) {
		this.playlistName = playlistName;
	}

	/**
	 * Returns the same field as getPath.
	 */
	public String getLocation() {
		return this.path;
	}

	public void setArtwork(String artwork) {
		this.artwork = artwork;
	}

	public String getArtwork() {
		return this.artwork;
	}

	public void setTrackId(String trackId) {
		this.trackId = trackId;
	}

	public String getTrackId() {
		return trackId;
	}

	public  void setNote(String note){
		this.note=note;
	}

}
