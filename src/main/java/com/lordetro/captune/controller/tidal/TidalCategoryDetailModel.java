package com.lordetro.captune.controller.tidal;

/**
 * Model class for TIDAL detail rows: tracks, artists, headers, and the base of playlists and
 * albums.
 */
public class TidalCategoryDetailModel extends TidalSubCategoryModel {

    private static final long serialVersionUID = 0L;
    protected String title;
    protected String createdBy;
    /**
     * Duration in milliseconds; the parser multiplies the server's seconds by 1000.
     */
    protected long duration;
    protected int numberOfTrack;
    protected boolean selected;
    protected boolean showMoreOption = true;

    /**
     * Returns the stored URL. Tracks and artists get a full URL from the parser, so it is not
     * rebuilt from the image path here.
     */
    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getNumberOfTrack() {
        return numberOfTrack;
    }

    public void setNumberOfTrack(int numberOfTrack) {
        this.numberOfTrack = numberOfTrack;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isShowMoreOption() {
        return showMoreOption;
    }

    public void setShowMoreOption(boolean showMoreOption) {
        this.showMoreOption = showMoreOption;
    }

}
