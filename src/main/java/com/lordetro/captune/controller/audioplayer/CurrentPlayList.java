package com.lordetro.captune.controller.audioplayer;

import com.lordetro.captune.model.bo.playlist.PlayerViewPlaylist;
import com.lordetro.captune.model.bo.track.Track;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Singleton holding the now-playing tracks, the current track index, the repeat mode and an
 * optional shuffle order. All tracks are stored in insertion order; shuffle only changes the order
 * in which indices are visited.
 */
public class CurrentPlayList {

    public enum TrackAction {
        TRACK_NOW, TRACK_NEXT, TRACK_PREV
    }

    public enum RepeatMode {
        REPEAT_OFF, REPEAT_ONE, REPEAT_ALL
    }

    private static CurrentPlayList sCurrentPlayList;
    private static Random sRandom;
    private ArrayList<Track> mCurrentPlayList;
    private RepeatMode mRepeatMode;
    private boolean mIsShuffled;
    /**
     * Always an index into mCurrentPlayList, even in shuffle mode, where it is kept in step with
     * the shuffle slot.
     */
    private int mCurrenTrackIndex;
    private int mShuffledIndex;
    /**
     * A permutation of the indices 0..n-1 into mCurrentPlayList; mShuffledIndex is the slot in
     * this list that is playing.
     */
    private ArrayList<Integer> mShuffledPlayList;

    private CurrentPlayList() {
        mRepeatMode = RepeatMode.REPEAT_OFF;
        mCurrentPlayList = new ArrayList<>();
        mShuffledPlayList = new ArrayList<>();
    }

    public static CurrentPlayList getInstance() {
        if (sCurrentPlayList == null) {
            sCurrentPlayList = new CurrentPlayList();
        }
        return sCurrentPlayList;
    }

    static Random getRandom() {
        if (sRandom == null) {
            sRandom = new Random();
        }
        return sRandom;
    }

    /**
     * Toggle the shuffle mode. If the new state is ON, then a new shuffle is
     * forced
     */
    public void toggleShuffleMode() {
        mIsShuffled = !mIsShuffled;
        if (mIsShuffled) {
            // The new order starts at the current track so switching shuffle on does not change
            // what is playing.
            forceShuffle(mCurrenTrackIndex);
        }
    }

    /**
     * Force a shuffle of the current track list
     */
    public void forceShuffle(int startWithTrackID) {
        // Does nothing while shuffle is off, so callers may call it unconditionally.
        if (mIsShuffled) {
            mShuffledPlayList.clear();

            // Generate a list of positions: 0, 1, ... n-1
            for (int i = 0; i < mCurrentPlayList.size(); i++) {
                mShuffledPlayList.add(i);
            }

            // Shuffle the list
            Collections.shuffle(mShuffledPlayList, getRandom());

            // Put the given track at first position.
            if (startWithTrackID != -1) {
                // Integer.valueOf makes this remove by value; remove(int) would drop whatever sits
                // at that slot instead. Example: [2,0,3,1] pinned at 3 becomes [3,2,0,1].
                mShuffledPlayList.remove(Integer.valueOf(startWithTrackID));
                mShuffledPlayList.add(0, startWithTrackID);
            }

            // Slot 0 now holds the pinned track, or a random one when -1 was passed.
            mShuffledIndex = 0;
        }
    }

    /**
     * Return the Shuffle mode
     *
     * @return status of shuffle
     */
    public boolean isShuffled() {
        return mIsShuffled;
    }

    /**
     * Return the Repeat mode
     *
     * @return status of repeat
     */
    public RepeatMode getRepeatMode() {
        return mRepeatMode;
    }

    /**
     * Set the Repeat mode
     *
     */
    public void setRepeatMode(RepeatMode repeatMode) {
        mRepeatMode = repeatMode;
    }

    /**
     * Get all the track in the current play list.
     *
     * @return access the reference to internal structure, please don't modify
     *         anything.
     */
    public ArrayList<Track> getAllTracksFromNowPlayList() {
        return mCurrentPlayList;
    }

    /**
     * Reset the current track position
     */
    public void resetCurrentTrackPosition() {
        // An empty list leaves the index unchanged.
        if (mCurrentPlayList.size() > 0) {
            if (mIsShuffled) {
                forceShuffle(-1);
                mCurrenTrackIndex = mShuffledPlayList.get(0);
            } else {
                mCurrenTrackIndex = 0;
            }
        }
    }

    /**
     * Return the current track position
     */
    public int getCurrentTrackPosition() {
        return mCurrenTrackIndex;
    }

