package es.quadador.pixplayer.adapters.FragmentStatePager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import es.quadador.pixplayer.ui.fragments.AudioPlayerFragment;

import java.util.ArrayList;

/**
 * One AudioPlayerFragment page per song index of CURRENT_SONG_LIST.
 */
public class PlayerPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Integer> ids = new ArrayList<>();
    private SparseArray<Fragment> mRegisteredFragments = new SparseArray<>();

    public PlayerPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(int id) {
        ids.add(id);
    }

    /**
     * The page alive at this position (MainActivity's page transformer asks for it), else a new one.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment registered = mRegisteredFragments.get(position);
        return registered != null ? registered : AudioPlayerFragment.newInstance(ids.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mRegisteredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mRegisteredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * The page alive at this position, or null when it is not instantiated.
     */
    public Fragment getRegisteredFragment(int position) {
        return mRegisteredFragments.get(position);
    }

    /**
     * Every page is rebuilt on notifyDataSetChanged, so it shows the current playing state.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return ids.size();
    }
}
