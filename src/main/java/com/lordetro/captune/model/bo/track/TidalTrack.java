/*
 * A track whose rights RightManager works out from its category type, not its playlist type.
 */
package com.lordetro.captune.model.bo.track;

import com.lordetro.captune.model.bo.RightManager;
import com.lordetro.captune.model.bo.RightsOptions;

public class TidalTrack extends Track {

	public java.util.List<RightsOptions> getRights() {
		return RightManager.getRightsForTrack(this.getCategoryType(), this);
	}
}