    /**
     * Set the current track position
     */
    public void setCurrentTrackPosition(int currentTrackPosition) {
        mCurrenTrackIndex = currentTrackPosition;
        // Rebuilds the order so the chosen track sits at shuffle slot 0.
        if (mIsShuffled) {
            forceShuffle(mCurrenTrackIndex);
        }
    }

    /**
     * Return the position of the shuffled track mode.
     *
     * @return by this one we can come to know the value of the mShuffledIndex
     */
    public int getCurrentShuffleIndex() {
        return mShuffledIndex;
    }

    /**
     * Replace the current playlist with the given tracks and set the current
     * track index.
     *
     * @param trackList
     * @param trackIndex
     */
    public void addTracksToCurrentPlaylist(List<Track> trackList, int trackIndex) {
        clearCurrentPlaylist();
        List<Track> newTracks = new ArrayList<>();
        // One PlayerViewPlaylist instance is shared by all tracks added in this call.
        PlayerViewPlaylist tmpPlaylist = new PlayerViewPlaylist();
        for (Track track : trackList) {
            // Both flags are set on the result of clone(), not on the passed tracks.
            Track clonedTrack = track.clone();
            clonedTrack.setInPlaylist(true);
            clonedTrack.setInPlaylist(tmpPlaylist);
            newTracks.add(clonedTrack);
        }
        mCurrentPlayList.addAll(newTracks);
        // trackIndex is a real index; with shuffle on it becomes the first slot of a fresh order.
        mCurrenTrackIndex = trackIndex;
        // Set the position from the real index
        forceShuffle(mCurrenTrackIndex);
    }

    /**
     * Append a list of track to the current plyalist. If shuffle mode is on a
     * new shuffle is forced.
     *
     * @param trackList
     *            list of tracks
     */
    public void appendTracksToCurrentPlaylist(List<Track> trackList) {
        // Only an empty list resets the index; otherwise the current track position is kept.
        if (getCurrentPlayListSize() <= 0)
            mCurrenTrackIndex = 0;
        List<Track> newTracks = new ArrayList<>();
        PlayerViewPlaylist tmpPlaylist = new PlayerViewPlaylist();
        for (Track track : trackList) {
            Track clonedTrack = track.clone();
            clonedTrack.setInPlaylist(true);
            clonedTrack.setInPlaylist(tmpPlaylist);
            newTracks.add(clonedTrack);
        }
        mCurrentPlayList.addAll(newTracks);
        // With shuffle on, the order is regenerated and restarts at the current track, so earlier
        // shuffle progress is dropped.
        forceShuffle(mCurrenTrackIndex);
    }

    /**
     * Appends a list of track to the current playlist at a specific position.
     *
     * @param trackList
     *            list of tracks
     * @param position
     *            position where the tracks have to be added
     */
    public void appendTracksToCurrentPlaylist(ArrayList<Track> trackList, int position) {
        if (getCurrentPlayListSize() <= 0)
            mCurrenTrackIndex = 0;
        List<Track> newTracks = new ArrayList<>();
        PlayerViewPlaylist tmpPlaylist = new PlayerViewPlaylist();
        for (Track track : trackList) {
            Track clonedTrack = track.clone();
            clonedTrack.setInPlaylist(true);
            clonedTrack.setInPlaylist(tmpPlaylist);
            newTracks.add(clonedTrack);
        }
        mCurrentPlayList.addAll(position, newTracks);
        forceShuffle(mCurrenTrackIndex);
    }

    /**
     * Append a track to the current playlist. <br/>
     * if shuffle mode is ON, a new shuffled is forced
     *
     * @param track
     *            to append
     */
    public void appendTrackToCurrentPlaylist(Track track) {
        if (getCurrentPlayListSize() <= 0)
            mCurrenTrackIndex = 0;
        Track clonedTrack = track.clone();

        // Set track in an arbitrary but fixed playlist
        PlayerViewPlaylist tmpPlaylist = new PlayerViewPlaylist();
        clonedTrack.setInPlaylist(true);
        clonedTrack.setInPlaylist(tmpPlaylist);
        mCurrentPlayList.add(clonedTrack);
        forceShuffle(mCurrenTrackIndex);
    }

    /**
     * Clear the current playlist
     */
    public void clearCurrentPlaylist() {
        mCurrentPlayList.clear();
    }

    /**
     * Remove the current track from the playlist. If the shuffle mode is ON, a
     * new shuffle is performed
     */
    public void removeCurrentTrack() {
        if (mIsShuffled) {
            int curTrackId = mShuffledPlayList.get(mShuffledIndex);
            // curTrackId is an int, so this removes by index, not by value.
            mCurrentPlayList.remove(curTrackId);
            // The next order starts with a random track.
            forceShuffle(-1);
            if (mCurrentPlayList.size() > 0) {
                mCurrenTrackIndex = mShuffledPlayList.get(mShuffledIndex);
            }
        } else if (mCurrentPlayList.size() > 0) {
            mCurrentPlayList.remove(mCurrenTrackIndex);
        }
    }

