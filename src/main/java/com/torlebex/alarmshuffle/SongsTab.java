/*
 * Shows the device's songs from the app database and keeps them in step with the system media
 * store. When the tab becomes visible, it first gets storage permission on Android M and later.
 * Then GetSongs copies the shown list, syncs that copy with MediaStore on a background thread, and
 * swaps it back into the shown list on the UI thread. A spinner and a check-all box live in the
 * options menu. The spinner switches the same ListView between song, album and artist adapters.
 * The check-all box flips the active flag in the database and in the in-memory songsList, albums
 * and artists together. GetSongs.onPostExecute reads spinSort, which onPrepareOptionsMenu sets, so
 * the menu must be prepared before a refresh finishes.
 */
package com.torlebex.alarmshuffle;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.torlebex.alarmshuffle.essentials.AlbumAdapter;
import com.torlebex.alarmshuffle.essentials.Albums;
import com.torlebex.alarmshuffle.essentials.ArtistAdapter;
import com.torlebex.alarmshuffle.essentials.Artists;
import com.torlebex.alarmshuffle.essentials.Constants;
import com.torlebex.alarmshuffle.essentials.PermissionInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SongsTab extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, PermissionInterface {

    private ListView songsListView;
    private SongsAdapter adapter;
    private ArrayList<Songs> songsList;
    private ContentResolver musicResolver;
    private Uri musicUri;
    private Cursor musicCursor;
    public static PermissionInterface checkPermission;

    /**
     * Public and static, and replaced by a new view each time the options menu is prepared.
     */
    public static CheckedTextView checkAll;
    private Spinner spinSort;
    private ArrayAdapter<String> spinnerAdapter;
    /**
     * Sort labels from R.array.sort_types; their positions match the cases 0, 1 and 2 in
     * onItemSelected.
     */
    private List spinnerList;
    private AlbumAdapter albumAdapter;
    private ArtistAdapter artistAdapter;
    /**
     * Built up across spinner selections and never cleared here; a name already present is not
     * added again, so entries persist between views.
     */
    private ArrayList<Albums> albums = new ArrayList<>();
    private ArrayList<Artists> artists = new ArrayList<>();
    /**
     * Spinner position: 0 shows songs, 1 albums, 2 artists; restored whenever the menu is rebuilt
     * and after each refresh.
     */
    public int sort = 0;
    /**
     * The most recently started refresh; onPause dismisses its dialog.
     */
    private GetSongs asynGetSongs;

    private View tabView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        tabView = inflater.inflate(R.layout.songs_tab, null);

        songsListView = (ListView) tabView.findViewById(R.id.song_list);
        // Initial content comes from the database only; MediaStore changes appear after GetSongs
        // runs.
        songsList = AlarmsTab.database.getAllSongs();
        // The adapter keeps this list object, which is why GetSongs edits it in place instead of
        // replacing it.
        adapter = new SongsAdapter(Main.app, songsList);

        songsListView.setAdapter(adapter);

        return tabView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are not
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates with the activity's menu inflater rather than the one passed in.
        Main.app.getMenuInflater().inflate(R.menu.songs_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case R.id.action_settings:
                Intent intent2 = new Intent(Main.app, Settings.class);
                startActivity(intent2);
                break;
            default:
                break;
        }

        // Returns the superclass result even after Settings is started.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The sort spinner is the action view of the spinner menu item, so it exists only after
        // the menu is built.
        MenuItem spinnerItem = menu.findItem(R.id.spinner);
        View rootView = spinnerItem.getActionView();

        spinSort = (Spinner) rootView.findViewById(R.id.spSongs);

        spinnerList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.sort_types)));

        spinnerAdapter = new ArrayAdapter<String>(Main.app, R.layout.spinner_text, spinnerList);

        spinnerAdapter.setDropDownViewResource(R.layout.dropdown_text);
        spinSort.setAdapter(spinnerAdapter);
        // Restores the stored position; no listener is attached here, as GetSongs.onPostExecute
        // sets it after a refresh.
        spinSort.setSelection(sort);

        MenuItem check = menu.findItem(R.id.actionCheckAll);
        rootView = check.getActionView();
        checkAll = (CheckedTextView) rootView.findViewById(R.id.checkAll);
        // Clears the box when any song is inactive; this loop never sets it to checked.
        for (Songs song : songsList) {
            if (song.getActive() == 0) {
                checkAll.setChecked(false);
            }
        }
        checkAll.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (asynGetSongs != null) {
            // Keeps the progress dialog from staying up after the fragment is paused.
            asynGetSongs.progDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (songsListView != null) {
            // Clears the item click listener each time the fragment resumes.
            songsListView.setOnItemClickListener(null);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The refresh runs each time the tab becomes visible, not once per view creation.
        if (isVisibleToUser) {
            // Below M, storage permission is granted at install, so the refresh starts directly.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                asynGetSongs = new GetSongs();
                asynGetSongs.execute();
            }
            else {
                int storageCheck = ContextCompat.checkSelfPermission(Main.app,Manifest.permission.READ_EXTERNAL_STORAGE);
                if (storageCheck == PackageManager.PERMISSION_GRANTED) {
                    asynGetSongs = new GetSongs();
                    asynGetSongs.execute();
                }
                else {
                    // The rationale toast appears only when the system says the user declined
                    // before; the request is made either way.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Main.app, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        Toast.makeText(Main.app, getResources().getString(R.string.permission_storage_list), Toast.LENGTH_LONG).show();
                    }
                    // Kept static so the activity's permission result can reach storageGranted or
                    // storageFail; requestCodeStorageSongs must match what that handler expects.
                    checkPermission = this;
                    ActivityCompat.requestPermissions(Main.app, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, Constants.requestCodeStorageSongs);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Runs on the GetSongs background thread, on GetSongs' copy of the shown list. External media
     * is queried first, sorted by title. Any exception there, including a non-numeric id, falls
     * back to internal media. Songs not yet in the database are inserted, and those whose
     * is_music is 1 are appended to songsList. Every id seen goes into compareList so
     * the pruning pass below can drop the rest; when both queries fail, nothing is dropped.
     */
    private void getSongList(ArrayList<Songs> songsList) {
        // Holds every MediaStore id seen, including rows that are not music and songs already
        // stored.
        ArrayList<Integer> compareList = new ArrayList<Integer>();
        int i;
        musicResolver = Main.app.getContentResolver();
        try {
            musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            // Constants indexes are used as cursor column positions, so the order of song_columns
            // must match Constants.id, path, title and the rest.
            musicCursor = musicResolver.query(musicUri, Constants.song_columns, null, null, Constants.song_columns[Constants.title]);

            if (musicCursor.moveToFirst()) {
                while (!musicCursor.isAfterLast()) {
                    // Only ids missing from the database are inserted; existing rows keep their
                    // stored state.
                    if (!AlarmsTab.database.isSongExist(musicCursor.getString(Constants.id))) {
                        Songs song = new Songs(0, musicCursor.getString(Constants.path), Integer.parseInt(musicCursor.getString(Constants.id)), musicCursor.getString(Constants.title), musicCursor.getString(Constants.display_name), musicCursor.getString(Constants.artist), musicCursor.getString(Constants.album), 0, 1, musicCursor.getInt(Constants.is_music));
                        AlarmsTab.database.addSong(song);
                        if (musicCursor.getInt(Constants.is_music) == 1)
                            songsList.add(AlarmsTab.database.getIndividualSong(String.valueOf(song.getSong_id())));
                    }
                    compareList.add(Integer.parseInt(musicCursor.getString(Constants.id)));
                    musicCursor.moveToNext();
                }
            }
        } catch (Exception e1) {
            // External storage failed, fall back to internal storage
            if (musicCursor != null) musicCursor.close();
            try {
                musicUri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
                musicCursor = musicResolver.query(musicUri, Constants.song_columns, null, null, Constants.song_columns[Constants.title]);

                if (musicCursor.moveToFirst()) {
                    while (!musicCursor.isAfterLast()) {
                        if (!AlarmsTab.database.isSongExist(musicCursor.getString(Constants.id))) {
                            Songs song = new Songs(0, musicCursor.getString(Constants.path), Integer.parseInt(musicCursor.getString(Constants.id)), musicCursor.getString(Constants.title), musicCursor.getString(Constants.display_name), musicCursor.getString(Constants.artist), musicCursor.getString(Constants.album), 0, 1, musicCursor.getInt(Constants.is_music));
                            AlarmsTab.database.addSong(song);
                            if (musicCursor.getInt(Constants.is_music) == 1)
                                songsList.add(AlarmsTab.database.getIndividualSong(String.valueOf(song.getSong_id())));
                        }
                        compareList.add(Integer.parseInt(musicCursor.getString(Constants.id)));
                        musicCursor.moveToNext();
                    }
                }
            } catch (Exception e2) {
                Log.e("TEL_BOS", "Telefon tamamen bos cikti. -" + e2.getMessage().toString());
                return;
            } finally {
                musicCursor.close();
            }
            // Reached only when the internal fallback succeeded.
            Log.e("HAFIZA_BOS", "Hafiza karti bos cikti. -" + e1.getMessage().toString());
        } finally {
            musicCursor.close();
        }

        // Drop songs that no longer exist on the device
        for(i=0;i<songsList.size();i++){
            boolean exist = false;
            for(Integer compareIds:compareList){
                if(songsList.get(i).getSong_id() == compareIds) {
                    exist = true;
                }
            }
            if(exist == false){
                // Removes the row from the database as well as from the copy.
                AlarmsTab.database.deleteSong(songsList.get(i));
                songsList.remove(i);
                i--;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only checkAll is handled, but the adapters below are notified for any clicked view.
        switch (v.getId()){
            case R.id.checkAll:
                // The box is flipped by hand here. The database is updated in bulk, and the
                // in-memory objects are set to match so the adapters redraw without a reload.
                if (checkAll.isChecked()) {
                    checkAll.setChecked(false);
                    AlarmsTab.database.unCheckAllSongs();
                    for (Songs song:songsList){
                        song.setActive(0);
                    }
                    for (Albums album:albums){
                        album.setActive(0);
                    }
                    for (Artists artist:artists){
                        artist.setActive(0);
                    }
                }
                else {
                    checkAll.setChecked(true);
                    AlarmsTab.database.checkAllSongs();
                    for (Songs song:songsList){
                        song.setActive(1);
                    }
                    for (Albums album:albums){
                        album.setActive(1);
                    }
                    for (Artists artist:artists){
                        artist.setActive(1);
                    }
                }
                break;
            default:
                break;
        }
        // Every existing adapter is notified, whichever one is shown; the album and artist
        // adapters stay null until their view is first chosen.
        adapter.notifyDataSetChanged();
        if (albumAdapter != null)
            albumAdapter.notifyDataSetChanged();
        if (artistAdapter != null)
            artistAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Stored so a menu rebuild or the end of a refresh restores this view.
        sort = position;
        switch (position){
            case 0:
                // Reloads from the database into a new list object and wraps it in a new adapter.
                songsList = AlarmsTab.database.getAllSongs();
                adapter = new SongsAdapter(Main.app, songsList);
                songsListView.setAdapter(adapter);
                break;
            case 1:
                for (Songs song: songsList){
                    boolean add = true;
                    for (Albums album:albums){
                        // Albums are grouped by name only. If two songs share album "X" but have
                        // artists A and B, one album is made, with the artist of the first song.
                        if (song.getAlbum().equals(album.getName())) {
                            add = false;
                            break;
                        }
                    }
                    if (add){
                        albums.add(new Albums(song.getAlbum(), song.getArtist(), 0));
                    }
                }

                for (Albums album:albums){
                    // The active state comes from the database, replacing the 0 given at creation.
                    album.setActive(AlarmsTab.database.getAlbumActive(album.getName()));
                }

                Collections.sort(albums, new Comparator<Albums>() {
                    @Override
                    public int compare(Albums a1, Albums a2) {
                        // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
                        return a1.getName().compareTo(a2.getName());
                    }
                });

                albumAdapter = new AlbumAdapter(Main.app, albums);
                songsListView.setAdapter(albumAdapter);
                break;
            case 2:
                for (Songs song: songsList){
                    // Songs whose artist equals Constants.unknown never get an artist entry.
                    boolean add = !song.getArtist().equals(Constants.unknown);
                    for (Artists artist:artists){
                        if (song.getArtist().equals(artist.getName())) {
                            add = false;
                            break;
                        }
                    }
                    if (add){
                        // The song's active flag is only a starting value; the loop below replaces
                        // it from the database.
                        artists.add(new Artists(song.getArtist(), song.getAlbum(), song.getActive()));
                    }
                }

                for (Artists artist:artists){
                    artist.setActive(AlarmsTab.database.getArtistActive(artist.getName()));
                }

                Collections.sort(artists, new Comparator<Artists>() {
                    @Override
                    public int compare(Artists a1, Artists a2) {
                        return a1.getName().compareTo(a2.getName());
                    }
                });

                artistAdapter = new ArtistAdapter(Main.app, artists);
                songsListView.setAdapter(artistAdapter);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Refreshes songsList from MediaStore off the UI thread and updates the views when done.
     */
    private class GetSongs extends AsyncTask<Void, Void, Void>{
        public ProgressDialog progDialog;
        // The refresh fills this copy; the list the adapter shows changes only on the UI thread.
        private ArrayList<Songs> refreshed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progDialog = new ProgressDialog(Main.app);
            progDialog.setTitle(Main.app.getResources().getString(R.string.progress_get_songs));
            // The copy is taken on the UI thread before doInBackground starts.
            refreshed = new ArrayList<Songs>(songsList);

            // The dialog is shown only when nothing is listed yet, as on a first load.
            if(songsList.size() == 0) {
                progDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            getSongList(refreshed);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Replaces the contents in place so the adapter, which holds this object, sees the
            // result.
            songsList.clear();
            songsList.addAll(refreshed);
            progDialog.dismiss();
            adapter.notifyDataSetChanged();
            if(songsList.size() == 0){
                // The empty-state view is attached only when the refreshed list is empty.
                songsListView.setEmptyView(tabView.findViewById(R.id.tvSongsEmpty));
            }

            // The listener is attached only after a refresh; setSelection then reapplies the
            // stored sort.
            spinSort.setOnItemSelectedListener(SongsTab.this);
            spinSort.setSelection(sort);

        }
    }

    @Override
    public void storageGranted() {
        // Starts the same refresh as the visible-tab path once the permission result arrives.
        asynGetSongs = new GetSongs();
        asynGetSongs.execute();
    }

    @Override
    public void storageFail() {
        Toast.makeText(Main.app, getResources().getString(R.string.permission_storage_list), Toast.LENGTH_SHORT).show();
    }
}
