package com.cylanor.client.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cylanor.client.R;
import com.cylanor.client.fragments.Recovery1Fragment;
import com.cylanor.client.fragments.Recovery2Fragment;

/**
 * Pages of RecoveryActivity: 0 the code sent by e-mail, 1 the new password. Only the current page
 * is resumed.
 */
public class RecoveryAdapter extends FragmentStatePagerAdapter {

    private static final int NUM_ITEMS = 2;

    /**
     * The pages the pager has instantiated and not yet destroyed, by position.
     */
    private SparseArray<Fragment> registeredFragments = new SparseArray<>();

    private String[] titles;

    public RecoveryAdapter(Context context, FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        titles = new String[]{context.getString(R.string.password_recovery), context.getString(R.string.password)};
    }

    @Override
    public int getCount() {
        return NUM_ITEMS;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        if (position == 1) {
            return Recovery2Fragment.newInstance(position, titles[position]);
        }
        return Recovery1Fragment.newInstance(position, titles[position]);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Returns the live page at this position, or null when the pager has not created it.
     */
    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }
}
