/*
 * Holds an album's name and artist, fixed at construction, and its active flag, which is the only
 * value setActive can change.
 */
package com.torlebex.alarmshuffle.essentials;

/**
 * One album of the songs list with its artist and whether all its songs are ticked (1) or not (0).
 */
public class Albums {

	private String name;
	private String artist;
	private int active;

	public Albums(String name, String artist, int active) {
		this.name = name;
		this.artist = artist;
		this.active = active;
	}

	public String getName() {
		return name;
	}

	public String getArtist() {
		return artist;
	}

	public int getActive() {
		return active;
	}

	public void setActive(int active) {
		this.active = active;
	}
}
