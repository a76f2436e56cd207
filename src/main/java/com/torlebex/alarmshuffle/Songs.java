/*
 * Holds one song row and carries it between components as a Parcelable: writeToParcel writes the
 * ten fields in a fixed order, and CREATOR rebuilds a Songs through the private Parcel
 * constructor, which reads them back in that same order.
 */
package com.torlebex.alarmshuffle;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the songs table, in its column order. Parcelable so that a song can be handed to
 * SongPreview in an intent.
 */
public class Songs implements Parcelable {

	private int table_id;
	private String path;
	private int song_id;
	private String title;
	private String displayName;
	private String artist;
	private String album;
	private int duration;
	private int active;
	private int is_music;

	public Songs(int table_id, String path, int song_id, String title, String displayName, String artist,
			String album, int duration, int active, int is_music) {
		this.table_id = table_id;
		this.path = path;
		this.song_id = song_id;
		this.title = title;
		this.displayName = displayName;
		this.artist = artist;
		this.album = album;
		this.duration = duration;
		this.active = active;
		this.is_music = is_music;
	}

	/**
	 * Reads in exactly the order writeToParcel writes, with ints and strings interleaved; adding,
	 * removing or reordering a field in one but not the other shifts every later value.
	 */
	private Songs(Parcel in) {
		this(in.readInt(), in.readString(), in.readInt(), in.readString(), in.readString(), in.readString(),
				in.readString(), in.readInt(), in.readInt(), in.readInt());
	}

	/**
	 * Android looks this static field up by name to rebuild a Songs from a Parcel.
	 */
	public static final Parcelable.Creator<Songs> CREATOR = new Parcelable.Creator<Songs>() {
		@Override
		public Songs createFromParcel(Parcel in) {
			return new Songs(in);
		}

		@Override
		public Songs[] newArray(int size) {
			return new Songs[size];
		}
	};

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(table_id);
		dest.writeString(path);
		dest.writeInt(song_id);
		dest.writeString(title);
		dest.writeString(displayName);
		dest.writeString(artist);
		dest.writeString(album);
		dest.writeInt(duration);
		dest.writeInt(active);
		dest.writeInt(is_music);
	}

	public int getTable_id() {
		return table_id;
	}

	public String getPath() {
		return path;
	}

	public int getSong_id() {
		return song_id;
	}

	public String getTitle() {
		return title;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public int getDuration() {
		return duration;
	}

	public int getActive() {
		return active;
	}

	/**
	 * active is the only field that can change after construction; every other value stays as it
	 * was given.
	 */
	public void setActive(int active) {
		this.active = active;
	}

	public int getIs_music() {
		return is_music;
	}
}
