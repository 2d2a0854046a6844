/*
 * Fragment pager adapter that installs itself on the given ViewPager and builds its pages from
 * class-and-arguments records. addTab appends a record with its title; getItem creates the page
 * fragment on first request and keeps it in the record for later requests. Because getItemPosition
 * always answers POSITION_NONE, every notifyDataSetChanged makes the pager drop and request each
 * page again.
 */
package com.vivo.transfer.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class BasePageAdapter extends FragmentStatePagerAdapter {
    public ArrayList fragmentTabs = new ArrayList();
    /**
     * Titles by page index, filled in step with tabInfos by addTab and read by getPageTitle.
     */
    public List tabTitles = new ArrayList();

    private final Context mContext;
    private final ViewPager viewPager;
    private final ArrayList tabInfos = new ArrayList();

    public BasePageAdapter(FragmentActivity activity, ViewPager pager) {
        super(activity.getSupportFragmentManager());
        mContext = activity;
        viewPager = pager;
        // Attached before any page is added, so the pager first sees a count of 0.
        viewPager.setAdapter(this);
    }

    public void addTab(String title, Class clss, Bundle args) {
        TabInfo info = new TabInfo(clss, args);
        tabInfos.add(info);
        tabTitles.add(title);
        this.notifyDataSetChanged();
    }

    /**
     * Only position 0 adds a page, created at once rather than on demand and given no title; any
     * other position adds nothing but still notifies.
     */
    public void addFragment(Class clss, Bundle args, int position) {
        if (position == 0) {
            TabInfo info = new TabInfo(clss, args);
            info.fragment = Fragment.instantiate(mContext, info.clazz.getName(), info.args);
            tabInfos.add(info);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tabInfos.size();
    }

    @Override
    public Fragment getItem(int position) {

        TabInfo info = (TabInfo) tabInfos.get(position);
        // A page requested again after the state adapter destroyed it gets the cached fragment
        // rather than a new instance.
        if (info.fragment == null) {
            info.fragment = Fragment.instantiate(mContext, info.clazz.getName(), info.args);
        }

        return info.fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return (CharSequence) tabTitles.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }
}
