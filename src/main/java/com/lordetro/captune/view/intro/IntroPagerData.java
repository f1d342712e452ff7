/*
 * Builds the fixed content of the four intro pages, each an IntroPagerModel holding a drawable, a
 * title and a list of description strings read from string resources. One descList object is
 * reused: it is filled for a page, handed to that page's model, then cleared before the next
 * page's strings are added.
 */
package com.lordetro.captune.view.intro;

import android.content.Context;

import com.lordetro.captune.R;
import com.lordetro.captune.model.IntroPagerModel;

import java.util.ArrayList;

public class IntroPagerData {
    /**
     * Method to get intro page item data
     * @param context
     * @return Array List of introPagerData
     */
    public static ArrayList<IntroPagerModel> getPagerData(Context context){
        // Page order in this list is the order returned to the caller, page 1 first.
        ArrayList<IntroPagerModel> introPagerData = new ArrayList<>();
        ArrayList<String> descList = new ArrayList<>();

        String desc; // Description
        desc = context.getString(R.string.intro_page1_desc1);
        descList.add(desc);
        introPagerData.add(new IntroPagerModel(R.drawable.intro_guide_01,context.getString(R.string.intro_page1_title1), descList));
        // Clearing here empties the shared list before page 2's descriptions are added.
        descList.clear();
        // Page 2
        desc = context.getString(R.string.intro_page2_desc1);
        descList.add(desc);
        desc = context.getString(R.string.intro_page2_desc2);
        descList.add(desc);
        introPagerData.add(new IntroPagerModel(R.drawable.intro_guide_02,context.getString(R.string.intro_page2_title1), descList));
        descList.clear();
        // Page 3
        desc = context.getString(R.string.intro_page3_desc1);
        descList.add(desc);
        desc = context.getString(R.string.intro_page3_desc2);
        descList.add(desc);
        introPagerData.add(new IntroPagerModel(R.drawable.intro_guide_03,context.getString(R.string.intro_page3_title1), descList));
        descList.clear();
        // Page 4
        desc = context.getString(R.string.intro_page4_desc1);
        descList.add(desc);
        // The last page's descriptions are not cleared, since nothing follows it.
        introPagerData.add(new IntroPagerModel(R.drawable.intro_guide_04,context.getString(R.string.intro_page4_title1), descList));

        return introPagerData;
    }
}
