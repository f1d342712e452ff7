package com.lordetro.captune.view.audiosource;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * Keeps fragments and tab titles in two parallel lists; every change touches both at the same
 * index so titles stay aligned with pages.
 */
class AudioSourcePagerAdapter extends FragmentStatePagerAdapter{

    private ArrayList<Fragment> mFragmentArray = new ArrayList<>();
    private ArrayList<String> mTabTitle = new ArrayList<>();

    AudioSourcePagerAdapter(FragmentManager fragmentManager){
        super(fragmentManager);
    }

    void addFragment(Fragment paramFragment, String paramTitle){
        mFragmentArray.add(paramFragment);
        mTabTitle.add(paramTitle);
        notifyDataSetChanged();
    }

    void removeFragment(int paramPosition){
        mFragmentArray.remove(paramPosition);
        mTabTitle.remove(paramPosition);
        notifyDataSetChanged();
    }

    /***
     * to remove decrease stack size of view pager, method removes fragment from given positions
     * @param startPosition start position of fragment to remove
     * @param endPosition   end position of fragment to remove
     */
    void removeFragments(int startPosition, int endPosition){
        // Clamps the range to valid indices. With 4 fragments, removeFragments(-2, 10) removes
        // indices 0 to 3. On an empty list endPosition becomes -1 and the method returns without
        // change.
        if(startPosition < 0) startPosition = 0;
        if(endPosition > mFragmentArray.size()-1) endPosition = mFragmentArray.size()-1;
        if(startPosition > endPosition)
            return;
        // Removes from the highest index down so earlier indices do not shift during the loop.
        for(int fragmentIndex = endPosition; fragmentIndex >= startPosition; fragmentIndex--) {
            mFragmentArray.remove(fragmentIndex);
            mTabTitle.remove(fragmentIndex);
        }
        notifyDataSetChanged();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabTitle.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentArray.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentArray.size();
    }

    /**
     * Returns the stored fragment; an out-of-range position throws from ArrayList.get.
     */
    @Nullable
    Fragment getRegisteredFragment(int position) {
        return mFragmentArray.get(position);
    }

    /**
     * Fragments no longer in the list report POSITION_NONE so the pager destroys their pages after
     * notifyDataSetChanged; fragments still present report their current index in the list.
     */
    @Override
    public int getItemPosition(Object object) {
        for (int index = 0; index < mFragmentArray.size(); index++) {
            if(mFragmentArray.get(index).equals(object)){
                return index;
            }
        }
        return POSITION_NONE;
    }
}
