/*
 * Base class for settings panels that slide in from a tapped settings row. Subclasses must assign
 * mFragmentView and mBtnClose and then call initFragmentView, which reads the start offset from
 * the "YCORD" argument and makes the close button pop the back stack. onCreateAnimator animates
 * translationY between that offset and the view's top, unless the static DeviceDetailActivity flag
 * disables animations; onSaveInstanceState saves that flag as true so it is restored after
 * recreation. The host activity must implement IHandleHelpIconVisibility: the help icon is hidden
 * on resume and shown again on pause only when DeviceObserver's current device is an Everest
 * device.
 */
package com.lordetro.captune.view.device;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lordetro.captune.view.BaseFragment;

/**
 * Fragment class for adding settings to settings item in the Device Settings
 * <code>DeviceSettingsFragment</code> Base class used for transparent Activity
 * 
 */
public abstract class DeviceSettingBaseFragment extends BaseFragment
{
    private static final String TAG = "DeviceSettingBaseFrag";
    protected int mSettingRowStartYPos, mSettingRowEndYPos;
    protected View mFragmentView;
    protected ImageView mBtnClose;
    private boolean mIsAnimDurationZero;
    private IHandleHelpIconVisibility mCallback;
    
    public interface IHandleHelpIconVisibility {
        public void hideHelpIcon();
        public void showHelpIcon();
    }

    public void initFragmentView(Bundle savedInstanceState)
    {

        // After recreation, the saved flag, which is true, turns the slide animations off; a new
        // creation turns them back on.
        if (savedInstanceState != null)
        {
            DeviceDetailActivity.sDisableFragmentAnimations = savedInstanceState.getBoolean(
                    "DISABLE_FRAGMENT_ANIMATION", false);
        }
        else
            DeviceDetailActivity.sDisableFragmentAnimations = false;

        Bundle bun = getArguments();
        if (bun != null)
        {
            mSettingRowStartYPos = bun.getInt("YCORD", 0);
            mIsAnimDurationZero = bun.getBoolean("animduration", false);
        }
        // The end position comes from the view's top at the moment of the call, so mFragmentView
        // must already be set.
        mSettingRowEndYPos = mFragmentView.getTop();
        mBtnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // The flag is reset so the exit slide runs when the panel is closed.
                DeviceDetailActivity.sDisableFragmentAnimations = false;
                getFragmentManager().popBackStack();
            }
        });
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim)
    {
        if (DeviceDetailActivity.sDisableFragmentAnimations)
        {
            return super.onCreateAnimator(transit, enter, nextAnim);
        }
        else
        {
            ObjectAnimator anim = null;
            if (enter)
            {
                // The entrance slides from the row's Y to the end position, and an "animduration"
                // argument of true makes it instant. Example: a YCORD of 400 with a top of 0
                // slides from 400 to 0 over 300 ms.
                anim =
                        ObjectAnimator.ofFloat(this, "translationY", mSettingRowStartYPos,
                                mSettingRowEndYPos);
                if (mIsAnimDurationZero)
                    anim.setDuration(0);
                else
                    anim.setDuration(300);
                return anim;
            }
            else
            {
                // The exit always lasts 300 ms, sliding from 0 back to the row's offset.
                anim = ObjectAnimator.ofFloat(this, "translationY", 0, mSettingRowStartYPos);
                anim.setDuration(300);
                return anim;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Recreated fragments read this value in initFragmentView and skip their slide animations.
        outState.putBoolean("DISABLE_FRAGMENT_ANIMATION", true);
    }

    // Container Activity must implement this interface
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            mCallback = (IHandleHelpIconVisibility) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString()
                    + " must implement OnDeviceSettingsSelectedListener");
        }
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        mCallback.hideHelpIcon();
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        // DeviceObserver must hold a supported device here, because it is dereferenced without a
        // null check.
        if( DeviceObserver.getInstance().getSupportedDevice().isEverestDevice()){
            mCallback.showHelpIcon();
        }
    }

}
