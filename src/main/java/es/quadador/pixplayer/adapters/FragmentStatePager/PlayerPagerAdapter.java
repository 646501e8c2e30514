package es.quadador.pixplayer.adapters.FragmentStatePager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import es.quadador.pixplayer.ui.fragments.AudioPlayerFragment;

import java.util.ArrayList;

public class PlayerPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Integer> ids = new ArrayList<>();

    public PlayerPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(int id) {
        ids.add(id);
    }

    @Override
    public Fragment getItem(int position) {
        return AudioPlayerFragment.newInstance(ids.get(position));
    }

    public Fragment getRegisteredFragment(int position) {
        return null;
    }

    @Override
    public int getCount() {
        return ids.size();
    }
}
