/*
 * Describes one intro page: an image resource id, a title and description lines. The constructor
 * copies the list, so later edits to the caller's list don't reach it, but the getter hands out
 * the internal copy itself.
 */
package com.lordetro.captune.model;

import java.util.ArrayList;

public class IntroPagerModel {

    private int mIntroImage = -1;
    private String mIntroTitle;

    private ArrayList<String> mDescriptions;

    public IntroPagerModel(int introImage, String introTitle, ArrayList<String> descriptions) {
        this.mIntroImage = introImage;
        this.mIntroTitle = introTitle;
        // Copying the list through the ArrayList constructor throws NullPointerException if
        // descriptions is null.
        this.mDescriptions = new ArrayList<String>(descriptions);
    }


    public int getIntroImage() {
        return mIntroImage;
    }

    public String getIntroTitle() {
        return mIntroTitle;
    }

    public ArrayList<String> getDescriptions() {
        return mDescriptions;
    }
}
