/*
 * Builds the settings list from two parallel string arrays, one for titles and one for subtitles,
 * with the row at each index typed and filled by its position. The int constants serve both as row
 * indexes and as the ids passed to the host activity through OnSettingsRowClickListener. The host
 * must implement that listener, because onAttach casts the activity to it. The list is rebuilt on
 * every resume and whenever the host calls updateSettings. Taps are debounced before being
 * forwarded, and a separate counter tracks long chains of rapid taps.
 */
package com.lordetro.captune.view.setting;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.lordetro.captune.R;
import com.lordetro.captune.model.ProductInfo;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.view.BaseFragment;
import com.lordetro.captune.view.audiosource.tidal.TidalUserPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * Setting screen
 *
 */
@SuppressWarnings("ALL")
public class SettingsFragment extends BaseFragment implements OnItemClickListener {
	private SettingsListAdapter mAdapter;
	/**
	 * Each value is an index into R.array.Settings and must match the order of that array. The
	 * host switches on these same values, so they also act as row ids.
	 */
	static final int ABOUT = 0;
	static final int INRTO_SCREEN = 1;
	static final int LEGAL = 8;
	static final int LINK_RATE_APP_URL = 2;
	static final int FACTORY_RESET = 4;
	static final int IMPRINT = 9;
	static final int LICENSES = 11;
	static final int VERSION = 5;
    static final int STREAMING_SERVICE = 6;
    static final int TIDAL_SETTINGS_SCREEN = 7;
	static final int PRIVACY = 10;
    static final int LINK_CONTACT_US_URL = 3;

	private OnSettingsRowClickListener mViewClickListener;
	/**
	 * Time of the last tap that was forwarded to the host, used for the 750 ms debounce.
	 */
	private long mLastClickTime = 0;
	/**
	 * Time of the most recent tap of any kind, used to detect rapid chains.
	 */
	private long mLastClickTime2 = 0;
	/**
	 * Number of taps in the current rapid chain, each within 500 ms of the one before.
	 */
	private short mVersionClicks = 0;

	public SettingsFragment() {

	}
	
	@Override
	public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any host activity that does not implement the listener fails here with a
        // ClassCastException.
        mViewClickListener = (OnSettingsRowClickListener)activity;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings, parent, false);

		final ListView listView = (ListView)view.findViewById(R.id.list_settings);
		// mActivityContext comes from BaseFragment. The adapter is created here, so updateSettings
		// works only after the view has been created.
		mAdapter = new SettingsListAdapter(mActivityContext, R.layout.list_row_settings, getSettingsList());
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);

		// The settings view event is sent only on first creation, not when the fragment is
		// restored after recreation.
		if(savedInstanceState == null)
            analyticsWrapper.sendEventSettingsView(); //Sending settings view event

		return view;
	}

	public void updateSettings() {
		// update adapter
		mAdapter.clear();
		// The rows are rebuilt from resources and current preferences, so login, promo and version
		// changes show up without recreating the view.
		mAdapter.addAll(getSettingsList());
	}

	private List<SettingsListAdapter.SettingsModel> getSettingsList() {
		// retrieve text data of settings table cells
		String[] settingsTexts = mActivityContext.getResources().getStringArray(R.array.Settings);
		// The subtitle array is read with the same index as the title array, so it needs at least
		// as many entries.
		String[] settingsInfos = mActivityContext.getResources().getStringArray(R.array.Settings_SubTitles);

		ProductInfo productInfo = AppUtils.getProductInfo(mActivityContext);

		// init return list
		List<SettingsListAdapter.SettingsModel> modelList = new ArrayList<>();
		// iterate over text strings and merge with data from other resources
		for (int i = 0; i < settingsTexts.length; i++) {
			// Every row starts as type 3, and the switch below overrides that by index. Rows 9, 10
			// and 11 (imprint, privacy and licenses) reach the default case and become type 5.
			SettingsListAdapter.SettingsModel model = new SettingsListAdapter.SettingsModel(3, settingsTexts[i], settingsInfos[i]);
			switch (i) {
				case ABOUT:
				case LEGAL:
                case STREAMING_SERVICE:
					// section header cells
					model.setRowType(1);
					break;
				case INRTO_SCREEN:
                case LINK_CONTACT_US_URL:
                    model.setRowType(3);
					break;
                case FACTORY_RESET:
				case LINK_RATE_APP_URL:
					// these cells have an icon on the left side
					model.setRowType(4);
					break;
                case TIDAL_SETTINGS_SCREEN:
                {
                    // these are the Tidal cells. Use new cell type and display "logged in as" data
                    model.setRowType(2);
                    model.setIcon(R.drawable.source_tidal);
                    model.setShouldApplyThemeOnIcon(false);
                    // A session id of "NA" means no Tidal session exists. In that case the row
                    // shows a login prompt and adds the promo banner while a promo date is set and
                    // not yet expired; otherwise it shows the logged-in user name.
                    if ("NA".equalsIgnoreCase(TidalUserPreference.getTidalSessionID(mActivityContext))) {
                        model.setInfo(getResources().getString(R.string.tidal_press_login_and_settings));
                        if (productInfo != null && productInfo.getTidalPromo() != null &&
                                !AppUtils.isDateExpired(productInfo.getTidalPromo())) {
                            model.setHasPromoBanner(true);
                            model.setPromoBannerId(R.drawable.tidal_promo);
                        }
                    } else {
                        model.setInfo(TidalUserPreference.getTidalUserName(mActivityContext));
                    }
                }
					break;
				case VERSION:
                {
					// this modifies the version info text
					model.setRowType(4);
					// If the product info has no version text, the app's own version is shown
					// without a repository marking. Otherwise a marking is appended in
					// parentheses, for example "1.2" with marking "beta" gives "1.2(beta)".
					String info = productInfo.getVersionInfo();
					if (info == null || info.isEmpty()) {
						info = AppUtils.getAppVersion(mActivityContext);
					} else if (productInfo.getRepositoryMarking() != null && !productInfo.getRepositoryMarking().isEmpty()) {
						info = info + "(" + productInfo.getRepositoryMarking() + ")";
					}
					model.setInfo(info);
					break;
                }
				default:
					model.setRowType(5);
					break;
			}
			modelList.add(model);
		}
		return modelList;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilding on every resume picks up Tidal login changes made in other screens.
		updateSettings();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The first tap of a chain resets the counter, because the previous tap was more than 500
        // ms earlier. Each following fast tap adds one, so the 11th tap brings the count to 10.
        // The 12th fast tap then calls onVersionClick and starts over at 0.
        if((SystemClock.elapsedRealtime() - mLastClickTime2) < 500){
            if(mVersionClicks == 10){
                mVersionClicks = 0;
                onVersionClick();
            }else{
                mVersionClicks++;
            }
        }else{
            mVersionClicks = 0;
        }
        mLastClickTime2 = SystemClock.elapsedRealtime();

        // A tap within 750 ms of the last forwarded tap is dropped. Only forwarded taps move
        // mLastClickTime, so a steady stream of fast taps passes through about one tap every 750
        // ms.
        if((SystemClock.elapsedRealtime() - mLastClickTime) < 750){
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

		// The list position itself is passed as the row id, matching the constants above.
		mViewClickListener.onSettingRowClick(position);
	}

    private void onVersionClick() {
	}


	/**
	 * Interface definition for a callback to be invoked when a setting row is clicked.
	 */
	public interface OnSettingsRowClickListener {
		void onSettingRowClick(int resourceID);
	}
}
