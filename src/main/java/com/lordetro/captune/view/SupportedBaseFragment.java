/*
 * Base for support-library fragments. It keeps the host activity from onAttach; on pause it clears
 * the AppUtils toast and this fragment's own toast, then nulls that field.
 */
package com.lordetro.captune.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.lordetro.captune.utilities.AppUtils;

/**
 * Base class for support library fragments.
 */

public abstract class SupportedBaseFragment extends Fragment {

    public Toast mToastMessage;
    protected Activity mActivityContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a FragmentActivity; any other context makes this cast throw
        // ClassCastException at attach.
        mActivityContext = (FragmentActivity) context;
    }

    @Override
    public void onPause() {
        super.onPause();
        AppUtils.clearToastMessage();
        cancelToastMessage();
    }

    public void cancelToastMessage() {
        if (mToastMessage != null) {
            mToastMessage.cancel();
            mToastMessage = null;
        }
    }
}
