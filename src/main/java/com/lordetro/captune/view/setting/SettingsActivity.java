/*
 * Hosts the settings list and the detail screens opened from it, all inside the
 * R.id.fragment_settings container. SettingsFragment reports each tapped row through
 * onSettingRowClick, passing the row's list position as the id. Some rows add a detail fragment to
 * the back stack (imprint or licenses HTML, privacy, Tidal settings) and change the action bar
 * through prepareActionBar. Other rows launch activities, compose an email or confirm a factory
 * reset. mCurrentSelected keeps the last handled row so the action bar can be restored after
 * recreation, and onBackPressed pops one detail screen at a time before finishing the activity.
 */
package com.lordetro.captune.view.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioplayer.AudioSourceType;
import com.lordetro.captune.controller.audioplayer.PlayerControllerService;
import com.lordetro.captune.model.bo.track.Track;
import com.lordetro.captune.utilities.AppThemeUtils;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.utilities.CustomAlertDialog;
import com.lordetro.captune.view.BaseActivity;
import com.lordetro.captune.view.audiosource.tidal.TidalSettingsFragment;
import com.lordetro.captune.view.intro.IntroActivity;
import com.lordetro.captune.view.intro.PrivacyActivity;

import java.io.IOException;

/**
 * Settings screen
 *
 */
@SuppressWarnings("ALL")
public class SettingsActivity extends BaseActivity implements PrivacyFragment.PrivacyFragmentListener, SettingsFragment.OnSettingsRowClickListener {

	/**
	 * Bundle key under which mCurrentSelected is saved and restored across recreation.
	 */
	public static final String SETTINGS_ID = "SettingsID";
    private static String SETTING_FRAGMENT = "SettingsFragment";
    private static String PRIVACY_SETTING_FRAGMENT = "PrivacyFragment";
    public static final String TIDAL_SETTINGS_FRAGMENT = "TidalSettingsFragment";
    private int mCurrentSelected = 0;
    private ImageView mImgActionBar;
    private TextView mTxtActionBarTitle;
    private CustomAlertDialog mFactoryResetAlertDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The action bar window feature is requested before super.onCreate and setContentView,
        // because a window feature can only be requested before content is added.
        this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
		RelativeLayout actionbar = setActionBar(R.layout.actionbar_settings);
        mImgActionBar = (ImageView)actionbar.findViewById(R.id.img_actionbar_settings_close);
        mImgActionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        AppUtils.setActiveFilter(mImgActionBar);
        mTxtActionBarTitle = (TextView)actionbar.findViewById(R.id.txt_actionbar_settings);
        mTxtActionBarTitle.setTextColor(Color.parseColor(AppThemeUtils.smContractColor));
		setContentView(R.layout.activity_settings);

