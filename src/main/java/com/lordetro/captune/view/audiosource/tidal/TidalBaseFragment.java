/*
 * Base for Tidal fragments that react to device events: it observes DeviceObserver only between
 * onResume and onPause, and passes a "network_state_changed" notification to the subclass hook
 * updateListOnNetworkChange, which also runs on every resume.
 */
package com.lordetro.captune.view.audiosource.tidal;

import com.lordetro.captune.view.SupportedBaseFragment;
import com.lordetro.captune.view.device.DeviceObserver;

import java.util.Observable;
import java.util.Observer;

public abstract class TidalBaseFragment extends SupportedBaseFragment implements Observer {

    private static final String TAG = "TidalBaseFragment";
    /**
     * Starts true, so subclasses ignore the first search update they receive.
     */
    protected boolean mSearchCalled = true;

    protected abstract void updateListOnNetworkChange();

    @Override
    public void update(Observable observable, Object data) {
        new StringBuilder("update() data:").append(data);
        if (!isAdded())
            return;
        if (data.equals("network_state_changed")) {
            updateListOnNetworkChange();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        DeviceObserver.getInstance().deleteObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        DeviceObserver.getInstance().addObserver(this);
        updateListOnNetworkChange();
    }

}
