/*
 * Picks a random song path for an alarm and builds a display name as "artist - title", or only the
 * title when the artist is Constants.unknown. The app's active songs are tried first. Any
 * exception there, such as one from an empty or null cursor, falls back to a random device track
 * and finally to the rooster string. The last path and name chosen stay in fields for the getters.
 */
package com.torlebex.alarmshuffle;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.torlebex.alarmshuffle.essentials.Constants;

import java.util.Random;

public class RingtoneCreater {
	
	private Context context;
	private SQLHelper database;
	private Cursor cursorSongs;
	private ContentResolver contentResolver;
	private String ringtonePath;
	private String ringtoneName;
	private Random random;
	
	public RingtoneCreater(Context context){
		this.context = context;
		database = new SQLHelper(this.context);
	}
	
	public String getRingtone(){
		try {
			
			cursorSongs = database.getActiveSongs();
		
			cursorSongs.moveToFirst();
			// Moves from row 0 by a random offset. An offset past the last row, or an empty
			// cursor, makes the getString calls throw, which the catch turns into the fallback.
			cursorSongs.move(getRandom(cursorSongs.getCount() - 1));
			// These fixed column indexes must match the column order of getActiveSongs' query,
			// unlike the Constants indexes used for device media below.
			ringtonePath = cursorSongs.getString(1);
			ringtoneName = (cursorSongs.getString(5).equals(Constants.unknown) ? "" : cursorSongs.getString(5) + " - ") + cursorSongs.getString(3);
			cursorSongs.close();

		} catch (Exception e) {
			if (cursorSongs != null) cursorSongs.close();
			// The fallback overwrites both ringtonePath and ringtoneName, so nothing from this
			// failed attempt is left behind.
			return getAnyRingtone();
		}
		return ringtonePath;
	}
	
	/**
	 * Tries external media first, then internal media, then the rooster string. The columns are
	 * those of Constants.song_columns.
	 */
	public String getAnyRingtone(){

		contentResolver = context.getContentResolver();
		
		try {
			// A null cursor from query makes the next line throw, which also moves on to the
			// internal media attempt.
			cursorSongs = contentResolver.query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Constants.song_columns,
				null, null, null);
		
			cursorSongs.moveToFirst();
			cursorSongs.move(getRandom(cursorSongs.getCount() - 1));
			ringtonePath = cursorSongs.getString(Constants.path);
			ringtoneName = (cursorSongs.getString(Constants.artist).equals(Constants.unknown) ? "" : cursorSongs.getString(Constants.artist) + " - ") + cursorSongs.getString(Constants.title);
			cursorSongs.close();
		} catch (Exception e) {
			if (cursorSongs != null) cursorSongs.close();
			try {
				cursorSongs = contentResolver.query(
					MediaStore.Audio.Media.INTERNAL_CONTENT_URI, Constants.song_columns,
					null, null, null);
			
				cursorSongs.moveToFirst();
				cursorSongs.move(getRandom(cursorSongs.getCount() - 1));
				ringtonePath = cursorSongs.getString(Constants.path);
				ringtoneName = (cursorSongs.getString(Constants.artist).equals(Constants.unknown) ? "" : cursorSongs.getString(Constants.artist) + " - ") + cursorSongs.getString(Constants.title);
				cursorSongs.close();
			} catch (Exception x) {
				if (cursorSongs != null) cursorSongs.close();
				// As a last resort both fields get the rooster string, so callers receive that
				// string and not a file path.
				ringtonePath = context.getResources().getString(R.string.rooster);
				ringtoneName = context.getResources().getString(R.string.rooster);
			}
		}
		return ringtonePath;
	}
	
	/**
	 * Returns nextInt(max + Constants.MAX_INCLUSIVE), which lies from 0 up to, but not including,
	 * that sum. nextInt throws when the sum is not positive, and the callers' catch blocks absorb
	 * this.
	 */
	public int getRandom(int max){
		random = new Random();
		return random.nextInt(max + Constants.MAX_INCLUSIVE);
	}
	
	/**
	 * Holds the result of the last getRingtone or getAnyRingtone call, and is null before the
	 * first one.
	 */
	public String getRingtonePath(){
		return ringtonePath;
	}
	
	public String getRingtoneName(){
		return ringtoneName;
	}
	

}
