/*
 * Supplies the rows of a song list. Each row shows the title, the artist (blank when it is
 * Constants.unknown) and a checkbox that reflects whether the song is active, and active rows get
 * the lighter background. Clicks on the checkbox and on the name area both go to BellOnClick with
 * that row's song. getItem and getItemId return null and 0.
 */
package com.torlebex.alarmshuffle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlebex.alarmshuffle.essentials.BellOnClick;
import com.torlebex.alarmshuffle.essentials.Constants;

import java.util.ArrayList;

public class SongsAdapter extends BaseAdapter {
	
	private ArrayList<Songs> mSongs;
	private LayoutInflater layout;
	private Context mContext;
	private LinearLayout songsLay, songNameLay, mainSongsLay;
	private TextView tvTitle, tvArtist;
	private CheckBox checkSongs;
	private Songs currentSong;
	
	public SongsAdapter(Context context, ArrayList<Songs> songs){
		layout = LayoutInflater.from(context);
		mContext = context;
		mSongs = songs;
	}

	@Override
	public int getCount() {
		return mSongs.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			
		// Each call inflates a new row. The fields below are overwritten on every call and hold
		// only the latest row's views, so the listeners made here are what tie each row to its own
		// song.
		songsLay = (LinearLayout)layout.inflate(R.layout.songs_list_row, null);
		
		songNameLay = (LinearLayout)songsLay.findViewById(R.id.songNameLay);
		mainSongsLay = (LinearLayout)songsLay.findViewById(R.id.mainChildLay);
		tvTitle = (TextView)songsLay.findViewById(R.id.tvSongTitle);
		tvArtist = (TextView)songsLay.findViewById(R.id.tvSongArtist);
		checkSongs = (CheckBox)songsLay.findViewById(R.id.checkSongs);
		
		currentSong = mSongs.get(position);
		
		// Active songs (getActive() == 1) get the light_siyah background; any other value gets
		// siyah.
		songsLay.setBackgroundColor(currentSong.getActive() == 1 ? mContext.getResources().getColor(R.color.light_siyah) : mContext.getResources().getColor(R.color.siyah));
		tvTitle.setText(currentSong.getTitle());
		tvArtist.setText(currentSong.getArtist().equals(Constants.unknown) ? "" : currentSong.getArtist());
		checkSongs.setChecked(currentSong.getActive() == 1);
		
		// The checkbox handler also receives the row layout, while the name area handler receives
		// null in its place.
		checkSongs.setOnClickListener(new BellOnClick(checkSongs, currentSong, songsLay, mContext));
		songNameLay.setOnClickListener(new BellOnClick(songNameLay, currentSong, null, mContext));

		return songsLay;
	}

}
