/*
 * Supplies one list row per artist, inflating the same songs_list_row layout that the album list
 * uses and hiding the second text line. Each row shows the artist's name, is shaded by its active
 * flag, and has a checkbox tick that matches that flag. The checkbox gets a BellOnClick built from
 * the artist, so a toggle is stored and recolours that row.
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

public class ArtistAdapter extends BaseAdapter {

    private LayoutInflater layout;
    private Context mContext;
    private ArrayList<Artists> mArtists;
    private LinearLayout songsLay, songNameLay, mainSongsLay;
    private TextView tvTitle, tvArtist;
    private CheckBox checkSongs;
    private Artists currentArtist;

    /**
     * The list is kept by reference, so the adapter always reflects its current contents.
     */
    public ArtistAdapter(Context context, ArrayList<Artists> artists_arr) {
        layout = LayoutInflater.from(context);
        mContext = context;
        mArtists = artists_arr;
    }

    @Override
    public int getCount() {
        return mArtists.size();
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

        // The shared row layout has an artist line, but an artist row has only one name to show,
        // so that line is removed from the layout.
        tvArtist.setVisibility(View.GONE);

        currentArtist = mArtists.get(position);

        // Active 1 selects light_siyah and anything else selects siyah, matching the colours
        // BellOnClick.checkArtists applies.
        songsLay.setBackgroundColor(currentArtist.getActive() == 1 ? mContext.getResources().getColor(R.color.light_siyah) : mContext.getResources().getColor(R.color.siyah));

        tvTitle.setText(currentArtist.getName());

        checkSongs.setChecked(currentArtist.getActive() == 1);
        // An Artists object gives objectType 2, so a checkbox click runs checkArtists.
        checkSongs.setOnClickListener(new BellOnClick(checkSongs, currentArtist, songsLay, mContext));

        return songsLay;
    }
}
