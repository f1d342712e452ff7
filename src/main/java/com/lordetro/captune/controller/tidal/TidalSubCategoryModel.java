/*
 * Sub-category entry that can be serialized and stores a path name and an image path. getImageUrl
 * builds a 320x320 image URL from that path.
 */
package com.lordetro.captune.controller.tidal;

import java.io.Serializable;

/**
 * Model class for TIDAL sub category items
 * 
 */
public class TidalSubCategoryModel extends TidalCategoryModel implements Serializable {

    private static final long serialVersionUID = 0L;
    protected String pathName;
    protected String imagePath;
    protected String imageUrl;

    public String getPathName() {
        return pathName;
    }

    public void setPathName(String pathName) {
        this.pathName = pathName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        // Dashes become slashes, for example "a-b" becomes "a/b"; a null argument throws
        // NullPointerException.
        this.imagePath = imagePath.replace('-', '/');
    }

    public String getImageUrl() {
        // Rebuilt on every call, so any value set through setImageUrl is overwritten.
        imageUrl = "http://resources.tidal.com/images/" + imagePath + "/320x320.jpg";
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

}
