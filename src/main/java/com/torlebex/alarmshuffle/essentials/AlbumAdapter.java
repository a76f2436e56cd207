/*
 * Supplies one list row per album for a list view, each time inflating a new row from
 * songs_list_row. Each row shows the album's name and artist and shades itself and its checkbox by
 * the album's active flag. The checkbox gets a BellOnClick built from the album, so ticking it
 * updates that row's shading and the stored active flag.
 */
package com.torlebex.alarmshuffle.essentials;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlebex.alarmshuffle.R;

import java.util.ArrayList;

public class AlbumAdapter extends BaseAdapter {

    private LayoutInflater layout;
    private Context mContext;
    private ArrayList<Albums> mAlbums;
    private LinearLayout songsLay, songNameLay, mainSongsLay;
    private TextView tvTitle, tvArtist;
    private CheckBox checkSongs;
    private Albums currentAlbum;

    /**
     * The list is stored by reference, so getCount and getView always read its current contents.
     */
    public AlbumAdapter(Context context, ArrayList<Albums> albums_arr) {
        layout = LayoutInflater.from(context);
        mContext = context;
        mAlbums = albums_arr;
    }

    @Override
    public int getCount() {
        return mAlbums.size();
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

        songsLay = (LinearLayout) layout.inflate(R.layout.songs_list_row, null);

        songNameLay = (LinearLayout) songsLay.findViewById(R.id.songNameLay);
        mainSongsLay = (LinearLayout) songsLay.findViewById(R.id.mainChildLay);

        tvTitle = (TextView) songsLay.findViewById(R.id.tvSongTitle);
        tvArtist = (TextView) songsLay.findViewById(R.id.tvSongArtist);

        checkSongs = (CheckBox) songsLay.findViewById(R.id.checkSongs);

        currentAlbum = mAlbums.get(position);

        // An active value of 1 selects light_siyah and any other value selects siyah;
        // BellOnClick.checkAlbums uses the same pair of colours when the box is toggled.
        songsLay.setBackgroundColor(currentAlbum.getActive() == 1 ? mContext.getResources().getColor(R.color.light_siyah) : mContext.getResources().getColor(R.color.siyah));

        tvTitle.setText(currentAlbum.getName());
        // getArtist() must not be null here because equals is called on it; an artist equal to
        // Constants.unknown is shown as blank text.
        if (currentAlbum.getArtist().equals(Constants.unknown)) {
            tvArtist.setText("");
        } else {
            tvArtist.setText(currentAlbum.getArtist());
        }

        checkSongs.setChecked(currentAlbum.getActive() == 1);
        // Because the object passed is an Albums, BellOnClick sets objectType 1, so a click on
        // checkSongs runs checkAlbums and recolours songsLay.
        checkSongs.setOnClickListener(new BellOnClick(checkSongs, currentAlbum, songsLay, mContext));

        return songsLay;
    }
}
