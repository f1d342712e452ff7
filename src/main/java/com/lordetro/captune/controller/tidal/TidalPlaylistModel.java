/*
 * Represents a playlist entry that builds a 160x107 image URL from its image path, treats two
 * playlists with the same id as equal, and sorts by title ignoring case.
 */
package com.lordetro.captune.controller.tidal;

/*
 * Model class for TIDAL playlist items
 */
public class TidalPlaylistModel extends TidalCategoryDetailModel implements Comparable<TidalPlaylistModel> {

    @Override
    public String getImageUrl() {
        imageUrl = "http://resources.tidal.com/images/" + getImagePath() + "/160x107.jpg";
        return imageUrl;
    }

    @Override
    public boolean equals(Object o) {
        return ((TidalPlaylistModel) o).getId().equals(this.getId());
    }

    @Override
    public int hashCode() {
        return this.getId().hashCode();
    }

    @Override
    public int compareTo(TidalPlaylistModel listItem) {
        // Case is ignored, so titles "Rock" and "rock" compare as 0 even when their ids differ.
        return this.title.compareToIgnoreCase(listItem.title);
    }

}
