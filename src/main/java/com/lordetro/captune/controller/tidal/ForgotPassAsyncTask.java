/*
 * recoverPassword builds the address and starts the inherited POST. BaseAsyncTask then asks
 * makeRequest for the query string, and because postRequestWithJsonString gives null it sends the
 * empty form from postRequest. processResponse or processError fills mRecoveryResponse off the
 * main thread, and updateUi hands it to the callback on the main thread. Each instance can make
 * one request, since an AsyncTask executes only once.
 */
package com.lordetro.captune.controller.tidal;

import android.content.Context;

import com.lordetro.captune.AppConstants.TidalConstants;
import com.lordetro.captune.utilities.Logger;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Asks TIDAL to send a password recovery message to a user. The callback gets a
 * TidalForgotPassResponse naming the channel the message went out on.
 */
public class ForgotPassAsyncTask extends BaseAsyncTask {

	private static final String TAG = "ForgotPassAsyncTask";

	private IOnRecoveryComplete mCallback;

	protected Context mContext;

	private TidalForgotPassResponse mRecoveryResponse;

	public interface IOnRecoveryComplete {
		void onRecovery(TidalForgotPassResponse forgotPassResponse);
	}

	public ForgotPassAsyncTask(IOnRecoveryComplete callback, Context context) {
		mCallback = callback;
		mContext = context;
	}

	/**
	 * Posts to .../users/{userName}/recoverpassword, the name URL-encoded.
	 */
	public void recoverPassword(String userName) {
		// Encoding keeps a name holding '/', '?' or spaces from changing the path of the request.
		postData(TidalConstants.TIDAL_FORGOT_PASSWORD_URL + URLEncoder.encode(userName)
				+ TidalConstants.TIDAL_RECOVERY_PASS_TRAIL);
	}

	@Override
	protected String makeRequest() {
		List<NameValuePair> requestParameter = new ArrayList<NameValuePair>();
		requestParameter.add(new BasicNameValuePair("token", TidalConstants.TOKEN));
		// The leading '?' is needed because BaseAsyncTask appends this string straight to the url.
		return "?" + URLEncodedUtils.format(requestParameter, "utf-8");
	}

	@Override
	protected List<NameValuePair> postRequest() {
		return new ArrayList<NameValuePair>();
	}

	@Override
	protected String postRequestWithJsonString() {
		return null;
	}

	@Override
	protected void processResponse(int status, String body) {
		try {
			// A body that is not a JSON object, such as an HTML error page, throws here and ends
			// in processError.
			JSONObject responseObject = new JSONObject(body);
			mRecoveryResponse = new TidalForgotPassResponse();
			if (status == TidalUtils.HTTP_SUCCESS) {
				mRecoveryResponse.setCommunicationChannel(responseObject.optString("communicationChannel"));
				mRecoveryResponse.setSuccess(true);
			} else {
				readFailure(responseObject, mRecoveryResponse);
			}
		} catch (Exception e) {
			Logger.i(TAG, "recovery response not readable:- " + e);
			processError();
		}
	}

	@Override
	protected void processError() {
		mRecoveryResponse = new TidalForgotPassResponse();
		// A fresh response drops any half-filled one, and 999 marks a local failure apart from the
		// server's own subStatus values.
		mRecoveryResponse.setSubStatus(999);
	}

	@Override
	protected void updateUi() {
		if (mCallback != null)
			mCallback.onRecovery(mRecoveryResponse);
	}
}
