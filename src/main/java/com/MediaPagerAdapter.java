/*
 * Gives a view pager two pages titled from TITLES. getItem builds a new fragment for a position:
 * the image tab for 0 and the audio tab otherwise.
 */
package com;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/** The saved-items pages: images (page 0) and audio (page 1). */
public class MediaPagerAdapter extends FragmentPagerAdapter {
    private static final String[] TITLES = {"Images", "Audio"};

    public MediaPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 gets the audio tab; getCount keeps positions to 0 and 1.
        return position == 0 ? new ImageTabFragment() : new AudioTabFragment();
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