    /**
     * Return a track according to the list at a relative position to the
     * current one
     *
     * @return the Track object, null if there is no track in the playlist or
     *         outside
     */
    public Track getTrack(TrackAction trackAction, boolean isSkipByUser) {
        // Returns null for an empty list, whatever the action.
        Track track = null;
        if (getCurrentPlayListSize() > 0) {
            if (trackAction == TrackAction.TRACK_NOW) {
                track = getCurrentTrack();
            } else if (trackAction == TrackAction.TRACK_NEXT) {
                track = getNextTrack(isSkipByUser);
            } else if (trackAction == TrackAction.TRACK_PREV) {
                track = getPreviousTrack(isSkipByUser);
            }
        }

        return track;
    }

    /**
     * Return the current played track
     *
     * @return the Track object
     */
    private Track getCurrentTrack() {
        if (mIsShuffled) {
            // In shuffle mode the current track is found through the shuffle slot, not
            // mCurrenTrackIndex.
            return mCurrentPlayList.get(mShuffledPlayList.get(mShuffledIndex));
        } else {
            return mCurrentPlayList.get(mCurrenTrackIndex);
        }
    }

    /**
     * Return the current play list size
     *
     * @return list size of current track
     */
    public int getCurrentPlayListSize() {
        return mCurrentPlayList.size();
    }

    /**
     * Return the next track in the list
     *
     * @return the Track object, null if we are at the end list and we don't
     *         repeat the list
     */
    private Track getNextTrack(boolean isSkipByUser) {

        if (mRepeatMode == RepeatMode.REPEAT_ONE && isSkipByUser) {
            // A user skip switches repeat-one off for good, not just for this step.
            setRepeatMode(RepeatMode.REPEAT_OFF); // 'Skip to next needs to turn
            // off the 'Repeat Mode'
        }

        if (mIsShuffled) {
            // After the reset above, this is false only for an automatic advance under repeat-one,
            // which replays the same track.
            if (isSkipByUser || mRepeatMode != RepeatMode.REPEAT_ONE) {
                if (mShuffledIndex + 1 < mCurrentPlayList.size()) { // case for
                    // 'next' from 'track not completed'[ repeat mode will not
                    // matter ]/ 'repeat when last track completion'
                    mShuffledIndex++;
                    mCurrenTrackIndex = mShuffledPlayList.get(mShuffledIndex);
                    return mCurrentPlayList.get(mCurrenTrackIndex);
                } else if (mRepeatMode == RepeatMode.REPEAT_ALL || isSkipByUser) { // case
                    // for
                    // 'repeat  all' from 'last track completion' and  'next' from 'last track completion'
                    mShuffledIndex = 0;
                    // The new order is pinned at the track that began the old order. Example: old
                    // order [2,0,3,1] finished at slot 3; the next order starts with track 2.
                    forceShuffle(mShuffledPlayList.get(mShuffledIndex)); // 'Next
                    // Shuffle
                    // Mode.'
                    mCurrenTrackIndex = mShuffledPlayList.get(mShuffledIndex);
                    return mCurrentPlayList.get(mCurrenTrackIndex);
                } else {
                    // Automatic end of list with repeat off; indices stay where they were.
                    return null; // case for 'repeat none' from 'last track completion'
                }
            } else {
                mCurrenTrackIndex = mShuffledPlayList.get(mShuffledIndex);
                return mCurrentPlayList.get(mCurrenTrackIndex); // Play the same track(repeat mode one is not from user initiation ex: track completition)
            }
        } else {
            if (isSkipByUser || mRepeatMode != RepeatMode.REPEAT_ONE) {
                // Example: five tracks at index 4 wrap to 0 on a user skip or REPEAT_ALL,
                // otherwise null is returned.
                if (mCurrenTrackIndex + 1 < mCurrentPlayList.size()) { // case for
                    // 'next' from 'track not completed'[ repeat mode will not
                    // matter ]/ 'repeat when last track completion'
                    return mCurrentPlayList.get(++mCurrenTrackIndex);
                } else if (mRepeatMode == RepeatMode.REPEAT_ALL || isSkipByUser) { // case
                    // for
                    // 'repeat  all' from 'last track completion' and  'next' from 'last track completion'
                    mCurrenTrackIndex = 0;
                    return mCurrentPlayList.get(mCurrenTrackIndex); // Return the
                    // first
                    // track.
                } else {
                    return null; // case for 'repeat none' from 'last track completion'
                }
            } else {
                return mCurrentPlayList.get(mCurrenTrackIndex);         // Play the same track(repeat mode one is not from user initiation ex: track completition)
            }
        }
    }

