/*
 * Shows details for the currently connected device and keeps that view in step with the shared
 * DeviceObserver singleton. onCreate builds the action bar first and then picks and installs a
 * detail fragment through onNewDeviceActivated. The same method runs again when the device
 * changes: from update while the activity is registered as an observer (onResume to onPause), or
 * from onResume if the device changed while paused. Everest devices get an Everest fragment plus a
 * help icon that opens a multi-page tutorial; other devices get the generic fragment. A theme
 * settings fragment can be stacked on top.
 */
package com.lordetro.captune.view.device;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.protocol.everest.EverestResponseObserver;
import com.lordetro.captune.model.SupportedDevice;
import com.lordetro.captune.utilities.AppThemeUtils;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.view.BaseActivity;
import com.lordetro.captune.view.help.HelperActivity;
import com.lordetro.captune.view.help.HelperPositionBean;
import com.lordetro.captune.view.help.HelperViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class DeviceDetailActivity extends BaseActivity implements
        View.OnClickListener, DeviceSettingBaseFragment.IHandleHelpIconVisibility,
        GenericDeviceDetailFragment.IOnDeviceSettingsSelectedListener, Observer {
    // Activity's animation handling -
    static boolean sDisableFragmentAnimations = false;

    public static final String LAUNCH_THEME_FRAGMENT = "launchTheme";
    public static final String ANIMATION_DURATION = "animduration";

    private ImageView mHelpIcon;
    private TextView mTxtDeviceName;
    private SupportedDevice mCurrDeviceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this comes ahead of
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_detail);
        mCurrDeviceType = DeviceObserver.getInstance().getSupportedDevice();
        // Must run before onNewDeviceActivated, which writes to mTxtDeviceName and mHelpIcon set
        // up here.
        initActionBar();
        onNewDeviceActivated();
        // The analytics event is sent only on a fresh launch, not when the activity is recreated.
        if (savedInstanceState == null){
            analyticsWrapper.sendEventHeadphoneDetails(DeviceObserver.getInstance().getDeviceName());
        }
        
    }

    private void initActionBar() {
        RelativeLayout actionbarContext = setActionBar(R.layout.actionbar_device_detail);
        ImageView imgClose = (ImageView) actionbarContext.findViewById(R.id.img_actionbar_back);
        AppUtils.setActiveFilter(imgClose);
        imgClose.setOnClickListener(this);
        AppUtils.increaseHitArea(imgClose);

        mHelpIcon = (ImageView) actionbarContext.findViewById(R.id.img_actionbar_device_help);

        mTxtDeviceName = (TextView) actionbarContext.findViewById(R.id.txt_actionbar_title);
        mTxtDeviceName.setTextColor(Color.parseColor(AppThemeUtils.smThemeImgColor));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The observer is removed in onPause, so a device change while paused is not delivered to
        // update; comparing with the cached type catches it here.
        if(!DeviceObserver.getInstance().getSupportedDevice().equals(mCurrDeviceType)){
            onNewDeviceActivated();
        }
        DeviceObserver.getInstance().addObserver(this);
    }

    /**
     * If the connected device is a everest based device, it displays the everest_detail_fragment else
     * generic_detail_fragment are displayed.
     */
    private void onNewDeviceActivated() {
        mCurrDeviceType = DeviceObserver.getInstance().getSupportedDevice();
        String fragTag;
        Bundle bunb = getIntent().getExtras();
        // Using replace with a tag on the same container means repeated calls swap the fragment
        // instead of stacking copies. The launching intent's extras, if any, are forwarded as the
        // fragment's arguments.
        Fragment deviceDetailFragment;
        if (DeviceObserver.getInstance().getSupportedDevice().isEverestDevice()) {
            fragTag = "EverestDeviceDetailFragment";
            deviceDetailFragment = new EverestDeviceDetailFragment();
        } else {
            fragTag = "GenericDeviceDetailFragment";
            deviceDetailFragment = new GenericDeviceDetailFragment();
        }
        if (bunb != null) {
            deviceDetailFragment.setArguments(bunb);
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_device_detail, deviceDetailFragment, fragTag);
        transaction.commit();
        mTxtDeviceName.setText(DeviceObserver.getInstance().getDeviceTitle(this));
        // The help icon is only wired for Everest devices; otherwise it stays invisible but keeps
        // its layout space.
        if(mCurrDeviceType.isEverestDevice()){
            //Enable the help icon to display the tutorial page for the supported devices.
            mHelpIcon.setVisibility(View.VISIBLE);
            mHelpIcon.setOnClickListener(this);
            AppUtils.setInactiveFilter(mHelpIcon);
        }else{
            mHelpIcon.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        DeviceObserver.getInstance().deleteObserver(this);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Instance state is intentionally not saved.
    }
    @Override
    public void update(Observable observable, Object data) {
        // Only the "deviceType" and "deviceName" notifications rebuild the view; null or any other
        // data is ignored.
        if (data != null && (data.equals("deviceType") || data.equals("deviceName"))) {
            onNewDeviceActivated();
        }
    }

    @Override
    public void onPlayerServiceReady() {
    }

    @Override
    public void onBackPressed() {
        // With no stacked fragments (for example no open theme screen), back leaves the activity;
        // otherwise only the top fragment is popped.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {
            sDisableFragmentAnimations = false;
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onSettingItemSelected(int id, int yCord, boolean isAnimationEnabled) {
        // Only the theme settings row is handled. The theme fragment is added on top of the detail
        // fragment and put on the back stack, so back returns to the detail view; the tapped row's
        // y coordinate and the animation flag go in as arguments.
        if (R.id.rlyt_theme_settings == id) {
            FragmentTransaction fragmentTransaction = null;

            Fragment catagoryFragment = new ThemeFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("YCORD", yCord);
            bundle.putBoolean(ANIMATION_DURATION, isAnimationEnabled);
            catagoryFragment.setArguments(bundle);
            fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.fragment_device_detail, catagoryFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }

    }

    @Override
    public void onClick(View v) {
        // Any other view ids fall through to BaseActivity's click handling.
        if (v.getId() == R.id.img_actionbar_device_help) {

            displayHelpScreen();
        } else if (v.getId() == R.id.img_actionbar_back) {
                finish();
                overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_right);
        }else{
            super.onClick(v);
        }
    }

    /**
     * Displays the tutorial screen by forming the helper data array. This is common for everest devices enabled to
     * display this help screen.
     */
    private void displayHelpScreen() {
        // Guards against a device switch between showing the icon and the tap.
        if (!DeviceObserver.getInstance().getSupportedDevice().isEverestDevice()) {
            return;
        }

        ArrayList<HelperViewUtil> mTextContentList = new ArrayList<HelperViewUtil>();
        ArrayList<HelperPositionBean> mHelperData = new ArrayList<HelperPositionBean>();
        mTextContentList.clear();
        // Pages are added in a fixed order; the side tone page is only included when the Everest
        // response observer reports side tone support, giving five or six pages.
        mTextContentList.add(createHelpPage(getResources().getStringArray(R.array.everest_device_help_noisegard_textArray)));
        mTextContentList.add(createHelpPage(getResources().getStringArray(
                R.array.everest_device_help_noisegard_adaptive_textArray)));
        if (EverestResponseObserver.getInstance().hasSideTone()) {
            mTextContentList.add(createHelpPage(getResources().getStringArray(R.array.everest_device_help_sidetone_textArray)));
        }
        mTextContentList.add(createHelpPage(getResources().getStringArray(R.array.everest_device_help_voiceprompt_textArray)));
        mTextContentList.add(createHelpPage(getResources().getStringArray(R.array.everest_device_help_smartpause_textArray)));
        mTextContentList.add(createHelpPage(getResources().getStringArray(R.array.everest_device_help_callenhancement_textArray)));

        // mHelperData is passed in empty and read afterwards; the tutorial activity is only
        // started if this call left entries in it.
        HelperViewUtil.sendPointsToActivity(mTextContentList, mHelperData, new HashMap<>(), true, false);
        if (mHelperData.size() > 0) {
            Intent intent = new Intent();
            intent.setClass(this, HelperActivity.class);
            intent.putParcelableArrayListExtra("helper", mHelperData);
            intent.putExtra("category", "everest");
            startActivity(intent);
        }
    }

    /**
     * Creates a distinct help content screen for a string array passed to this.
     */
    private HelperViewUtil createHelpPage(String[] contentString) {

        // Text anchor points are fractions of the screen size, e.g. on a 1080×1920 display they
        // come out as (259.2, 422.4) and (259.2, 576.0).
        Display display = getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        int width = screenSize.x;
        int height = screenSize.y;

        ArrayList<Float[]> tempFloatList = new ArrayList<Float[]>();
        tempFloatList.add(new Float[] { (float) (width * 0.24), (float) (height * 0.22) });
        tempFloatList.add(new Float[] { (float) (width * 0.24), (float) (height * 0.30) });

        int[] alignmentArray = new int[] { 1 };
        boolean[] imageArray = new boolean[] { true, true, true, true, true };

        HelperViewUtil textHelper = new HelperViewUtil();
        textHelper.setTextLayoutXY(tempFloatList);
        textHelper.setAlignment(alignmentArray);
        textHelper.setLeftArrow(imageArray);
        textHelper.setTitle(contentString);

        return textHelper;
    }

    @Override
    public void showHelpIcon() {
        // Null check covers calls from fragments before initActionBar has run.
        if(null != mHelpIcon){
            mHelpIcon.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void hideHelpIcon() {
        if(null != mHelpIcon){
            mHelpIcon.setVisibility(View.INVISIBLE);
        }
    }
}
