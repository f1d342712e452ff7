/*
 * A playlist kind that refuses clearing, as clear returns false with no database work, and whose
 * rights RightManager derives from this instance.
 */
package com.lordetro.captune.model.bo.playlist;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lordetro.captune.model.bo.RightManager;
import com.lordetro.captune.model.bo.RightsOptions;

public class LastAddedPlaylist extends Playlist {
	public boolean clear(Context context, SQLiteDatabase db) {
		return false;
	}

	@Override
	public java.util.List<RightsOptions> getRights() {
		return RightManager.getRightsForPlaylist(this);
	}

}
