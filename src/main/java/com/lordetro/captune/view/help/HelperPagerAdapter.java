/*
 * Builds one help page fragment for each HelperPositionBean in the list, so the pager's page count
 * and order follow that list exactly.
 */
package com.lordetro.captune.view.help;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * This class handles the swipe views
 *
 */
public class HelperPagerAdapter extends FragmentPagerAdapter 
{
	ArrayList<HelperPositionBean> mHelperBean;
	
	public HelperPagerAdapter(FragmentManager fm, ArrayList<HelperPositionBean> data) 
	{
		super(fm);
		this.mHelperBean = data;
	}

	@Override
	public Fragment getItem(int pos) 
	{
		// pos runs from 0 to getCount() - 1, so each page gets the bean at the same index of the
		// list.
		return HelperFragment.newInstance(mHelperBean.get(pos));
	}

	@Override
	public int getCount() {
		return mHelperBean.size();
	}
}
