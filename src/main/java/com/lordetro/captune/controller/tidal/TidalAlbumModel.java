package com.lordetro.captune.controller.tidal;

/*
 * Model class for TIDAL album items
 */
public class TidalAlbumModel extends TidalCategoryDetailModel {

    private static final long serialVersionUID = 0L;

    /**
     * Rebuilt on every call from the cover path at 320x320, replacing any stored imageUrl.
     */
    @Override
    public String getImageUrl() {
        imageUrl = "http://resources.tidal.com/images/" + getImagePath() + "/320x320.jpg";
        return imageUrl;
    }

}
