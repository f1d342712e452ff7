/*
 * An eagerly created singleton that builds empty Track objects, either from an audio source type
 * or by matching the class of an existing track.
 */
package com.lordetro.captune.utilities;

import com.lordetro.captune.controller.audioplayer.AudioSourceType;
import com.lordetro.captune.model.bo.track.DLNATrack;
import com.lordetro.captune.model.bo.track.LocalTrack;
import com.lordetro.captune.model.bo.track.TidalTrack;
import com.lordetro.captune.model.bo.track.Track;

public class TrackFactory {

	private TrackFactory() {};
	
	private static TrackFactory ourInstance = new TrackFactory();

	public static TrackFactory getInstance() {
		return ourInstance;
	}
	
	/**
	 * DLNA and DLNA_RENDERER both give DLNATrack. LOCAL_MUSIC and any unlisted type give
	 * LocalTrack.
	 */
	public Track getTrack(AudioSourceType type) {
		
		Track track = null;
		switch (type) {
			case LOCAL_MUSIC: 
				track = new LocalTrack();
				break;
			case TIDAL: 
				track = new TidalTrack();
				break;
			case DLNA:
				track = new DLNATrack();
				break;
			case DLNA_RENDERER:
				track = new DLNATrack();
				break;
			default: 
				track = new LocalTrack();
				break;
		}
		
		return track;
	}
	
	/**
	 * Returns a new blank instance of the same track class and copies nothing from the given track
	 * here. A null track, or a class other than the three checked, gives null.
	 */
	public Track getTrack(Track track) {
		
		Track targetTrack = null;
		
		if (track instanceof LocalTrack) {
			targetTrack = new LocalTrack();
		} else if (track instanceof TidalTrack) {
			targetTrack = new TidalTrack();
        } else if (track instanceof DLNATrack) {
            targetTrack = new DLNATrack();
        }

		return targetTrack;
	}
	
}
