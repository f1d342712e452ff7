package com.lordetro.captune.controller.audioplayer;

/** 
 * Interface that must be implemented to get notified when new Fft Data is received
 * from an IPlayer
 */
public interface IOnFftDataReceivedListener {

	/**
	 * Called with the array delivered by the player.
	 */
	void onFftDataReceived(float[] fft);
	
}
