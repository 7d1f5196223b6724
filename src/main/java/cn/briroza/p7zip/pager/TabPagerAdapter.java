/*
 * Supplies a ViewPager with fragments and tab titles from two lists the caller provides. The page
 * count comes from fragments alone.
 */
package cn.briroza.p7zip.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 标签页适配器，标题和页面按下标一一对应
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    private final List<String> titles;
    private final List<Fragment> fragments;

    public TabPagerAdapter(FragmentManager fm, List<String> titles, List<Fragment> fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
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
        // titles needs at least as many entries as fragments, or a title lookup for a valid page
        // throws IndexOutOfBoundsException.
        return titles.get(position);
    }
}
