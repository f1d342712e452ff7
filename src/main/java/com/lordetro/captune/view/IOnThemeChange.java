package com.lordetro.captune.view;

/**
 * Handle application theme change with IOnThemeChange interface
 */
public interface IOnThemeChange {

	/**
	 * Implementations react to a change of the application theme.
	 */
	void onThemeChange();

}
