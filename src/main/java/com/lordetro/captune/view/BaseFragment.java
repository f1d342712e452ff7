/*
 * Base for framework fragments. onAttach keeps the host activity and rebuilds the analytics
 * wrapper from it, replacing the context-less one the field starts with. onPause clears the
 * AppUtils toast and this fragment's own toast, then nulls the field so repeat calls are harmless.
 */
package com.lordetro.captune.view;

import android.app.Activity;
import android.app.Fragment;
import android.widget.Toast;

import com.lordetro.captune.utilities.AnalyticsWrapper;
import com.lordetro.captune.utilities.AppUtils;

public abstract class BaseFragment extends Fragment {

	protected Activity mActivityContext;
	protected AnalyticsWrapper analyticsWrapper = AnalyticsWrapper
			.createAnalyticsWrapper(null);
	protected Toast mToastMessage;

	@SuppressWarnings("deprecation")
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivityContext = activity;
		analyticsWrapper = AnalyticsWrapper.createAnalyticsWrapper(activity);
	}

	
	@Override
	public void onPause() {
		super.onPause();
		AppUtils.clearToastMessage();
		cancelToastMessage();
	}
	
	public void cancelToastMessage(){
		if (mToastMessage != null) {
			mToastMessage.cancel();
			mToastMessage = null;
		}
	}
}
