/*
 * Holds one parsed TIDAL response: status fields, paging values, a stream URL, a subscription
 * type, a result list per category and a total per search category. Every list starts empty, so
 * its getter returns a non-null list until a setter stores null. Getters hand out the stored list
 * itself, so a caller's changes show up in the response. Setters replace the reference instead of
 * copying. TidalSearchHandler reads the success flag, the four search lists, the playable track
 * list and the four per-category totals.
 */
package com.lordetro.captune.controller.tidal;

import com.lordetro.captune.model.bo.track.Track;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Stores TIDAL server response to a request.
 * 
 */
public class TidalResponse {
    private String errorMsg;
    private int status;
    private int subStatus;
    /**
     * Only a response with this flag set is turned into a search list by TidalSearchHandler; a
     * failed one is dropped there.
     */
    private boolean isSuccess;
    /**
     * Paging values of the response; TidalSearchHandler always requests offset 0 with its caller's
     * limit.
     */
    private int limit;
    private int offset;
    private int totalNumberOfItems;
    private String streamUrl;
    private String subscriptionType;

    /**
     * Album results, which TidalSearchHandler places under the albums header.
     */
    private List<TidalAlbumModel> listTidalAlbum = new ArrayList<TidalAlbumModel>();
    /**
     * Playable Track objects, kept apart from the display models in listTidalTrack;
     * TidalSearchHandler keeps this list statically for later playback.
     */
    private List<Track> tidalTrackList = new ArrayList<Track>();
    /**
     * Artist results are held as generic TidalCategoryDetailModel items, not as a dedicated artist
     * type.
     */
    private List<TidalCategoryDetailModel> listTidalArtist = new ArrayList<TidalCategoryDetailModel>();
    private List<TidalPlaylistModel> tidalPlayList = new ArrayList<TidalPlaylistModel>();
    private List<TidalCategoryModel> tidalSubCategoryList = new ArrayList<TidalCategoryModel>();
    private List<TidalCategoryDetailModel> tidalCategoryDetailModel = new ArrayList<TidalCategoryDetailModel>();

    /** * Search related Details * */
    private List<TidalCategoryDetailModel> listTidalTrack = new ArrayList<TidalCategoryDetailModel>();
    /**
     * Totals across the whole result set, not the size of each returned list; TidalSearchHandler
     * hides a section's "show more" option when its total is 3 or less.
     */
    private int totalNumberOfAlbumItems;
    private int totalNumberOfArtistItems;
    private int totalNumberOfPlaylistItems;
    private int totalNumberOfTrackItems;

    public List<Track> getTidalTrackList() {
        return tidalTrackList;
    }

    /**
     * Storing null here makes the getter return null, and any reader must then handle null.
     */
    public void setTidalTrackList(List<Track> tidalTrackList) {
        this.tidalTrackList = tidalTrackList;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSubStatus() {
        return subStatus;
    }

    public void setSubStatus(int subStatus) {
        this.subStatus = subStatus;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Overall item count, separate from the four per-category search totals below.
     */
    public int getTotalNumberOfItems() {
        return totalNumberOfItems;
    }

    public void setTotalNumberOfItems(int totalNumberOfItems) {
        this.totalNumberOfItems = totalNumberOfItems;
    }

    public List<TidalAlbumModel> getListTidalAlbum() {
        return listTidalAlbum;
    }

    public void setListTidalAlbum(List<TidalAlbumModel> listTidalAlbum) {
        this.listTidalAlbum = listTidalAlbum;
    }

    /**
     * Track search results as display models, listed under the tracks header; the playable
     * counterparts are in tidalTrackList.
     */
    public List<TidalCategoryDetailModel> getListTidalTrack() {
        return listTidalTrack;
    }

    public void setListTidalTrack(List<TidalCategoryDetailModel> listTidalTrack) {
        this.listTidalTrack = listTidalTrack;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public List<TidalPlaylistModel> getTidalPlayList() {
        return tidalPlayList;
    }

    public void setTidalPlayList(List<TidalPlaylistModel> tidalPlayList) {
        this.tidalPlayList = tidalPlayList;
    }

    public List<TidalCategoryModel> getTidalSubCategoryList() {
        return tidalSubCategoryList;
    }

    public void setTidalSubCategoryList(List<TidalCategoryModel> tidalSubCategoryList) {
        this.tidalSubCategoryList = tidalSubCategoryList;
    }

    public String getSubscriptionType() {
        return subscriptionType;
    }

    public void setSubscriptionType(String subscriptionType) {
        this.subscriptionType = subscriptionType;
    }

    public List<TidalCategoryDetailModel> getListTidalArtist() {
        return listTidalArtist;
    }

    public void setListTidalArtist(List<TidalCategoryDetailModel> listTidalArtist) {
        this.listTidalArtist = listTidalArtist;
    }

    public int getTotalNumberOfArtistItems() {
        return totalNumberOfArtistItems;
    }

    public void setTotalNumberOfArtistItems(int totalNumberOfArtistItems) {
        this.totalNumberOfArtistItems = totalNumberOfArtistItems;
    }

    public int getTotalNumberOfAlbumItems() {
        return totalNumberOfAlbumItems;
    }

    public void setTotalNumberOfAlbumItems(int totalNumberOfAlbumItems) {
        this.totalNumberOfAlbumItems = totalNumberOfAlbumItems;
    }

    public int getTotalNumberOfPlaylistItems() {
        return totalNumberOfPlaylistItems;
    }

    public void setTotalNumberOfPlaylistItems(int totalNumberOfPlaylistItems) {
        this.totalNumberOfPlaylistItems = totalNumberOfPlaylistItems;
    }

    public int getTotalNumberOfTrackItems() {
        return totalNumberOfTrackItems;
    }

    public void setTotalNumberOfTrackItems(int totalNumberOfTrackItems) {
        this.totalNumberOfTrackItems = totalNumberOfTrackItems;
    }

    /**
     * Generic list of category detail models, separate from the four search result lists.
     */
    public List<TidalCategoryDetailModel> getTidalCategoryDetailModel() {
        return tidalCategoryDetailModel;
    }

    public void setTidalCategoryDetailModel(List<TidalCategoryDetailModel> tidalCategoryDetailModel) {
        this.tidalCategoryDetailModel = tidalCategoryDetailModel;
    }
}
