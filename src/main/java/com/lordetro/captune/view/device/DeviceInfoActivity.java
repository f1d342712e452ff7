/*
 * Hosts DeviceInfoFragment under a themed action bar with a close button, and passes player state,
 * back presses and screen on/off changes on to it or to the theme logic. On a fresh start the
 * device model from the launching intent is handed to a new fragment. On recreation the existing
 * fragment is found again by its tag. While the screen is off the local theme change receiver is
 * unregistered. When the screen comes back on it is registered again and the theme is reapplied if
 * it changed.
 */
package com.lordetro.captune.view.device;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioplayer.PlayerControllerService;
import com.lordetro.captune.model.SupportedDeviceModel;
import com.lordetro.captune.utilities.AppThemeUtils;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.view.BaseActivity;

public class DeviceInfoActivity extends BaseActivity implements View.OnClickListener,
        DeviceInfoFragment.IYouTubeListener {

    private static final String TAG = "DeviceInfoActivity";
    private DeviceInfoFragment mDeviceInfoFragment;
    public static final String EXTRA_SUPPORTED_DEVICE = "extra.supported_device";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        RelativeLayout mRlyt_actionbar = setActionBar(R.layout.actionbar_device_info);
        ImageView imgClose = (ImageView) mRlyt_actionbar.findViewById(R.id.img_actionbar_close);
        imgClose.setOnClickListener(this);
        AppUtils.increaseHitArea(imgClose);
        AppUtils.setActiveFilter(imgClose);
        TextView mTxtTitle = (TextView) mRlyt_actionbar.findViewById(R.id.txt_actionbar_title);
        mTxtTitle.setTextColor(Color.parseColor(AppThemeUtils.smThemeImgColor));
        setContentView(R.layout.activity_device_info);
        FragmentManager fragmentManager = getFragmentManager();
        // Only a fresh launch creates the fragment; on recreation the framework restores it and it
        // is looked up by the "device_info" tag, so the tag must match in both places.
        if (savedInstanceState == null) {
            mDeviceInfoFragment = new DeviceInfoFragment();
            Bundle bundle = new Bundle();
            if (getIntent() != null) {
                // If the extra is absent this puts a null parcelable, and the fragment receives a
                // bundle either way.
                SupportedDeviceModel supportedDevice = getIntent().getParcelableExtra(EXTRA_SUPPORTED_DEVICE);
                bundle.putParcelable(EXTRA_SUPPORTED_DEVICE, supportedDevice);
            }
            mDeviceInfoFragment.setArguments(bundle);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.fragment_device_info, mDeviceInfoFragment, "device_info");
            // The fragment itself goes on the back stack, so popping it would leave the container
            // empty.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } else {
            mDeviceInfoFragment = (DeviceInfoFragment) fragmentManager.findFragmentByTag("device_info");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_actionbar_close) {
            finish();
            overridePendingTransition(0,R.anim.slide_out_down);
        }else{
            super.onClick(v);
        }
    }

    @Override
    public void onPlayerServiceReady() {
        // The player state is copied into the fragment's field once, when the service becomes
        // available; later changes are not pushed from here.
        if (mDeviceInfoFragment != null) {
            PlayerControllerService playerService = getPlayerService();
            mDeviceInfoFragment.mLocalPlayerState = playerService.getPlayerState();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so what back does is decided entirely by the
        // fragment's handleBackPress.
        if (mDeviceInfoFragment != null) {
            mDeviceInfoFragment.handleBackPress();
        }
    }

    @Override
    public void onScreenChanged(boolean isScreenOff) {
        // Theme broadcasts are not received while the screen is off; on screen on the receiver is
        // registered again and changeTheme catches any change made in the meantime.
        if (isScreenOff) {
            if (null != mThemeChangeReceiver) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(mThemeChangeReceiver);
            }
        } else {
            LocalBroadcastManager.getInstance(DeviceInfoActivity.this).registerReceiver(mThemeChangeReceiver,
                    new IntentFilter("com.lordetro.captune.action.BROADCAST_CONFIGURATION_CHANGED"));
            changeTheme();
        }
    }

    private void changeTheme() {
        // Reapplies the theme only when the theme id the activity was created with differs from
        // the one now active.
        if (createdWithConfiguration.getThemeId() != AppThemeUtils.getActivatedThemeId(DeviceInfoActivity.this)) {
            AppThemeUtils.changeTheme(DeviceInfoActivity.this, AppThemeUtils.getActivatedThemeId(DeviceInfoActivity.this));
        }

    }

}
