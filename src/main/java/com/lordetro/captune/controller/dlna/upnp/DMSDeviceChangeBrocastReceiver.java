package com.lordetro.captune.controller.dlna.upnp;

import android.content.Context;
import android.content.Intent;

/**
 * Provide the activity and service the details of the broadcast action
 */
public class DMSDeviceChangeBrocastReceiver extends AbstractDeviceChangeBrocastReceiver {

    /**
     * Receiving broadcast, this method will be triggered.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Add, remove and clear actions, compared ignoring case, all reach the same callback.
        // Other actions are ignored. The flag defaults to false when the extra is absent.
        String action = intent.getAction();
        boolean removeSelect = false;
        if ("com.lordetro.captune.add_dms_device".equalsIgnoreCase(action)
                || "com.lordetro.captune.remove_dms_device".equalsIgnoreCase(action)
                || "com.lordetro.captune.clear_dms_device".equalsIgnoreCase(action)) {
            removeSelect = intent.getBooleanExtra("com.lordetro.captune.remove_dms_extra_flag", false);
            if (mListener != null) {
                mListener.onDeviceChange(removeSelect);
            }
        }
    }

}
