package com.cylanor.client.adapters;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cylanor.client.R;
import com.cylanor.client.fragments.Login1Fragment;
import com.cylanor.client.fragments.Login2Fragment;

/**
 * Pages of LoginActivity: 0 the e-mail, 1 the password. Only the current page is resumed, so
 * each page's onResume puts the focus on its own field when it is shown.
 */
public class LoginAdapter extends FragmentStatePagerAdapter {

    private static final int NUM_ITEMS = 2;

    private String[] titles;

    public LoginAdapter(Context context, FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        titles = new String[]{context.getString(R.string.email), context.getString(R.string.password)};
    }

    @Override
    public int getCount() {
        return NUM_ITEMS;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        if (position == 1) {
            return Login2Fragment.newInstance(position, titles[position]);
        }
        return Login1Fragment.newInstance(position, titles[position]);
    }
}
