package com.lordetro.captune.controller.audioplayer;

/**
 * Registered through IPlayer.setOnTrackCompletionListener; player identifies which one finished.
 */
public interface IOnTrackCompletionListener {

	/**
	 * Called when a track is finishing being played.
	 */
	void onTrackCompletion(IPlayer player);
	
}
