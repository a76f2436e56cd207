/*
 * Tests the songs tab against songs put into Robolectric's media store. The tab copies them into
 * the app's own song table off the UI thread and lists them by title, album (sort 1) or artist
 * (sort 2). Ticks in the list, per song or per album or artist, set each song's active flag, which
 * decides what an alarm may ring. openSongsTab must run after startMain, or after Main is built,
 * before the list helpers are used.
 */
package com.torlebex.alarmshuffle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class SongsTabTest extends Harness {

	/**
	 * Found in openSongsTab among the activity's fragments; null before that.
	 */
	private SongsTab songsTab;

	/** A song put into the host's media store, which makes its path from the folder and file name. */
	private Uri deviceSong(String title, String artist, String album) {
		ContentValues song = new ContentValues();
		song.put(MediaStore.Audio.Media.RELATIVE_PATH, "Music/");
		song.put(MediaStore.Audio.Media.TITLE, title);
		song.put(MediaStore.Audio.Media.DISPLAY_NAME, title + ".mp3");
		song.put(MediaStore.Audio.Media.ARTIST, artist);
		song.put(MediaStore.Audio.Media.ALBUM, album);
		// 20000 ms matches the length the media player reports from the harness.
		song.put(MediaStore.Audio.Media.DURATION, 20000);
		// Flagged as music, so a query that filters on IS_MUSIC finds it.
		song.put(MediaStore.Audio.Media.IS_MUSIC, 1);
		return app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
	}

	private String path(Uri song) {
		// Reads back the DATA path the store made, which is the path the app keeps for the song.
		try (Cursor row = app.getContentResolver().query(song, new String[] {MediaStore.Audio.Media.DATA}, null, null, null)) {
			// The Uri must still name a row; a deleted song gives an empty cursor, and getString
			// then throws.
			row.moveToFirst();
			return row.getString(0);
		}
	}

	private void openSongsTab() throws Exception {
		// Going through tab 0 first makes the move to tab 1 a real change, even when tab 1 is
		// already selected, as in the refused-storage test.
		main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(0));
		idle();
		main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(1));
		for (Object fragment : main.getSupportFragmentManager().getFragments()) {
			// If more than one SongsTab is attached, the last one found is kept.
			if (fragment instanceof SongsTab) {
				songsTab = (SongsTab) fragment;
			}
		}
		// The spinner's listener is set only once the tab is ready, so waiting for it makes the
		// setSelection calls below reach the tab.
		waitFor(() -> sort() != null && sort().getOnItemSelectedListener() != null);
	}

	private ListView list() {
		// The list is taken from the fragment's view, while the spinner is taken from the
		// activity.
		return (ListView) songsTab.getView().findViewById(R.id.song_list);
	}

	private Spinner sort() {
		return (Spinner) main.findViewById(R.id.spSongs);
	}

	private View songRow(int position) {
		return laidOut(list(), position);
	}

	/**
	 * Gives one "title|artist" string per adapter row. An empty artist text leaves, for example,
	 * "Alpha|".
	 */
	private List<String> shown() {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list().getAdapter().getCount(); i++) {
			// Each songRow call measures and lays out the list again, so every index can be
			// reached.
			rows.add(((TextView) songRow(i).findViewById(R.id.tvSongTitle)).getText() + "|"
					+ ((TextView) songRow(i).findViewById(R.id.tvSongArtist)).getText());
		}
		return rows;
	}

	@Test
	public void listsTheDeviceSongsAndFollowsTheirChanges() throws Exception {
		Uri beta = deviceSong("Beta", "Band", "Hits");
		deviceSong("Alpha", "<unknown>", "Hits");
		startMain();
		openSongsTab();
		// Sorted by title: Alpha comes before Beta although Beta was inserted first, and the
		// "<unknown>" artist shows as blank.
		assertEquals(List.of("Alpha|", "Beta|Band"), shown());
		// The empty text is hidden because the list has rows.
		assertEquals(View.GONE, songsTab.getView().findViewById(R.id.tvSongsEmpty).getVisibility());

		app.getContentResolver().delete(beta, null, null);
		// The device's songs change after the list was filled: Beta is removed and Gamma added.
		deviceSong("Gamma", "Band", "Hits");
		main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(0));
		idle();
		main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(1));
		// The refresh reads the device off the UI thread; the list on screen changes only when
		// the UI thread takes its result.
		SQLHelper stored = new SQLHelper(app);
		// Polls the app's song table through its own SQLHelper for up to 500 tries 10 ms apart. No
		// idle runs here, so any result posted to the UI thread stays queued.
		for (int i = 0; i < 500; i++) {
			List<Songs> songs = stored.getAllSongs();
			if (songs.size() == 2 && songs.get(1).getTitle().equals("Gamma")) {
				break;
			}
			Thread.sleep(10);
		}
		Thread.sleep(100);
		assertEquals(2, list().getAdapter().getCount());
		// getView is called on the adapter directly, without a layout, so it shows the adapter
		// still holds the old rows, Alpha then Beta.
		View second = list().getAdapter().getView(1, null, list());
		assertEquals("Beta", ((TextView) second.findViewById(R.id.tvSongTitle)).getText().toString());
		// waitFor idles the main looper, which delivers the refresh, so the list becomes Alpha and
		// Gamma.
		waitFor(() -> shown().equals(List.of("Alpha|", "Gamma|Band")));

		// The song with no artist, first by title, makes no artist row.
		sort().setSelection(2);
		assertEquals(1, list().getAdapter().getCount());
		assertEquals("Band", ((TextView) songRow(0).findViewById(R.id.tvSongTitle)).getText().toString());
	}

	@Test
	public void refusedStorageToastsAndNoSongsShowTheEmptyText() throws Exception {
		main = Robolectric.buildActivity(Main.class).setup().get();
		main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(1));
		idle();
		// The songs tab asked for storage with request code 2; the answers below use the same
		// code.
		assertEquals(2, shadowOf(main).getLastRequestedPermission().requestCode);
		String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE};
		// Calls the activity's callback directly, as the system would after the user refuses.
		main.onRequestPermissionsResult(2, storage, new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals(app.getString(R.string.permission_storage_list), ShadowToast.getTextOfLatestToast());

		shadowOf(app).grantPermissions(storage);
		// The grant is recorded before the granted answer, so the reload that follows can read the
		// store, which here holds no songs.
		main.onRequestPermissionsResult(2, storage, new int[] {PackageManager.PERMISSION_GRANTED});
		openSongsTab();
		assertEquals(0, list().getAdapter().getCount());
		assertEquals(View.VISIBLE, songsTab.getView().findViewById(R.id.tvSongsEmpty).getVisibility());
	}

	@Test
	public void ticksSongsAllSongsAlbumsAndArtists() throws Exception {
		deviceSong("Alpha", "Band", "Hits");
		deviceSong("Beta", "Band", "Hits");
		Uri gamma = deviceSong("Gamma", "Other", "Solo");
		startMain();
		openSongsTab();
		// All songs start active, so the all-songs box starts checked.
		assertTrue(SongsTab.checkAll.isChecked());

		// Row 0 by title is Alpha. Unticking it stores active 0, paints its row in siyah and
		// clears the all-songs box.
		songRow(0).findViewById(R.id.checkSongs).performClick();
		assertEquals(0, AlarmsTab.database.getAllSongs().get(0).getActive());
		// The cast assumes the row background is a plain ColorDrawable.
		assertEquals(app.getResources().getColor(R.color.siyah), ((ColorDrawable) songRow(0).getBackground()).getColor());
		assertFalse(SongsTab.checkAll.isChecked());

		SongsTab.checkAll.performClick();
		assertTrue(SongsTab.checkAll.isChecked());
		assertTrue(AlarmsTab.database.checkIfAllActive());
		// The all-songs box first ticks every song, then this second click unticks them all,
		// leaving 0 active.
		SongsTab.checkAll.performClick();
		assertEquals(0, AlarmsTab.database.getActiveSongCount());

		// Sort 1 lists albums: ticking the Hits row ticks both of its songs, Alpha and Beta, so 2
		// are active.
		sort().setSelection(1);
		assertEquals("Hits", ((TextView) songRow(0).findViewById(R.id.tvSongTitle)).getText().toString());
		songRow(0).findViewById(R.id.checkSongs).performClick();
		assertEquals(2, AlarmsTab.database.getActiveSongCount());

		// Sort 2 lists artists: Band is row 0 and ticked, and Other is row 1 and unticked because
		// Gamma is off. Clicking Band drops the count to 0, and clicking Other raises it to 1.
		sort().setSelection(2);
		assertEquals("Other", ((TextView) songRow(1).findViewById(R.id.tvSongTitle)).getText().toString());
		assertFalse(((CheckBox) songRow(1).findViewById(R.id.checkSongs)).isChecked());
		songRow(0).findViewById(R.id.checkSongs).performClick();
		assertEquals(0, AlarmsTab.database.getActiveSongCount());
		songRow(1).findViewById(R.id.checkSongs).performClick();
		assertEquals(1, AlarmsTab.database.getActiveSongCount());

		// Only the ticked song can ring.
		main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(0));
		addAlarm(6, 30);
		// With Gamma the only active song, the new alarm's ringtone must be its stored path, named
		// "Other - Gamma".
		assertEquals(path(gamma), AlarmsTab.database.getAllDetails().get(0).getRingtone());
		assertEquals("Other - Gamma", AlarmsTab.database.getAllDetails().get(0).getRingtone_name());
	}

	@Test
	public void previewPlaysTheTappedSong() throws Exception {
		Uri alpha = deviceSong("Alpha", "Band", "Hits");
		startMain();
		openSongsTab();
		List<MediaPlayer> players = new ArrayList<>();
		// Records every MediaPlayer created from here on, so the preview's player is the first
		// entry.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

		songRow(0).findViewById(R.id.songNameLay).performClick();
		// The tap only records the SongPreview intent, so the test builds the activity from it.
		Intent opened = shadowOf(main).getNextStartedActivity();
		SongPreview preview = Robolectric.buildActivity(SongPreview.class, opened).setup().get();
		assertEquals("Alpha", ((TextView) preview.findViewById(R.id.tvPreviewSongTitle)).getText().toString());
		assertEquals("Band", ((TextView) preview.findViewById(R.id.tvPreviewArtist)).getText().toString());
		ShadowMediaPlayer player = shadowOf(players.get(0));
		// The player's source must be Alpha's path from the media store, and it must already be
		// playing.
		assertEquals(DataSource.toDataSource(path(alpha)), player.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

		preview.findViewById(R.id.tgPlay).performClick();
		// The play toggle pauses the player, and the second click starts it again.
		assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
		preview.findViewById(R.id.tgPlay).performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

		SeekBar seek = (SeekBar) preview.findViewById(R.id.sbPreview);
		seek.setProgress(50);
		// setProgress does not call onStopTrackingTouch, so the test calls it as the end of a drag
		// would. 50 must land on 10000 ms, half of the 20000 ms song.
		preview.onStopTrackingTouch(seek);
		idle();
		assertEquals(10000, players.get(0).getCurrentPosition());

		// After the seek, 10 seconds of the song remain. 11 seconds of looper time pass its end,
		// and the preview must then be finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertTrue(preview.isFinishing());
	}
}
