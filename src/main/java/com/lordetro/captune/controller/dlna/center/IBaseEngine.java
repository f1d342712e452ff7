package com.lordetro.captune.controller.dlna.center;

/**
 * Contract for application Engine
 *
 */
public interface IBaseEngine {

	/**
	 * Helper method to start Engine
	 */
	public boolean startEngine();

	/**
	 * Helper method to stop engine
	 */
	public boolean stopEngine();

	/**
	 * Helper method to restart Engine
	 */
	public boolean restartEngine();

}
