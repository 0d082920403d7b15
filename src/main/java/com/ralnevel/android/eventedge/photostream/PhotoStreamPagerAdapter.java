/*
 * Supplies pages for a swipeable photo stream. Each page is a PhotoStreamImageFragment built from
 * the "image" value of the matching JSON entry. The page count comes only from setCount, not from
 * the array length, and each fragment created is remembered by position so that getFragment can
 * reach it.
 */
package com.ralnevel.android.eventedge.photostream;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.HashMap;

import org.json.JSONArray;

public class PhotoStreamPagerAdapter extends FragmentStatePagerAdapter {

    private JSONArray imageList;
    private int fragmentCount;
    HashMap<Integer, PhotoStreamImageFragment> map = new HashMap<>();

    public PhotoStreamPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public PhotoStreamPagerAdapter(FragmentManager fm, JSONArray imageList) {
        super(fm);
        this.imageList = imageList;
    }

    @Override
    public int getCount() {
        return fragmentCount;
    }

    public void setCount(int count){
        fragmentCount = count;
    }

    /**
     * Initialize Fragment object.
     */
    @Override
    public Fragment getItem(int position) {
        // The caption is passed as "", so these pages never get a caption argument and hide their
        // overlay. A page that is recreated replaces its earlier map entry.
        PhotoStreamImageFragment fragment = PhotoStreamImageFragment.newInstance(imageList.optJSONObject(position).optString("image"), "");
        map.put(position, fragment);
        return fragment;
    }

    public void updateData() {
        notifyDataSetChanged();
    }

    public PhotoStreamImageFragment getFragment(int position){
        return map.get(position);
    }

}
