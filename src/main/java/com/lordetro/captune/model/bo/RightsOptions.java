package com.lordetro.captune.model.bo;

/*
 * Marker for all possible rights options, grouped by type.
 */
public interface RightsOptions {
	
}
