/*
 * Package-private playback contract: a Track is set as the data source, played from a given
 * offset, then sought, paused or stopped. Error, progress, FFT and completion listeners each have
 * a matching remove call.
 */
package com.lordetro.captune.controller.audioplayer;

import com.lordetro.captune.model.bo.track.Track;

interface IPlayer {
    void playTrack(long seekTo);

    void seekTo(long seekValue);

    void stopTrack();

    void pauseTrack();

    long getTrackDuration();

    long getTrackCurrentTime();

    int getProgress();

    void setMusicDataSource(Track track);

    /**
     * The flag chooses whether volume fades out while resources are freed.
     */
    void relaseResources(boolean fadeOutVolume);

    Track getTrack();

    void setOnErrorListener(IOnPlayerErrorListener listener);

    void removeOnErrorListener();

    void setOnProgressListener(IOnTrackProgressListener listener);

    void setOnFftDataReceivedListener(IOnFftDataReceivedListener listener);

    void removeFftDataReceivedListener();

    void removeOnProgressListener();

    void setOnTrackCompletionListener(IOnTrackCompletionListener listener);

    void removeOnTrackCompletionListener();
}
