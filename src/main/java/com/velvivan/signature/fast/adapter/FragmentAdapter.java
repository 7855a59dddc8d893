/*
 * Pages a fixed list of BaseFragment instances through FragmentPagerAdapter, with optional tab
 * titles. A null fragment list becomes an empty one, so getCount returns 0 instead of failing.
 */
package com.velvivan.signature.fast.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.velvivan.signature.fast.base.BaseFragment;

import java.util.ArrayList;

public class FragmentAdapter extends FragmentPagerAdapter {

    private ArrayList<BaseFragment> fragments;
    private ArrayList<String> titles;

    public FragmentAdapter(FragmentManager fm, ArrayList<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
        if (this.fragments == null) {
            this.fragments = new ArrayList<>();
        }
    }

    /**
     * titles may be null; it is used only when its size matches the fragment count.
     */
    public FragmentAdapter(FragmentManager fm, ArrayList<BaseFragment> fragments, ArrayList<String> titles) {
        super(fm);
        this.fragments = fragments;
        if (this.fragments == null) {
            this.fragments = new ArrayList<>();
        }
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position); // Fragment数组
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // With a null or mismatched title list, for example 3 titles for 4 fragments, the base
        // class title is returned, which is null.
        if (titles != null && titles.size() == fragments.size()) {
            return titles.get(position);
        }
        return super.getPageTitle(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
