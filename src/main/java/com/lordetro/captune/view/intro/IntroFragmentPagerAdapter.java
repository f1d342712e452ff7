/*
 * Feeds the intro pager one info page per IntroPagerModel in list order, optionally followed by a
 * privacy consent page. getCount and getItem agree on this layout. With n models and the consent
 * page on, positions 0 to n-1 are info pages and position n is the consent page; with it off,
 * there are n pages.
 */
package com.lordetro.captune.view.intro;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

import com.lordetro.captune.model.IntroPagerModel;
import com.lordetro.captune.view.setting.PrivacyFragment;

import java.util.ArrayList;

/**
 * This adapter handles the elements Intro pages
 * 
 */

class IntroFragmentPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<IntroPagerModel> listIntroPm;
    private boolean isAnalyticsEnabled;

    private boolean showAnalyticsPage;

    /*package*/ IntroFragmentPagerAdapter(FragmentManager fm, ArrayList<IntroPagerModel> listPagerModels, boolean showAnalyticsPage, boolean isAnalyticsEnabled) {
        super(fm);
        // A null list is treated as empty, so the consent page can be the only page.
        if (listPagerModels == null) {
            listPagerModels = new ArrayList<>();
        }
        listIntroPm = listPagerModels;
        this.showAnalyticsPage = showAnalyticsPage;
        this.isAnalyticsEnabled = isAnalyticsEnabled;
    }

    @Override
    public Fragment getItem(int position) {
        if (showAnalyticsPage && position == listIntroPm.size()) {
            // The consent page starts from the analytics setting captured when the adapter was
            // built.
            return PrivacyFragment.newInstance(isAnalyticsEnabled, true);
        }
        else {
            IntroPagerModel model = listIntroPm.get(position);
            return IntroPageInfoFragment.newInstance(model.getIntroImage(), model.getIntroTitle(), model.getDescriptions());
        }
    }

    @Override
    public int getCount() {
        int result = listIntroPm.size();
        if (showAnalyticsPage) {
            result++;
        }
        return result;
    }
}
