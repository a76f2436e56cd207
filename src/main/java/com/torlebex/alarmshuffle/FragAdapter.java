/*
 * Supplies the two pages of a view pager: position 0 is a new AlarmsTab, position 1 a new
 * SongsTab, and any other position gives null. FragmentPagerAdapter calls getItem only when that
 * page's fragment is not already held, and getCount fixes the page count at two.
 */
package com.torlebex.alarmshuffle;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class FragAdapter extends FragmentPagerAdapter {

    final int page_count = 2;
    AlarmsTab alarmsTab;
    SongsTab songsTab;

    public FragAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return page_count;
    }

    @Override
    public Fragment getItem(int position) {

        Fragment returnedFrag = null;

        switch (position) {

            case 0:

                alarmsTab = new AlarmsTab();
                returnedFrag = alarmsTab;

                break;

            case 1:

                songsTab = new SongsTab();
                returnedFrag = songsTab;

                break;


        }

        return returnedFrag;

    }

}
