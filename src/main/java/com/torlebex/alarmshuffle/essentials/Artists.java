/*
 * Holds an artist's name and an active flag; setActive is the only way to change a value after
 * construction.
 */
package com.torlebex.alarmshuffle.essentials;

/**
 * One artist of the songs list and whether all their songs are ticked (1) or not (0).
 */
public class Artists {

	private String name;
	private String album;
	private int active;

	public Artists(String name, String album, int active) {
		this.name = name;
		this.album = album;
		this.active = active;
	}

	public String getName() {
		return name;
	}

	public int getActive() {
		return active;
	}

	public void setActive(int active) {
		this.active = active;
	}
}
