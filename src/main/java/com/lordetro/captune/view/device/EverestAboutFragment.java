/*
 * Shows the connected Everest device's firmware version and serial number, read from
 * EverestResponseObserver, and offers a device reset behind a confirmation dialog. The fragment
 * listens to that observer only while resumed. It closes itself when the observer reports
 * "everest_spp_connection_state_changed", and it dismisses any open reset dialog on stop.
 */
package com.lordetro.captune.view.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.protocol.everest.EverestResponseObserver;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.utilities.CustomAlertDialog;

import java.util.Observable;
import java.util.Observer;

public class EverestAboutFragment extends DeviceSettingBaseFragment implements View.OnClickListener, Observer
{

    private CustomAlertDialog mCustomAlertDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    { 
         mFragmentView = inflater.inflate(R.layout.fragment_everest_about, container, false);
         mBtnClose = (ImageView) mFragmentView.findViewById(R.id.img_theme_close);
         TextView txtVersion = (TextView) mFragmentView.findViewById(R.id.txt_everest_firmware);
         TextView txtSerial = (TextView) mFragmentView.findViewById(R.id.txt_everest_serial);
         RelativeLayout rlytReset = (RelativeLayout) mFragmentView.findViewById(R.id.rlyt_reset);
         AppUtils.setActiveFilter(mBtnClose);
         // The version is built as major.minor.revision; for example, values 2, 1 and 7 give
         // "2.1.7". These values are read once when the view is created and are not refreshed
         // afterwards.
         txtVersion.setText(EverestResponseObserver.getInstance().getFirmwareMajorVersion() + "." + EverestResponseObserver.getInstance().getFirmwareMinorVersion() + "." + EverestResponseObserver.getInstance().getFirmwareRevisionVersion() );
         txtSerial.setText(EverestResponseObserver.getInstance().getSerialNumber());
         rlytReset.setOnClickListener(this);
         // This call comes after mFragmentView and mBtnClose are set, because initFragmentView
         // reads both.
         initFragmentView(savedInstanceState);
         return mFragmentView;

    }
    
    @Override
    public void onClick(View view)
    {
        if(view.getId() == R.id.rlyt_reset){
            // Any reset dialog still showing is closed first, so at most one is open at a time.
            if(mCustomAlertDialog != null && mCustomAlertDialog.isShowing())
                mCustomAlertDialog.dismiss();
            mCustomAlertDialog = new CustomAlertDialog(R.string.device_settings_everest_reset, R.string.device_settings_everest_reset_msg, mActivityContext,R.string.device_settings_everest_reset , R.string.popup_cancel,
                    false, null, null)
            {               
                @Override
                public boolean alertPositiveBtnClickListener()
                {
                    // Confirming triggers the reset through AppUtils; cancelling does nothing.
                    AppUtils.resetEverestDevice(mActivityContext);
                    return true;
                }

                @Override
                public void alertNegativeBtnClickListener()
                {
                    
                }
            };
            mCustomAlertDialog.show();
        }
    }

    @Override
    public void update(Observable observable, Object data)
    {
        // The isAdded check keeps getFragmentManager from being used once the fragment is
        // detached, and the flag is reset so the close animates.
        if( isAdded()){
            if("everest_spp_connection_state_changed".equals(data)){
                DeviceDetailActivity.sDisableFragmentAnimations = false;
                getFragmentManager().popBackStack();
            }
        }
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // Paired with deleteObserver in onPause, so updates arrive only while the fragment is
        // resumed.
        EverestResponseObserver.getInstance().addObserver(this);
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        EverestResponseObserver.getInstance().deleteObserver(this);
    }
    
    @Override
    public void onStop()
    {
        // The dialog is dismissed on stop so it does not stay open after the fragment is no longer
        // visible.
        if(mCustomAlertDialog != null && mCustomAlertDialog.isShowing()){
            mCustomAlertDialog.dismiss();
            mCustomAlertDialog = null;
        }
        super.onStop();
    }
}