        // The list fragment is added only on first creation. After recreation the FragmentManager
        // restores the fragments by itself, so adding it again would stack a duplicate; only the
        // action bar title and icon need restoring from the saved row id.
        if ( savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.fragment_settings, new SettingsFragment(), SETTING_FRAGMENT).commit();
		} else {
            mCurrentSelected = savedInstanceState.getInt(SETTINGS_ID);
            prepareActionBar(mCurrentSelected);
        }
	}

    /**
     * Detail screens get their own title and a back arrow. Any other id, including 0 and rows that
     * open no detail screen, falls to the default settings title with the close icon.
     */
    private void prepareActionBar(int selectedItem) {
        switch (selectedItem) {
            case SettingsFragment.PRIVACY:
                mTxtActionBarTitle.setText(R.string.settings_item_privacy);
                mImgActionBar.setImageResource(R.drawable.general_back);
                break;
            case SettingsFragment.LICENSES:
                mTxtActionBarTitle.setText(R.string.settings_item_licenses);
                mImgActionBar.setImageResource(R.drawable.general_back);
                break;
            case SettingsFragment.IMPRINT:
                mTxtActionBarTitle.setText(R.string.settings_item_imprint);
                mImgActionBar.setImageResource(R.drawable.general_back);
                break;
            case SettingsFragment.TIDAL_SETTINGS_SCREEN:
                mTxtActionBarTitle.setText(R.string.tidal_settings);
                mImgActionBar.setImageResource(R.drawable.general_back);
                break;
            default:
                mTxtActionBarTitle.setText(R.string.action_settings_title);
                mImgActionBar.setImageResource(R.drawable.general_close);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // A non-zero back stack count means a detail fragment sits on top. Detail fragments are
        // added rather than replacing the list, so popping one reveals the list again underneath.
        int count = getFragmentManager().getBackStackEntryCount();
        if (count > 0) {
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.fragment_slide_in_left, R.animator.fragment_slide_out_left)
                    .commit();
            getFragmentManager().popBackStack();
            // Resetting to 0 keeps the saved state in line with the list screen, so a later
            // recreation shows the default action bar.
            mCurrentSelected = 0;
            mTxtActionBarTitle.setText(R.string.action_settings_title);
            mImgActionBar.setImageResource(R.drawable.general_close);
        } else {
            finish();
            // The exit animation slides the settings screen downward, and 0 leaves the incoming
            // screen without an enter animation.
            overridePendingTransition(0, R.anim.slide_out_down);
        }
    }

	@Override
	public void onPlayerServiceReady() {

	}

    @Override
    public void onSettingRowClick(int resourceid) {
        // The cases are row positions from SettingsFragment's constants, because the fragment
        // passes the list position as the id.
        switch(resourceid)
        {
            case SettingsFragment.IMPRINT:
                // The imprint asset path comes from a string resource, and the whole file text is
                // shown as HTML.
                pushHtmlContentFragment(AppUtils.readFromAsset(this, getResources().getString(R.string.settings_imprint_file)));
                prepareActionBar(resourceid);
                break;
            case SettingsFragment.LICENSES:
                pushHtmlContentFragment(loadLicenseText());
                prepareActionBar(resourceid);
                break;
            case R.id.txt_loggedin_as:
            {
                // This branch stops a playing track that comes from the Tidal source, moves on to
                // the next queued track, and then rebuilds the settings list so the Tidal row
                // shows the current login state.
                prepareActionBar(resourceid);
                PlayerControllerService playerService = getPlayerService();
                if(playerService != null) {
                    Track currTack = playerService.getPlayingTrack();
                    if (currTack != null && currTack.getAudioSourceType() == AudioSourceType.TIDAL) {
                    /* Here we will handle the scenario of user logging off/on but the currently playing song is of TIDAL source.
                    We will stop the current song and play the next queued song from any source.
                     */
                        playerService.stopTrack(false);
                        playerService.playNextTrack(false);
                    }
                }
                // The list fragment is looked up by the tag it was added with in onCreate, and is
                // refreshed only if it is still attached.
                SettingsFragment settingsFragment = (SettingsFragment)getFragmentManager().findFragmentByTag(SETTING_FRAGMENT);
                if(settingsFragment != null)
                    settingsFragment.updateSettings();
            }
            break;
            case SettingsFragment.FACTORY_RESET:
                // Confirming releases player resources first, then runs the factory reset, then
                // rebuilds the list so every row reflects the reset values. The dialog is kept in
                // a field so onStop can dismiss it.
                mFactoryResetAlertDialog = new CustomAlertDialog(R.string.device_detail_factory_name, R.string.settings_factory_reset_warning_msg, this, R.string.popup_yes, R.string.popup_no, false, null, null) {
                    @Override
                    public boolean alertPositiveBtnClickListener() {
                        PlayerControllerService playerService = SettingsActivity.this.getPlayerService();
                        if(playerService != null) {
                            playerService.relaseResources();
                        }
                        AppUtils.doFactoryReset(SettingsActivity.this);
                        SettingsFragment settingsFragment = (SettingsFragment)SettingsActivity.this.getFragmentManager().findFragmentByTag(SETTING_FRAGMENT);
                        settingsFragment.updateSettings();
                        return true;
                    }

                    @Override
                    public void alertNegativeBtnClickListener() {

                    }
                };
                mFactoryResetAlertDialog.show();
                break;
            case SettingsFragment.INRTO_SCREEN:
                // The extra isFromSettings tells IntroActivity it was opened from settings rather
                // than at first start.
                Intent intent = new Intent (this,IntroActivity.class);
                intent.putExtra("isFromSettings",true);
                startActivity(intent);
                break;
            case SettingsFragment.PRIVACY:
                pushPrivacyFragment();
                prepareActionBar(resourceid);
                break;
            case SettingsFragment.TIDAL_SETTINGS_SCREEN:
                pusTidalSettingsFragment();
                prepareActionBar(resourceid);
                break;
            case SettingsFragment.LINK_RATE_APP_URL:
                // The store page is opened through ACTION_VIEW, using the URL held in a string
                // resource.
                Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.rate_app_url)));
                startActivity(rateAppIntent);
                break;
            case SettingsFragment.LINK_CONTACT_US_URL:
                startContactUsEmailActivity();
                break;
        }

        
        // The id is recorded for every handled row, even those that open no detail screen. For
        // those rows, prepareActionBar falls back to the default title after recreation.
        mCurrentSelected = resourceid;
    }
    
    private void pushPrivacyFragment(){
    	// The privacy screen opens with the currently stored analytics flag. Passing false for the
    	// title keeps its permissions title hidden and its background opaque over the list.
    	PrivacyFragment privacyFragment = PrivacyFragment.newInstance(AppUtils.isAnalyticsEnabled(this), false);
    	
    	 // The four animations cover entering, exiting, and the reverse when the back stack is
    	 // popped. The tag lets the fragment be found again later.
    	 getFragmentManager().beginTransaction()
         .setCustomAnimations(R.animator.fragment_slide_in_left, R.animator.fragment_slide_out_left,R.animator.fragment_slide_in_right, R.animator.fragment_slide_out_right )
         .add(R.id.fragment_settings, privacyFragment, PRIVACY_SETTING_FRAGMENT).addToBackStack(null).commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saving the last handled row lets onCreate restore the matching action bar when the
        // activity is rebuilt.
        outState.putInt(SETTINGS_ID, mCurrentSelected);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 11: result of the Tidal login
        if(requestCode == 11 && resultCode == Activity.RESULT_OK)
        {
            // The Tidal settings fragment is found by the tag used in pusTidalSettingsFragment.
            // Its data is reloaded only while it is visible, so a successful login shows up
            // immediately.
            TidalSettingsFragment tidalSettingsFragment = (TidalSettingsFragment)getFragmentManager().findFragmentByTag(TIDAL_SETTINGS_FRAGMENT);
            if(tidalSettingsFragment.isVisible())
            {
                tidalSettingsFragment.initSettingsUIData();
            }

        }
    }

    /**
     * Pushes the Tidal settings screen on the back stack with the same slide animations as the
     * other detail screens, tagged so onActivityResult can find it.
     */
    private void pusTidalSettingsFragment() {
        TidalSettingsFragment  tidalSettingsFragment = new TidalSettingsFragment();
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.fragment_slide_in_left, R.animator.fragment_slide_out_left,R.animator.fragment_slide_in_right, R.animator.fragment_slide_out_right )
                .add(R.id.fragment_settings, tidalSettingsFragment, TIDAL_SETTINGS_FRAGMENT).addToBackStack(null).commit();
    }

    /**
     * Pushes a fragment displaying a given HTML text.
     * @param content The HTML text to be displayed.
     */
    private void pushHtmlContentFragment(String content) {
        // The HTML is passed as a fragment argument rather than a constructor parameter, so it
        // survives when the system recreates the fragment.
        Bundle args = new Bundle();
        args.putString(HtmlContentFragment.ARGUMENT_HTML_CONTENT, content);
        HtmlContentFragment fragment = new HtmlContentFragment();
        fragment.setArguments(args);
        // This fragment gets no tag, because nothing looks it up later. It is only popped by back
        // navigation.
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.fragment_slide_in_left, R.animator.fragment_slide_out_left, R.animator.fragment_slide_in_right, R.animator.fragment_slide_out_right)
                .add(R.id.fragment_settings, fragment).addToBackStack(null).commit();
    }

    /**
     * Creates an email compose with predefined subject and message text. The body of the message is read from
     * the contact us asset file, the subject is taken from the resources.
     */
    @SuppressWarnings("StringConcatenationMissingWhitespace")
    private void startContactUsEmailActivity() {
        // read body text from asset file
        String mailText = AppUtils.readFromAsset(this, getResources().getString(R.string.settings_contactUs_file));

        // When the asset is missing or empty, no email screen opens at all.
        if (mailText != null && !mailText.isEmpty()) {
            // append app specific or device specific data to the text body

            mailText += "\n" + String.format(getString(R.string.contact_us_captune_version_text), AppUtils.getAppVersion(this));
            // Three lines are appended to the body: the app version, the manufacturer and model
            // joined as "maker / model", and the OS release. Each line fills a format string taken
            // from resources.
            mailText += "\n" + String.format(getString(R.string.contact_us_hardware_model_text), (Build.MANUFACTURER + " / " + Build.MODEL));
            mailText += "\n" + String.format(getString(R.string.contact_us_os_version_text), Build.VERSION.RELEASE);

            // start email compose screen
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            // The message/rfc822 type narrows the chooser to apps that handle email messages.
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.contact_us_mail)});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.settings_contactUs_subject));
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, mailText);
            startActivity(emailIntent);
        }
    }

    /**
     * Builds one HTML string: the header file, then each file in the license directory preceded by
     * a break, rule and break, then the footer file. For files a and b this gives header,
     * separator, a, separator, b, footer. If listing the directory fails, only the header and
     * footer remain.
     */
    private String loadLicenseText() {
        // read license file names from assets
        String[] licenseFileNames = null;
        try {
            licenseFileNames = this.getAssets().list(getResources().getString(R.string.license_directory));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // append all licenses text file content into a single string
        String licenseHtml = AppUtils.readFromAsset(this, getResources().getString(R.string.license_header_file));
        if (licenseFileNames != null) {
            for (String fileName : licenseFileNames) {
                licenseHtml += "<br/><hr/><br/>";
                licenseHtml += AppUtils.readFromAsset(this, getResources().getString(R.string.license_directory) + "/" + fileName);
            }
        }
        licenseHtml += AppUtils.readFromAsset(this, getResources().getString(R.string.license_footer_file));
        return licenseHtml;
    }

    @Override
    protected void onStop() {
        // The factory reset dialog is dismissed when the activity stops so its window does not
        // outlive the activity. The field is cleared so the next reset request builds a new
        // dialog.
        if (mFactoryResetAlertDialog != null && mFactoryResetAlertDialog.isShowing()) {
            mFactoryResetAlertDialog.dismiss();
            mFactoryResetAlertDialog = null;
        }
        super.onStop();
    }

    @Override
    public void onAnalyticsStateChanged(boolean isEnabled) {
        // This is the analytics switch on the privacy screen, and the new state is stored
        // immediately.
        AppUtils.setAnalyticsEnabled(this, isEnabled);
    }

    @Override
    public void onShowPrivacyRequest() {
        // A tap on the privacy link inside the privacy screen's text opens the separate privacy
        // activity.
        PrivacyActivity.startActivity(this);
    }
}
