/*
 * Pager adapter with one HomeVideoPlayFragment per video path. The count comes straight from the
 * list, which is held by reference, so after changing it the caller must notify the adapter.
 */
package com.valvatro.tonetin.video.player;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class HomeVideoAdapter extends FragmentStatePagerAdapter {

    private List<String> paths;

    public HomeVideoAdapter(FragmentManager fm, List<String> paths) {
        super(fm);
        this.paths = paths;
    }

    @Override
    public Fragment getItem(int position) {
        return HomeVideoPlayFragment.getInstance(paths.get(position));
    }

    @Override
    public int getCount() {
        return paths.size();
    }
}
