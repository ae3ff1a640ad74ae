/*
 * Keeps two parallel lists that addFragment grows together, so index i in each belongs to the same
 * page. The pager reads them back through getItem, getCount and getPageTitle.
 */
package com.melretia.vhlite.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of a screen's tabs: one fragment and title per tab, in the order they are added.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    /**
     * fragments and titles must stay the same length. Only addFragment writes them, always adding
     * one entry to each.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager fragmentManager) {
        // With this behaviour only the page on screen is resumed; the other pages stop at started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    /**
     * Returns the same instance as getItem. An index outside 0 to getCount() minus 1 throws
     * IndexOutOfBoundsException.
     */
    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
