/*
 * Backs a ViewPager2 with a prepared list of BaseFragment instances and can link it to a
 * TabLayout. The constructors differ only in whether the host is an activity or a fragment and
 * whether titles are given. createFragment returns the stored instance for each position.
 */
package com.velvivan.signature.fast.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.velvivan.signature.fast.base.BaseFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;

public class FragmentAdapter2 extends FragmentStateAdapter {

    /**
     * Not null-checked, so callers must pass a list; getItemCount reads its size.
     */
    private final ArrayList<BaseFragment> fragments;
    private ArrayList<String> titles;

    public FragmentAdapter2(@NonNull FragmentActivity fragmentActivity, ArrayList<BaseFragment> fragments) {
        super(fragmentActivity);
        this.fragments = fragments;
    }

    public FragmentAdapter2(@NonNull FragmentActivity fragmentActivity, ArrayList<BaseFragment> fragments, ArrayList<String> titles) {
        super(fragmentActivity);
        this.fragments = fragments;
        this.titles = titles;
    }

    public FragmentAdapter2(@NonNull Fragment fragment, ArrayList<BaseFragment> fragments) {
        super(fragment);
        this.fragments = fragments;
    }

    public FragmentAdapter2(@NonNull Fragment fragment, ArrayList<BaseFragment> fragments, ArrayList<String> titles) {
        super(fragment);
        this.fragments = fragments;
        this.titles = titles;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

    /**
     * Call after this adapter has been set on vp, because attach needs the pager's adapter; the
     * true argument keeps tabs refreshed when the adapter changes.
     */
    public void setupWithViewPager(TabLayout table, ViewPager2 vp) {
        new TabLayoutMediator(table, vp, true, (tab, position) -> {
            // Titles are applied only when their count matches the fragment count; otherwise tabs
            // are left without text.
            if (titles != null && titles.size() == fragments.size()) {
                tab.setText(titles.get(position));
            }
        }).attach();
    }

}
