package com.lordetro.captune.controller.audioplayer;

/**
 * Registered through IPlayer.setOnErrorListener and cleared with removeOnErrorListener.
 */
public interface IOnPlayerErrorListener {

	/**
	 * Called when an error occurred while an IPlayer is working
	 * 
	 * @param player
	 *            reference to the IPlayer that errors
	 * @param what
	 *            int representing the first-level error
	 * @param extra
	 *            int representing a second-level error, giving more details.
	 * @return True if the IPlayer could handle the error, false otherwise.
	 */
	boolean onPlayerError(IPlayer player, int what, int extra);
	
}
