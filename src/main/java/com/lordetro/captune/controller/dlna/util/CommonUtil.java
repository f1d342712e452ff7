package com.lordetro.captune.controller.dlna.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Small UI helpers of the DLNA screens.
 */
public class CommonUtil {

    /**
     * Shows a short toast and returns it, so the caller can cancel it later.
     */
    public static Toast showToast(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
        return toast;
    }
}