    /**
     * Return the previous track in the list
     *
     * @return the Track object, wrapping to the last track at the beginning of
     *         the list
     */
    private Track getPreviousTrack(boolean isSkipByUser) {
        if (mRepeatMode == RepeatMode.REPEAT_ONE && isSkipByUser) {
            setRepeatMode(RepeatMode.REPEAT_OFF); // 'Skip to prev' needs to turn off the 'Repeat Mode'
        }

        if (mIsShuffled) {
            // Going back ignores the repeat mode and always wraps at the start.
            if (mShuffledIndex - 1 >= 0) {
                mShuffledIndex--;
                mCurrenTrackIndex = mShuffledPlayList.get(mShuffledIndex);
                return mCurrentPlayList.get(mCurrenTrackIndex);
            } else {
                // Wrap to the last track
                mShuffledIndex = mCurrentPlayList.size() - 1;
                // forceShuffle resets mShuffledIndex to 0, so the next line reads the pinned
                // track: the one that was last in the old order.
                forceShuffle(mShuffledPlayList.get(mShuffledIndex));
                mCurrenTrackIndex = mShuffledPlayList.get(mShuffledIndex);
                return mCurrentPlayList.get(mCurrenTrackIndex);
            }
        } else {
            if (mCurrenTrackIndex - 1 >= 0) {
                return mCurrentPlayList.get(--mCurrenTrackIndex);
            } else {
                // Wrap to the last track
                mCurrenTrackIndex = mCurrentPlayList.size() - 1;
                return mCurrentPlayList.get(mCurrenTrackIndex);
            }
        }
    }

    /**
     * Moves the track at index to into index from, and keeps mCurrenTrackIndex on the same track.
     */
    public void sortTrack(int from, int to) {
        Track track = mCurrentPlayList.get(to);

        mCurrentPlayList.remove(to);
        mCurrentPlayList.add(from, track);

        if (mCurrenTrackIndex == to) {
            mCurrenTrackIndex = from;
        } else if ((to > from) && (to > mCurrenTrackIndex) && (from <= mCurrenTrackIndex)) {
            mCurrenTrackIndex += 1;
        } else if ((to < from) && (to < mCurrenTrackIndex) && (from >= mCurrenTrackIndex)) {
            mCurrenTrackIndex -= 1;
        }

        if (mIsShuffled) {
            forceShuffle(mCurrenTrackIndex);
        }
    }

    public void removeTrackByPosition(int pos) {
        if ((pos >= 0) && (pos < mCurrentPlayList.size())) {
            mCurrentPlayList.remove(pos);
        }

        // Adjust the current track's position
        if (pos < mCurrenTrackIndex) {
            mCurrenTrackIndex -= 1;
        }
        else if (pos == mCurrenTrackIndex && pos == mCurrentPlayList.size()) {
            mCurrenTrackIndex = 0;
            forceShuffle(0);
            return;
        }

        if (mIsShuffled) {
            forceShuffle(mCurrenTrackIndex);
        }
    }

    public Track getTrackByPos(int postion) {
        return mCurrentPlayList.get(postion);
    }

    /**
     * Real index of the playing track, read through the shuffle slot when shuffle is on.
     */
    public int getPlayingTrackPosition()
    {
        if (mIsShuffled)
        {
            return mShuffledPlayList.get(mShuffledIndex);
        }
        else
            return mCurrenTrackIndex;
    }

    public void removeTracksByID(List<Track> deletedTracks) {

        for (Track track : deletedTracks) {
            // Matching relies on Track.equals, and only the first equal entry is removed per
            // deleted track.
            if (mCurrentPlayList.contains(track)) {

                int indexOf = mCurrentPlayList.indexOf(track);

                if (indexOf < mCurrenTrackIndex) {
                    // Removing a track before the current one shifts it left.
                    mCurrenTrackIndex -= 1;
                }
                else if (indexOf == mCurrenTrackIndex && mCurrenTrackIndex == (mCurrentPlayList.size() -1)) {
                    // The current track is deleted. Reset the current track position and shuffled position.
                    mCurrenTrackIndex = 0;
                    mShuffledIndex = 0;
                }

                // If the current track is deleted and is not last, the index now points at the
                // track that moved into its slot.
                mCurrentPlayList.remove(indexOf);

            }
        }

        // Does nothing while shuffle is off.
        forceShuffle(mCurrenTrackIndex);
    }
}
