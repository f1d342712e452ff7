/*
 * Builds the content of the what's-new pager: a single page with one image, one title and two
 * description strings from resources, in the same IntroPagerModel form used for intro pages.
 */
package com.lordetro.captune.view.intro;

import android.content.Context;

import com.lordetro.captune.R;
import com.lordetro.captune.model.IntroPagerModel;

import java.util.ArrayList;

class WhatsNewPagerData {

    /**
     * Package-private version label for this content, readable only by classes in this package.
     */
    final static String WHATSNEW_VERSION="1.7.0";
    
    /**
     * Method to return data for what's new page item
     * @param context
     * @return ArrayList of IntroPagerModel
     */
    static ArrayList<IntroPagerModel> getPagerData(Context context){
        ArrayList<IntroPagerModel> introPagerData = new ArrayList<>();
        ArrayList<String> descList = new ArrayList<>();

        String desc; // Description
        desc = context.getString(R.string.whatsnew_page1_desc1);
        descList.add(desc);
        desc = context.getString(R.string.whatsnew_page1_desc2);
        descList.add(desc);
        introPagerData.add(new IntroPagerModel(R.drawable.whats_new_01,context.getString(R.string.whatsnew_page1_title1), descList));

        return introPagerData;
    }
}
