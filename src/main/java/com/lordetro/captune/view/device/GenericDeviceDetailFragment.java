/*
 * Builds the device detail screen, which shows the connected product's image and the name of the
 * active theme, and forwards taps on the theme row to the hosting activity. The activity must
 * implement IOnDeviceSettingsSelectedListener; it receives the tapped view's id, the view's top
 * position and whether the selection was made automatically. When the fragment is first created
 * with the launchTheme argument set, it reports the theme row once, as soon as layout has placed
 * it, so the activity can open theme settings without a tap.
 */
package com.lordetro.captune.view.device;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordetro.captune.R;
import com.lordetro.captune.model.SupportedDevice;
import com.lordetro.captune.utilities.AppThemeUtils;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.utilities.Logger;

/**
 * This class initializes the device detail view.
 */
public class GenericDeviceDetailFragment extends Fragment implements View.OnClickListener {

    private IOnDeviceSettingsSelectedListener mCallback;
    private View mViewThemeSettings;
    private TextView mTxtThemeValue;
    private ImageView mImgDevice;
    private ImageView mImgDownArrow;
    private ImageView mImgThemeHeadingIcon;
    private boolean mIsLaunchTheme;
    private static final String TAG = "GenericDeviceDetailFrag";

    /**
     * Your activity must implement this interface.
     */
    public interface IOnDeviceSettingsSelectedListener {
        /**
         * clickedView is a view id, top is that view's top offset within its parent, and
         * isLaunchTheme separates an automatic launch from a user tap.
         */
        public void onSettingItemSelected(int clickedView, int top, boolean isLaunchTheme);

    }

    /**
     * {@inheritDoc}
     **/
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast makes a host without the interface fail at attach time rather than on the
            // first tap.
            mCallback = (IOnDeviceSettingsSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnDeviceSettingsSelectedListener");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_generic_device_detail, container, false);
        mViewThemeSettings = view.findViewById(R.id.rlyt_theme_settings);
        mImgDevice = (ImageView) view.findViewById(R.id.img_device);
        mImgDownArrow = (ImageView) view.findViewById(R.id.img_down_theme);
        AppUtils.setActiveFilter(mImgDownArrow);
        mImgThemeHeadingIcon = (ImageView) view.findViewById(R.id.img_themes_devicesetting);
        AppUtils.setActiveFilter(mImgThemeHeadingIcon);
        mTxtThemeValue = (TextView) view.findViewById(R.id.txt_theme_devicesetting_value);
        mViewThemeSettings.setOnClickListener(this);
        initializeConnectedDeviceSettings();
        // The launch flag is read only on first creation, so a recreated fragment does not open
        // theme settings again.
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            if (args != null) {
                mIsLaunchTheme = args.getBoolean("launchTheme", false);
            }
            // The callback waits for layout because getTop returns 0 until the view has been
            // positioned.
            mViewThemeSettings.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself on its first call, so the check below
                            // runs for one layout pass only.
                            mViewThemeSettings.getViewTreeObserver().removeOnGlobalLayoutListener(
                                    this);
                            if (mIsLaunchTheme) {
                                Logger.d(TAG, "topView.getTop()->" + mViewThemeSettings.getTop());
                                mCallback.onSettingItemSelected(R.id.rlyt_theme_settings,
                                        mViewThemeSettings.getTop(), true);
                                // Clearing the flag keeps the row from being reported a second
                                // time.
                                mIsLaunchTheme = false;
                            }

                        }
                    });
        }
        return view;
    }

    /**
     * This method will be invoked when a view has been clicked.
     * 
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        mCallback.onSettingItemSelected(v.getId(), v.getTop(), false);
    }

    private void initializeConnectedDeviceSettings() {
        mTxtThemeValue.setText(AppThemeUtils.getCurrentActiveTheme(getActivity()));
        // The product image comes from the device that DeviceObserver currently holds and is
        // tinted with the inactive filter.
        SupportedDevice connectedDevice = DeviceObserver.getInstance().getSupportedDevice();
        mImgDevice.setImageResource(connectedDevice.getProductImage(getActivity()));
        AppUtils.setInactiveFilter(mImgDevice);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the activity callback and the view references keeps the fragment from holding
        // them after it is destroyed.
        mCallback = null;
        mImgDevice = null;
        mTxtThemeValue = null;
        mImgDownArrow = null;
        mImgThemeHeadingIcon = null;
    }
}
