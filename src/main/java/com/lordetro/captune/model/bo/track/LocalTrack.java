/*
 * A track whose rights come from RightManager, keyed by its playlist type and itself.
 */
package com.lordetro.captune.model.bo.track;

import com.lordetro.captune.model.bo.RightManager;
import com.lordetro.captune.model.bo.RightsOptions;

public class LocalTrack extends Track {

	public java.util.List<RightsOptions> getRights() {
		return RightManager.getRightsForTrack(this.getPlaylistType(), this);
	}

}
