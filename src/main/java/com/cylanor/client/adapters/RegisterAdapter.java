package com.cylanor.client.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cylanor.client.R;
import com.cylanor.client.fragments.Register1Fragment;
import com.cylanor.client.fragments.Register2Fragment;
import com.cylanor.client.fragments.Register3Fragment;
import com.cylanor.client.fragments.Register4Fragment;

/**
 * Pages of RegisterActivity: 0 personal data and password, 1 phone number, 2 SMS code, 3 terms.
 * Only the current page is resumed, so each page's onResume (focus, keyboard, terms text) runs
 * when it is shown.
 */
public class RegisterAdapter extends FragmentStatePagerAdapter {

    private static final int NUM_ITEMS = 4;

    /**
     * The pages the pager has instantiated and not yet destroyed, by position.
     */
    private SparseArray<Fragment> registeredFragments = new SparseArray<>();

    private String[] titles;

    public RegisterAdapter(Context context, FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        titles = new String[]{context.getString(R.string.register), context.getString(R.string.phone_number),
                context.getString(R.string.sms_code_hint), context.getString(R.string.regulations)};
    }

    @Override
    public int getCount() {
        return NUM_ITEMS;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 1:
                return Register2Fragment.newInstance(position, titles[position]);
            case 2:
                return Register3Fragment.newInstance(position, titles[position]);
            case 3:
                return Register4Fragment.newInstance(position, titles[position]);
            default:
                return Register1Fragment.newInstance(position, titles[position]);
        }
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
     * Returns the live page at this position, or null when the pager has not created it (only the
     * current page and its neighbours exist).
     */
    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }
}
