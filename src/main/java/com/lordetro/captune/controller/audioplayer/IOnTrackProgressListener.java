/*
 * Callback that receives the current track position as an int.
 */
package com.lordetro.captune.controller.audioplayer;

public interface IOnTrackProgressListener {

	void onTrackProgress(int trackPosition);

}
