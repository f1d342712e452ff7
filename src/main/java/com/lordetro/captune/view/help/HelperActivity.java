/*
 * Hosts a paged help tutorial. It reads a list of HelperPositionBean from the intent's "helper"
 * extra and gives it to HelperPagerAdapter, which builds the pages, and a dots bar follows the
 * current page. The first page and each selected page are sent to analytics with a 1-based page
 * number. The activity closes on a close tap, on back, on an ACTION_CLOSE broadcast, or when the
 * device observer reports a device type change where the old or the new device is an Everest
 * device. A local theme broadcast relaunches it with a fade.
 */
package com.lordetro.captune.view.help;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lordetro.captune.R;
import com.lordetro.captune.model.SupportedDevice;
import com.lordetro.captune.utilities.AnalyticsWrapper;
import com.lordetro.captune.utilities.AppThemeUtils;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.view.DotsProgressBar;
import com.lordetro.captune.view.device.DeviceObserver;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class HelperActivity extends FragmentActivity implements View.OnClickListener, Observer {

	private DotsProgressBar mHelpDotProgress = null;
	private AnalyticsWrapper analyticsWrapper;
	private String category="unknown";
	private BroadcastReceiver mThemeChangeReceiver;
	private HelpScreenCloseReceiver mCloseReceiver;
	private Context mContext;
	private SupportedDevice mCurrentDeviceType;
	
	public static final String ACTION_CLOSE =
            "com.lordetro.captune.view.HelperView.ACTION_CLOSE";
	
	private static final String TAG = "HelperActivity";
	private ImageView imgClose;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null instead of the saved state means earlier fragment state is not restored;
		// the pager builds its pages fresh from the intent.
		super.onCreate(null);
		setContentView(R.layout.activity_helper);
		mContext = this;

		imgClose = (ImageView)findViewById(R.id.img_soundcheck_help_close);
		imgClose.setOnClickListener(this);
		AppUtils.setActiveFilter(imgClose);  

		RelativeLayout actionbarRLLY = (RelativeLayout)findViewById(R.id.rlly_actionbar);
		actionbarRLLY.setBackgroundColor(Color.parseColor(AppThemeUtils.smDarkColor));

		View actionbarDividerView = (View) findViewById(R.id.actionbar_divider);
		actionbarDividerView.setBackgroundColor(Color.parseColor(AppThemeUtils.smBrightColorActionbar));
		
		// The list must be present: its size sets the number of dots and the pages come from it.
		ArrayList<HelperPositionBean> mHelperBeanList = getIntent().getParcelableArrayListExtra("helper");

		// The intent must carry extras here; a missing "category" key leaves the value "unknown".
		if(getIntent().getExtras().containsKey("category")){
			category =	getIntent().getExtras().getString("category");	
		}

		final ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager_Helper);
		HelperPagerAdapter mViewPagerAdapter = new HelperPagerAdapter(getSupportFragmentManager(), mHelperBeanList);
		viewPager.setAdapter(mViewPagerAdapter);

		mHelpDotProgress = (DotsProgressBar)findViewById(R.id.soundcheck_help_dotsProgressBar);
		mHelpDotProgress.setDotsCount(mHelperBeanList.size());
		mHelpDotProgress.fillProgressBar(false);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mHelpDotProgress.changeCurrentIndex(position);
				// Page positions start at 0, so the reported page number is position+1. The
				// wrapper is assigned at the end of onCreate, before any page change can arrive.
				analyticsWrapper.sendEventHelpScreenView(category, position+1);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		mThemeChangeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleThemeChange();
			}
		};
		

		// Registered on the context for the activity's whole lifetime and unregistered in
		// onDestroy, so a close broadcast is handled even while the activity is paused.
		IntentFilter intent = new IntentFilter(ACTION_CLOSE);
        mCloseReceiver = new HelpScreenCloseReceiver();
        registerReceiver(mCloseReceiver, intent);
		
		analyticsWrapper = AnalyticsWrapper.createAnalyticsWrapper(this);
		analyticsWrapper.sendEventHelpScreenView(category,1);
	}

	private void handleThemeChange() {
		new Handler().post(new Runnable() {
		     public void run() {
		          recreate();
		     }
		});
	}

	class HelpScreenCloseReceiver extends BroadcastReceiver {
		@Override
        public void onReceive(Context context, Intent intent) {
    		if (intent.getAction().equals(ACTION_CLOSE)) {
    			HelperActivity.this.overridePendingTransition(
    					R.anim.slide_in_right, R.anim.slide_out_right
    			);
    			finish();
    		}
    	}
    }

	@Override
	public void recreate() {
	    finish();
	    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	    startActivity(getIntent());
	}

	@Override
	public void onClick(View v) {
		finish();
		// Reports RESULT_CANCELED to the caller for a close tap, the same as for back.
		setResult(Activity.RESULT_CANCELED);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(Activity.RESULT_CANCELED);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}

	@Override
	protected void onResume() {
		// The theme receiver and the device observer are active only between onResume and onPause.
		LocalBroadcastManager.getInstance(this).registerReceiver(mThemeChangeReceiver, new IntentFilter("com.lordetro.captune.action.BROADCAST_CONFIGURATION_CHANGED"));
		// Records the device type at resume so update can compare it with the device type at the
		// time of the notification.
		mCurrentDeviceType = DeviceObserver.getInstance().getSupportedDevice();
		DeviceObserver.getInstance().addObserver(HelperActivity.this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		if (mThemeChangeReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mThemeChangeReceiver);
		}
		DeviceObserver.getInstance().deleteObserver(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCloseReceiver != null) {
            unregisterReceiver(mCloseReceiver);
            mCloseReceiver = null;
        }
		imgClose = null;
		mHelpDotProgress = null;
		mThemeChangeReceiver = null;
		mContext = null;
	}
	
	@Override
	public void update(Observable observable, Object data) {
		// Reacts only to the "deviceType" notification. The help screen closes if either the
		// device recorded at resume or the current device is an Everest device.
		if (data != null && data.equals("deviceType")) {
			if(mCurrentDeviceType.isEverestDevice()
					|| DeviceObserver.getInstance().getSupportedDevice()
					.isEverestDevice()) {
				HelperActivity.this.finish();
			}
		}
	}
	
}
