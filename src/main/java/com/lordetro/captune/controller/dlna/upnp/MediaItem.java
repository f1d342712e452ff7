/*
 * Serializable record of one DLNA media entry: an id and text tags, a container flag, resource
 * details held in a nested ResInfo, and an attached Track. The constructor and setters turn null
 * strings into empty ones. The public string fields can still be assigned null directly.
 */
package com.lordetro.captune.controller.dlna.upnp;

import com.lordetro.captune.model.bo.track.DLNATrack;
import com.lordetro.captune.model.bo.track.Track;

import java.io.Serializable;

/**
 * DMS Met data
 */
public class MediaItem implements Serializable {

    private static final long serialVersionUID = 0L;

    public String stringid = "";
    public String title = "";
    public String artist = "";
    public String album = "";
    /**
     * Set only by the constructor; there is no setter.
     */
    private boolean isContainer = false;
    /**
     * Neither the constructor nor any accessor here sets date, so it stays 0 unless the public
     * field is assigned.
     */
    public long date = 0;
    
    /**
     * Res, size and duration accessors read and write this object. Its protocolInfo and resolution
     * fields have no accessors in MediaItem.
     */
    private ResInfo resInfo = new ResInfo();

    /**
     * Starts as a new DLNATrack, so getTrack returns non-null until setTrack is given null.
     */
    private Track trackObj = new DLNATrack();

    /**
     * Structure
     * @param stringid
     * @param title
     * @param artist
     * @param album
     * @param isContainer
     */
    public MediaItem(String stringid, String title, String artist, String album, boolean isContainer) {
        setStringid(stringid);
        setTitle(title);
        setArtist(artist);
        setAlbum(album);
        this.isContainer = isContainer;
    }

    /**
     * @return
     */
    public String getStringid() {
        return stringid;
    }

    /**
     * @param id
     */
    private void setStringid(String id) {
        // This setter is private, so after construction the id can change only through the public
        // field.
        this.stringid = null == id ? "" : id;
    }

    /**
     * @return
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title
     */
    public void setTitle(String title) {
        this.title = null == title ? "" : title;
    }

    /**
     * @return
     */
    public String getArtist() {
        return artist;
    }

    /**
     * @param artist
     */
    public void setArtist(String artist) {
        this.artist = null == artist ? "" : artist;
    }

    /**
     * @return
     */
    public String getAlbum() {
        return album;
    }

    /**
     * @param album
     */
    public void setAlbum(String album) {
        this.album = null == album ? "" : album;
    }

    /**
     * @return
     */
    public boolean isContainer() {
        return isContainer;
    }
    
    /**
     * @return
     */
    public String getRes() {
        return resInfo.res;
    }

    /**
     * @param res
     */
    public void setRes(String res) {
        resInfo.res = null == res ? "" : res;
    }

    /**
     * @return duration
     */
    public int getDuration() {
        return resInfo.duration;
    }

    /**
     * @param duration
     */
    public void setDuration(int duration) {
        // The value is stored as given with no range check; zero and negative values are kept.
        this.resInfo.duration = duration;
    }

    /**
     * @return size
     */
    public long getSize() {
        return resInfo.size;
    }

    /**
     * @param size
     */
    public void setSize(long size) {
        this.resInfo.size = size;
    }

    public Track getTrack() {
        return trackObj;
    }

    public void setTrack(Track track) {
        this.trackObj = track;
    }

    /**
     *DMS music information
     */
    public static class ResInfo implements Serializable {

        private static final long serialVersionUID = 0L;
        /**
         * Defaults of empty strings and zeros mean an unset resource reads as "" with size and
         * duration 0.
         */
        public String protocolInfo ="";
        public String resolution  ="";
        public long size  =0;
        public String res  ="";
        public int duration =0;
    }
    
    

}
