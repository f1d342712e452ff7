/*
 * Hosts the home screen: three tile fragments (player, EQ, device) in the main layout and a left
 * drawer holding the device selection list. onCreate picks the EQ and device tiles according to
 * whether the current device is an Everest device. onResume and the DeviceObserver callback swap
 * those tiles through replaceFragments when the device changes. The activity observes
 * DeviceObserver and sound profile changes only between onResume and onPause. Reading external
 * storage is requested before library tracks are queued or the audio sources screen opens, and a
 * theme picked in the drawer is held until the drawer closes.
 */
package com.lordetro.captune.view;

import android.Manifest;
import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioeffect.SoundSettingsController;
import com.lordetro.captune.controller.audioplayer.CurrentPlayList;
import com.lordetro.captune.controller.audioplayer.MusicLibraryAudioSource;
import com.lordetro.captune.controller.audioplayer.PlayerControllerService;
import com.lordetro.captune.controller.device.DeviceType;
import com.lordetro.captune.model.PlaylistMode;
import com.lordetro.captune.model.SupportedDevice;
import com.lordetro.captune.model.bo.track.Track;
import com.lordetro.captune.persistence.SoundProfilesHelper;
import com.lordetro.captune.utilities.AppThemeUtils;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.utilities.LifecycleHandler;
import com.lordetro.captune.utilities.Logger;
import com.lordetro.captune.view.audiosource.AudioSourcesActivity;
import com.lordetro.captune.view.audiosource.ContextMenuHelper;
import com.lordetro.captune.view.device.DeviceDetailActivity;
import com.lordetro.captune.view.device.DeviceObserver;
import com.lordetro.captune.view.device.DeviceSelectionFragment;
import com.lordetro.captune.view.device.DeviceSelectionListAdapter;
import com.lordetro.captune.view.device.EverestDeviceTileFragment;
import com.lordetro.captune.view.device.GenericDeviceTileFragment;
import com.lordetro.captune.view.eq.EQDetailActivity;
import com.lordetro.captune.view.eq.EQTileFragment;
import com.lordetro.captune.view.eq.EverestEqTileFragment;
import com.lordetro.captune.view.player.PlayerTileFragment;
import com.lordetro.captune.view.setting.SettingsActivity;
import com.lordetro.captune.view.user.MyProfileActivity;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class HomeActivity extends BaseActivity implements View.OnClickListener, SoundProfilesHelper.ISoundProfile,
        DeviceSelectionFragment.DeviceSelectionListener, DeviceSelectionListAdapter.IContextPanel,
        EverestDeviceTileFragment.IDeviceTileListener, EQTileFragment.EQTileListener,
        PlayerTileFragment.PlayerTileListener, Observer {

    private static final String TAG = "HomeActivity";
    /**
     * Request codes let onRequestPermissionsResult resume the action that asked for storage
     * access: 1 queues library tracks after start, 2 opens the audio sources screen after a player
     * tile click.
     */
    private static final int REQUEST_CODE_PERMISSION_AFTER_START = 1;
    private static final int REQUEST_CODE_PERMISSION_USER_ACTION = 2;
    private static final String IS_DRAWER_OPENED = "isDrawerOpened";
    private static final String IS_DEVICE_AND_THEME_CHANGED = "isDeviceAndThemeChanged";
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private DeviceSelectionFragment mDeviceListFragment;
    private LinearLayout mHomeScreenLayout;
    private ImageView mSoundProfile;
    private FrameLayout mDeviceLayout;
    /**
     * True while the drawer is opened by code as a teaser rather than by the user; onDrawerOpened
     * then skips the open analytics event and closes the drawer again after TEASER_CLOSE_DURATION.
     */
    private boolean mIsContxtPanelTeaserEnabled;
    private boolean mIsHomeActivityVisible;
    /**
     * Theme picked in the device list that is waiting for the drawer to close; -1 means none is
     * pending.
     */
    private int themeToBeApplied = -1;
    /**
     * Set by update when a device change arrives while the activity's creation theme differs from
     * the active theme; it is saved under IS_DEVICE_AND_THEME_CHANGED so the recreated activity
     * can show the drawer teaser.
     */
    private boolean mShowDrawerOnDeviceChange = false;
    /**
     * Device the current EQ and device tiles were built for; onResume and update compare it with
     * DeviceObserver's device to decide whether to swap tiles.
     */
    private SupportedDevice mCurrDeviceType;
    private Fragment mDeviceTileFragment;
    private EQTileFragment mEqTileFragment;
    private PlayerTileFragment mPlayerTileFragment;
    /**
     * Delay in milliseconds used both for auto-closing the teaser drawer and for running
     * handleTeaser after onResume.
     */
    private static final int TEASER_CLOSE_DURATION = 400;
    /**
     * Restored from the saved state; onResume reopens the drawer when it is set, and the delayed
     * task in onResume clears it once handleTeaser has read it.
     */
    private boolean mIsDrawerOpened;
    private boolean mIsDeviceAndThemeChanged;
    private ProgressDialog mProgressDialog;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // We have to setup Window Feature before calling super.onCreate()
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

        // Passing null rather than savedInstanceState keeps the framework from restoring
        // previously saved fragments, which would sit alongside the fresh tiles added below; the
        // bundle is still read further down for the drawer flags.
        super.onCreate(null);
        Logger.i(TAG, "onCreate()");
        // Start Player Service (To setup media player to listen for media player events)
        startService(new Intent(this, PlayerControllerService.class));

        // Initialize the AWE engine
        SoundSettingsController.initializeAWEEngine(this);

        // No need to show application logo in action bar
        if (getActionBar() != null)
            getActionBar().setIcon(new ColorDrawable(ContextCompat.getColor(this, android.R.color.transparent)));

        // One transaction collects all four fragment adds and is committed once they are queued;
        // commit runs asynchronously, so the fragments' views do not exist yet when onCreate
        // returns.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // Set activity layout
        setContentView(R.layout.activity_home);
        mProgressDialog = new ProgressDialog(this);

        mDeviceLayout = (FrameLayout) findViewById(R.id.flyt_devicelist);
        final DrawerLayout.LayoutParams devicelayoutParams = (DrawerLayout.LayoutParams) mDeviceLayout.getLayoutParams();
        // The drawer takes the full screen width minus a right margin, leaving a strip of the home
        // screen visible; for example a 1080 px screen with a 72 px margin gives a 1008 px drawer.
        devicelayoutParams.width = (int) (AppUtils.getScreenWidth(this)
                - getResources().getDimension(R.dimen.devicedselection_right_margin));
        mDeviceLayout.setLayoutParams(devicelayoutParams);
        mHomeScreenLayout = (LinearLayout) findViewById(R.id.llyt_home);
        // Initialize device list fragment
        mDeviceListFragment = new DeviceSelectionFragment();
        fragmentTransaction.add(R.id.flyt_devicelist, mDeviceListFragment);

        mPlayerTileFragment = new PlayerTileFragment();
        fragmentTransaction.add(R.id.fragment1, mPlayerTileFragment);

        // Tags given here are the ones replaceFragments later looks up with findFragmentByTag to
        // decide whether a tile of the right kind is already in place.
        if (DeviceObserver.getInstance().getSupportedDevice().isEverestDevice()) {
            mDeviceTileFragment = new EverestDeviceTileFragment();
            fragmentTransaction.add(R.id.fragment3, mDeviceTileFragment, "EverestDeviceTileFragment");

            mEqTileFragment = new EverestEqTileFragment();
            fragmentTransaction.add(R.id.fragment2, mEqTileFragment, "EverestEqTileFragment");
        } else {
            mDeviceTileFragment = new GenericDeviceTileFragment();
            fragmentTransaction.add(R.id.fragment3, mDeviceTileFragment, "GenericDeviceTileFragment");

            mEqTileFragment = new EQTileFragment();
            fragmentTransaction.add(R.id.fragment2, mEqTileFragment, "EQTileFragment");
        }

        fragmentTransaction.commit();

        // Recorded after the tiles are chosen so it matches the device they were built for.
        mCurrDeviceType = DeviceObserver.getInstance().getSupportedDevice();

        setupDeviceNavigationDrawer();

        // A fresh start restores the last saved app state; a recreation instead reads back the
        // drawer and device/theme flags written by onSaveInstanceState.
        if (savedInstanceState == null) {
            Logger.i(TAG, "onCreate()-restoring last state savedInstanceState is null");
            AppUtils.restoreLastState(this);
        } else {
            mIsDrawerOpened = savedInstanceState.getBoolean(IS_DRAWER_OPENED);
            mIsDeviceAndThemeChanged = savedInstanceState.getBoolean(IS_DEVICE_AND_THEME_CHANGED);
            // A managed playlist mode with an empty current playlist is reset to NONE, because no
            // other playlist setting applies then.
            if (ContextMenuHelper.getPlaylistMode(this) == PlaylistMode.MANAGED_PLAYLIST && (
                    CurrentPlayList.getInstance().getCurrentPlayListSize() == 0)) {
                // Re-initiate PlaylistMode as no other settings (like CurrentPlaylist,etc) are applicable.
                ContextMenuHelper.setPlaylistMode(this, PlaylistMode.NONE, null);
            }
        }
        // update click and background resource
        getThemeClickBackgroundRes();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // requestPermission returns true only when storage access is already granted; otherwise
        // the request is asynchronous and addTrackToPlayer runs later from
        // onRequestPermissionsResult with code 1.
        if (requestPermission(REQUEST_CODE_PERMISSION_AFTER_START)) {
            addTrackToPlayer();
        }
    }

    /**
     * If current play list is empty, add tracks from the music library as current play list
     */
    private void addTrackToPlayer() {
        // Runs only on an empty current playlist, so an existing queue is never overwritten; found
        // tracks are added starting at index 0 and the mode becomes TEMP_QUEUE, while an empty
        // result leaves both playlist and mode as they were.
        if (CurrentPlayList.getInstance().getCurrentPlayListSize() <= 0) {
            List<Track> mTracks = new MusicLibraryAudioSource().findTracks(this, 1);
            if (mTracks.size() > 0) {
                CurrentPlayList.getInstance().addTracksToCurrentPlaylist(mTracks, 0);
                ContextMenuHelper.setPlaylistMode(this, PlaylistMode.TEMP_QUEUE, null);
            }
        }
    }

    /**
     * To update click and background resource
     */
    private void getThemeClickBackgroundRes() {
        Logger.i(TAG, "getThemeClickBackgroundRes()");
    }

    /**
     * Add Drawer functionality
     * Handle - Open,Close state of drawer
     */
    private void setupDeviceNavigationDrawer() {
        Logger.i(TAG, "setupDeviceNavigationDrawer()");

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Toggle subclass whose open and close callbacks switch the action bar layout, run the
        // teaser auto-close and apply any pending theme.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, /* DrawerLayout object */
                R.drawable.general_burgermenu, /* nav drawer icon to replace 'Up' caret */
                R.string.drawer_open, /* "open drawer" description */
                R.string.drawer_close/* "close drawer" description */
        ) {
            /* Called when a drawer has settled in a completely open state.*/
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                Logger.i(TAG, "onDrawerOpened()");
                // Analytics counts only drawer opens that are not teaser opens.
                if (!mIsContxtPanelTeaserEnabled) {
                    analyticsWrapper.sendEventDeviceListOpen();
                }
                setCurrentActionBar(R.layout.actionbar_device_selection);
                /*-
                 * Drawer opening stuff
                 * Update the device list view
                 */
                mDeviceListFragment.updateMyDeviceList(HomeActivity.this);
                // After TEASER_CLOSE_DURATION a teaser-opened drawer closes itself and clears the
                // flag; a drawer the user opened stays open because the flag is false.
                mDrawerLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mIsContxtPanelTeaserEnabled) {
                            mDrawerLayout.closeDrawer(mDeviceLayout);
                            mIsContxtPanelTeaserEnabled = false;
                        }
                    }
                }, TEASER_CLOSE_DURATION);

            }

            /*Called when a drawer has settled in a completely closed state.*/
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                Logger.i(TAG, "onDrawerClosed()");

                // Update action bar
                setCurrentActionBar(R.layout.actionbar_home_screen);
                // Apply theme
                mIsContxtPanelTeaserEnabled = false;
                // A theme picked in the drawer is applied only once the drawer has fully closed,
                // then reset to -1 so the next close does not apply it again.
                if (themeToBeApplied != -1) {
                    AppThemeUtils.changeTheme(HomeActivity.this, themeToBeApplied);
                    themeToBeApplied = -1;
                }
                mDeviceListFragment.closeHelpScreen();
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);

        /* Set the drawer toggle as the DrawerListener */
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Tints the framework home icon, taken as the first child of the home button's parent;
        // nothing is done when the view or its parent is absent.
        View mHomeButton = findViewById(android.R.id.home);
        if (mHomeButton != null) {
            ViewGroup parent = (ViewGroup) mHomeButton.getParent();
            if (parent != null) AppUtils.setActiveFilter((ImageView) parent.getChildAt(0)); //ImageView
        }
    }

    /**
     * Set current activity action bar
     *
     * @param actionBarLayoutId
     */
    private void setCurrentActionBar(int actionBarLayoutId) {
        Logger.i(TAG, "setCurrentActionBar()");
        if (getActionBar() != null) {
            getActionBar().setCustomView(actionBarLayoutId);
            // Each call installs a newly inflated custom view, so every click listener and tint
            // below has to be attached again to the new views.
            getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);

            if (actionBarLayoutId == R.layout.actionbar_home_screen) {
                // mSoundProfile is rebound to the icon in the new custom view so
                // updateSoundProfileIcon updates what is on screen; clicks go to onClick, which
                // opens MyProfileActivity.
                mSoundProfile = (ImageView) getActionBar().getCustomView().findViewById(R.id.img_actionbar_profile);
                mSoundProfile.setOnClickListener(this);
                updateSoundProfileIcon();
                try {
                    AppUtils.setActiveFilter((ImageView) getActionBar().getCustomView().findViewById(R.id.img_actionbar_profile));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (actionBarLayoutId == R.layout.actionbar_device_selection) {
                // Settings icon in the drawer action bar; its click is routed through onClick to
                // SettingsActivity.
                View videw = getActionBar().getCustomView().findViewById(R.id.img_actionbar_setting);
                videw.setOnClickListener(this);
                try {
                    AppUtils.setActiveFilter((ImageView) getActionBar().getCustomView().findViewById(R.id.img_actionbar_setting));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Help icon opens the device list's help screen directly; onDrawerClosed closes
                // that screen again.
                videw = getActionBar().getCustomView().findViewById(R.id.img_actionbar_help);
                videw.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mDeviceListFragment.showHelpScreen();
                    }
                });
                try {
                    AppUtils.setInactiveFilter((ImageView) getActionBar().getCustomView().findViewById(R.id.img_actionbar_help));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // no need to show application logo in action bar
            getActionBar().setIcon(new ColorDrawable(ContextCompat.getColor(this, android.R.color.transparent)));

            // Both layouts share the home icon, whose click in onClick toggles the drawer.
            getActionBar().getCustomView().findViewById(R.id.img_actionbar_home).setOnClickListener(this);
            try {
                AppUtils.setActiveFilter((ImageView) getActionBar().getCustomView().findViewById(R.id.img_actionbar_home));
            } catch (Exception e) {
                e.printStackTrace();
            }
            TextView title = (TextView) getActionBar().getCustomView().findViewById(R.id.txt_actionbar_title);
            // Title color comes from the theme's color string, parsed on each layout switch.
            title.setTextColor(Color.parseColor(AppThemeUtils.smThemeImgColor));
            // Enable up navigation
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setHomeButtonEnabled(true);
        }
    }

    @Override
    public void onClick(View view) {
        Logger.i(TAG, "onClick()");
        // Dispatch by view id; any id not handled here falls through to BaseActivity.onClick.
        if (view.getId() == R.id.img_actionbar_profile) {

            Intent myProfileIntent = new Intent();
            myProfileIntent.setClass(getApplicationContext(),
                    MyProfileActivity.class);
            startActivity(myProfileIntent);
            // Activity animation
            overridePendingTransition(R.anim.slide_in_up, R.anim.alpha_fadeout);
        } else if (view.getId() == R.id.img_actionbar_home) {
            // Home icon toggles the drawer; before opening, the device list is refreshed so it
            // shows current devices.
            if (mDrawerLayout.isDrawerOpen(mDeviceLayout)) {
                mDrawerLayout.closeDrawer(mDeviceLayout);
            } else {
                mDeviceListFragment.updateMyDeviceList(this);
                mDrawerLayout.openDrawer(Gravity.START);
            }


        } else if (view.getId() == R.id.img_actionbar_setting) {
            Intent mSettings = new Intent();
            mSettings.setClass(getApplicationContext(), SettingsActivity.class);
            startActivity(mSettings);
            overridePendingTransition(R.anim.slide_in_up, R.anim.alpha_fadeout);
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onPlayerTileButtonClick() {
        if (requestPermission(REQUEST_CODE_PERMISSION_USER_ACTION)) {
            openPlayerTile();
        }
    }

    /**
     * Returns true when READ_EXTERNAL_STORAGE is granted; otherwise it starts the system request
     * with the given code and returns false, leaving the caller's action to
     * onRequestPermissionsResult. For example, on a first start onStart asks with code 1, and a
     * grant then calls addTrackToPlayer.
     */
    private boolean requestPermission(int requestCode) {
        if (ContextCompat.checkSelfPermission(HomeActivity.this, Manifest
                .permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(HomeActivity.this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    requestCode);
            return false;
        }
        return true;
    }

    private void openPlayerTile() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), AudioSourcesActivity.class);
        // Set selected color to Player Tile
        if (null != mPlayerTileFragment.getView())
            mPlayerTileFragment.getView()
                    .findViewById(R.id.llyt_playertitle).setSelected(true);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Each code resumes the action that asked for the permission; a denial shows the same
        // toast for both.
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_AFTER_START: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    addTrackToPlayer(); // permission granted, add library to player
                } else {
                    // permission denied, inform the user
                    Toast.makeText(this, getString(R.string.permission_denied_message), Toast
                            .LENGTH_LONG).show();
                }
            }
            break;
            case REQUEST_CODE_PERMISSION_USER_ACTION: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openPlayerTile();
                } else {
                    Toast.makeText(this, getString(R.string.permission_denied_message), Toast
                            .LENGTH_LONG).show();
                }
            }
            break;
            default:
                // Codes this activity did not issue are passed to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onDeviceTileButtonClick(int btnIndex) {
        // Only button index 0 opens the device detail screen; other indexes are ignored.
        switch (btnIndex) {
            case 0:
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), DeviceDetailActivity.class);
                // Set selected color to Device Tile
                if (null != mDeviceTileFragment.getView())
                    mDeviceTileFragment.getView().findViewById(
                            R.id.rlyt_devicetitle).setSelected(true);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDeviceSelected(int themeToBeApplied) {
        boolean themeChanged = false;
        if (themeToBeApplied != -1) {
            this.themeToBeApplied = themeToBeApplied;
            themeChanged = true;
        }
        // Looked up again in case the callback arrives before onCreate has set the field.
        if (null == mDeviceLayout)
            mDeviceLayout = (FrameLayout) findViewById(R.id.flyt_devicelist);

        // Closing the drawer triggers onDrawerClosed, which applies the theme just stored in the
        // field.
        if (themeChanged) {
            mDrawerLayout.closeDrawer(mDeviceLayout);
        }

        mIsContxtPanelTeaserEnabled = false;
        // The EQ tile is refreshed for the newly selected device whether or not the theme changed.
        mEqTileFragment.updateEqTile(this);
    }

    @Override
    public void onPlayerServiceReady() {
        // If we have some cleanup/setup that only need to performed after Player service was ready
        Logger.i(TAG, "onPlaybackServiceReady()");
        // Tiles are found by container id rather than through the fields; the EQTileFragment cast
        // also covers EverestEqTileFragment, which the fields treat as an EQTileFragment.
        FragmentManager fm = getFragmentManager();
        PlayerTileFragment playerTileFrgmt = (PlayerTileFragment) fm.findFragmentById(R.id.fragment1);
        playerTileFrgmt.onPlayerServiceReady();

        EQTileFragment eqTileFragment = (EQTileFragment) fm.findFragmentById(R.id.fragment2);
        eqTileFragment.onPlayerServiceReady();
        //set Alive to true in order to prevent service from going to BG and Foreground
        LifecycleHandler.getInstance().setApplicationAlive(true);
    }


    @Override
    protected void onPause() {
        super.onPause();
        Logger.i(TAG, "onPause()");
        // Observer and sound profile registrations are dropped while paused, so update and
        // onSoundProfileChanged only act on a resumed activity; an open progress dialog is
        // cancelled.
        DeviceObserver.getInstance().deleteObserver(this);
        mIsHomeActivityVisible = false;
        SoundProfilesHelper.registerForSoundProfileChange(null);
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.i(TAG, "onResume()");
        // Re-registers for device changes and clears the selected look that the tile click
        // handlers set before opening detail screens.
        DeviceObserver.getInstance().addObserver(this);
        mIsHomeActivityVisible = true;
        if (null != mPlayerTileFragment.getView())
            mPlayerTileFragment.getView()
                    .findViewById(R.id.llyt_playertitle).setSelected(false);

        if (null != mDeviceTileFragment.getView())
            mDeviceTileFragment.getView().findViewById(
                    R.id.rlyt_devicetitle).setSelected(false);

        if (null != mEqTileFragment.getView()) {
            mEqTileFragment.getView().findViewById(
                    R.id.rlyt_eq_tile).setSelected(false);
        }
        updateSoundProfileIcon();

        // Register Sound profile changes
        SoundProfilesHelper.registerForSoundProfileChange(this);

        // Device changes made while paused were not observed, so the tiles are swapped here; the
        // check compares object references.
        if (DeviceObserver.getInstance().getSupportedDevice() != mCurrDeviceType) {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            replaceFragments(fragmentTransaction);
            fragmentTransaction.commit();
            mCurrDeviceType = DeviceObserver.getInstance().getSupportedDevice();
        }
        // Reopens the drawer when it was open before the activity was recreated.
        if (mIsDrawerOpened) {
            mDrawerLayout.openDrawer(Gravity.START);
        }
        // The action bar layout is chosen to match whether the drawer is open.
        if (mHomeScreenLayout.getVisibility() == View.VISIBLE) {
            if (!mDrawerLayout.isDrawerOpen(mDeviceLayout)) {
                setCurrentActionBar(R.layout.actionbar_home_screen);
            } else {
                setCurrentActionBar(R.layout.actionbar_device_selection);
            }
        }

        // handleTeaser runs after the drawer state settles and reads mIsDrawerOpened before this
        // task clears it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                handleTeaser();
                mIsDrawerOpened = false;
            }
        }, TEASER_CLOSE_DURATION);

        AppUtils.putBooleanToPref(this, "com.lordetro.captune.pref.intro_analytics_shown", true);
        analyticsWrapper.sendEventMusicPlayerViewItem(true, false, false);
    }

    private void handleTeaser() {
        // Shown once: while the "splashScreenStatus" preference is false the drawer opens as a
        // teaser and the toggle's onDrawerOpened is called directly to switch the action bar,
        // refresh the list and schedule the auto-close, then the preference is set so it does not
        // repeat.
        if (!AppUtils.getBooleanFromPref(this, "splashScreenStatus", false)) {
            mIsContxtPanelTeaserEnabled = true;
            mDrawerLayout.openDrawer(Gravity.START);
            mDrawerToggle.onDrawerOpened(mDrawerLayout);
            AppUtils.putBooleanToPref(this, "splashScreenStatus", true);
        }

        // After a recreation caused by a device and theme change, the teaser opens unless the
        // drawer was already restored open; the flag is cleared either way.
        if (mIsDeviceAndThemeChanged) {
            if (!mIsDrawerOpened) {
                mIsContxtPanelTeaserEnabled = true;
                mDrawerLayout.openDrawer(Gravity.START);
                mDrawerToggle.onDrawerOpened(mDrawerLayout);
            }
            mIsDeviceAndThemeChanged = false;
        }
    }

    /**
     * For the current device family, each tile is replaced only when no fragment with the expected
     * tag exists or it has the wrong type, so a matching tile and its field are kept. Switching
     * from a generic device to an Everest device, for example, finds no
     * "EverestDeviceTileFragment" and replaces both containers. The caller commits the
     * transaction.
     */
    private void replaceFragments(FragmentTransaction fragmentTransaction) {
        if (DeviceObserver.getInstance().getSupportedDevice().isEverestDevice()) {
            final Fragment fragment = getFragmentManager().findFragmentByTag("EverestDeviceTileFragment");
            if (null == fragment || !(fragment instanceof EverestDeviceTileFragment)) {
                mDeviceTileFragment = new EverestDeviceTileFragment();
                fragmentTransaction.replace(R.id.fragment3, mDeviceTileFragment, "EverestDeviceTileFragment");
            }

            final Fragment fragmentEq = getFragmentManager().findFragmentByTag("EverestEqTileFragment");
            if (null == fragmentEq || !(fragmentEq instanceof EverestEqTileFragment)) {
                mEqTileFragment = new EverestEqTileFragment();
                fragmentTransaction.replace(R.id.fragment2, mEqTileFragment, "EverestEqTileFragment");
            }
        } else {
            final Fragment fragment = getFragmentManager().findFragmentByTag("GenericDeviceTileFragment");
            if (null == fragment || !(fragment instanceof GenericDeviceTileFragment)) {
                mDeviceTileFragment = new GenericDeviceTileFragment();
                fragmentTransaction.replace(R.id.fragment3, mDeviceTileFragment, "GenericDeviceTileFragment");
            }

            final Fragment fragmentEq = getFragmentManager().findFragmentByTag("EQTileFragment");
            if (null == fragmentEq || !(fragmentEq instanceof EQTileFragment)) {
                mEqTileFragment = new EQTileFragment();
                fragmentTransaction.replace(R.id.fragment2, mEqTileFragment, "EQTileFragment");
            }
        }
    }


    @Override
    protected void onDestroy() {
        Logger.i(TAG, "onDestroy()");
        // update last theme to false
        if (SoundProfilesHelper.getActiveSoundProfile(this) == -1) {
            SoundProfilesHelper.saveSoundAndTheme(this);
        }
        LifecycleHandler.getInstance().setApplicationAlive(false);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.i(TAG, "onNewIntent()");
        super.onNewIntent(intent);

        // Activity animation
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    /**
     * Update sound profile icon
     */
    public void updateSoundProfileIcon() {
        Logger.i(TAG, "updateSoundProfileIcon()");
        // mSoundProfile stays null until the home action bar has been installed, so earlier calls
        // do nothing.
        if (mSoundProfile == null) return;
        int currentProfile = SoundProfilesHelper.getActiveSoundProfileIcon(this);

        mSoundProfile.setImageResource(currentProfile);
    }

    @Override
    public void onEQFxClick(int btnIndex) {
        Logger.i(TAG, "onEQFxClick()");
        // Sound pane
        if (DeviceObserver.getInstance().getSupportedDevice().getType() != DeviceType.DLNA_RENDERER) {
            switch (btnIndex) {
                case 0:
                    // Open EQ Detail screen
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), EQDetailActivity.class);
                    // Set selected color to EQ Tile
                    if (null != mEqTileFragment.getView())
                        mEqTileFragment.getView().findViewById(R.id.rlyt_eq_tile).setSelected(true);

                    analyticsWrapper.sendEventEqViewItem();
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    break;
                default:
                    updateSoundProfileIcon();
                    break;
            }
        } else {
            Toast.makeText(this, R.string.profiles_eq_for_dlna_renderer_msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Logger.i(TAG, "onPostCreate()");
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.i(TAG, "onConfigurationChanged()");
        // Pass any configuration change to the drawer toggle
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.i(TAG, "onOptionsItemSelected()");
        // The action bar home/up action should open or close the drawer.
        // ActionBarDrawerToggle will take care of this.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        } else return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSoundProfileChanged() {
        Logger.i(TAG, "onSoundProfileChanged()");
        // This will be called from BG thread, so we need to update UI from UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateSoundProfileIcon();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the drawer's open state and mShowDrawerOnDeviceChange under the keys onCreate
        // reads back on recreation.
        outState.putBoolean(IS_DRAWER_OPENED, mDrawerLayout.isDrawerOpen(Gravity.START));
        outState.putBoolean(IS_DEVICE_AND_THEME_CHANGED, mShowDrawerOnDeviceChange);
    }

    @Override
    public void update(Observable observable, Object data) {
        Logger.i(TAG, "update() :" + data);
        // Device type or name changes return early when the device is still the same internal
        // speaker or the drawer is locked closed; otherwise they may show the teaser and always
        // swap the tiles.
        if (data != null && (data.equals("deviceType") || data.equals("deviceName"))) {
            SupportedDevice newDevice = DeviceObserver.getInstance().getSupportedDevice();
            if (mCurrDeviceType.getType() == DeviceType.INTERNAL_SPEAKER && mCurrDeviceType.equals(newDevice))
                return;
            if (mDrawerLayout.getDrawerLockMode(Gravity.START) == DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                return;

            // The teaser opens only when the activity is visible, no teaser is already running and
            // the "contextPanelTeaser" preference is false.
            if (mIsHomeActivityVisible && !mIsContxtPanelTeaserEnabled && !AppUtils.getBooleanFromPref(this, "contextPanelTeaser", false)) {
                // When the creation theme equals the active theme, the drawer opens now; otherwise
                // the flag is set so the teaser can be shown after the activity is recreated with
                // the new theme.
                final boolean isThemeNotApplied = createdWithConfiguration.getThemeId() == AppThemeUtils.getActivatedThemeId(this);
                if (isThemeNotApplied) {
                    mIsContxtPanelTeaserEnabled = true;
                    mDrawerLayout.openDrawer(Gravity.START);
                } else {
                    mShowDrawerOnDeviceChange = true;
                }
            }
            AppUtils.putBooleanToPref(this, "contextPanelTeaser", false);
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            replaceFragments(fragmentTransaction);
            // commitAllowingStateLoss does not throw if the activity's state has already been
            // saved when the notification arrives.
            fragmentTransaction.commitAllowingStateLoss();
            mCurrDeviceType = newDevice;
        } else if (data != null && data.equals("loading_status_changed")) {
            if (DeviceObserver.getInstance().isLoadingDialogRequired()) {
                AppUtils.showProgressForPlay(mProgressDialog);
            } else if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.cancel();
            }
        }

    }

    @Override
    public void onRemoveDevice(int position) {
        // Removal is delegated to the device list fragment, which holds the list positions.
        mDeviceListFragment.onRemoveDevice(position);
    }
}
