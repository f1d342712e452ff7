/*
 * Hosts the equalizer screen. It adds an EQDetailFragment, passes player readiness and back
 * presses to it, and in portrait sets up an action bar with back and help buttons. The help button
 * makes the fragment show its help layout. The fragment then reports positions through
 * onViewPointsGlobalListener, which opens HelperActivity with request code 0. The active sound
 * profile id and icon are captured in onPause and saved across recreation. In onActivityResult
 * they are reapplied together with the current preset's gain values, except when request 101
 * returns RESULT_OK, which only refreshes the fragment.
 */
package com.lordetro.captune.view.eq;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioeffect.SoundSettingsController;
import com.lordetro.captune.persistence.SoundProfilesHelper;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.view.BaseActivity;
import com.lordetro.captune.view.device.DeviceObserver;
import com.lordetro.captune.view.help.HelperActivity;
import com.lordetro.captune.view.help.HelperPositionBean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Activity which shows EQ Detail View. equalizer related logics will be
 * implemented in EQDetailFragment
 *
 */

public class EQDetailActivity extends BaseActivity implements View.OnClickListener,
        EQDetailFragment.EqStateChangeListener {

  private EQDetailFragment mEQDetailFragment;
  /**
   * Static, so the presets-open flag set in onRestoreInstanceState is shared by every instance of
   * this activity and stays set after it is destroyed.
   */
  public static boolean sIsPresetsOpen= false;
  public final static String KEY_PRESETS_OPEN= "IsPresetsOpen";
  private static final String KEY_PRESET_TEXT= "PresetText";
  private ImageView mHelpView;

  private int mCurrentSoundProfileId ;
  private int mCurrentSoundProfileIcon ;
  public boolean isHelpScreenOn=false;

  private static final String TAG=EQDetailActivity.class.getSimpleName();
  private static final String IS_EQ_HELP_SCREEN_ON = "IsEQHelpscreenOn";
  private static final String KEY_SOUND_PROFILE_ID = "SoundProfileId";
  private static final String KEY_SOUND_PROFILE_ICON = "SoundProfileIcon";
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The action bar feature has to be requested before any content is set, so this call precedes
    // setContentView.
    getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
    // Passing null instead of savedInstanceState keeps the fragment manager from restoring saved
    // fragments, so the EQDetailFragment added below is the only one; the saved values are read by
    // hand just after.
    super.onCreate(null);
    if(savedInstanceState != null) {
      setHelpSceenStatus(savedInstanceState.getBoolean(IS_EQ_HELP_SCREEN_ON));
      mCurrentSoundProfileId = savedInstanceState.getInt(KEY_SOUND_PROFILE_ID);
      mCurrentSoundProfileIcon = savedInstanceState.getInt(KEY_SOUND_PROFILE_ICON);
    }
    // The action bar views exist only in portrait; in landscape mHelpView stays null and onResume
    // hides the action bar.
    if (getResources().getConfiguration().orientation
            == Configuration.ORIENTATION_PORTRAIT) {
      RelativeLayout actionBar= this.setActionBar(R.layout.actionbar_eq_detail_screen);
      final ImageView backView = (ImageView)actionBar.findViewById(R.id.img_actionbar_back);
      backView.setOnClickListener(this);
      AppUtils.setActiveFilter(backView);
      AppUtils.increaseHitArea(backView);
      mHelpView = (ImageView)actionBar.findViewById(R.id.img_actionbar_help);
      AppUtils.setInactiveFilter(mHelpView);
      mHelpView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          final boolean isEqualizerOn =
                  SoundSettingsController.getStatus("Equalizer", getApplicationContext());
          if (isEqualizerOn == false) {
            mEQDetailFragment.enableEQUIElements();
          }
          mEQDetailFragment.showHelpScreen();
        }
      });
    }

    this.setContentView(R.layout.activity_eq);

    final FragmentManager fragmentManager= this.getFragmentManager();
    final FragmentTransaction transaction= fragmentManager.beginTransaction();
    mEQDetailFragment= new EQDetailFragment();
    transaction.add(R.id.fragment_eq_detail, mEQDetailFragment, "EqDetailFragment");
    transaction.commit();
  }

  private void callHelperScreen(ArrayList<HelperPositionBean> helper) {
    final Intent intent = new Intent();
    intent.setClass(EQDetailActivity.this, HelperActivity.class);
    intent.putParcelableArrayListExtra("helper", helper);
    if(DeviceObserver.getInstance().getSupportedDevice().isEverestDevice()) {
      intent.putExtra("category", "everest_equalizer");
    } else {
      intent.putExtra("category", "equalizer");
    }
    // Request code 0 marks the help screen, and onActivityResult clears isHelpScreenOn when that
    // request returns.
    startActivityForResult(intent,0);
  }

  @Override
  protected void onPause() {
    // Captured on every pause, including when the helper screen starts, so onActivityResult and
    // onSaveInstanceState see the profile that was active at that moment.
    mCurrentSoundProfileId = SoundProfilesHelper.getActiveSoundProfile(EQDetailActivity.this);
    mCurrentSoundProfileIcon = SoundProfilesHelper.getActiveSoundProfileIcon(this);

    super.onPause();
  }

  @Override
  protected void onSaveInstanceState (Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt(KEY_SOUND_PROFILE_ID, mCurrentSoundProfileId);
    outState.putInt(KEY_SOUND_PROFILE_ICON, mCurrentSoundProfileIcon);
    final HashMap<String, String> dataMap=  mEQDetailFragment.getFragmentData();
    // With no fragment data the method returns early, so the presets flag, preset text and help
    // flag are not saved and onCreate reads the help flag as false; the profile fields above are
    // saved either way.
    if(dataMap == null) {
      return ;
    }
    // The presets flag travels as a string; Boolean.valueOf gives true only for "true", ignoring
    // case, and false for null.
    outState.putBoolean(KEY_PRESETS_OPEN, Boolean.valueOf(dataMap.get(KEY_PRESETS_OPEN)));
    outState.putString(KEY_PRESET_TEXT, dataMap.get(KEY_PRESET_TEXT));
    outState.putBoolean(IS_EQ_HELP_SCREEN_ON, isHelpScreenOn);
  }

  @Override
  protected void onRestoreInstanceState (Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    sIsPresetsOpen= savedInstanceState.getBoolean(KEY_PRESETS_OPEN);
  }

  @Override
  public void onPlayerServiceReady() {
    mEQDetailFragment.onPlayerServiceReady();
  }

  @Override
  public void onClick(final View view) {

    switch (view.getId()) {

    case R.id.img_actionbar_back:
      this.finish();
      // Back finishes the screen with a slide-right animation; every other id falls through to
      // BaseActivity.onClick.
      this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
      return;
    default:
      break;
    }

    super.onClick(view);
  }


  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    if(requestCode == 0) {
      isHelpScreenOn=false;
    }
    // Only RESULT_OK for request 101 refreshes the fragment and returns; any other result, the
    // help screen's included, falls through to the restore below.
    if(resultCode == RESULT_OK) {
      if(requestCode == 101) {
        this.mEQDetailFragment.updateEQ();
        super.onActivityResult(requestCode, resultCode, data);
        return;
      }
    }

    // restore the gain values and sound profile that were active before leaving
    final float[] gainValues = SoundSettingsController.getGainValuesForCurrentPreset(EQDetailActivity.this);
    SoundSettingsController.changeAudioEngineGainValues(EQDetailActivity.this, gainValues);

    // The stored icon id is turned into a name by AppUtils.getResName before the saved profile is
    // set active again.
    SoundProfilesHelper.setProfileActive(this, mCurrentSoundProfileId,  AppUtils.getResName(this,mCurrentSoundProfileIcon));
  }

  @Override
  public void onViewPointsGlobalListener(ArrayList<HelperPositionBean> arrayList) {
    callHelperScreen(arrayList);
  }

  @Override
  public void onBackPressed () {
    // handleBackKey returns true when the fragment has consumed the press; only otherwise does the
    // activity handle back itself.
    if(!mEQDetailFragment.handleBackKey()) {
      super.onBackPressed();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (getResources().getConfiguration().orientation
        == Configuration.ORIENTATION_LANDSCAPE) {
      // Landscape runs fullscreen with the action bar hidden, and this is applied again on every
      // resume.
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
          WindowManager.LayoutParams.FLAG_FULLSCREEN);
      getActionBar().hide();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    mEQDetailFragment=null;
    mHelpView=null;
    isHelpScreenOn=false;
  }

  /**
   * @return the isHelpScreenOn
   */
  public boolean isHelpScreenOn() {
    return isHelpScreenOn;
  }

  /**
   * @param isHelpScreenOn the isHelpScreenOn to set
   */
  public void setHelpSceenStatus(boolean isHelpScreenOn) {
    this.isHelpScreenOn = isHelpScreenOn;
  }
}
